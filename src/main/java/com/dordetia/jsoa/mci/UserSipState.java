/*
 * Asks Asterisk for the extension state of a SIP id in context "from-internal" through MCIUtil and
 * returns the response's "status" attribute as a string.
 */
package com.dordetia.jsoa.mci;

import android.content.SharedPreferences;

import org.asteriskjava.manager.action.ExtensionStateAction;
import org.asteriskjava.manager.response.ManagerResponse;

public class UserSipState {
    private SharedPreferences sp = null;
    public UserSipState(SharedPreferences sp){
        this.sp = sp;
    }
    public String getUserSipState(String sipId){

        ExtensionStateAction extensionStateAction = null;
        ManagerResponse response = null;
        // "-1" is returned when anything in the query throws, including connection errors wrapped
        // by execCommand.
        String STATE = "-1";
        try {
            //对sip进行查询
            extensionStateAction = new ExtensionStateAction();
            extensionStateAction.setContext("from-internal");
            extensionStateAction.setExten(sipId);
            extensionStateAction.setActionId("135");
            response = MCIUtil.getInstance(sp).execCommand(extensionStateAction);

            String getStatus = response.getAttribute("status");
            STATE = getStatus;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return STATE;
    }
}
