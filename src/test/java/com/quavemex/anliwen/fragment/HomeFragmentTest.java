/*
 * Tests the home screen inside MainActivity through its WebView and views. Links in the
 * x!name!path!type!color form start CommonFirstActivity with those parts as extras. Page-finished
 * callbacks push the default city and the registration id into the page as javascript: URLs. Other
 * tests cover the search bar, the city picker round trip, the phone dialog opened from the button
 * and from the menu, and the share entry. startHome builds a fresh MainActivity before every test,
 * and each test acts on its page WebView.
 */
package com.quavemex.anliwen.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quavemex.anliwen.AppTest;
import com.quavemex.anliwen.R;
import com.quavemex.anliwen.activity.CommonFirstActivity;
import com.quavemex.anliwen.activity.MainActivity;
import com.quavemex.anliwen.activity.SearchActivity;
import com.quavemex.anliwen.util.SharedConfiger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTest {
	private MainActivity main;
	/**
	 * The WebView found in main; both the link taps and finishLoading act on it.
	 */
	private WebView page;

	@Before
	public void startHome() {
		main = Robolectric.setupActivity(MainActivity.class);
		page = webView(main);
	}

	@Test
	public void appLinkOpensCommonFirstAndWebLinkLoadsInPlace() throws Exception {
		// With four parts the name, path and type become extras. The path gets netUrl in front,
		// and the colour falls back to #FD6089 when no fifth part is given.
		assertTrue(tap(page, link("x!保洁!/Service/Clean!0")));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CommonFirstActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("保洁", next.getStringExtra("next_name"));
		assertEquals(netUrl + "/Service/Clean", next.getStringExtra("next_url"));
		assertEquals("0", next.getStringExtra("next_type"));
		assertEquals("#FD6089", next.getStringExtra("next_color"));
		// A plain https URL is not handled, so the WebView loads it in place.
		assertFalse(tap(page, "https://127.0.0.1/page"));
	}

	@Test
	public void shortLinkIsSwallowedAndFifthPartAndTypePAreHandedOn() throws Exception {
		// A link with only three parts still counts as handled, but it starts nothing.
		assertTrue(tap(page, link("x!保洁!/Service/Clean")));
		assertNull(shadowOf(main).getNextStartedActivity());
		// With type p the path goes on unchanged, without netUrl, and a fifth part sets the
		// colour.
		tap(page, link("x!全部-待付款!/all-/unpaid!p!#336699"));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals("/all-/unpaid", next.getStringExtra("next_url"));
		assertEquals("#336699", next.getStringExtra("next_color"));
	}

	@Test
	public void firstLoadGetsTheDefaultCityAndEachLoadTheRegistrationIdButNotAnEmptyOne() {
		// The push stub keeps the registration id in the jpush preferences, so clearing them makes
		// getRegistrationID return an empty string.
		main.getSharedPreferences("jpush", 0).edit().clear().commit();
		finishLoading();
		// The first finished load sends the default city, id 1 named 苏州.
		assertEquals("javascript:getcity(1,'苏州')", lastUrl(page));
		finishLoading();
		// An empty registration id adds no setjpushid call, so the last URL is still the city
		// call.
		assertEquals("javascript:getcity(1,'苏州')", lastUrl(page));
		// init stores a new id, so the next finished load ends by passing that id to setjpushid.
		JPushInterface.init(main);
		finishLoading();
		assertEquals("javascript:setjpushid('" + JPushInterface.getRegistrationID(main) + "')",
				lastUrl(page));
	}

	private void finishLoading() {
		shadowOf(page).getWebViewClient().onPageFinished(page, lastUrl(page));
		// Runs main-looper work that onPageFinished queued or delayed by up to 100 ms, so that
		// lastUrl sees it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void searchBarOpensSearchWhichLoadsTheTypedKeyword() throws Exception {
		main.findViewById(R.id.ll_search).performClick();
		SearchActivity search = (SearchActivity) start(shadowOf(main).getNextStartedActivity());
		assertEquals(netUrl + "/Search/Index", lastUrl(webView(search)));
		((EditText) search.findViewById(R.id.edit_search)).setText(" 保洁 ");
		search.findViewById(R.id.iv_keyword_search).performClick();
		// The typed keyword is trimmed and percent-encoded as UTF-8 before it is added to the
		// search URL.
		assertEquals(netUrl + "/Search/Index?keywords=%E4%BF%9D%E6%B4%81", lastUrl(webView(search)));
	}

	@Test
	public void chosenCityIsSavedAndShownButALinkWithoutCityChangesNothing() throws Exception {
		// The picker is opened with the current city in its URL. A link with no city in it closes
		// the picker but leaves the shown city at 苏州.
		assertEquals(netUrl + "/search/cityselect?cityid=1&cityname=苏州",
				pickCity("x!其他!/other!0").intent.getStringExtra("next_url"));
		assertEquals("苏州", text(main, R.id.city_tv));
		// A cityselect URL carrying cityid=12 and cityname=上海 updates the label and saves both
		// values. The saved values are used the next time the picker is opened.
		pickCity("http://x/cityselect?cityid=12&cityname=上海!tels");
		assertEquals("上海", text(main, R.id.city_tv));
		assertEquals("12", SharedConfiger.getString(main, "cityId"));
		assertEquals(netUrl + "/search/cityselect?cityid=12&cityname=上海",
				pickCity("x!其他!/other!0").intent.getStringExtra("next_url"));
		assertEquals("上海", SharedConfiger.getString(main, "cityName"));
	}

	/** Opens the city picker, taps the link there and hands its result back. */
	private ShadowActivity.IntentForResult pickCity(String url) throws Exception {
		main.findViewById(R.id.city_lin).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		android.app.Activity picker = start(request.intent);
		assertTrue(tap(webView(picker), link(url)));
		assertTrue(picker.isFinishing());
		// Hands the picker's result code and intent back to main, as the framework would on
		// return.
		shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		return request;
	}

	@Test
	public void floatingButtonAndMenuOpenTheTwoNumbersThatDial() {
		main.findViewById(R.id.fab).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("0512-55550100", ((android.widget.TextView) dialog.findViewById(R.id.tv_phone_two)).getText());
		// ACTION_DIAL only fills in the dialer; it does not place the call.
		dialog.findViewById(R.id.tv_phone_two).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:0512-55550100"), dial.getData());
		dialog.findViewById(R.id.bt_negative).performClick();
		assertFalse(dialog.isShowing());
		// The first menu entry opens the same phone dialog; its other number is checked here.
		chooseFromMenu(0);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_phone_one).performClick();
		assertEquals(Uri.parse("tel:400-555-0100"), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void menuDimsTheScreenWhileOpenAndShareSendsTitleTextAndLink() {
		// Taken before the menu opens, so the test can check that choosing an entry hides the dim
		// layer again.
		View dim = main.getFragmentManager().getFragments().get(0).getView().findViewById(R.id.pop_deep_bg);
		chooseFromMenu(1);
		assertEquals(View.GONE, dim.getVisibility());
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share stub wraps the ACTION_SEND intent in a chooser; the title goes into the
		// subject.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("优家服务", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share text and the link arrive joined by one space in EXTRA_TEXT.
		assertEquals("轻松便捷的家政服务。 http://www.app-share.example/AppShare/CustomerVersion/DownLoad.html",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Opens the top-right menu, checks the dim layer is shown, and taps an entry. */
	private void chooseFromMenu(int position) {
		main.findViewById(R.id.iv_share).performClick();
		View dim = main.getFragmentManager().getFragments().get(0).getView().findViewById(R.id.pop_deep_bg);
		assertEquals(View.VISIBLE, dim.getVisibility());
		// Robolectric records the last popup window shown in the app; here that is the menu.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView entries = (ListView) menu.getContentView().findViewById(R.id.menulist);
		// Clicks the row view the adapter builds for that position, passing the position as the
		// row id too.
		entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, position);
		assertFalse(menu.isShowing());
	}
}
