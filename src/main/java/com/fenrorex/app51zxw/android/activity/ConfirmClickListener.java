/*
 * Confirms a course exchange by passing the Cid held by its ExchangeClickListener to
 * MallActivity.applyExchangeCourse.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final ExchangeClickListener listener;

    ConfirmClickListener(ExchangeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.callback.activity.applyExchangeCourse(listener.course.getPrice());
    }
}
