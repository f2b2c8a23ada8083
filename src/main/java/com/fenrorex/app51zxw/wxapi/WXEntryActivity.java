package com.fenrorex.app51zxw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.fenrorex.app51zxw.android.activity.NewMainActivity;
import com.fenrorex.app51zxw.android.activity.VideoActivity;
import com.fenrorex.app51zxw.android.activity.VideoMiniActivity;
import com.hjq.toast.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answers to the app's requests.
 * <p>
 * Sign-in (SendAuth): the code goes where the request's state says it is read: "wechat_login_one_key"
 * to NewMainActivity, "wechat_login_one_key_video" to VideoActivity and
 * "wechat_login_one_key_video_mini" to VideoMiniActivity (each reads the "wxcode" extra in
 * onNewIntent); any other state ("wechat_login" from LoginActivity, "wechat_binduser" from
 * AccountSettingActivity) gets the broadcast "wechat_login" with "wxcode".
 * <p>
 * Mini-program payment: a failed launch sends "wechat_change_channel" (the paying screen tries its
 * other channel); the mini program's reply is kept as the "WechatOrder" preference, which the paying
 * screens send to the server on resume to ask whether that order is paid.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        try {
            if (!api.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && authResp.code != null) {
                deliverCode(authResp.code, authResp.state);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.show("已取消微信登录");
            } else {
                ToastUtils.show("微信登录失败");
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp miniResp = (WXLaunchMiniProgram.Resp) resp;
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                Intent intent = new Intent("wechat_change_channel");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            } else if (miniResp.extMsg != null && miniResp.extMsg.length() > 0) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putString("WechatOrder", miniResp.extMsg).apply();
            }
        }
        finish();
    }

    private void deliverCode(String code, String state) {
        Class<?> target = null;
        if ("wechat_login_one_key".equals(state)) {
            target = NewMainActivity.class;
        } else if ("wechat_login_one_key_video".equals(state)) {
            target = VideoActivity.class;
        } else if ("wechat_login_one_key_video_mini".equals(state)) {
            target = VideoMiniActivity.class;
        }
        if (target != null) {
            Intent intent = new Intent(this, target);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("wxcode", code);
            startActivity(intent);
        } else {
            Intent intent = new Intent("wechat_login");
            intent.setPackage(getPackageName());
            intent.putExtra("wxcode", code);
            sendBroadcast(intent);
        }
    }
}
