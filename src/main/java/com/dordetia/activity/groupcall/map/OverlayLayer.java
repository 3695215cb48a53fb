/*
 * Base for a Baidu map layer: a subclass supplies OverlayOptions through buildOverlayOptions, and
 * redraw replaces whatever this layer drew before. The Overlay handles returned by the map are
 * kept so clearOverlays can remove them and zoomToFit can frame them. The marker and polyline
 * click callbacks are left for subclasses to implement. With a null map, all three methods do
 * nothing.
 */
package com.dordetia.activity.groupcall.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayLayer implements
		BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {

	BaiduMap map = null;
	private List<OverlayOptions> options = null;
	/**
	 * Holds only the overlays this layer added, so clearing never touches other layers on the same
	 * map.
	 */
	List<Overlay> overlays = null;

	public OverlayLayer(BaiduMap map) {
		this.map = map;
		if (options == null) {
			options = new ArrayList<OverlayOptions>();
		}
		if(overlays == null) {
			overlays = new ArrayList<Overlay>() ;
		}
	}

	public abstract List<OverlayOptions> buildOverlayOptions();

	public final void redraw() {
		if (map != null) {
			clearOverlays();
			// buildOverlayOptions is called twice per redraw, so it should be cheap and return the
			// same content both times; a null result draws nothing.
			if (this.buildOverlayOptions() != null) {
				options.addAll(this.buildOverlayOptions());
			}
			for (OverlayOptions overlayOptions : options) {
				overlays.add(map.addOverlay(overlayOptions));
			}
		}
	}

	public final void clearOverlays() {
		if (map != null) {
			for (Overlay object : overlays) {
				object.remove();
			}
			// Options are cleared with the overlays, so a redraw never re-adds stale options.
			options.clear();
			overlays.clear();
		}
	}

	public void zoomToFit() {
		// Only markers and polyline points widen the bounds; other overlay types are skipped, and
		// an empty layer leaves the view unchanged.
		if(map != null && overlays.size() > 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();  
			for(Overlay overlay : overlays) {
				// Markers and polyline points contribute to the bounds.
				if(overlay instanceof Marker) {
					builder.include(((Marker)overlay).getPosition());
				} else if(overlay instanceof Polyline) {
					for(LatLng point : ((Polyline)overlay).getPoints()) {
						builder.include(point);
					}
				}
			}
			map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
		}
	}

}
