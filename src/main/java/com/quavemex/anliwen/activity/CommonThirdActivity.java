/*
 * Shows the web page named by the launching intent's extras (title, URL, type, top-bar color) in a
 * WebView and turns every link that is not http or https into native navigation. The WebView
 * client decodes such a link, splits it on '!' and, by its type part, opens a map picker, a marker
 * map or a deeper page, returns a result to the caller, or shows a photo sheet. Results come back
 * through onActivityResult. A picked address goes to the page's getMapInfo script, and a refresh
 * result makes the page call RefreshData. A captured or chosen image is shrunk and Base64-encoded
 * off the main thread by GetBitmap, then handed to getimage. takePhoto sets mPhotoFile, and the
 * camera result reads it, so that result only works after a takePhoto call.
 */
package com.quavemex.anliwen.activity;

import android.app.Activity;
import android.content.Context;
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
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavemex.anliwen.R;
import com.quavemex.anliwen.util.ComConstant;
import com.quavemex.anliwen.util.CustomDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.util.Date;

/*
* 三级（二级）页面
* */
public class CommonThirdActivity extends Activity implements View.OnClickListener {
    private Context mContext;
    private LinearLayout ll_progress;
    /**
     * Set by takePhoto and read when the camera result arrives. It stays null until a photo has
     * been requested.
     */
    private File mPhotoFile;
    WebView webView=null;
    private ImageView iv_back,iv_phone;
    /**
     * Prefix joined to the relative path part of a navigation link to form the child page's full
     * address.
     */
    String NET_URL=ComConstant.NET_URL;
    private TextView tv_title;
    String title;
    String URL;
    String type;
    String color;
    /**
     * Filled from the most recently parsed navigation link and copied into the child intent's
     * extras.
     */
    String next_name;
    String next_url;
    /**
     * Top-bar color passed to a child page when the link has no color part.
     */
    String theme_color="#FD6089";
    String next_type;
    String next_color;
    private Button bt_fresh;
    private RelativeLayout error_page,rl_topbar;
    /**
     * Overlay holding the take, select and cancel choices. A type c link shows it, and any choice,
     * or a tap on the overlay itself, hides it again.
     */
    private LinearLayout takephoto_lin;
    private TextView takephoto_tv;
    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;
    private TextView selectphoto_tv,cancelphoto_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_third);
        mContext=this;
        Intent intent=getIntent();
        // All four extras are read without defaults, and initView parses the color and compares
        // the type, so a launcher has to supply every one of them.
        Bundle bundle=intent.getExtras();
        title=bundle.getString("next_name");
        URL=bundle.getString("next_url");
        type=bundle.getString("next_type");
        color=bundle.getString("next_color");
        Log.d("获取到的地址为：",URL);
        // initView runs before setWebView so the views exist when the WebView is configured and
        // starts loading.
        initView();
        setWebView();
    }

    private void initView() {
        ll_progress=(LinearLayout)findViewById(R.id.ll_progress);
        webView = (WebView) findViewById(R.id.webview);
        tv_title = (TextView) findViewById(R.id.tv_biaoti);
        iv_back=(ImageView)findViewById(R.id.iv_back);
        iv_phone=(ImageView)findViewById(R.id.iv_phone);
        error_page=(RelativeLayout)findViewById(R.id.error_page_ll);
        bt_fresh=(Button)findViewById(R.id.bt_fresh);
        rl_topbar=(RelativeLayout)findViewById(R.id.rl_topbar);

        takephoto_tv=(TextView)findViewById(R.id.takephoto_tv);
        selectphoto_tv=(TextView)findViewById(R.id.selectphoto_tv);
        cancelphoto_tv=(TextView)findViewById(R.id.cancelphoto_tv);
        takephoto_lin=(LinearLayout)findViewById(R.id.takephoto_lin);
        tv_title.setText(title);
        // Color.parseColor takes a form such as #FD6089. The value comes from the launcher or from
        // a link's fifth part.
        rl_topbar.setBackgroundColor(Color.parseColor(color));
        // Type "1" makes the phone button visible. Any other type leaves it as the layout defines
        // it.
        if (type.equals("1")){
            iv_phone.setVisibility(View.VISIBLE);
        }
        iv_back.setOnClickListener(this);
        iv_phone.setOnClickListener(this);
        bt_fresh.setOnClickListener(this);
        takephoto_tv.setOnClickListener(this);
        selectphoto_tv.setOnClickListener(this);
        cancelphoto_tv.setOnClickListener(this);
        takephoto_lin.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        Log.d("onDestroy方法:", "进入");
        // Releases the WebView's page and resources when the screen closes.
        webView.destroy();
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_phone:
                // Builds a dialog offering two configured numbers. Choosing one opens the dialer
                // with that number filled in; ACTION_DIAL does not place the call. Cancel only
                // dismisses the dialog.
                CustomDialog.Builder ciBuilder = new CustomDialog.Builder(this);
                ciBuilder.setPhoneOne(ComConstant.Phone_One, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + ComConstant.Phone_One));
                        startActivity(intent);
                    }
                });
                ciBuilder.setPhoneTwo(ComConstant.Phone_Two, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + ComConstant.Phone_Two));
                        startActivity(intent);
                    }
                });
                ciBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                ciBuilder.create().show();
                break;
            case R.id.bt_fresh: //点击重新刷新按钮
                // The WebView stays hidden during the reload. onPageFinished shows it again, or
                // onReceivedError brings the error page back.
                webView.setVisibility(View.GONE);
                error_page.setVisibility(View.GONE);
                webView.reload();
                break;
            case R.id.takephoto_lin://点击弹出层时隐藏
                takephoto_lin.setVisibility(View.GONE);
                break;
            case R.id.takephoto_tv://拍摄图片
                takePhoto(this);
                takephoto_lin.setVisibility(View.GONE);
                break;
            case R.id.selectphoto_tv://本地选择图片
                // The picked image comes back to onActivityResult under requsetSelectPhotoCode.
                Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
                // 设置数据类型为图片
                albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(albumIntent, ComConstant.requsetSelectPhotoCode);
                takephoto_lin.setVisibility(View.GONE);
                break;
            case R.id.cancelphoto_tv://取消
                takephoto_lin.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Configures the WebView, starts loading URL and installs the client that routes links and
     * drives the progress and error views.
     */
    private void setWebView() {
        // JavaScript has to be on for the javascript: URLs this class loads to call page functions
        // such as getMapInfo, RefreshData and getimage.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);// 触发JS
        webView.setVerticalScrollBarEnabled(false);
        // Consuming every long press stops the WebView's default long-press handling, such as text
        // selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;//返回true，handled为true
            }
        });

        webView.loadUrl(URL);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //WebViewClient.shouldOverrideUrlLoading()都是当页面将要加载时，
                // 根据url参数进行一些业务处理，然后返回true/false。返回参数决定自己处理还是继续交给WebView处理
                // Ordinary http/https links return false so the WebView loads them itself; only
                // other schemes are parsed as in-app navigation commands below.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                //首先对url进行decode，然后对要从中取出参数的url进行分割，之后进行相应的操作。
                try {
                    // The link is decoded twice so that text percent-encoded twice comes out
                    // plain. For example, %2521 becomes %21 and then !.
                    String tempURl = URLDecoder.decode(url, "utf-8");
                    String decodedUrl = URLDecoder.decode(tempURl, "utf-8");
                    Log.d("原始URL:",decodedUrl);
                    // Index 0 is whatever comes before the first '!' and is ignored. Then come the
                    // title, a path relative to NET_URL, the type and an optional color. For
                    // example, x:!Orders!/order/list!k!#3366FF gives title Orders, URL NET_URL +
                    // /order/list, type k and color #3366FF.
                    String[] strings = decodedUrl.split("!");
                    next_name = strings[1];
                    next_url = NET_URL + strings[2];
                    next_type = strings[3];
                    Log.d("标题名:",next_name);
                    Log.d("URL地址:",next_url);
                    Log.d("类型:",next_type);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("next_name",next_name);
                    bundle.putString("next_url",next_url);
                    bundle.putString("next_type",next_type);
                    // With only four parts the child page falls back to theme_color. With fewer
                    // than four, strings[3] throws, the catch below logs it, and the link is still
                    // swallowed because true is returned.
                    if (strings.length>=5) {
                        next_color = strings[4];
                        bundle.putString("next_color",next_color);
                        Log.d("新主题颜色:",next_color);
                    }
                    else{
                        bundle.putString("next_color", theme_color);
                        Log.d("原始颜色:",theme_color);
                    }
                    intent.putExtras(bundle);
                    // Type m opens the location picker for a result. Type l opens the marker map.
                    // Type r hands this intent back to the caller and closes. Type c shows the
                    // photo sheet. Any other type opens a deeper page for a result.
                    if (next_type.equals("m")){
                        intent.setClass(CommonThirdActivity.this,MyLoctionAmap.class);
                        // The chosen address returns to onActivityResult under requestAmapCode.
                        startActivityForResult(intent, ComConstant.requestAmapCode);
                    }
                    else if (next_type.equals("l")){
                        intent.setClass(CommonThirdActivity.this, AmapMakerActivity.class);
                        startActivity(intent);
                    }
                    else if (next_type.equals("r")){
                        // Uses requsetSearchCode as the result code, the value that
                        // onActivityResult in this class answers by calling RefreshData on its
                        // page.
                        setResult(ComConstant.requsetSearchCode,intent);
                        finish();
                    }
                    else if (next_type.equals("c")){
                        // Only shows the sheet; no activity is started for this type.
                        takephoto_lin.setVisibility(View.VISIBLE);
                    }
                    else {
                        intent.setClass(CommonThirdActivity.this, CommonFourthActivity.class);
                        startActivityForResult(intent, ComConstant.requsetSearchCode);
                    }
                }

                catch(Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown at every page start, including reloads triggered by the refresh button.
                ll_progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The 100 ms delay keeps the progress view up briefly after loading ends, before
                // the WebView is revealed.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ll_progress.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // INVISIBLE keeps the WebView's space in the layout while the error page covers
                // it. The refresh button on that page retries the load.
                webView.setVisibility(View.INVISIBLE);
                error_page.setVisibility(View.VISIBLE);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each of the four cases below is checked by its own if, so one call can match more than
        // one.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("方法调用",requestCode+"onactivityresult调用"+" third");
        // Only the request code and the presence of data are checked here, not resultCode.
        if (requestCode== ComConstant.requestAmapCode &&data!=null){
            String myAddress=data.getStringExtra("myAddress");
            Log.e("====23", "data 不为空");
            Log.e("====23", data.getStringExtra("myAddress") + "");
            Log.e("====24", data.getStringExtra("mylatlng") + "");
            if (myAddress!= null && myAddress.length() > 0) {
                // Commas in the coordinate string become argument separators after escaping.
                // Address A with mylatlng 30.1,120.2 gives
                // javascript:getMapInfo('A','30.1','120.2').
                String mapScript = "javascript:getMapInfo('" + escapeJsString(myAddress) + "','"+  escapeJsString(data.getStringExtra("mylatlng")).replaceAll(",", "','") + "')";
                webView.loadUrl(mapScript);
                Log.e("坐标=========", mapScript);
            }
        }
        // Tests resultCode, not requestCode. Any child that finishes with requsetSearchCode, such
        // as a page closed by an r link, makes this page reload its data.
        if (resultCode == ComConstant.requsetSearchCode) {//刷新，重新加载页面
            Log.d("方法调用",resultCode+":");
            webView.loadUrl("javascript:RefreshData()");
        }
        // If mPhotoFile is null, getAbsolutePath throws, and the catch asks the user to take the
        // photo again.
        if (resultCode==RESULT_OK&&requestCode==ComConstant.requsetTakePhotoCode){
            try {
                // mPhotoFile is the file path set by takePhoto, where the camera wrote the image.
                new GetBitmap(mPhotoFile.getAbsolutePath()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }catch (Exception e){
                Toast.makeText(this,"请重新拍照！",Toast.LENGTH_LONG).show();
            }

        }
        if (resultCode==RESULT_OK&&requestCode==ComConstant.requsetSelectPhotoCode ){
            if (data.getData()!=null) {
                Uri selectedImageBenDi = data.getData();
                String filePath;
                // The gallery URI is resolved to a file path through the MediaStore DATA column.
                // If the query returns no row, or reading the column throws, the URI's own path is
                // used.
                Cursor cursorBenDi = this.getContentResolver().query(selectedImageBenDi,
                        null, null, null, null);
                if (cursorBenDi != null && cursorBenDi.moveToFirst()) {
                    try {
                        int columnIndexBenDi = cursorBenDi.getColumnIndex(MediaStore.Images.Media.DATA);
                        filePath = cursorBenDi.getString(columnIndexBenDi);
                    } catch (Exception e) {
                        e.printStackTrace();
                        filePath = selectedImageBenDi.getPath();
                    }
                } else {
                    filePath = selectedImageBenDi.getPath();
                }
                // The cursor is closed on both paths before decoding starts.
                if (cursorBenDi != null) {
                    cursorBenDi.close();
                }
                new GetBitmap(filePath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else{
                Toast.makeText(this,"请重新选择图片！",Toast.LENGTH_LONG).show();
            }
        }
    }
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                case '%': sb.append("\\x25"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
    /**
     * Names the file by the current millisecond time so each capture gets a new file under
     * getRootFile, and deletes any leftover with that name. EXTRA_OUTPUT tells the camera app to
     * write the full image there. The result arrives under requsetTakePhotoCode.
     */
    private void takePhoto(Activity context) {
        String nativetime = "anlywen"+new Date().getTime()+".jpg";
        Intent intentPhone = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mPhotoFile=new File(getRootFile(),nativetime);
        if (mPhotoFile.exists()){
            mPhotoFile.delete();
        }
        Uri uri = Uri.fromFile(mPhotoFile);
        intentPhone.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intentPhone.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        context.startActivityForResult(intentPhone, ComConstant.requsetTakePhotoCode);
    }
    /**
     * Returns the folder path on external storage, ending in a separator. The folder is created
     * only when storage is mounted, and the path falls back to the storage root if mkdirs throws.
     */
    private String getRootFile(){
        File SDROOT = Environment.getExternalStorageDirectory();
        String filePath = SDROOT.toString() + File.separator + "Cloudy"
                + File.separator + "anliwen" + File.separator;
        File IPFile = new File(filePath);
        String rwState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(rwState)) {

            if (!IPFile.exists()) {
                try {
                    IPFile.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                    filePath = SDROOT.getAbsolutePath();
                }
            }
        }
        return filePath;
    }
    // 按比例缩放图片的方法
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        double newHeight=height/width*newWidth;
        // The height keeps the aspect ratio, so both scale factors are equal. For example, a
        // 1000x800 image with newWidth 500 gets height 400 and a scale of 0.5 on each axis.
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // Applies the matrix to the whole source and returns a new bitmap of about newWidth by
        // newHeight; true turns on filtering for smoother scaling.
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }
    //选择图片（相册或拍照）后，启动AsyncTask，将图片转化成Base64字符串
    class GetBitmap extends AsyncTask<Void, Void, String> {
        /**
         * Path of the image to encode, either the camera file or the path found by the gallery
         * query.
         */
        String filePath;
        public GetBitmap( String filePath) {
            this.filePath = filePath;
        }
        @Override
        protected String doInBackground(Void... voids) {
            // A bounds-only decode reads the width. The full decode then subsamples by 4 at 2048
            // px and over, or by 2 at 1024 px and over. Anything still wider than 500 is scaled to
            // 500 wide, then written as JPEG at quality 100 and Base64-encoded. For example, a
            // 4000x3000 photo decodes to 1000x750 and ends as 500x375.
            String base64 = null;
            try{
                BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
                bitmapOption.inSampleSize = 1;
                // With inJustDecodeBounds set, only the size fields are filled and no pixels are
                // allocated.
                bitmapOption.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, bitmapOption);
                if (bitmapOption.outWidth >= 2048) {
                    bitmapOption.inSampleSize = 4;
                } else if (bitmapOption.outWidth >= 1024) {
                    bitmapOption.inSampleSize = 2;
                }
                bitmapOption.inJustDecodeBounds = false;
                Bitmap bm = BitmapFactory.decodeFile(filePath, bitmapOption);
                // A null decode (unreadable file) throws here. The catch leaves base64 null, and
                // onPostExecute shows the retry toast.
                if (bm.getWidth() > 500) {
                    bm = zoomImage(bm, 500);
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imageBytes = baos.toByteArray();// 转为byte数组
                base64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                // Base64.DEFAULT inserts line breaks; they are removed so the string stays on one
                // line inside the javascript: URL.
                base64 = base64.replaceAll("[\\t\\n\\r]", "");
            }
            catch (Exception e){}
            return base64;
        }
        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, where the WebView may be used. Base64 text holds only
            // letters, digits, +, / and =, so it goes into the quotes without escaping.
            if (s != null && !s.isEmpty()) {
                webView.loadUrl("javascript:getimage('" + s + "')");//将转换后的Base64字符串，通过js传递给H5
            } else {
                Toast.makeText(CommonThirdActivity.this, "请重新选择图片！", Toast.LENGTH_LONG).show();
            }
        }
    }
}
