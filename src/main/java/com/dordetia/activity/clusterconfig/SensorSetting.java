/*
 * Sensor settings screen. It inflates R.xml.sensor_config into setting_layout, titles the bar,
 * then creates a SensorSettingHelper on this activity. The helper is started in onCreate and
 * stopped in onDestroy, so it runs for the whole life of the activity, not only while the screen
 * is visible.
 */
package com.dordetia.activity.clusterconfig;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.activity.BasePreferenceActivity;
import com.dordetia.activity.R;

public class SensorSetting extends BasePreferenceActivity implements View.OnClickListener {

	/**
	 * Non-null between onCreate and onDestroy.
	 */
	SensorSettingHelper controller = null;
	private LinearLayout titlebarControl;
    
    private TextView titleDescription;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is named before inflation so the preferences persist to this file.
		getPreferenceManager().setSharedPreferencesName("com.dordetia.jsoa_preferences");
    	addPreferencesFromResource(R.xml.sensor_config);
    	setContentView(R.layout.setting_layout);
    	initViews();
    	
    	if(controller == null)
		{
    		controller = new SensorSettingHelper(this);
		}
    	// Paired with stopListening in onDestroy.
    	controller.start();	
	}

	private void initViews() {
        titlebarControl = (LinearLayout) findViewById(R.id.ll_titlebar_control);
        titlebarControl.setOnClickListener(this);
        
        titleDescription = (TextView) findViewById(R.id.tv_titlebar_description);
        titleDescription.setText(getString(R.string.sensor_config));
    }
	 
	 @Override
	protected void onResume() {
	 	// Nothing here starts or stops the helper; it is not paused with the screen.
	 	super.onResume();
	}
	   
	@Override
	protected void onPause() {
		super.onPause();
	}
	    
	@Override
	protected void onDestroy() {
		// stopListening runs before super.onDestroy. The cleared field makes any later pass skip
		// it.
		if(controller != null) {
			controller.stopListening();
			controller = null;
		}
		
	    super.onDestroy();
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.ll_titlebar_control:
		    // The title bar is the back control.
		    finish();
		    break;
		default:
		    break;
		}
	}
}
