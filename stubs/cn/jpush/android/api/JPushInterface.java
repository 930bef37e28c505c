/*
 * Stand-in for the push service's client (JPushInterface), which can't be had here. init registers
 * this install with the stand-in service, which is local: it gives the install a registration id
 * kept in the app's preferences across starts. The service broadcasts the actions below to the
 * app's receiver, with the extras named here.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION_CHANGE";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static final String PREFS = "jpush";
	private static final String REGISTRATION_ID = "registration_id";

	public static void init(Context context) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.contains(REGISTRATION_ID)) {
			String id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(REGISTRATION_ID, id).commit();
		}
	}

	public static String getRegistrationID(Context context) {
		return prefs(context).getString(REGISTRATION_ID, "");
	}

	public static void clearLocalNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
