/*
 * Asterisk-Java manager event carrying a forward result string and keeping its own privilege value
 * through the overridden accessors; SipForwardManager registers this class on the connection and
 * passes getForwardResult() on to the phone helper.
 */
package com.dordetia.jsoa.mci;

import org.asteriskjava.manager.event.ManagerEvent;

public class ForwardSipResultEvent extends ManagerEvent {
    /**
     * Privilege
     * */
    private String privilegeValue;

    @Override
    public String getPrivilege() {
        return privilegeValue;
    }

    @Override
    public void setPrivilege(String privilegeValue) {
        this.privilegeValue = privilegeValue;
    }

    private String forwardResult;
    public  String getForwardResult(){return forwardResult;}
    public  void setForwardResult(String forwardResult){this.forwardResult = forwardResult;}
    public ForwardSipResultEvent(Object source) {
        super(source);
    }
}
