package com.fenrorex.app51zxw.wxapi;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.hjq.toast.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat's answer to an in-app payment (PayReq). Only a success (errCode 0) counts: it sets the
 * "weChatPaySuccess" preference, on which the paying screen asks the server about its order when
 * it resumes, and sends the broadcast "pay_ok". A cancel or an error only says so. WeChat's intent
 * is handled as in WXEntryActivity.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putBoolean("weChatPaySuccess", true).apply();
                Intent intent = new Intent("pay_ok");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.show("已取消支付");
            } else {
                ToastUtils.show("微信支付失败");
            }
        }
        finish();
    }
}
