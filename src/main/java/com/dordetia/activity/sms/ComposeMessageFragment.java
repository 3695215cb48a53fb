/*
 * Hosts a ComposeMessageView, created in onCreate with this fragment, and forwards its lifecycle
 * to it. The order of calls is: register the message listener on start, initChat on resume,
 * onHidden on pause, clearChatObject on stop, and leaveChat on destroy. Touch events from the host
 * ExpertChartActivity reach the composer's handleTalkTouch through a TouchListener registered in
 * onCreateView. The host must be an ExpertChartActivity, or the cast throws.
 */
package com.dordetia.activity.sms;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dordetia.utils.logUtils.DordetiaLog;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ComposeMessageFragment extends Fragment {

	private ComposeMessageView composer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		composer = new ComposeMessageView(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DordetiaLog.d("ComposeMessageFragment", "onCreateView");
		View view = null;
		if (composer != null) {
			view = composer.createView(inflater, container, savedInstanceState);
		}
		// A new listener is added on every onCreateView; the host passes each touch to it, and it
		// returns false when there is no composer.
		ExpertChartActivity.TouchListener addTouchProcesor = new ExpertChartActivity.TouchListener() {
			@Override
			public boolean onTouch(MotionEvent ev) {
				if (composer != null) {
					return composer.handleTalkTouch(ev);
				}
				return false;
			}
		};
		((ExpertChartActivity) getActivity())
				.addTouchListener(addTouchProcesor);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (composer != null) {
			composer.registerMessageListener();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (composer != null) {
			composer.initChat();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if(composer != null){
			composer.onHidden();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (composer != null) {
			composer.clearChatObject();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any exception from the composer's result handling is printed and swallowed, so it never
		// reaches the host activity.
		try {
			if (composer != null) {
				composer.handleActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (composer != null) {
			composer.saveState(outState);
		}
	}

	/**
	 * This is not a framework callback, so the host must call it for key presses. It returns false
	 * without a composer, leaving the key to the host.
	 */
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		if (composer != null) {
			return composer.handleBackKey(keyCode, event);
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		if (composer != null) {
			// leaveChat runs before super.onDestroy so the composer can still use the fragment
			// while leaving.
			composer.leaveChat();
		}
		super.onDestroy();
	}

}
