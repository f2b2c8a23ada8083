/*
 * Opens VideoActivity for a tapped course slot. It first calls finishVideoMiniActivity on the App
 * instance, then sends the course's Cid under the courseId extra.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.view.View;

import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.CourseEntity;

class CourseClickListener implements View.OnClickListener {

    final OffLineCourseCallback callback;
    final CourseEntity course;

    CourseClickListener(OffLineCourseCallback callback, CourseEntity course) {
        this.callback = callback;
        this.course = course;
    }

    @Override
    public void onClick(View v) {
        App.getInstance().finishVideoMiniActivity();
        Intent intent = new Intent(callback.activity, VideoActivity.class);
        // getPrice holds the server's Cid here, because OffLineCourseCallback stores Cid through
        // setPrice.
        intent.putExtra("courseId", course.getPrice());
        this.callback.activity.startActivity(intent);
    }
}
