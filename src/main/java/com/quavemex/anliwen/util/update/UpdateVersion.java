/*
 * Checks whether a newer build exists and installs it. A background task through HandlerClass
 * reads an integer from downUrl/Ver.txt and compares it with the installed versionCode while a
 * spinner shows. If the server number is larger, a dialog offers the update; confirming downloads
 * downUrl/apkBaseName.zip on another thread into filePath/apkBaseName.apk, then posts to the
 * Handler to open the package installer. pBar is shared and replaced between the check and the
 * download. The Handler and the HandlerClass bind to the thread that creates them, so construct
 * the object and call checkVersion on the main thread.
 */
package com.quavemex.anliwen.util.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

    public class UpdateVersion {
        /**
         * Server version from Ver.txt, written on the worker thread in doHandle.
         */
        private int sVer;
        private String filePath, apkBaseName, downUrl;
        private ProgressDialog pBar;
        /**
         * Bound to the constructing thread's Looper; downloadDone posts the install step here.
         */
        private final Handler handler = new Handler();
        /**
         * True means the installed build is up to date or the check failed; false means the server
         * build is newer.
         */
        private boolean result = true;
        private Context context;

        /**
         * 检查版本
         *
         * @param filePath    默认存储文件夹
         * @param apkBaseName Apk的文件名不含扩展名(eg:myapp)
         * @param downUrl     下载Apk的地址(eg:http://downloads.example/下载Apk的地址)
         * @param context     上下文信息
         */
        public UpdateVersion(String filePath, String apkBaseName,
                             String downUrl, Context context) {
            super();
            this.filePath = filePath;
            this.apkBaseName = apkBaseName;
            this.downUrl = downUrl;
            this.context = context;
            // Creates the download folder up front so the later FileOutputStream has a parent
            // directory; the result of mkdirs is not checked.
            File f = new File(this.filePath);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        
        /**
         * needTellCustomerResult only controls the "already latest" toast; the update dialog
         * appears whenever the server version is higher.
         */
        public void checkVersion(int CHECK_DELAY_TIME,final boolean needTellCustomerResult)
        {
                // Shown before the task starts and cancelled inside doHandle once the comparison
                // ends or fails; the user can also dismiss it with back.
                pBar = new ProgressDialog(context);// 显示进度条
                pBar.setTitle("版本检测");
                pBar.setMessage("正在为您检测程序是否有更新,请稍后...");
                pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pBar.setCanceledOnTouchOutside(false);
                pBar.setCancelable(true);
                pBar.show();
                // Created here, so its Handler binds to the calling thread; handleDone builds
                // dialogs and toasts on that thread.
                HandlerClass mh = new HandlerClass();
                mh.doHandle(new IHandle() {

                    @Override
                    public void handleException(String handleAction, ApplicationException httpExp) {
                    }

                    @Override
                    public void handleDone(String handleAction, Object result)throws ApplicationException {
                        // Example: installed 12, server 13 gives 12 >= 13 false, so the update
                        // dialog is shown.
                        boolean resultbln = (Boolean) result;
                        if (!resultbln) {
                            Dialog dialog = new AlertDialog.Builder(context)
                                    .setTitle("系统更新").setMessage("发现新版本，请更新！")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // 开启一个新的线程下载
                                                    pBar = new ProgressDialog(context);
                                                    // This new dialog replaces the finished check
                                                    // spinner and is not shown until downFileFromURL
                                                    // calls show.
                                                    pBar.setTitle("正在下载");
                                                    pBar.setMessage("请稍后...");
                                                    pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                    pBar.setCancelable(true);
                                                    pBar.setCanceledOnTouchOutside(false);
                                                    // With apkBaseName "myapp" the request is downUrl +
                                                    // "/myapp.zip", while the saved file is named
                                                    // myapp.apk.
                                                    String url = downUrl + "/"
                                                            + apkBaseName + ".zip";
                                                    System.out.println("下载url" + url);
                                                    downFileFromURL(url);
                                                }
                                            })
                                    .setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                }
                                            }).create();// 创建
                            // Outside taps are ignored, so the prompt closes only through a button
                            // or back.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }else
                       {
                    	   if(needTellCustomerResult){
                    	   Toast.makeText(context, "当前程序为最新版本", Toast.LENGTH_LONG).show();
                    	   }
                       }

                    }

                    @Override
                    public void doHandlePrepare(String handleAction) {
                    }

                    @Override
                    public Object doHandle(String handleAction)throws ApplicationException {
                        try {
                            // getVersion throws when the body is not an integer, which lands in
                            // the catch below.
                            sVer = getVersion(downUrl + "/Ver.txt");
                            PackageInfo info = context.getPackageManager()
                                    .getPackageInfo(context.getPackageName(), 0);
                            int myVer = info.versionCode;
                            // Equal versions count as up to date; only a strictly larger server
                            // number triggers the prompt.
                            result = myVer >= sVer;
                            pBar.cancel();
                            Log.v("============", myVer + "=====" + sVer);
                        } catch (Exception e) {
                            pBar.cancel();
                            // A failed check is reported as up to date, so handleDone shows no
                            // update dialog, only the toast when needTellCustomerResult is set.
                            result = true;
                          // This calls the anonymous object's own empty handleException, and
                          // nothing is thrown, so HandlerClass's exception path is not used.
                          handleException(handleAction, new  ApplicationException(e));
                        }
                        return result;
                    }
                });
        }

        /**
         * Called from the dialog's click handler, so show runs on the main thread before the
         * worker starts.
         */
        private void downFileFromURL(final String apkUrl) {
            pBar.show();
            new Thread() {
                public void run() {
                    final String filestr = filePath + "/" + apkBaseName + ".apk";
                    File apkFile = new File(filestr);
                    // Deletes a leftover file from an earlier download before writing the new one.
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    try {
                        downloading(apkUrl, filestr);
                        // Reached only when downloading returned without throwing, so install is
                        // attempted only after a complete write.
                        downloadDone();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On failure the spinner closes with no message and no install.
                        pBar.cancel();
                    }
                }
            }.start();
        }

        private void downloading(String url, String fileLocalPath)
                throws ApplicationException {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;

                response = client.execute(get);
                HttpEntity entity = response.getEntity();
                entity.getContentLength();

                InputStream is = entity.getContent();
                FileOutputStream fileOutputStream = null;
                try {
                    if (is != null) {
                        File file = new File(fileLocalPath);
                        fileOutputStream = new FileOutputStream(file);

                        // Each read writes exactly ch bytes, so a short final read does not copy
                        // stale bytes left in the 64-byte buffer.
                        byte[] buf = new byte[64];
                        int ch = -1;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                        }
                    }
                    fileOutputStream.flush();
                } finally {
                    // Output is closed before input, each only if it was opened.
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                }
            } catch (Exception e) {
                // Every failure is wrapped with the default status code -1.
                throw new ApplicationException(e);
            }
        }

        private void downloadDone() {
            // Posted so the dialog cancel and startActivity run on the Handler's thread instead of
            // the download thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pBar.cancel();
                    update(); // 安装应用
                }
            });
        }

        // 安装下载好的Apk
        private void update() {
            // ACTION_VIEW with the package-archive MIME type asks the system installer to open the
            // file at the path downFileFromURL wrote.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(filePath + "/" + apkBaseName + ".apk");
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK lets this start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        /**
         * 读取服务器上的版本号
         *
         * @param urlVersion
         *            版本号所在路径
         * @return 版本号
         */
        private int getVersion(String urlVersion) throws Exception {
            StringBuffer stringBuffer = new StringBuffer();
            URL url = null;
            BufferedReader reader = null;
            try {
                url = new URL(urlVersion);
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                // Only the connect timeout is set, to 10 seconds; reading has no timeout here.
                uc.setConnectTimeout(10000);
                uc.connect();
                reader = new BufferedReader(new InputStreamReader(
                        uc.getInputStream()));
                String line;
                // Lines are joined without separators, so a body of "13\n" becomes "13".
                while ((line = reader.readLine()) != null) {
                    stringBuffer.append(line);
                }
            } catch (Exception e) {
                // Fetch errors are logged and close the spinner, then parsing still runs on
                // whatever was read and throws NumberFormatException if that is not a number.
                pBar.cancel();
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    	 pBar.cancel();
                        e.printStackTrace();
                    }
                }
            }
            // trim drops surrounding spaces, so " 13 " parses to 13.
            return Integer.parseInt(stringBuffer.toString().trim());
        }
    }
