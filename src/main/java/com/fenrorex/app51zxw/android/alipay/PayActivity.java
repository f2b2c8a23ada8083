package com.fenrorex.app51zxw.android.alipay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.fenrorex.app51zxw.android.app.App;
import com.hjq.toast.ToastUtils;

import java.util.Map;

/**
 * 支付页面的基类 (V币充值, 离线特权购买)
 * Sets the screen's layout, lets it set up its views, and pays an order string with Alipay. Only Alipay's answer
 * "9000" (paid) reaches onPaySuccess, with the result text that holds alipay_trade_app_pay_response; any other
 * answer is only shown to the user.
 */
public abstract class PayActivity extends AppCompatActivity {

    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        App.getInstance().pushActivity(this);
        initContent(savedInstanceState);
        initEvents();
    }

    /** The screen's layout. */
    protected abstract int getLayoutId();

    /** Called after the layout is set. */
    protected abstract void initContent(Bundle savedInstanceState);

    /** Finds the views and sets the listeners. */
    protected abstract void initEvents();

    /** Alipay answered that the order is paid; result is Alipay's result text. */
    protected abstract void onPaySuccess(String result);

    /** Pays orderInfo, the order string the server signed, with Alipay (off the main thread). */
    protected void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(PayActivity.this);
                Map<String, String> result = payTask.payV2(orderInfo, true);
                Message msg = payHandler.obtainMessage(SDK_PAY_FLAG, result);
                payHandler.sendMessage(msg);
            }
        }).start();
    }

    private Handler payHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != SDK_PAY_FLAG || isFinishing()) {
                return;
            }
            @SuppressWarnings("unchecked")
            Map<String, String> result = (Map<String, String>) msg.obj;
            String resultStatus = result.get("resultStatus");
            if ("9000".equals(resultStatus)) {
                onPaySuccess(result.get("result"));
            } else if ("8000".equals(resultStatus) || "6004".equals(resultStatus)) {
                ToastUtils.show("支付结果确认中");
            } else if ("6001".equals(resultStatus)) {
                ToastUtils.show("支付已取消");
            } else {
                ToastUtils.show("支付失败");
            }
        }
    };
}
