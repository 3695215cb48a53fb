/*
 * PTT settings screen. It inflates R.xml.ptt_config into setting_layout, titles the bar, then
 * creates a PttSettingListener with this activity and calls init(). The title bar control finishes
 * the activity.
 */
package com.dordetia.activity.clusterconfig;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.activity.BasePreferenceActivity;
import com.dordetia.activity.R;

/**
 * ptt设置
 */
public class PttSetting extends BasePreferenceActivity implements View.OnClickListener {

	/**
	 * Made once per onCreate; this class never unregisters it.
	 */
	PttSettingListener controller = null;
	  private LinearLayout titlebarControl;
	    
	  private TextView titleDescription;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before addPreferencesFromResource so the preferences read and write this
		// file.
		getPreferenceManager().setSharedPreferencesName("com.dordetia.jsoa_preferences");
    	addPreferencesFromResource(R.xml.ptt_config);
    	setContentView(R.layout.setting_layout);
    	// This runs after setContentView, because findViewById returns null before the layout
    	// exists.
    	initViews();
    	
    	if(controller == null)
		{
    		controller = new PttSettingListener(this);
		}
    	controller.init();
	}

	private void initViews() {
        titlebarControl = (LinearLayout) findViewById(R.id.ll_titlebar_control);
        titlebarControl.setOnClickListener(this);
        
        titleDescription = (TextView) findViewById(R.id.tv_titlebar_description);
        titleDescription.setText(getString(R.string.ptt_config));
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
