/*
 * Advanced settings screen. It inflates R.xml.professional_config into setting_layout, titles the
 * bar, then builds a ProfessionalSettingHelper around this activity and calls its init(). The
 * title bar control finishes the activity.
 */
package com.dordetia.activity.clusterconfig;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.activity.BasePreferenceActivity;
import com.dordetia.activity.R;

public class ProfesionalSetting extends BasePreferenceActivity implements
		View.OnClickListener {


	/**
	 * Created in onCreate; nothing in this class releases it, so it lasts as long as the activity.
	 */
	ProfessionalSettingHelper controller = null;
	 private LinearLayout titlebarControl;
	    
	    private TextView titleDescription;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before the XML is inflated so the preferences bind to this file.
		getPreferenceManager().setSharedPreferencesName("com.dordetia.jsoa_preferences");
    	addPreferencesFromResource(R.xml.professional_config);
    	setContentView(R.layout.setting_layout);
    	// This follows setContentView so the title bar lookups succeed.
    	initViews();
    	
    	if(controller == null)
		{
    		controller = new ProfessionalSettingHelper(this);
		}
 	   	controller.init();	
	}

	private void initViews() {
        titlebarControl = (LinearLayout) findViewById(R.id.ll_titlebar_control);
        titlebarControl.setOnClickListener(this);
        
        titleDescription = (TextView) findViewById(R.id.tv_titlebar_description);
        titleDescription.setText(getString(R.string.advanced_settings));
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
