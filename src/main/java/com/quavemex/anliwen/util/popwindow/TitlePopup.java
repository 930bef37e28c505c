/*
 * Focusable popup whose content is the pop_menulist layout. Its ListView is backed by an
 * ArrayAdapter of ActionItem that addAction fills. For each row, getView takes the pop_menuitem
 * TextView and sets the item's title and left icon. A tap calls the optional listener with the
 * item and its position, then always dismisses the popup.
 */
package com.quavemex.anliwen.util.popwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavemex.anliwen.R;

/**
 * 标题栏右上角的弹出菜单：每项显示图标和标题，点击后回调并关闭
 */
public class TitlePopup extends PopupWindow {
	private final ArrayAdapter<ActionItem> mAdapter;
	private OnItemOnClickListener mItemOnClickListener;

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	public TitlePopup(Context context, int width, int height) {
		// The final true makes the popup focusable, and together with setOutsideTouchable a touch
		// outside it closes the popup.
		super(LayoutInflater.from(context).inflate(R.layout.pop_menulist, null), width, height, true);
		setOutsideTouchable(true);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yuanjiao_bg_white));
		setAnimationStyle(R.style.PopupAnimation);
		mAdapter = new ArrayAdapter<ActionItem>(context, R.layout.pop_menuitem) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates pop_menuitem and the result is cast, so that layout's
				// root must be a TextView.
				TextView view = (TextView) super.getView(position, convertView, parent);
				ActionItem item = getItem(position);
				view.setText(item.mTitle);
				view.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
				return view;
			}
		};
		ListView listView = (ListView) getContentView().findViewById(R.id.menulist);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener may be unset, and the popup still closes.
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mAdapter.getItem(position), position);
				}
				dismiss();
			}
		});
	}

	public void addAction(ActionItem action) {
		mAdapter.add(action);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}

	/**
	 * 显示在anchor下方，右边与anchor对齐
	 */
	public void show(View anchor) {
		showAsDropDown(anchor, 0, 0, Gravity.END);
	}
}
