package com.dordetia.activity.safety;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;
import com.dordetia.sip.lib.CmaSipPhoneHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机安全远程控制
 * 
 */
public class RemoteControl extends BaseActivity implements
		DialogInterface.OnClickListener, View.OnClickListener {
	private LinearLayout titleBar;
	private ImageView sendButton;
	private EditText phoneInput;
	private RelativeLayout lockScreenLayout;
	private RelativeLayout clearLockLayout;
	private RelativeLayout destroyLayout;
	private RelativeLayout dieLayout;
	private RelativeLayout openLayout;
	private RelativeLayout alarmSoundLayout;
	private RelativeLayout locationLayout;
	private ImageView selectedIcon;
	private String remoteControlPhone = "";
	/**
	 * Maps an option icon id to its checked state. After selectOption, at most one entry is true.
	 */
	private Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();
	private EditText securityCodeInput = null;
	/**
	 * Holds the option icon id chosen when Send was pressed. It is read later by the dialog
	 * callback.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_remote_control);
		initViews();
	}

	private void initViews() {
		titleBar = (LinearLayout) findViewById(R.id.ll_titlebar_control);
		titleBar.setOnClickListener(this);
		sendButton = (ImageView) findViewById(R.id.send_remote_order);
		sendButton.setOnClickListener(this);

		phoneInput = (EditText) findViewById(R.id.et_controled_phone);
		lockScreenLayout = (RelativeLayout) findViewById(R.id.rl_remote_lock_screen);
		lockScreenLayout.setOnClickListener(this);
		clearLockLayout = (RelativeLayout) findViewById(R.id.rl_remote_clear_lock);
		clearLockLayout.setOnClickListener(this);
		destroyLayout = (RelativeLayout) findViewById(R.id.rl_remote_destroy);
		destroyLayout.setOnClickListener(this);
		dieLayout = (RelativeLayout) findViewById(R.id.rl_remote_die);
		dieLayout.setOnClickListener(this);
		openLayout = (RelativeLayout) findViewById(R.id.rl_remote_open);
		openLayout.setOnClickListener(this);
		alarmSoundLayout = (RelativeLayout) findViewById(R.id.rl_alarm_sound);
		alarmSoundLayout.setOnClickListener(this);
		locationLayout = (RelativeLayout) findViewById(R.id.rl_location);
		locationLayout.setOnClickListener(this);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_titlebar_control:
			finish();
			break;
		case R.id.send_remote_order:
			remoteControlPhone = phoneInput.getText().toString().trim();
			if (remoteControlPhone.equals("")) {
				Toast.makeText(this, "未输入被控手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			// Returns -1 when no option has been picked yet.
			type = getSelectedOption();

			if (type == -1) {
				Toast.makeText(this, "未选择操作", Toast.LENGTH_SHORT).show();
				break;
			}

			AlertDialog.Builder build = new AlertDialog.Builder(RemoteControl.this);
			// A new input is created for each dialog, so the code typed here is the one read on
			// confirm.
			securityCodeInput = new EditText(RemoteControl.this);
			build.setTitle(getString(R.string.please_input_verification_code))
					.setView(securityCodeInput)
					.setPositiveButton(getString(R.string.determine), this)
					.setNegativeButton(getString(R.string.cancel), this).show();
			break;
		case R.id.rl_remote_lock_screen:
			selectOption(R.id.rb_lock_screen);
			break;
		case R.id.rl_remote_clear_lock:
			selectOption(R.id.rb_clear_lock);
			break;
		case R.id.rl_remote_destroy:
			selectOption(R.id.rb_remote_destroy);
			break;
		case R.id.rl_remote_die:
			selectOption(R.id.rb_remote_die);
			break;
		case R.id.rl_remote_open:
			selectOption(R.id.rb_remote_open);
			break;
		case R.id.rl_alarm_sound:
			selectOption(R.id.rb_alarm_sound);
			break;
		case R.id.rl_location:
			selectOption(R.id.rb_location);
			break;
		default:
			break;
		}
	}

	/**
	 * type is one of the rb_* icon ids. Each maps to a command text carrying the verification
	 * code, e.g. code 1234 with lock screen gives "$$showLock{code:1234}".
	 */
	private void sendCommand(String receiveNum, int type, String verifyCode) {
		String send = "";
		if (type == R.id.rb_lock_screen) {
			send = "$$showLock{code:" + verifyCode + "}";
		} else if (type == R.id.rb_clear_lock) {
			send = "$$deblocking{code:" + verifyCode + "}";
		} else if (type == R.id.rb_remote_destroy) {
			send = "$$destroy{code:" + verifyCode + "}";
		} else if (type == R.id.rb_remote_die) {
			send = "$$stop{code:" + verifyCode + "}";
		} else if (type == R.id.rb_remote_open) {
			send = "$$recover{code:" + verifyCode + "}";
		} else if (type == R.id.rb_alarm_sound) {
			send = "$$alarm{code:" + verifyCode + "}";
		} else if (type == R.id.rb_location) {
			send = "$$getLocation{code:" + verifyCode + "}";
		}
		// The command goes out as an SMS of content type "cmt/vp" to the controlled number.
		CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
				.sendSms(receiveNum, "cmt/vp", send);
	}

	/**
	 * Marks the new option first, then clears every other checked entry and its icon, keeping a
	 * single selection.
	 */
	private void selectOption(int id) {
		checkMap.put(id, true);
		selectedIcon = (ImageView) findViewById(id);
		selectedIcon.setSelected(true);
		for (Map.Entry<Integer, Boolean> entry : checkMap.entrySet()) {
			if (entry.getValue() && entry.getKey() != id) {
				entry.setValue(false);
				selectedIcon = (ImageView) findViewById(entry.getKey());
				selectedIcon.setSelected(false);
			}
		}
	}

	/**
	 * Only one entry can be true, so HashMap iteration order does not matter.
	 */
	private int getSelectedOption() {
		for (Map.Entry<Integer, Boolean> entry : checkMap.entrySet()) {
			if (entry.getValue()) {
				return entry.getKey();
			}
		}
		return -1;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// -1 is DialogInterface.BUTTON_POSITIVE; the command is sent with the trimmed code.
		case -1:
			String verifyCode = securityCodeInput.getText().toString().trim();
			sendCommand(remoteControlPhone, type, verifyCode);
			break;
		// -2 is DialogInterface.BUTTON_NEGATIVE.
		case -2:
			dialog.dismiss();
			break;
		}
	}
}
