/*
 * Keeps a preference screen in sync with GPSDataModel and the GPS settings for a GPSConfigActivity
 * fragment. initUi looks up the gps, gpstimespace and sendto preferences, fills their summaries
 * and registers for changes. Each change checks gpstimespace, refreshes the summaries and sends
 * what=10 to GPSMessengerService. When run is called, the coordinate summary is redrawn on the UI
 * thread, and unregisterSpListener removes the listener that initUi registered.
 */
package com.dordetia.jsoa.gps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.dordetia.jsoa.R2;
import com.dordetia.jsoa.framework.Action;

public class GPSActivityCompany implements SharedPreferences.OnSharedPreferenceChangeListener,Action {
	private static final String TAG = "GPSActivityCompany";
	private Preference pf_gps;// 获取GPS信息
	private EditTextPreference et_timespace;// GPS信息时间间隔
	private EditTextPreference et_sendto;// GPS信息发送到
	private GPSDataModel gpsDataModel;
	private String lonStr;// 经度标签
	private String latStr;// 纬度标签
	private GPSConfigActivity mContext;
	private GPSConfigActivity gpsConfigActivity; 
	private SharedPreferences sp;
	
	public GPSActivityCompany(GPSConfigActivity mContext) {
		this.mContext = mContext;
		this.gpsConfigActivity = mContext;
		this.gpsDataModel = GPSDataModel.getInstance();
		this.lonStr = gpsConfigActivity.getString(R2.String.lon);
		this.latStr = gpsConfigActivity.getString(R2.String.lat);
	}
	
	/**
	 * Must run after the fragment has its preference screen, since all three preferences are read
	 * from it.
	 */
	public void initUi(){
		initializeAllComponent();
	}
	/********************************** 界面初始化*************************************/
	private void initializeAllComponent(){
		pf_gps = (Preference) gpsConfigActivity.getPreferenceScreen().findPreference(
				"gps");
		et_timespace = (EditTextPreference) gpsConfigActivity.getPreferenceScreen()
				.findPreference("gpstimespace");
		et_sendto = (EditTextPreference) gpsConfigActivity.getPreferenceScreen().findPreference(
				"sendto");
		// sp is the store that loadConfig and onSharedPreferenceChanged read.
		sp = gpsConfigActivity.getActivity().getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
		loadConfig();
		gpsConfigActivity.getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * 更新界面上的GPS信息
	 */
	private void updateGPSTextView() {
		// 设置经度
		GPSLog.d(TAG, "当前经度："+ gpsDataModel.lon);
		GPSLog.d(TAG, "当前纬度："+ gpsDataModel.lat);
		pf_gps.setSummary(lonStr + "：" + gpsDataModel.lon + "\n" + latStr
				+ "：" + gpsDataModel.lat);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Checks that gpstimespace is an integer; e.g. "abc" is replaced by "5" and committed
		// before the summaries are reloaded.
		try {
			Integer.parseInt(sp.getString("gpstimespace",
					"5"));
		} catch (Exception e) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("gpstimespace", "5");
			editor.commit();
		}
		loadConfig();
		// what=10 goes to the service's own handler through sendMessageToSelf, so
		// GPSMessengerService.instance must be non-null here.
		Message message = Message.obtain(null, 10);
		GPSMessengerService.instance.sendMessageToSelf(message);
	}

	private void loadConfig() {
		pf_gps.setSummary(lonStr + "：" + gpsDataModel.lon + "\n"
				+ latStr + "：" + gpsDataModel.lat);
		et_sendto.setSummary(sp.getString("sendto", "90001"));
		et_timespace.setSummary(sp.getString("gpstimespace", "5"));
	}

	protected void unregisterSpListener() {
		gpsConfigActivity.getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	// 接到服务端发来的消息，更新信息
	@Override
	public void run(Object data) {
		GPSLog.d(TAG, "客户端接到服务端发来的消息");
		// run can be called off the UI thread, so the summary update is posted to the activity's
		// UI thread.
		mContext.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateGPSTextView();
			}
		});
	}
}
