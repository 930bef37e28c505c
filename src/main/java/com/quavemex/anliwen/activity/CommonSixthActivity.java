/*
 * Shows the page named by the launching extras in a WebView with a title, a back button and a
 * progress bar; only http and https links are followed, and any other scheme is ignored.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavemex.anliwen.R;

/*
 * 网页跳转的Activity
 * */
public class CommonSixthActivity extends Activity{
	
	WebView webView = null;
	private ImageView iv_back,iv_phone;
	private TextView tv_title;
	private LinearLayout ll_progress;
	private long exitTime = 0;
	String title,URL,type,next_name,next_url,next_type,NET_URL = "http://203.0.113.10:1111";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_sixth);
		
		Intent intent=this.getIntent();
		// The extras must contain next_type, since initView calls equals on it.
		Bundle bundle=intent.getExtras();
		title=bundle.getString("next_name");
		URL=bundle.getString("next_url");
		type=bundle.getString("next_type");
		Log.d("获取到的地址为：", URL);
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
		
		tv_title.setText(title);
		// Type "1" makes the phone icon visible; for other types the layout's visibility stays.
		if(type.equals("1"))
		{
			iv_phone.setVisibility(View.VISIBLE);
		}
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		Log.d("onDestroy方法:", "进入");
		// Releases the WebView when the activity is destroyed.
		webView.destroy();
		super.onDestroy();
	}
	
	private void setWebView()
	{
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		// Returning true consumes long presses so the WebView's default long-press behaviour does
		// not run.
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
				// false lets the WebView load web links in place.
				if(url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				// Every other scheme is blocked: returning true stops the load and nothing else
				// handles the link.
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
				    }      
		        }, 100);
			}
		});
	}
	
}
