package com.dordetia.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.data.ApkDownloadAction;
import com.dordetia.data.UpdateCheckTask;
import com.dordetia.data.UpgradeUtil;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.lib.CmaSipPhoneHelper;

public class AboutActivity extends BaseActivity implements OnClickListener, Runnable{
	
	Button okButton;
	private TextView titleDescription;
	private LinearLayout titleBarLayout;
	private TextView upgradeHint;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.about);
		okButton = (Button) findViewById(R.id.about_ok);
		okButton.setOnClickListener(this);
		titleBarLayout = (LinearLayout) findViewById(R.id.ll_titlebar_control);
		titleBarLayout.setOnClickListener(this);
		titleDescription = (TextView) findViewById(R.id.tv_titlebar_description);
		titleDescription.setText(getString(R.string.about_settings));
		upgradeHint = (TextView) findViewById(R.id.needUpgrade);
		hasNewVersion();
	}
	
	/**
	 * Compares the stored newVersionName with the running versionName and updates the hint and
	 * button text. Returns false, with the views left as they are, when no version is stored.
	 */
	private boolean hasNewVersion(){
		SharedPreferences sharedPreferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		String newVersion = sharedPreferences.getString("newVersionName", "");
		String oldVersion = JsoaGlobalVar.versionName;
		// An empty value means no newer version has been recorded yet.
		if (!"".equals(newVersion)) {
			boolean IsNewVersion = UpgradeUtil.isNewerVersion(newVersion, oldVersion);
			if (IsNewVersion) {
				if (upgradeHint != null) {
					upgradeHint.setText("new");
					upgradeHint.setVisibility(View.VISIBLE);
				}
				if (okButton != null) 
					okButton.setText(getString(R.string.update_do));
			} else {
				if (upgradeHint != null) 
					upgradeHint.setVisibility(View.INVISIBLE);
			}
			return IsNewVersion;
		}
		return false;
	}

	@Override
	public void run() {
		// Views may only be changed on the UI thread, so the whole check is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean IsNewVersion = hasNewVersion();
				// On a newer version the download path runs; otherwise the user is told the app is
				// current.
				if (IsNewVersion) {
					try {
						UpdateCheckTask updateCheckTask = new UpdateCheckTask(AboutActivity.this, new ApkDownloadAction());
						updateCheckTask.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(AboutActivity.this, getString(R.string.already_update), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.about_ok:
				try {
					// This activity goes into the same constructor slot that run() fills with an
					// ApkDownloadAction.
					UpdateCheckTask updateCheckTask = new UpdateCheckTask(this, this);
					updateCheckTask.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case R.id.ll_titlebar_control :
				finish();
				break;
				
			default :
				break;
		}
	}
	
	

}
