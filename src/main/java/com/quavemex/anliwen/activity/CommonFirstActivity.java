/*
 * Shows a web page in a WebView under a coloured top bar, taking the title, URL, type and colour
 * from the launching intent's extras. When a page link is not http, https or tel, it is decoded
 * and split on "!" into name, URL, type and optional colour. That type decides whether to open a
 * map, a marker screen, a second page, the photo sheet, or to return a result. Results come back
 * through onActivityResult and are passed into page JavaScript: a map address, a refresh request,
 * or a photo scaled down and Base64-encoded by GetBitmap on a background thread. onCreate must set
 * title, URL, type and colour before initView and setWebView read them.
 */
package com.quavemex.anliwen.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quavemex.anliwen.R;
import com.quavemex.anliwen.util.ComConstant;
import com.quavemex.anliwen.util.CustomDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One click listener serves every clickable view, and onClick picks the action by view id.
 */
public class CommonFirstActivity extends Activity implements View.OnClickListener{
	
	private ImageView iv_back,iv_phone,iv_search;
	private TextView tv_title,takephoto_tv,selectphoto_tv,cancelphoto_tv;
	/**
	 * Package-private so the anonymous WebViewClient and GetBitmap can reach it as well.
	 */
	WebView webView=null;
	private Button bt_fresh;
	//标题栏标题
	private LinearLayout ll_biaoti,ll_progress;
	private RelativeLayout error_page;
	
	//NAME-URL-TYPE-（STYLE）样式1-样式2
	String title,URL,type,color,next_name,next_url,next_type,next_color;
	/**
	 * Parallel arrays used only for type "p": menu row i shows titleStr[i] and loads urlStr[i], so
	 * urlStr needs at least as many parts as titleStr.
	 */
	String[] titleStr,urlStr;
	private RelativeLayout rl_topbar;
	 //弹出菜单布局
	private View layoutMiddle;
	private PopupWindow popMiddle;
	private ListView menulistMiddle;
	/**
	 * One map per title with the single key "item", the same key SimpleAdapter reads in
	 * showPopWindow.
	 */
	private List<Map<String,String>> listMiddle;
	
	private ImageView img_titleList;
	
	/**
	 * Set by takePhoto and read in onActivityResult once the camera returns; it stays null until a
	 * photo has been requested.
	 */
	private File mPhotoFile=null;
	private LinearLayout takephoto_lin;
	
