/*
 * Drives a push-to-talk call screen: holding the PTT button asks the SIP phone for the floor and
 * tells the host, and releasing it mutes the mic, releases the floor and turns the loudspeaker
 * back on. The host activity must implement both PttListener, cast in onAttach, and
 * OnClickListener, which gets keyboard and hang-up clicks. The screen opens with the mic muted and
 * the loudspeaker on. loudspeakerOn records the last speaker mode set here and picks the direction
 * of each loudspeaker toggle.
 */
package com.dordetia.activity.singlecall;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordetia.activity.R;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.util.AppUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * PTT拨号界面
 */
public class PttDialFragment extends Fragment implements OnClickListener, OnTouchListener {

	private ImageView keyboardButton;
	private ImageView loudspeakerButton;
	private ImageView pttButton;
	private ImageView hangUpButton;

	private Drawable speakerDownDrawable;
	private Drawable speakerDefaultDrawable;

	private SharedPreferences preferences;

	/**
	 * Starts true to match the enableLoudspeaker call in initViews; it tracks only changes made by
	 * this fragment.
	 */
	private boolean loudspeakerOn = true;

	private PttListener pttListener;

	public interface PttListener {
		/**
		 * Receives 1 when the PTT button goes down and 0 when it is released or the touch is
		 * cancelled.
		 */
		void onPttChanged(int pttState);
	}

	public PttDialFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity is not a PttListener; it must be set before
		// any touch reaches onPttDown or onPttUp.
		pttListener = (PttListener)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.single_call_ptt_dial, container, false);
		preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		keyboardButton = (ImageView)view.findViewById(R.id.iv_keyboard);
		keyboardButton.setOnClickListener((OnClickListener) getActivity());
		loudspeakerButton = (ImageView)view.findViewById(R.id.iv_dial_loudspeaker);
		loudspeakerButton.setOnClickListener(this);
		pttButton = (ImageView)view.findViewById(R.id.iv_dial_ptt);
		pttButton.setOnTouchListener(this);
		hangUpButton = (ImageView)view.findViewById(R.id.iv_hang_up);
		hangUpButton.setOnClickListener((OnClickListener) getActivity());

		speakerDefaultDrawable = getActivity().getResources().getDrawable(R.drawable.dial_loudspeaker_default);
		speakerDownDrawable = getActivity().getResources().getDrawable(R.drawable.dial_loudspeaker_down);

		// Runs after the drawables load, since enableLoudspeaker puts speakerDownDrawable on the
		// button.
		muteMic();
		enableLoudspeaker();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_dial_loudspeaker:
				if (loudspeakerOn) {
					disableLoudspeaker();
				} else {
					enableLoudspeaker();
				}
				break;
			default:
				break;
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN and ACTION_UP (or ACTION_CANCEL) act; moves are ignored.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				DordetiaLog.v("singleCallTest:", "down");
				pttButton.setImageResource(R.drawable.dial_ptt_down);
				onPttDown();
				break;
			case MotionEvent.ACTION_UP:
			// CANCEL counts as a release, so the floor is released and the mic muted even when the
			// gesture ends without a normal UP.
			case MotionEvent.ACTION_CANCEL:
				DordetiaLog.v("singleCallTest:", "up");
				pttButton.setImageResource(R.drawable.dial_ptt_default);
				onPttUp();
				break;
			default:
				break;
		}
		// Consuming every event is what keeps this view receiving the ACTION_UP that follows
		// ACTION_DOWN.
		return true;
	}
	private void onPttDown() {
		CmaSipPhoneHelper.getInstance().getSipPhoneImpl().singleCallPttCallApply();
		pttListener.onPttChanged(1);
	}
	private void onPttUp() {
		// Muting comes before the floor release; the speaker is then forced on whatever the user
		// last toggled, and loudspeakerOn follows.
		muteMic();
		CmaSipPhoneHelper.getInstance().getSipPhoneImpl().singleCallPttrelease();

		enableLoudspeaker();
		pttListener.onPttChanged(0);
	}
	public void muteMic() {
		DordetiaLog.v("singleCallTest:", "changePtt:Mute_on");
		CmaSipPhoneHelper.getInstance().getSipPhoneImpl().setMute(true);
	}
	public void unmuteMic() {
		DordetiaLog.v("singleCallTest:", "openMic:Mute_off");
		CmaSipPhoneHelper.getInstance().getSipPhoneImpl().setMute(false);
	}
	public void enableLoudspeaker() {
		AppUtil.setSpeakerMode(true);
		loudspeakerButton.setImageDrawable(speakerDownDrawable);
		loudspeakerOn = true;
	}
	public void disableLoudspeaker() {
		AppUtil.setSpeakerMode(false);
		loudspeakerButton.setImageDrawable(speakerDefaultDrawable);
		loudspeakerOn = false;
	}
}
