/*
 * Carries a SipProfile, fixed at construction, and an isNewRegister flag. The initializer of true
 * is always overwritten by the constructor argument, and setNewRegister can change the flag later.
 */
package com.dordetia.jsoa.sip.event;

import com.dordetia.jsoa.sip.core.SipProfile;

/**
 * 注册事件 注册参数
 *
 */
public class RegisterEvent {
    private final SipProfile sipProfile;
    private boolean isNewRegister = true;

    public RegisterEvent(SipProfile sipProfile, boolean isNewRegister) {
        this.sipProfile = sipProfile;
        this.isNewRegister = isNewRegister;
    }

    public boolean isNewRegister() {
        return isNewRegister;
    }

    public void setNewRegister(boolean isNewRegister) {
        this.isNewRegister = isNewRegister;
    }

    public SipProfile getSipProfile() {
        return sipProfile;
    }
}
