/*
 * Lazily creates one shared checker that keeps the first context passed in; checkNetwork shows a
 * toast and returns false when no connection is reported.
 */
package com.fenrorex.app51zxw.login;

import android.content.Context;

import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;

public class NetworkChecker {

    private static NetworkChecker instance;

    private Context context;

    private NetworkChecker(Context context){
        this.context = context;
    }

    /**
     * Later calls ignore their context argument and reuse the first one.
     */
    public static NetworkChecker getInstance(Context context){
        if (instance == null){
            instance = new NetworkChecker(context);
        }
        return instance;
    }

    public boolean checkNetwork(){
        if (!AppUtils.isNetworkConnected(context)){
            ToastUtils.show("请开启网络数据连接!");
            return false;
        }
        return true;
    }
}
