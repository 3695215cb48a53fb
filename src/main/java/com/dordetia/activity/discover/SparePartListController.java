/*
 * Shows the spare part list page from the app's bundled assets in a WebView and routes the page's
 * link navigations to native actions. initialize sets the title bar and loads sparePartList.html
 * with the server values from BackResult. The WebViewClient opens DiscoverActivity for
 * addMessageSiChuan.html links and defers returnPage links to the activity's back handling. Every
 * other link is swallowed. destroyWebView nulls the WebView field, so reload skips it afterwards.
 */
package com.dordetia.activity.discover;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordetia.activity.R;
import com.dordetia.domian.BackResult;
import com.dordetia.util.AppUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

public class SparePartListController implements View.OnClickListener {
    private final String logTag = "DisasterSparePartListActivityCompany";

    private WebView webView = null;
    private ImageView titleBarIcon = null;
    private TextView titleText = null;

    /**
     * Owning screen, used for view lookups, starting DiscoverActivity and finishing.
     */
    private DiscoverSparePartListActivity activity = null;

    public SparePartListController(DiscoverSparePartListActivity activity) {
        this.activity = activity;
    }

    /**
     * Must run after the activity's layout is set, because the views found by id are used without
     * null checks.
     */
    public void initialize() {
        initViews();
    }

    private void initViews() {
        titleBarIcon = (ImageView) activity.findViewById(R.id.iv_titlebar);
        titleBarIcon.setOnClickListener(this);
        titleText = (TextView) activity.findViewById(R.id.tv_titlebar_description);
        titleText.setText(R.string.discover_spare_part);

        // The query is ip=<serverback>:<orgPort>&sip=<phone>, taken from BackResult at load time;
        // for example port 8080 yields ip=<serverback>:8080.
        webView = (WebView) activity.findViewById(R.id.attendance_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/sparePartList.html?ip=" + BackResult.serverback + ":" + BackResult.orgPort + "&sip=" + BackResult.phone);
        initWebViewClient();
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DordetiaLog.e(logTag, "WebViewUrl:" + url);

                if (url.contains("addMessageSiChuan.html")) {
                    // Keys include the trailing '=' and are read from the raw link URL, in the
                    // same way on every discover screen.
                    String eventId = AppUtil.extractParam(url, "eventId=");
                    String dataId = AppUtil.extractParam(url, "dataId=");
                    String ip = AppUtil.extractParam(url, "ip=");
                    String status = AppUtil.extractParam(url, "status=");
                    String pageType = AppUtil.extractParam(url, "pageType=");

                    // comFrom is fixed to "add", and the ip value travels as ip_port.
                    Intent intent = new Intent(activity, DiscoverActivity.class);
                    intent.putExtra("comFrom", "add");
                    intent.putExtra("eventId", eventId);
                    intent.putExtra("dataId", dataId);
                    intent.putExtra("ip_port", ip);
                    intent.putExtra("status", status);
                    intent.putExtra("pageType", pageType);
                    activity.startActivity(intent);

                    DordetiaLog.d(logTag, "eventId:" + eventId + ",dataId:" + dataId + ",ip:" + ip + ",status:" + status + ",pageType:" + pageType);
                } else if (url.contains("returnPage")) {
                    // Uses the activity's back handling rather than finishing directly.
                    activity.onBackPressed();
                }
                return true;
            }
        });
    }

    /**
     * Does nothing after destroyWebView has cleared the field.
     */
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void onStart() {

    }

    public void onResume() {
        DordetiaLog.d(logTag, "onResume");
        // Runs on every resume. Unlike the task screens, it passes an empty tag instead of
        // "taskExecute".
        AppUtil.broadcastHideDiscoveryCircle(activity.getApplicationContext(), "");
    }

    public void onPause() {

    }

    /**
     * The WebView is removed from its parent before it is destroyed. The field is nulled last so
     * reload sees null afterwards.
     */
    public void destroyWebView() {
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {
        // Only the title bar icon is handled, and it finishes the activity.
        int id = v.getId();
        switch (id) {
            case R.id.iv_titlebar:
                if (activity != null) {
                    activity.finish();
                }
                break;
            default:
                break;
        }
    }
}
