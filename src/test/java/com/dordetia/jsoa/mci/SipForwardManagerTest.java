package com.dordetia.jsoa.mci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.ShellRun;
import com.dordetia.sip.SipPeer;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.SipPhone;
import javax.sip.Dialog;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Call forwarding and extension state over the Asterisk manager port of the stand-in server: 1003 forwards its
 * calls to 1004, 1002 calls 1003 and reaches 1004, whose state reads in use, then idle.
 */
@RunWith(AppTestRunner.class)
public class SipForwardManagerTest {
    private ShellRun run;
    private SipPeer to, from;

    @After
    public void stop() {
        if (to != null) {
            to.close();
        }
        if (from != null) {
            from.close();
        }
        run.stop();
    }

    @Test
    public void callsAreForwardedWhileTheForwardIsSet() throws Exception {
        run = new ShellRun(); // its AMI port is the app's mci.port
        run.prefs.edit().putString("mci.username", "admin").putString("mci.password", "amipass").commit();
        run.session("1003", "pass1003");
        SipPhone phone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();
        to = new SipPeer("1004", "pass1004", run.sipPort);
        from = new SipPeer("1002", "pass1002", run.sipPort);
        assertEquals(200, to.register().getStatusCode());
        assertEquals(200, from.register().getStatusCode());

        phone.setForwardSipNum("1004");
        assertEquals(200, from.send("INVITE", "1003", null, null, from.sdp()).getStatusCode());
        assertNotNull(to.await("INVITE", 5000));
        UserSipState state = new UserSipState(CmaSipPhoneHelper.getInstance().getSharedPreferences());
        assertEquals("1", state.getUserSipState("1004"));
        Dialog call = from.dialogs.get(from.dialogs.size() - 1);
        from.send("BYE", null, call, null, null);
        assertEquals("0", state.getUserSipState("1004"));
        assertEquals("4", state.getUserSipState("1001")); // not registered
    }
}
