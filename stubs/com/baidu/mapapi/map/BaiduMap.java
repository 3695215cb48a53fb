// Stand-in for the Baidu map SDK's BaiduMap (the map a MapView shows): keeps the overlays added
// to it and its current status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus mapStatus = new MapStatus(0f, new LatLng(0, 0), 12f);

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnPolylineClickListener {
		boolean onPolylineClick(Polyline polyline);
	}

	BaiduMap() {
	}

	public final Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	public final void setMapStatus(MapStatusUpdate update) {
		if (update != null) {
			mapStatus = update.applyTo(mapStatus);
		}
	}

	public final MapStatus getMapStatus() {
		return mapStatus;
	}
}
