package com.quavemex.anliwen;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs the app under Robolectric against the stand-in server. A WebView loads nothing
 * here: a test drives a page through the screen's own WebViewClient and reads what it loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected String netUrl;

	@Before
	public void pointAtStandInServer() throws IOException {
		netUrl = StubServer.use();
	}

	/** An app link, percent-encoded twice as the pages send it. */
	protected static String link(String link) throws IOException {
		return URLEncoder.encode(URLEncoder.encode(link, "utf-8"), "utf-8");
	}

	protected static WebView webView(View root) {
		return (WebView) root.findViewById(R.id.webview);
	}

	protected static WebView webView(Activity activity) {
		return webView(activity.getWindow().getDecorView());
	}

	/** Hands a link to the page's WebViewClient as a tap would; true when the screen took it. */
	protected static boolean tap(WebView webView, String url) {
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	protected static String lastUrl(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Starts the screen an intent names, as the system would. */
	protected static Activity start(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** Opens a page screen with the extras every link hands on. */
	protected static Activity page(Class<? extends Activity> screen, String name, String url, String type)
			throws ClassNotFoundException {
		return start(pageIntent(screen, name, url, type));
	}

	/** The intent a link hands on to a page screen. */
	protected static Intent pageIntent(Class<? extends Activity> screen, String name, String url, String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("next_name", name);
		intent.putExtra("next_url", url);
		intent.putExtra("next_type", type);
		intent.putExtra("next_color", "#FD6089");
		return intent;
	}

	/** Fails the page's load: the error page shows, and 刷新 hides it and reloads the page. */
	protected static void failLoadAndRefresh(Activity screen) {
		WebView page = webView(screen);
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", lastUrl(page));
		View error = screen.findViewById(R.id.error_page_ll);
		assertEquals(View.VISIBLE, error.getVisibility());
		screen.findViewById(R.id.bt_fresh).performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(1, shadowOf(page).getReloadInvocations());
	}

	/** Runs the main looper until work on other threads has led to the condition. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
