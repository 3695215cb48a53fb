/*
 * Shows a document list page and downloads the files chosen there so they can be opened. The page
 * asks for a file in two ways: by calling the bridge method setApkDownLoadUrl, or by navigating to
 * a URL containing /UserCenter/file. Both take the f= parameter and go through downloadFileByPath.
 * That method drives the page's progress display with javascript: URLs posted to the WebView, and
 * when the transfer ends it posts a message to a static Handler, which opens the saved file by
 * MIME type. Other intercepted URLs open DiscoverActivity, go back, or load further asset pages.
 */
package com.dordetia.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.activity.R;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.jsoa.filetransation.IFileTransaction;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.FileOpenUtil;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.util.AppUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@SuppressWarnings("deprecation")
public class DocumentListController implements View.OnClickListener {
	
	private final String tag = "DisasterDocumentListActivityCompany";
	private DiscoverDocumentListActivity activity = null;

	private WebView webView;
	private ImageView titleIcon;
	private TextView titleText;
	/**
	 * Static so that the static handler can open files and show toasts; it holds the application
	 * context of the latest controller.
	 */
	private static Context appContext;

	public DocumentListController(DiscoverDocumentListActivity activity) {
		this.activity = activity;
		appContext = this.activity.getApplicationContext();
	}

	public void init() {
		initViews();
	}

	private void initViews() {
		titleIcon = (ImageView) activity.findViewById(R.id.iv_titlebar);
		titleIcon.setOnClickListener(this);
		titleText = (TextView) activity.findViewById(R.id.tv_titlebar_description);
		titleText.setText(R.string.discover_document_list);
		webView = (WebView) activity.findViewById(R.id.attendance_web);
		webView.getSettings().setJavaScriptEnabled(true);
		// The query values are not URL-encoded. Server "host", port "8080" and number "1001" give
		// documentList.html?ip=host:8080&sip=1001.
		webView.loadUrl("file:///android_asset/documentList.html" + "?ip=" + BackResult.serverback + ":" + BackResult.orgPort + "&sip=" + BackResult.phone);
		webView.addJavascriptInterface(new DocumentListJsBridge(), "attendance");
		setupWebViewClient();
	}

	private class DocumentListJsBridge {
		@JavascriptInterface
		public void setApkPackage(String packageList) {}

		@JavascriptInterface
		public void setApkDownLoadUrl(String url) {
			DordetiaLog.d(tag, "setApkDownLoadUrl, url:" + url);
			// The URL is passed to extractParam undecoded here, unlike in the /UserCenter/file
			// branch of shouldOverrideUrlLoading.
			String path = AppUtil.extractParam(url, "f=");
			downloadFileByPath(path);
		}
	}
	
	private void downloadFileByPath(String path) {
		DordetiaLog.d(tag, "setApkDownLoadByPath, path:" + path);
		// A null path skips everything. A path without a slash throws from substring(0, -1).
		if (path != null) {
			String dirPath = path.substring(0, path.lastIndexOf("/"));
			String fileName = path.substring(path.lastIndexOf("/") + 1);
			// Opens the page's progress display for this file by calling its showProgress function
			// before the transfer starts.
			String cmd = "javascript:showProgress(\"" + fileName + "\")";
			runJavascript(webView, cmd);
			// Saves under DOWNLOAD_FILE_PATH with the remote name, which is the same location the
			// handler later opens.
			FileTransManager.getFtpFileTransImpl("other", BackResult.serverback).transFile(JsoaConst.DOWNLOAD_FILE_PATH,
					dirPath, fileName, 1, fileName, new IFileTransaction.IFileTranscationListener() {

						@Override
						public void onTransProgressUpdate(String fileName, int type, String api, int progress) {
							DordetiaLog.d(tag, fileName + ",下载进度：" + progress);
							// Each update is forwarded to the page as changeProgress(name,
							// progress), with both values as strings.
							String cmd = "javascript:changeProgress(\"" + fileName + "\",\"" + progress + "\")";
							runJavascript(webView, cmd);
						}

						@Override
						public void onTransState(String fileName, int type, String api, int state, String result) {
							// "inexistence" is handled like "success": the progress display closes
							// and the local file is opened. Any other result leaves the progress
							// display showing.
							if (result.equals("success") || result.equals("inexistence")) {
								runJavascript(webView, "javascript:closeProgress()");
								// Hands the file name to the handler in obj, so the open happens
								// on the handler's thread rather than in the transfer callback.
								Message message = handler.obtainMessage();
								message.what = 1;
								message.obj = fileName;
								handler.sendMessage(message);
							}
						}
					});
		}
	}

