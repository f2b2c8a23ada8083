/*
 * Runnable that sets the given activity's llChangeLine view to GONE each time it runs.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;

class HideLineTask implements Runnable {
    final OfflineDownloadActivity activity;

    HideLineTask(OfflineDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.llChangeLine.setVisibility(View.GONE);
    }
}
