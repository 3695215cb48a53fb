/*
 * Holds the process-wide SIP setup: init creates one instance that passes the Android Context to
 * CmaSipPhoneHelper and builds one GlobalSipPhoneListener, which both the real and the virtual
 * phone report to. Native libraries load when the class is first used. getInstance returns null
 * until init runs.
 */
package com.dordetia.sip.implement;

import android.content.Context;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * CMA Context-Sip接口类
 * */
public class CmaSipPhoneManager {

	private static String TAG = "CmaSipPhoneManager";
	private  Context mContext = null ;
	private SipPhone mPhone = null;//SIP服务的真实phone
	// 加个虚phone
	private SipPhone virtualPhone = null;


	/**
	 * Runs at class load; optional libraries are tried first, and each failure is only logged as a
	 * warning.
	 */
	static
	{
		/* load possible prerequisite libraries */
		loadOptionalLibrary("avutil-linphone-arm");
		loadOptionalLibrary("swscale-linphone-arm");
		loadOptionalLibrary("avcodec-linphone-arm");
		loadOptionalLibrary("rtp");
		loadOptionalLibrary("bme280");
		loadOptionalLibrary("brainwave");
		try
		{
			// Loads "linphone-armeabi-v7a"; a failure prints a stack trace instead of stopping
			// class loading.
			System.loadLibrary("linphone-" + "armeabi-v7a");
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	private GlobalSipPhoneListener gspl = null;
	
	private static CmaSipPhoneManager instance = null;
	public static void init(Context context)
	{
		// Only the first call creates the instance; later contexts are ignored.
		if(instance == null)
		{
			instance = new CmaSipPhoneManager(context);
		}
	}
	public static CmaSipPhoneManager getInstance()
	{
		return instance;
	}
	public CmaSipPhoneManager(Context context) {
		// mContext starts null in each new object, so this branch runs on every construction.
		if(mContext == null)
		{
			mContext = context;
			CmaSipPhoneHelper.getInstance().setContext(mContext);
			gspl = new GlobalSipPhoneListener();
		}
	}

	public Context getContext() {
		return mContext;
	}

	public void createPhone() {
		if (mPhone == null) {
			mPhone = new SipPhoneImpl(mContext);
			mPhone.setSipPhoneListener(gspl);
		}
	}

	public void createVirtualPhone() {
		// Unlike createPhone, each call replaces any previous virtual phone.
		virtualPhone = new SipPhoneImplVirtual(mContext);
		virtualPhone.setSipPhoneListener(gspl);
	}

	public void setVirtualPhoneNull() {
		virtualPhone = null;
	}


	public SipPhone getSipPhone()
	{
		return mPhone;
	}

	public SipPhone getSipVirtualPhone()
	{
		return virtualPhone;
	}
	public GlobalSipPhoneListener getGlobalListener()
	{
		return gspl;
	}

	public void destroyPhone()
	{
		if(mPhone != null)
		{
			mPhone.destroy();
			mPhone = null;
		}
	}
/*------------------------------共有方法-----------------------------------*/
	private static void loadOptionalLibrary(String s)
	{
		try
		{
			System.loadLibrary(s);
		}
		catch (Throwable t)
		{
			DordetiaLog.w("Unable to load optional library lib",s);
		}
	}
}
