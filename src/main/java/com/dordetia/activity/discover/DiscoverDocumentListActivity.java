/*
 * Hosts a DocumentListController and forwards the lifecycle to it. init runs after the layout is
 * set; restart reloads its web view; start and resume map to its counterparts; stop maps to its
 * onPause. Destroy tears down the web view before the base class, and activity results are passed
 * on.
 */
package com.dordetia.activity.discover;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 查看文件列表功能批次入口
 */
public class DiscoverDocumentListActivity extends BaseActivity {

    private DocumentListController helper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        this.setContentView(R.layout.dicover_attendance_activity);
        if (this.helper == null) {
            this.helper = new DocumentListController(this);
        }
        this.helper.init();
    }

    /**
     * Reload happens only when the screen returns from being stopped, not on first start.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        this.helper.reloadWebView();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.helper.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.helper.onResume();
    }

    /**
     * The controller's onPause is driven by onStop, so it runs only once the screen is fully
     * hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.helper.onPause();
    }

    /**
     * The web view is torn down before super.onDestroy, while the activity is still alive.
     */
    @Override
    public void onDestroy() {
        if (this.helper != null) {
            this.helper.destroyWebView();
        }
        super.onDestroy();
    }


    /**
     * Exceptions from the controller while handling a result are printed and swallowed, so they
     * never propagate out of this callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (this.helper != null) {
                this.helper.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DordetiaLog.d("DiscoverDocumentListActivity", "onConfigurationChanged");
    }

}
