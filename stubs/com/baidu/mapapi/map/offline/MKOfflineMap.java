// Stand-in for the Baidu map SDK's MKOfflineMap (download of offline city map packages). The map
// stand-in draws no tiles and has no package server, so it offers no city: the hot-city list is
// empty, no download starts and there is no download state to report.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOfflineMap {

	public boolean init(MKOfflineMapListener listener) {
		return true;
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		return new ArrayList<MKOLSearchRecord>();
	}

	/** Starts a city's download: false, no city is offered. */
	public boolean start(int cityID) {
		return false;
	}

	public boolean pause(int cityID) {
		return false;
	}

	/** Download state of a city: null, nothing is downloaded. */
	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return null;
	}

	public void destroy() {
	}
}
