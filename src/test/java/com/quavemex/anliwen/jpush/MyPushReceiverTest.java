/*
 * Sends the push service's notification-opened broadcast and checks that the app's receiver starts
 * NoticeActivity. The message id comes from ExtraType in the broadcast's JSON extra. The notice
 * screen loads /msg/index?id= with that id and routes x! links to CommonFirstActivity as the home
 * page does. Its back button starts MainActivity only when the IsExit preference holds IsExit;
 * otherwise it just finishes. Each test goes through openNotification, which checks the started
 * activity and returns its intent for start.
 */
package com.quavemex.anliwen.jpush;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quavemex.anliwen.AppTest;
import com.quavemex.anliwen.R;
import com.quavemex.anliwen.activity.CommonFirstActivity;
import com.quavemex.anliwen.activity.MainActivity;
import com.quavemex.anliwen.activity.NoticeActivity;
import com.quavemex.anliwen.util.ComConstant;
import com.quavemex.anliwen.util.SharedConfiger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyPushReceiverTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The push service's broadcast when the user opens a notification. */
	private Intent openNotification(String extra) {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// The broadcast reaches the receiver only when the main looper runs, so idle is needed
		// before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver starts the notice from the application context, so the application's shadow
		// records it.
		Intent notice = shadowOf(app).getNextStartedActivity();
		assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
		return notice;
	}

	@Test
	public void openedNotificationShowsItsNoticeWhoseLinksOpenCommonFirst() throws Exception {
		Activity notice = start(openNotification("{\"ExtraType\":\"42\"}"));
		assertEquals(netUrl + "/msg/index?id=42", lastUrl(webView(notice)));
		assertEquals("消息列表", text(notice, R.id.tv_biaoti));
		// With type p the path is passed on without netUrl, as it is on the home page.
		assertTrue(tap(webView(notice), link("x!全部-待付款!/all-/unpaid!p")));
		Intent next = shadowOf(notice).getNextStartedActivity();
		assertEquals(CommonFirstActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("/all-/unpaid", next.getStringExtra("next_url"));
		// Type 0 puts netUrl in front of the path, and the fifth part becomes next_color.
		tap(webView(notice), link("x!详情!/msg/42!0!#123456"));
		next = shadowOf(notice).getNextStartedActivity();
		assertEquals(netUrl + "/msg/42", next.getStringExtra("next_url"));
		assertEquals("#123456", next.getStringExtra("next_color"));
	}

	@Test
	public void notificationWithoutExtraTypeStillOpensTheNoticeScreen() {
		// With no ExtraType the notice still opens, with an empty msg_id rather than a null one.
		assertEquals("", openNotification("{}").getStringExtra("msg_id"));
	}

	@Test
	public void backReturnsToMainOnlyWhenTheAppHadBeenExited() throws Exception {
		Activity notice = start(openNotification("{\"ExtraType\":\"1\"}"));
		notice.findViewById(R.id.iv_back).performClick();
		assertTrue(notice.isFinishing());
		// Without the IsExit flag, back only finishes the notice and starts nothing.
		assertNull(shadowOf(notice).getNextStartedActivity());
		// The flag counts as set when the key holds its own name as the value.
		SharedConfiger.saveString(app, ComConstant.IsExit, ComConstant.IsExit);
		notice = start(openNotification("{\"ExtraType\":\"1\"}"));
		notice.findViewById(R.id.iv_back).performClick();
		assertTrue(notice.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
	}
}
