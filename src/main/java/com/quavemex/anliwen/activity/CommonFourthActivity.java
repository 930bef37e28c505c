/*
 * Shows a titled web page in a WebView under a top bar coloured from the launching intent, and
 * turns in-page links that are not http or https into navigation. Each such link is URL-decoded
 * twice and split on '!' into a title, a path, a type and an optional colour, then packed into the
 * same four extras this activity reads on start. The type letter picks the next step: a location
 * picker whose result goes back into the page through getMapInfo, a marker map, a return to the
 * caller, or the next WebView screen. When a started activity returns the search result code, the
 * page's RefreshData script runs so the page reloads its data.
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

/**
 * Handles the back, phone and refresh taps itself in onClick.
 */
public class CommonFourthActivity extends Activity implements View.OnClickListener{
	
	WebView webView = null;
	private ImageView iv_back,iv_phone;
	private TextView tv_title;
	private LinearLayout ll_progress;
	/**
	 * title, URL and type come from the launching extras; the next_ fields hold the pieces parsed
	 * from the most recently intercepted link.
	 */
	String title,URL,type,next_name,next_url,next_type;
	private Button bt_fresh;
	private RelativeLayout error_page;
	private RelativeLayout rl_topbar;
	private Context mContext;
	/**
	 * Colour sent on to the next screen when an intercepted link has no fifth piece.
	 */
	String theme_color = "#FD6089";
	String color,next_color;			// 接收到的颜色与新的颜色
	private AlertDialog alert = null;
	private AlertDialog.Builder builder = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_fourth);
		
		mContext = this;
		
		Intent intent=this.getIntent();
		// The extras must hold next_name, next_url, next_type and next_color, because initView
		// calls type.equals and Color.parseColor on them and a missing value there throws.
		Bundle bundle=intent.getExtras();
		title=bundle.getString("next_name");
		URL=bundle.getString("next_url");
		type=bundle.getString("next_type");
		color = bundle.getString("next_color");
		Log.d("获取到的地址为：", URL);
		// initView must run before setWebView, because setWebView uses the webView field that
		// initView looks up.
		initView();
		
		setWebView();
	}
	
	private void initView()
	{
		ll_progress = (LinearLayout)findViewById(R.id.ll_progress);
		webView = (WebView)findViewById(R.id.webview);
		tv_title = (TextView)findViewById(R.id.tv_biaoti);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_phone = (ImageView)findViewById(R.id.iv_phone);
		error_page = (RelativeLayout)findViewById(R.id.error_page_ll);
		bt_fresh = (Button)findViewById(R.id.bt_fresh);
		rl_topbar = (RelativeLayout)findViewById(R.id.rl_topbar);
		
		tv_title.setText(title);
		// Color.parseColor takes forms such as #RRGGBB and throws IllegalArgumentException on text
		// it cannot parse.
		rl_topbar.setBackgroundColor(Color.parseColor(color));
		// Only type "1" reveals the phone icon; for any other type its visibility stays as the
		// layout sets it.
		if(type.equals("1"))
		{
			iv_phone.setVisibility(View.VISIBLE);
		}
		
		iv_back.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		bt_fresh.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		Log.d("onDestroy方法:", "进入");
		// Releases the WebView's resources as the activity is torn down.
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
			// 带头的拨打电话选择
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setPhoneOne(ComConstant.Phone_One,
							new DialogInterface.OnClickListener() {   
								@Override  
								public void onClick(DialogInterface dialog, int which) {  
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_DIAL);
									intent.setData(Uri.parse("tel:"+ComConstant.Phone_One));
									startActivity(intent);
								}});
			customBuilder.setPhoneTwo(ComConstant.Phone_Two,
							new DialogInterface.OnClickListener() {   
								@Override  
								public void onClick(DialogInterface dialog, int which) {  
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_DIAL);
									intent.setData(Uri.parse("tel:"+ComConstant.Phone_Two));
									startActivity(intent);
								}});
			customBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener(){   
								@Override  
								public void onClick(DialogInterface dialog, int which) {  
									dialog.dismiss();  
								}
							});
			customBuilder.create().show();
			
			break;
		case R.id.bt_fresh:
			// Both views are hidden while reloading; onPageFinished shows the WebView again 100 ms
			// after loading ends, and onReceivedError brings the error page back if the load fails
			// again.
			webView.setVisibility(View.GONE);
			error_page.setVisibility(View.GONE);
			webView.reload();
			break;
		default:
			break;
		}
	}
	
	private void setWebView()
	{
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		// Returning true consumes long presses, so the WebView's own long-press handling, such as
		// text selection, does not start.
		webView.setOnLongClickListener(new android.view.View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.loadUrl(URL);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load web links itself; every other scheme is
				// handled below and is never loaded.
				if(url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				try {
					// Decoding twice unwraps doubly escaped links: %2521 becomes %21 and then !.
					String newURL = URLDecoder.decode(URLDecoder.decode(url ,"utf-8"), "utf-8");
					Log.d("原始URL:", newURL);
					// For the decoded link x!Shop!/list.html!2!#336699, strs[0] is ignored, the
					// title is Shop, next_url becomes NET_URL + /list.html, the type is 2 and the
					// colour is #336699.
					String[] strs = newURL.split("!");
					next_name = strs[1];
					next_url = (ComConstant.NET_URL+strs[2]);
					next_type = strs[3];
					Log.d("标题名:", next_name);
					Log.d("URL地址:", next_url);
					Log.d("类型:", next_type);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("next_name", next_name);
					bundle.putString("next_url", next_url);
					bundle.putString("next_type", next_type);
					if(strs.length >= 5)
					{
						next_color = strs[4];
						bundle.putString("next_color", next_color);
						Log.d("新主题颜色:", next_color);
					}
					else
					{
						bundle.putString("next_color", theme_color);
						Log.d("原始颜色:", theme_color);
					}
					intent.putExtras(bundle);
					// m opens the location picker and waits for requestAmapCode; l opens the
					// marker map without waiting for a result; r returns the extras to this
					// activity's caller under requsetSearchCode and closes it; any other type
					// opens CommonFifthActivity.
					if(next_type.equals("m"))
					{
						intent.setClass(CommonFourthActivity.this, MyLoctionAmap.class);
						startActivityForResult(intent, ComConstant.requestAmapCode);
						return true;
					}
					else if(next_type.equals("l"))
					{
						intent.setClass(CommonFourthActivity.this, AmapMakerActivity.class);
						startActivity(intent);
						return true;
					}
					else if(next_type.equals("r"))
					{
						setResult(ComConstant.requsetSearchCode, intent);
						finish();
						return true;
					}
					else
					{
						intent.setClass(CommonFourthActivity.this, CommonFifthActivity.class);
						startActivityForResult(intent, ComConstant.requsetSearchCode);
						return true;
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
				// 新建Handler的Runnable匿名内部类对象
				new Handler().postDelayed(new Runnable() 
				{ 
					@Override
				    public void run() 
					{
						ll_progress.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
				    }      
				 }, 100);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// INVISIBLE keeps the WebView's layout space while the error page and its refresh
				// button are shown.
				webView.setVisibility(View.INVISIBLE);
				error_page.setVisibility(View.VISIBLE);
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestAmapCode comes only from the m branch; data is null when the picker closes
		// without setting a result.
		if( requestCode==ComConstant.requestAmapCode && data != null)
		{
			String myAddress = data.getStringExtra("myAddress");
			Log.e("====23", "data 不为空");
			Log.e("====23", "" + data.getStringExtra("myAddress"));
			Log.e("====24", "" + data.getStringExtra("mylatlng"));
			if(myAddress != null && myAddress.length() >0)
			{
				// 转义地址中的反斜杠和单引号，避免破坏JS字符串
				String safeAddress = myAddress.replace("\\", "\\\\").replace("'", "\\'");
				// For the address O'Neil Rd and mylatlng 31.2,121.4, the script becomes
				// javascript:getMapInfo('O\'Neil Rd','31.2','121.4'); replacing the comma splits
				// the pair into two string arguments.
				webView.loadUrl("javascript:getMapInfo('"+safeAddress+"','"+
				data.getStringExtra("mylatlng").replaceAll(",", "','")+"')");
				Log.e("坐标=========","javascript:getMapInfo('"+safeAddress+"','"+
					data.getStringExtra("mylatlng").replaceAll(",", "','")+"')");
			}
		}
		// This tests resultCode without looking at requestCode, so a child that finishes through
		// its r branch makes the page rerun RefreshData.
		if(resultCode == ComConstant.requsetSearchCode)
		{
			Log.d("方法调用", resultCode+":");
			webView.loadUrl("javascript:RefreshData()");
		}
	}
}
