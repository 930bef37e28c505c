/*
 * Shows a web page in a WebView under a colored title bar, taking the title, address, type and bar
 * color from the launching intent's extras. Links that are not http or https are treated as app
 * commands. Each one is decoded, split on '!', and used either to open a map screen, a marker
 * screen or another page screen with the same four extras, or to return a result and close.
 * Results coming back from those screens are handed to the page by calling its JavaScript
 * functions. A progress layer and an error page are shown or hidden by the WebView client
 * callbacks.
 */
package com.quavemex.anliwen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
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
import com.quavemex.anliwen.util.CustomDialog;

import java.net.URLDecoder;

public class CommonFifthActivity extends Activity implements View.OnClickListener {
	private LinearLayout ll_progress;
	WebView webView=null;
	private Context mContext;
	private ImageView iv_back;
	private TextView tv_title;
	// 标题名字,网址，类型,颜色
	String title, URL, type,color;
	private ImageView iv_phone;
	private RelativeLayout error_page,rl_topbar;
	// Button刷新按钮
	private Button bt_fresh;
	//词条列表页跳转携带参数 
	String next_name, next_url, next_type,next_color;
	private AlertDialog alert = null;
	private AlertDialog.Builder builder = null;
	//默认主题颜色
	String theme_color="#FD6089";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_fifth);
		mContext=this;
		
		// initView uses type and color directly, so the launching intent must supply next_type and
		// a color string that Color.parseColor accepts, such as "#FD6089".
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		title = bundle.getString("next_name");// 标题
		URL = bundle.getString("next_url");// 地址
		type = bundle.getString("next_type");// 类型
		color= bundle.getString("next_color");//主题颜色
		Log.d("获取到的地址为：", URL);
		initView();
		setWebView();
	}

	private void initView() {
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		webView = (WebView) findViewById(R.id.webview);
		tv_title = (TextView) findViewById(R.id.tv_biaoti);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		error_page=(RelativeLayout) findViewById(R.id.error_page_ll);
		bt_fresh=(Button) findViewById(R.id.bt_fresh);
		rl_topbar=(RelativeLayout) findViewById(R.id.rl_topbar);
		
		tv_title.setText(title);
		rl_topbar.setBackgroundColor(Color.parseColor(color));
		// Only type "1" makes the phone icon visible; for any other type its visibility is left as
		// the layout sets it.
		if (type.equals("1")) {
			iv_phone.setVisibility(View.VISIBLE);
		}
		
		iv_back.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		bt_fresh.setOnClickListener(this);
	}

	
	@Override
	protected void onDestroy() {
		Log.d("onDestroy方法:","进入");
		
		// Releases the WebView's internal resources when the activity ends.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_phone:
			// The dialog offers the two numbers from ComConstant, and each button opens the dialer
			// with a tel: URI rather than placing the call, so the user still confirms the call.
			final CustomDialog.Builder builder = new CustomDialog.Builder(
					this);
			builder.setPhoneOne(ComConstant.Phone_One,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_DIAL);
							intent.setData(Uri
									.parse("tel:"
											+ ComConstant.Phone_One));
							startActivity(intent);
						}
					});
			builder.setPhoneTwo(ComConstant.Phone_Two,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_DIAL);
							intent.setData(Uri
									.parse("tel:"
											+ ComConstant.Phone_Two));
							startActivity(intent);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							
							dialog.dismiss();
						}
					});
			builder.create().show();
			break;
		case R.id.bt_fresh:
			// Hiding both views leaves only the progress layer that onPageStarted shows.
			// onPageFinished brings the WebView back after its delay, and onReceivedError shows
			// the error page again if the reload fails.
			webView.setVisibility(View.GONE);
			error_page.setVisibility(View.GONE);
			 
			webView.reload();
			break;
		default:
			break;
		}
	}

	private void setWebView() {
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		// Consuming every long press keeps the WebView from starting its own long-press handling,
		// such as text selection.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;// true设置为返回-----false为可还长按点击事件
			}
		});
		webView.loadUrl(URL);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Ordinary web links load inside this WebView; every other scheme is an app
				// command and is consumed by returning true below.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				try {
 
					// Decoding twice undoes a double percent-encoding, so "%2521" becomes "%21"
					// and then "!", and separators that were encoded twice still split.
					String    newUrl = URLDecoder.decode(URLDecoder.decode(url, "utf-8"), "utf-8");
					Log.d("原始URL:", newUrl);
					// Example: "app!Shops!list.html!x!#336699" gives name "Shops", url NET_URL
					// plus "list.html", type "x" and color "#336699". With only four parts the
					// default theme color is used. With fewer than four parts the indexing throws,
					// the exception is printed and nothing opens.
					String[] strings = newUrl.split("!");// 截取数据
					
					next_name = strings[1];
					next_url = ComConstant.NET_URL + strings[2];//服务器地址前缀
					next_type = strings[3];

					Log.d("标题名:", next_name);
					Log.d("URL地址:", next_url);
					Log.d("类型:", next_type);

					 
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("next_name", next_name);// 标题
					bundle.putString("next_url", next_url);// 网址
					bundle.putString("next_type", next_type);// 类型
					//判断是否携带颜色信息
					if (strings.length >= 5){
						next_color = strings[4];
						bundle.putString("next_color", next_color);
						Log.d("新主题颜色:", next_color);
					}else{
						bundle.putString("next_color", theme_color);
						Log.d("原始颜色:", theme_color);
					}
					intent.putExtras(bundle);
					// The type picks the action: "m" opens the location picker for a result, and
					// "l" only shows a map point. "r" returns this intent to the caller and closes
					// this screen. Any other value opens another page screen and waits for its
					// result.
					if (next_type.equals("m")) {
						// 跳转到地图定位
						intent.setClass(CommonFifthActivity.this,
								MyLoctionAmap.class);
						startActivityForResult(intent,
								ComConstant.requestAmapCode);

					} else if (next_type.equals("l")) {

						// 只查看地图中的某一点的信息
						intent.setClass(CommonFifthActivity.this,
								AmapMakerActivity.class);

						startActivity(intent);
					} else if (next_type.equals("r")) {

						// 结束当前该界面
						setResult(ComConstant.requsetSearchCode, intent);
						finish();
					}else {
						intent.setClass(CommonFifthActivity.this,
								CommonSixthActivity.class);
						startActivityForResult(intent,
								ComConstant.requsetSearchCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				 ll_progress.setVisibility(View.VISIBLE);
				 
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the progress layer and reveals the WebView 100 ms after each finished
				// load, which also undoes the GONE set by the refresh button.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() { 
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
				// INVISIBLE keeps the WebView's layout space while the error page covers it; the
				// refresh button hides the error page again.
				webView.setVisibility(View.INVISIBLE);
				error_page.setVisibility(View.VISIBLE);
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A location picked in MyLoctionAmap comes back as myAddress and mylatlng and is passed to
		// the page's getMapInfo function.
		if (requestCode == ComConstant.requestAmapCode) {
			if (data != null) {
				String myAddress = data.getStringExtra("myAddress");
				Log.e("====23", "data 不为空");
				Log.e("====23", data.getStringExtra("myAddress") + "");
				Log.e("====24", data.getStringExtra("mylatlng") + "");
				if (myAddress != null && myAddress.length() > 0) {
					// 转义地址中的引号，避免破坏 js 字符串
					String safeAddress = myAddress.replace("\\", "\\\\").replace("'", "\\'");
					// 重新加载 - 经纬度 js
					webView.loadUrl("javascript:getMapInfo('" + safeAddress + "','"
							+ data.getStringExtra("mylatlng").replaceAll(",", "','")
							+ "')");
					Log.e("坐标=========","javascript:getMapInfo('" + safeAddress + "','"
							+ data.getStringExtra("mylatlng").replaceAll(",", "','")
							+ "')");
				}
			}
		}
		// This tests resultCode, not requestCode, so it runs whenever any child screen returns
		// requsetSearchCode, for example one closed by an "r" link. The page then reloads its data
		// through RefreshData.
		if (resultCode == ComConstant.requsetSearchCode) {
			Log.d("方法调用", resultCode+":");
			
			// 重新加载
			webView.loadUrl("javascript:RefreshData()");
		}
		
	}
}
