/*
 * Long-lived service that prepares SIP session settings and device helpers when created, and ends
 * the whole process when destroyed. onCreate publishes the instance statically, pushes the saved
 * login settings into SipSessionController, and creates the optional helpers that preferences
 * enable. onDestroy releases those helpers, then exits.
 */
package com.dordetia.jsoa.sip;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.dordetia.customization.HandShank;
import com.dordetia.customization.HeadpieceController;
import com.dordetia.customization.TinyEnvironment;
import com.dordetia.jsoa.activity.utils.SoundPlayer;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.CmaCustomDefaultConfig;
import com.dordetia.utils.logUtils.DordetiaLog;

public class SipSessionService extends Service 
{

	private TinyEnvironment tinyEnvironment = null;
	private HeadpieceController headpieceController = null;
	public  static SipSessionService instance = null;
	public HandShank handShank;
	
	@Override
	public void onCreate() {
		instance = this;
		DordetiaLog.d("SipSessionService", "SipsessionService:onCreate");
		// Uses the application context rather than the service itself.
		SipSessionController controller = SipSessionController.getInstance(this.getApplicationContext());
		initLoginInfo(controller);
		
		DordetiaLog.d("SipSessionService", "CmaCustomDefaultConfig.strSoundPlay:"+CmaCustomDefaultConfig.strSoundPlay);
		// Compared to the string "true", so any other value, null included, skips scanning.
		if("true".equals(CmaCustomDefaultConfig.strSoundPlay)){
			SoundPlayer.startScanning();
			DordetiaLog.d("SipSessionService", "开始获取声音文件");
		}
		
		// HandShank and TinyEnvironment are created only when their preference flags are on, each
		// off by default; HeadpieceController is created every time.
		if(CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("openHandShank", false)){
			handShank = new HandShank();
		}
		if(tinyEnvironment==null){
			if(CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("TinyEnvironment", false)){
				tinyEnvironment = new TinyEnvironment();
			}
		}
		headpieceController = new HeadpieceController();
	}
	
	private void initLoginInfo(SipSessionController controller) {
		// Reads the default preferences file by explicit name; unset values fall back to port
		// 5060, org port 80, and empty credentials and server.
		SharedPreferences pref = controller.getContext().getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
		DordetiaLog.d("SipSessionService", "initLoginInfo ");
		String port = pref.getString("port_config", "5060");
        String orgPort = pref.getString("org_port", "80");
		String userName = pref.getString("username", "");
		String password = pref.getString("password", "");
		String serverInfo = pref.getString("server", "");
		
		controller.setServerConfig(serverInfo, userName, password, port,orgPort);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Called on service destroy */
	@Override
	public void onDestroy() {
		super.onDestroy();
		DordetiaLog.d("SipSessionService", "SipsessionService is destroied");
		stopForeground(true);

        if (handShank != null) {
			handShank.unregisterListeners();
		}
        if (tinyEnvironment != null) {
			tinyEnvironment.release();
		}
        if (headpieceController != null) {
			headpieceController.release();
		}
		// Ends the whole process, so every other component in it stops too; the release calls
		// above must come first.
		System.exit(0);
	}
	
}
