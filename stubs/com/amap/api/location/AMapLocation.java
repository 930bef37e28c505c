/*
 * Stand-in for the map maker's early location SDK, which no registry serves: a fix as
 * LocationManagerProxy hands it on from Android's LocationManager.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}
}
