/*
 * Handles configuration broadcasts. A SIP config intent stores one account, or an AdHoc and a 4g
 * account when isDoubleUser is set, then picks the active account and logs in. An ONVIF config
 * intent only stores its three values. The chosen account goes into the instance fields through
 * setActiveAccount, and registerSip reads those fields and fills default ports before the login
 * call.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.sip.implement.CmaSipPhoneManager;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.FileRwUtils;
import com.dordetia.utils.Utility;
import com.dordetia.utils.logUtils.DordetiaLog;

public class SipConfigHandler {

	/**
	 * Fields of the active account that registerSip logs in with; they start null and keep their
	 * last values between broadcasts.
	 */
	String username = null;
	String password = null;
	String server = null;
	String serverPort = null;
	String orgPort = null;
	
	//AdHoc
	String adHocUsername = "";
	String adHocPassword = "";
	String adHocServer = "";
	String adHocServerPort = "";
	String adHocRegistInterval = "";
	String adHocKeepAlives = "";
	String adHocAudioEncode = "";
	
	//4g
	String username4g = "";
	String password4g = "";
	String server4g = "";
	String serverPort4g = "";
	String registInterval4g = "";
	String keepAlives4g = "";
	String audioEncode4g = "";
	
	private SharedPreferences sp = CmaSipPhoneHelper.getInstance()
			.getSharedPreferences();
	/**
	 * One editor, created with the handler and reused for every commit.
	 */
	SharedPreferences.Editor editor = sp.edit();

	public SipConfigHandler(Context context) {
	}

	public void handleConfigIntent(final Context context, Intent intent) {
		DordetiaLog.v("SipConfigChangeReceiverCompany", intent.getAction()
				+ ">>>>>");
		if (intent.getAction().equals("com.zdzt.SIPCONFIG")) {
				if (sp.getBoolean("isDoubleUser", false)) {
					// Concatenating with "" turns a missing extra into the string "null", which is
					// stored as is; registerSip later maps a "null" port to its default.
					adHocUsername = "" + intent.getStringExtra("username_AdHoc");
					adHocPassword = "" + intent.getStringExtra("password_AdHoc");
					adHocServer = "" + intent.getStringExtra("server_AdHoc");
					adHocServerPort = "" + intent.getStringExtra("serverPort_AdHoc");
					adHocRegistInterval = "" + intent.getStringExtra("registTimeInterval_AdHoc");
					adHocKeepAlives = "" + intent.getStringExtra("keepAlives_AdHoc");
					adHocAudioEncode = "" + intent.getStringExtra("audioEncode_AdHoc");
					username4g = "" + intent.getStringExtra("username_4g");
					password4g = "" + intent.getStringExtra("password_4g");
					server4g = "" + intent.getStringExtra("server_4g");
					serverPort4g = "" + intent.getStringExtra("serverPort_4g");
					registInterval4g = "" + intent.getStringExtra("registTimeInterval_4g");
					keepAlives4g = "" + intent.getStringExtra("keepAlives_4g");
					audioEncode4g = "" + intent.getStringExtra("audioEncode_4g");
					editor.putString("username_AdHoc", adHocUsername);
					editor.putString("password_AdHoc", adHocPassword);
					editor.putString("server_AdHoc", adHocServer);
					editor.putString("serverPort_AdHoc", adHocServerPort);
					editor.putString("registTimeInterval_AdHoc", adHocRegistInterval);
					editor.putString("keepAlives_AdHoc", adHocKeepAlives);
					editor.putString("audioEncode_AdHoc", adHocAudioEncode);
					editor.putString("username_4g", username4g);
					editor.putString("password_4g", password4g);
					editor.putString("server_4g", server4g);
					editor.putString("serverPort_4g", serverPort4g);
					editor.putString("registTimeInterval_4g", registInterval4g);
					editor.putString("keepAlives_4g", keepAlives4g);
					editor.putString("audioEncode_4g", audioEncode4g);
					editor.commit();
					// With auto_choose_network, the AdHoc server is pinged and the account is
					// chosen and registered in the callback: reachable selects AdHoc, otherwise
					// the 4g account is used.
					if (sp.getBoolean("auto_choose_network", false)) {
						Utility.pingServerIpRes(adHocServer,
								new Utility.PingResultCallback() {
									@Override
									public void onPingResult(
											Boolean canConnected) {
										if (canConnected) {
											// AdHoc server reachable
											setActiveAccount(adHocUsername,
													adHocPassword, adHocServer,
													adHocServerPort);
										} else {
											// fall back to the 4g account
											setActiveAccount(username4g,
													password4g, server4g,
													serverPort4g);
										}
										registerSip();
									}
								});
					} else {
						// gpio14 set to "1" selects the AdHoc account
						if (FileRwUtils.getFileContent("/dev/gpio14_value").equals("1")) 
							setActiveAccount(adHocUsername, adHocPassword, adHocServer, adHocServerPort);
						 else 
							setActiveAccount(username4g, password4g, server4g, serverPort4g);
						// Registration runs at once here, without checking that the chosen server
						// is reachable.
						registerSip();
					}
				} else {
					username = "" + intent.getStringExtra("username");
					password = "" + intent.getStringExtra("password");
					server = "" + intent.getStringExtra("server");
					// Read without the "" prefix, so a missing extra stays null and the 5060
					// default below applies.
					serverPort = intent.getStringExtra("serverPort");
					// Written under username, password, server, port_config and org_port, the same
					// key names NetworkChangeHandler reads when it re-registers after a connect.
					// The double-user branch does not write these keys.
					editor.putString("username", username);
					editor.putString("password", password);
					editor.putString("server", server);
					if (serverPort == null)
						serverPort = "5060";
					editor.putString("port_config", serverPort);
					orgPort = intent.getStringExtra("org_port");
					if (orgPort == null)
						orgPort = "80";
					editor.putString("org_port", orgPort);
					editor.commit();
					registerSip();
				}
		}else if(intent.getAction().equals("com.zdzt.onvif_config_action")) {
			// The ONVIF values are only stored; no registration follows.
			String uri = ""+ intent.getStringExtra("onvifUri");
			String user = ""+ intent.getStringExtra("onvifUser");
			String pwd = ""+ intent.getStringExtra("onvifPwd");
			editor.putString("onvifUri", uri);
			editor.putString("onvifUser", user);
			editor.putString("onvifPwd", pwd);
			editor.commit();
		}
	}
	
	/**
	 * Only copies the chosen account into the fields registerSip uses; orgPort is left unchanged.
	 */
	private void setActiveAccount(String username, String password, String server, String serverPort) {
		this.username = username;
		this.password = password;
		this.server = server;
		this.serverPort = serverPort;
	}
	
	/**
	 * Defaults replace null, empty or "null" ports. For example, a missing serverPort_4g extra
	 * stored as "null" becomes 5060, and an orgPort never set in the double-user branch becomes
	 * 80. A port like "abc" still reaches Integer.parseInt and throws.
	 */
	private void registerSip() {
		if (orgPort == null || "".equals(orgPort) || "null".equals(orgPort))
			orgPort = "80";
		if (serverPort == null || "".equals(serverPort) || "null".equals(serverPort))
			serverPort = "5060";
		SipSessionController.getInstance().setServerConfig(server,username,password,serverPort,orgPort);
		CmaSipPhoneManager.getInstance().getSipPhone().login(username, password, server, Integer.parseInt(serverPort), Integer.parseInt(orgPort));
	}
}
