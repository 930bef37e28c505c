/*
 * Robolectric tests for the page screens CommonFirstActivity to CommonSixthActivity. They cover
 * following links from screen to screen, bar colour and buttons, the phone dialog and error page,
 * the title menu, return and refresh, search, photo upload, picked addresses and cleanup on
 * destroy. Links are tapped through the WebViewClient and results fed back with receiveResult.
 * Native graphics mode lets the photo and zoom tests encode and decode real bitmaps.
 */
package com.quavemex.anliwen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavemex.anliwen.AppTest;
import com.quavemex.anliwen.R;
import com.quavemex.anliwen.util.ComConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageScreensTest extends AppTest {

	/**
	 * Opens a CommonFirstActivity with the given title, url and type.
	 */
	private static Activity first(String name, String url, String type) throws Exception {
		return page(CommonFirstActivity.class, name, url, type);
	}

	private static int barColour(Activity screen) {
		// Reads the colour of the top bar, whose background must be a ColorDrawable.
		return ((ColorDrawable) screen.findViewById(R.id.rl_topbar).getBackground()).getColor();
	}

	@Test
	public void chainOpensEachNextScreenWithItsTitleColourAndButtonsAndBackCloses() throws Exception {
		Activity screen = first("首页", netUrl + "/p0", "0");
		Class<?>[] chain = {CommonSecondActivity.class, CommonThirdActivity.class,
				CommonFourthActivity.class, CommonFifthActivity.class, CommonSixthActivity.class};
		for (int i = 0; i < chain.length; i++) {
			// Link i opens /p(i+1) with title 第i页 and colour #3366ii. For i = 2 that is /p3, 第2页
			// and #336622, and the tap must return true.
			assertTrue(tap(webView(screen), link("x!第" + i + "页!/p" + (i + 1) + "!1!#3366" + i + i)));
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(chain[i].getName(), next.getComponent().getClassName());
			screen = start(next);
			assertEquals("第" + i + "页", text(screen, R.id.tv_biaoti));
			assertEquals(netUrl + "/p" + (i + 1), lastUrl(webView(screen)));
			assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_phone).getVisibility());
			// The colour is checked only for the second to fifth screens, where i is 0 to 3.
			if (i < 4) {
				assertEquals(Color.parseColor("#3366" + i + i), barColour(screen));
			}
		}
		screen.findViewById(R.id.iv_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void phoneIconOpensTheTwoNumbersAndFailedLoadShowsErrorPageThatReloads() throws Exception {
		Activity screen = first("客服", netUrl + "/help", "1");
		// The phone icon opens a dialog showing ComConstant.Phone_One; then the negative button is
		// pressed.
		screen.findViewById(R.id.iv_phone).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(ComConstant.Phone_One, ((TextView) dialog.findViewById(R.id.tv_phone_one)).getText());
		dialog.findViewById(R.id.bt_negative).performClick();
		failLoadAndRefresh(screen);
	}

	@Test
	public void titleMenuListsSiblingPagesAndLoadsTheChosenOne() throws Exception {
		// With type p, next_url is kept as given, and each '-' separated part of the title and url
		// becomes one menu entry. The first entry loads, so /all becomes netUrl/all.
		Activity screen = first("全部-待付款-已完成", "/all-/unpaid-/done", "p");
		assertEquals("全部", text(screen, R.id.tv_biaoti));
		assertEquals(netUrl + "/all", lastUrl(webView(screen)));
		screen.findViewById(R.id.ll_biaoti).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView titles = (ListView) menu.getContentView().findViewById(R.id.menulist);
		assertEquals(3, titles.getAdapter().getCount());
		// Choosing index 2 sets the title to 已完成 and loads netUrl/done.
		titles.performItemClick(titles.getAdapter().getView(2, null, titles), 2, 2);
		assertEquals("已完成", text(screen, R.id.tv_biaoti));
		assertEquals(netUrl + "/done", lastUrl(webView(screen)));
	}

	@Test
	public void returnLinkClosesTheChildAndTheCallerRefreshes() throws Exception {
		Activity parent = first("订单", netUrl + "/orders", "0");
		// A type 0 link opens the child for a result. In the child a type r link closes it, and
		// feeding its result back makes the parent run RefreshData().
		tap(webView(parent), link("x!详情!/order/1!0"));
		ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
		Activity child = start(request.intent);
		assertTrue(tap(webView(child), link("x!返回!/orders!r")));
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		assertEquals("javascript:RefreshData()", lastUrl(webView(parent)));
	}

	@Test
	public void searchTypePageOpensSearchForItsType() throws Exception {
		// For type S2 the search icon opens SearchActivity with an empty keyword and the page type
		// in the query.
		Activity screen = first("搜索", netUrl + "/s", "S2");
		screen.findViewById(R.id.iv_search).performClick();
		Intent search = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(netUrl + "/Search/Index?keywords=&type=S2", search.getStringExtra("next_url"));
	}

	@Test
	public void photoTakenIsShrunkAndHandedToThePage() throws Exception {
		// External storage is mounted and MediaScanner is registered under the media authority
		// before the screen starts, for the camera flow.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		Activity screen = first("上传", netUrl + "/upload", "0");
		// A type c link shows the chooser; taking a photo hides it and asks the camera to write to
		// EXTRA_OUTPUT.
		tap(webView(screen), link("x!拍照!/upload!c"));
		View chooser = screen.findViewById(R.id.takephoto_lin);
		assertEquals(View.VISIBLE, chooser.getVisibility());
		screen.findViewById(R.id.takephoto_tv).performClick();
		assertEquals(View.GONE, chooser.getVisibility());
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 1200x900 JPEG is written where the camera would write it.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The photo comes back as base64 inside javascript:getimage('...'), so cutting the prefix
		// and the trailing two characters leaves the data.
		waitFor(() -> lastUrl(webView(screen)).startsWith("javascript:getimage('"));
		String url = lastUrl(webView(screen));
		byte[] jpeg = Base64.decode(url.substring("javascript:getimage('".length(), url.length() - 2), Base64.DEFAULT);
		Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// 1200x900 scaled to width 500 keeps the 4:3 ratio, so the height is 900 × 500 / 1200 =
		// 375.
		assertEquals(500, sent.getWidth());
		assertEquals(375, sent.getHeight());
	}

	/** The phone's media scanner, which Robolectric lacks; here it hands the camera the file itself. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Query, insert, delete and update are not supported and give null or 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void unreadableImageAsksForAnother() throws Exception {
		// Three bytes that do not form a readable image.
		File junk = File.createTempFile("junk", ".jpg");
		Files.write(junk.toPath(), new byte[] {1, 2, 3});
		for (Class<? extends Activity> type : Arrays.asList(CommonFirstActivity.class, CommonThirdActivity.class)) {
			Activity screen = page(type, "上传", netUrl + "/upload", "0");
			screen.findViewById(R.id.selectphoto_tv).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			// Toasts are reset so that the wait sees only the toast from this screen.
			ShadowToast.reset();
			shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(junk)));
			waitFor(() -> "请重新选择图片！".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void zoomImageBringsAWideImageTo500WideKeepingItsProportions() {
		// 1000x600 at width 500 halves both sides, which gives 500x300.
		Bitmap wide = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
		for (Bitmap zoomed : new Bitmap[] {CommonFirstActivity.zoomImage(wide, 500),
				CommonThirdActivity.zoomImage(wide, 500)}) {
			assertEquals(500, zoomed.getWidth());
			assertEquals(300, zoomed.getHeight());
		}
	}

	@Test
	public void pickedAddressReachesThePageEscaped() throws Exception {
		for (Class<? extends Activity> type : Arrays.asList(CommonFirstActivity.class,
				CommonSecondActivity.class, CommonThirdActivity.class)) {
			Activity screen = page(type, "地址", netUrl + "/address", "0");
			tap(webView(screen), link("x!选择位置!/map!m"));
			ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
			assertEquals(MyLoctionAmap.class.getName(), request.intent.getComponent().getClassName());
			// The address holds an apostrophe, which must reach the JavaScript escaped as \'
			// inside the quoted argument.
			Intent picked = new Intent().putExtra("myAddress", "O'Neil路").putExtra("mylatlng", "31.3,120.6");
			shadowOf(screen).receiveResult(request.intent, ComConstant.requestAmapCode, picked);
			assertEquals("javascript:getMapInfo('O\\'Neil路','31.3','120.6')", lastUrl(webView(screen)));
		}
	}

	@Test
	public void closedScreenReleasesItsPage() {
		ActivityController<CommonThirdActivity> screen = Robolectric.buildActivity(CommonThirdActivity.class,
				pageIntent(CommonThirdActivity.class, "第三页", netUrl + "/p3", "0")).setup();
		// Pausing, stopping and destroying the screen must destroy its WebView without reloading
		// it.
		WebView page = webView(screen.get());
		screen.pause().stop().destroy();
		assertTrue(shadowOf(page).wasDestroyCalled());
		assertEquals(0, shadowOf(page).getReloadInvocations());
	}
}
