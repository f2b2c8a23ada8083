/*
 * Skip-button handler for a loaded ad: zeroes the countdown and opens the main screen now. The
 * pending tick then finds the activity finishing and does nothing.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;

class SkipClickListener implements View.OnClickListener {

    final ImageLoadCallback callback;

    SkipClickListener(ImageLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        this.callback.owner.activity.countdownMillis = 0;
        this.callback.owner.activity.openMainActivity();
    }
}
