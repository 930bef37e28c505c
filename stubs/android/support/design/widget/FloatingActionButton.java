/*
 * Stand-in for the support library's FloatingActionButton: the library is served only as an AAR
 * whose widgets need resources that Android's Gradle tools compile in. A plain image button that
 * a layout can hold.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
