/*
 * Full-screen activity whose screen is run by a WorkReportViewController. The controller is built
 * and initialized in onCreate and then receives the activity's restart, start, resume, stop (as
 * onPause) and destroy (as destroyWebView) callbacks. It also receives back presses and activity
 * results, while configuration changes are only logged.
 */
package com.dordetia.activity.discover;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;
import com.dordetia.utils.logUtils.DordetiaLog;

public class DiscoverWorkReportViewActivity extends BaseActivity {

	private WorkReportViewController helper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Has to precede setContentView; window features cannot be requested after content is set.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dicover_attendance_activity);

        if (helper == null) {
        	helper = new WorkReportViewController(DiscoverWorkReportViewActivity.this);
        }
        
        helper.initialize();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		helper.reload();
	}
	
	@Override
	public void onStart() {
		super.onStart();

		helper.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		helper.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();

		// onStop, not onPause, is what drives the controller's onPause.
		helper.onPause();
	}

	@Override
	public void onDestroy() {

		if (helper != null) {
			this.helper.destroyWebView();
		}

		super.onDestroy();
    }
	
	/**
	 * The default back handling is skipped, so only handleBack decides whether the screen closes.
	 */
	@Override
	public void onBackPressed() {
		
		if (helper != null) {
			helper.handleBack();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	    // Controller errors while processing a returned result are printed instead of escaping the
	    // activity.
	    try {
	    	if (helper != null) {
	    		helper.onActivityResult(requestCode, resultCode, data);
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig); 
	      
	    DordetiaLog.d("DiscoverWorkReportActivity", "onConfigurationChanged");
	       
	}
}
