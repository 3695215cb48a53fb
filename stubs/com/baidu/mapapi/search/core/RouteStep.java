// Stand-in for the Baidu search SDK's RouteStep: one leg of a route line, through its way points.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteStep {
	private final List<LatLng> wayPoints;

	public RouteStep(List<LatLng> wayPoints) {
		this.wayPoints = new ArrayList<LatLng>(wayPoints);
	}

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}
}
