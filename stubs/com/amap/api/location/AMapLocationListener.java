/*
 * Stand-in for the map maker's early location SDK, which no registry serves: a listener that is
 * also Android's LocationListener and gets each fix as an AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
