/*
 * Checks how the search screen handles the links its page taps, and what it does when the page
 * fails to load. The screen is started with a next_url. A link in the form x!name!path!kind starts
 * the location picker for kind m, the marker map for l, or CommonFirstActivity for 0. Each of
 * these receives the path with netUrl put in front. Kind r closes the screen with the search
 * result code. The failure case goes through the shared failLoadAndRefresh helper.
 */
package com.quavemex.anliwen.activity;

import android.app.Activity;
import android.content.Intent;

import com.quavemex.anliwen.AppTest;
import com.quavemex.anliwen.util.ComConstant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTest {

	@Test
	public void resultLinksOpenLocationPickMarkerMapOrNextPageAndReturnCloses() throws Exception {
		Activity search = start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra("next_url", netUrl + "/Search/Index?keywords=保洁"));
		// Each pair holds a link kind, which is the last part of the link, and the activity class
		// that kind must start.
		String[][] links = {{"m", MyLoctionAmap.class.getName()}, {"l", AmapMakerActivity.class.getName()},
				{"0", CommonFirstActivity.class.getName()}};
		for (String[] link : links) {
			// tap must report the link as handled, so the WebView does not load it itself.
			assertTrue(tap(webView(search), link("x!保洁!/Service/1!" + link[0])));
			Intent next = shadowOf(search).getNextStartedActivity();
			assertEquals(link[1], next.getComponent().getClassName());
			assertEquals(netUrl + "/Service/1", next.getStringExtra("next_url"));
		}
		// Kind r starts nothing; it finishes the screen and sets the request code as the result.
		tap(webView(search), link("x!保洁!/Service/1!r"));
		assertTrue(search.isFinishing());
		assertEquals(ComConstant.requsetSearchCode, shadowOf(search).getResultCode());
	}

	@Test
	public void failedLoadShowsTheErrorPageAndRefreshReloads() throws Exception {
		Activity search = start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra("next_url", netUrl + "/Search/Index"));
		failLoadAndRefresh(search);
	}
}
