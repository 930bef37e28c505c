/*
 * Receives push broadcasts from the JPush SDK and logs every intent's extras. A connection-change
 * broadcast that reports connected calls initSocket, which only logs. When a broadcast carries
 * non-empty custom extras, a received notification is just logged. An opened notification clears
 * local notifications, reads ExtraType from the extras JSON and starts NoticeActivity with that
 * value as msg_id.
 */
package com.quavemex.anliwen.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.quavemex.anliwen.activity.NoticeActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    private boolean isLogin;


    private void initSocket(Context context, Intent intent) {
        Log.e("MyPushReceiver的token", "开始");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("走这里", "pushReceiver");
        Bundle bundle = intent.getExtras();
        // printBundle runs for every broadcast, before the action is looked at, so each incoming
        // intent is logged whatever its type.
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
                + ", extras: " + printBundle(bundle));

        // The connection check and the extras check below are independent ifs, so one broadcast
        // can go through both.
        if (intent.getAction().equals(JPushInterface.ACTION_CONNECTION_CHANGE)) {// 连接状态改变
            boolean connected = bundle
                    .getBoolean(JPushInterface.EXTRA_CONNECTION_CHANGE);
            if (connected) {
                Log.i("走到jpush", "里面");
                initSocket(context, intent);
            }
        }
        // Broadcasts whose custom extras are empty or absent skip both notification branches, so
        // opening such a notification starts no activity.
        if (!TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
            if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
                    .getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                Log.d(TAG, bundle.getString(JPushInterface.EXTRA_EXTRA));
                System.out.println("--------------");
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
                    .getAction())) {
                Log.d(TAG, "==[MyReceiver]点击了通知消息==");
                JPushInterface.clearLocalNotifications(context);
                // 打开自定义的Activity
                String Extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                // Stays empty when the extras are not valid JSON or lack ExtraType, since
                // getString throws JSONException in that case and the catch leaves it unchanged.
                String msg_id = "";
                if (Extras != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(Extras);
                        //自定义消息类型
                         msg_id = jsonObject.getString("ExtraType");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Intent i = new Intent(context, NoticeActivity.class);
                // NEW_TASK is needed because a receiver's context is not an Activity; CLEAR_TOP
                // removes activities above an existing NoticeActivity in that task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("msg_id",msg_id);
                context.startActivity(i);
            }
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // The notification ID is read as an int and the connection flag as a boolean; every other
        // key is read with getString, which yields null for a value that is not a String.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
