/*
 * Runs a video call screen next to a group push-to-talk call, inside a FragmentActivity that
 * forwards its lifecycle, key and click calls here. On resume it wakes the screen, swaps in a
 * VideoUvcFragment after a delay and pulls the current group state. Talk-right changes arrive
 * through run(Object) as ActionManager events, or through syncGroupState on resume. Both routes
 * lead to the onTalkGranted, onOtherTalking, onFree, onIdle and onTalkApplying handlers, which
 * post view updates to the UI thread and call updateAudioMode. The primary media stream carries
 * group audio and the secondary carries video-call audio; speakerMode is shared by the speaker
 * button, the audio switch and onIdle.
 */
package com.dordetia.mediastream;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.GroupStateEvent;
import com.dordetia.jsoa.sip.event.GroupStatueEvent;
import com.dordetia.jsoa.sip.event.ResumeListeningEvent;
import com.dordetia.jsoa.sip.event.StateChangedEvent;
import com.dordetia.jsoa.sip.media.AudioCall;
import com.dordetia.utils.Utility;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoDataModel;

public class VideoUvcActivityManager implements View.OnClickListener, Action
{

	static String cameraIdKey = "CameraIdKey";
	static String videoCodecKey = "VideoCodecKey";
	static String remoteIpKey = "RemoteIpKey";
	static String remotePortKey = "RemotePortKey";
	static String localPortKey = "LocalPortKey";
	static String bitrateKey = "BitrateKey";

	static String h264Codec = "H264";
	static String defaultCodec = h264Codec;
	
	
	/**
	 * Resource ids for the talk indicator backgrounds and button images: the handlers use
	 * talkBackgroundRes when this user holds or is applying for the right, and idleBackgroundRes
	 * otherwise.
	 */
	int idleBackgroundRes;
	int talkBackgroundRes;
	int speakerOnImageRes;
	int speakerOffImageRes;
	int audioNormalImageRes;
	int audioHoldImageRes;

	/**
	 * Copied into the relaunch intent in onDestroy under the extras "ip", "remoteport",
	 * "localport" and "dir".
	 */
	String remoteIp;
	int remotePort;
	int localPort;
	int direction;
	
	VideoUvcFragment videoFragment;
	FragmentActivity activity;
	int fragmentContainerId;
	SipVideoDataModel videoDataModel;
	/**
	 * Always 0 or 1, set only by disableSpeaker and enableSpeaker; onIdle and the audio switch
	 * reapply it, and it travels as the "isOpenMute" extra when leaving for videoCls.
	 */
	private int speakerMode;
	private View videoViewButton;
	private ImageView speakerButton;
	private ImageView audioSwitchButton;
	private SharedPreferences preferences;
	/**
	 * The fragment is built with the negation of this flag, and onDestroy passes it on as
	 * "isPlayerTop".
	 */
	private boolean playerOnTop;
	private Handler uiHandler;
	private VideoHandlerRegistrar callController;
	private ImageView talkIndicator;
	/**
	 * When true, onDestroy restarts the activity with its own intent so the call screen comes back
	 * with the same endpoints.
	 */
	public boolean relaunchOnResume;
	/**
	 * Passed unchanged to the VideoUvcFragment constructor on each resume.
	 */
	int fragmentContainerArg1;
	int fragmentContainerArg2;
	int fragmentContainerArg3;

