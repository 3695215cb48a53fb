// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map status, made by
// MapStatusUpdateFactory and applied by BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	/** New centre, or null to keep the current one. */
	private final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}

	MapStatus applyTo(MapStatus status) {
		if (target == null) {
			return status;
		}
		return new MapStatus(status.rotate, target, status.zoom);
	}
}
