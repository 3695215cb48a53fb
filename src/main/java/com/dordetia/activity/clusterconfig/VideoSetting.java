/*
 * Video settings screen. It inflates R.xml.video_config into setting_layout, titles the bar, then
 * creates a VideoSettingHelper on this activity and starts it. onDestroy undoes that by calling
 * unInitialize and then stop on the helper, and drops the helper before super.onDestroy.
 */
package com.dordetia.activity.clusterconfig;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.activity.BasePreferenceActivity;
import com.dordetia.activity.R;

/**视频设置界面
 */
public class VideoSetting extends BasePreferenceActivity implements View.OnClickListener {

	/**
	 * Live from onCreate to onDestroy.
	 */
	VideoSettingHelper controller = null;
	private LinearLayout titlebarControl;
    
    private TextView titleDescription;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to be set before addPreferencesFromResource so the preferences use this file.
		getPreferenceManager().setSharedPreferencesName("com.dordetia.jsoa_preferences");
    	addPreferencesFromResource(R.xml.video_config);
    	setContentView(R.layout.setting_layout);
    	// This comes after setContentView so the title bar views can be found.
    	initViews();
    	
    	if(controller == null)
		{
    		controller = new VideoSettingHelper(this);
		}
    	// Balanced by unInitialize and stop in onDestroy.
    	controller.start();	
	}

	private void initViews() {
        titlebarControl = (LinearLayout) findViewById(R.id.ll_titlebar_control);
        titlebarControl.setOnClickListener(this);
        
        titleDescription = (TextView) findViewById(R.id.tv_titlebar_description);
        titleDescription.setText(getString(R.string.video_setting));
    }

	@Override
	protected void onDestroy() {
		if(controller != null) {
			// Both teardown calls run before the field is nulled. The null check keeps a second
			// pass from calling either one again.
			controller.unInitialize();
			controller.stop();
			controller = null;
		}
		
	    super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.ll_titlebar_control:
		    // A title bar tap closes the screen.
		    finish();
		    break;
		default:
		    break;
		}
	}
}
