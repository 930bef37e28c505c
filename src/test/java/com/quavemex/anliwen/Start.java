package com.quavemex.anliwen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would (README: the start command): the launcher activity from the
 * manifest, Application first, against the stand-in server, then prints what the first screen
 * holds. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.use();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// The version check runs on its own thread and answers on the main one.
		Dialog dialog = null;
		for (int i = 0; i < 100 && !(dialog instanceof AlertDialog && dialog.isShowing()
				&& !(dialog instanceof android.app.ProgressDialog)); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowDialog.getLatestDialog();
		}
		int selected = app.getResources().getColor(R.color.theme_color);
		for (int id : new int[] {R.id.home_text, R.id.order_text, R.id.manage_text, R.id.mine_text}) {
			TextView tab = (TextView) main.findViewById(id);
			if (tab.getCurrentTextColor() == selected) {
				System.out.println("Selected tab: " + tab.getText());
			}
		}
		System.out.println("Home page: " + shadowOf((android.webkit.WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
		System.out.println("City: " + ((TextView) main.findViewById(R.id.city_tv)).getText());
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " - "
					+ shadowOf((AlertDialog) dialog).getMessage());
		} else {
			System.out.println("Dialog: none");
		}
	}
}
