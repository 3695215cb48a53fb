/*
 * Reacts to connectivity broadcasts for the SIP client. A disconnect notifies the session
 * controller, records a global network error and may run the "off" command. A connect schedules a
 * delayed SIP re-registration on the controller's main handler and restarts services that were
 * waiting for the network. reconnectTask relies on the context saved by the latest
 * handleConnectivityChange call.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.event.NetWorkConnectEvent;
import com.dordetia.jsoa.sip.event.NetWorkDisconnectEvent;
import com.dordetia.sip.implement.CmaSipPhoneManager;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.FileRwUtils;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoDataModel;

/**
 * 
 * 处理网络状态改变类
 *
 */
public class NetworkChangeHandler {
    private Context context;
    private NetworkInfo activeNetworkInfo;
    /**
     * Type of the network seen on the latest connect broadcast. It starts at 0, the value of
     * ConnectivityManager.TYPE_MOBILE, and keeps its old value when no active network is returned,
     * so the 10 s mobile delay then applies.
     */
    private int networkType;
    private int lastNetworkType;
    private ConnectivityManager connectivityManager;
    private SharedPreferences preferences;
    private SipVideoDataModel videoDataModel;
	/**
	 * A single shared Runnable, so removeCallbacks can cancel a pending re-registration before a
	 * new one is posted.
	 */
	private Runnable reconnectTask = null;

