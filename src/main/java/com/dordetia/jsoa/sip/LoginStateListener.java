/*
 * Reacts to SIP login, logout and network-loss events for the whole app. register attaches one
 * instance to the three listener lists, once, and caches the shared preferences that every
 * callback reads, so it must run before any event arrives. A successful login starts location and
 * notice services and saves the credentials it used. An offline login result compares the current
 * credentials with that saved snapshot. After repeated network failures the active call is ended.
 */
package com.dordetia.jsoa.sip;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.dordetia.activity.groupcall.map.GPSMessengerService2;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.R2;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.sip.implement.CmaSipPhoneManager;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.FileRwUtils;
import com.dordetia.utils.GpsUpdater;
import com.dordetia.utils.logUtils.DordetiaLog;

public class LoginStateListener implements 
	GlobalSipPhoneListener.LoginResultListener,
	GlobalSipPhoneListener.LogoutResultListener,
	GlobalSipPhoneListener.NetWorkDisconnectListener {

	/**
	 * Guards register so repeated calls do not add the listener twice.
	 */
	private static boolean initialized = false;
    private static SharedPreferences preferences = null;

	public static void register(){
		if ( initialized )
			return;
		initialized = true;
		LoginStateListener listener = new LoginStateListener();
		CmaSipPhoneManager.getInstance().getGlobalListener().addLoginResultListener(listener);
		CmaSipPhoneManager.getInstance().getGlobalListener().addLogoutResultListener(listener);
		CmaSipPhoneHelper.getInstance().getGlobalListener().addNetWorkDisconnectListener(listener);
        preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();

	}

	@Override
	public void onLoginResult(int loginResult){
		switch (loginResult) {
		case SipPhone.SipPhoneListener.LOGIN_SUCCESS:
			DordetiaLog.v("SipService - LogInOutListener", "Login success");
			
			// Off by default; when on, the "on" command runs through the main handler.
			if(preferences.getBoolean("showLoginOutResultLight", false))
			{
				SipSessionController.getInstance().getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						FileRwUtils.runCommand("on");
					}
				});
			}
			if(preferences.getBoolean("isGPSChaFen", false))
			{
				GpsUpdater.getInstance().start();
			}
			// Position reporting starts with each login (nothing starts while gps_open is off).
			GPSMessengerService2.getInstance().restartGps(CmaSipPhoneHelper.getInstance().getContext());
			// The safety notices are fetched with each login and read aloud once per run.
			CommonUtil.startGetSafePreachListService(CmaSipPhoneHelper.getInstance().getContext());
			// Releases the FTP transfer objects held under the "log" and "other" keys.
			FileTransManager.releaseFtpFileTransImpl("log");
			FileTransManager.releaseFtpFileTransImpl("other");
 
			// 记录本次登录成功的配置，供超时时比对
        	SharedPreferences.Editor editor = preferences.edit();
            // apply writes the snapshot in the background; LOGIN_OFFLINE below compares against
            // these *_success keys.
            editor.putString("username_success",preferences.getString("username",""));
        	editor.putString("password_success",preferences.getString("password",""));
         	editor.putString("server_success",preferences.getString("server",""));
         	editor.putString("port_config_success",preferences.getString("port_config",""));
         	editor.putString("org_port_success",preferences.getString("org_port",""));
         	editor.apply();
			break;

		case SipPhone.SipPhoneListener.LOGIN_OFFLINE: // a timeout while auto_login_offline is set
                // Counts as logged in only if all five current values match the last successful
                // login; a changed server, for example, makes server_success differ and shows the
                // timeout toast instead.
                if( BackResult.phone.equals(preferences.getString("username_success", "")) &&
                        BackResult.loginPasswd.equals(preferences.getString("password_success","")) &&
                        BackResult.serverback.equals(preferences.getString("server_success","")) &&
                        BackResult.sipPort.equals(preferences.getString("port_config_success","")) &&
                        BackResult.orgPort.equals(preferences.getString("org_port_success","")) ){
                	
                    // Marks the app as logged in even though the login reported offline.
                    JsoaGlobalVar.ifHomeKey = true;
                    CommonUtil.ifLogin = true;
                	
                }else{
                	
                    Toast.makeText(CmaSipPhoneHelper
                            .getInstance().getContext(), R2.String.login_time_out, Toast.LENGTH_SHORT).show();
                	
                }

			break;

		default:
			DordetiaLog.v("SipService - LogInOutListener", "Login default,do nothing");
		}
	}

	@Override
	public void onLogoutResult(int logoutResult){
		// Only logging happens here; no logout result changes any state.
		switch (logoutResult) {
		case SipPhone.SipPhoneListener.LOGOUT_SUCCESS:
			DordetiaLog.v("SipService - LogInOutListener", "Logout success");
			break;
		default:
			DordetiaLog.v("SipService - LogInOutListener", "Logout default,do nothing");
		}

	}


	@Override
	public void onNetWorkDisconnect() {
		DordetiaLog.v("SipService - LogInOutListener", "onNetWorkDisconnect, pingServerTotal:" + JsoaConst.pingServerTotal);

        // Acts only if ping checks are on (default true), the ping failure count exceeds
        // netWorkExWholeNum (default 2, so at least 3 failures) and at least one call exists.
        if(preferences.getBoolean("pingServerSetting", true)
            && JsoaConst.pingServerTotal > Integer.parseInt(preferences.getString("netWorkExWholeNum", "2"))
            && CallManager.getCallNumber() > 0 ){
            // Only one kind of call is ended, checked in order: single, then video, then group.
            if ( CallManager.isSingleCallActive() ) {
                CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endCall();
            }
            else if ( CallManager.isVideoActive() ) {
                if(preferences.getBoolean("isNetworkErrorRecordVideo",false))
                {
                    // With isNetworkErrorRecordVideo on, the dropped video call's number is stored
                    // before the call is ended.
                    JsoaConst.NETWORK_ERROR_CLOSE_VIDEO_NUMBER = CallManager.phoneNum;
                }
                CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endVideoCall();
            }
            else if (CallManager.isGroupCallActive()) {
            	CmaSipPhoneHelper.getInstance().getSipPhoneImpl().groupCallExit();
            }
        }
	}
}
