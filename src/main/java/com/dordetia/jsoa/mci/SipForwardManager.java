/*
 * Turns call forwarding on or off by writing or deleting the current user's key in the Asterisk
 * database family "nightserver" over MCIUtil's shared connection. Before each send the request
 * registers ForwardSipResultEvent on the connection and adds this singleton as a listener.
 * onManagerEvent then passes each such event's result string to the phone helper's global
 * listener. Both requests print any failure and return null instead of throwing.
 */
package com.dordetia.jsoa.mci;

import android.content.SharedPreferences;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerEventListener;
import org.asteriskjava.manager.action.DbDelAction;
import org.asteriskjava.manager.action.DbPutAction;
import org.asteriskjava.manager.event.ManagerEvent;
import org.asteriskjava.manager.response.ManagerResponse;

public class SipForwardManager implements ManagerEventListener {
    /**
     * Taken from CmaSipPhoneHelper once, at class initialisation; it is also what MCIUtil keeps if
     * MCIUtil's instance does not exist yet.
     */
    private static SharedPreferences sharedPrefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
    private static volatile SipForwardManager instance = null;

    private SipForwardManager() {
    }

    public static SipForwardManager getInstance() {
        if (instance == null) {
            synchronized (SipForwardManager.class) {
                if (instance == null) {
                    instance = new SipForwardManager();
                }
            }
        }
        return instance;
    }

    public ManagerResponse enableForward(String sipForwardNumber)
    {
        ManagerResponse response = null;
        DbPutAction dbPutAction = null;
        try {
            DordetiaLog.e("SipForwardEvent:", "发送设置Action");

            dbPutAction = new DbPutAction();
            dbPutAction.setFamily("nightserver");
            // The key is the stored "username" and the value is the number calls should go to.
            dbPutAction.setKey(sharedPrefs.getString("username",""));
            dbPutAction.setVal(sipForwardNumber);

            ManagerConnection connection = MCIUtil.getInstance(sharedPrefs).getConnection("on");

            connection.registerUserEventClass(ForwardSipResultEvent.class);
            connection.addEventListener(this);

            // Uses the library's default timeout; a failure here or in getConnection leaves
            // response null, so callers must handle a null return.
            response = connection.sendAction(dbPutAction);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public ManagerResponse cancelForward(String number)
    {
        ManagerResponse response = null;
        DbDelAction dbDelAction = null;
        try {
            DordetiaLog.e("SipForwardEvent:", "发送取消Action");

            dbDelAction = new DbDelAction();
            dbDelAction.setFamily("nightserver");
            dbDelAction.setKey(sharedPrefs.getString("username", ""));

            ManagerConnection connection = MCIUtil.getInstance(sharedPrefs).getConnection("on");

            connection.registerUserEventClass(ForwardSipResultEvent.class);
            connection.addEventListener(this);

            response = connection.sendAction(dbDelAction);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void onManagerEvent(ManagerEvent event) {
        // Other events on the shared connection are ignored here.
        if (event instanceof ForwardSipResultEvent) {
            String result = ((ForwardSipResultEvent) event).getForwardResult();
            CmaSipPhoneHelper.getInstance().getGlobalListener().onForwardSipResult(result);
        }
    }
}
