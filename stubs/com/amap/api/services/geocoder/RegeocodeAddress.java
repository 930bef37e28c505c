/*
 * Stand-in for the map maker's search SDK, whose server can't be reached from here: the address
 * found for a point, its lines joined.
 */
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {
	private final String formatAddress;

	RegeocodeAddress(Address address) {
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			lines.append(address.getAddressLine(i));
		}
		formatAddress = lines.toString();
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
