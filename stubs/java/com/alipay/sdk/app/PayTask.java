// Stand-in for the Alipay SDK's PayTask (the Alipay SDK is not on the class path, and no Alipay app or payment
// provider stands behind the host). It pays nothing: payV2 answers as the SDK does when the user cancels, with
// resultStatus "6001" and an empty result, so an order paid through it always stays unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Pays orderInfo (the server's signed order string); called off the main thread, as with the SDK. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
