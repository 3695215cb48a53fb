/*
 * Shows the outgoing-call screen with mute and loudspeaker toggles whose state lives in the static
 * JsoaGlobalVar flags, so it is shared with other call screens instead of being held here. Hang-up
 * clicks go to the host activity, which must implement OnClickListener. If a Bluetooth headset is
 * connected when the view is created, the loudspeaker shows its disabled icon, and that icon alone
 * blocks later speaker clicks.
 */
package com.dordetia.activity.singlecall;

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
import com.dordetia.util.AppUtil;
import com.dordetia.utils.BluetoothManagerControl;

/**
 * 呼出
 */
public class StartCallFragment extends Fragment implements OnClickListener {
	private ImageView soundOffButton;
	private ImageView loudspeakerButton;
	private ImageView hangUpButton;
	private Drawable speakerDefaultDrawable;
	private Drawable speakerDownDrawable;
	private Drawable speakerDisabledDrawable;
	private Drawable soundOffDefaultDrawable;
	private Drawable soundOffDownDrawable;
	private boolean pending = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.single_call_start, container, false);
		initViews(view);
		// Runs after initViews so the button and disabled drawable exist; only the Bluetooth case
		// changes the icon, otherwise the layout's own image stays.
		updateSpeakerState();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void initViews(View view) {
		soundOffButton = (ImageView) view.findViewById(R.id.iv_sound_off);
		soundOffButton.setOnClickListener(this);
		loudspeakerButton = (ImageView) view.findViewById(R.id.iv_dial_loudspeaker);
		loudspeakerButton.setOnClickListener(this);
		hangUpButton = (ImageView) view.findViewById(R.id.iv_hang_up);
		hangUpButton.setOnClickListener((OnClickListener) getActivity());

		speakerDefaultDrawable = getActivity().getResources().getDrawable(R.drawable.dial_loudspeaker_default);
		speakerDownDrawable = getActivity().getResources().getDrawable(R.drawable.dial_loudspeaker_down);
		speakerDisabledDrawable = getActivity().getResources().getDrawable(R.drawable.dial_loudspeaker_disable);
		soundOffDefaultDrawable = getActivity().getResources().getDrawable(R.drawable.sound_off_default);
		soundOffDownDrawable = getActivity().getResources().getDrawable(R.drawable.sound_off_down);
	}
	/** 根据蓝牙连接状态更新扬声器状态 */
	private void updateSpeakerState() {
		//当前蓝牙耳机链接时，则显示扬声器状态为disabled
		if(getActivity() != null && BluetoothManagerControl.isConnected(getActivity().getApplicationContext())) {
			// Bluetooth is checked only here at view creation, so a headset connected later leaves
			// the speaker toggle active.
			loudspeakerButton.setImageDrawable(speakerDisabledDrawable);
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_sound_off:
				// Each branch applies the opposite of the current flag and the flag is flipped
				// afterwards; for example false leads to setMute(true), the down icon, then the
				// flag becomes true.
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
				// Identity comparison with the cached disabled Drawable, which matches because
				// getDrawable returns the instance set in updateSpeakerState.
				if(loudspeakerButton.getDrawable() == speakerDisabledDrawable) {
					return;
				}
				// Same flip pattern as mute, applied through AppUtil.setSpeakerMode and the shared
				// speaker flag.
				if (JsoaGlobalVar.isOpenSpeakerForAudio) {
					AppUtil.setSpeakerMode(false);
					loudspeakerButton.setImageDrawable(speakerDefaultDrawable);
				}else {
					AppUtil.setSpeakerMode(true);
					loudspeakerButton.setImageDrawable(speakerDownDrawable);
				}
				JsoaGlobalVar.isOpenSpeakerForAudio = !JsoaGlobalVar.isOpenSpeakerForAudio;
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
