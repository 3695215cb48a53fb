package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** Test helper: what the stand-in map holds, and its marker taps, for tests of the screens that draw on it. */
public final class MapProbe {
    private MapProbe() {
    }

    public static List<Overlay> overlays(BaiduMap map) {
        return new ArrayList<Overlay>(map.overlays);
    }

    /** Whether a marker lies within the tolerance (degrees) of the point. */
    public static boolean markerNear(BaiduMap map, double lat, double lon, double tolerance) {
        for (Overlay o : overlays(map)) {
            if (o instanceof Marker && Math.abs(((Marker) o).getPosition().latitude - lat) < tolerance
                    && Math.abs(((Marker) o).getPosition().longitude - lon) < tolerance) {
                return true;
            }
        }
        return false;
    }

    public static int polylines(BaiduMap map) {
        int n = 0;
        for (Overlay o : overlays(map)) {
            n += o instanceof Polyline ? 1 : 0;
        }
        return n;
    }

    /** A tap on the marker, as the view passes it to the map's marker listener. */
    public static boolean tap(BaiduMap map, Marker marker) {
        return map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker);
    }
}
