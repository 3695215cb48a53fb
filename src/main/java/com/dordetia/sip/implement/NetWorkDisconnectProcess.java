/*
 * Registers one action that ignores its argument and passes a network-disconnect notice to the
 * phone's listener, if one is set. registerActions must be called for the callback to ever fire.
 */
package com.dordetia.sip.implement;

import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.utils.logUtils.DordetiaLog;

public class NetWorkDisconnectProcess
{
    private static final String TAG = "NetWorkDisconnectAction";
    private static final String NetWorkDisconnectActionName = "NetWorkDisconnectProcessAction";
    public static void registerActions(SipPhoneImpl phone)
    {
        ActionManager.getInstance().addNetWorkDisconnectAction(new NetDisConAction(phone), NetWorkDisconnectActionName);
    }
    
    static class NetDisConAction  implements Action
    {
        /**
         * Held from registration on, so the listener is looked up each time the action runs.
         */
        final SipPhoneImpl sipPhone;
        public NetDisConAction(SipPhoneImpl phone)
        {
            sipPhone = phone;
        }
        @Override
        public void run(Object obj)
        {
            DordetiaLog.d(TAG, "NetDisConAction");
            if (sipPhone.mSipPhoneListener != null)
            {
                sipPhone.mSipPhoneListener.onNetWorkDisconnect();
            }
        }
        
    }
}
