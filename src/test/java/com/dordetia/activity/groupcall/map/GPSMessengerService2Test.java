package com.dordetia.activity.groupcall.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.groupcall.GroupTab;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

/** Position reporting: started by the login, it sends the $51 message every gpstimespace seconds to each sendto number. */
@RunWith(AppTestRunner.class)
public class GPSMessengerService2Test {

    @Test
    public void loginStartsReportingToEachTarget() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit()
                .putString("gpstimespace", "1").putString("sendto", "90001,1004").commit();
        ShadowLocationManager gps = Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        try (final GroupTab t = GroupTab.login()) {
            final String url = "http://127.0.0.1:" + t.httpPort + "/api/userapi/gps?action=api&sipnum=1003";
            final Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30.60);
            fix.setLongitude(104.00);
            String reported = "";
            // the smoothing gives a position from the tenth fix on; fixes and sends come once a (looper) second
            for (int i = 0; i < 40 && !reported.contains("\"lat\""); i++, Thread.sleep(100)) {
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                gps.simulateLocation(fix);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                try (InputStream in = new URL(url).openStream()) {
                    reported = new String(in.readAllBytes(), "UTF-8");
                }
            }
            assertTrue("nothing reported", reported.contains("\"lat\""));
            JSONObject p = new JSONArray(reported).getJSONObject(0);
            assertEquals("ugps", p.getString("type"));
            assertEquals(30.60, Double.parseDouble(p.getString("lat")), 0.001);
            assertEquals(104.00, Double.parseDouble(p.getString("lon")), 0.001);
            String toPeer = t.peer.await("MESSAGE", 5000);
            assertNotNull(toPeer);
            assertTrue(toPeer, toPeer.startsWith("MESSAGE $51{") && toPeer.contains("\"user\":1003"));
        }
    }
}
