// Stand-in for the Baidu map SDK's MapView: a layout-inflatable view owning one BaiduMap. It draws
// no map tiles: on a plain ground it draws the overlays (lines, marker icons) and the my-location
// layer in Web-Mercator projection around the map status, a scale bar and zoom buttons. Dragging
// pans, a double tap zooms in, taps and long presses go to the map's listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MapView extends FrameLayout {
	private static final double EARTH_CIRCUMFERENCE = 40075016.686;
	private final BaiduMap map = new BaiduMap(this);
	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final LinearLayout zoomControls;
	private final GestureDetector gestures;
	/** Top-left corner of the scale bar; null puts it at the bottom left. */
	private Point scalePosition = null;
	private boolean panning = false;
	private boolean paused = false;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFEDEAE2);
		density = getResources().getDisplayMetrics().density;
		zoomControls = new LinearLayout(context);
		zoomControls.setOrientation(LinearLayout.VERTICAL);
		zoomControls.addView(zoomButton(context, "+", MapStatusUpdateFactory.zoomIn()));
		zoomControls.addView(zoomButton(context, "-", MapStatusUpdateFactory.zoomOut()));
		addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Marker marker = markerAt(e.getX(), e.getY());
				if (marker != null) {
					if (map.markerClickListener != null) {
						map.markerClickListener.onMarkerClick(marker);
					}
				} else if (map.mapClickListener != null) {
					map.mapClickListener.onMapClick(toLatLng(e.getX(), e.getY()));
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (map.mapDoubleClickListener != null) {
					map.mapDoubleClickListener.onMapDoubleClick(toLatLng(e.getX(), e.getY()));
				}
				map.gestureStatus(MapStatusUpdateFactory.zoomIn(), true, true);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (map.mapLongClickListener != null) {
					map.mapLongClickListener.onMapLongClick(toLatLng(e.getX(), e.getY()));
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				LatLng centre = toLatLng(getWidth() / 2f + dx, getHeight() / 2f + dy);
				map.gestureStatus(MapStatusUpdateFactory.newLatLng(centre), !panning, false);
				panning = true;
				return true;
			}
		});
	}

	private Button zoomButton(Context context, String text, final MapStatusUpdate update) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.gestureStatus(update, true, true);
			}
		});
		return button;
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		paused = false;
		invalidate();
	}

	public void onPause() {
		paused = true;
	}

	public void onDestroy() {
		map.clear();
	}

	public void setScaleControlPosition(Point position) {
		scalePosition = position == null ? null : new Point(position);
		invalidate();
	}

	public void showZoomControls(boolean show) {
		zoomControls.setVisibility(show ? VISIBLE : GONE);
	}

	// ---- projection (Web Mercator, 256 px tiles scaled by density; rotation is not drawn)

	private double worldSize(float zoom) {
		return 256 * Math.pow(2, zoom) * density;
	}

	private static double mercX(double lon) {
		return (lon + 180) / 360;
	}

	private static double mercY(double lat) {
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	float screenX(LatLng point) {
		MapStatus status = map.getMapStatus();
		return (float) ((mercX(point.longitude) - mercX(status.target.longitude)) * worldSize(status.zoom) + getWidth() / 2.0);
	}

	float screenY(LatLng point) {
		MapStatus status = map.getMapStatus();
		return (float) ((mercY(point.latitude) - mercY(status.target.latitude)) * worldSize(status.zoom) + getHeight() / 2.0);
	}

	LatLng toLatLng(float x, float y) {
		MapStatus status = map.getMapStatus();
		double size = worldSize(status.zoom);
		double mx = mercX(status.target.longitude) + (x - getWidth() / 2.0) / size;
		double my = mercY(status.target.latitude) + (y - getHeight() / 2.0) / size;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
	}

	/** Largest whole zoom level at which the bounds fill at most 80% of the view (zoom when unsized). */
	float zoomToShow(LatLngBounds bounds, float zoom) {
		double dx = mercX(bounds.northeast.longitude) - mercX(bounds.southwest.longitude);
		double dy = mercY(bounds.southwest.latitude) - mercY(bounds.northeast.latitude);
		if (getWidth() == 0 || getHeight() == 0 || (dx <= 0 && dy <= 0)) {
			return zoom;
		}
		double fit = Math.min(dx > 0 ? 0.8 * getWidth() / (256 * density * dx) : Double.MAX_VALUE,
				dy > 0 ? 0.8 * getHeight() / (256 * density * dy) : Double.MAX_VALUE);
		return (float) Math.floor(Math.log(fit) / Math.log(2));
	}

	// ---- drawing

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			map.viewSized();
		}
	}

	private List<Overlay> byZIndex() {
		List<Overlay> sorted = new ArrayList<Overlay>(map.overlays);
		Collections.sort(sorted, new Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				int za = a instanceof Marker ? ((Marker) a).zIndex : 0;
				int zb = b instanceof Marker ? ((Marker) b).zIndex : 0;
				return za < zb ? -1 : za == zb ? 0 : 1;
			}
		});
		return sorted;
	}

	private Drawable iconDrawable(BitmapDescriptor icon) {
		return icon.resId == 0 ? null : getResources().getDrawable(icon.resId);
	}

	/** Where the marker's icon is drawn: centred above its point; null when it has no icon. */
	private Rect iconRect(Marker marker) {
		BitmapDescriptor icon = marker.icon;
		if (icon == null || marker.getPosition() == null) {
			return null;
		}
		int w;
		int h;
		Bitmap bitmap = icon.bitmap;
		if (bitmap != null && !bitmap.isRecycled()) {
			w = bitmap.getWidth();
			h = bitmap.getHeight();
		} else if (icon.resId != 0) {
			Drawable drawable = iconDrawable(icon);
			w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) (24 * density);
			h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) (24 * density);
		} else {
			return null;
		}
		int x = (int) screenX(marker.getPosition());
		int y = (int) screenY(marker.getPosition());
		return new Rect(x - w / 2, y - h, x - w / 2 + w, y);
	}

	/** The topmost marker whose icon covers the point, or null. */
	Marker markerAt(float x, float y) {
		List<Overlay> sorted = byZIndex();
		for (int i = sorted.size() - 1; i >= 0; i--) {
			if (sorted.get(i) instanceof Marker) {
				Rect rect = iconRect((Marker) sorted.get(i));
				if (rect != null && rect.contains((int) x, (int) y)) {
					return (Marker) sorted.get(i);
				}
			}
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (paused) {
			return;
		}
		for (Overlay overlay : byZIndex()) {
			if (overlay instanceof Polyline) {
				Polyline line = (Polyline) overlay;
				Path path = new Path();
				for (int i = 0; i < line.points.size(); i++) {
					LatLng point = line.points.get(i);
					if (i == 0) {
						path.moveTo(screenX(point), screenY(point));
					} else {
						path.lineTo(screenX(point), screenY(point));
					}
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(line.width);
				paint.setColor(line.color);
				canvas.drawPath(path, paint);
			} else if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				Rect rect = iconRect(marker);
				if (rect == null) {
					continue;
				}
				Bitmap bitmap = marker.icon.bitmap;
				if (bitmap != null && !bitmap.isRecycled()) {
					canvas.drawBitmap(bitmap, null, rect, null);
				} else {
					Drawable drawable = iconDrawable(marker.icon);
					drawable.setBounds(rect);
					drawable.draw(canvas);
				}
			}
		}
		MyLocationData location = map.myLocationData;
		if (map.myLocationEnabled && location != null) {
			LatLng point = new LatLng(location.latitude, location.longitude);
			float radius = (float) (location.accuracy / metresPerPixel(location.latitude));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x301E88E5);
			canvas.drawCircle(screenX(point), screenY(point), radius, paint);
			paint.setColor(0xFF1E88E5);
			canvas.drawCircle(screenX(point), screenY(point), 6 * density, paint);
		}
		drawScale(canvas);
	}

	private double metresPerPixel(double latitude) {
		return EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(latitude)) / worldSize(map.getMapStatus().zoom);
	}

	/** A bar of a round length (1, 2 or 5 times a power of ten metres) at most 80 dp long. */
	private void drawScale(Canvas canvas) {
		double perPixel = metresPerPixel(map.getMapStatus().target.latitude);
		double max = 80 * density * perPixel;
		double metres = Math.pow(10, Math.floor(Math.log10(max)));
		if (metres * 5 <= max) {
			metres *= 5;
		} else if (metres * 2 <= max) {
			metres *= 2;
		}
		float length = (float) (metres / perPixel);
		float x = scalePosition != null ? scalePosition.x : 10 * density;
		float y = scalePosition != null ? scalePosition.y : getHeight() - 30 * density;
		paint.setColor(0xFF000000);
		paint.setStrokeWidth(2 * density);
		paint.setTextSize(12 * density);
		canvas.drawLine(x, y + 16 * density, x + length, y + 16 * density, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(metres >= 1000 ? (long) (metres / 1000) + " km" : (long) metres + " m", x, y + 12 * density, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && panning) {
			panning = false;
			map.gestureStatus(null, false, true);
		}
		return true;
	}
}