    public NetworkChangeHandler(Context context) {
		// Starts with no error recorded, so the first disconnect broadcast counts as a new error.
		JsoaGlobalVar.network_error = false;
		this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		preferences = context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
		activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		DordetiaLog.v("ConnectionChangeReceiverCompany",
				"aActiveInfo=" + activeNetworkInfo);
		if (activeNetworkInfo != null) {
			this.lastNetworkType = activeNetworkInfo.getType();
		}
		this.videoDataModel = SipVideoDataModel.getInstance();
		//重新注册
		this.reconnectTask = new Runnable() {
			public void run() {
				try {
					// Uses the context that handleConnectivityChange stores before posting this
					// task. Any exception, such as one from a non-numeric stored port, is printed
					// and the task ends.
					reregisterSip(NetworkChangeHandler.this.context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
    }

	public void handleConnectivityChange(final Context context, Intent intent) {
		DordetiaLog.v("ConnectionChangeReceiverCompany",
				intent.getAction() + ">>>>>");
		this.context = context;
		 if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
				DordetiaLog.v("ConnectionChangeReceiverCompany", "network disconnected");
				if (JsoaConst.IS_REGISTERED_SUCCESS) {
					Message objMessage = Message.obtain(null, 0, new NetWorkDisconnectEvent("audioCall"));
					SipSessionController.getInstance().sendToMsgHandler(objMessage);
					DordetiaLog.v("ConnectionChangeReceiverCompany", "send network disconnected message");
	    			DordetiaLog.v("ConnectionChangeReceiverCompany",	"network show_network_error_times"+ videoDataModel.show_network_error_times);
				}
				// The error is recorded once per outage: further disconnect broadcasts change
				// nothing until a connect clears network_error. The display counter only moves
				// from 0 to 1, never higher here.
				if (!JsoaGlobalVar.network_error) {
					if (videoDataModel.show_network_error_times == 0) {
						videoDataModel.show_network_error_times++;
					}
					JsoaGlobalVar.network_error = true;
				}
				if (preferences.getBoolean("showLoginOutResultLight", false)) {
					SipSessionController.getInstance().getMainHandler().post(new Runnable() {
						public void run() {
							FileRwUtils.runCommand("off");
						}

					});
				}
			} else {
				JsoaConst.IS_CONNECTED = true;
				NetworkInfo newActiveInfo = connectivityManager.getActiveNetworkInfo();
				if (newActiveInfo != null) {
					networkType = newActiveInfo.getType();
				} else
					DordetiaLog.v("ConnectionChangeReceiverCompany", "newActiveInfo = " + newActiveInfo);
				DordetiaLog.v("ConnectionChangeReceiverCompany", "isRegistered = " + BackResult.isRegistered);
				// 延迟重新注册，移动网络等待更久
				if (BackResult.isRegistered) {
					// Mobile waits 10 s, while Wi-Fi and every other type wait 5 s. Removing the
					// pending task first collapses a burst of connect broadcasts into one
					// re-registration, timed from the last one: Wi-Fi broadcasts at 0 s and 3 s
					// give one run at 8 s.
					if (networkType == ConnectivityManager.TYPE_MOBILE) {
						SipSessionController.getInstance().getMainHandler().removeCallbacks(reconnectTask);
						SipSessionController.getInstance().getMainHandler().postDelayed(reconnectTask, 10*1000L);
					} else if (networkType == ConnectivityManager.TYPE_WIFI) {
						SipSessionController.getInstance().getMainHandler().removeCallbacks(reconnectTask);
						SipSessionController.getInstance().getMainHandler().postDelayed(reconnectTask, 5*1000L);
					} else {
						SipSessionController.getInstance().getMainHandler().removeCallbacks(reconnectTask);
						SipSessionController.getInstance().getMainHandler().postDelayed(reconnectTask, 5*1000L);
					}
				}
				// Runs once per set flag, which is cleared first. For updateTerminalVersionMode,
				// "http" starts the APK config and HTTP system updates, "ftp" starts only the FTP
				// system update, and "all" adds the terminal config update; any other value starts
				// none.
				if (JsoaGlobalVar.network_unreachable) {
					JsoaGlobalVar.network_unreachable = false;
					String updateMode = preferences.getString("updateTerminalVersionMode", "");
					if ("http".equals(updateMode)) {
						CommonUtil.startApkConfigUpdateService(context);
						CommonUtil.startSystemUpdateService(context, "http");
					} else if ("ftp".equals(updateMode)) {
						CommonUtil.startSystemUpdateService(context, "ftp");
					} else if ("all".equals(updateMode)) {
						CommonUtil.startTerminalConfigUpdateService(context);
						CommonUtil.startApkConfigUpdateService(context);
						CommonUtil.startSystemUpdateService(context, "http");
					}
					// The face config download starts only inside this block, and only while face
					// login is on and the download has not yet succeeded.
					if (preferences.getBoolean("face_login", false) && !JsoaConst.IS_FACE_DOADLOAD_SUCCESS) {
						CommonUtil.startFaceConfigUpdateFTPService(context);
					}
				}
				// This method does not clear the number, so every connect broadcast repeats the
				// request while it stays non-empty.
				if (!"".equals(JsoaGlobalVar.NETWORK_UNREACHABLE_NUMBER)) {
					CommonUtil.startGetUserInfoService(context, JsoaGlobalVar.NETWORK_UNREACHABLE_NUMBER);
				}
				DordetiaLog.v("ConnectionChangeReceiverCompany", "newNetWorkType =" + networkType
						+ ";netWorkType =" + lastNetworkType);
				this.lastNetworkType = networkType;
				JsoaGlobalVar.network_error = false;
				DordetiaLog.v("ConnectionChangeReceiverCompany", "网络链接发生变化");
			}
		}
	}

	/**
	 * Re-registers with the stored account, using ports that default to 5060 and 80 when absent.
	 * Integer.parseInt runs before the server check, so a non-numeric port throws even when no
	 * server is stored.
	 */
	private void reregisterSip(Context context) {
		String portConfig = preferences.getString("port_config", "5060");
		String orgPort = preferences.getString("org_port", "80");
		int serverPort = Integer.parseInt(portConfig);
		String username = preferences.getString("username", "");
		String password = preferences.getString("password", "");
		String server = preferences.getString("server", "");
		DordetiaLog.v("ConnectionChangeReceiverCompany", "get SharedPreferences:" + username + "," + server);
		// Without a stored server, no event is sent and no login starts.
		if (server != null && !"".equals(server)) {
			Message objMessage = Message.obtain(null, 0, new NetWorkConnectEvent());
			SipSessionController.getInstance().sendToMsgHandler(objMessage);
			SipSessionController.getInstance().setServerConfig(server, username, password, portConfig, orgPort);
			CmaSipPhoneManager.getInstance().getSipPhone().login(username, password, server, serverPort, Integer.parseInt(orgPort));
			DordetiaLog.v("ConnectionChangeReceiverCompany", "sendMessage to service >>>> RegisterEvent");
		}
	}
}
