/*
 * Hosts the attendance web page. The controller binds the title bar, loads a bundled asset page in
 * a JavaScript-enabled WebView, and registers a bridge named "attendance". The page calls that
 * bridge for the user number, server address and port, and for the current GPS position. Every
 * link the page follows is logged and then cancelled, and the title bar icon closes the activity.
 */
package com.dordetia.activity.discover;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordetia.activity.R;
import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.gps.GPSDataModel;
import com.dordetia.utils.StringUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

public class AttendanceController implements View.OnClickListener {
	
	private  final String tag = "DisasterAttendanceActivityCompany";
	private DiscoverAttendanceActivity activity = null;

	private WebView webView;
	private ImageView titleIcon;
	private TextView titleText;

	public AttendanceController(DiscoverAttendanceActivity activity) {
		this.activity = activity;
	}

	public void init() {
		initViews();
	}

	private void initViews() {
		titleIcon = (ImageView) activity.findViewById(R.id.iv_titlebar);
		titleIcon.setOnClickListener(this);
		titleText = (TextView) activity.findViewById(R.id.tv_titlebar_description);
		titleText.setText(R.string.discover_attendance);
		webView = (WebView) activity.findViewById(R.id.attendance_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/attendance.html");
		// Registered under the same name the other discover pages use, so the page script calls
		// window.attendance.
		webView.addJavascriptInterface(new AttendanceJsBridge(), "attendance");
		setupWebViewClient();
	}

	private class AttendanceJsBridge {
		@JavascriptInterface
		public String getBaseINfo() {
			// Uses the same hand-built format as the other controllers: {"sip":…,"ip":…,"port":…},
			// with values inserted unescaped.
			String info_json = "{" + "\"sip\"" + ":\"" + BackResult.phone + "\"," + "\"ip\"" + ":\""
					+ BackResult.serverback + "\"," + "\"port\"" + ":\"" + BackResult.orgPort + "\"" + "}";
			DordetiaLog.d(tag, "getBaseINfo(), infoJson:" + info_json);
			return info_json;
		}

		@JavascriptInterface
		public String getCoordinate() {
			// Formats longitude and latitude through StringUtil.sub with the pattern "#.00000" and
			// returns both as quoted strings under lon and lat. Each call reads the current values
			// from the GPSDataModel singleton.
			String gps_json = "{" + "\"lon\"" + ":\"" + StringUtil.sub("#.00000", GPSDataModel.getInstance().lon) + "\"," + "\"lat\"" + ":\""
					+ StringUtil.sub("#.00000", GPSDataModel.getInstance().lat) + "\"" + "}";
			DordetiaLog.d(tag, "getCoordinate(), gpsJson:" + gps_json);
			return gps_json;
		}
	}

	private void setupWebViewClient() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every URL is logged and then blocked by returning true.
				DordetiaLog.d(tag, "WebViewUrl:" + url);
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
}
