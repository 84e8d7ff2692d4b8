/*
 * Location providers call onLocationChanged, which forwards the fix and this listener instance to
 * the single callback given at construction. Status and provider events are ignored.
 */
package com.calvalia.android;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands each location fix to its callback together with itself, so the callback can remove the
 * updates it was registered for.
 */
public class MyLocationListener implements LocationListener {

	/**
	 * The second argument is the listener that received the fix, which the callback can pass to
	 * removeUpdates.
	 */
	public interface OnLocationChangedListener {
		void onLocationChanged(Location location, LocationListener locationListener);
	}

	private final OnLocationChangedListener onLocationChangedListener;

	public MyLocationListener(OnLocationChangedListener onLocationChangedListener) {
		this.onLocationChangedListener = onLocationChangedListener;
	}

	@Override
	public void onLocationChanged(Location location) {
		onLocationChangedListener.onLocationChanged(location, this);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	/**
	 * A disabled provider is not reported, so the callback simply stops getting fixes.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}
}
