/*
 * Settings screen for how often handset battery info is updated. It inflates
 * R.xml.battery_info_update_config, titles the bar, and creates a BatteryInfoUpdateListener on
 * this activity, then calls init(). The listener lives from onCreate to onDestroy, where
 * unregister() runs before the superclass tears the activity down.
 */
package com.dordetia.activity.clusterconfig;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.activity.BasePreferenceActivity;
import com.dordetia.activity.R;

/**
 * 手台电池信息更新频率
 */
public class BatteryInfoUpdateSetting extends BasePreferenceActivity implements View.OnClickListener {

	/**
	 * Non-null only between onCreate and onDestroy.
	 */
	BatteryInfoUpdateListener controller = null;
	
 	private LinearLayout titlebarControl;
    
    private TextView titleDescription;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must precede addPreferencesFromResource so the preferences persist to this file.
		getPreferenceManager().setSharedPreferencesName("com.dordetia.jsoa_preferences");
    	addPreferencesFromResource(R.xml.battery_info_update_config);
    	setContentView(R.layout.setting_layout);
    	// This comes after setContentView so the title bar views can be found.
    	initViews();
    	
    	if(controller == null) {
    		controller = new BatteryInfoUpdateListener(this);
		}
    	controller.init();
    }
	
	 private void initViews() {
	        titlebarControl = (LinearLayout) findViewById(R.id.ll_titlebar_control);
	        titlebarControl.setOnClickListener(this);
	        
	        titleDescription = (TextView) findViewById(R.id.tv_titlebar_description);
	        titleDescription.setText(getString(R.string.battery_info_update_setting));
	    }
	 
	 @Override
	protected void onResume() {
	 	// Nothing happens per resume; the listener stays registered until onDestroy.
	 	super.onResume();
	 	
	}
	   
	@Override
	protected void onPause() {
		super.onPause();
	}
	    
	@Override
	protected void onDestroy() {
		// Unregister first and clear the field, so the null check skips teardown if it is reached
		// again.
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
		    // The title bar control acts as back.
		    finish();
		    break;
		default:
		    break;
		}
	}
}
