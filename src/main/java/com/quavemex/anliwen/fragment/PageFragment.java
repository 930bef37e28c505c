/*
 * Base class for tab fragments that each show one server page in a WebView. The subclass passes a
 * path, and the page loads from ComConstant.NET_URL plus that path when the view is created. Links
 * other than http and https are not loaded. They are parsed into extras and opened in
 * CommonFirstActivity for a result, and a matching result makes the page run RefreshData(). A
 * progress layout shows while a page loads, and a load error swaps the WebView for an error page
 * whose button reloads it.
 */
package com.quavemex.anliwen.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavemex.anliwen.R;
import com.quavemex.anliwen.activity.CommonFirstActivity;
import com.quavemex.anliwen.util.ComConstant;

import java.net.URLDecoder;

/**
 * 订单、管理、我的：各显示服务器的一个页面，链接的处理与首页相同
 */
public abstract class PageFragment extends Fragment implements View.OnClickListener {

	/**
	 * Server path of this tab, set once by the subclass constructor and appended to NET_URL.
	 */
	private final String page;
	WebView webView = null;
	private LinearLayout ll_progress;
	private RelativeLayout error_page;
	/**
	 * Bar colour handed on when a link has no fifth field.
	 */
	String theme_color = "#FD6089";

	PageFragment(String page) {
		this.page = page;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.web_page, container, false);
		webView = (WebView) layout.findViewById(R.id.webview);
		ll_progress = (LinearLayout) layout.findViewById(R.id.ll_progress);
		error_page = (RelativeLayout) layout.findViewById(R.id.error_page_ll);
		layout.findViewById(R.id.bt_fresh).setOnClickListener(this);
		setWebView();
		return layout;
	}

	/**
	 * Error page refresh button: both views are hidden, and onPageFinished shows the WebView again
	 * once the reload ends.
	 */
	@Override
	public void onClick(View v) {
		webView.setVisibility(View.GONE);
		error_page.setVisibility(View.GONE);
		webView.reload();
	}

	private void setWebView() {
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		// 屏蔽长按复制粘贴功能
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.loadUrl(ComConstant.NET_URL + page);
		webView.setWebViewClient(new WebViewClient() {
			// http/https链接在当前webview中加载；其他自定义链接按“!”分隔解析，打开新的页面
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				try {
					// Pages percent-encode links twice, so two decodes are needed to get the raw
					// text.
					String source = URLDecoder.decode(
							URLDecoder.decode(url, "utf-8"), "utf-8");
					Log.d("原始URL:", source);
					// After splitting on '!': [1] is the title, [2] the path, [3] the type and the
					// optional [4] the colour, while [0] is not read. For example, x!详情!/order/1!0
					// gives title 详情, path /order/1, type 0 and the default colour. With fewer
					// than four fields an index exception is caught below, and nothing opens.
					String[] str = source.split("!");
					Bundle bundle = new Bundle();
					bundle.putString("next_name", str[1]);
					bundle.putString("next_type", str[3]);
					// A link such as x!第0页!/p1!1!#336600 has five fields, so its own colour
					// #336600 is used.
					bundle.putString("next_color", str.length >= 5 ? str[4] : theme_color);
					// 类型p传原始路径，其余类型加上NET_URL
					bundle.putString("next_url", str[3].equals("p") ? str[2]
							: ComConstant.NET_URL + str[2]);
					Intent intent = new Intent(getActivity(), CommonFirstActivity.class);
					intent.putExtras(bundle);
					// The child is started with requsetSearchCode so that onActivityResult can
					// match it when the child returns.
					startActivityForResult(intent, ComConstant.requsetSearchCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returns true for every non-http link, even one that failed to parse, so the
				// WebView never tries to load it itself.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ll_progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The progress layout stays up 100 ms after the page finishes, and only then is
				// the WebView shown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ll_progress.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
					}
				}, 100);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				webView.setVisibility(View.INVISIBLE);
				error_page.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 子页面以requsetSearchCode返回时刷新页面
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must equal requsetSearchCode; any other result
		// leaves the page untouched.
		if (requestCode == ComConstant.requsetSearchCode
				&& resultCode == ComConstant.requsetSearchCode) {
			webView.loadUrl("javascript:RefreshData()");
		}
	}
}
