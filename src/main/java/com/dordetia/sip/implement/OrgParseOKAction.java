/*
 * Tells the phone's listener the result of the org parse: an argument of 1 gives LOGIN_ORGOK and
 * any other value gives LOGIN_ORGFAIL. The constructor is private, so instances come only from
 * registerActions.
 */
package com.dordetia.sip.implement;

import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.sip.lib.SipPhone;

public class OrgParseOKAction implements Action
{
    
    private static final String OrgParseOKActionName = "CeipSipOrgParseOkAction";
    
    public static void registerActions(SipPhoneImpl phone)
    {
        ActionManager.getInstance().addOrgParseOkAction(new OrgParseOKAction(phone), OrgParseOKActionName);
    }
    
    private OrgParseOKAction(SipPhoneImpl phone)
    {
        mPhone = phone;
    }

    /**
     * Declared after the constructor but initialized before its body runs, so this null does not
     * overwrite phone.
     */
    private SipPhoneImpl mPhone = null;
    
    @Override
    public void run(Object obj)
    {
        if (mPhone.mSipPhoneListener != null)
        {
            // The unboxing cast throws ClassCastException for a non-Integer and
            // NullPointerException for null, but only when a listener is set.
            if ((Integer) obj == 1)
            {
                mPhone.mSipPhoneListener.onLoginResult(SipPhone.SipPhoneListener.LOGIN_ORGOK);
            }
            else
            {
                mPhone.mSipPhoneListener.onLoginResult(SipPhone.SipPhoneListener.LOGIN_ORGFAIL);
            }
        }
        
    }
    
}
