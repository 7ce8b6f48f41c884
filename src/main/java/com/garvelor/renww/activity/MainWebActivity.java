package com.garvelor.renww.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.just.agentweb.WebCreator;
import com.tencent.bugly.Bugly;
import com.galnofen.weblibrary.BaseAgentWebActivity;
import com.garvelor.renww.R;
import com.garvelor.renww.app.App;
import com.garvelor.renww.config.AppConfig;
import com.garvelor.renww.util.DialogUtils;
import com.garvelor.renww.util.MIGUInterface;
import com.garvelor.renww.util.eventbus.EventBusUtils;
import com.garvelor.renww.util.eventbus.bean.EventMessage;
import com.garvelor.renww.util.statusbar.StatusBarUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainWebActivity extends BaseAgentWebActivity {

    private static final String PHONE_NUMBER = "phoneNumber";
    private boolean isExit = false;
    private boolean isShowDialog = true;
    private boolean isCopyClipboard = false;

    private MIGUInterface jsInterface;
    private LinearLayout mContainerViewGroup;
    private AlphaAnimation mShowAnimation;
    private long preDownTime = 0;
    private TextView tvTiming;
    private String phoneNumber;

    private CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            tvTiming.setText(String.format(getResources().getString(R.string.surplus_time), String.valueOf(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            countDownTimer.cancel();
            setStartAnim();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_black));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        Intent intent = getIntent();
        if (intent != null) {
            phoneNumber = intent.getStringExtra(PHONE_NUMBER);
        }
        setContentView(R.layout.activity_main);
        mContainerViewGroup = findViewById(R.id.container);
        tvTiming = findViewById(R.id.tv_timing);
        mContainerViewGroup.setVisibility(View.INVISIBLE);
        buildAgentWeb();
        EventBusUtils.getInstance().addRegister(this);
        jsInterface = new MIGUInterface(mAgentWeb, this);
        mAgentWeb.getJsInterfaceHolder().addJavaObject("JSCallJava", jsInterface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mAgentWeb.getAgentWebSettings() != null) {
            mAgentWeb.getAgentWebSettings().getWebSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        WebCreator webCreator = mAgentWeb.getWebCreator();
        if (webCreator != null && webCreator.getWebView() != null) {
            webCreator.getWebView().setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (newProgress == 100) {
                        isShowDialog = false;
                        DialogUtils.dismissProgress();
                        if (!isCopyClipboard) {
                            jsInterface.copyContent();
                            isCopyClipboard = !isCopyClipboard;
                        }
                        jsInterface.sendPhoneNumber(phoneNumber);
                    }
                }
            });
        }
        countDownTimer.start();
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.IS_SHARE) {
            jsInterface.sendWxShareSuccess();
        }
        if (isCopyClipboard) {
            jsInterface.copyContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(EventMessage message) {
        if (message == null) {
            return;
        }
        // 101: WeChat login result
        if (message.getEventcode() == 101) {
            jsInterface.sendWxLogin(message.getError(), message.getCode());
        }
    }

    private void setStartAnim() {
        isExit = true;
        tvTiming.setText("0");
        tvTiming.setVisibility(View.GONE);
        mContainerViewGroup.setVisibility(View.VISIBLE);
        mShowAnimation = new AlphaAnimation(0f, 1f);
        mShowAnimation.setFillAfter(true);
        mShowAnimation.setDuration(1000);
        mContainerViewGroup.startAnimation(mShowAnimation);
        if (isShowDialog) {
            DialogUtils.showProgress(this);
        }
    }

    @Override
    public String getUrl() {
        return " http://app.example/frontsong";
    }

    @NonNull
    @Override
    protected ViewGroup getAgentWebParent() {
        return mContainerViewGroup;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        jsInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // camera
            case 1:
                jsInterface.openTakePicture();
                break;
            // album
            case 2:
                jsInterface.openAlbum();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isExit) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAgentWeb.handleKeyEvent(keyCode, event)) {
                return true;
            }
            long curTime = System.currentTimeMillis();
            if (curTime - preDownTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                preDownTime = curTime;
                return true;
            } else {
                App.getInstance().exit();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.getInstance().removeRegister(this);
        if (mShowAnimation != null) {
            mShowAnimation.cancel();
            mShowAnimation = null;
        }
        countDownTimer.cancel();
    }

    public static void start(Context context, String phoneNumber) {
        Intent intent = new Intent(context, MainWebActivity.class);
        intent.putExtra(PHONE_NUMBER, phoneNumber);
        context.startActivity(intent);
    }
}
