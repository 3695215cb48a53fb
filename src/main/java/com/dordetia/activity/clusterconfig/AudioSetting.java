/*
 * Audio settings screen. It inflates R.xml.audio_config into the shared setting_layout and titles
 * the bar. It then builds an AecSettingListener around this activity and calls its init() once the
 * preferences exist. The title bar control finishes the activity.
 */
package com.dordetia.activity.clusterconfig;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.activity.BasePreferenceActivity;
import com.dordetia.activity.R;

/**
 * 音频设置
 */
public class AudioSetting extends BasePreferenceActivity implements View.OnClickListener
{
    /**
     * Built in onCreate from this activity. Nothing in this class releases it, so it lives as long
     * as the activity does.
     */
    AecSettingListener controller = null;
    private LinearLayout titlebarControl;
    private TextView titleDescription; 
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	// This is set before the XML is inflated so the preferences bind to this named file.
    	getPreferenceManager().setSharedPreferencesName("com.dordetia.jsoa_preferences");
    	addPreferencesFromResource(R.xml.audio_config);
    	setContentView(R.layout.setting_layout);
    	// This must follow setContentView, or findViewById returns null and setOnClickListener
    	// fails.
    	initViews();
    	
    	if(controller == null)
		{
    		controller = new AecSettingListener(this);
		}
    	controller.init();
    }
    
    private void initViews() {
        titlebarControl = (LinearLayout) findViewById(R.id.ll_titlebar_control);
        titlebarControl.setOnClickListener(this);
        
        titleDescription = (TextView) findViewById(R.id.tv_titlebar_description);
        titleDescription.setText(getString(R.string.audio_setting));
    }
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// Tapping the title bar closes the screen.
		case R.id.ll_titlebar_control:
		    finish();
		    break;
		default:
		    break;
		}
	}
}
