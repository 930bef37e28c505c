/*
 * Stand-in for the map maker's search SDK, whose server can't be reached from here: a reverse
 * geocoding request for a point. Android's Geocoder takes neither a radius nor a coordinate type.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
