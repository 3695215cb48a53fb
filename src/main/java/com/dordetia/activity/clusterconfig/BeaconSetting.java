/*
 * Settings screen for the beacon SDK. It inflates R.xml.beacon_config into setting_layout, titles
 * the bar, then creates a BeaconSettingListener on this activity and calls init(). That listener
 * is unregistered and dropped in onDestroy, before super.onDestroy.
 */
package com.dordetia.activity.clusterconfig;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.activity.BasePreferenceActivity;
import com.dordetia.activity.R;

/**
 * 标签sdk设置界面
 */
public class BeaconSetting extends BasePreferenceActivity implements View.OnClickListener {
	
	/**
	 * Holds the listener from onCreate until onDestroy sets it back to null.
	 */
	BeaconSettingListener controller = null;
	private LinearLayout titlebarControl;
    private TextView titleDescription;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference file must be named before the XML is inflated, or the preferences use the
		// default file.
		getPreferenceManager().setSharedPreferencesName("com.dordetia.jsoa_preferences");
    	addPreferencesFromResource(R.xml.beacon_config);
    	// setting_layout is shared by several settings screens and must provide the
    	// android.R.id.list ListView that PreferenceActivity expects.
    	setContentView(R.layout.setting_layout);
    	initViews();
    	
    	if(controller == null) {
    		controller = new BeaconSettingListener(this);
		}
    	controller.init();
    }
	
	private void initViews() {
	        titlebarControl = (LinearLayout) findViewById(R.id.ll_titlebar_control);
	        titlebarControl.setOnClickListener(this);
	        
	        titleDescription = (TextView) findViewById(R.id.tv_titlebar_description);
	        titleDescription.setText(getString(R.string.beacon_config));
	    }
	 
	 @Override
	protected void onResume() {
	 	// No per-resume work; registration spans the whole activity lifetime instead.
	 	super.onResume();
	}
	   
	@Override
	protected void onPause() {
		super.onPause();
	}
	    
	@Override
	protected void onDestroy() {
		// Teardown runs before the superclass call. Nulling the field makes any later pass through
		// here skip it.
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
		    // The title bar is the back control.
		    finish();
		    break;
		default:
		    break;
		}
	}
}
