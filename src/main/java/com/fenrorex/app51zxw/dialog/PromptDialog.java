package com.fenrorex.app51zxw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenrorex.app51zxw.util.LicenseDialog;

/**
 * The second ask after the user agreement was declined: "同意并继续" stores the consent
 * (show51zxwLicense); "仍不同意" leaves it unset, and the app then opens in guest mode.
 */
public class PromptDialog extends Dialog {

    public PromptDialog(Context context, SharedPreferences preferences) {
        super(context);
        setContentView(LicenseDialog.buildView(context, "温馨提示",
                "您需要同意《用户协议》和《隐私政策》后才能使用完整的服务。若仍不同意，将以游客模式浏览课程。",
                "仍不同意", "同意并继续", this, preferences));
    }
}