	/**
	 * initViews has an empty body, so onCreate sets up no fields; uiHandler, preferences,
	 * callController and the views must be non-null before onResume and onDestroy run.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		initViews(savedInstanceState);
	}
	
	void initViews(Bundle savedInstanceState) {
		
	}

	public void onStart() 
	{
		DordetiaLog.i("VideoUVCActivityManager", "onStart");
	}
	
	public void onStop() 
	{
		DordetiaLog.i("VideoUVCActivityManager", "onStop");
	}

	public void onResume() 
	{
		DordetiaLog.i("VideoUVCActivityManager", "onResume");

		//unlock and light screen
		boolean isWakeAndUnlock = true;
		// Keeps the screen lit and unlocked while the call is in front; onPause passes false to
		// undo this.
		Utility.wakeAndUnlock(activity, isWakeAndUnlock);
		
		// The fragment swap runs 500 ms after resume, and a new fragment is built on every resume.
		// commitAllowingStateLoss lets the commit go through even if the activity state was
		// already saved. Any exception is printed and dropped, which leaves the previous fragment
		// in place.
		uiHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() 
			{
				DordetiaLog.i("VideoUVCActivityManager", "go'na change fragment");
				videoFragment = new VideoUvcFragment(VideoUvcActivityManager.this, !playerOnTop,fragmentContainerArg1,fragmentContainerArg2,fragmentContainerArg3);
				FragmentManager fragmentManager = activity.getSupportFragmentManager() ;	
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.replace(fragmentContainerId, videoFragment);
				try 
				{
					transaction.commitAllowingStateLoss();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}, 500);
		
		// When "videoCallNoAudio" is true, the secondary (video-call) stream is resumed on every
		// return to the screen.
		boolean bGranted = preferences.getBoolean("videoCallNoAudio", false);
		if (bGranted){
			AudioCall videoCallMic = SipSessionController.getInstance().getSecondaryMediaStream();
			videoCallMic.resume();
		}
		// Runs at once, not after the 500 ms delay, so the indicator and buttons reflect the
		// current talk right before the fragment is swapped.
		syncGroupState();
	}
	
	public void onPause() 
	{
		DordetiaLog.i("VideoUVCActivityManager", "onPause");

		//unlock and light screen
		boolean isWakeAndUnlock = false;
		Utility.wakeAndUnlock(activity, isWakeAndUnlock);
		
		// Clears both picture flags so a remote picture request or a picture display does not
		// carry over across a pause.
		videoDataModel.remoteTakePicture = false;
		videoDataModel.downLoadPictureShow = false;
	}
	
	public void onDestroy() 
	{
		DordetiaLog.i("VideoUVCActivityManager", "Waiting for complete mediastremer destruction");
		if (relaunchOnResume){
			
			// The activity's current intent is reused, so any extras it already held are kept, and
			// these five are overwritten.
			Intent relaunchIntent = activity.getIntent();
			relaunchIntent.putExtra("ip", remoteIp);
			relaunchIntent.putExtra("remoteport", remotePort);
			relaunchIntent.putExtra("localport", localPort);
			relaunchIntent.putExtra("dir", direction);
			relaunchIntent.putExtra("isPlayerTop",playerOnTop);		
			activity.startActivity(relaunchIntent);
		}
		// Each name must match the string the action was registered under; removing them stops run
		// from being called after the screen is gone.
		ActionManager.getInstance().removeGroupStateChangeAction(this ,"MediastreamerActivityGroupStateChangeAction");
		ActionManager.getInstance().removeGroupStatueInfoAction(this ,"MediastreamerActivityGroupStatueInfoAction");
		ActionManager.getInstance().removeResumeListeningAction(this ,"MediastreamerActivityResumeListeningAction");
		ActionManager.getInstance().removeStateChangeAction(this ,"MediastreamerActivityStateChangeAction");
		callController.unregisterHandler();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		DordetiaLog.v("VideoUVCActivityManager", "keyCode:" + keyCode);
		// Returning true consumes Back, so it never finishes the activity; the call has to be left
		// through the buttons or endVideoCall.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// the back key is consumed here
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			// When "keycodeVolumeUp_onTalkApplying" is true (the default), volume-up acts as a
			// push-to-talk key: it sends the PTTKEY_DOWN ordered broadcast and consumes the key.
			// Otherwise volume keys adjust the voice-call stream and return false so the system
			// still changes the volume.
			if(preferences.getBoolean("keycodeVolumeUp_onTalkApplying", true))
			{
			    Intent intent =new Intent("com.zdzt.PTTKEY_DOWN",null);
			    activity.sendOrderedBroadcast(intent, null);
			    DordetiaLog.v("VideoUVCActivityManager", "send broadcast down");
			    return true;
			}else 
			{
				activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		}
		return false;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		DordetiaLog.v("VideoUVCActivityManager", "keyCode:" + keyCode);
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			// Same preference as in onKeyDown, so a press sends PTTKEY_DOWN and its release sends
			// the matching PTTKEY_UP.
			if(preferences.getBoolean("keycodeVolumeUp_onTalkApplying", true))
			{			
				
				Intent intent =new Intent("com.zdzt.PTTKEY_UP",null);
				activity.sendOrderedBroadcast(intent, null);
				DordetiaLog.v("VideoUVCActivityManager", "send broadcast up");
				return true;
							
			}
		}
		return false;		
	}

	public void endVideoCall()
	{
		DordetiaLog.i("VideoUVCActivityManager", "endVideoCall- 挂断视频");
		// run calls this when the network-exception threshold is crossed.
		callController.sendInitMessages();
	}

	/**
	 * Picks the visible controls from the primary (group) stream, and only while groupCallPrefer
	 * is set. isActive() is read as hold, as the log label shows. A started stream in normal mode
	 * gets the hold-style layout, with the speaker hidden, and is forced to speakerphone. A held
	 * one gets the normal layout. A stream that is not started gets the idle layout.
	 */
	public void updateAudioMode()
	{
		boolean groupCallActive ;
		// group call audio lives on the primary media stream
		AudioCall mPrimaryMediaStream = SipSessionController.getInstance().getPrimaryMediaStream();
		// Locks the same object as onClick and isAudioOnHold, so the started/active checks and the
		// changes that follow are not mixed with theirs.
		synchronized(mPrimaryMediaStream){
			groupCallActive = mPrimaryMediaStream.isStarted();
			if (groupCallActive) {
				boolean mode = mPrimaryMediaStream.isActive();
				DordetiaLog.i("VideoUVCActivityManager","mode :  " + (mode ? "hold" : "normal"));
				boolean groupCallPrefer = JsoaGlobalVar.groupCallPrefer;
				if(groupCallPrefer)
				{
					if (!mPrimaryMediaStream.isActive()) {
						DordetiaLog.i("VideoUVCActivityManager","groupCallActive_groupCallPrefer_groupAudioNormal");
						// update the visible
						showHoldControls();
						mPrimaryMediaStream.setSpeakerphone(true);
					} else {
						DordetiaLog.i("VideoUVCActivityManager","groupCallActive_groupCallPrefer_groupAudioHold");
						showNormalControls();// show the nomal controls
					}

				}
			
			}else 
			{
				boolean groupCallPrefer = JsoaGlobalVar.groupCallPrefer;
				if (groupCallPrefer) {
					showIdleControls();
				}
			}
		}
	

	}
	/**
	 * Speaker usable, audio switch showing the normal image.
	 */
	private void showNormalControls()
	{
		if(talkIndicator!= null){
			talkIndicator.setVisibility(View.VISIBLE);
		}

		if(speakerButton != null)
		{

			speakerButton.setEnabled(true);
			speakerButton.setVisibility(View.VISIBLE);
		}

		if(audioSwitchButton != null)
		{
			audioSwitchButton.setVisibility(View.VISIBLE);
			audioSwitchButton.setImageResource(audioNormalImageRes);
		}
	}

