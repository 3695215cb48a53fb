/*
 * Shows the incoming-call screen and answers the call through the CmaSipPhoneHelper singleton,
 * choosing audio or video by a call type string that must be set with setCallType before
 * answerCall runs. Take-call and hang-up clicks go to the host activity, which must implement
 * OnClickListener, so answering happens only when code outside this class calls answerCall.
 */
package com.dordetia.activity.singlecall;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordetia.activity.R;
import com.dordetia.sip.lib.CmaSipPhoneHelper;

/**
 * 来电
 */
public class IncomeCallFragment extends Fragment implements OnClickListener {
	private LinearLayout videoMessageLayout;
	private LinearLayout dialTakeCallLayout;
	private ImageView takeCallButton;
	private ImageView hangUpButton;

	/**
	 * Empty by default, so answerCall does nothing until one of the two recognised values is set;
	 * a null passed to setCallType makes answerCall throw on equals.
	 */
	private String callType = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.single_call_income, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		videoMessageLayout = (LinearLayout)view.findViewById(R.id.ly_video_message);
		dialTakeCallLayout = (LinearLayout)view.findViewById(R.id.ly_dial_take_call);
		takeCallButton = (ImageView)view.findViewById(R.id.iv_dial_take_call);
		// The cast throws ClassCastException if the host activity does not implement
		// OnClickListener.
		takeCallButton.setOnClickListener((OnClickListener) getActivity());
		hangUpButton = (ImageView)view.findViewById(R.id.iv_hang_up);
		hangUpButton.setOnClickListener((OnClickListener) getActivity());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	public void setCallType(String callType) {
		this.callType = callType;
	}
	public void answerCall() {
		// An audio answer hides the take-call row and keeps this screen up, while a video answer
		// starts the video call and finishes the activity; any other value changes nothing.
		if(callType.equals("incomeAudioCall")) {//音频通话应答
			dialTakeCallLayout.setVisibility(View.GONE);
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().takeCall();
		}else if(callType.equals("incomeVideoCall")) {//视频通话应答
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().takeVideoCall();
			getActivity().finish();
		}
		
	}
}
