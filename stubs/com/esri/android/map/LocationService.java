/* Stand-in for the ArcGIS Runtime SDK for Android class LocationService: hands its listener on
 * to Android's LocationManager (GPS, plus network when allowed) and keeps the display options. */
package com.esri.android.map;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class LocationService {
	private final Context context;
	private boolean autoPan;
	private boolean accuracyCircleOn;
	private boolean allowNetworkLocation;
	private boolean bearing;
	private float opacity;
	private LocationListener listener;
	/** The listener registered with Android, so it can be removed after setLocationListener(null). */
	private LocationListener registered;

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
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
		if (allowNetworkLocation) {
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
		}
		registered = listener;
	}

	private void removeUpdates() {
		if (registered != null) {
			locationManager().removeUpdates(registered);
			registered = null;
		}
	}
}
