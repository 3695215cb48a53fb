/*
 * Application subclass that sets up shared services when the process starts and provides the two
 * exit paths. onCreate first starts the map SDK, the SIP phone manager and the database helper.
 * The remaining setup runs only when the check at the start of the if returns false: logging,
 * crash handler, config, camera file paths, the SIP helper context, the SIP session service, the
 * version name and the hold sound file. Both exit methods set the global restart state, stop the
 * SIP session service and then delegate teardown to AppExitManager.
 */
package com.dordetia.jsoa.activity.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.dordetia.db.DBHelper;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.activity.orgstructure.OffLineUserHelper;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.sip.implement.CmaSipPhoneManager;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.CmaCustomConfigManager;
import com.dordetia.utils.CrashHandler;
import com.dordetia.utils.Utility;
import com.dordetia.utils.logUtils.DordetiaLog;

public class MyApplication extends Application {
	/**
	 * Filled from getApplicationContext in onCreate; it is null until then.
	 */
	private static Context appContext;




	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(getApplicationContext());
		// Sets the coordinate type right after initializing the SDK, before any map code can run.
		SDKInitializer.setCoordType(CoordType.BD09LL);
		appContext = getApplicationContext();
		
		CmaSipPhoneManager.init(appContext);
		
		DBHelper.init(appContext);

		if (!com.d.a.a_2.a((Context) this)) {
			com.d.a.a_2.a(this);

			com.a.a.a.a_2.a(this, new AppBlockCanaryContext()).b();

			// 崩溃日志
			DordetiaLog.init(this);
			CrashHandler.getInstance().init();

			CmaCustomConfigManager.getInstance().loadConfig(this);

			JsoaGlobalVar.hardPath = this.getFilesDir().getAbsolutePath()
					+ "/camera_hard.txt";
			JsoaGlobalVar.softPath = this.getFilesDir().getAbsolutePath()
					+ "/camera_soft.txt";


			// 判断是否为平板
			DordetiaLog.v("MyApplication",
					"tablet:" + Utility.isTablet(appContext));
			
			// sip相关
			DordetiaLog.v("message", "MyApplication onCreate()");
			
			DordetiaLog.v("message", "MyApplication startService()");
			
			CmaSipPhoneManager.init(this);
			
			// NotificationHelper.getInstance reads this context, so it must be set before any
			// notification is cancelled.
			CmaSipPhoneHelper.getInstance().setContext(this);
			
			Intent sipSessionService = new Intent(getApplicationContext(),
					SipSessionService.class);
			// The service receives this flag through the start intent.
			sipSessionService.putExtra("useLooperThread", true);
			startService(sipSessionService);

			try {
				// If the lookup fails, the exception is printed and versionName keeps its previous
				// value.
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				JsoaGlobalVar.versionName = pInfo.versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}

			prepareHoldSound();
		}
	}

	/**
	 * Same as exitApp, except the caller picks the value stored in restartState.
	 */
	public void exitAppWithRestart(final int restartState) {
		DordetiaLog.v("MyApplication", "the method exit app is called");

		// The offline user helper is released only when offline support is enabled and offline
		// mode is active.
		if (JsoaGlobalVar.isOfflineSupported && JsoaGlobalVar.isOffLineMode) {
			OffLineUserHelper.getInstance().release();
		}
		JsoaGlobalVar.restartState = restartState;
		Intent sipSessionService = new Intent(getApplicationContext(), SipSessionService.class);
		// The service is stopped before AppExitManager finishes the activities and unbinds the
		// clients.
		stopService(sipSessionService);
		AppExitManager.getInstance().exitApp(getApplicationContext());
	}

	public void exitApp() {
		DordetiaLog.v("MyApplication", "the method exit app is called");
		if (JsoaGlobalVar.isOfflineSupported && JsoaGlobalVar.isOffLineMode) {
			OffLineUserHelper.getInstance().release();
		}
		JsoaGlobalVar.restartState = 0;
		Intent sipSessionService = new Intent(getApplicationContext(), SipSessionService.class);
		stopService(sipSessionService);
		AppExitManager.getInstance().exitApp(getApplicationContext());
	}

	private void prepareHoldSound() {
		// The path is stored globally before the copy, so it is set even if the copy throws.
		JsoaGlobalVar.holdSoundFile = getFilesDir().getAbsolutePath() + "/toy_mono.wav";
		try {
			DordetiaLog.v("MyApplication", "hold sound file:" + JsoaGlobalVar.holdSoundFile);
			// Copies the bundled raw sound to that path only when no file exists there yet.
			Utility.copyIfNotExist(this, com.dordetia.jsoa.R.raw.toy_mono, JsoaGlobalVar.holdSoundFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
