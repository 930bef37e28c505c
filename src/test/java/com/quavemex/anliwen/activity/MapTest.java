/*
 * Robolectric tests for the map screens reached from page links: picking a point with
 * MyLoctionAmap and showing one with AmapMakerActivity. Links are tapped through the page's
 * WebViewClient, the started intent is launched, and the result is fed back with receiveResult. A
 * shadow geocoder returns one fixed two-line address for any point.
 */
package com.quavemex.anliwen.activity;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.quavemex.anliwen.AppTest;
import com.quavemex.anliwen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTest {

	/** The phone's geocoder, which finds one address in Suzhou for any point. */
	@Implements(Geocoder.class)
	public static class SuzhouGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "江苏省苏州市");
			address.setAddressLine(1, "姑苏区人民路");
			return Collections.singletonList(address);
		}
	}

	private Activity page() throws Exception {
		// Opens a CommonSecondActivity on the address page, from which map links are tapped.
		return page(CommonSecondActivity.class, "地址", netUrl + "/address", "0");
	}

	private static int locationListeners(Activity screen) {
		// Counts the listeners registered for network location updates, to show that pausing the
		// map removes them.
		return shadowOf(screen.getSystemService(LocationManager.class))
				.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size();
	}

	@Test
	@Config(shadows = SuzhouGeocoder.class)
	public void mapCentreIsGeocodedAndConfirmedBackToThePage() throws Exception {
		Activity page = page();
		// A type m link starts the picker for a result, and #00AA00 is the fifth field, the bar
		// colour.
		tap(webView(page), link("x!选择位置!/map!m!#00AA00"));
		ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
		ActivityController<MyLoctionAmap> controller =
				Robolectric.buildActivity(MyLoctionAmap.class, request.intent).setup();
		MyLoctionAmap map = controller.get();
		assertEquals(1, locationListeners(map));
		// Geocoding answers off the main thread, so the test polls until the address text appears.
		waitFor(() -> text(map, R.id.text_tv).length() > 0);
		assertEquals("江苏省苏州市姑苏区人民路附近", text(map, R.id.text_tv));
		map.findViewById(R.id.right_menu_tv).performClick();
		assertTrue(map.isFinishing());
		shadowOf(page).receiveResult(request.intent, shadowOf(map).getResultCode(),
				shadowOf(map).getResultIntent());
		// The page receives the address and the centre's latitude and longitude, each as a quoted
		// string.
		assertEquals("javascript:getMapInfo('江苏省苏州市姑苏区人民路附近','31.313116','120.619018')",
				lastUrl(webView(page)));
		// Pausing must remove the location listener that was registered at start.
		controller.pause();
		assertEquals(0, locationListeners(map));
	}

	@Test
	public void confirmIsRefusedBeforeAnAddressAndBackCancels() throws Exception {
		Activity page = page();
		tap(webView(page), link("x!选择位置!/map!m"));
		MyLoctionAmap map = (MyLoctionAmap) start(shadowOf(page).getNextStartedActivity());
		// Confirming before any address is known is refused with a toast, and the screen stays
		// open; back then closes it with RESULT_CANCELED.
		map.findViewById(R.id.right_menu_tv).performClick();
		assertEquals("请在地图选择位置", ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());
		map.findViewById(R.id.ll_back_menu).performClick();
		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
	}

	@Test
	public void markerMapShowsTheLinkPointOrOnlyTheMapWhenItDoesNotParse() throws Exception {
		Activity page = page();
		// The path /31.2,120.5 gives the point 31.2,120.5, so the camera must move there and one
		// marker must sit at it.
		tap(webView(page), link("x!门店!/31.2,120.5!l"));
		Activity marker = start(shadowOf(page).getNextStartedActivity());
		assertEquals("门店", text(marker, R.id.tv_title));
		AMap map = ((MapView) marker.findViewById(R.id.map)).getMap();
		waitFor(() -> Math.abs(map.getCameraPosition().target.latitude - 31.2) < 1e-4);
		assertEquals(1, map.getMapScreenMarkers().size());
		LatLng point = map.getMapScreenMarkers().get(0).getPosition();
		assertEquals(120.5, point.longitude, 1e-6);
		marker.findViewById(R.id.ll_back_menu).performClick();
		assertTrue(marker.isFinishing());
		// A last segment that does not parse as a point leaves the map with no markers.
		tap(webView(page), link("x!门店!/nowhere!l"));
		marker = start(shadowOf(page).getNextStartedActivity());
		assertEquals(0, ((MapView) marker.findViewById(R.id.map)).getMap().getMapScreenMarkers().size());
	}
}
