/*
 * Hosts the river course information page in a JavaScript-enabled WebView, loaded from a bundled
 * asset with the server address, port and user number in its query string. The page drives the app
 * only through navigation. The WebViewClient opens DiscoverActivity for addMessageSiChuan.html
 * links, goes back for returnPage, and loads other asset URLs in place. The remaining methods
 * reload or tear down the WebView, and the lifecycle hooks have empty bodies.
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

public class RiverCourseInfoController implements View.OnClickListener {
	
	private  final String tag = "DisasterRiverCourseInfoActivityCompany";
	private DiscoverRiverCourseInfoActivity activity = null;

	private WebView webView;
	private ImageView titleIcon;
	private TextView titleText;

	public RiverCourseInfoController(DiscoverRiverCourseInfoActivity activity) {
		this.activity = activity;
	}

	public void init() {
		initViews();
	}

	private void initViews() {
		titleIcon = (ImageView) activity.findViewById(R.id.iv_titlebar);
		titleIcon.setOnClickListener(this);
		titleText = (TextView) activity.findViewById(R.id.tv_titlebar_description);
		titleText.setText(R.string.discover_river_course_info);
		webView = (WebView) activity.findViewById(R.id.attendance_web);
		webView.getSettings().setJavaScriptEnabled(true);
		// Values are appended unencoded, for example riverCourseInfo.html?ip=host:8080&sip=1001.
		webView.loadUrl("file:///android_asset/riverCourseInfo.html" + "?ip=" + BackResult.serverback + ":" + BackResult.orgPort + "&sip=" + BackResult.phone);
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
				DordetiaLog.e(tag, "WebViewUrl:" + url);
				// Branches are tested in order and only the first match runs. An asset URL naming
				// addMessageSiChuan.html therefore opens DiscoverActivity instead of loading in
				// place.
				if (url.contains("addMessageSiChuan.html")) {
					String event_id = AppUtil.extractParam(url, "eventId=");
					String data_id = AppUtil.extractParam(url, "dataId=");
					String ip = AppUtil.extractParam(url, "ip=");
					String state = AppUtil.extractParam(url, "status=");
					String pageType = AppUtil.extractParam(url, "pageType=");

					Intent intent = new Intent(activity, DiscoverActivity.class);
					intent.putExtra("comFrom", "add");
					intent.putExtra("eventId", event_id);
					intent.putExtra("dataId", data_id);
					// The page's ip value is passed as ip_port, and its status value goes under
					// the "status" key.
					intent.putExtra("ip_port", ip);
					intent.putExtra("status", state);
					intent.putExtra("pageType", pageType);
					activity.startActivity(intent);
					DordetiaLog.d(tag, "eventId:" + event_id + ",dataId:" + data_id + ",ip:" + ip + ",status:" + state
							+ ",pageType:" + pageType);
				} else if (url.contains("returnPage")) {
					activity.onBackPressed();
				} else if (url.contains("file:///android_asset/")) {
					// Asset pages are reloaded explicitly because returning true cancels the
					// navigation; URLs matching no branch are dropped.
					webView.loadUrl(url);
				}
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
	 * Removes the WebView from its ViewGroup parent before destroying it, and nulls the field so
	 * that later calls do nothing.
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

	
	/**
	 * Empty, so activity results are ignored here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
