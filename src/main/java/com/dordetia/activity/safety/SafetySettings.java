package com.dordetia.activity.safety;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;

/**
 * 手机安全设置
 * 
 */
public class SafetySettings extends BaseActivity implements View.OnClickListener {
	private LinearLayout titleBar;
	private TextView titleText;
	private RelativeLayout fileManageLayout;
	private RelativeLayout safetyVerifyLayout;
	private RelativeLayout dataDestroyLayout;
	private RelativeLayout remoteControlLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.safety_settings);
		initViews();
	}

	private void initViews() {
		// This title bar id is shared with the other safety and call screens. Tapping it closes
		// the screen.
		titleBar = (LinearLayout) findViewById(R.id.ll_titlebar_control);
		titleBar.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_titlebar_description);
		// The title text is set here because the title bar layout is shared between screens.
		titleText.setText(getString(R.string.safe_settings));
		fileManageLayout = (RelativeLayout) findViewById(R.id.rl_file_manage);
		fileManageLayout.setOnClickListener(this);
		safetyVerifyLayout = (RelativeLayout) findViewById(R.id.rl_safety_verification);
		safetyVerifyLayout.setOnClickListener(this);
		dataDestroyLayout = (RelativeLayout) findViewById(R.id.rl_data_destroy);
		dataDestroyLayout.setOnClickListener(this);
		remoteControlLayout = (RelativeLayout) findViewById(R.id.rl_remote_control);
		remoteControlLayout.setOnClickListener(this);
	}

	/**
	 * Only the title bar and the remote control row are handled in this switch.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_titlebar_control:
			finish();
			break;
		case R.id.rl_remote_control:
			startActivity(new Intent(SafetySettings.this, RemoteControl.class));
			break;
		}
	}

}
