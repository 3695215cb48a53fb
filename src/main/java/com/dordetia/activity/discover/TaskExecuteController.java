/*
 * Shows the standard job list page from the app's bundled assets in a WebView and routes the
 * page's link navigations to native actions. initialize sets the title bar and loads
 * standardJobList.html with server values from BackResult. The WebViewClient opens
 * DiscoverActivity for addMessageSiChuan.html links, substituting "s" for a rejected pageType, and
 * defers returnPage links to the activity. All other links are swallowed. destroyWebView nulls the
 * WebView field, so reload skips it afterwards.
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

public class TaskExecuteController implements View.OnClickListener {
    private final String logTag = "DisasterTaskExecuteActivityCompany";

    private WebView webView = null;
    private ImageView titleBarIcon = null;
    private TextView titleText = null;

    /**
     * Owning screen, used for view lookups, starting DiscoverActivity and finishing.
     */
    private DiscoverTaskExecuteActivity activity = null;

    public TaskExecuteController(DiscoverTaskExecuteActivity activity) {
        this.activity = activity;
    }

    /**
     * Must run after the activity's layout is set, because the looked-up views are dereferenced
     * without null checks.
     */
    public void initialize() {
        initViews();
    }

    private void initViews() {
        titleBarIcon = (ImageView) activity.findViewById(R.id.iv_titlebar);
        titleBarIcon.setOnClickListener(this);
        titleText = (TextView) activity.findViewById(R.id.tv_titlebar_description);
        titleText.setText(R.string.discover_task_execute);

        // The list page receives ip=<serverback>:<orgPort> and sip=<phone> from BackResult's
        // static fields, read when this line runs.
        webView = (WebView) activity.findViewById(R.id.attendance_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/standardJobList.html?ip=" + BackResult.serverback + ":" + BackResult.orgPort + "&sip=" + BackResult.phone);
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
                    // Each key carries its '=' and is read from the raw link URL.
                    String eventId = AppUtil.extractParam(url, "eventId=");
                    String dataId = AppUtil.extractParam(url, "dataId=");
                    String ip = AppUtil.extractParam(url, "ip=");
                    String status = AppUtil.extractParam(url, "status=");
                    String pageType = AppUtil.extractParam(url, "pageType=");
                    // Whenever AppUtil.isValidText rejects the extracted pageType,
                    // DiscoverActivity receives "s" instead, so this screen always forwards some
                    // pageType.
                    if (!AppUtil.isValidText(pageType)) {
                        pageType = "s";
                    }

                    // comFrom is always "add", and the ip value is sent as ip_port.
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
                    // Delegates to the activity's back handling instead of finishing here.
                    activity.onBackPressed();
                }
                return true;
            }
        });
    }

    /**
     * Does nothing once destroyWebView has run.
     */
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void onStart() {

    }

    public void onResume() {
        // Runs on every resume and sends the "taskExecute" tag.
        AppUtil.broadcastHideDiscoveryCircle(activity.getApplicationContext(), "taskExecute");
    }

    public void onPause() {

    }

    /**
     * The view is detached from its parent before destroy. The field is nulled last so reload
     * skips the WebView afterwards.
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
