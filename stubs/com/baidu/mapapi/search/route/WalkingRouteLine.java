// Stand-in for the Baidu search SDK's WalkingRouteLine: a planned walking route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class WalkingRouteLine extends RouteLine {
	WalkingRouteLine(RouteNode starting, RouteNode terminal, List<RouteStep> steps) {
		super(starting, terminal, steps);
	}
}