	/**
	 * Speaker hidden and disabled, audio switch showing the hold image.
	 */
	private void showHoldControls()
	{
		if(talkIndicator!= null){
			talkIndicator.setVisibility(View.VISIBLE);
		}

		if(speakerButton != null)
		{

			speakerButton.setEnabled(false);
			speakerButton.setVisibility(View.INVISIBLE);
		}

		if(audioSwitchButton != null)
		{
			audioSwitchButton.setVisibility(View.VISIBLE);
			audioSwitchButton.setImageResource(audioHoldImageRes);
		}
	}

	/**
	 * Same as showIdleControls except that the talk indicator is hidden; syncGroupState uses it
	 * when no group is current.
	 */
	private void hideControls()
	{
		if(speakerButton != null)
		{
			speakerButton.setEnabled(true);
			speakerButton.setVisibility(View.VISIBLE);
		}

		if(audioSwitchButton != null)
		{
			audioSwitchButton.setVisibility(View.INVISIBLE);
		}

		if(talkIndicator != null)
		{
			talkIndicator.setVisibility(View.INVISIBLE);
		}
	}
	private void showIdleControls()
	{
		if(speakerButton != null)
		{
			speakerButton.setEnabled(true);
			speakerButton.setVisibility(View.VISIBLE);
		}

		if(audioSwitchButton != null)
		{
			audioSwitchButton.setVisibility(View.INVISIBLE);
		}

		if(talkIndicator != null)
		{
			talkIndicator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * For the audio switch, the speaker button and the talk indicator are used without null
	 * checks, unlike the show/hide helpers. If the group stream is not started, a toast explains
	 * that the sound source cannot be switched. If neither stream reports hold, nothing changes.
	 */
	@Override
	public void onClick(View v) 
	{
		//监听切换音源按钮
		if(v == audioSwitchButton)
		{
			
			AudioCall mPrimaryMediaStream = SipSessionController.getInstance().getPrimaryMediaStream();
			synchronized(mPrimaryMediaStream){

				if(mPrimaryMediaStream.isStarted() == true)
				{
					AudioCall mSecondaryMediaStream = SipSessionController.getInstance().getSecondaryMediaStream();
					boolean videoMode = mSecondaryMediaStream.isActive();
					DordetiaLog.i("VideoUVCActivityManager","视频mode :  " + (videoMode ? "hold" : "normal"));
					boolean groupMode = mPrimaryMediaStream.isActive();
					DordetiaLog.i("VideoUVCActivityManager","组呼mode :  " + (groupMode ? "hold" : "normal"));
					// The video stream is on hold: the group stream is resumed and the speaker
					// button is enabled. speakerMode is then reapplied, so the earlier speaker
					// choice survives the switch.
					if(videoMode == true){
						//需要切换音频（由仅视频音频切换成按组音频）	
						DordetiaLog.i("VideoUVCActivityManager","视频为hold，切换之后组呼hold，视频正常");
						mPrimaryMediaStream.resume();
						mSecondaryMediaStream.enableSpeakerphone();
						talkIndicator.setVisibility(View.GONE);
						speakerButton.setEnabled(true);//组呼切为normal状态时，扬声器可编辑
						speakerButton.setVisibility(View.VISIBLE);
						audioSwitchButton.setImageResource(audioNormalImageRes);
						
						//恢复静音至原状态
						if(speakerMode == 1) {
							setAudioMuted(true);
						} else {
							setAudioMuted(false);

						}
						return;
					}
					else if(groupMode == true)
					{
						//需要切换音频（由组音频切换成按仅有视频音频）
						DordetiaLog.i("VideoUVCActivityManager","组呼为hold，切换之后视频hold，组呼正常");
						
						// The group stream is on hold: the video stream is resumed, and the
						// speaker button is disabled and hidden while the group audio stays held.
						mSecondaryMediaStream.resume();
						mPrimaryMediaStream.enableSpeakerphone();
						mPrimaryMediaStream.setSpeakerphone(true);
						talkIndicator.setVisibility(View.VISIBLE);
						speakerButton.setEnabled(false);//组呼在hold状态时，扬声器不可编辑
						speakerButton.setVisibility(View.INVISIBLE);
						audioSwitchButton.setImageResource(audioHoldImageRes);
						return;
					}
				}else{
					Toast.makeText(activity.getApplicationContext(), "组呼不存在无法切换声音源", Toast.LENGTH_LONG).show();
					return;
				}
			}
			

		}
		if(v == videoViewButton)
		{
			// Leaves this screen for videoCls, passing the current speakerMode so the next screen
			// starts with the same speaker setting.
			Intent turnToAudioIntent = new Intent(activity, videoDataModel.videoCls);
			turnToAudioIntent.putExtra("isOpenMute", speakerMode);
			activity.startActivity(turnToAudioIntent);
			activity.finish();
		}
		else if(v == speakerButton)
		{
			DordetiaLog.i("VideoUVCActivityManager", "是否打开扬声器");
			// Toggles speakerMode: 0 leads to enableSpeaker, any other value to disableSpeaker.
			if(speakerMode == 0)
			{
				enableSpeaker();
			}
			else
			{
				disableSpeaker();
			}
		}
	}
	private void enableSpeaker()
	{
		speakerMode = 1;
		if(speakerButton != null)
		{
			speakerButton.setImageResource(speakerOnImageRes);
		}
		setAudioMuted(true);
	}
	private void disableSpeaker()
	{
			
		speakerMode = 0;
		if(speakerButton != null)
		{
			speakerButton.setImageResource(speakerOffImageRes);
		}
			setAudioMuted(false);
				
	}
	/**
	 * Does nothing unless the secondary stream is started and not on hold. In that case muted is
	 * passed straight to setSpeakerphone: enableSpeaker passes true and disableSpeaker passes
	 * false.
	 */
	private void setAudioMuted(boolean muted)
	{
			AudioCall mSecondaryMediaStream = SipSessionController.getInstance().getSecondaryMediaStream();
			synchronized(mSecondaryMediaStream){
				if(mSecondaryMediaStream.isStarted()){
					boolean videoMode = mSecondaryMediaStream.isActive();
					if(videoMode){
						DordetiaLog.i("VideoUVCActivityManager", "audioCallForVideo Hold,but audio call hold,just return");
						return;
					}
					else
					mSecondaryMediaStream.setSpeakerphone(muted);
				}
			}			
		
	}

	/**
	 * Group states other than IDLE, TALK_APPLYING and HAVE_RIGHT are ignored. For
	 * GroupStatueEvent, "0" means the right was released and "1" means it was taken. The taker is
	 * then compared with the local user name, so CallManager.getTalkNum() must not be null there.
	 */
	@Override
	public void run(Object eventObject) 
	{
		
		if(eventObject instanceof GroupStateEvent) {
			State state = ((GroupStateEvent)eventObject).getState();
			if (state == State.IDLE) {
				DordetiaLog.d("VideoUVCActivityManager", "call onIdle");
				onIdle();
			}else if (state == State.TALK_APPLYING) {
				DordetiaLog.d("VideoUVCActivityManager", "call onTalkApplying");
				onTalkApplying();
			}else if (state == State.HAVE_RIGHT) {
				DordetiaLog.d("VideoUVCActivityManager", "call onFree");
				onFree();
			}
		}else if(eventObject instanceof GroupStatueEvent) {
			GroupStatueEvent event = (GroupStatueEvent)eventObject;
			if ("0".equals(event.getStatue())) {
				DordetiaLog.d("VideoUVCActivityManager", event.getNum()+"释放话权");
				onFree();
				
			}else if ("1".equals(event.getStatue())) {
				String holder = CallManager.getTalkNum();
				String userName = CallManager.getUserName();
				DordetiaLog.d("VideoUVCActivityManager",holder+"获取话权");
				if(!holder.equals(userName))
				{
					onOtherTalking(holder);
					
				}else
				{
					onTalkGranted();
				}				
			}
		}else if (eventObject instanceof ResumeListeningEvent) {
			State groupState = ((ResumeListeningEvent)eventObject).getGroupState();
			String holder = CallManager.getTalkNum();
			String userName = CallManager.getUserName();
			
			DordetiaLog.i("VideoUVCActivityManager", "ResumeListeningEvent groupState:"+groupState);
			// Under NO_RIGHT only another member's talking is shown; if the holder is the local
			// user, nothing is updated here, unlike syncGroupState.
			if(groupState == State.NO_RIGHT)
			{
				if(!holder.equals(userName))
				{
					onOtherTalking(holder);
					
				}
			}else if(groupState == State.HAVE_RIGHT)
			{
				onFree();
			}
		}
		//监听网络异常状态
		else if(eventObject instanceof StateChangedEvent)
		{
			StateChangedEvent statechangedEvent = (StateChangedEvent)eventObject;
			State voipState = statechangedEvent.getNewState();
			// The three tests short-circuit, so the preference string is parsed only when the
			// state is a network exception and pinging is enabled. With the default "2", the call
			// ends once pingServerTotal reaches 3. A stored value that is not a number makes
			// parseInt throw.
			if(voipState == State.NETWORK_EXCEPTION && 
					preferences.getBoolean("pingServerSetting", false) && 
					JsoaConst.pingServerTotal > Integer.parseInt(preferences.getString("netWorkExWholeNum", "2")))
			{
				DordetiaLog.d("VideoUVCActivityManager", "NETWORK_EXCEPTION----endVideoUVCCall");
				endVideoCall();
			}
		}    
	}
	
	/**
	 * True only when the group stream is both started and active. All handlers except onIdle use
	 * it to skip their view updates while group audio is held.
	 */
	private boolean isAudioOnHold() 
	{
		boolean isHold = false;
		AudioCall mPrimaryMediaStream = SipSessionController.getInstance().getPrimaryMediaStream();
		synchronized(mPrimaryMediaStream){
			isHold = mPrimaryMediaStream.isStarted() && mPrimaryMediaStream.isActive();
		}
		
		return isHold;
		
	}

	private void onTalkGranted() 
	{
		if(isAudioOnHold())
		{
			DordetiaLog.i("VideoUVCActivityManager", "ontalk,but audio call hold,just return");
			return;
		}
		// View changes are posted with runOnUiThread, so these handlers can be called from any
		// thread.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				DordetiaLog.i("VideoUVCActivityManager", "ontalk");
				updateAudioMode();
				if(talkIndicator != null)
				{
					talkIndicator.setBackgroundResource(talkBackgroundRes);
					// Drawable alpha runs from 0 to 255, so 100 gives about 39% opacity to the
					// indicator background.
					talkIndicator.getBackground().setAlpha(100);
				}
			}
		});
	}

	private void onOtherTalking(final String holder) 
	{
		if(isAudioOnHold())
		{
			DordetiaLog.i("VideoUVCActivityManager", "onListen,but audio call hold,just return");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				updateAudioMode();
				if(talkIndicator != null)
				{
					talkIndicator.setBackgroundResource(idleBackgroundRes);
					talkIndicator.getBackground().setAlpha(100);
				}
			}
		});
	}

	/**
	 * Has no hold check, so going idle always resets the indicator and reapplies speakerMode to
	 * the video stream.
	 */
	private void onIdle() 
	{
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				if(talkIndicator != null)
				{
					talkIndicator.setBackgroundResource(idleBackgroundRes);
					talkIndicator.getBackground().setAlpha(100);
				}
				boolean groupCallPrefer = JsoaGlobalVar.groupCallPrefer;
				if(groupCallPrefer)
				{
					showIdleControls();
				}
				if(speakerMode == 1) {
					setAudioMuted(true);
				} else {
					setAudioMuted(false);

				}
			}
		});
	}

	private void onFree() 
	{
		if(isAudioOnHold())
		{
			DordetiaLog.i("VideoUVCActivityManager", "onfree,but audio call hold,just return");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				DordetiaLog.i("VideoUVCActivityManager", "onFree");
				updateAudioMode();
				if(talkIndicator != null)
				{
					talkIndicator.setBackgroundResource(idleBackgroundRes);
					talkIndicator.getBackground().setAlpha(100);
				}
			}
		});
	}

	private void onTalkApplying() 
	{
		if(isAudioOnHold())
		{
			DordetiaLog.i("VideoUVCActivityManager", "onTalkApplying,but audio call hold,just return");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				DordetiaLog.i("VideoUVCActivityManager", "onTalkApplying");
				updateAudioMode();
				if(talkIndicator != null)
				{
					talkIndicator.setBackgroundResource(talkBackgroundRes);
					talkIndicator.getBackground().setAlpha(100);
				}
			}
		});
	}
	
	/**
	 * Reads the group state from CallManager instead of waiting for an event, then uses the same
	 * handlers as run. A null or empty currentGroup hides the indicator and the audio switch.
	 * NO_RIGHT with a null talker, or any other state, changes nothing.
	 */
	private void syncGroupState() {
		if(JsoaGlobalVar.currentGroup != null && !"".equals(JsoaGlobalVar.currentGroup))
		{
			State groupState = CallManager.getGroupState();
			String talkMemberString = CallManager.getTalkNum();
			String localUserName = CallManager.getUserName();
			
			// 如果自己是话权持有者
			if(groupState == State.NO_RIGHT && talkMemberString != null)
			{
				if(talkMemberString.equals(localUserName))
				{
					
					onTalkGranted();
				}// 如果不是话权持有者
				else
				{
					onOtherTalking(talkMemberString);
				}
			}
			

			
			//如果有话权并且空闲
			else if(groupState == State.HAVE_RIGHT)
			{
				onFree();
			}
			else if(groupState == State.IDLE)
			{
				onIdle();
			}
			//话权申请
			else if(groupState == State.TALK_APPLYING)
			{
				onTalkApplying();
			}
		}else{
			hideControls();
		}
		
	}
}
