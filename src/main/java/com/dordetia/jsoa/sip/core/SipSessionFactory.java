/*
 * A process-wide singleton that owns the one JAIN SIP stack, created and started from the first
 * profile it is given, and hands out SipSession objects built on that stack. Creating a session
 * first releases the previous one on the stack, so it keeps at most one live session. Failures are
 * logged and returned as null, not thrown.
 */
package com.dordetia.jsoa.sip.core;

import javax.sip.SipException;
import javax.sip.SipFactory;
import javax.sip.SipStack;

import android.text.TextUtils;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.Properties;

/**
 * SipSessionFactory 单例，持有同一个 SIP 协议栈
 *
 */
public final class SipSessionFactory {
    private SipSession sipManager = null;

    private static SipSessionFactory instance = null;

    private SipStack sipStack = null;

	/**
	 * Creates and starts the SIP stack for the given profile.
	 */
    private SipSessionFactory(SipProfile profile) throws SipException {
        sipStack = createSipStack(profile);
        sipStack.start();
        DordetiaLog.v("SipSessionFactory", "sipStack start");
    }

    /**
     * The profile matters only on the first successful call; later calls return the existing
     * instance and ignore it. If building the stack throws, null is returned and instance stays
     * null, so the next call tries again.
     */
    public static synchronized SipSessionFactory getInstance(SipProfile context) {
        try {
            if (instance == null) {
                instance = new SipSessionFactory(context);
            }
            return instance;  //getInstance返回创建的SipSessionFactory
        } catch (Exception e2) {
            DordetiaLog.e("SipSessionFactory", e2.toString());
        }
        return null;
    }

    /**
     * The old session is released before the new one is built; a failure in that release is logged
     * and does not stop the new session from being created.
     */
    public SipSession createSipManager(SipProfile profile,
                                       SipSessionController controller) {
        if (sipManager != null) {
            try {
                sipManager.release(sipStack);
            } catch (Exception e1) {
                DordetiaLog.e("SipSessionFactory", e1.toString(), e1);
            }
        }
        try {
            sipManager = new SipSession(profile, sipStack, controller);
        } catch (Exception e1) {
            DordetiaLog.e("SipSessionFactory", e1.toString(), e1);
            return null;
        }
        DordetiaLog.v("SipSessionFactory", "create SipManager");
        return sipManager;
    }

    /**
     * Null is ignored; release errors are logged, not thrown.
     */
    public void releaseSipManager(SipSession sm) {
        if (sm != null) {
            try {
                sm.release(sipStack);
            } catch (Exception e2) {
                DordetiaLog.e("SipSessionFactory", e2.toString());
            }
        }
    }

    private SipStack createSipStack(SipProfile profile) throws SipException {
        SipFactory sipFactory = SipFactory.getInstance();
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", buildStackName());
        // NIST stack settings: a one-thread pool, aggressive cleanup, and 2048-byte UDP buffers
        // for sending and receiving.
        properties.setProperty("gov.nist.javax.sip.THREAD_POOL_SIZE",
                "1");
        properties.setProperty("gov.nist.javax.sip.AGGRESSIVE_CLEANUP", "true");
        properties.setProperty("gov.nist.javax.sip.RECEIVE_UDP_BUFFER_SIZE", "2048");
        properties.setProperty("gov.nist.javax.sip.SEND_UDP_BUFFER_SIZE", "2048");

        String obproxy = profile.getOutboundProxy();  //Outbound
        if (!TextUtils.isEmpty(obproxy)) {
            DordetiaLog.v("SipSessionFactory", "outboundProxy is " + obproxy);
            // The proxy string takes the form host:port/protocol, for example proxy:5060/UDP.
            StringBuffer b= new StringBuffer(obproxy).append(":").append(profile.getPort());
            b.append("/").append(profile.getProtocol());
            
            // With port 12345 in the profile, no outbound proxy is set, even when one is
            // configured.
            if (profile.getPort() != 12345) {
            	properties.setProperty("javax.sip.OUTBOUND_PROXY", b.toString());
            }
        }

        return sipFactory.createSipStack(properties);
    }

    /**
     * The current time makes a fresh name each time a stack is built.
     */
    private String buildStackName() {
        return "dordetia-stack-" + System.currentTimeMillis();
    }
}
