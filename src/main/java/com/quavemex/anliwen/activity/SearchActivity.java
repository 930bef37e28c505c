/*
 * Shows a search page in a WebView, starting from the full URL in the "next_url" extra. The
 * keyword button reloads it as NET_URL + "/Search/Index?keywords=" with the encoded input. Links
 * that are not http or https are decoded as "!"-separated fields and routed by type: "m" opens the
 * map picker for a result, "l" opens AmapMakerActivity, "r" returns the data to the caller, and
 * any other type opens CommonFirstActivity for a result.
 */
package com.quavemex.anliwen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavemex.anliwen.R;
import com.quavemex.anliwen.util.ComConstant;

import java.net.URLDecoder;

/**
 * 搜索界面
 */
public class SearchActivity extends Activity implements View.OnClickListener{
	/** 通过Intent传递过来的URL（该URL为完整的网址）*/
	String URL;
	/** 下一页面的标题、地址、类型和主题颜色 */
	String next_name,next_url,next_type,next_color;
	private TextView tv_back;
	private RelativeLayout error_page;//发生错误页面
	private LinearLayout ll_progress;//加载进度框
	private Button bt_fresh; //重新加载按钮
	WebView webView = null;
	private Context mContext;
	private EditText edit_search; //输入框
	private ImageView iv_keyword_search; //搜索按钮


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mContext = this;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// next_url is loaded as is, so it must be a complete URL; no NET_URL prefix is added here.
		URL=bundle.getString("next_url");

		Log.d("获取到的地址为：", URL);

		initView();
		setWebView();
	}

	private void initView(){
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		webView = (WebView) findViewById(R.id.webview);
		error_page = (RelativeLayout) findViewById(R.id.error_page_ll);
		bt_fresh = (Button) findViewById(R.id.bt_fresh);

		tv_back = (TextView) findViewById(R.id.tv_back);
		iv_keyword_search = (ImageView) findViewById(R.id.iv_keyword_search);
		edit_search = (EditText) findViewById(R.id.edit_search);
		tv_back.setOnClickListener(this);
		iv_keyword_search.setOnClickListener(this);
		bt_fresh.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.tv_back: //返回
				finish();
				break;
			case R.id.iv_keyword_search: //搜索
				// Spaces around the input are dropped, so "  tea  " is searched as "tea"; inner
				// spaces become "%20" through Uri.encode.
				String search = edit_search.getText().toString().trim();
				// The trimmed keyword is percent-encoded and appended, so empty input loads the
				// search page with an empty keywords value.
				URL = ComConstant.NET_URL + "/Search/Index?keywords=" + Uri.encode(search);
				// URL is overwritten, so a later reload from the refresh button repeats the last
				// search.
				webView.loadUrl(URL);
				Log.d("load原始URL:", URL);
				break;
			case R.id.bt_fresh: //重新加载
				// Both views are hidden before reload; the client's start and finish callbacks
				// bring back the spinner and then the page.
				webView.setVisibility(View.GONE);
				error_page.setVisibility(View.GONE);
				webView.reload();
				break;
		}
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
				// http and https links return false and load inside this WebView; other schemes
				// are handled below and always return true.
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
						// Unlike NoticeActivity, next_url always gets the NET_URL prefix, whatever
						// the type.
						bundle.putString("next_url", next_url);
						bundle.putString("next_type", next_type);
						// next_color is always set, either from the fifth field or from
						// theme_color, and MyLoctionAmap parses it for its top bar.
						if (str.length >= 5) {
							next_color = str[4];
							bundle.putString("next_color", next_color);
							Log.d("新主题颜色:", next_color);
						} else {
							bundle.putString("next_color", theme_color);
							Log.d("原始颜色:", theme_color);
						}
						intent.putExtras(bundle);
						if (next_type.equals("m")){
							intent.setClass(SearchActivity.this, MyLoctionAmap.class);
							startActivityForResult(intent,ComConstant.requestAmapCode);
						} else if (next_type.equals("l")){
							intent.setClass(SearchActivity.this, AmapMakerActivity.class);
							startActivity(intent);
						} else if (next_type.equals("r")){
							// Type "r" gives the bundle back with result code requsetSearchCode
							// and closes; NoticeActivity reacts to that code by calling the page's
							// RefreshData().
							setResult(ComConstant.requsetSearchCode,intent);
							finish();
						} else {
							intent.setClass(SearchActivity.this, CommonFirstActivity.class);
							startActivityForResult(intent,ComConstant.requsetSearchCode);
						}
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
				// INVISIBLE keeps the WebView's layout space while the error page with the refresh
				// button is shown.
				webView.setVisibility(View.INVISIBLE);
				error_page.setVisibility(View.VISIBLE);
			}
		});

	}

	/** 默认主题颜色 */
	String theme_color = "#FD6089";
}
