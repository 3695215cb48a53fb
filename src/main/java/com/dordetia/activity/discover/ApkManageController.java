/*
 * Runs an APK management page inside a WebView. The controller binds the title bar, loads a
 * bundled asset page with JavaScript on, and exposes a bridge object to that page under the name
 * "attendance". Through the bridge the page reads the user number, server and port from
 * BackResult, broadcasts a list of package names, and starts a file transfer of an APK from the
 * server. Transfer callbacks post messages to a static Handler, which shows toasts through the
 * shared application context, and a successful transfer is handed to ApkInstaller. init() must run
 * after the activity's layout is set, because it looks up views by id.
 */
package com.dordetia.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.activity.R;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.entity.ApkManagePackageBean;
import com.dordetia.data.ApkInstaller;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.jsoa.filetransation.IFileTransaction;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ApkManageController implements View.OnClickListener {
	
	private  final String tag = "DisasterApkManageActivityCompany";
	private DiscoverApkManageActivity activity = null;

	private WebView webView;
	private ImageView titleIcon;
	private TextView titleText;
	/**
	 * Static so that the static handler and showToast can reach it. Each new controller overwrites
	 * it, so the most recently built controller's context is the one used.
	 */
	private static Context appContext;

	public ApkManageController(DiscoverApkManageActivity activity) {
		this.activity = activity;
		// Keeps the application context, not the activity, in the static field read by the toast
		// code.
		appContext = this.activity.getApplicationContext();
	}

	public void init() {
		initViews();
	}

	private void initViews() {
		titleIcon = (ImageView) activity.findViewById(R.id.iv_titlebar);
		titleIcon.setOnClickListener(this);
		titleText = (TextView) activity.findViewById(R.id.tv_titlebar_description);
		titleText.setText(R.string.discover_apkmanage);
		webView = (WebView) activity.findViewById(R.id.attendance_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/apkManage.html");
		// The page reaches the bridge's methods under the name "attendance".
		webView.addJavascriptInterface(new ApkManageJsBridge(), "attendance");
		setupWebViewClient();
	}

	private class ApkManageJsBridge {
		@JavascriptInterface
		public String getBaseINfo() {
			// Builds the JSON by string concatenation with no escaping. For example, number
			// "1001", server "host" and port "8080" give {"sip":"1001","ip":"host","port":"8080"}.
			// A null field appears as the text null inside the quotes.
			String info_json = "{" + "\"sip\"" + ":\"" + BackResult.phone + "\"," + "\"ip\"" + ":\""
					+ BackResult.serverback + "\"," + "\"port\"" + ":\"" + BackResult.orgPort + "\"" + "}";
			DordetiaLog.d(tag, "getBaseINfo(), infoJson:" + info_json);
			return info_json;
		}

		@JavascriptInterface
		public void setApkPackage(String packageList) {
			Gson gson = new GsonBuilder().create();
			// An anonymous TypeToken subclass carries the generic list type, so Gson can build
			// ApkManagePackageBean elements.
			Type type = new TypeToken<ArrayList<ApkManagePackageBean>>() {
			}.getType();
			List<ApkManagePackageBean> JsonObject = gson.fromJson(packageList, type);
			String packages = "";
			// Joins the package names with "#", so the names a, b and c give "a#b#c". An empty
			// array leaves the string empty.
			for (ApkManagePackageBean temp:JsonObject) {
				packages = "".equals(packages) ? temp.getPackageName() : (packages + "#" + temp.getPackageName());
			}
			DordetiaLog.d(tag, "setApkPackage(), packages:" + packages);

			// The action string and the "package-name" extra key must match the receiver's filter
			// exactly, as spelled here.
			Intent intent = new Intent("com.android.tdc.intallpackage");
			intent.putExtra("package-name", packages);
			activity.sendBroadcast(intent);
		}

		@JavascriptInterface
		public void setApkDownLoadUrl(String url) {
			if (url != null) {
				// Splits at the last slash: "dir/sub/app.apk" gives path "dir/sub" and name
				// "app.apk". A URL without a slash makes lastIndexOf return -1, and substring(0,
				// -1) then throws.
				String path = url.substring(0, url.lastIndexOf("/"));
				String fileName = url.substring(url.lastIndexOf("/") + 1);
				// Saves into the prop folder under CMA_LOCAL_FILES, keeping the remote file name
				// as the local name.
				FileTransManager.getFtpFileTransImpl("apk", BackResult.serverback).transFile(JsoaConst.CMA_LOCAL_FILES + "/prop",
						path, fileName, 1, fileName, new IFileTransaction.IFileTranscationListener() {

							@Override
							public void onTransProgressUpdate(String fileName, int type, String api, int progress) {
								DordetiaLog.d(tag, fileName + ",下载进度：" + progress);
								// Only a progress value of 0 triggers the start toast; every other
								// update is only logged.
								if (progress == 0) {
									handler.sendEmptyMessage(0);
								}
							}

							@Override
							public void onTransState(String fileName, int type, String api, int state, String result) {
								// Only the result "success" triggers the finish toast and the
								// install; any other result is ignored.
								if (result.equals("success")) {
									handler.sendEmptyMessage(1);
									ApkInstaller.installApk(activity, fileName);
								}
							}
						});
				DordetiaLog.d(tag, "apkDownLoad, path:" + url);
			}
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
				// Returning true cancels every navigation the page attempts, so the WebView stays
				// on the asset page.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the title bar icon is handled, and it closes the activity.
		switch (v.getId()) {
		case R.id.iv_titlebar:
			if (activity != null)
				activity.finish();
			break;
		}
	}

	// 0: download started, 1: download finished
	private static Handler handler = new Handler() {
		// A what value of 2 is accepted and does nothing, and other values fall through silently.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showToast(appContext.getString(R.string.update_downing));
				break;
			case 1:
				showToast("下载完成，开始安装");
				break;
			case 2:
				break;
			}

		}
	};

	/**
	 * Drops the toast if no controller has stored a context yet.
	 */
	private static void showToast(String toast) {
		if (appContext != null) {
			Toast.makeText(appContext, toast, Toast.LENGTH_SHORT).show();
		}
	}
}
