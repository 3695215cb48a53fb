package com.dordetia.activity.groupcall.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapProbe;
import com.baidu.mapapi.map.MapView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.R;
import com.dordetia.activity.groupcall.GroupTab;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The group map from the PTT screen's map button, on the Baidu stand-in: own marker, the other member's polled
 * position, a shared destination with its distance, walking and driving routes, zoom and PTT on the map.
 */
@RunWith(AppTestRunner.class)
public class MapActivityTest {

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void markersDestinationRoutesZoomAndTalk() throws Exception {
        try (final GroupTab t = GroupTab.login()) {
            // 1004 reports a position (WGS-84), which the map polls over HTTP
            assertEquals(200, t.peer.send("MESSAGE", "90001", null, null,
                    "$51{\"type\":\"ugps\",\"user\":\"1004\",\"time\":1,\"lon\":\"104.100000\",\"lat\":\"30.700000\",\"hig\":\"0\"}").getStatusCode());
            ShadowLocationManager gps = Shadows.shadowOf((LocationManager) t.app.getSystemService(Context.LOCATION_SERVICE));
            gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

            t.main.findViewById(R.id.menu_map_button_include).performClick();
            final MapActivity map = (MapActivity) t.open(MapActivity.class);
            final BaiduMap baidu = ((MapView) map.findViewById(R.id.baidu_map)).getMap();
            Location me = new Location(LocationManager.GPS_PROVIDER);
            me.setLatitude(30.60);
            me.setLongitude(104.00);
            me.setTime(System.currentTimeMillis());
            gps.simulateLocation(me);
            GroupTab.until("own and member markers", () -> MapProbe.markerNear(baidu, 30.60, 104.00, 0.02)
                    && MapProbe.markerNear(baidu, 30.70, 104.10, 0.02));

            assertEquals(200, t.peer.send("MESSAGE", "1003", null, null, "$$000052{Gate,30.65,104.05,9002}").getStatusCode());
            GroupTab.until("destination", () -> map.destinationMarker != null);
            assertEquals(30.65, map.destinationMarker.getPosition().latitude, 1e-9);
            assertTrue(MapProbe.tap(baidu, map.destinationMarker));
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("距离我:"));

            map.findViewById(R.id.walking_route).performClick();
            GroupTab.until("walking route", () -> MapProbe.polylines(baidu) == 1);
            map.findViewById(R.id.drive_route).performClick();
            GroupTab.until("driving route instead", () -> MapProbe.polylines(baidu) == 1);
            map.findViewById(R.id.drive_route).performClick();
            assertEquals(0, MapProbe.polylines(baidu));

            float zoom = baidu.getMapStatus().zoom;
            map.findViewById(R.id.gis_zoomin).performClick();
            assertEquals(zoom + 1, baidu.getMapStatus().zoom, 1e-6);
            map.findViewById(R.id.gis_zoomout).performClick();
            map.findViewById(R.id.gis_zoomout).performClick();
            assertEquals(zoom - 1, baidu.getMapStatus().zoom, 1e-6);

            touch(map.findViewById(R.id.map_talk), MotionEvent.ACTION_DOWN);
            GroupTab.until("floor from the map", () -> "1003".equals(t.server.talker("9002")));
            touch(map.findViewById(R.id.map_talk), MotionEvent.ACTION_UP);
            GroupTab.until("freed from the map", () -> t.server.talker("9002") == null);

            assertEquals(200, t.peer.send("MESSAGE", "1003", null, null, "$$000057{9002}").getStatusCode());
            GroupTab.until("destination removed", () -> map.destinationMarker == null);
            assertNotNull(baidu.getMapStatus().target);
        }
    }
}
