/*
 * Shows a city-picker web page in a WebView and returns the chosen city to whoever started it.
 * onCreate reads the title, page URL and top-bar colour from the starting intent, and initView
 * applies them. setWebView then loads the page. Every navigation the page attempts is intercepted.
 * If the decoded URL carries cityid, cityname and tels, the city goes into a result under the
 * requsetSelectAddress code. In every case the activity then finishes.
 */
package com.quavemex.anliwen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import java.net.URLDecoder;

public class SelectAddressActivity extends Activity implements View.OnClickListener {
	WebView webView = null;
	String URL, title, color;
	String theme_color = "#FD6089";
	String next_name, next_url, next_type, next_color;
	private ImageView iv_back;
	private TextView tv_title;
	private RelativeLayout error_page, rl_topbar;
	private LinearLayout ll_progress;
	private Button bt_fresh;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectaddress);
		mContext = this;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// All three extras are needed: color goes to Color.parseColor in initView, which throws
		// unless it is a colour string such as "#FD6089".
		title = bundle.getString("next_name");
		URL = bundle.getString("next_url");
		color = bundle.getString("next_color");
		Log.d("获取到的地址为：", URL);
		// initView must run first, because setWebView uses the webView and progress views that it
		// looks up.
		initView();
		setWebView();
	}

	private void initView() {
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		webView = (WebView) findViewById(R.id.webview);
		tv_title = (TextView) findViewById(R.id.tv_biaoti);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		error_page = (RelativeLayout) findViewById(R.id.error_page_ll);
		bt_fresh = (Button) findViewById(R.id.bt_fresh);
		rl_topbar = (RelativeLayout) findViewById(R.id.rl_topbar);

		tv_title.setText(title);
		rl_topbar.setBackgroundColor(Color.parseColor(color));
		iv_back.setOnClickListener(this);
		bt_fresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_fresh:
			// Both views stay hidden until the reload ends: onPageFinished shows the WebView
			// again, or onReceivedError shows the error page.
			webView.setVisibility(View.GONE);
			error_page.setVisibility(View.GONE);
			webView.reload();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		Log.d("onPause方法:", "进入");
		// The page is reloaded on every pause, so it is fetched anew while the picker is still
		// open.
		webView.reload();
		super.onPause();
	}

	/**
	 * 设置webview
	 */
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

		// 加载服务器端路径
		webView.loadUrl(URL);
		// 设置WebViewClient类
		webView.setWebViewClient(new WebViewClient() {
			// 拦截页面跳转：解析选中的城市并返回结果，随后关闭页面
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String myurl = null;
				try {
					// Decoding twice undoes two layers of percent-encoding, for example "%2521"
					// becomes "%21" and then "!". A decoding failure leaves myurl null, so no
					// result is set.
					myurl = URLDecoder.decode(URLDecoder.decode(url, "utf-8"),
							"utf-8");
				} catch (Exception e) {

				}
				if (null != myurl && myurl.contains("cityid=")
						&& myurl.contains("cityname=") && myurl.contains("tels")) {
					// The id runs from just after "cityid=" (7 characters) to the first "&" in the
					// whole URL, and the name from just after "cityname=" (9 characters) to the
					// last "!". For example, "x?cityid=5&cityname=Wuxi!tels" gives "5" and "Wuxi".
					String cityId = myurl.substring(
							myurl.indexOf("cityid=") + 7, myurl.indexOf("&"));
					String cityName = myurl.substring(
							myurl.indexOf("cityname=") + 9,
							myurl.lastIndexOf("!"));
					if (cityId == null || cityName == null) {
						cityId = "1";
						cityName = "苏州";
					}
					Intent intent = new Intent();
					intent.putExtra("cityId", cityId);
					intent.putExtra("cityName", cityName);
					// This result code, not RESULT_OK, is what HomeFragment.onActivityResult
					// checks before it saves the city.
					setResult(ComConstant.requsetSelectAddress, intent);
				}
				// Every intercepted navigation closes the picker, and returning true keeps the
				// WebView from loading it. Without a setResult the caller receives
				// RESULT_CANCELED.
				finish();
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				ll_progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Handler handler = new Handler();
				// The progress layer is hidden, and the page shown, 100 ms after loading finishes.
				handler.postDelayed(new Runnable() {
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
				// INVISIBLE keeps the WebView's layout space while the error page with its refresh
				// button is shown.
				webView.setVisibility(View.INVISIBLE);
				error_page.setVisibility(View.VISIBLE);
			}

		});
	}
}
