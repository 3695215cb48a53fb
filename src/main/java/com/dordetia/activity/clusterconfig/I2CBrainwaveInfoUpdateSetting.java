/*
 * Settings screen for how often handset brainwave data is updated. It inflates
 * R.xml.brainwave_info_update_config, titles the bar, then creates a BrainwaveInfoUpdateListener
 * on this activity and calls init(). onDestroy unregisters that listener and clears the field
 * before the superclass teardown.
 */
package com.dordetia.activity.clusterconfig;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.activity.BasePreferenceActivity;
import com.dordetia.activity.R;

/**
 * 手台脑波更新界面
 */
public class I2CBrainwaveInfoUpdateSetting extends BasePreferenceActivity implements View.OnClickListener {

	/**
	 * Lives from onCreate until onDestroy.
	 */
	BrainwaveInfoUpdateListener controller = null;
	
	private LinearLayout titlebarControl;
    
    private TextView titleDescription;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This precedes inflation so the preferences use this named file.
		getPreferenceManager().setSharedPreferencesName("com.dordetia.jsoa_preferences");
    	addPreferencesFromResource(R.xml.brainwave_info_update_config);
    	setContentView(R.layout.setting_layout);
    	// This runs after setContentView, because findViewById needs the layout.
    	initViews();
    	
    	if(controller == null) {
    		controller = new BrainwaveInfoUpdateListener(this);
		}
    	controller.init();
    }
	
	private void initViews() {
        titlebarControl = (LinearLayout) findViewById(R.id.ll_titlebar_control);
        titlebarControl.setOnClickListener(this);
        
        titleDescription = (TextView) findViewById(R.id.tv_titlebar_description);
        titleDescription.setText(getString(R.string.brainwave_info_update_setting));
    }
	 
	 @Override
	protected void onResume() {
	 	// Resume and pause only delegate; registration is tied to create and destroy.
	 	super.onResume();
	 	
	}
	   
	@Override
	protected void onPause() {
		super.onPause();
	}
	    
	@Override
	protected void onDestroy() {
		// Teardown before super.onDestroy. Nulling the field stops a second unregister.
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
		    // The title bar acts as back.
		    finish();
		    break;
		default:
		    break;
		}
	}
}
