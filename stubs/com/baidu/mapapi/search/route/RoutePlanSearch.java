// Stand-in for the Baidu search SDK's RoutePlanSearch. It has no road network: a walking or
// driving search answers, on the main thread as the SDK does, with one route line of one step
// straight from the start to the end point; without both points it answers RESULT_NOT_FOUND.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutePlanSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/** Releases the search: answers still pending no longer reach the listener. */
	public void destroy() {
		listener = null;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
		LatLng from = location(option.from);
		LatLng to = location(option.to);
		if (from != null && to != null) {
			lines.add(new WalkingRouteLine(RouteNode.location(from), RouteNode.location(to), straight(from, to)));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(new WalkingRouteResult(outcome(lines), lines));
				}
			}
		});
		return true;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
		LatLng from = location(option.from);
		LatLng to = location(option.to);
		if (from != null && to != null) {
			lines.add(new DrivingRouteLine(RouteNode.location(from), RouteNode.location(to), straight(from, to)));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(new DrivingRouteResult(outcome(lines), lines));
				}
			}
		});
		return true;
	}

	private static LatLng location(PlanNode node) {
		return node == null ? null : node.location;
	}

	private static List<RouteStep> straight(LatLng from, LatLng to) {
		List<RouteStep> steps = new ArrayList<RouteStep>();
		steps.add(new RouteStep(Arrays.asList(from, to)));
		return steps;
	}

	private static SearchResult.ERRORNO outcome(List<?> lines) {
		return lines.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
	}
}
