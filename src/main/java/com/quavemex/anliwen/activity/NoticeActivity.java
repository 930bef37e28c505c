/*
 * Shows one message page in a WebView, built from ComConstant.NET_URL plus "/msg/index?id=" and
 * the "msg_id" extra. Links that are not http or https are not loaded. They are decoded as
 * "!"-separated fields and open CommonFirstActivity for a result. When a result comes back,
 * onActivityResult calls the page's JavaScript: getMapInfo for a picked map location, or
 * RefreshData for the search result code. Back either opens MainActivity or just closes, depending
 * on a stored flag.
 */
package com.quavemex.anliwen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavemex.anliwen.R;
import com.quavemex.anliwen.util.ComConstant;
import com.quavemex.anliwen.util.SharedConfiger;

import java.net.URLDecoder;

/**
 * 消息公告界面
 */
public class NoticeActivity extends Activity {
	/** 要加载的消息页面URL */
	String URL;
	/** 标题 */
	String title;
	/** 类型 */
	String type;
	/** 下一页面的标题、地址、类型和主题颜色 */
	String next_name,next_url,next_type,next_color;
	private TextView tv_title;

	private ImageView iv_back;
	private ImageView iv_phone;//拨打电话图标
	private RelativeLayout error_page;//发生错误页面
	private LinearLayout ll_progress;//加载进度框
	private String msg_id;
	private Button bt_fresh; //重新加载按钮
	WebView webView = null;
	String isExit = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		title = "消息列表";

		msg_id = getIntent().getStringExtra("msg_id");
		// Example: msg_id "42" gives NET_URL + "/msg/index?id=42".
		URL = ComConstant.NET_URL + "/msg/index?id=" + msg_id;
		type = "0";

		Log.d("获取到的地址为：", URL);

		// initView must run first because setWebView uses the webView field it assigns.
		initView();
		setWebView();
	}

	private void initView(){
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		webView = (WebView) findViewById(R.id.webview);
		tv_title = (TextView) findViewById(R.id.tv_biaoti);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		error_page = (RelativeLayout) findViewById(R.id.error_page_ll);

		tv_title.setText(title);
		bt_fresh = (Button) findViewById(R.id.bt_fresh);

		// The phone icon is shown only for type "1"; onCreate sets "0", so it stays hidden here.
		if (type.equals("1")) {
			iv_phone.setVisibility(View.VISIBLE);
		}
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exit();
			}
		});
		bt_fresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both views are hidden before reload; onPageStarted then shows the spinner, and
				// onPageFinished shows the page again.
				webView.setVisibility(View.GONE);
				error_page.setVisibility(View.GONE);
				webView.reload();
			}
		});
	}
	/**
	 * Reads the string stored under the key ComConstant.IsExit. If it equals that same constant,
	 * MainActivity is started before this screen closes; any other value only closes it.
	 */
	public void exit(){
		//暂存返回信息
		isExit = SharedConfiger.getString(this, ComConstant.IsExit);
		//判断消息列表界面是否由MainActivity界面跳转过来
		if(isExit.equals(ComConstant.IsExit)){
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		}else{
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d("onDestroy方法:", "进入");
		// The WebView is destroyed before super.onDestroy.
		webView.destroy();
		super.onDestroy();
	}

	/** webView的相关设置 */
	private void setWebView() {
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			// 重写WebView长按事件,true 为阻止长按弹出复制框
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.loadUrl(URL);
		webView.setWebViewClient(new WebViewClient() {
			// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false for http and https lets the WebView load them itself; any other
				// scheme is handled below and always returns true, even when parsing fails.
				if (url.startsWith("http:") || url.startsWith("https:")) {

				} else {
					try {
						// 自定义链接格式: 前缀!标题!地址!类型[!颜色]
						String decodedUrl = URLDecoder.decode(
								URLDecoder.decode(url, "utf-8"), "utf-8");
						Log.d("原始URL:", decodedUrl);
						String[] str = decodedUrl.split("!");
						next_name = str[1];
						next_url = ComConstant.NET_URL + str[2];
						next_type = str[3];
						Log.d("标题名:", next_name);
						Log.d("URL地址:", next_url);
						Log.d("类型:", next_type);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("next_name", next_name);
						bundle.putString("next_type", next_type);
						if (str.length >= 5) {
							next_color = str[4];
							bundle.putString("next_color", next_color);
							Log.d("新主题颜色:", next_color);
						} else {
							bundle.putString("next_color", theme_color);
							Log.d("原始颜色:", theme_color);
						}
						// For type "p" the raw path in str[2] is passed without the NET_URL
						// prefix; other types get the full URL.
						if (next_type.equals("p")){
							bundle.putString("next_url",str[2]);
						} else {
							bundle.putString("next_url", next_url);
						}
						intent.putExtras(bundle);
						intent.setClass(NoticeActivity.this, CommonFirstActivity.class);
						startActivityForResult(intent,ComConstant.requsetSearchCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				//加载圈
				ll_progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				//稍后隐藏加载圈并显示网页
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ll_progress.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
					}
				}, 100);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// INVISIBLE, unlike GONE, keeps the WebView's layout space while the error page is
				// shown.
				webView.setVisibility(View.INVISIBLE);
				error_page.setVisibility(View.VISIBLE);
			}
		});

	}

	/** 默认主题颜色 */
	String theme_color = "#FD6089";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles a location returned with requestAmapCode. An empty or missing address makes no
		// JavaScript call.
		if(requestCode==ComConstant.requestAmapCode&&data!=null){
			String myAddress = data.getStringExtra("myAddress");
			Log.e("====23", "data 不为空");
			Log.e("====23", "" + data.getStringExtra("myAddress"));
			Log.e("====24","" + data.getStringExtra("mylatlng"));
			if (myAddress != null && myAddress.length() > 0) {
				// 转义后再拼入JS字符串
				String jsAddress = myAddress.replace("\\", "\\\\").replace("'", "\\'");
				// Backslashes are doubled before quotes are escaped, so the backslashes added for
				// quotes are not doubled again. Replacing the comma turns "31.5,120.25" into
				// "31.5','120.25", which gives the call getMapInfo('addr','31.5','120.25').
				webView.loadUrl("javascript:getMapInfo('" + jsAddress + "','" + data.getStringExtra("mylatlng").replaceAll(",","','") + "')");
				Log.e("坐标=========", "javascript:getMapInfo('" + jsAddress + "','" + data.getStringExtra("mylatlng").replaceAll(",","','") + "')");
			}
		}
		// This checks the result code, not the request code; SearchActivity returns
		// requsetSearchCode as its result code for type "r" links.
		if (resultCode == ComConstant.requsetSearchCode){
			Log.d("方法调用",resultCode+":");
			webView.loadUrl("javascript:RefreshData()");
		}
	}
}
