// Stand-in for the Baidu map SDK's PolylineOptions: points, colour and width of a Polyline.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	private List<LatLng> points = new ArrayList<LatLng>();
	private int color = 0xFF000000;
	private int width = 5;

	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/** Line width in pixels. */
	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Polyline(points, color, width);
	}
}
