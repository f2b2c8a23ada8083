/*
 * Handles a tap on the loaded splash ad. The ad's type number picks which navigation field of the
 * launch activity receives the ad's value. Zeroing the countdown then makes the next countdown
 * tick open the main screen with that field forwarded.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;

class AdClickListener implements View.OnClickListener {

    final ImageLoadCallback callback;

    AdClickListener(ImageLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Types 5, 6 and 99 all set pushUrl, which openMainActivity forwards only for the allowed
        // host. Any other type sets no field and only cuts the countdown short.
        switch (this.callback.adConfig.getIntValue("OneselfAdType")) {
            case 2:
                this.callback.owner.activity.courseId = this.callback.adConfig.getString("OneselfAdValue");
                // The course lookup is asynchronous and fills miniCourse only later, so the main
                // screen may open before it answers.
                this.callback.owner.activity.loadCourseInfo();
                break;
            case 3:
                this.callback.owner.activity.itemId = this.callback.adConfig.getString("OneselfAdValue");
                break;
            case 4:
                this.callback.owner.activity.jobId = this.callback.adConfig.getString("OneselfAdValue");
                break;
            case 1:
                this.callback.owner.activity.pushZid = this.callback.adConfig.getString("OneselfAdValue");
                break;
            case 5:
                this.callback.owner.activity.pushUrl = this.callback.adConfig.getString("OneselfAdValue");
                break;
            case 6:
                this.callback.owner.activity.pushUrl = this.callback.adConfig.getString("OneselfAdValue");
                break;
            case 99:
                this.callback.owner.activity.pushUrl = this.callback.adConfig.getString("OneselfAdValue");
                break;
        }
        // With countdownMillis at 0, the pending countdown tick sees a value of at most 1000 and
        // calls openMainActivity, so the ad closes within about a second.
        this.callback.owner.activity.countdownMillis = 0;
    }
}
