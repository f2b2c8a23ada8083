/*
 * Handles the splash ad-config response. A failure, a false success flag or DisableAD shows the
 * fallback image. Otherwise the next entry of the config's Channels list is picked with a per-day
 * rotation counter kept in the "adv" preferences. Only channel 1 loads the remote ad picture with
 * Picasso and hands the outcome to ImageLoadCallback, which starts the ad countdown. Every other
 * channel shows the fallback image and leaves navigation to the activity's delay timer.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.util.ApiClient;

import java.text.SimpleDateFormat;

class AdConfigCallback implements ApiClient.ResultCallback {

    final LanchurActivity activity;
    /**
     * At the shown call site this is always false, because initSplash returns before the request
     * when the close-ad switch is on.
     */
    final boolean adSwitchClosed;

    AdConfigCallback(LanchurActivity activity, boolean adSwitchClosed) {
        this.activity = activity;
        this.adSwitchClosed = adSwitchClosed;
    }

    @Override
    public void onSuccess(JSONObject result) {
        if (!result.getBoolean("success") || result.getJSONObject("AdConfig").getBoolean("DisableAD")) {
            activity.splashImageView.setImageResource(R.drawable.no_net_start);
        } else {
            SharedPreferences prefs = activity.getSharedPreferences("adv", Context.MODE_PRIVATE);
            String lastDate = prefs.getString("date", "");
            String nowDate = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
            // check is true only when a date was stored before and today is not later than it,
            // that is, on a later launch the same day. On a first launch or a new day the date is
            // stored and the counter restarts.
            boolean check = !lastDate.isEmpty() && !LanchurActivity.isDateAfter(nowDate, lastDate);
            if (!check) {
                prefs.edit().putString("date", nowDate).commit();
            }
            JSONObject adConfig = result.getJSONObject("AdConfig");
            int adNum = prefs.getInt("adNum", 0);
            // Rotation with a Channels list of size 3 on one day: launches use indexes 0, 1 and 2
            // while storing 1, 2 and 3. The fourth launch finds 3 <= 3, stores 1 and uses index 0
            // again.
            if(adConfig.getJSONArray("Channels").size() <= adNum || !check) {
                prefs.edit().putInt("adNum", 1).commit();
                adNum = 0;
            } else {
                prefs.edit().putInt("adNum", adNum + 1).commit();
            }
            int channels = (Integer) adConfig.getJSONArray("Channels").get(adNum);
            switch (channels) {
                case 1:
                    if (!adSwitchClosed) {
                        RequestCreator request1 = Picasso.with(activity).load(adConfig.getString("OneselfAdPic"));
                        request1.error(R.drawable.no_net_start);
                        // If the load fails, Picasso shows no_net_start and calls
                        // ImageLoadCallback.onError, which goes straight to the main screen.
                        request1.into(activity.splashImageView, new ImageLoadCallback(this, adConfig));
                    } else {
                        activity.splashImageView.setImageResource(R.drawable.no_net_start);
                    }
                    break;
                case 2:
                    activity.splashImageView.setImageResource(R.drawable.no_net_start);
                    break;
                case 3:
                    activity.splashImageView.setImageResource(R.drawable.no_net_start);
                    break;
                default:
                    activity.splashImageView.setImageResource(R.drawable.no_net_start);
                    break;
            }
        }
    }

    @Override
    public void onError(String message) {
        activity.splashImageView.setImageResource(R.drawable.no_net_start);
    }
}
