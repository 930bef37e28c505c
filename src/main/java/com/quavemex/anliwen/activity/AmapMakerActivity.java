/*
 * Opens a read-only map of one point, using the title from next_name and the text after the last
 * '/' of next_url, which is handed to the inherited myLocation.
 */
package com.quavemex.anliwen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavemex.anliwen.R;

/**
 * 在地图上显示一个点：链接路径的最后一段，写作"纬度,经度"
 */
public class AmapMakerActivity extends MyLoctionAmap {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.tv_title)).setText(bundle.getString("next_name"));
		// 只看不选：不要确定按钮和中心标记
		findViewById(R.id.right_menu_tv).setVisibility(View.GONE);
		findViewById(R.id.map_center_view).setVisibility(View.GONE);
		String url = bundle.getString("next_url");
		// 解析不了的点不加标记，只显示地图
		myLocation(url.substring(url.lastIndexOf("/") + 1));
	}
}
