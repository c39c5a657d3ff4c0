/* Stand-in for the ArcGIS Runtime SDK for Android class LocationService: asks Android's
 * LocationManager for fixes (GPS, plus network when allowed), hands each on to its listener and
 * keeps the display options. */
package com.esri.android.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * This stub only hands Android fixes to the listener and stores the auto-pan, accuracy-circle,
 * bearing and opacity settings without using them, unlike the ArcGIS class, which shows the
 * location on the map; with no listener set, start and resume request no updates.
 */
public class LocationService {
	private final Context context;
	private boolean autoPan;
	private boolean accuracyCircleOn;
	private boolean allowNetworkLocation;
	private boolean bearing;
	private float opacity;
	private LocationListener listener;
	/** Registered with Android in the listener's stead, so that the listener's own requests stand beside it. */
	private final LocationListener relay = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (listener != null) {
				listener.onLocationChanged(location);
			}
		}
	};

	LocationService(Context context) {
		this.context = context;
	}

	public void setAutoPan(boolean autoPan) {
		this.autoPan = autoPan;
	}

	public boolean isAutoPan() {
		return autoPan;
	}

	public void setAccuracyCircleOn(boolean accuracyCircleOn) {
		this.accuracyCircleOn = accuracyCircleOn;
	}

	public boolean isAccuracyCircleOn() {
		return accuracyCircleOn;
	}

	public void setAllowNetworkLocation(boolean allowNetworkLocation) {
		this.allowNetworkLocation = allowNetworkLocation;
	}

	public boolean isAllowNetworkLocation() {
		return allowNetworkLocation;
	}

	public void setBearing(boolean bearing) {
		this.bearing = bearing;
	}

	public boolean isBearing() {
		return bearing;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public float getOpacity() {
		return opacity;
	}

	public void setLocationListener(LocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		requestUpdates();
	}

	public void resume() {
		requestUpdates();
	}

	public void pause() {
		removeUpdates();
	}

	public void stop() {
		removeUpdates();
	}

	private LocationManager locationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private void requestUpdates() {
		removeUpdates();
		if (listener == null) {
			return;
		}
		LocationManager manager = locationManager();
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, relay, Looper.getMainLooper());
		if (allowNetworkLocation) {
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, relay, Looper.getMainLooper());
		}
	}

	private void removeUpdates() {
		locationManager().removeUpdates(relay);
	}
}
