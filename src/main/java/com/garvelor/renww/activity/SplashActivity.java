package com.garvelor.renww.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.garvelor.renww.app.App;
import com.garvelor.renww.network.ApiFactory;
import com.garvelor.renww.util.AppConfigLoader;
import com.garvelor.renww.util.PhoneInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SplashActivity extends RxAppCompatActivity {

    private Disposable subscribe;

    private String phoneNumber;

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        requestPermission();

    }

    @SuppressLint("CheckResult")
    private void requestPermission() {
        subscribe = new RxPermissions(this)
                .request(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(granted -> {
                    if (!granted) {
                        Toast.makeText(SplashActivity.this, "为更好的给您服务，请开启相关权限", Toast.LENGTH_SHORT).show();
                    } else {
                        phoneNumber = new PhoneInfoUtils(SplashActivity.this).getPhoneNumber();
                    }
                    ApiFactory.getOtherApi()
                            .personateapp()
                            .compose(bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(proDataBeanList -> {
                                if (proDataBeanList != null && !proDataBeanList.isEmpty()) {
                                    AppConfigLoader.getInstance().loadProData(proDataBeanList);
                                } else {
                                    AppConfigLoader.getInstance().loadDefaultProData();
                                }
                            }, throwable -> AppConfigLoader.getInstance().loadDefaultProData());
                    App.getInstance()
                            .postDelayed(() -> {
                                MainWebActivity.start(SplashActivity.this, phoneNumber);
                                finish();
                                overridePendingTransition(0, 0);
                            }, 1 * 1000);
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!subscribe.isDisposed()) {
            subscribe.dispose();
        }
    }
}
