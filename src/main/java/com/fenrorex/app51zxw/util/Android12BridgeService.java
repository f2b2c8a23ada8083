/*
 * A bound service whose onBind returns a new BridgeBinder that adds no methods of its own.
 */
package com.fenrorex.app51zxw.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class Android12BridgeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new BridgeBinder();
    }

    class BridgeBinder extends Binder {

    }
}
