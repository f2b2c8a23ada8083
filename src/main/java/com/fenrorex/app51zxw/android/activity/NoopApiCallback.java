/*
 * ApiClient result callback that discards both the success payload and the error string.
 */
package com.fenrorex.app51zxw.android.activity;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.util.ApiClient;

class NoopApiCallback implements ApiClient.ResultCallback {
    @Override
    public void onSuccess(JSONObject resDatas) {

    }

    @Override
    public void onError(String error) {

    }
}
