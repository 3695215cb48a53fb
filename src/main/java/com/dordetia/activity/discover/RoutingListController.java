/*
 * Shows the routing list page from the app's bundled assets in a WebView and turns the page's link
 * navigations into native actions. initialize sets the title bar and loads routingList.html with
 * values from BackResult. The WebViewClient then handles every link the page follows:
 * addMessageSiChuan.html opens DiscoverActivity with the link's query values, routingDetail.html
 * loads in place, and returnPage defers to the activity's back handling. handleBack undoes the
 * detail step by reloading the list. destroyWebView nulls the WebView field, so reload and
 * handleBack skip it afterwards.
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

public class RoutingListController implements View.OnClickListener {
    private final String logTag = "DisasterRoutingListActivityCompany";

    private WebView webView = null;
    private ImageView titleBarIcon = null;
    private TextView titleText = null;

    /**
     * Owning screen, used for view lookups, starting DiscoverActivity and finishing.
     */
    private DiscoverRoutingListActivity activity = null;

    public RoutingListController(DiscoverRoutingListActivity activity) {
        this.activity = activity;
    }

    /**
     * Must run after the activity's layout is set, because initViews looks up views by id and
     * dereferences them without null checks.
     */
    public void initialize() {
        initViews();
    }

    private void initViews() {
        titleBarIcon = (ImageView) activity.findViewById(R.id.iv_titlebar);
        titleBarIcon.setOnClickListener(this);
        titleText = (TextView) activity.findViewById(R.id.tv_titlebar_description);
        titleText.setText(R.string.discover_routing_list);

        webView = (WebView) activity.findViewById(R.id.attendance_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/routingList.html?ip=" + BackResult.serverback + ":" + BackResult.orgPort + "&sip=" + BackResult.phone);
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

                // These are plain substring checks tried in order, so a URL containing both
                // addMessageSiChuan.html and returnPage only takes this first branch.
                if (url.contains("addMessageSiChuan.html")) {
                    // Each key is passed with its trailing '=' and read from the raw link URL; of
                    // the six values, only oldStatus is extra to what the other discover screens
                    // forward.
                    String eventId = AppUtil.extractParam(url, "eventId=");
                    String dataId = AppUtil.extractParam(url, "dataId=");
                    String ip = AppUtil.extractParam(url, "ip=");
                    String status = AppUtil.extractParam(url, "status=");
                    String pageType = AppUtil.extractParam(url, "pageType=");
                    String oldStatus = AppUtil.extractParam(url, "oldStatus=");

                    // comFrom is always "add", and the ip value is sent under the key ip_port.
                    Intent intent = new Intent(activity, DiscoverActivity.class);
                    intent.putExtra("comFrom", "add");
                    intent.putExtra("eventId", eventId);
                    intent.putExtra("dataId", dataId);
                    intent.putExtra("ip_port", ip);
                    intent.putExtra("status", status);
                    intent.putExtra("pageType", pageType);
                    intent.putExtra("oldStatus", oldStatus);
                    activity.startActivity(intent);

                    DordetiaLog.d(logTag, "eventId:" + eventId + ",dataId:" + dataId + ",ip:" + ip + ",status:" + status + ",pageType:" + pageType + ",oldStatus:" + oldStatus);
                } else if (url.contains("routingDetail.html")) {
                    // The detail page opens in this same WebView, which is the state handleBack
                    // looks for. A loadUrl call does not pass back through
                    // shouldOverrideUrlLoading, so this does not recurse.
                    webView.loadUrl(url);
                } else if (url.contains("returnPage")) {
                    // Goes through the activity's back handling instead of calling finish
                    // directly.
                    activity.onBackPressed();
                }
                return true;
            }
        });
    }

    /**
     * Does nothing once destroyWebView has cleared the field.
     */
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void onStart() {

    }

    public void onResume() {
        // Runs on every resume, not only the first, and sends the "taskExecute" tag.
        AppUtil.broadcastHideDiscoveryCircle(activity.getApplicationContext(), "taskExecute");
    }

    public void onPause() {

    }

    /**
     * The WebView is detached from its parent before destroy. The field is nulled last, so any
     * later reload or handleBack sees null and skips the WebView.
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
        // Only the title bar icon is handled. It finishes the activity directly and does not go
        // through handleBack, so on the detail page it closes the screen instead of returning to
        // the list.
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

    /**
     * On routingDetail.html it reloads the list URL, built the same way as in initViews. A null
     * URL, any other page, or a destroyed WebView finishes the activity.
     */
    public void handleBack() {
        if (webView != null) {
            String url = webView.getUrl();
            DordetiaLog.d(logTag, "onBackPressed, url:" + url);
            if (url != null && url.contains("routingDetail.html")) {//返回列表页
                webView.loadUrl("file:///android_asset/routingList.html?ip=" + BackResult.serverback + ":" + BackResult.orgPort + "&sip=" + BackResult.phone);
            } else {
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }
}
