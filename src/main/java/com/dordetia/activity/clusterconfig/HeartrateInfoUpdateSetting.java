/*
 * Settings screen for how often heart rate info is updated. It inflates
 * R.xml.heartrate_info_update_config, titles the bar, then creates a HeartrateInfoUpdateListener
 * on this activity and calls init(). onDestroy unregisters that listener and clears it before the
 * superclass teardown.
 */
package com.dordetia.activity.clusterconfig;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.activity.BasePreferenceActivity;
import com.dordetia.activity.R;

/**
 * 心率信息更新频率
 */
public class HeartrateInfoUpdateSetting extends BasePreferenceActivity implements View.OnClickListener {

	/**
	 * Non-null from onCreate until onDestroy.
	 */
	HeartrateInfoUpdateListener controller = null;
	
 	private LinearLayout titlebarControl;
    
    private TextView titleDescription;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name must be set before addPreferencesFromResource so values persist there.
		getPreferenceManager().setSharedPreferencesName("com.dordetia.jsoa_preferences");
    	addPreferencesFromResource(R.xml.heartrate_info_update_config);
    	setContentView(R.layout.setting_layout);
    	// This needs the layout from setContentView to find the title bar.
    	initViews();
    	
    	if(controller == null) {
    		controller = new HeartrateInfoUpdateListener(this);
		}
    	controller.init();
    }
	
	private void initViews() {
        titlebarControl = (LinearLayout) findViewById(R.id.ll_titlebar_control);
        titlebarControl.setOnClickListener(this);
        
        titleDescription = (TextView) findViewById(R.id.tv_titlebar_description);
        titleDescription.setText(getString(R.string.heartrate_info_update_setting));
    }
	 
	 @Override
	protected void onResume() {
	 	// No resume or pause work; the listener stays registered while the activity exists.
	 	super.onResume();
	 	
	}
	   
	@Override
	protected void onPause() {
		super.onPause();
	}
	    
	@Override
	protected void onDestroy() {
		// Unregister first, then null the field so a repeated pass does nothing.
		if(controller != null) {
			controller.unregister();
			controller = null;
		}
		
	    super.onDestroy();
	}
	@Override 
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.ll_titlebar_control:
		    // The title bar closes the screen.
		    finish();
		    break;
		default:
		    break;
		}
	}
}
