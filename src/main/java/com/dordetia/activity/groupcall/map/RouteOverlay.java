package com.dordetia.activity.groupcall.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.RouteLine;
import com.dordetia.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Route layer: a line through the way points of every step, and a marker at the start and at the
 * end (under the screen's own labels, which are drawn at zIndex 9). The line's colour and the start
 * icon tell the kinds of route apart.
 */
public class RouteOverlay extends OverlayLayer {

	private final int color;
	private final int startIcon;
	private RouteLine routeLine = null;

	protected RouteOverlay(BaiduMap map, int color, int startIcon) {
		super(map);
		this.color = color;
		this.startIcon = startIcon;
	}

	public void setData(RouteLine routeLine) {
		this.routeLine = routeLine;
	}

	@Override
	public List<OverlayOptions> buildOverlayOptions() {
		if (routeLine == null) {
			return null;
		}
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		List<LatLng> points = new ArrayList<LatLng>();
		for (RouteStep step : routeLine.getAllStep()) {
			points.addAll(step.getWayPoints());
		}
		if (points.size() > 1) {
			options.add(new PolylineOptions().points(points).color(color).width(10));
		}
		options.add(new MarkerOptions().position(routeLine.getStarting().getLocation())
				.icon(BitmapDescriptorFactory.fromResource(startIcon)));
		options.add(new MarkerOptions().position(routeLine.getTerminal().getLocation())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.route_select_poiont)));
		return options;
	}

	/** A click on one of this layer's markers is taken; others are left to the map. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return overlays.contains(marker);
	}

	@Override
	public boolean onPolylineClick(Polyline polyline) {
		return overlays.contains(polyline);
	}
}
