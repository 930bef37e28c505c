/*
 * Tab fragment that shows the server page /ClientOrder/OrderPage through PageFragment.
 */
package com.quavemex.anliwen.fragment;

/**
 * 订单
 */
public class OrderFragment extends PageFragment {

	public OrderFragment() {
		super("/ClientOrder/OrderPage");
	}
}
