/*
 * Menu screen for cluster settings. It uses a titleless BaseActivity and registers this activity
 * as click listener on four rows plus the title bar. onClick routes taps by view id: the public
 * cluster row opens AdvanceConfigs, the professional cluster row opens ProfesionalClusterSettings,
 * and the title bar finishes this screen.
 */
package com.dordetia.activity.clusterconfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;

/**
 * 集群设置界面
 */
public class ClusterSettings extends BaseActivity implements View.OnClickListener{

	 /**
	  * Rows looked up in initViews; each gets this activity as its click listener.
	  */
	 public RelativeLayout publicClusterSetting;
	    
	 public RelativeLayout profClusterSetting;
	 
	 public RelativeLayout internetMode;
	 
	 public RelativeLayout savePowerMode;
	 
	 private LinearLayout titlebarControl;
	    
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     // This must come before setContentView, because requesting a window feature after content
	     // is added throws an AndroidRuntimeException.
	     requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	     setContentView(R.layout.cluster_settings);
	        
	     // This runs after setContentView, or every findViewById here would return null.
	     initViews();
	 }
	 private void initViews() {
	        titlebarControl = (LinearLayout) findViewById(R.id.ll_titlebar_control);
	        titlebarControl.setOnClickListener(this);
	        publicClusterSetting = (RelativeLayout) findViewById(R.id.rl_public_cluster_setting);
	        publicClusterSetting.setOnClickListener(this);
	        profClusterSetting = (RelativeLayout) findViewById(R.id.rl_prof_cluster_setting);
	        profClusterSetting.setOnClickListener(this);
	        internetMode = (RelativeLayout) findViewById(R.id.rl_internet_mode);
	        internetMode.setOnClickListener(this);
	        savePowerMode = (RelativeLayout) findViewById(R.id.rl_save_power_mode);
	        savePowerMode.setOnClickListener(this);
	    }
	@Override
	public void onClick(View in) {
		// Dispatch is by view id. For example, a tap on rl_prof_cluster_setting starts
		// ProfesionalClusterSettings on top of this screen. Ids with no case reach default and
		// nothing happens.
		switch(in.getId()) {
		case R.id.rl_public_cluster_setting:
			startActivity(new Intent(this, AdvanceConfigs.class));
			break;
		case R.id.rl_prof_cluster_setting:
			startActivity(new Intent(this, ProfesionalClusterSettings.class));
			break;
		case R.id.ll_titlebar_control:
		    finish();
		    break;
		default:
		    break;
		}
	}
}