	/**
	 * Default colour forwarded to child screens when a link carries no fifth "!" part.
	 */
	String theme_color="#FD6089";	
	//修改弹出框
	private AlertDialog alert = null;  
	private AlertDialog.Builder builder = null;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_first);
		//接收传递过来的参数
		Intent intent=getIntent();
		Bundle bundle = intent.getExtras();
		//获取导航栏标题数据{标题名--URL--类型--title颜色}	
		type=bundle.getString("next_type");
		color = bundle.getString("next_color");
		// For "p", both extras are dash-separated lists; for example next_name "A-B" and next_url
		// "/x-/y" give title "A", URL NET_URL+"/x" and menu rows A and B.
		if(type.equals("p")){
			String getTitle=bundle.getString("next_name");
			Log.d("getTitle", getTitle);
			titleStr=getTitle.split("-");
			title=titleStr[0];
			String getUrl=bundle.getString("next_url");
			urlStr=getUrl.split("-");
			Log.d("urlstr", urlStr[0]);
			URL=ComConstant.NET_URL+urlStr[0];
			listMiddle=new ArrayList<Map<String,String>>();
			for(int i=0;i<titleStr.length;i++){ 
				HashMap<String, String> mapTemp=new HashMap<String, String>();
				mapTemp.put("item", titleStr[i]);
				listMiddle.add(mapTemp);
			} 
		}else{
			// Other types use next_url exactly as given, with no NET_URL prefix; links parsed by
			// this class already add that prefix before launching.
			title=bundle.getString("next_name");
			URL=bundle.getString("next_url");	
		}
		Log.d("获取到的地址为：", URL);
		// initView must run first, because setWebView uses the webView it looks up.
		initView();
		setWebView();		
	}

	//销毁时释放网页
	@Override
	protected void onDestroy() {
		Log.d("onDestroy方法:", "进入");
		// Releases the WebView's resources before the activity itself is torn down.
		webView.destroy();
		super.onDestroy();
	}
	
	//初始化布局
	private void initView() {
		ll_progress=(LinearLayout)findViewById(R.id.ll_progress);
		webView=(WebView) findViewById(R.id.webview);
		tv_title=(TextView) findViewById(R.id.tv_biaoti);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_phone=(ImageView) findViewById(R.id.iv_phone);
		error_page=(RelativeLayout) findViewById(R.id.error_page_ll);
		bt_fresh=(Button) findViewById(R.id.bt_fresh);
		rl_topbar=(RelativeLayout) findViewById(R.id.rl_topbar);
		iv_search=(ImageView) findViewById(R.id.iv_search);
		ll_biaoti=(LinearLayout) findViewById(R.id.ll_biaoti);
		img_titleList=(ImageView) findViewById(R.id.img_titleList);
		takephoto_tv=(TextView) findViewById(R.id.takephoto_tv);	
		selectphoto_tv=(TextView) findViewById(R.id.selectphoto_tv);	
		cancelphoto_tv=(TextView) findViewById(R.id.cancelphoto_tv);	
		takephoto_lin=(LinearLayout) findViewById(R.id.takephoto_lin);
		
		//设置属性:标题名--副标题--主题色
		tv_title.setText(title);
		// color must be a string Color.parseColor accepts, such as the "#FD6089" default.
		rl_topbar.setBackgroundColor(Color.parseColor(color));
		if(type.equals("1")){
			iv_phone.setVisibility(View.VISIBLE);
		}else if(type.equals("S1")|type.equals("S2")|type.equals("S3")|type.equals("S4")){
			iv_search.setVisibility(View.VISIBLE);
		}
		iv_back.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		bt_fresh.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		// The title is only clickable for "p", because listMiddle is only built for that type.
		if(type.equals("p")){
			ll_biaoti.setOnClickListener(this);
			img_titleList.setVisibility(View.VISIBLE);
		}
		// The photo sheet's controls are always wired up, but the sheet only becomes visible for a
		// link of type "c".
		takephoto_tv.setOnClickListener(this);
		selectphoto_tv.setOnClickListener(this);
		cancelphoto_tv.setOnClickListener(this);
		takephoto_lin.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_phone:                                          					
			CustomDialog.Builder builder = new CustomDialog.Builder(CommonFirstActivity.this);
	        builder.setPhoneOne(ComConstant.Phone_One,new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                Intent intent = new Intent();
	    			intent.setAction(Intent.ACTION_DIAL);
	    		    intent.setData(Uri.parse("tel:"+ComConstant.Phone_One));
	    		    startActivity(intent);
	            }
	        });
	        
	        builder.setPhoneTwo(ComConstant.Phone_Two, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	 Intent intent = new Intent();
	     			intent.setAction(Intent.ACTION_DIAL);
	     		    intent.setData(Uri.parse("tel:"+ComConstant.Phone_Two));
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
		case R.id.bt_fresh://错误界面
			// Both the page and the error view are hidden here; onPageStarted shows the progress
			// bar and onPageFinished brings the page back.
			webView.setVisibility(View.GONE);
			error_page.setVisibility(View.GONE);
			webView.reload();
		break;
		case R.id.ll_biaoti:
			showPopWindow();
			break;
		case R.id.iv_search:
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			// The current type goes into the search query so the search screen knows the context;
			// keywords start empty.
			String search_url=ComConstant.NET_URL+"/Search/Index?keywords=&type="+type;
			bundle.putString("next_url", search_url);
			intent.putExtras(bundle);
			intent.setClass(CommonFirstActivity.this, SearchActivity.class);
			startActivity(intent);
			break;
		// Tapping the sheet's backdrop closes it, like the cancel entry.
		case R.id.takephoto_lin:
			takephoto_lin.setVisibility(View.GONE);
			break;
		case R.id.takephoto_tv:
			// The sheet is hidden right away; the captured photo arrives later in onActivityResult
			// under requsetTakePhotoCode.
			takePhoto(CommonFirstActivity.this); 
			takephoto_lin.setVisibility(View.GONE);
			break;
		case R.id.selectphoto_tv:
			Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
			albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(albumIntent, ComConstant.requsetSelectPhotoCode);
			takephoto_lin.setVisibility(View.GONE);
			break;
		case R.id.cancelphoto_tv:
			takephoto_lin.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Toggles the drop-down: a second tap on the title dismisses it, otherwise a fresh popup is
	 * built each time it opens.
	 */
	private void showPopWindow() {
		if (popMiddle != null && popMiddle.isShowing()) {
			popMiddle.dismiss();
		} else {
			layoutMiddle = getLayoutInflater().inflate(R.layout.pop_menulist, null);
			menulistMiddle = (ListView) layoutMiddle.findViewById(R.id.menulist);
			// 创建一个适配器，参数依次是：上下文环境，列表数据源，列表样式，列表键，列表
			SimpleAdapter listAdapter = new SimpleAdapter(this, listMiddle,
					R.layout.pop_menuitem,
					new String[] { "item" },
					new int[] { R.id.menuitem});
			// 为ListView设置适配器
			menulistMiddle.setAdapter(listAdapter);
			menulistMiddle
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// arg2 is the row position, which indexes listMiddle and urlStr alike,
							// since both come from the split lists in the same order.
							String strItem = listMiddle.get(arg2).get("item");
							tv_title.setText(strItem);
							webView.loadUrl(ComConstant.NET_URL+urlStr[arg2]);
							Log.d("urlStr[arg2]----",urlStr[arg2]);
							if (popMiddle != null && popMiddle.isShowing()) {
								popMiddle.dismiss();
							}
						}
					});
			// The popup is made as wide as the title block; the click happens after layout, so
			// getWidth is already measured.
			popMiddle = new PopupWindow(layoutMiddle, ll_biaoti.getWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			popMiddle.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yuanjiao_bg_white));
			popMiddle.setAnimationStyle(R.style.PopupAnimation);
			popMiddle.update();
			popMiddle.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popMiddle.setTouchable(true);
			popMiddle.setOutsideTouchable(true);
			popMiddle.setFocusable(true);
			//需要得到PopWindow显示的位置，因此将window显示在下面位置
			 int top = rl_topbar.getBottom();
			 // Example: if the top bar ends at 120 px and the title block is 60 px tall, the popup
			 // drops 30 px below the title.
			 popMiddle.showAsDropDown(ll_biaoti, 0, (top-ll_biaoti.getHeight())/2); 
			// Touches outside the popup close it and are consumed.
			popMiddle.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						popMiddle.dismiss();
						return true;
					}
					return false;
				}
			});
		}
	}

	private void setWebView() {
		// 开启DOM storage API 功能
		webView.getSettings().setDomStorageEnabled(true);
		// 支持js
		webView.getSettings().setJavaScriptEnabled(true);		
		webView.setVerticalScrollBarEnabled(false);//滚动条去掉  
		// Returning true consumes long presses, so the WebView's default long-press handling does
		// not run.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});		
		//加载URL地址
		webView.loadUrl(URL);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			//点击超链接后，在当前窗体打开网页
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// true tells the WebView not to load the URL itself; only http and https links
				// switch it to false and load in place.
				boolean result = true;
				if(url.startsWith("http:") || url.startsWith("https:") ) {
					result = false;
				}else if(url.startsWith("tel:")){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}else{
					//将地址解码后按!拆分：名称-URL-类型-（颜色）
					try {					
						// Decoding twice handles links escaped twice; for example "%2521" becomes
						// "%21" and then "!".
						String finalUrl=URLDecoder.decode( URLDecoder.decode(url,"utf-8") , "utf-8");
						Log.d("原始URL:", finalUrl);
						// Part 0 is whatever comes before the first "!" and is ignored;
						// "x!News!/News/List!2" gives name News, URL NET_URL+"/News/List" and type
						// 2. A link with fewer than four parts throws and is caught below, so
						// nothing opens.
						String[] strings=finalUrl.split("!");
						next_name=strings[1];
						next_url=ComConstant.NET_URL+strings[2];
						next_type=strings[3];							
						Log.d("标题名:", next_name);
						Log.d("URL地址:", next_url);
						Log.d("类型:", next_type);
						
						Intent intent = new Intent();
						Bundle bundle =new Bundle();
						bundle.putString("next_name", next_name);
						bundle.putString("next_url", next_url);
						bundle.putString("next_type", next_type);
						//判断原始数据是否需要更换颜色:NAME-URL-TYPE-（STYLE）样式1-样式2
						if(strings.length>=5){				
							next_color=strings[4];
							bundle.putString("next_color", next_color);
							Log.d("新主题颜色:", next_color);
						}else{							
							bundle.putString("next_color", theme_color);
							Log.d("原始颜色:", theme_color);
						}
						intent.putExtras(bundle);
						//判断是否打开地图界面：m-地图 l-映射点  c-拍照
						if(next_type.equals("m")){
							intent.setClass(CommonFirstActivity.this, MyLoctionAmap.class);
							startActivityForResult(intent,ComConstant.requestAmapCode);
					 	}else if(next_type.equals("l")){
					 		intent.setClass(CommonFirstActivity.this, AmapMakerActivity.class);
							startActivity(intent);
					 	}else if(next_type.equals("r")){								
							// Type "r" returns the parsed extras to the caller with result code
							// requsetSearchCode, which makes a calling CommonFirstActivity run
							// RefreshData.
							setResult(ComConstant.requsetSearchCode, intent);							
							finish();
					 	}else if(next_type.equals("c")){//拍照
					 		// Type "c" only reveals the take/select photo sheet; the page itself
					 		// does not navigate.
					 		takephoto_lin.setVisibility(View.VISIBLE);
					 	}else{//跳转其他界面
					 		// When the second screen finishes with result code requsetSearchCode,
					 		// onActivityResult refreshes this page.
					 		intent.setClass(CommonFirstActivity.this, CommonSecondActivity.class);
							startActivityForResult(intent,ComConstant.requsetSearchCode);
					 	}						
					} catch (Exception e) {
							e.printStackTrace();
					}
					
				}
				return result;
			}
			
			@Override
			//开始加载网页
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ll_progress.setVisibility(View.VISIBLE);
			}
			
			@Override
			//网页加载完成
			public void onPageFinished(final WebView view, String url) {
				// The 100 ms delay keeps the progress view up briefly before the page is shown.
				Handler mHandler = new Handler();
				final long time = 100;
			    Runnable run = new Runnable(){
					@Override
					public void run() {
						ll_progress.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
					}					 
				};
				
				mHandler.postDelayed(run, time);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// INVISIBLE keeps the WebView's layout space while the error page sits on top.
				webView.setVisibility(View.INVISIBLE);
				error_page.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == ComConstant.requestAmapCode  && data != null) {
			// 地址
			String myAddress = data.getStringExtra("myAddress");
			Log.e("====23", "data 不为空");
			Log.e("====23", data.getStringExtra("myAddress")+"");
			Log.e("====24", data.getStringExtra("mylatlng")+"");
			if (myAddress != null && myAddress.length() > 0) {
				// 转义地址中的反斜杠和单引号，避免破坏JS字符串
				String safeAddress = myAddress.replace("\\", "\\\\").replace("'", "\\'");
				// Commas in mylatlng become "','", so "30.1,120.2" turns into the separate
				// arguments getMapInfo('addr','30.1','120.2').
				webView.loadUrl("javascript:getMapInfo('" + safeAddress + "','"+data.getStringExtra("mylatlng").replaceAll(",", "','")+"')");
				Log.e("坐标=========", "javascript:getMapInfo('" + safeAddress + "','"+data.getStringExtra("mylatlng").replaceAll(",", "','")+"')");
			}
		}
		// This tests the result code rather than the request code, so any child that finishes with
		// requsetSearchCode triggers a refresh.
		if (resultCode == ComConstant.requsetSearchCode) {
			Log.d("方法调用", resultCode + ":");
			webView.loadUrl("javascript:RefreshData()");
		}
		
		if (resultCode == RESULT_OK && requestCode == ComConstant.requsetTakePhotoCode) { 
        	try {
				// The camera writes to mPhotoFile; any exception here, for instance from a null
				// mPhotoFile, shows a retake toast instead.
				new GetBitmap(mPhotoFile.getAbsolutePath()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (Exception e) {
				Toast.makeText(this, "请重新拍照！", Toast.LENGTH_LONG).show();
			}
		}  
		if (resultCode == RESULT_OK && requestCode == ComConstant.requsetSelectPhotoCode) {  
			if (data.getData() != null) {
				 Uri selectedImageBenDi = data.getData();  
		            String filePath=null;
		            
		            Cursor cursorBenDi = getContentResolver().query(selectedImageBenDi,
		            		null, null, null, null);
		            // The file path is read from the media DATA column. A missing column makes
		            // getString fail, and both that case and an empty cursor fall back to the
		            // Uri's own path.
		            if (cursorBenDi != null && cursorBenDi.moveToFirst()) {
		                try {
		                    int column_index = cursorBenDi.getColumnIndex(MediaStore.Images.Media.DATA);
		                    filePath = cursorBenDi.getString(column_index);
		                } catch (Exception e) {
		                    e.printStackTrace();
		                    filePath = selectedImageBenDi.getPath();
		                }
		            } else {
		                filePath = selectedImageBenDi.getPath();
		            }
		            if (cursorBenDi != null) {
		                cursorBenDi.close();
		            }
		            // Decoding and encoding run on the thread-pool executor, off the UI thread.
		            new GetBitmap(filePath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else {
				Toast.makeText(this, "请重新选择图片！", Toast.LENGTH_LONG).show();
			}      
		} 
	}
	
	private void takePhoto(Activity context) {  
		// A millisecond timestamp in the name gives each capture its own file, and any leftover
		// file with that name is deleted first.
		String nativetime="anlywen"+new Date().getTime()+".jpg";
        Intent intentPhone = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
        mPhotoFile = new File(getRootFile(), nativetime);  
        if(mPhotoFile.exists()) {  
            mPhotoFile.delete();  
        }  
        Uri uri = Uri.fromFile(mPhotoFile);  
        intentPhone.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
        intentPhone.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        context.startActivityForResult(intentPhone, ComConstant.requsetTakePhotoCode);   
    }  
  
    /**
     * The returned path ends with a separator. The directory is created only when external storage
     * is mounted, and the catch falls back to the storage root.
     */
    private String getRootFile() {   
        File SDROOT = Environment.getExternalStorageDirectory(); 
        String filePath = SDROOT.toString() +File.separator + "Cloudy"+File.separator + "anliwen"+File.separator;;  
        File IPFile = new File(filePath);  
        String rwState = Environment.getExternalStorageState();  
        if (Environment.MEDIA_MOUNTED.equals(rwState)) {  
            if (!IPFile.exists()) {  
               try {  
				IPFile.mkdirs();  
			} catch (Exception e) {
				e.printStackTrace();
				filePath=SDROOT.getAbsolutePath();
			}
            }  
        }  
        return filePath;  
    }  
    
    /**
     * Turns an image file into a single-line Base64 JPEG string and passes it to the page's
     * getimage function, or shows a toast when the result is null or empty.
     */
    class GetBitmap extends AsyncTask<Void, Void, String> {  	
    	String filePath;
         
         public GetBitmap(String fp) {
			this.filePath=fp;
		}
        @Override  
        protected String doInBackground(Void... params) {
        	String base64=null;  
            try {  
                BitmapFactory.Options options = new BitmapFactory.Options();    
	                options.inSampleSize = 1;    
	                // The first pass reads only the dimensions. Then, for example, width 3000
	                // gives sample 4 (about 750 px), 1200 gives 2 (600), and 800 keeps 1.
	                options.inJustDecodeBounds = true;   
	                Bitmap bMap = BitmapFactory.decodeFile(filePath, options);            
	                if (options.outWidth >= 2048) {    
	                    options.inSampleSize = 4;    
	                } else if (options.outWidth >= 1024) {    
	                    options.inSampleSize = 2;    
	                }    
	                options.inJustDecodeBounds = false;    
	                bMap = BitmapFactory.decodeFile(filePath, options);     
	                // Anything still wider than 500 px is scaled to exactly 500 px wide.
	                if(bMap.getWidth() > 500){  
	        			bMap = zoomImage(bMap, 500);  
	                }    
	                ByteArrayOutputStream baos = new ByteArrayOutputStream();   
	                bMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);    
	                // Base64.DEFAULT wraps its output into lines, and a line break would split the
	                // JavaScript string literal, so all tabs and line breaks are removed.
	                base64=Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT).replaceAll("[\\t\\n\\r]", "");   
                    
			} catch (Exception e) {
			}
              
            // Any failure during decode or encode leaves base64 null, which onPostExecute turns
            // into a toast.
            return base64;    
        }    
        
		@Override  
        protected void onPostExecute(String result) {  
            // Runs on the UI thread, so calling the WebView here is allowed.
            if (result!=null && !result.isEmpty() ) {  
            	webView.loadUrl("javascript:getimage('" + result + "')");
            }else {
            	Toast.makeText(CommonFirstActivity.this, "请重新选择图片！", Toast.LENGTH_LONG).show();
			}
        } 
       
    } 
    
    /**
     * Scales by width and keeps the aspect ratio; for example 750x1000 to width 500 gives
     * newHeight 666.7, a scale of 0.667 on both axes and a 500x667 result.
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth) {   
	    // 获取这个图片的宽和高   
	    float width = bgimage.getWidth();   
	    float height = bgimage.getHeight();   
	    double newHeight = height/width*newWidth;
	    // 创建操作图片用的matrix对象   
	    Matrix matrix = new Matrix();   
	    // 计算宽高缩放率   
	    float scaleWidth = ((float) newWidth) / width;   
	    float scaleHeight = ((float) newHeight) / height;   
	    // 缩放图片动作   
	    matrix.postScale(scaleWidth, scaleHeight);   
	    // Filtering is on, so the downscaled pixels are smoothed rather than just sampled.
	    Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int)width, (int)height, matrix, true);   
	    return bitmap;   
	}   
	 
	 
}
