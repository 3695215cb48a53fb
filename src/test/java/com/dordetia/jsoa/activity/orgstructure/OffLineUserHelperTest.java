package com.dordetia.jsoa.activity.orgstructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordetia.activity.AppTestRunner;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Offline LAN mode on one machine: the setting offline_lan_address points the broadcast and the local-address probe
 * at loopback; a second terminal on 127.0.0.2 announces itself, is answered and listed, then leaves.
 */
@RunWith(AppTestRunner.class)
public class OffLineUserHelperTest {
    @Test
    public void aLanTerminalIsAnsweredListedAndDropped() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit()
                .putString("offline_lan_address", "127.0.0.1").commit();
        CmaSipPhoneHelper.getInstance().setContext(RuntimeEnvironment.getApplication());
        OffLineUserHelper helper = OffLineUserHelper.getInstance();
        try (DatagramSocket other = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
            other.setSoTimeout(5000);
            assertEquals("127.0.0.1", helper.getLocalIP());
            byte[] login = "login,Lan2".getBytes(StandardCharsets.UTF_8);
            other.send(new DatagramPacket(login, login.length, InetAddress.getByName("127.0.0.1"), 5070));
            DatagramPacket answer = new DatagramPacket(new byte[100], 100);
            other.receive(answer);
            assertEquals("hello,127.0.0.1", new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8));
            for (int i = 0; i < 100 && !helper.getMapUsers().containsKey("Lan2"); i++) {
                Thread.sleep(50);
            }
            assertEquals("127.0.0.2", helper.getMapUsers().get("Lan2").getOutlineTitle());

            byte[] logout = "logout,Lan2".getBytes(StandardCharsets.UTF_8);
            other.send(new DatagramPacket(logout, logout.length, InetAddress.getByName("127.0.0.1"), 5070));
            for (int i = 0; i < 100 && helper.getUsers().stream().anyMatch(u -> "127.0.0.2".equals(u.getOutlineTitle())); i++) {
                Thread.sleep(50);
            }
            assertTrue(helper.getUsers().stream().noneMatch(u -> "127.0.0.2".equals(u.getOutlineTitle())));
        } finally {
            helper.release();
        }
    }
}
