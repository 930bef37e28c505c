/*
 * Stand-in for the map maker's search SDK, whose server can't be reached from here: the answer to
 * a reverse geocoding request; its address is null when none was found.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
