/*
 * Stand-in for the map maker's search SDK, whose server can't be reached from here: the answer to
 * a forward geocoding request, which this app never makes.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
