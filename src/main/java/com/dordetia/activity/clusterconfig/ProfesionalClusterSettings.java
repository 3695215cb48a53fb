/*
 * Menu screen for professional cluster settings. It sets a titleless window, labels the title bar,
 * and registers this activity as click listener for four rows plus the title bar. onClick has a
 * case only for the title bar control, which finishes the activity. Taps on the four rows reach
 * default and leave the screen as it is.
 */
package com.dordetia.activity.clusterconfig;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;

/**
 * 专业集群设置
 */
public class ProfesionalClusterSettings extends BaseActivity implements View.OnClickListener {

    private LinearLayout titlebarControl;
    
    private TextView titleDescription;
    
    /**
     * These four rows are found in initViews, and each gets this activity as its listener.
     */
    private RelativeLayout profClusterCheck;
    
    private RelativeLayout transmittingPower;
    
    private RelativeLayout profConfigSetting;
    
    private RelativeLayout handSearchBase;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.prof_cluster_settings);
        
        // The views exist only after setContentView, so this call must come second.
        initViews();
    }
    
    private void initViews() {
        titlebarControl = (LinearLayout) findViewById(R.id.ll_titlebar_control);
        titlebarControl.setOnClickListener(this);
        
        titleDescription = (TextView) findViewById(R.id.tv_titlebar_description);
        titleDescription.setText(getString(R.string.prof_cluster_setting));
        
        profClusterCheck = (RelativeLayout) findViewById(R.id.rl_prof_cluster_check);
        profClusterCheck.setOnClickListener(this);
        
        transmittingPower = (RelativeLayout) findViewById(R.id.rl_transmitting_power);
        transmittingPower.setOnClickListener(this);
        
        profConfigSetting = (RelativeLayout) findViewById(R.id.rl_prof_congif_setting);
        profConfigSetting.setOnClickListener(this);
        
        handSearchBase = (RelativeLayout) findViewById(R.id.rl_hand_search_base);
        handSearchBase.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View in) {
        // Only ll_titlebar_control has a case. For example, a tap on rl_transmitting_power goes to
        // default, which does nothing.
        switch(in.getId()){
        case R.id.ll_titlebar_control:
            finish();
            break;
        default:
            break;
        }
    }
    
}
