/*
 * Display settings screen. It inflates R.xml.display_config into setting_layout, titles the bar,
 * then creates a DisplayMenuListener with this activity and calls its init(). The title bar
 * control finishes the activity.
 */
package com.dordetia.activity.clusterconfig;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.activity.BasePreferenceActivity;
import com.dordetia.activity.R;

/**
 * 显示设置
 */
public class DisplaySetting extends BasePreferenceActivity implements View.OnClickListener {

	/**
	 * Made once in onCreate and kept for the activity's life; no code here unregisters it.
	 */
	DisplayMenuListener controller = null;
	
    private LinearLayout titlebarControl;
    
    private TextView titleDescription;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to happen before inflation so the preferences bind to this file.
		getPreferenceManager().setSharedPreferencesName("com.dordetia.jsoa_preferences");
    	addPreferencesFromResource(R.xml.display_config);
    	setContentView(R.layout.setting_layout);
    	// This comes after setContentView so the title bar views exist.
    	initViews();
    	
    	if(controller == null) {
    		controller = new DisplayMenuListener(this);
		}
    	controller.init();
    }
	private void initViews() {
        titlebarControl = (LinearLayout) findViewById(R.id.ll_titlebar_control);
        titlebarControl.setOnClickListener(this);
        
        titleDescription = (TextView) findViewById(R.id.tv_titlebar_description);
        titleDescription.setText(getString(R.string.display_setting));
    }
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.ll_titlebar_control:
		    // Back via the title bar.
		    finish();
		    break;
		default:
		    break;
		}
	}
}
