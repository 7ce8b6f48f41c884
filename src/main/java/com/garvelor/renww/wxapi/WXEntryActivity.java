/*
 * Receives WeChat's callbacks through the open SDK. Each incoming intent, on first creation or on
 * reuse, goes to handleIntent, and the screen then closes at once. Only login answers are
 * forwarded; share answers and incoming requests are ignored.
 */
package com.garvelor.renww.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garvelor.renww.util.eventbus.EventBusUtils;
import com.garvelor.renww.util.eventbus.bean.EventMessage;
import com.garvelor.renww.util.share.WXShareManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** WeChat answers the app here; a login answer goes to MainWebActivity as EventMessage 101. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WXAPIFactory.createWXAPI(this, WXShareManager.WX_APP_ID, false).handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            boolean ok = resp.errCode == BaseResp.ErrCode.ERR_OK;
            // On success the auth code goes into code and error stays null. Any other errCode,
            // such as a user cancel, leaves code null and puts the number, as text, in error.
            EventBusUtils.getInstance().post(new EventMessage(101, ok ? ((SendAuth.Resp) resp).code : null,
                    ok ? null : String.valueOf(resp.errCode)));
        }
    }
}
