package com.fenrorex.app51zxw.data.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.adapter2.ConsumptionRecordAdapter;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.SettingItemEntity;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The sign-in and V币 payment gate of the players and the offline screens: opens the sign-in
 * screen, asks to pay for a lesson, a micro course or course materials, and shows the V币
 * records and tips. It keeps one dialog at a time; isShowing and dismiss act on it.
 * <p>
 * Payments go to the server, which decides: its reply carries reType 1 (paid now), 2 (paid
 * before) or 0 (the session ended because the account signed in elsewhere, checked by appTPW).
 */
public class LoginHelper {

    /**
     * onLoginResult follows a sign-in. onPayResult follows a payment: success, and a flag that
     * means "paid by this request" on success and "the session ended elsewhere" on failure; data is
     * the server reply (or the error text).
     */
    public interface LoginCallback {
        void onLoginResult(boolean result);

        void onPayResult(boolean success, boolean flag, Object data);
    }

    // The screens are named, not referenced, so that this helper (whose callback type AppUtils
    // uses) does not depend on them.
    private static final String LOGIN_SCREEN = "com.fenrorex.app51zxw.android.activity.LoginActivity";
    private static final String TOP_UP_SCREEN = "com.fenrorex.app51zxw.android.alipay.PrepaidVCoinActivity";

    private Activity activity;
    private Dialog dialog;

    public LoginHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Shows a wait indicator until dismiss is called.
     */
    public void show() {
        dismiss();
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCancelable(true);
        dialog = progressDialog;
        progressDialog.show();
    }

    /**
     * Opens the sign-in screen; it calls callback.onLoginResult(true) once signed in.
     */
    public void login(int type, LoginCallback callback) {
        AppUtils.sharedConfig = callback;
        activity.startActivity(new Intent().setClassName(activity, LOGIN_SCREEN));
    }

    /**
     * Asks to pay for one lesson of a course (item id in author, title in subtitle, price in V币).
     */
    public void requestPurchase(final ArticleEntity lesson, User user, final LoginCallback callback) {
        String message = "《" + lesson.getSubtitle() + "》需支付 " + lesson.getPrice() + " V币"
                + "\n当前V币余额：" + (user != null ? user.getUserVnum() : "0");
        showConfirm("购买视频", message, new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("Vid", lesson.getAuthor());
                pay("https://webapi.example/Account/PayVideoItem", params, callback);
            }
        });
    }

    /**
     * Asks to buy a whole micro course, given its price in V币 and its number of lessons.
     */
    public void requestPurchase(final ArticleEntity lesson, User user, String coursePrice, int lessonCount,
                                final LoginCallback callback) {
        String message = "观看全部" + lessonCount + "节视频需支付 " + coursePrice + " V币"
                + "\n当前V币余额：" + (user != null ? user.getUserVnum() : "0");
        showConfirm("购买课程", message, new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("Cid", lesson.getCourseId());
                pay("https://webapi.example/Account/BuyMiniCourse", params, callback);
            }
        });
    }

    /**
     * Asks to pay price V币 for a course's materials. On success the reply (downLoadLink,
     * downLoadPwd) goes to the callback; on failure a reply holding msg.
     */
    public void showPayDialog(String title, String vMoney, int price, final String courseId,
                              final LoginCallback callback) {
        String message = "兑换课件资料《" + title + "》需 " + price + " V币\n当前V币余额：" + vMoney;
        showConfirm("兑换课件资料", message, new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("Uid", AppUtils.getUserId());
                params.put("Cid", courseId);
                show();
                ApiClient.getInstance().postSigned("https://webapi.coursesite.example/Resources/PayTheCommonMaterial",
                        params, new ApiClient.ResultCallback() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                dismiss();
                                callback.onPayResult(true, true, result);
                            }

                            @Override
                            public void onError(String error) {
                                dismiss();
                                JSONObject result = new JSONObject();
                                result.put("msg", error);
                                callback.onPayResult(false, false, result);
                            }
                        });
            }
        });
    }

    /**
     * Lists the V币 top-up records.
     */
    public void showPayRecords(ArrayList<SettingItemEntity> records) {
        dismiss();
        ListView listView = new ListView(activity);
        listView.setAdapter(new ConsumptionRecordAdapter(activity, records));
        dialog = new AlertDialog.Builder(activity)
                .setTitle("V币充值记录")
                .setView(listView)
                .setPositiveButton("关闭", null)
                .create();
        dialog.show();
    }

    /**
     * Shows the account's V币 balance and what V币 are for.
     */
    public void showVCoinTips(String title, User user) {
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title != null ? title : "V币说明")
                .setMessage("账号：" + user.getUserName() + "\n当前V币：" + user.getUserVnum()
                        + "\nV币可用于购买课程视频和课件资料。")
                .setPositiveButton("知道了", null)
                .create();
        dialog.show();
    }

    private void showConfirm(String title, String message, final Runnable onPay) {
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        onPay.run();
                    }
                })
                .setNeutralButton("充值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        activity.startActivity(new Intent().setClassName(activity, TOP_UP_SCREEN));
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }

    private void pay(String url, Map<String, String> params, final LoginCallback callback) {
        params.put("Uid", AppUtils.getUserId());
        params.put("appTPW", AppUtils.getAppTpw());
        show();
        ApiClient.getInstance().postSigned(url, params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                dismiss();
                int reType = result.getIntValue("reType");
                if (reType == 1) {
                    callback.onPayResult(true, true, result);
                } else if (reType == 2) {
                    callback.onPayResult(true, false, result);
                } else {
                    callback.onPayResult(false, true, result);
                }
            }

            @Override
            public void onError(String error) {
                dismiss();
                ToastUtils.show(error);
                callback.onPayResult(false, false, error);
            }
        });
    }
}
