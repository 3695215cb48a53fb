/*
 * Shows a preference screen for advanced settings. It builds the screen from R.xml.advance_config
 * inside a custom layout with a title bar, and stores values in the preference file named in
 * onCreate. The preferences are handed to an AdvanceConfigListener created with this activity.
 * Tapping the title bar control closes the screen.
 */
package com.dordetia.activity.clusterconfig;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.activity.BasePreferenceActivity;
import com.dordetia.activity.R;

/**
 * 
 *显示更多
 */
public class AdvanceConfigs extends BasePreferenceActivity implements View.OnClickListener {

    /**
     * Created in onCreate with this activity. init() is called only after the preferences and
     * views exist.
     */
    AdvanceConfigListener controller = null;
    
    private LinearLayout titlebarControl;
    
    private TextView titleDescription;
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	// This must run before addPreferencesFromResource so the inflated preferences read and
    	// write this named file instead of the default one.
    	getPreferenceManager().setSharedPreferencesName("com.dordetia.jsoa_preferences");
    	addPreferencesFromResource(R.xml.advance_config);
    	// As the content view of a PreferenceActivity, this layout must hold a ListView with id
    	// android.R.id.list.
    	setContentView(R.layout.advance_config_layout);
        // This runs after setContentView because findViewById returns null until the layout is
        // set.
        initViews();
    	
    	if(controller == null)
		{
    		controller = new AdvanceConfigListener(this);
		}
    	controller.init();
    }
    
    private void initViews() {
        titlebarControl = (LinearLayout) findViewById(R.id.ll_titlebar_control);
        titlebarControl.setOnClickListener(this);
        
        titleDescription = (TextView) findViewById(R.id.tv_titlebar_description);
        titleDescription.setText(getString(R.string.common_settings));
    }
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.ll_titlebar_control:
		    // The title bar control works as a back button.
		    finish();
		    break;
		default:
		    break;
		}
	}
}
