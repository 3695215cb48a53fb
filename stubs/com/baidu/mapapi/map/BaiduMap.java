// Stand-in for the Baidu map SDK's BaiduMap (the map a MapView shows): keeps the overlays added
// to it, its current status and the my-location layer, and passes the view's gestures to the
// listeners. Status changes made in code apply at once (no animation) and report no gesture.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus mapStatus = new MapStatus(0f, new LatLng(0, 0), 12f);
	boolean myLocationEnabled = false;
	MyLocationData myLocationData = null;
	private OnMapLoadedCallback loadedCallback;
	private boolean loaded = false;
	OnMarkerClickListener markerClickListener;
	OnMapClickListener mapClickListener;
	OnMapLongClickListener mapLongClickListener;
	OnMapDoubleClickListener mapDoubleClickListener;
	OnMapStatusChangeListener statusChangeListener;

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnPolylineClickListener {
		boolean onPolylineClick(Polyline polyline);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		/** This stand-in has no POI layer, so it never calls this. */
		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapDoubleClickListener {
		void onMapDoubleClick(LatLng point);
	}

	/** Gesture-driven changes: start (both forms, reason 1 = gesture), each change, finish. */
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChangeStart(MapStatus status, int reason);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	BaiduMap(MapView view) {
		this.view = view;
	}

	public final Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		view.invalidate();
	}

	/** Removes every overlay. */
	public final void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		view.invalidate();
	}

	void changed() {
		view.invalidate();
	}

	public final void setMapStatus(MapStatusUpdate update) {
		if (update != null) {
			mapStatus = update.applyTo(mapStatus, view);
			view.invalidate();
		}
	}

	public final void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public final MapStatus getMapStatus() {
		return mapStatus;
	}

	/** A status change made by a gesture of the view, reported to the status listener. */
	void gestureStatus(MapStatusUpdate update, boolean start, boolean finish) {
		if (start && statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(mapStatus);
			statusChangeListener.onMapStatusChangeStart(mapStatus, 1);
		}
		if (update != null) {
			mapStatus = update.applyTo(mapStatus, view);
			view.invalidate();
			if (statusChangeListener != null) {
				statusChangeListener.onMapStatusChange(mapStatus);
			}
		}
		if (finish && statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeFinish(mapStatus);
		}
	}

	public final void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public final void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.invalidate();
	}

	/** The callback runs once the view has its size. */
	public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
		if (loaded && callback != null) {
			callback.onMapLoaded();
		}
	}

	void viewSized() {
		if (!loaded) {
			loaded = true;
			if (loadedCallback != null) {
				loadedCallback.onMapLoaded();
			}
		}
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public final void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
		mapDoubleClickListener = listener;
	}

	public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}
}
