/*
 * Reacts to the Picasso load of the ad picture. A failed load opens the main screen at once. A
 * successful one marks the ad as shown, which stops the delay timer from navigating, attaches the
 * skip and ad-tap listeners and starts a four-second countdown.
 */
package com.fenrorex.app51zxw.android.activity;

import android.widget.ImageView;

import com.squareup.picasso.Callback;

import com.alibaba.fastjson.JSONObject;

class ImageLoadCallback implements Callback {

    final AdConfigCallback owner;
    final JSONObject adConfig;

    ImageLoadCallback(AdConfigCallback owner, JSONObject adConfig) {
        this.owner = owner;
        this.adConfig = adConfig;
    }

    @Override
    public void onError() {
        owner.activity.openMainActivity();
    }

    @Override
    public void onSuccess() {
        owner.activity.splashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        owner.activity.adShown = true;
        owner.activity.skipView.setOnClickListener(new SkipClickListener(this));
        owner.activity.splashImageView.setOnClickListener(new AdClickListener(this));
        owner.activity.countdownMillis = 4000;
        owner.activity.startCountdown();
    }
}
