package com.dordetia.activity.safety;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.LoginActivity;
import com.dordetia.activity.R;
import com.dordetia.domian.BackResult;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.util.SoundPlayManager2;

/**
 * 输入登录密码解除锁屏的界面
 * 
 */
public class ClearLockActivity extends BaseActivity implements View.OnClickListener {

	private EditText passwordInput;
	private Button clearButton;
	public static ClearLockActivity instance = null;
	private SharedPreferences prefs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clear_lock);
		initViews();
	}

	private void initViews() {
		passwordInput = (EditText) findViewById(R.id.et_clear_lock_password);
		clearButton = (Button) findViewById(R.id.bt_clear_lock);
		clearButton.setOnClickListener(this);
		// Publishes the live screen through the static field once its views exist.
		instance = this;
		prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_clear_lock:
			String inputPasswd = passwordInput.getText().toString();
			// Exact, case-sensitive match against the stored login password. A wrong entry does
			// nothing and shows no message.
			if(inputPasswd.equals(BackResult.loginPasswd)){
				if(prefs != null ){
					SharedPreferences.Editor edit = prefs.edit();
					// Clears the lock flag so the lock is not shown again. commit() writes
					// synchronously, before the screen finishes.
					edit.putBoolean("showLock", false);
					edit.commit();
				}
				SoundPlayManager2.getInstance(this).stopAll();
				//跳到用户检验界面
				if(BackResult.phone == null || BackResult.phone.equals("")){
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns false without calling super, so the Activity's default key handling is skipped on
	 * this lock screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
