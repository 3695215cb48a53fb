/*
 * GPS settings screen. It inflates R.xml.gps_config, creates a GpsSettingListener and calls
 * init(). That listener is the callback of the GPSMessengerService2 singleton only while the
 * screen is in the foreground. Each onResume reads whether the system GPS provider is enabled and
 * mirrors it into the gps_sys_switch checkbox and its summary. Tapping that checkbox opens the
 * system location settings. onDestroy unregisters the listener.
 */
package com.dordetia.activity.clusterconfig;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.activity.BasePreferenceActivity;
import com.dordetia.activity.R;
import com.dordetia.activity.groupcall.map.GPSMessengerService2;

/**
 * gps设置界面
 */
public class GpsSetting extends BasePreferenceActivity implements View.OnClickListener {

	GpsSettingListener controller = null;
	
	private LinearLayout titlebarControl;
    
    private TextView titleDescription;
	
    /**
     * Static, so every GpsSetting instance shares it. It is fetched from getInstance() once and
     * reused after that.
     */
    static GPSMessengerService2 mapManager = null;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("com.dordetia.jsoa_preferences");
    	addPreferencesFromResource(R.xml.gps_config);
    	setContentView(R.layout.setting_layout);
    	
    	// This must be set in onCreate, because onResume calls setCallback on it with no null
    	// check.
    	if(mapManager == null){
			mapManager = GPSMessengerService2.getInstance();
		}
    	
    	initViews();
    	
    	if(controller == null) {
    		controller = new GpsSettingListener(this);
		}
    	// The controller has to exist before onResume hands it to the singleton.
    	controller.init();
    }
	
	private void initViews() {
        titlebarControl = (LinearLayout) findViewById(R.id.ll_titlebar_control);
        titlebarControl.setOnClickListener(this);
        
        titleDescription = (TextView) findViewById(R.id.tv_titlebar_description);
        titleDescription.setText(getString(R.string.gps_config));
    }
	 
	 @Override
	protected void onResume() {
		 super.onResume();
		 // Set here and cleared in onPause, so the singleton calls back only while this screen is
		 // visible.
		 mapManager.setCallback(controller);
	
		 // This is read again on every resume, so returning from the system location screen shows
		 // the new state. For example, turning GPS off there leaves the box unchecked with the
		 // gps_sys_switch_false summary.
		 boolean networkProvider = Settings.Secure.isLocationProviderEnabled(getContentResolver(), LocationManager.GPS_PROVIDER);
		 // The key must exist in R.xml.gps_config. Otherwise findPreference returns null and the
		 // next call fails.
		 CheckBoxPreference provider = (CheckBoxPreference)findPreference("gps_sys_switch");
    	 if(networkProvider)
    	 { 
    		 provider.setChecked(true);
    		 provider.setSummary(getResources().getString(R.string.gps_sys_switch_true));
    	 }   
    	 else
    	 { 
    		 provider.setChecked(false);
    		 provider.setSummary(getResources().getString(R.string.gps_sys_switch_false));
    	 }
    	 
    	 // The listener is replaced on each resume, so only one is attached at a time.
    	 provider.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        	   @Override
	               public boolean onPreferenceClick(Preference preference) {
	            	   Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
	            	   startActivity(intent); 
	                   // Returning false reports the click as not handled by this listener.
	                   return false;  
	               } 
           });	
	}
	   
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with setCallback in onResume.
		mapManager.clearCallback();
	}
	    
	@Override
	protected void onDestroy() {
		if(controller != null) {
			// Unregister and clear before super.onDestroy; a null field skips this.
			controller.unregister();
			controller = null;
		}
		
	    super.onDestroy();
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.ll_titlebar_control:
		    finish();
		    break;
		default:
		    break;
		}
	}
}
