/*
 * Robolectric tests for MainActivity covering start-up state, tab switching with fragment reuse
 * across recreation, the version check and update download, and the double-back exit. Each test
 * builds the activity, acts through clicks or lifecycle calls, and checks views, the WebView's
 * last URL, saved preferences, dialogs and started intents. Work on other threads is awaited with
 * waitFor, which idles the main looper between polls.
 */
package com.quavemex.anliwen.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavemex.anliwen.AppTest;
import com.quavemex.anliwen.R;
import com.quavemex.anliwen.fragment.HomeFragment;
import com.quavemex.anliwen.util.ComConstant;
import com.quavemex.anliwen.util.SharedConfiger;
import com.quavemex.anliwen.util.update.HandlerClass;
import com.quavemex.anliwen.util.update.UpdateVersion;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Expected tab text colours for the selected and unselected state.
	 */
	private final int selected = Color.parseColor("#FD6089");
	private final int unselected = Color.parseColor("#888888");

	@Test
	public void startShowsHomeTabPageAndCityAndClearsExitFlag() {
		// The exit flag is saved first so the test can show that starting the screen resets it to
		// the empty default.
		SharedConfiger.saveString(app, ComConstant.IsExit, ComConstant.IsExit);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
		assertEquals(selected, ((TextView) main.findViewById(R.id.home_text)).getCurrentTextColor());
		assertEquals(R.mipmap.home_main_on, shadowOf(((ImageView) main.findViewById(R.id.home_image))
				.getDrawable()).getCreatedFromResId());
		assertEquals(netUrl + "/ClientHome/HomePage", lastUrl(webView(main)));
		assertEquals("苏州", text(main, R.id.city_tv));
		assertEquals("", SharedConfiger.getString(app, ComConstant.IsExit));
	}

	@Test
	public void eachTabShowsItsPageFromOneFragmentMadeOnceEvenAfterTheScreenIsRecreated() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Parallel arrays: index i of each one describes the same tab, in the order order, manage,
		// mine.
		int[] tabs = {R.id.order_layout, R.id.manage_layout, R.id.mine_layout};
		int[] texts = {R.id.order_text, R.id.manage_text, R.id.mine_text};
		int[] icons = {R.mipmap.home_order_on, R.mipmap.home_manage_on, R.mipmap.home_mine_on};
		int[] images = {R.id.order_image, R.id.manage_image, R.id.mine_image};
		String[] pages = {"/ClientOrder/OrderPage", "/ClientManage/ManagePage", "/ClientMine/MinePage"};
		Fragment[] made = new Fragment[3];
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			made[i] = shownFragment(main);
			assertEquals(netUrl + pages[i], lastUrl(webView(made[i].getView())));
			assertEquals(selected, ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
			assertEquals(icons[i], shadowOf(((ImageView) main.findViewById(images[i])).getDrawable())
					.getCreatedFromResId());
			// The home tab text must turn grey while another tab is selected.
			assertEquals(unselected, ((TextView) main.findViewById(R.id.home_text)).getCurrentTextColor());
		}
		// Selecting order again must show the fragment made the first time. Four fragments means
		// home plus one per tab, with none made twice.
		main.findViewById(R.id.order_layout).performClick();
		assertSame(made[0], shownFragment(main));
		assertEquals(4, main.getFragmentManager().getFragments().size());
		// After recreation home is shown, and tapping order must add no fifth fragment, so the
		// restored fragments are reused.
		main = controller.recreate().get();
		assertTrue(shownFragment(main) instanceof HomeFragment);
		main.findViewById(R.id.order_layout).performClick();
		shownFragment(main);
		assertEquals(4, main.getFragmentManager().getFragments().size());
	}

	private static Fragment shownFragment(MainActivity main) {
		// Pending transactions run first so that the hide and show from the click are applied
		// before the check.
		main.getFragmentManager().executePendingTransactions();
		Fragment shown = null;
		for (Fragment fragment : main.getFragmentManager().getFragments()) {
			// Only one fragment may be visible, and a second visible one fails the assert.
			if (!fragment.isHidden()) {
				assertEquals(null, shown);
				shown = fragment;
			}
		}
		return shown;
	}

	@Test
	public void newerServerVersionOffersUpdateThatDownloadsAndInstalls() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The version check must find a newer version on the server at netUrl and show an
		// AlertDialog.
		waitFor(() -> updateDialog() != null);
		AlertDialog dialog = updateDialog();
		assertEquals("发现新版本，请更新！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs off the main thread, so the test waits until the install intent has
		// been started.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file must be Anliwen/anliwen.apk on external storage and byte-identical to
		// stubs/server/anliwen.zip.
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Anliwen/anliwen.apk")
				.getCanonicalFile(), apk.getCanonicalFile());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/anliwen.zip")),
				Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void failedDownloadInstallsNothing() throws Exception {
		// This local HttpServer on a free port answers only /Ver.txt, with the one byte 2, which
		// the check must take as a newer version.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Ver.txt", exchange -> {
			exchange.sendResponseHeaders(200, 1);
			exchange.getResponseBody().write('2');
			exchange.close();
		});
		server.start();
		ComConstant.NET_URL = "http://127.0.0.1:" + server.getAddress().getPort();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> updateDialog() != null);
		// The server is stopped before the update is confirmed, so the download fails.
		server.stop(0);
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The test waits until the progress dialog has closed and no UpdateVersion thread is left,
		// then checks that no install intent was started.
		waitFor(() -> !progress.isShowing() && noThreadIn(UpdateVersion.class));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void noUpdateOfferWhenServerVersionIsNotNewerOrThereIsNoServerAndNoCheckLeavesAThread()
			throws Exception {
		// With versionCode 2 installed, the server's version must not count as newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		assertNoUpdateOffer();
		// An address where the check is expected to fail to connect.
		ComConstant.NET_URL = "http://127.0.0.1:9";
		assertNoUpdateOffer();
		// The failed check must not leave a HandlerClass thread running.
		waitFor(() -> noThreadIn(HandlerClass.class));
	}

	private static boolean noThreadIn(Class<?> type) {
		// Scans the stack of every live thread for a frame whose class name starts with the given
		// class name, so nested and anonymous classes count too.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(type.getName()));
	}

	private void assertNoUpdateOffer() throws InterruptedException {
		// Starting the screen shows a ProgressDialog. After it closes and queued work has run for
		// 300 ms more, it must still be the latest dialog, meaning no update dialog followed.
		Robolectric.setupActivity(MainActivity.class);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		waitFor(() -> !progress.isShowing());
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	private static AlertDialog updateDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// ProgressDialog extends AlertDialog, so it is excluded here; only a showing plain
		// AlertDialog counts.
		return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
				? (AlertDialog) dialog : null;
	}

	@Test
	public void backTwiceWithinTwoSecondsExitsAndSetsExitFlag() throws InterruptedException {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The first back shows the toast. After 2001 ms the next back counts as a new first press,
		// and only the third, quick press finishes the screen and saves IsExit under its own name.
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2001);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertEquals(ComConstant.IsExit, SharedConfiger.getString(app, ComConstant.IsExit));
	}
}
