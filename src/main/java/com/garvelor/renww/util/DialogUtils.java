/*
 * Keeps at most one app-wide progress dialog. showProgress first dismisses any current one, and
 * dismissProgress drops the reference even if the dialog is no longer showing.
 */
package com.garvelor.renww.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {
    private static ProgressDialog progressDialog;

    public static void showProgress(Context context) {
        dismissProgress();
        progressDialog = ProgressDialog.show(context, null, "加载中...");
    }

    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
