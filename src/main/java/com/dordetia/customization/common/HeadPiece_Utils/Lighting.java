/*
 * Toggles a light by writing to sysfs files, after first passing a prompt string to
 * Flytek.firstClearspeak. closeOrOpen reads the static isLighting flag and fetches the prompt from
 * preferences. It uses the V2 path, which writes "1" or "0" to /sys/class/led_gpio/led_torch, when
 * Version.display() contains "CMS_T1_V2". Otherwise it uses the older path, which writes one of
 * two byte arrays to the torch brightness node.
 */
package com.dordetia.customization.common.HeadPiece_Utils;

import com.dordetia.jsoa.R2;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.Flytek;

import java.io.FileOutputStream;

@SuppressWarnings("PMD")
public class Lighting extends HeadPieceBase {

	/**
	 * Both colour values must stay compile-time constants, because setLedLightColor uses them as
	 * switch case labels.
	 */
	private final int mLedColorRed = 0xffff0000;
	private final int mLedColorWhite = 0xffffffff;
	final byte[] LIGHT_ON = { 0x32, 0x35, 0x35 };
	final byte[] LIGHT_OFF = { 0x30 };

	String g_Torch_Dev = "/sys/class/leds/torch/brightness";

	/**
	 * Static and separate from LaserLight.isLighting. Each open or close variant sets it after its
	 * write, whether or not that write succeeded.
	 */
	public static boolean isLighting = false;

	public Lighting() {
		super();
	}

	/**
	 * 灯光的开和关统一操作
	 */
	public void closeOrOpen() {

		if (isLighting == false) {
			// The prompt comes from the SharedPreferences key "tts_open_light" and falls back to
			// the R2 string resource when the key is absent; the close branch below does the same
			// with "tts_close_light".
			Flytek.firstClearspeak(CmaSipPhoneHelper.getInstance()
					.getSharedPreferences()
					.getString("tts_open_light", CmaSipPhoneHelper.getInstance().getContext().getString(R2.String.tts_open_light)));
			if (Version.display().contains("CMS_T1_V2")) {
				this.openV2();
			} else {
				this.open();
			}
		} else {
			Flytek.firstClearspeak(CmaSipPhoneHelper.getInstance()
					.getSharedPreferences()
					.getString("tts_close_light", CmaSipPhoneHelper.getInstance().getContext().getString(R2.String.tts_close_light)));
			if (Version.display().contains("CMS_T1_V2")) {
				this.closeV2();
			} else {
				this.close();
			}
		}
	}
	
	//灯光打开
	public void open() {
		setLedLightColor(mLedColorRed);
		isLighting = true;
	}
	
	//灯光关闭
	public void close() {
		setLedLightColor(mLedColorWhite);
		isLighting = false;
	}

	//灯光打开
	public void openV2() {
		setLight("1");
		isLighting = true;
	}

	//灯光关闭
	public void closeV2() {
		setLight("0");
		isLighting = false;
	}
	/**
	 * 操作节点"/sys/class/led_gpio/led_torch"，设置灯光开和关 ---新版本（T1-V2）
	 * @param vaule ==1 打开 ==0关闭
	 */
	private void setLight(String vaule){
		FileOutputStream fOut = null;
		try			
		{  
			fOut = new FileOutputStream("/sys/class/led_gpio/led_torch");			
            fOut.write(vaule.getBytes());            
			fOut.close();    
		}
		catch (Exception e) 
		{             
			e.printStackTrace();
		}
		finally
		{
			if (fOut !=null) {
				try {
					fOut.close();
				} catch (Exception e) {
				}
			}
		}	
	}


	private void setLedLightColor(int color) {

		int onOff = 0;
		// Red maps to on and white to off. Any other colour leaves onOff at 0, so LIGHT_OFF is
		// written.
		switch (color) {
		case mLedColorRed:
			onOff = 1;
			break;
		case mLedColorWhite:
			onOff = 0;
			break;
		}
		try {
			FileOutputStream FOut = new FileOutputStream(g_Torch_Dev);
			try {
				FOut.write((onOff != 0) ? LIGHT_ON : LIGHT_OFF);
			} finally {
				FOut.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
