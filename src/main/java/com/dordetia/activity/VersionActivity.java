/*
 * Screen that shows the test version string from resources in a text view; its click handler does
 * nothing.
 */
package com.dordetia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class VersionActivity extends BaseActivity implements View.OnClickListener {
	private TextView versionText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version);
		versionText = (TextView) findViewById(R.id.app_version);
		String appVersion = getString(R.string.dordetia_app_test_version);
		versionText.setText(appVersion);
	}

	@Override
	public void onClick(View v) {
	}
}
