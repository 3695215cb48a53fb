/*
 * Shows the full-duplex call screen, with mute and loudspeaker toggles backed by the static
 * JsoaGlobalVar flags so choices made on another call screen carry over. After the views are
 * bound, syncAudioState reads the stored speaker preference, reapplies mute, sets both icons and
 * sets the volume from the activity's isSingleSOS extra. Keyboard and hang-up clicks go to the
 * host activity, which must implement OnClickListener, while mute and speaker clicks are handled
 * here. In an SOS call the mute button does nothing, and with a Bluetooth headset connected at
 * creation the speaker button does nothing.
 */
package com.dordetia.activity.singlecall;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordetia.activity.R;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.util.AppUtil;
import com.dordetia.utils.BluetoothManagerControl;

/**
 * 全双工通话界面
 */
@SuppressLint("NewApi")
public class TalkingCallFragment extends Fragment implements OnClickListener {

	private ImageView keyboardButton;
	private ImageView soundOffButton;
	private ImageView loudspeakerButton;
	private ImageView hangUpButton;

	private Drawable speakerDefaultDrawable;
	private Drawable speakerDownDrawable;
	private Drawable speakerDisabledDrawable;
	private Drawable soundOffDefaultDrawable;
	private Drawable soundOffDownDrawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.single_call_talking, container, false);
		initViews(view);
		// Must follow initViews, because syncAudioState writes to the buttons and drawables that
		// initViews assigns.
		syncAudioState();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 同步音频状态
	private void syncAudioState(){
		//先取sp值
		if(!JsoaGlobalVar.isOpenSpeakerForAudio){
			// Only a false flag is replaced by the stored speakMode value (default false), so a
			// true set earlier is never overwritten; the value drives the icon only, with no
			// setSpeakerMode call.
			JsoaGlobalVar.isOpenSpeakerForAudio=CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("speakMode", false);
		}

		// The Bluetooth check picks the icon only; the speaker flag keeps its value underneath.
		if(getActivity() != null && BluetoothManagerControl.isConnected(getActivity().getApplicationContext())){
			loudspeakerButton.setImageDrawable(speakerDisabledDrawable);
		}else {
			if(JsoaGlobalVar.isOpenSpeakerForAudio){
				loudspeakerButton.setImageDrawable(speakerDownDrawable);
			}else {
				loudspeakerButton.setImageDrawable(speakerDefaultDrawable);
			}
		}
		// Unlike the speaker, mute is pushed to the audio system as well as shown on the icon.
		if (JsoaGlobalVar.isOpenMuteForAudio) {
			AppUtil.setMute(true);
			soundOffButton.setImageDrawable(soundOffDownDrawable);
		}else {
			AppUtil.setMute(false);
			soundOffButton.setImageDrawable(soundOffDefaultDrawable);
		}
		// Taken from the host activity's launch intent, where a missing extra means not SOS;
		// AppUtil.setVolume then gets 0 for SOS and 3 otherwise.
		Boolean isSingleSOS = getActivity().getIntent().getBooleanExtra("isSingleSOS", false);
		if(isSingleSOS) {
			AppUtil.setVolume(getActivity(), 0);
		}else {
			AppUtil.setVolume(getActivity(), 3);
		}
	}

	private void initViews(View view) {
		keyboardButton = (ImageView)view.findViewById(R.id.iv_keyboard);
		keyboardButton.setSelected(false);
		keyboardButton.setOnClickListener((OnClickListener) getActivity());
		soundOffButton = (ImageView)view.findViewById(R.id.iv_sound_off);
		soundOffButton.setOnClickListener(this);
		loudspeakerButton = (ImageView)view.findViewById(R.id.iv_dial_loudspeaker);
		loudspeakerButton.setOnClickListener(this);
		hangUpButton = (ImageView)view.findViewById(R.id.iv_hang_up);
		hangUpButton.setOnClickListener((OnClickListener) getActivity());

		speakerDefaultDrawable = getActivity().getResources().getDrawable(R.drawable.dial_loudspeaker_default);
		speakerDownDrawable = getActivity().getResources().getDrawable(R.drawable.dial_loudspeaker_down);
		speakerDisabledDrawable = getActivity().getResources().getDrawable(R.drawable.dial_loudspeaker_disable);

		soundOffDefaultDrawable = getActivity().getResources().getDrawable(R.drawable.sound_off_default);
		soundOffDownDrawable = getActivity().getResources().getDrawable(R.drawable.sound_off_down);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sound_off:
			// SOS calls ignore the mute button, leaving whatever mute state syncAudioState
			// applied.
			if(getActivity().getIntent().getBooleanExtra("isSingleSOS",false)){
				return;
			}
			if (JsoaGlobalVar.isOpenMuteForAudio) {
				AppUtil.setMute(false);
				soundOffButton.setImageDrawable(soundOffDefaultDrawable);
			}else {
				AppUtil.setMute(true);
				soundOffButton.setImageDrawable(soundOffDownDrawable);
			}
			JsoaGlobalVar.isOpenMuteForAudio = !JsoaGlobalVar.isOpenMuteForAudio;
			break;
		case R.id.iv_dial_loudspeaker:
			// Identity test against the disabled drawable, true only when syncAudioState chose
			// that icon at creation.
			if(loudspeakerButton.getDrawable() == speakerDisabledDrawable) {
				return;
			}
			if (JsoaGlobalVar.isOpenSpeakerForAudio) {
				AppUtil.setSpeakerMode(false);
				loudspeakerButton.setImageDrawable(speakerDefaultDrawable);
			}else {
				AppUtil.setSpeakerMode(true);
				loudspeakerButton.setImageDrawable(speakerDownDrawable);
			}
			// Flipping the shared flag lets the next syncAudioState, here or on another screen,
			// pick up this choice.
			JsoaGlobalVar.isOpenSpeakerForAudio = !JsoaGlobalVar.isOpenSpeakerForAudio;
			break;
		default:
			break;
		}	
	}
	
}
