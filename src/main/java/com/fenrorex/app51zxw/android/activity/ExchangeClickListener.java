/*
 * Handles the exchange button on a course slot. A course flagged as owned (isHidden) or as already
 * applied for (isLocked) only produces a toast. Any other course opens a confirmation dialog whose
 * confirm button hands off to ConfirmClickListener.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;

import com.adorkable.iosdialog.AlertDialog;
import com.fenrorex.app51zxw.android.entity.CourseEntity;

class ExchangeClickListener implements View.OnClickListener {

    final OffLineCourseCallback callback;
    final CourseEntity course;

    ExchangeClickListener(OffLineCourseCallback callback, CourseEntity course) {
        this.callback = callback;
        this.course = course;
    }

    @Override
    public void onClick(View v) {
        if (course.isHidden()) {
            com.hjq.toast.ToastUtils.show("您已拥有该套课程");
            return;
        }
        if (course.isLocked()) {
            com.hjq.toast.ToastUtils.show("您已提交过这套课程的兑换申请");
            return;
        }
        AlertDialog dialog = new AlertDialog(callback.activity);
        dialog.builder();
        dialog.setTitle("兑换教程");
        dialog.setMsg("您是否确定兑换该教程？");
        dialog.setPositiveButton("我再想想", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The negative button carries the confirm action, and the positive button's own listener
        // does nothing, so swapping them changes which label sends the request.
        dialog.setNegativeButton("确认申请", new ConfirmClickListener(ExchangeClickListener.this));
        dialog.show();
    }
}
