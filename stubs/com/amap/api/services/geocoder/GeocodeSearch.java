/*
 * Stand-in for the map maker's search SDK, whose server can't be reached from here. Reverse
 * geocoding hands on to Android's Geocoder, off the main thread, and answers on the main thread:
 * 0 with the address found (or with none), 27 when the look-up fails for want of a network.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread() {
			public void run() {
				RegeocodeResult result = null;
				int rCode = 0;
				try {
					LatLonPoint point = query.getPoint();
					List<Address> found = new Geocoder(context)
							.getFromLocation(point.getLatitude(), point.getLongitude(), 1);
					result = new RegeocodeResult(found == null || found.isEmpty() ? null
							: new RegeocodeAddress(found.get(0)));
				} catch (IOException e) {
					rCode = 27;
				}
				final RegeocodeResult answer = result;
				final int code = rCode;
				mainHandler.post(new Runnable() {
					public void run() {
						listener.onRegeocodeSearched(answer, code);
					}
				});
			}
		}.start();
	}
}
