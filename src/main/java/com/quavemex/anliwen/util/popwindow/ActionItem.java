/*
 * Immutable popup menu entry that holds a title and a drawable resolved from its resource id at
 * construction.
 */
package com.quavemex.anliwen.util.popwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 弹出菜单的一项：标题和图标
 */
public class ActionItem {
	public final CharSequence mTitle;
	public final Drawable mDrawable;

	public ActionItem(Context context, String title, int drawableId) {
		this.mTitle = title;
		// The Context is used only to resolve the drawable and is not kept.
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
