package com.fenrorex.app51zxw.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.android.app.App;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's licence check. The licence this device holds is sent to the licence server; only the
 * server's confirmation of that licence lets the app go on. No licence, no answer, a refusal or
 * an answer about another licence all end in the failure dialog, which closes the app.
 */
public class LicenseChecker {

    // The licence the server confirmed while this process runs.
    private static String confirmedLicense;

    private final Activity activity;
    private final String licenseInfo;

    public LicenseChecker(Activity activity, String licenseInfo) {
        this.activity = activity;
        this.licenseInfo = licenseInfo == null ? "" : licenseInfo;
    }

    /** The server has confirmed this licence. */
    public boolean isChecked() {
        return licenseInfo.length() > 0 && licenseInfo.equals(confirmedLicense);
    }

    /** Asks the licence server; anything but its confirmation fails. */
    public void check() {
        if (licenseInfo.length() == 0) {
            fail();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("license", licenseInfo);
        params.put("usersb", AppUtils.getAndroidId(activity));
        ApiClient.getInstance().postForm("license_chk.asp", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null && data.getBooleanValue("licensed") && licenseInfo.equals(data.getString("license"))) {
                    confirmedLicense = licenseInfo;
                } else {
                    fail();
                }
            }

            @Override
            public void onError(String errorMsg) {
                fail();
            }
        });
    }

    private void fail() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("授权验证")
                .setMessage("本应用未通过授权验证，无法继续使用。")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        App.getInstance().exitApp();
                        activity.finish();
                    }
                })
                .show();
    }
}
