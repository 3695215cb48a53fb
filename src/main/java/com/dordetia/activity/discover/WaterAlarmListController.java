/*
 * Shows the water alarm list page from the app's bundled assets in a WebView and routes the page's
 * link navigations to native actions. initialize sets the title bar and loads waterAlarm.html with
 * server values from BackResult. The WebViewClient opens DiscoverActivity for
 * addMessageSiChuan.html links, defers returnPage links to the activity, and loads any other
 * bundled asset URL in place. handleBack uses the current URL to decide between reloading the list
 * and finishing, and the title bar icon shares that logic.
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

public class WaterAlarmListController implements View.OnClickListener {
    private final String logTag = "DisasterWaterAlarmListActivityCompany";

    private WebView webView = null;
    private ImageView titleBarIcon = null;
    private TextView titleText = null;

    /**
     * Owning screen, used for view lookups, starting DiscoverActivity and finishing.
     */
    private DiscoverWaterAlarmListActivity activity = null;

    public WaterAlarmListController(DiscoverWaterAlarmListActivity activity) {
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
        titleText.setText(R.string.discover_water_alarm_List);

        // The query is ip=<serverback>:<orgPort>&sip=<phone>; for example orgPort 8080 gives
        // ip=<serverback>:8080.
        webView = (WebView) activity.findViewById(R.id.attendance_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/waterAlarm.html?ip=" + BackResult.serverback + ":" + BackResult.orgPort + "&sip=" + BackResult.phone);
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
                    // Keys include the trailing '=' and are read from the raw link URL.
                    String eventId = AppUtil.extractParam(url, "eventId=");
                    String dataId = AppUtil.extractParam(url, "dataId=");
                    String ip = AppUtil.extractParam(url, "ip=");
                    String status = AppUtil.extractParam(url, "status=");
                    String pageType = AppUtil.extractParam(url, "pageType=");

                    // comFrom is fixed to "add", and the ip value is sent under ip_port.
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
                    activity.onBackPressed();
                } else if (url.contains("file:///android_asset/")) {
                    webView.loadUrl(url);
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

    /**
     * Unlike the task screens, nothing is broadcast here on resume.
     */
    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * The WebView is detached before destroy, and the field is nulled last so later calls skip it.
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
        // The title bar icon goes through handleBack rather than finishing, so on a detail page it
        // returns to the list.
        int id = v.getId();
        switch (id) {
            case R.id.iv_titlebar:
                handleBack();
                break;
            default:
                break;
        }
    }

    /**
     * The match is case sensitive: a URL containing AlarmDetail.html reloads the list URL, rebuilt
     * from BackResult at that moment. Any other page, or a destroyed WebView, finishes the
     * activity if one is set.
     */
    public void handleBack() {
        if (webView != null) {
            String url = webView.getUrl();
            DordetiaLog.d(logTag, "onBackPressed, url:" + url);
            if (url.contains("AlarmDetail.html")) {//返回列表页
                webView.loadUrl("file:///android_asset/waterAlarm.html?ip=" + BackResult.serverback + ":" + BackResult.orgPort + "&sip=" + BackResult.phone);
            } else if (activity != null) {
                activity.finish();
            }
        } else if (activity != null) {
            activity.finish();
        }
    }
}
