/*
 * Tests WeChat login and share through the bridge, with a WeChat package faked as installed.
 * Requests to WeChat are read from the started intents. Login answers are replayed into
 * WXEntryActivity as WeChat would send them. What reaches the page is read back as the last
 * evaluated script.
 */
package com.garvelor.renww.activity;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.garvelor.renww.config.AppConfig;
import com.garvelor.renww.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest extends MainWebTestBase {

    @Before
    public void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering the package alone is enough here for the app to treat WeChat as installed
        // and send its requests there.
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** WeChat's answer to a login, sent to the app's WXEntryActivity the way WeChat sends it. */
    void answerLogin(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The SDK sends from the context it is given, so a wrapper claiming WeChat's package name
        // makes the answer look as if WeChat sent it.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent answer = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // The intent the SDK started is replayed into a real WXEntryActivity, which must finish
        // itself once it has handled the answer.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
    }

    @Test
    public void wxLoginAsksWeChatAndTheAnswerReachesThePage() {
        js.wxLogin();
        Intent req = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", req.getComponent().getPackageName());
        // The login request asks for scope snsapi_userinfo with state migu.
        assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals("migu", req.getStringExtra("_wxapi_sendauth_req_state"));
        answerLogin(0, "CODE42");
        // Success sends the code alone. errCode -4 sends an empty code followed by the error code
        // as a string.
        assertEquals("wxLogind('CODE42')", lastJs());
        answerLogin(-4, null);
        assertEquals("wxLogind('','-4')", lastJs());
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void pageShareCallsBackThenWeixinOnReturn() throws InterruptedException {
        js.share("{\"name\":\"share\",\"extra\":{\"type\":\"page\",\"contentUrl\":\"http://app.example/p\","
                + "\"title\":\"t\",\"pic\":\"http://127.0.0.1:1/none.png\",\"timeline\":true}}");
        waitFor(() -> "callBackByShare()".equals(lastJs()));
        assertEquals("callBackByShare()", lastJs());
        Intent req = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", req.getComponent().getPackageName());
        // IS_SHARE stays set while WeChat is in front. The resume that follows sends
        // callBackByWeixin and clears the flag.
        assertTrue(AppConfig.IS_SHARE);
        controller.pause().resume();
        assertEquals("callBackByWeixin()", lastJs());
        assertFalse(AppConfig.IS_SHARE);
    }

    @Test
    public void shareWithoutTypeOrTextDoesNothing() {
        js.share("{\"name\":\"share\",\"extra\":{\"title\":\"t\"}}");
        js.share("{\"name\":\"share\",\"extra\":{\"type\":\"text\"}}");
        js.share("");
        idle(100);
        // A share with no type, a text share with no text, and an empty argument each start
        // nothing and send no script, even after 100 ms of looper time.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(lastJs());
    }
}
