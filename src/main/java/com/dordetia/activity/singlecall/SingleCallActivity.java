/*
 * Runs the screen for one SIP audio or video call, incoming or outgoing, from ringing through
 * talking to hang-up. onCreate and later intents go through loadCallInfo, which takes the call
 * details from stored call history or from the launching intent. initViews then picks the bottom
 * fragment and, for a new outgoing call, starts dialing. Callbacks from the global SIP listener,
 * registered in onCreate and removed in onDestroy, move the screen between the dialing, incoming,
 * talking and push-to-talk fragments, mostly by posting to the handler. These callbacks share
 * callConnected, callStartTime and inTalk with two delayed runnables that end the call if it never
 * connects or never reaches talking.
 */
package com.dordetia.activity.singlecall;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;
import com.dordetia.activity.singlecall.widgets.SingleKeyboard;
import com.dordetia.entity.CallInfoHistoryBean;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.util.AppUtil;
import com.dordetia.util.CallStateManager;
import com.dordetia.jsoa.sip.media.MyRingtoneManager;
import com.dordetia.util.SoundPlayManager2;
import com.dordetia.util.WaitingToneManager;
import com.dordetia.utils.SipUri;
import com.dordetia.utils.StringUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Acts as the listener for the push-to-talk fragment, the on-screen keypad and SIP call-state
 * changes, so all three report into this one activity.
 */
