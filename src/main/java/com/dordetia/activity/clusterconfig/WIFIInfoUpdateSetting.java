/*
 * Preference screen for the WiFi report settings. onCreate points the preference manager at the
 * shared preferences file, loads the screen from XML, sets up the title bar and starts a
 * WifiInfoUpdateHelper. onDestroy stops and drops the helper, and tapping the title bar closes the
 * screen.
 */
package com.dordetia.activity.clusterconfig;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.activity.BasePreferenceActivity;
import com.dordetia.activity.R;

/**
 * @Description: WiFi信息上报相关配置
 */
public class WIFIInfoUpdateSetting extends BasePreferenceActivity implements View.OnClickListener {

    private LinearLayout titleBar;

    private TextView titleText;

    // WiFi信息上报逻辑
    private WifiInfoUpdateHelper helper = null;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置使用的SharedPreferences文件名
        this.getPreferenceManager().setSharedPreferencesName("com.dordetia.jsoa_preferences");

        // 从指定的XML资源加载参数设置
        addPreferencesFromResource(R.xml.wifi_info_update_config);
        setContentView(R.layout.setting_layout);

        initViews();

        // The null check creates at most one helper for this activity instance.
        if (helper == null) {
            helper = new WifiInfoUpdateHelper(this);
        }
        helper.start();
    }

    /**
     * 初始化界面参数，并设置监听事件
     */
    private void initViews() {
        titleBar = (LinearLayout) findViewById(R.id.ll_titlebar_control);
        titleBar.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_titlebar_description);
        titleText.setText(getString(R.string.wifi_info_update_setting));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The helper is stopped before super.onDestroy and then cleared, so a repeated call does
        // not stop it twice.
        if (helper != null) {
            helper.stop();
            helper = null;
        }

        super.onDestroy();
    }


    /**
     * Description: 界面点击事件
     */
    public void onClick(View v) {
        // Only the title bar has this click listener, and any other id is ignored.
        switch (v.getId()) {
            case R.id.ll_titlebar_control: {
                finish();
                break;
            }

            default: {
                break;
            }
        }
    }
}
