// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map status, made by
// MapStatusUpdateFactory and applied by BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 21f;

	/** New centre, or null to keep the current one. */
	private final LatLng target;
	/** New zoom level, or NaN to keep the current one. */
	private final float zoom;
	/** Added to the zoom level. */
	private final float zoomBy;
	/** Box to show whole, or null. */
	private final LatLngBounds bounds;

	MapStatusUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
		this.bounds = bounds;
	}

	MapStatus applyTo(MapStatus status, MapView view) {
		LatLng newTarget = target != null ? target : status.target;
		float newZoom = Float.isNaN(zoom) ? status.zoom + zoomBy : zoom;
		if (bounds != null && bounds.northeast != null) {
			newTarget = bounds.getCenter();
			newZoom = view.zoomToShow(bounds, status.zoom);
		}
		newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
		return new MapStatus(status.rotate, newTarget, newZoom);
	}
}
