/* Stand-in for the ArcGIS Runtime SDK for Android class MapView: a view holding the layers, a
 * centre and a resolution (map units per pixel), with screen/map conversion and single taps. */
package com.esri.android.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final List<Layer> layers = new ArrayList<Layer>();
	private final Callout callout = new Callout();
	private final LocationService locationService;
	private SpatialReference spatialReference;
	private Point center;
	private double resolution;
	private OnStatusChangedListener statusListener;
	private OnSingleTapListener tapListener;
	private float downX;
	private float downY;
	private boolean tapCandidate;

	public MapView(Context context) {
		super(context);
		locationService = new LocationService(context);
	}

	/**
	 * The first layer decides the map: with a spatial reference the map takes it at once and
	 * centres on (0,0) at resolution 1. The status report is posted to the main looper.
	 */
	public void addLayer(Layer layer) {
		layers.add(layer);
		layer.setMapView(this);
		if (layers.size() > 1) {
			return;
		}
		SpatialReference sr = layer.getSpatialReference();
		final STATUS status;
		if (sr != null) {
			spatialReference = sr;
			center = new Point(0, 0);
			resolution = 1;
			status = STATUS.INITIALIZED;
		} else {
			status = STATUS.INITIALIZATION_FAILED;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (statusListener != null) {
					statusListener.onStatusChanged(MapView.this, status);
				}
			}
		});
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		this.statusListener = listener;
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		this.tapListener = listener;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public Point getCenter() {
		return center;
	}

	public void zoomToResolution(Point centre, double resolution) {
		this.center = new Point(centre.getX(), centre.getY());
		this.resolution = resolution;
	}

	/** Screen pixels to map units; null until the map is initialized. */
	public Point toMapPoint(float x, float y) {
		if (center == null) {
			return null;
		}
		return new Point(center.getX() + (x - getWidth() / 2f) * resolution,
				center.getY() - (y - getHeight() / 2f) * resolution);
	}

	/** Map units to screen pixels; null until the map is initialized. */
	public Point toScreenPoint(Point point) {
		if (center == null) {
			return null;
		}
		return new Point(getWidth() / 2f + (point.getX() - center.getX()) / resolution,
				getHeight() / 2f - (point.getY() - center.getY()) / resolution);
	}

	public Callout getCallout() {
		return callout;
	}

	public void setMapBackground(int color, int gridColor, float gridSize, float gridLineSize) {
		// The stand-in draws no background.
	}

	public LocationService getLocationService() {
		return locationService;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tapCandidate = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
				tapCandidate = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tapCandidate && Math.hypot(event.getX() - downX, event.getY() - downY) <= slop
					&& tapListener != null) {
				tapListener.onSingleTap(event.getX(), event.getY());
			}
			tapCandidate = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			tapCandidate = false;
			break;
		default:
			break;
		}
		return true;
	}
}
