/*
 * Hosts the fault report list page in a JavaScript-enabled WebView. The page is loaded from a
 * bundled asset with the server address, port and user number in its query string, and no
 * JavaScript bridge is registered. The page talks to the app only by navigating. The WebViewClient
 * intercepts each URL and either opens DiscoverActivity with the parameters the URL carries, loads
 * a routingDetail.html URL in place, or goes back. The remaining public methods let the activity
 * finish, reload or tear down the page, and the lifecycle hooks are empty.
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
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.util.AppUtil;

public class FaultReportController implements View.OnClickListener {
	
	private  final String tag = "DisasterFaultReportActivityCompany";
	private DiscoverFaultReportActivity activity = null;

	private WebView webView;
	private ImageView titleIcon;
	private TextView titleText;

	public FaultReportController(DiscoverFaultReportActivity activity) {
		this.activity = activity;
	}

	public void init() {
		initViews();
	}

	private void initViews() {
		titleIcon = (ImageView) activity.findViewById(R.id.iv_titlebar);
		titleIcon.setOnClickListener(this);
		titleText = (TextView) activity.findViewById(R.id.tv_titlebar_description);
		titleText.setText(R.string.discover_fault_report);
		webView = (WebView) activity.findViewById(R.id.attendance_web);
		webView.getSettings().setJavaScriptEnabled(true);
		// Values are appended unencoded, for example trainFaultList.html?ip=host:8080&sip=1001.
		webView.loadUrl("file:///android_asset/trainFaultList.html" + "?ip=" + BackResult.serverback + ":" + BackResult.orgPort + "&sip=" + BackResult.phone);
		setupWebViewClient();
	}

	private void setupWebViewClient() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DordetiaLog.d(tag, "WebViewUrl:" + url);
				// Branches are tested in order and only the first match runs, so a URL containing
				// both addMessageSiChuan.html and routingDetail.html opens DiscoverActivity.
				if (url.contains("addMessageSiChuan.html")) {
					// Parameters are read by name and stored under different extra keys: id
					// becomes jsId, ip becomes ip_port, type becomes jsType and sip becomes
					// sipNum.
					String jsId = AppUtil.extractParam(url, "id=");
					String eventId = AppUtil.extractParam(url, "eventId=");
					String ip = AppUtil.extractParam(url, "ip=");
					String type = AppUtil.extractParam(url, "type=");
					String sip = AppUtil.extractParam(url, "sip=");
					String flag = AppUtil.extractParam(url, "flag=");
					String pageType = AppUtil.extractParam(url, "pageType=");

					Intent intent = new Intent(activity, DiscoverActivity.class);
					intent.putExtra("comFrom", "add");
					intent.putExtra("jsId", jsId);
					intent.putExtra("eventId", eventId);
					intent.putExtra("ip_port", ip);
					intent.putExtra("jsType", type);
					intent.putExtra("sipNum", sip);
					intent.putExtra("flag", flag);
					intent.putExtra("pageType", pageType);
					activity.startActivity(intent);
					DordetiaLog.d(tag, "jsId:" + jsId + "eventId:" + eventId + ",ip:" + ip + ",jsType:" + type
							+ ",sipNum:" + sip + ",flag:" + flag + ",pageType:" + pageType);
				} else if (url.contains("routingDetail.html")) {
					// The detail page loads only because the client reloads it itself; returning
					// true has already cancelled the original navigation.
					webView.loadUrl(url);
				} else if (url.contains("returnPage")) {
					activity.onBackPressed();
				}
				// Any URL matching no branch is dropped.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar:
			if (activity != null)
				activity.finish();
			break;
		}
	}

	/**
	 * Unlike onClick, this calls finish without checking activity for null.
	 */
	public void finishActivity() {
		activity.finish();
	}

	
	public void reloadWebView() {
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
	 * Detaches the WebView from its ViewGroup parent, then destroys it and nulls the field, so
	 * later calls to this method and reloadWebView do nothing.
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
}
