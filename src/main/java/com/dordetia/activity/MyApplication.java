/*
 * Application start-up for the main process. It loads custom config, initializes the map SDK and
 * the database, then checks AppInitHelper. If AppInitHelper reports enabled, it stops there.
 * Otherwise it installs block monitoring, logging and crash handling, starts the SIP session and
 * call-listening services, wires the SIP helper, and optionally redirects storage to a TF card and
 * starts text-to-speech. shutdownApp stops both services and kills the process, and it depends on
 * the context stored in onCreate.
 */
package com.dordetia.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.app.setup.AppInitHelper;
import com.baidu.mapapi.SDKInitializer;
import com.dordetia.activity.video.VideoActivity;
import com.dordetia.db.DBHelper;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.activity.orgstructure.OffLineUserHelper;
import com.dordetia.jsoa.activity.utils.AppBlockCanaryContext;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.mediastream.Version;
import com.dordetia.service.ListenCallService;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.tts.TtsManager;
import com.dordetia.util.AppUtil;
import com.dordetia.util.CallSoundListener;
import com.dordetia.util.GroupCallNotification;
import com.dordetia.utils.CmaCustomConfigManager;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.CrashHandler;
import com.dordetia.utils.Flytek;
import com.dordetia.utils.Utility;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.perf.block.monitor.BlockMonitor;

public class MyApplication extends Application {

	/**
	 * Set at the start of onCreate for every process, so shutdownApp can use it even where the
	 * early return skips the rest of start-up.
	 */
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();

		appContext = this.getApplicationContext();
		// 只在主进程中初始化
		if (!"com.dordetia.activity".equals(AppUtil.getCurrentProcessName(appContext))) {
			return;
		}
		DordetiaLog.d("MyApplication", "onCreate");
		AppUtil.currProcessPid = android.os.Process.myPid();
		CmaCustomConfigManager.getInstance().loadConfig(this);
		SDKInitializer.initialize(getApplicationContext());//初始化地图
		
		//组件初始化
		DBHelper.init(appContext);
		// When enabled, start-up ends here, after config, map SDK and database setup, and no
		// services or listeners are started.
		if(AppInitHelper.isEnabled(this)) {
			return;
		}
		AppInitHelper.getConfig(this);
		
		
		
		// 卡顿检测
		BlockMonitor.install(this, new AppBlockCanaryContext()).start();
		DordetiaLog.init(this);//日志初始化
		CrashHandler.getInstance().init();// 全局异常捕获
		// 启动Android服务
		startService(new Intent(appContext, SipSessionService.class));//启动“SipSessionService.class”服务
		CmaSipPhoneHelper.getInstance().setContext(getApplicationContext());
		CmaSipPhoneHelper.getInstance().getSipPhoneImpl().setVideoActivity(VideoActivity.class);
		GroupCallNotification.init(appContext);//群组呼叫状态通知
		CallSoundListener.getInstance(appContext).register();//来电铃声与话权提示音
		
		// Only on API level 23 and above, and only when a TF card path is found and the "isTFCard"
		// preference is true.
		if(Version.sdkAboveOrEqual(23)) {
			String tfCardPath = CommonUtil.getTFCardPath(appContext);//获取TF卡路径
			//当tfCardPath不为空，并且设置了使用TF卡
			if(!"".equals(tfCardPath) && CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isTFCard", false))
			{
				CommonUtil.resetSDCardPath(tfCardPath);//重置SD卡路径
			}
		}
				
		JsoaGlobalVar.isLibraryProject = true;

		try {
			JsoaGlobalVar.versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both speech engines start only when the "openTTS" preference is true.
		if (CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("openTTS", false)) {
			TtsManager.init();
			Flytek.init(appContext);
		}
		
		startService(new Intent(appContext, ListenCallService.class));
		copyHoldSoundFile();

	}
	
	/**
	 * Stops both services started in onCreate, releases offline-user data only in offline mode,
	 * then kills its own process; System.exit follows as a second exit path.
	 */
	public static void shutdownApp() {
		appContext.stopService(new Intent(appContext, ListenCallService.class));
		appContext.stopService(new Intent(appContext, SipSessionService.class));
		if (JsoaGlobalVar.isOfflineSupported && JsoaGlobalVar.isOffLineMode) {
			OffLineUserHelper.getInstance().release();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

    /**
     * The path is stored in JsoaGlobalVar before the copy is tried, so it is set even if copying
     * fails; failures are only printed.
     */
    private void copyHoldSoundFile() {
        JsoaGlobalVar.holdSoundFile = getFilesDir().getAbsolutePath()
                + "/toy_mono.wav";
        try {
        	DordetiaLog.d("MyApplication", "hold sound file:" + JsoaGlobalVar.holdSoundFile);
            Utility.copyIfNotExist(this, R.raw.toy_mono,
                    JsoaGlobalVar.holdSoundFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
