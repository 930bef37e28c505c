/*
 * Home screen fragment that hosts the main web page in a WebView and links it to native screens.
 * Its web client loads http and https links in place and turns any other link into a
 * CommonFirstActivity launch. After each page finish it calls the page's JavaScript with the JPush
 * id and, the first time only, a default city. The city label opens SelectAddressActivity, and the
 * returned city is saved in SharedConfiger. The share icon opens a popup for calling customer
 * service or sharing through ShareSDK. onActivityResult passes map results and refresh requests
 * back to the page.
 */
package com.quavemex.anliwen.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quavemex.anliwen.R;
import com.quavemex.anliwen.activity.CommonFirstActivity;
import com.quavemex.anliwen.activity.MainActivity;
import com.quavemex.anliwen.activity.SearchActivity;
import com.quavemex.anliwen.activity.SelectAddressActivity;
import com.quavemex.anliwen.application.AnliWenApplication;
import com.quavemex.anliwen.util.ComConstant;
import com.quavemex.anliwen.util.CustomDialog;
import com.quavemex.anliwen.util.SharedConfiger;
import com.quavemex.anliwen.util.popwindow.ActionItem;
import com.quavemex.anliwen.util.popwindow.TitlePopup;
import com.quavemex.anliwen.util.popwindow.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;