	// 0: download started, 1: open the downloaded file
	private static Handler handler = new Handler() {
		// For what 1, builds the path as DOWNLOAD_FILE_PATH + separator + name and picks the MIME
		// type from the name's extension through CommonUtil.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					showToast("正在下载");
					break;
				case 1:
					String fileName = (String) msg.obj;
					FileOpenUtil.openFile(CommonUtil.getMIMEType(fileName),
							JsoaConst.DOWNLOAD_FILE_PATH + File.separator + fileName, appContext, "");
					break;
			}
		}
	};

	private static void showToast(String toast) {
		if (appContext != null) {
			Toast.makeText(appContext, toast, Toast.LENGTH_SHORT).show();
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
				DordetiaLog.e(tag, "WebViewUrl:" + url);
				if (url.contains("addMessageSiChuan.html")) {
					String eventId = AppUtil.extractParam(url, "eventId=");
					String dataId = AppUtil.extractParam(url, "dataId=");
					String ip = AppUtil.extractParam(url, "ip=");
					String status = AppUtil.extractParam(url, "status=");
					String pageType = AppUtil.extractParam(url, "pageType=");

					// The page's ip value travels as the ip_port extra, and "comFrom" is always
					// "add".
					Intent intent = new Intent(activity, DiscoverActivity.class);
					intent.putExtra("comFrom", "add");
					intent.putExtra("eventId", eventId);
					intent.putExtra("dataId", dataId);
					intent.putExtra("ip_port", ip);
					intent.putExtra("status", status);
					intent.putExtra("pageType", pageType);
					activity.startActivity(intent);
					DordetiaLog.d(tag, "eventId:" + eventId + ",dataId:" + dataId + ",ip:" + ip + ",status:" + status
							+ ",pageType:" + pageType);
				} else if (url.contains("returnPage")) {
					activity.onBackPressed();
				} else if (url.contains("file:///android_asset/")) {
					// Asset pages have to be loaded explicitly, because returning true cancels the
					// navigation itself.
					webView.loadUrl(url);
				} else if (url.contains("/UserCenter/file")) {
					String decodedUrl = "";
					try {
						// Decodes before extracting so that an encoded f= value becomes a plain
						// path. UTF-8 is always supported, so the catch is not reached in
						// practice.
						decodedUrl = URLDecoder.decode(url, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String path = AppUtil.extractParam(decodedUrl, "f=");
					downloadFileByPath(path);
					DordetiaLog.d(tag, "filePath:" + path);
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
	
	public void reloadWebView(){
		if(webView != null){
			webView.reload();
		}
	}

	
	/**
	 * onStart, onResume, onPause and onActivityResult have empty bodies, so calling them has no
	 * effect.
	 */
	public void onStart() {
	}

	
	public void onResume() {
	}

	
	public void onPause() {
	}

	
	/**
	 * Detaches the WebView from its parent before destroy(); the cast requires the parent to be a
	 * ViewGroup. Because the field is nulled afterwards, a second call does nothing, and
	 * runJavascript and reloadWebView are skipped from then on.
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
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	}
	
	/**
	 * Posts to the WebView's queue because loadUrl must run on the UI thread, while callers
	 * include bridge methods that WebView runs off that thread.
	 */
	private void runJavascript(WebView webView, final String cmd) {
		if(webView != null){
			Runnable r = () -> {
                DordetiaLog.d(tag, "webViewLoadUrl, cmd:" + cmd);
                webView.loadUrl(cmd);
            };
			webView.post(r);
		}
	}
}
