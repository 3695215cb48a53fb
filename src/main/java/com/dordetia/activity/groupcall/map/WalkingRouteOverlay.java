package com.dordetia.activity.groupcall.map;

import com.baidu.mapapi.map.BaiduMap;
import com.dordetia.activity.R;

/** Walking route layer: a green line and the walking start icon. */
public class WalkingRouteOverlay extends RouteOverlay {

	public WalkingRouteOverlay(BaiduMap map) {
		super(map, 0xFF43A047, R.drawable.dordetia_ptt_gis_walk_route);
	}
}
