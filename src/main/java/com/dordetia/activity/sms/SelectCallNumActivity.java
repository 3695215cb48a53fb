/*
 * Untitled activity that creates a CallNumPresenter with itself on create and asks that presenter
 * to unbind its service on destroy.
 */
package com.dordetia.activity.sms;

import android.os.Bundle;
import android.view.Window;

import com.dordetia.activity.BaseActivity;

public class SelectCallNumActivity extends BaseActivity {

	private CallNumPresenter callNumConnector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		callNumConnector = new CallNumPresenter(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before onCreate has built the presenter.
		if (callNumConnector != null) {
			callNumConnector.doUnbindService();
		}
	}

}
