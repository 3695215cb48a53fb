/*
 * Shows the work report list page from the app's bundled assets in a WebView and routes the page's
 * link navigations to native actions. initialize sets the title bar and loads workReportList.html
 * with server values from BackResult. The WebViewClient opens DiscoverActivity for
 * addMessageSiChuan.html links, defers returnPage links to the activity, and loads other bundled
 * asset URLs in place. handleBack returns from the detail page to the list. The title bar icon
 * finishes the screen directly.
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

public class WorkReportViewController implements View.OnClickListener {
    private final String logTag = "DisasterWorkReportViewActivityCompany";

    private WebView webView = null;
    private ImageView titleBarIcon = null;
    private TextView titleText = null;

    /**
     * Owning screen, used for view lookups, starting DiscoverActivity and finishing.
     */
    private DiscoverWorkReportViewActivity activity = null;

    public WorkReportViewController(DiscoverWorkReportViewActivity activity) {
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
        titleText.setText(R.string.discover_work_report_view);

        // The query is ip=<serverback>:<orgPort>&sip=<phone>; for example orgPort 8080 yields
        // ip=<serverback>:8080.
        webView = (WebView) activity.findViewById(R.id.attendance_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/workReportList.html?ip=" + BackResult.serverback + ":" + BackResult.orgPort + "&sip=" + BackResult.phone);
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
                    // Each key includes its '=' and is read from the raw link URL.
                    String eventId = AppUtil.extractParam(url, "eventId=");
                    String dataId = AppUtil.extractParam(url, "dataId=");
                    String ip = AppUtil.extractParam(url, "ip=");
                    String status = AppUtil.extractParam(url, "status=");
                    String pageType = AppUtil.extractParam(url, "pageType=");

                    // comFrom is fixed to "add", and the ip value is sent as ip_port.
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

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * The WebView is removed from its parent before destroy. The field is nulled last so later
     * calls see null.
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
        // Only the title bar icon is handled. It finishes immediately instead of going through
        // handleBack, so from the detail page it closes the screen.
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
     * On a URL containing workReportDetail.html it loads the list URL, rebuilt from BackResult at
     * that moment. Any other page, or a destroyed WebView, finishes the activity.
     */
    public void handleBack() {
        if (webView != null) {
            String url = webView.getUrl();
            DordetiaLog.d(logTag, "onBackPressed, url:" + url);
            if (url.contains("workReportDetail.html")) {//返回列表页
                webView.loadUrl("file:///android_asset/workReportList.html?ip=" + BackResult.serverback + ":" + BackResult.orgPort + "&sip=" + BackResult.phone);
            } else {
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }
}
