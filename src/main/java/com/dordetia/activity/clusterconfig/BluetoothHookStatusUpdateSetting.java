/*
 * Settings screen for update status of the Bluetooth headset and PTT connector. It inflates
 * R.xml.bluetooth_hook_status_update_config, titles the bar, then creates a
 * BluetoothHookStatusListener on this activity and calls init(). onDestroy unregisters that
 * listener and clears the field before the superclass finishes teardown.
 */
package com.dordetia.activity.clusterconfig;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.activity.BasePreferenceActivity;
import com.dordetia.activity.R;

/**
 * 蓝牙耳机和对讲头接头状态更新界面
 */
public class BluetoothHookStatusUpdateSetting extends BasePreferenceActivity implements View.OnClickListener {

	/**
	 * Alive from onCreate to onDestroy.
	 */
	BluetoothHookStatusListener controller = null;
	
	private LinearLayout titlebarControl;
    
    private TextView titleDescription;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before addPreferencesFromResource so the inflated preferences store into
		// this file.
		getPreferenceManager().setSharedPreferencesName("com.dordetia.jsoa_preferences");
    	addPreferencesFromResource(R.xml.bluetooth_hook_status_update_config);
    	setContentView(R.layout.setting_layout);
    	// This depends on setContentView having run, since it looks up the title bar views.
    	initViews();
    	
    	if(controller == null) {
    		controller = new BluetoothHookStatusListener(this);
		}
    	controller.init();
    }
	
	private void initViews() {
        titlebarControl = (LinearLayout) findViewById(R.id.ll_titlebar_control);
        titlebarControl.setOnClickListener(this);
        
        titleDescription = (TextView) findViewById(R.id.tv_titlebar_description);
        titleDescription.setText(getString(R.string.bluetooth_hook_status_update_setting));
    }
	 
	 @Override
	protected void onResume() {
	 	// Resume and pause add nothing; the listener is not paused with the screen.
	 	super.onResume();
	 	
	}
	   
	@Override
	protected void onPause() {
		super.onPause();
	}
	    
	@Override
	protected void onDestroy() {
		// Unregister and null the field before super.onDestroy; the null check prevents a second
		// unregister.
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
		    // Title bar tap closes the screen.
		    finish();
		    break;
		default:
		    break;
		}
	}
}
