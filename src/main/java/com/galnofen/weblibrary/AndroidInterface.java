/*
 * Exposes native helpers to page JavaScript: network state, the device id, a toast, the cached
 * location as JSON, and opening a URL in an external app. Methods that return a value answer
 * directly on the calling thread. toast and openBrowser post their UI work to a main-looper
 * Handler created in the constructor. getLocation reads the LatLng that
 * CommonWebActivity.setLocation stores in Hawk under "location", so it returns null until a
 * location request there has succeeded.
 */
package com.galnofen.weblibrary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebUtils;
import com.orhanobut.hawk.Hawk;

/**
 * 供网页通过JavascriptInterface调用的原生方法
 * <p>
 * JS调用运行在后台线程，需要UI操作时通过主线程的Handler post执行
 */
public class AndroidInterface {
    protected BaseAgentWebActivity activity;
    /**
     * Bound to the main looper, so Runnables posted here can show Toasts and start activities on
     * the UI thread.
     */
    protected Handler deliver;
    protected AgentWeb agent;

    public AndroidInterface(AgentWeb agent, BaseAgentWebActivity activity) {
        this.deliver = new Handler(Looper.getMainLooper());
        this.agent = agent;
        this.activity = activity;
    }

    @JavascriptInterface
    public int getNetworkType() {
        return AgentWebUtils.checkNetworkType(activity);
    }

    @JavascriptInterface
    public boolean checkNetwork() {
        return AgentWebUtils.checkNetwork(activity);
    }

    @JavascriptInterface
    @SuppressLint("CheckResult")
    public String getDeviceId() {
        // Only checks READ_PHONE_STATE and never requests it; CommonWebActivity.openDeviceId is
        // what asks the user. Without the grant, JS receives null after the message.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } else {
            Toast.makeText(activity, "请先打开相关权限", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    @JavascriptInterface
    public void toast(final String msg) {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @JavascriptInterface
    public String getLocation() {
        // Written by CommonWebActivity.setLocation only after a real fix, never for its passive
        // default location, so a missing key means no fix was received yet.
        JZLocationConverter.LatLng location = Hawk.get("location");
        if (location != null) {
            // The stored coordinates are passed through wgs84ToGcj02 on every read, then
            // serialised by Gson into the JSON string handed back to the page.
            JZLocationConverter.LatLng latLng = JZLocationConverter.wgs84ToGcj02(location);
            return new Gson().toJson(latLng);
        } else {
            // Goes through toast() so the message is posted to the main thread, and the method
            // still returns null to the caller.
            toast("未获得位置信息，请打开位置权限和服务");
        }
        return null;
    }

    @JavascriptInterface
    public void openBrowser(final String targetUrl) {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(targetUrl) && !targetUrl.startsWith("file://")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(targetUrl));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, targetUrl + " 该链接无法使用浏览器打开。", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, targetUrl + " 该链接无法使用浏览器打开。",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
