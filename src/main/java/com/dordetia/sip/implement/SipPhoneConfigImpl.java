package com.dordetia.sip.implement;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.sip.lib.SipPhone;

/**
 * Each setter writes one string into "com.dordetia.jsoa_preferences" and commits it synchronously.
 * Readers must parse numbers back from the text.
 */
public class SipPhoneConfigImpl implements SipPhone.SipPhoneConfig {

	/** 
	 * set the camera to be used
	 */
	@Override
	public void setCameraId(int cameraId) {
		SharedPreferences sp = SipSessionController.getInstance().getContext().getSharedPreferences(
				"com.dordetia.jsoa_preferences", 
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("cameraChoose", cameraId + "");
		editor.commit();
	}
	
	/**
	 * set video resolution in video
	 */
	@Override
	public void setVideoSize(int width, int height) {
		SharedPreferences sp = SipSessionController.getInstance().getContext().getSharedPreferences(
				"com.dordetia.jsoa_preferences", 
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		// For example, 1280 and 720 are stored as "1280x720".
		editor.putString("powerSetting", width + "x" + height);
		editor.commit();
	}
	
	@Override
	public void setVideoBitrate(int bitrate) {
		SharedPreferences sp = SipSessionController.getInstance().getContext().getSharedPreferences(
				"com.dordetia.jsoa_preferences", 
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("bitSetting", String.valueOf(bitrate));
		editor.commit();
	}
}
