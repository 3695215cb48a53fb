/*
 * Shows one of two fragments in R.id.fragmentContainer, chosen by the "comFrom" extra. "add" shows
 * DisasterAddReportFragment; any other value, including a missing extra, shows
 * DisasterListFragment. onCreate copies the launching Intent's extras into fields through
 * readIntent and passes them to the add fragment as arguments. Key presses go to the list fragment
 * while it is visible, and tapping the title bar image closes the activity.
 */
package com.dordetia.activity.discover;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;
import com.dordetia.activity.discover.disaster.DisasterAddReportFragment;
import com.dordetia.activity.discover.disaster.DisasterListFragment;
import com.dordetia.util.AppUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

public class DiscoverActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Value of the "comFrom" extra; only "add" changes which fragment is shown.
     */
    private String fromSource;

    /**
     * Extras forwarded to the add fragment; each is null when the Intent lacks it.
     */
    private String disasterId;
    private String eventId;
    private String dataId;
    private String ipPort;
    private String jsId;
    private String jsType;
    private String flag;
    private String pageType;
    private String status;
    private String oldStatus;

    private ImageView titleBar;

    private Fragment addFragment = null;
    private Fragment contentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, which Android requires for
        // window features.
        this.requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        this.setContentView(R.layout.dicover_activity);
        // readIntent must run before the argument bundle is built, because the bundle reads these
        // fields.
        this.readIntent(getIntent());
        this.titleBar = (ImageView) this.findViewById(R.id.iv_titlebar);
        this.titleBar.setOnClickListener(this);
        if (this.addFragment == null) {
            this.addFragment = new DisasterAddReportFragment();
            // Only extras that AppUtil.isValidText accepts are copied, under the keys they arrived
            // with, including "ip_port". The fragment finds no key for the rest.
            Bundle addBundle = new Bundle();

            if (AppUtil.isValidText(this.disasterId)) {
                addBundle.putString("disasterId", this.disasterId);
            }
            if (AppUtil.isValidText(this.eventId)) {
                addBundle.putString("eventId", this.eventId);
            }
            if (AppUtil.isValidText(this.dataId)) {
                addBundle.putString("dataId", this.dataId);
            }
            if (AppUtil.isValidText(this.ipPort)) {
                addBundle.putString("ip_port", this.ipPort);
            }
            if (AppUtil.isValidText(this.jsId)) {
                addBundle.putString("jsId", this.jsId);
            }
            if (AppUtil.isValidText(this.jsType)) {
                addBundle.putString("jsType", this.jsType);
            }
            if (AppUtil.isValidText(this.flag)) {
                addBundle.putString("flag", this.flag);
            }
            if (AppUtil.isValidText(this.pageType)) {
                addBundle.putString("pageType", this.pageType);
            }

            if (AppUtil.isValidText(this.status)) {
                addBundle.putString("status", this.status);
            }
            if (AppUtil.isValidText(this.oldStatus)) {
                addBundle.putString("oldStatus", this.oldStatus);
            }
            this.addFragment.setArguments(addBundle);
        }
        if (this.contentFragment == null) {
            // Both fragments are created on every onCreate, although only one is placed in the
            // container.
            this.contentFragment = new DisasterListFragment();
        }

        FragmentManager fragmentMgr = this.getFragmentManager();
        FragmentTransaction transaction = fragmentMgr.beginTransaction();
        if ("add".equals(this.fromSource)) {
            // Either fragment is added under the same tag, the activity class's toString.
            transaction.replace(R.id.fragmentContainer, this.addFragment, DiscoverActivity.class.toString());
        } else {
            transaction.replace(R.id.fragmentContainer, this.contentFragment, DiscoverActivity.class.toString());
        }
        // commitAllowingStateLoss does not throw if state is already saved.
        // executePendingTransactions then runs the replace at once, so the fragment is attached
        // before onCreate returns.
        transaction.commitAllowingStateLoss();
        fragmentMgr.executePendingTransactions();
    }

    private void readIntent(Intent intent) {
        this.fromSource = intent.getStringExtra("comFrom");
        this.disasterId = intent.getStringExtra("disasterId");
        this.eventId = intent.getStringExtra("eventId");
        this.dataId = intent.getStringExtra("dataId");
        this.ipPort = intent.getStringExtra("ip_port");
        this.jsId = intent.getStringExtra("jsId");
        this.jsType = intent.getStringExtra("jsType");
        this.flag = intent.getStringExtra("flag");
        this.pageType = intent.getStringExtra("pageType");

        this.status = intent.getStringExtra("status");
        this.oldStatus = intent.getStringExtra("oldStatus");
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
        // While the list fragment is visible, its onKeyDown decides the result and the base
        // handling, back included, is skipped. Otherwise BaseActivity handles the key.
        if (this.contentFragment != null) {
            if (this.contentFragment.isVisible()) {
                return ((DisasterListFragment) this.contentFragment).onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar image registers this listener, so it is the only view that arrives
        // here.
        switch (v.getId()) {
            case R.id.iv_titlebar:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DordetiaLog.d("DiscoverActivity", "onConfigurationChanged");
    }

}