public class SingleCallActivity extends BaseActivity implements View.OnClickListener, PttDialFragment.PttListener,
		SingleKeyboard.DialKeyListener, GlobalSipPhoneListener.OnCallStateChangedListener {

	private SharedPreferences preferences;

	private Fragment incomingFragment;

	private Fragment pttFragment;

	private Fragment talkingFragment;

	private Fragment dialingFragment;

	private Fragment currentFragment;

	private LinearLayout backgroundLayout;

	private LinearLayout normalAreaLayout;

	private FrameLayout videoAreaLayout;

	private LinearLayout talkingVideoLayout;

	private TextView videoCallLabel;

	private TextView contactsText;

	private TextView stateText;

	private Chronometer timeChronometer;

	private EditText numberInput;

	private FrameLayout keyboardLayout;
	private FrameLayout normalArea;

	private SingleKeyboard keyboard;

	private Handler handler;

	/**
	 * Compared against "incomeVideoCall", "incomeAudioCall", "outVideoCall" and "outAudioCall".
	 * Any other value, null included, leaves initViews choosing no fragment.
	 */
	private String callType = "";

	private String callSipNum = "";

	/**
	 * When true, dialOut appends "urgent" to the dialed number and labels the call state with "
	 * 紧急".
	 */
	private boolean singleUrgent = false;

	/**
	 * When true, dialOut appends "sos", and the screen stays on the talking fragment instead of
	 * push-to-talk.
	 */
	private boolean singleSOS = false;

	// 用户呼叫
	Intent callIntent;

	// 是否呼叫成功
	private boolean callConnected = false;

	// 是否通话中
	private boolean inTalk = false;

	
	// 来电铃声播放
	private MyRingtoneManager ringPlayer;

	// 回铃音播放
	private WaitingToneManager ringbackPlayer;
	
	//唤醒手机闹铃
	private SoundPlayManager2 wakeLockHelper;
	
	//定时执行闹铃响声任务
	private SoundPlayTask soundPlayTask;

	/**
	 * Posted in loadCallInfo after timeoutSeconds. It is removed once talking starts
	 * (finishCallRecord) and in onDestroy, so it only fires when a call never reaches talking.
	 */
	private QuitTimer quitTimer;

	/**
	 * The "calltimeout" preference plus 10 seconds. With the default "60" this is 70, which
	 * becomes a 70000 ms delay.
	 */
	private int timeoutSeconds;

	private OrgElement orgElement;

	/**
	 * Display name shown in place of the name that SipUtil.matchSipName finds for the number.
	 */
	private String outlineTitle;

	// 通话开始时间
	private long callStartTime = 0L;

	/**
	 * The first onNewIntent only sets this flag. Only later intents that carry a callType reload
	 * the call.
	 */
	boolean intentReceived = false;

	/**
	 * Phone number taken from orgElement, used to forward a call that failed with status 503 to an
	 * ordinary phone call.
	 */
	private String foreignNumber = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be loaded before the "calltimeout" value is parsed below.
		preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		// A window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets the call screen light the display and appear over the lock screen when the call
		// arrives.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.single_call);
		handler = new Handler();
		ringPlayer = MyRingtoneManager.getInstance(this.getApplicationContext());
		ringbackPlayer = WaitingToneManager.getInstance(this.getApplicationContext());
		wakeLockHelper = SoundPlayManager2.getInstance(this.getApplicationContext());
		soundPlayTask = new SoundPlayTask();
		quitTimer = new QuitTimer();
		// Example: a stored "30" gives 40 seconds. A value that is not an integer makes parseInt
		// throw here.
		timeoutSeconds = Integer.parseInt(preferences.getString("calltimeout",
				"60")) + 10;
		callIntent = getIntent();
		// Registered before loadCallInfo, which may start dialing, so that early call-state
		// callbacks reach this activity.
		CmaSipPhoneHelper.getInstance().getGlobalListener()
				.addCallStateListener(this);
		loadCallInfo();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents without a callType are never reloaded, but they still set intentReceived.
		if (intent.getStringExtra("callType") != null) {
			if (intentReceived) {
				setIntent(intent);
				callIntent = intent;
				loadCallInfo();
			}
		}
		intentReceived = true;
	}

	/**
	 * 初始化页面相关数据
	 */
	private void loadCallInfo() {
		// The loop overwrites the fields on every pass, so when there are several entries the last
		// one wins. A nonzero call time from history means a call is already running, and
		// initViews resumes it on the talking fragment.
		List<CallInfoHistoryBean> callList = AppUtil
				.getCallHistory();
		if (callList.size() > 0) {
			for (int i = 0; i < callList.size(); i++) {
				CallInfoHistoryBean thisCallInfo = callList.get(i);

				orgElement = thisCallInfo.getOrgElement();
				outlineTitle = orgElement != null ? orgElement
						.getOutlineTitle() : null;
				callSipNum = thisCallInfo.getCallSipNum();
				callType = thisCallInfo.getCallType();
				singleUrgent = thisCallInfo.isSingleUrgent();
				singleSOS = thisCallInfo.isSingleSOS();
				callStartTime = thisCallInfo.getCallTime();
			}
		} else {
			// 第一次拨号
			orgElement = (OrgElement) callIntent.getSerializableExtra("orgElement");
			outlineTitle = orgElement != null ? orgElement.getOutlineTitle() : null;
			callType = callIntent.getStringExtra("callType");
			callSipNum = callIntent.getStringExtra("callSipNum");
			singleUrgent = callIntent.getBooleanExtra("isSingleUrgent", false);
			singleSOS = callIntent.getBooleanExtra("isSingleSOS", false);
		}

		initViews();

		// If nothing sets callConnected within 5 s, the call is ended. Incoming calls set it in
		// initViews; outgoing calls set it when already started, on ringing or when answered.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The 5-second check. Any callback or branch that sets callConnected before it
				// runs keeps the screen open.
				if (!callConnected) {
					DordetiaLog.d("SingleCallActivity", "time out");
					endCallAndFinish();
				}
			}
		}, 5000);

		// Each run of loadCallInfo posts a new 5-second check and a new quit timer.
		handler.postDelayed(quitTimer, timeoutSeconds * 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removed first, so SIP callbacks stop reaching this activity while it tears down.
		CmaSipPhoneHelper.getInstance().getGlobalListener()
				.removeCallStateListener(this);

		super.onDestroy();

		// The players are set to null after stopping, and finishCallRecord and the cancel
		// callbacks test for null, so nothing stops them twice.
		if (ringPlayer != null) {
			ringPlayer.stop();
			ringPlayer = null;
		}
		if (ringbackPlayer != null) {
			ringbackPlayer.stopRingtone();
			ringbackPlayer = null;
		}

		if (wakeLockHelper != null) {
			wakeLockHelper.stopAll();
			wakeLockHelper = null;
		}

		// Important - since we might quit abnormally we need to be sure the
		// timer is canceled
		if (quitTimer != null) {
			handler.removeCallbacks(quitTimer);
		}
		if (handler != null) {
			// A null token removes every pending runnable on this handler, including the 5-second
			// check, any posted UI updates and soundPlayTask.
			handler.removeCallbacksAndMessages(null);
		}
		// Returns the volume keys to the ringer stream, which onKeyDown may have switched to the
		// voice-call stream.
		this.setVolumeControlStream(AudioManager.STREAM_RING);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// add fragment
		dialingFragment = new StartCallFragment();
		// New fragment instances are created on every load, so each reload replaces the earlier
		// ones that switchFragment and currentFragment compared against.
		incomingFragment = new IncomeCallFragment();
		pttFragment = new PttDialFragment();
		talkingFragment = new TalkingCallFragment();

		backgroundLayout = (LinearLayout) findViewById(R.id.bg);
        // The background bitmap is decoded on every call to initViews and wrapped in a drawable
        // for the root layout.
        cachedBitmap =  AppUtil.decodeRawBitmap(this,R.drawable.single_bg);
        BitmapDrawable background = new BitmapDrawable(cachedBitmap);
        backgroundLayout.setBackgroundDrawable(background);
		normalAreaLayout = (LinearLayout) findViewById(R.id.ly_nomal_area);
		normalArea = (FrameLayout) findViewById(R.id.fl_nomal_area);
		videoAreaLayout = (FrameLayout) findViewById(R.id.fl_video_area);
		talkingVideoLayout = (LinearLayout) findViewById(R.id.ly_talking_video);
		videoCallLabel = (TextView) findViewById(R.id.dial_talking_video);
		contactsText = (TextView) findViewById(R.id.dial_talking_contacts);
		stateText = (TextView) findViewById(R.id.dial_talking_state);
		keyboard = (SingleKeyboard) findViewById(R.id.dialPad);
		keyboard.setOnDialKeyListener(this);
		numberInput = (EditText) findViewById(R.id.text_numbers);
		keyboardLayout = (FrameLayout) findViewById(R.id.dial_keyboard_calling);
		keyboardLayout.setVisibility(View.GONE);

		timeChronometer = (Chronometer) findViewById(R.id.dial_time);
		// The shown time comes from callStartTime, not from the chronometer's own base. Example:
		// callStartTime 1000 ms behind elapsedRealtime by 125000 ms passes 125 seconds to
		// FormatMiss.
		timeChronometer
				.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

					@Override
					public void onChronometerTick(Chronometer chronometer) {
						timeChronometer.setVisibility(View.VISIBLE);
						timeChronometer.setText(StringUtil
								.FormatMiss((int) ((SystemClock
										.elapsedRealtime() - callStartTime) / 1000)));
					}
				});

		if (callType != null) {
			if (callType.equals("incomeVideoCall")
					|| callType.equals("incomeAudioCall")) {
				// Incoming calls count as connected at once, so the 5-second check never ends
				// them.
				callConnected = true;
				((IncomeCallFragment) incomingFragment).setCallType(callType);
				if (callType.equals("incomeVideoCall")) {
					videoCallLabel.setText(getString(R.string.video_call));
					// Video calls hide the timer here. A resumed call with callStartTime > 0 shows
					// it again just below.
					timeChronometer.setVisibility(View.GONE);
					
				} else {
					videoCallLabel.setText(getString(R.string.audio_call));
				}
				// A start time restored from history means the call was already answered, so the
				// timer continues from the original start and the talking fragment is shown.
				if (callStartTime > 0) {
					if (timeChronometer != null) {
						timeChronometer.setVisibility(View.VISIBLE);
						timeChronometer.setText(StringUtil
								.FormatMiss((int) ((SystemClock
										.elapsedRealtime() - callStartTime) / 1000)));
						timeChronometer.start();
					}
					switchFragment(talkingFragment);
				} else {
					switchFragment(incomingFragment);
				}
				if (callSipNum != null) {
					// 需要获取名字
					contactsText
							.setText(outlineTitle != null ? outlineTitle
									: SipUtil.matchSipName(callSipNum));
				}
			} else if (callType.equals("outVideoCall")
					|| callType.equals("outAudioCall")) {
				// An outgoing call that already has a start time is resumed as connected.
				// Otherwise the dialing fragment is shown and callConnected waits for ringing or
				// an answer.
				if (callStartTime > 0) {
					callConnected = true;
					if (timeChronometer != null) {
						timeChronometer.setVisibility(View.VISIBLE);
						timeChronometer.setText(StringUtil
								.FormatMiss((int) ((SystemClock
										.elapsedRealtime() - callStartTime) / 1000)));
						timeChronometer.start();
					}
					switchFragment(talkingFragment);
				} else {
					switchFragment(dialingFragment);
					// Marks the callee's call state with 0 before dialing. The video branch sets
					// it to 1 after callVideo.
					CallStateManager.getInstance().setCallState(orgElement.getSipNum(), 0);
					// Audio calls go through dialCurrentNumber, which reads callSipNum. Video
					// calls pass orgElement's number straight to callVideo.
					if (callType.equals("outAudioCall")) {
						videoCallLabel.setText(getString(R.string.audio_call));
						// 拨号
						dialCurrentNumber();
					} else if (callType.equals("outVideoCall")) {
						videoCallLabel.setText(getString(R.string.video_call));
						timeChronometer.setVisibility(View.GONE);

						// 发起视频通话
						CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
								.callVideo(orgElement.getSipNum());
						CallStateManager.getInstance().setCallState(orgElement.getSipNum(), 1);
					}
				}
				
				if (callSipNum != null) {
					// 需要获取名字
					contactsText
							.setText(outlineTitle != null ? outlineTitle
									: SipUtil.matchSipName(callSipNum));
				}
			}
		}
	}

	/**
	 * 切换Fragment布局
	 * 
	 * @param fragment
	 */
	public void switchFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentManager fManager = getFragmentManager();
			FragmentTransaction transaction = fManager.beginTransaction();
			// Replaces whatever sits in the bottom container. commitAllowingStateLoss lets
			// callbacks that arrive after the activity saved its state still switch fragments.
			transaction.replace(R.id.ll_dial_bottom, fragment);
			transaction.commitAllowingStateLoss();
			// currentFragment is what the push-to-talk and answer handlers compare against to
			// decide whether to switch.
			currentFragment = fragment;
		}
	}

	@Override
	public void onEndAudioCallOK() {
		DordetiaLog.d("SingleCallActivity", "onEndAudioCallOK");
		// Status 0 is not one of the special codes, so onCallFailed clears history and ends the
		// call at once.
		onCallFailed(0);
	}

	@Override
	public void onEndVideoCallOK() {
		DordetiaLog.d("SingleCallActivity", "onEndVideoCallOK");
	}

	@Override
	public void onIncomingCall(String sipNum) {
		enterWaitingState();

		final String rejectSipNum;
		// Example: "sip:1001@host" splits on "@" to "sip:1001", then on ":" to "1001". A value
		// without "@" is used as it is.
		if (sipNum.contains("@")) {
			String[] tmpNum = sipNum.split("@");
			String tmpNum2 = tmpNum[0];
			rejectSipNum = tmpNum2.split(":")[1];
		} else {
			rejectSipNum = sipNum;
		}
		// The incoming number replaces callSipNum, and the posted update below shows its matched
		// name.
		this.callSipNum = SipUtil.matchSipName(rejectSipNum);

		// The fragment switch and text change are posted to the handler so they run on the thread
		// that created it in onCreate.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 设置来电类型
				((IncomeCallFragment) incomingFragment)
						.setCallType(callType);
				switchFragment(incomingFragment);

				// 需要获取名字
				if (callSipNum != null) {
					contactsText.setText(SipUtil
							.matchSipName(callSipNum));
				}
			}
		});
	}

	@Override
	public void onIncomingCallCanceled(String sipNum) {
		DordetiaLog.d("SingleCallActivity", "onIncomingCallCanceled");
		onCallFailed(0);
	}

	@Override
	public void onIncomingVideoCall(String sipNum) {
		enterWaitingState();

		final String rejectSipNum;
		// Same number extraction as onIncomingCall. The only difference below is that the video
		// layout is made visible.
		if (sipNum.contains("@")) {
			String[] tmpNum = sipNum.split("@");
			String tmpNum2 = tmpNum[0];
			rejectSipNum = tmpNum2.split(":")[1];
		} else {
			rejectSipNum = sipNum;
		}
		this.callSipNum = SipUtil.matchSipName(rejectSipNum);

		handler.post(new Runnable() {
			@Override
			public void run() {
				talkingVideoLayout.setVisibility(View.VISIBLE);
				// 设置来电类型
				((IncomeCallFragment) incomingFragment)
						.setCallType(callType);
				switchFragment(incomingFragment);

				// 需要获取名字
				if (callSipNum != null) {
					contactsText.setText(SipUtil
							.matchSipName(callSipNum));
				}
			}
		});
	}

	@Override
	public void onIncomingVideoCallCanceled(String callNo) {
		DordetiaLog.d("SingleCallActivity", "onIncomingVideoCallCanceled");
		// Stops the incoming ringtone before the shared failure handling.
		if (ringPlayer != null) {
			ringPlayer.stop();
			ringPlayer = null;
		}
		onCallFailed(0);
	}

	@Override
	public void onOutgoingCallCanceled(int statusCode) {
		// The ringback tone stops first. The status code is passed on so that 503 and 486 get the
		// delayed tone handling.
		if (ringbackPlayer != null) {
			ringbackPlayer.stopRingtone();
			ringbackPlayer = null;
		}
		onCallFailed(statusCode);
	}

	@Override
	public void onOutgoingCallTook() {
		// Set before posting, so the 5-second check sees the call as connected even if the posted
		// update has not run yet.
		callConnected = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				timeChronometer.setVisibility(View.VISIBLE);

				if (!singleSOS) {
					// The "duplexHalf" preference selects the push-to-talk fragment with the idle
					// text. Otherwise the full talking fragment is shown.
					if (preferences.getBoolean("duplexHalf", false)) {// 半双工
						switchFragment(pttFragment);
						stateText
								.setVisibility(stateText.VISIBLE);
						stateText.setText(getResources().getString(
								R.string.ptt_leisure));
					} else {// 全双工
						switchFragment(talkingFragment);
					}
				} else {// SOS呼叫
					switchFragment(talkingFragment);
				}
				// Set only when still 0, so a call resumed from history keeps its original start
				// time.
				if (callStartTime == 0) {
					callStartTime = SystemClock.elapsedRealtime();
				}
				// finishCallRecord then stops the tones, cancels the quit timer and records the
				// call with this start time.
				timeChronometer.start();
				finishCallRecord();
			}
		});

	}

	@Override
	public void onOutgoingVideoCallCanceled(int statusCode) {
		DordetiaLog.d("SingleCallActivity", "onOutgoingVideoCallCanceled");
		onCallFailed(statusCode);
	}

	@Override
	public void onOutgoingVideoCallTook() {
		DordetiaLog.d("SingleCallActivity", "onOutgoingVideoCallTook");
		// Only marks the call connected. No fragment change or call record happens on this path.
		callConnected = true;
	}

	@Override
	public void onTakeAudioCallOK() {
		DordetiaLog.d("SingleCallActivity", "onTakeAudioCallOK");

		handler.post(new Runnable() {
			@Override
			public void run() {
				// Answering while the push-to-talk fragment is shown keeps it and only resets the
				// idle text. Any other fragment is replaced by the talking one.
				if (currentFragment == pttFragment) {
					stateText
							.setVisibility(stateText.VISIBLE);
					stateText.setText(getResources().getString(
							R.string.ptt_leisure));
				} else if (currentFragment != talkingFragment) {
					switchFragment(talkingFragment);
				}
				timeChronometer.setVisibility(View.VISIBLE);
				if (callStartTime == 0) {
					callStartTime = SystemClock.elapsedRealtime();
				}
				timeChronometer.start();
				finishCallRecord();
			}
		});
	}

	@Override
	public void onTakeVideoCallOK(String callNo) {
		DordetiaLog.d("SingleCallActivity", "onTakeVideoCallOK");
		// Closes the screen directly with finish, without going through endCallAndFinish.
		finish();
	}

	@Override
	public void onOutgoingRinging() {
		// 对方振铃
		callConnected = true;
		// The player may already be null if the call was canceled or talking had started.
		if (ringbackPlayer != null) {
			ringbackPlayer.startRingtone();
		}

		// Stops any failure tone still playing and cancels its pending soundPlayTask.
		enterWaitingState();
	}

	@Override
	public void onPttCallState(int state) {
		// Codes handled: 0 mutes the mic and shows idle text; 2 unmutes and turns the loudspeaker
		// off with the "have right" text; 3 only unmutes; 1 and 4 show the listening text. Other
		// codes do nothing.
		switch (state) {
		case 0:
			handler.post(new Runnable() {

				@Override
				public void run() {
					// SOS calls ignore state 0. If the PTT fragment is not showing yet, this case
					// only switches to it and does not mute.
					if(!singleSOS){
						if (currentFragment == pttFragment) {
							((PttDialFragment) pttFragment)
									.muteMic();
						} else {
							if (pttFragment != null) {
								switchFragment(pttFragment);
							}
						}
						stateText
								.setVisibility(stateText.VISIBLE);
						stateText.setText(getResources().getString(
								R.string.ptt_leisure));
					}
				}

			});
			break;
		case 2:
			handler.post(new Runnable() {

				@Override
				public void run() {
					// The mic and loudspeaker calls on the fragment come right after
					// commitAllowingStateLoss, before the transaction has run.
					if (currentFragment == pttFragment) {
						((PttDialFragment) pttFragment).unmuteMic();
						((PttDialFragment) pttFragment).disableLoudspeaker();
					} else {
						if (pttFragment != null) {
							switchFragment(pttFragment);
							((PttDialFragment) pttFragment).unmuteMic();
							((PttDialFragment) pttFragment).disableLoudspeaker();
						}
					}
					stateText.setText(getResources().getString(
							R.string.singlecall_talking_haveright));
				}
			});

			break;
		case 3:
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (currentFragment == pttFragment) {
						((PttDialFragment) pttFragment).unmuteMic();
					} else {
						if (pttFragment != null) {
							switchFragment(pttFragment);
							((PttDialFragment) pttFragment).unmuteMic();
						}
					}
				}

			});
			break;
		case 1:
		case 4:
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Switches only when the PTT fragment is not already current, to avoid
					// replacing it with itself.
					if (currentFragment != pttFragment) {
						if (pttFragment != null) {
							switchFragment(pttFragment);
						}
					}
					stateText.setText(getResources().getString(
							R.string.msg_call_stat_listening_ims));
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 切换键盘按钮
		case R.id.iv_keyboard:
			// Swaps the normal area and the keypad, and marks the button selected while the keypad
			// is showing.
			if (keyboardLayout.getVisibility() == View.GONE) {
				normalArea.setVisibility(View.GONE);
				keyboardLayout.setVisibility(View.VISIBLE);
				v.setSelected(true);
			} else if (keyboardLayout.getVisibility() == View.VISIBLE) {
				normalArea.setVisibility(View.VISIBLE);
				keyboardLayout.setVisibility(View.GONE);
				v.setSelected(false);
			}
			break;
		// 接听按钮
		case R.id.iv_dial_take_call:
			((IncomeCallFragment) incomingFragment).answerCall();
			// After answering through the fragment, only incoming audio calls switch fragments
			// here, using the same "duplexHalf" choice as an answered outgoing call.
			if (callType != null) {
				boolean halfDuplex = preferences.getBoolean("duplexHalf", false);
				if (callType.equals("incomeAudioCall")) {
					if(halfDuplex){//半双工
						switchFragment(pttFragment);
					}else {//全双工
						switchFragment(talkingFragment);
					}
				}
			}
			break;

		// 挂断按钮
		case R.id.iv_hang_up:
			DordetiaLog.v("SingleCallActivity", "挂断");
			// Ends the call by type here. endCallAndFinish below sends the matching end request
			// again and then finishes.
			if (callType != null) {
				if (callType.equals("incomeAudioCall")) {
					CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
							.endCall();
				} else if (callType.equals("incomeVideoCall")) {
					CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
							.endVideoCall();
				} else if (callType.equals("outAudioCall")) {
					CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
							.endCall();
				} else if (callType.equals("outVideoCall")) {
					CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
							.endVideoCall();
				}
			}
			endCallAndFinish();
			break;

		default:
			break;
		}
	}

	/**
	 * 拨打当前号码
	 */
	private void dialCurrentNumber() {
		// Separators are stripped first. An empty result, or the one fixed string below, returns
		// without dialing, so the 5-second check later closes the screen.
		String callNumber = PhoneNumberUtils.stripSeparators(callSipNum);
		DordetiaLog.d("SingleCallActivity", "toCall:" + callNumber);

		if (TextUtils.isEmpty(callNumber) || "*#9988#*".equals(callNumber)) {
			return;
		}

		placeCall(callNumber);
	}

	/**
	 * 解析SIP地址后拨号
	 */
	private void placeCall(String callNumber) {
		// Accepts an optional quoted display name, optional angle brackets and a sip or sips
		// scheme. Example: "\"Desk\" <sip:1001@host>" gives group 2 "1001" and group 3 "host", so
		// "1001" is dialed.
		Matcher m = SipUri.getMatcher(
				"^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@([^>]*)(?:>)?",
				callNumber);
		if (m.matches()) {
			// A SIP form with an empty user or host part is dropped, and nothing is dialed.
			if (TextUtils.isEmpty(m.group(2)) || TextUtils.isEmpty(m.group(3))) {
				DordetiaLog.d("SingleCallActivity", "Failed to place call" + callNumber);
				return;
			}
			dialOut(m.group(2));
		} else {
			// A plain number such as "1001" does not match the pattern and is dialed unchanged.
			dialOut(callNumber);
		}
	}

	/**
	 * 拨号
	 * 
	 * @param callNumber
	 */
	private void dialOut(String callNumber) {
		DordetiaLog.d("SingleCallActivity", "call:" + callNumber);

		String tmpCallNumber = callNumber;
		// Suffixes are added in a fixed order. "1001" with both flags set is sent as
		// "1001urgentsos", while the call state is recorded against the bare number.
		if (singleUrgent) {
			tmpCallNumber = tmpCallNumber + "urgent";
		}
		if (singleSOS) {
			tmpCallNumber = tmpCallNumber + "sos";
		}
		// Return code 1 only records the call state. Codes 2, 3 and 5 stop the ringback, show a
		// toast and end the call. Any other code is ignored.
		int returnCode = CmaSipPhoneHelper.getInstance()
				.getSipPhoneImpl().call(tmpCallNumber);
		switch (returnCode) {
		case 1:
			if (singleUrgent) {
				CallStateManager.getInstance().setCallState(callNumber + " 紧急", 0);
			} else {
				CallStateManager.getInstance().setCallState(callNumber, 0);
			}
			break;
		// Only this code also sends endCall before endCallAndFinish.
		case 2:
			WaitingToneManager.getInstance(this).stopRingtone();
			Toast.makeText(SingleCallActivity.this, "不能呼叫当前组号码！",
					Toast.LENGTH_LONG).show();
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endCall();
			endCallAndFinish();
			break;
		case 3:
			WaitingToneManager.getInstance(this).stopRingtone();
			Toast.makeText(SingleCallActivity.this, "不支持多路语音通话！",
					Toast.LENGTH_LONG).show();
			endCallAndFinish();
			break;
		case 5:
			WaitingToneManager.getInstance(this).stopRingtone();
			Toast.makeText(SingleCallActivity.this, "网络断开，请检查网络！",
					Toast.LENGTH_LONG).show();
			endCallAndFinish();
			break;
		default:
			break;
		}
	}

	/**
	 * 挂断处理
	 * 
	 * @param statusCode
	 */
	private void onCallFailed(int statusCode) {
		// History is cleared first, so a later launch starts a fresh call instead of resuming this
		// one.
		AppUtil.clearCallHistory();
		DordetiaLog.d("SingleCallActivity", "hangUp, statusCode:" + statusCode);
		// Only 503 and 486 play a tone and keep the screen open for 4 seconds through
		// soundPlayTask. Every other code ends the call at once.
		if (statusCode == 503 || statusCode == 486) {
			if (statusCode == 503) {
				wakeLockHelper.playRingtone();
				// 打开转接
				if (preferences.getBoolean("changeOpen", false)) {
					DordetiaLog.d("SingleCallActivity", "orgElement == null :"
							+ (orgElement == null));
					if (orgElement != null) {
						foreignNumber = orgElement.getPhoneNum();
						DordetiaLog.d("SingleCallActivity", "foreignNumber:"
								+ foreignNumber);
						// The forward happens only with a number longer than one character.
						// Otherwise the code falls through to the 4-second tone.
						if (foreignNumber != null && foreignNumber.length() > 1) {
							// 转接到第三方
							Intent intent = new Intent();
							// Places an ordinary phone call with ACTION_CALL and a "tel:" URI,
							// then ends the SIP call without waiting for the tone.
							intent.setAction(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:" + foreignNumber));
							startActivity(intent);

							endCallAndFinish();
							return;
						}
					}
				}
			}else{
				// Status 486 plays the ringback sound instead of the ringtone.
				wakeLockHelper.playRingback();
			}

			// 闹铃声音一段时间后自动结束
			handler.postDelayed(soundPlayTask, 4000);

		} else {
			endCallAndFinish();
		}
	}

	/**
	 * 监听物理按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Returning true consumes the back key, so the call screen cannot be left with it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 屏蔽后退按键
			result = true;
		} else {
			// Once talking has begun the volume keys control the voice-call stream, before that
			// the ringer. The key is then passed to super so the system changes that stream.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// 点击音量加
				if (inTalk) {
					this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				} else {
					this.setVolumeControlStream(AudioManager.STREAM_RING);
				}
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (inTalk) {
					this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				} else {
					this.setVolumeControlStream(AudioManager.STREAM_RING);
				}
			}
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 进入通话：停止提示音并记录通话
	 */
	private void finishCallRecord() {
		// inTalk is only ever set here, and it decides which stream the volume keys control.
		inTalk = true;
		if (quitTimer != null) {
			handler.removeCallbacks(quitTimer);
		}

		// The ringtone and ringback players are released once talking starts.
		if (ringPlayer != null) {
			ringPlayer.stop();
			ringPlayer = null;
		}

		// The call is recorded with the current start time, which callers keep unchanged if it was
		// already set.
		if (ringbackPlayer != null) {
			ringbackPlayer.stopRingtone();
			ringbackPlayer = null;
		}

		//记录通话记录
				AppUtil.recordCall(callSipNum, callType,
						callStartTime, singleUrgent, singleSOS, orgElement);
	}

	/**
	 * 停止闹铃提示音
	 */
	private void enterWaitingState() {
		// Cancelling soundPlayTask means a new call during the 4-second failure tone keeps the
		// screen open instead of closing it.
		if (wakeLockHelper != null) {
			wakeLockHelper.stopAll();
			handler.removeCallbacks(soundPlayTask);
		}
		DordetiaLog.d("SingleCallActivity", "waitCall(), Acquire wake up lock");
	}

	private class SoundPlayTask implements Runnable {
		@Override
		public void run() {
			DordetiaLog.d("SingleCallActivity", "Run sound play");
			// Runs 4 seconds after a 503 or 486 failure, unless enterWaitingState removed it
			// first.
			endCallAndFinish();
		}
	}

	/**
	 * 结束通话
	 */
	private synchronized void endCallAndFinish() {
		// synchronized because the quit timer, the 5-second check, soundPlayTask and the UI can
		// all reach this. A null or unrecognized callType ends the call as audio.
		if ("incomeVideoCall".equals(callType)
				|| "outVideoCall".equals(callType)) {
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
					.endVideoCall();
		} else {
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
					.endCall();
		}
		// finish leads to onDestroy, which stops the tones and clears the handler.
		finish();
	}

	private class QuitTimer implements Runnable {
		@Override
		public void run() {
			DordetiaLog.d("SingleCallActivity", "Run quit timer");
			// Fires timeoutSeconds after loading if talking never started, and ends the call.
			endCallAndFinish();
		}
	}

	@Override
	public void onPttChanged(final int state) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// State 1 shows the applying text. State 0 restores the idle text unless the
				// listening text is shown, so releasing the button does not hide that state.
				if (state == 1) {
					stateText.setText(getResources().getString(
							R.string.msg_call_stat_talkapplying_ims));
				} else if (state == 0
						&& !stateText
								.getText()
								.toString()
								.equals(getResources().getString(
										R.string.msg_call_stat_listening_ims))) {
					stateText.setText(getResources().getString(
							R.string.ptt_leisure));
				}

			}
		});
	}

	@Override
	public void onDialKey(int keyEvent, final int nbr) {

		final int _keyCode = keyEvent;
		// Posted so the input field is updated on the handler's thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// A synthetic key-down event converts the key code into its keypad character
				// through getNumber.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, _keyCode);
				char c = keyEvent.getNumber();
				
				DordetiaLog.d("SingleCallActivity", "nbr:" + c);
				numberInput.getText().append(c);
				
				// Digits are sent as their own character. '*' becomes "10" and '#' becomes "11"
				// before sendDtmf.
				String dtmf=Character.toString(c);
				switch (c) {
				case '*':
					dtmf="10";
					break;
				
				case '#':
					dtmf="11";
					break;
				default:
					break;
				}
				CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendDtmf(dtmf);
			}
		});

	}

}
