/*
 * Stand-in for the share service's SDK, which is not served. Shares go to Android's own share
 * sheet (see OnekeyShare), which needs no set-up or app key.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void initSDK(Context context, String appKey) {
	}
}
