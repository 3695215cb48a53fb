package com.dordetia.activity.groupcall.map;

import com.baidu.mapapi.map.BaiduMap;
import com.dordetia.activity.R;

/** Driving route layer: a blue line and the driving start icon. */
public class DrivingRouteOverlay extends RouteOverlay {

	public DrivingRouteOverlay(BaiduMap map) {
		super(map, 0xFF1E88E5, R.drawable.dordetia_ptt_gis_drive_route);
	}
}
