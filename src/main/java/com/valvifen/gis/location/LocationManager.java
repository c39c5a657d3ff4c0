/*
 * Reports device locations to one OnLocationChanged callback, with null meaning no location. It
 * uses Android's location manager and, when built with a MapManager, the MapView's location
 * service, both of which call back into this object. startLocation stores the callback, reads the
 * last GPS fix, requests updates from the best enabled provider and starts a five-minute one-shot
 * timer. When the timer fires, GpsTask asks the handler to report null if no fix has arrived yet;
 * otherwise the handler only cancels the timer. pauseLocation and stopLocation remove the updates,
 * resumeLocation requests them again, and stopLocation also cancels the timer.
 */
package com.valvifen.gis.location;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.esri.android.map.LocationService;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.valvifen.gis.MapManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定位器
 */
public class LocationManager implements LocationListener {
	private static final String TAG = LocationManager.class.getSimpleName();
	private MapManager mapManager;
	private Context mContext;
	private PictureMarkerSymbol mLocationSymbol;
	private boolean mAlwaysLocation = false;

	private android.location.LocationManager locationManager;
	private LocationService mLocationService;
	private OnLocationChanged mOnLocationChanged;
	/**
	 * Holds -1 until the first non-null location arrives. Only the longitude is kept, and GpsTask
	 * reads it as the "fix received" marker. A real longitude of exactly -1 therefore counts as no
	 * fix.
	 */
	private double localLontitude = -1;

	private Timer timer;
	private static final int GPS_UNAVAILABLE = 1;
	private static final int GPS_WORKING = 2;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * timer messages and the resulting callback run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GPS_UNAVAILABLE:

				// Reports null as the result when five minutes pass without a fix.
				timer.cancel();

				mOnLocationChanged.onLocationComplete(null);
				break;
			case GPS_WORKING:
				timer.cancel(); // a fix came: the one-shot timer's thread ends too
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void getLocation() {
		// 获取系统定位服务
		locationManager = (android.location.LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		// Criteria 提供选择标准
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗

		// 选择最佳供应商
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null) {
			Log.d("provider", "=" + provider);
			// The last fix is read from the "gps" provider whatever provider was chosen. If one
			// exists, it is delivered at once, before any fresh update.
			Location location = locationManager
					.getLastKnownLocation("gps");
			if (location != null) {
				updateToNewLocation(location);
			}
			// Requests updates at most every 600000 ms (10 minutes) and only after 500 m of
			// movement.
			locationManager.requestLocationUpdates(provider, 60 * 10 * 1000,
					500, this);
		} else {
			Log.d("provider", "=" + "null");
		}

	}

	/**
	 * The MapManager's MapView must exist now, because initLocationService reads its location
	 * service immediately.
	 */
	public LocationManager(MapManager pMapManager, Context pContext) {
		mapManager = pMapManager;
		mContext = pContext;
		initLocationService();
	}

	public LocationManager(Context pContext) {
		// mapManager and mLocationService stay null here. The null checks in setSymbol, start,
		// resume, pause and stop then use the Android location manager alone.
		mContext = pContext;
	}

	private void initLocationService() {
		mLocationService = mapManager.getMapView().getLocationService();
		// Leaves the map unpanned on updates, shows the accuracy circle, disallows network
		// positions and shows bearing.
		mLocationService.setAutoPan(false);
		mLocationService.setAccuracyCircleOn(true);
		mLocationService.setAllowNetworkLocation(false);
		mLocationService.setBearing(true);
	}

	public LocationManager setSymbol(Drawable pDrawable) {
		mLocationSymbol = new PictureMarkerSymbol(pDrawable);
		if (mLocationService != null) {
			// Sets the map location service's opacity to 0 when that service exists.
			mLocationService.setOpacity(0);
		}
		return this;
	}

	public LocationManager setAlwaysLocation(boolean pValue) {
		mAlwaysLocation = pValue;
		return this;
	}

	public void startLocation(OnLocationChanged onLocationChanged) {
		mOnLocationChanged = onLocationChanged;

		getLocation();

		if (mLocationService != null) {
			mLocationService.setLocationListener(this);
			mLocationService.start();
		}

		// Calling startLocation again drops the earlier timer, so only the newest five-minute
		// window can report null.
		if (timer != null) {
			timer.cancel(); // the timer of an earlier start
		}
		timer = new Timer();
		// Sets the five-minute limit: 5 * 60 * 1000 = 300000 ms.
		timer.schedule(new GpsTask(), 5 * 60 * 1000); // 防止长时间不能定位

	}

	private void updateToNewLocation(Location location) {
		if (location != null) {

			// Recording the longitude is what lets GpsTask tell that a fix has arrived.
			localLontitude = location.getLongitude();

			if (mOnLocationChanged != null) {
				mOnLocationChanged.onLocationComplete(location);
			}
		} else {
			mOnLocationChanged.onLocationComplete(null);
		}

	}

	public void resumeLocation() {
		if (mLocationService != null) {
			mLocationService.resume();
		}
		// Calls getLocation again, which can re-deliver the last GPS fix and registers for updates
		// anew.
		getLocation();
	}

	public void pauseLocation() {
		if (mLocationService != null) {
			mLocationService.pause();
		}
		if (locationManager != null) locationManager.removeUpdates(this);
	}

	public void stopLocation() {
		if (mLocationService != null) {
			mLocationService.setLocationListener(null);
			mLocationService.stop();
		}
		if (locationManager != null) locationManager.removeUpdates(this);
		// Cancelling the timer here prevents a late null report after stopping.
		if (timer != null) timer.cancel();
	}

	public interface OnLocationChanged {
		public void onLocationComplete(Location location);
	}

	@Override
	public void onLocationChanged(Location location) {
		updateToNewLocation(location);

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		// Only the OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE statuses are reported, as null. Any
		// other status is ignored.
		if (status == android.location.LocationProvider.OUT_OF_SERVICE
				|| status == android.location.LocationProvider.TEMPORARILY_UNAVAILABLE) {

			mOnLocationChanged.onLocationComplete(null);
		}

	}

	private class GpsTask extends TimerTask {

		@Override
		public void run() {
			// Gives the timer thread a looper of its own. The messages still go to the handler's
			// thread.
			Looper.prepare();

			// With a fix the handler only cancels the timer; without one it reports null.
			if (localLontitude != -1) {
				handler.sendEmptyMessage(GPS_WORKING);
			} else {
				handler.sendEmptyMessage(GPS_UNAVAILABLE);
			}
		}

	}

}
