package com.garvelor.renww.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;

import com.galnofen.weblibrary.CommonWebActivity;
import com.garvelor.renww.R;
import com.garvelor.renww.config.AppConfig;
import com.garvelor.renww.util.MIGUInterface;
import com.garvelor.renww.util.statusbar.StatusBarUtils;

public class OtherActivity extends CommonWebActivity {

    private MIGUInterface jsInterface;
    private String mTarget;

    public static void start(Context context, String target) {
        Intent intent = new Intent(context, OtherActivity.class);
        intent.putExtra("target_url", target);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mTarget = getIntent().getStringExtra("target_url");
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_black));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        jsInterface = new MIGUInterface(mAgentWeb, this);
        mAgentWeb.getJsInterfaceHolder().addJavaObject("JSCallJava", jsInterface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mAgentWeb.getAgentWebSettings() != null) {
            mAgentWeb.getAgentWebSettings().getWebSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        mTitleView.setVisibility(View.GONE);
        mRefreshLayout.setEnableRefresh(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.IS_SHARE) {
            jsInterface.sendWxShareSuccess();
        }
    }

    @Nullable
    @Override
    protected String getUrl() {
        return mTarget;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
