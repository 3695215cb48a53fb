// Stand-in for the Baidu map SDK's MapStatus: where the map looks (centre, zoom level, rotation).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
	public final float rotate;
	public final LatLng target;
	public final float zoom;

	MapStatus(float rotate, LatLng target, float zoom) {
		this.rotate = rotate;
		this.target = target;
		this.zoom = zoom;
	}
}
