/*
 * Process-wide singleton that keeps the application Context and hands out SharedPreferences, SIP
 * phones and the global event listener from CmaSipPhoneManager. setContext must run first, because
 * until then every getter other than getInstance returns null. The phone and listener getters
 * start the manager on first use, so callers never have to start it themselves.
 */
package com.dordetia.sip.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordetia.sip.implement.CmaSipPhoneManager;

public class CmaSipPhoneHelper {

	private Context  mContext = null;
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	static CmaSipPhoneHelper mcspHelper = new CmaSipPhoneHelper();
	private CmaSipPhoneHelper(){}
	public void setContext(Context context){
		// Keeps the application context rather than the one passed in, so this static singleton
		// does not hold an Activity alive.
		mContext = context.getApplicationContext();
	}
	public Context getContext(){
		return mContext;
	}
	public static CmaSipPhoneHelper getInstance(){
		return mcspHelper;
	}
	public SharedPreferences getSharedPreferences(){
		if(mContext == null)
			return null;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				"com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
		return mSharedPreferences;
	}
	
	public SharedPreferences.Editor getSharedPreferencesEditor(){
		// Each call opens a new Editor, and changes take effect only through commit or apply on
		// that same editor.
		return mContext == null ? null : getSharedPreferences().edit();
	}
	
	public SipPhone getSipPhoneImpl(){
		if(mContext == null)
			return null;
		// Starts the manager if needed and creates the regular phone when none exists yet.
		if(CmaSipPhoneManager.getInstance() == null){
			CmaSipPhoneManager.init(mContext);
		}
		CmaSipPhoneManager.getInstance().createPhone();
		// When a virtual phone exists, it takes precedence over the regular phone created just
		// above.
		SipPhone sp = CmaSipPhoneManager.getInstance().getSipVirtualPhone() != null ? 
				CmaSipPhoneManager.getInstance().getSipVirtualPhone() : CmaSipPhoneManager.getInstance().getSipPhone();
		return sp;		
	}
	
	public SipPhone getSipPhoneImplVirtual(){
		if(mContext == null)
			return null;
		if(CmaSipPhoneManager.getInstance() == null){
			CmaSipPhoneManager.init(mContext);
		}
		CmaSipPhoneManager.getInstance().createVirtualPhone();
		return CmaSipPhoneManager.getInstance().getSipVirtualPhone();
	}
	public void setSipPhoneImplVirtualNull(){
		// There is no context check here, so this relies on an earlier getter having started the
		// manager.
		CmaSipPhoneManager.getInstance().setVirtualPhoneNull();
	}
	
	public GlobalSipPhoneListener getGlobalListener(){
		if(mContext == null)
			return null;
		if(CmaSipPhoneManager.getInstance() == null){
			CmaSipPhoneManager.init(mContext);
			// createPhone runs here only on first initialisation, whereas getSipPhoneImpl calls it
			// on every call.
			CmaSipPhoneManager.getInstance().createPhone();
		}
		return CmaSipPhoneManager.getInstance().getGlobalListener();
	}
}
