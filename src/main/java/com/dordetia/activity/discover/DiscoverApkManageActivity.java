/*
 * Title-less host screen: onCreate inflates the dicover_attendance_activity layout and hands the
 * rest to ApkManageController.init. The remaining callbacks only call the base class, and
 * configuration changes are logged.
 */
package com.dordetia.activity.discover;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;
import com.dordetia.utils.logUtils.DordetiaLog;

public class DiscoverApkManageActivity extends BaseActivity {

    private ApkManageController helper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        this.setContentView(R.layout.dicover_attendance_activity);
        // The controller is created once per instance and initialized only after setContentView,
        // so the layout already exists when it starts.
        if (this.helper == null) {
            this.helper = new ApkManageController(this);
        }
        this.helper.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DordetiaLog.d("DiscoverAttendanceActivity", "onConfigurationChanged");
    }

}