/**
 * 首页
 *
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

	private View layout;
	/**
	 * Kept for sendJPushId, which asks JPush for the registration id through the application
	 * context.
	 */
	private AnliWenApplication anliWenApplication;
	WebView webView = null;
	private FrameLayout fl_webview;
	private LinearLayout ll_actionbar;
	private LinearLayout ll_search, ll_progress;
	String iconPath;
	/**
	 * Default top-bar colour handed to child screens when a link carries none.
	 */
	String theme_color = "#FD6089";
	/**
	 * Parts of the last custom link parsed in shouldOverrideUrlLoading, overwritten by each new
	 * link.
	 */
	String next_name, next_url, next_type, next_color;
	private RelativeLayout error_page;
	private LinearLayout city_lin;
	private TextView city_tv;
	private Button bt_fresh;
	private ImageView iv_share;
	private PopupWindow popup_window;
	/**
	 * Dim overlay shown behind the popup menu, together with MainActivity's own shadow.
	 */
	private View pop_deep_bg;
	/**
	 * Cast from getActivity() in initView, so this fragment must be hosted by MainActivity.
	 */
	private MainActivity mainActivity;
	private TitlePopup titlePopup;
	private FloatingActionButton fab;
	/** The default city's getcity() call, waiting for the first page finish. */
	private String cityScript;
	// 保存图片的目录名
	public String SDFileDir = Environment.getExternalStorageDirectory()
			.toString() + "/Cloudy/download/";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_home, container, false);
		anliWenApplication = (AnliWenApplication) getActivity().getApplication();
		// Order matters: initView creates titlePopup before initData adds its items, and
		// saveShareIcon sets iconPath before showShare can use it.
		initView();
		initData();
		setWebView();
		saveShareIcon();
		ShareSDK.initSDK(getActivity(), "SHARESDK_APP_KEY");
		return layout;
	}

	private void initView() {
		webView = (WebView) layout.findViewById(R.id.webview);
		ll_progress = (LinearLayout) layout.findViewById(R.id.ll_progress);
		error_page = (RelativeLayout) layout.findViewById(R.id.error_page_ll);
		bt_fresh = (Button) layout.findViewById(R.id.bt_fresh);
		ll_search = (LinearLayout) layout.findViewById(R.id.ll_search);
		city_lin = (LinearLayout) layout.findViewById(R.id.city_lin);
		city_tv = (TextView) layout.findViewById(R.id.city_tv);
		iv_share = (ImageView) layout.findViewById(R.id.iv_share);
		fl_webview = (FrameLayout) layout.findViewById(R.id.fl_webview);
		ll_actionbar = (LinearLayout) layout.findViewById(R.id.ll_actionbar);
		// 读取缓存中当前城市标志
		String cityName = SharedConfiger.getString(getActivity(), "cityName",
				"苏州");
		city_tv.setText(cityName);

		// These are read without a default so that a missing or empty value can be caught below
		// and the default city sent to the page.
		String _cityId = SharedConfiger.getString(getActivity(), "cityId");
		String _cityName = SharedConfiger.getString(getActivity(), "cityName");
		mainActivity = (MainActivity) getActivity();
		// The popup is two fifths of the screen wide, computed in integer steps: a 1080 px screen
		// gives 1080 / 5 * 2 = 432 px.
		titlePopup = new TitlePopup(getActivity(),
				Util.getScreenWidth(getActivity()) / 5 * 2,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		pop_deep_bg = layout.findViewById(R.id.pop_deep_bg);
		fab = (FloatingActionButton) layout.findViewById(R.id.fab);
		fab.setOnClickListener(this);
		/*
		 * 如果上面取不到相应的缓存值，则使用苏州的id
		 */
		if (_cityId == null || _cityName == null || _cityId.equals("")
				|| _cityName.equals("")) {
			// 默认苏州
			String myCityName = "苏州";
			String myCityId = "1";
			// Handed to the page once it has loaded (see onPageFinished).
			cityScript = "javascript:getcity(" + myCityId + ",'" + myCityName
					+ "')";
		}



			iv_share.setOnClickListener(this);
			bt_fresh.setOnClickListener(this);
			ll_search.setOnClickListener(this);
			city_lin.setOnClickListener(this);
			titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
				@Override
				public void onItemClick(ActionItem item, int position) {
					// Positions follow the order in which initData adds the items: 0 is the
					// customer-service call item and 1 is share.
					if (position == 0) {
						CustomDialog.Builder builder = new CustomDialog.Builder(
								HomeFragment.this.getActivity());
						builder.setPhoneOne(ComConstant.Phone_One,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										Intent intent = new Intent();
										// ACTION_DIAL opens the dialer with the number filled in
										// and does not place the call itself.
										intent.setAction(Intent.ACTION_DIAL);
										intent.setData(Uri
												.parse("tel:"+ ComConstant.Phone_One));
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
												.parse("tel:"+ ComConstant.Phone_Two));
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
					} else if (position == 1) {
						showShare();
					}
				}
			});
			// Restores the background whenever the popup closes, however it was dismissed.
			titlePopup.setOnDismissListener(new PopupDismissListener());



	}

	/**
	 * Passes this device's JPush registration id to the page's setjpushid function, and only logs
	 * a null or empty id. It runs after every page finish, so each newly loaded page receives the
	 * id again.
	 */
	public void sendJPushId(){
		String jpushId = JPushInterface.getRegistrationID(anliWenApplication);
		if (null != jpushId && !jpushId.equals("")) {
			webView.loadUrl("javascript:setjpushid('"+jpushId+"')");
		}else{
			Log.d("===jpush","jpushid为空");
		}
	}

	/**
	 * 弹出选择框初始化
	 */
	private void initData() {
		// The order of these two calls fixes the positions checked in the popup's item listener.
		titlePopup.addAction(new ActionItem(getActivity(), "呼叫客服",
				R.mipmap.icon_tel));
		titlePopup.addAction(new ActionItem(getActivity(), "分享给好友",
				R.mipmap.icon_share));
	}

	@Override
	public void onClick(View v) {
		// A fresh intent and bundle are built for each click and are used only by the branches
		// that start an activity.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.bt_fresh:
				// Both views stay hidden until the reload's onPageFinished shows the WebView, or
				// onReceivedError shows the error page again.
				webView.setVisibility(View.GONE);
				error_page.setVisibility(View.GONE);
				webView.reload();
				break;
			case R.id.ll_search:
				bundle.putString("next_url", ComConstant.NET_URL
						+ "/Search/Index");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), SearchActivity.class);
				startActivity(intent);
				break;
			case R.id.city_lin:
				// The stored city, defaulting to id "1" and "苏州", goes into the picker URL's
				// query, e.g. NET_URL + "/search/cityselect?cityid=1&cityname=苏州".
				String cityName = SharedConfiger.getString(getActivity(), "cityName", "苏州");
				String cityId = SharedConfiger.getString(getActivity(), "cityId", "1");

				bundle.putString("next_name", "城市选择");
				bundle.putString("next_color", theme_color);
				bundle.putString("next_url", ComConstant.NET_URL
						+ "/search/cityselect?cityid="+cityId+"&cityname="+cityName);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), SelectAddressActivity.class);
				// The same constant serves as the request code here and as the result code set by
				// SelectAddressActivity, and onActivityResult requires both to match.
				startActivityForResult(intent,
						ComConstant.requsetSelectAddress);
				break;
			// 弹出菜单（呼叫客服、分享）
			case R.id.iv_share:
				// The shadow shown here is hidden again in PopupDismissListener when the popup
				// closes.
				pop_deep_bg.setVisibility(View.VISIBLE);
				mainActivity.showShadow();
				titlePopup.show(ll_actionbar);
				break;
			case R.id.fab:
				// Builds the same two-number call dialog as the popup's first item.
				CustomDialog.Builder builder = new CustomDialog.Builder(
						getActivity());
				builder.setPhoneOne(ComConstant.Phone_One,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:"+ ComConstant.Phone_One));
								startActivity(intent);
							}
						});
				builder.setPhoneTwo(ComConstant.Phone_Two,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:"+ ComConstant.Phone_Two));
								startActivity(intent);
							}
						});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;

			default:
				break;
		}
	}

	/**
	 * 启动第三方分享activity
	 */
	private void showShare() {
		// Title, text and links are fixed, and only the image path depends on what saveShareIcon
		// managed to write.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("优家服务");
		oks.setImagePath(iconPath);
		oks.setTitleUrl("http://www.app-share.example/AppShare/CustomerVersion/DownLoad.html");
		oks.setText("轻松便捷的家政服务。");
		oks.setUrl("http://www.app-share.example/AppShare/CustomerVersion/DownLoad.html");
		oks.setComment("");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.app-share.example/AppShare/CustomerVersion/DownLoad.html");
		// 启动分享GUI
		oks.show(getActivity());
	}


	// 判断文件夹是否存在,如果不存在则创建文件夹
	private void saveShareIcon() {
		// If mkdirs fails, writing the file below throws and the catch clears iconPath.
		File rootFile = new File(SDFileDir);
		if (!rootFile.exists()) {
			Log.d("saveShareIcon", "x需要创建");
			rootFile.mkdirs();
		} else {
			Log.d("saveShareIcon", "BU 需要创建");
		}
		try {
			// iconPath is set before the existence check, so it holds the path when the file
			// already exists; when writing fails it is cleared and a share goes without the image.
			iconPath = SDFileDir + "anliwenicon.png";
			File filebitmap = new File(iconPath);
			// The icon is written only when no such file exists, so later launches reuse it.
			if (!filebitmap.exists()) {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.mipmap.ic_launcher);
				// 压缩图片
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The icon is encoded as JPEG at quality 30 and written in one block. The finally
				// closes the stream even if the write throws.
				bmp.compress(Bitmap.CompressFormat.JPEG, 30, baos);
				FileOutputStream out = new FileOutputStream(new File(iconPath));
				try {
					out.write(baos.toByteArray());
					out.flush();
				} finally {
					out.close();
				}
			}

		} catch (Exception e) {
			iconPath = null;
		}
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
		webView.loadUrl(ComConstant.NET_URL + "/ClientHome/HomePage");
		// 设置WebViewClient类
		webView.setWebViewClient(new WebViewClient() {
			// http/https链接在当前webview中加载；其他自定义链接按“!”分隔解析，
			// 打开新的页面
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean requestSuccess = true;
				// http and https URLs return false, so the WebView loads them itself. Any other
				// scheme is handled here and returns true, so the WebView never loads it.
				if (!url.startsWith("http:") && !url.startsWith("https:")) {

					try {
						String source = URLDecoder.decode(
								URLDecoder.decode(url, "utf-8"), "utf-8");

						Log.d("原始URL:", source);
						// The decoded link is split on "!": part 0 is ignored, 1 is the title, 2
						// the path, 3 the type and 4 an optional colour. For example,
						// "app!Orders!/Order/List!n!#3399FF" gives the title "Orders", the URL
						// NET_URL + "/Order/List", the type "n" and the colour "#3399FF". Fewer
						// than four parts throws, the catch logs it, and nothing opens.
						String[] str = source.split("!");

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
						// str.length==5表示有主题颜色

						if (str.length >= 5) {
							next_color = str[4];
							bundle.putString("next_color", next_color);
							Log.d("新主题颜色:", next_color);
						} else {
							bundle.putString("next_color", theme_color);
							Log.d("原始颜色:", theme_color);
						}

						// Type "p" passes the path without the NET_URL prefix, and any other type
						// passes the prefixed URL.
						if (next_type.equals("p")) {
							bundle.putString("next_url", str[2]);

						} else {
							bundle.putString("next_url", next_url);
						}

						intent.putExtras(bundle);
						intent.setClass(getActivity(), CommonFirstActivity.class);
						// Started through the fragment, so the result returns to this fragment's
						// onActivityResult, where a requsetSearchCode result refreshes the page.
						HomeFragment.this.startActivityForResult(intent,
								ComConstant.requsetSearchCode);


					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				} else {
					// Can accept this url request.
					requestSuccess = false;
				}
				return requestSuccess;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				ll_progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Handler handler = new Handler();
				// After a 100 ms delay the JPush id is sent on every load. cityScript runs once
				// and is then cleared, so the default city reaches only the first finished page.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendJPushId();
						if (cityScript != null) {
							webView.loadUrl(cityScript);
							cityScript = null;
						}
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
	 * 返回的数据处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A map result's address is handed to the page's getMapInfo function, and an empty address
		// is dropped.
		if (requestCode == ComConstant.requestAmapCode) {
			if (null != data) {
				String myAddress = data.getStringExtra("myAddress");
				Log.e("====23", "data 不为空");
				Log.e("====23", "" + data.getStringExtra("myAddress"));
				Log.e("====24", "" + data.getStringExtra("mylatlng"));
				if (null != myAddress && myAddress.length() > 0) {
					// 转义后作为JS字符串参数传入
					String jsAddress = myAddress.replace("\\", "\\\\").replace("'", "\\'");
					webView.loadUrl("javascript:getMapInfo('" + jsAddress
							+ "')");
				}
			}
		}
		// 刷新页面
		if (resultCode == ComConstant.requsetSearchCode) {
			// The page reloads its data through RefreshData only when the result code and the
			// request code both equal requsetSearchCode.
			if (requestCode == ComConstant.requsetSearchCode) {
				Log.d("方法调用", requestCode + ":");
				webView.loadUrl("javascript:RefreshData()");
			}
		}
		if (resultCode == ComConstant.requsetSelectAddress) {
			if (requestCode == ComConstant.requsetSelectAddress) {
				// SelectAddressActivity sets this result code only on an intent that carries both
				// extras. The city is saved for initView and the picker URL, then shown in the
				// label.
				if (data.hasExtra("cityId") && data.hasExtra("cityName")) {
					String cityId = data.getStringExtra("cityId");
					String cityName = data.getStringExtra("cityName");
					SharedConfiger.saveString(getActivity(), "cityName",
							cityName);
					SharedConfiger.saveString(getActivity(), "cityId", cityId);
                    city_tv.setText(cityName);
				}
			}
		}
	}

	/**
	 * 监听popupwindow取消
	 *
	 */
	class PopupDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// Undoes both shadows turned on by the iv_share click.
			pop_deep_bg.setVisibility(View.GONE);
			mainActivity.dismissShadow();
		}
	}
}
