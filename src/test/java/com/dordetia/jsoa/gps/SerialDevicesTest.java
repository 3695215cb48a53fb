package com.dordetia.jsoa.gps;

import static org.junit.Assert.assertEquals;

import android.preference.EditTextPreference;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.ShellRun;
import com.dordetia.activity.clusterconfig.HeartrateInfoUpdateSetting;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.SipPeer;
import com.dordetia.util.HeartrateInfoUpdateUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Devices on serial ports, opened at start by their prefs. The BeiDou receiver (haveBDGPSCom): its RMC sentences give
 * the position, and what dispatch sends it (a $$gpsJZ correction by SIP MESSAGE, the GPS differential data polled
 * from the server) is written to it. The CO sensor (haveCOCom) and the heart-rate band (haveHeartrateCom): their
 * frames give the readings that the app keeps for its reports; the heart rate's report reaches the server.
 */
@RunWith(AppTestRunner.class)
public class SerialDevicesTest {
    @Test
    public void readingsAndWhatDispatchSendsTheReceiver() throws Exception {
        ShellRun run = new ShellRun();
        SipPeer peer = null;
        File device = File.createTempFile("bdgps", ".tty"), co = File.createTempFile("cosensor", ".tty");
        File heart = File.createTempFile("heart", ".tty");
        try {
            run.prefs.edit().putBoolean("haveBDGPSCom", true)
                    .putString("bdgpsComName", device.getPath()).putBoolean("isGPSChaFen", true)
                    .putString("gps_chafen_update_timespace", "1").putBoolean("haveCOCom", true).putString("coComName", co.getPath())
                    .putBoolean("haveHeartrateCom", true).putString("heartrateComName", heart.getPath()).commit();
            run.session("1003", "pass1003");

            // the receiver's fixes, one read each; the position is the trimmed mean of the last ten
            for (int i = 0; i < 12; i++) {
                try (FileOutputStream out = new FileOutputStream(device, true)) {
                    out.write("$GNRMC,081836,A,3130.5000,N,12128.2000,E,0.0,0.0,161226,,,A*6A\r\n".getBytes(StandardCharsets.US_ASCII));
                }
                Thread.sleep(300);
            }
            GPSDataModel model = GPSDataModel.getInstance();
            ShellRun.await("the position", () -> Math.abs(model.lat - 31.508333) < 1e-5);
            assertEquals(121.47, model.lon, 1e-5);

            // CO: 0xFF, 3 bytes, the concentration (300), range, checksum; heart rate: 84 bytes, XOR of bytes 0-7 at 8, rate at 73
            Files.write(co.toPath(), new byte[] {-1, (byte) 0x86, 0, 0, 1, 44, 3, (byte) 0xE8, 0x62}, StandardOpenOption.APPEND);
            byte[] band = new byte[84];
            band[0] = -1;
            band[8] = -1;
            band[73] = 72;
            Files.write(heart.toPath(), band, StandardOpenOption.APPEND);
            ShellRun.await("the CO reading", () -> JsoaGlobalVar.carbonMonoxide == 300);
            ShellRun.await("the heart rate", () -> String.valueOf(JsoaGlobalVar.heartrateJson).contains("\"heartrate\":\"72\""));
            // its report, set on its setting screen to every second, reaches the server
            HeartrateInfoUpdateSetting setting = Robolectric.buildActivity(HeartrateInfoUpdateSetting.class).setup().get();
            ((EditTextPreference) setting.findPreference("heartrate_info_update_timespace")).setText("1");
            ShellRun.await("the heart-rate report", () -> run.server.reports("/smallApps/envHeartReqort", "1003").stream()
                    .anyMatch(r -> r.get("data").contains("\"heartrate\":\"72\"")));
            HeartrateInfoUpdateUtil.getInstance().stopUpdate();

            // dispatch's correction, as text, and the differential data polled from the server, as hex
            peer = new SipPeer("1004", "pass1004", run.sipPort);
            peer.register();
            peer.textType = "cmt/np";
            assertEquals(200, peer.send("MESSAGE", "1003", null, null, "$$gpsJZ{\"d\":\"$CFGJZ,1\",\"type\":\"tex\"}").getStatusCode());
            ShellRun.await("the correction and the differential data", () -> {
                String written = new String(Files.readAllBytes(device.toPath()), StandardCharsets.US_ASCII);
                return written.contains("$CFGJZ,1") && written.contains("$RTCD");
            });
        } finally {
            if (peer != null) {
                peer.close();
            }
            run.stop();
        }
    }
}
