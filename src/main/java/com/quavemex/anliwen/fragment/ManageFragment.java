/*
 * Tab fragment that shows the server page /ClientManage/ManagePage through PageFragment.
 */
package com.quavemex.anliwen.fragment;

/**
 * 管理
 */
public class ManageFragment extends PageFragment {

	public ManageFragment() {
		super("/ClientManage/ManagePage");
	}
}
