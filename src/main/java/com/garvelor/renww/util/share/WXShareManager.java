/*
 * Builds WeChat media messages for a web page, a picture or a text, and sends them through the
 * open SDK. The web-page and picture paths first fetch the picture off the main thread with
 * loadPicture, then build the message on the main thread. All three paths end in send, which
 * issues the request, stores isShare in AppConfig.IS_SHARE and fires the optional callback.
 */
package com.garvelor.renww.util.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garvelor.renww.config.AppConfig;
import com.garvelor.renww.util.MIGUInterface;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/** Shares a web page, a picture or a text to a WeChat chat or the timeline. */
public class WXShareManager {
    /**
     * WXEntryActivity also uses this id to create its API object, so both places always use the
     * same value.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Thumbnails are scaled to exactly 150×150 pixels, whatever the picture's aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    public static void shareByOther(Activity activity, boolean isShare, String url, String title, String description,
                                    String pic, boolean timeline, MIGUInterface.OnCallBackByShare callback) {
        loadPicture(pic, bitmap -> {
            WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
            msg.title = title;
            msg.description = description;
            // A missing or failed picture still shares the link, just without a thumbnail.
            if (bitmap != null) {
                msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
            }
            send(activity, isShare, "webpage", msg, timeline, callback);
        });
    }

    public static void shareByImg(Activity activity, boolean isShare, String pic, boolean timeline,
                                  MIGUInterface.OnCallBackByShare callback) {
        loadPicture(pic, bitmap -> {
            // With no picture there is nothing to send, so no request goes out and the callback
            // never fires.
            if (bitmap == null) {
                return;
            }
            WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
            msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
            send(activity, isShare, "img", msg, timeline, callback);
        });
    }

    public static void shareByText(Activity activity, boolean isShare, String text, boolean timeline) {
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        msg.description = text;
        send(activity, isShare, "text", msg, timeline, null);
    }

    /** Fetches the picture off the main thread; hands on null when there is none. */
    private static void loadPicture(String pic, Consumer<Bitmap> then) {
        // The Maybe succeeds with the bitmap, or completes empty when decodeStream returns null.
        // onErrorComplete turns a bad URL or an I/O error into completion as well. Completion
        // hands on null, so the consumer runs exactly once on the main thread in each of these
        // cases.
        Maybe.fromCallable(() -> {
            try (InputStream in = new URL(pic).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        }).onErrorComplete()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(then, Throwable::printStackTrace, () -> then.accept(null));
    }

    private static void send(Activity activity, boolean isShare, String type, WXMediaMessage msg, boolean timeline,
                             MIGUInterface.OnCallBackByShare callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type plus the millisecond clock gives each request a distinct transaction tag, such
        // as "img" followed by the current time.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        // Set right after sendReq, before WeChat answers, so IS_SHARE reflects the last send
        // whether or not the share succeeded. Likewise, the callback fires on sending, not on the
        // result.
        AppConfig.IS_SHARE = isShare;
        if (callback != null) {
            callback.callBackByShare();
        }
    }
}
