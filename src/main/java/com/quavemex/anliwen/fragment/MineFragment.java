/*
 * Tab fragment that shows the server page /ClientMine/MinePage through PageFragment.
 */
package com.quavemex.anliwen.fragment;

/**
 * 我的
 */
public class MineFragment extends PageFragment {

	public MineFragment() {
		super("/ClientMine/MinePage");
	}
}
