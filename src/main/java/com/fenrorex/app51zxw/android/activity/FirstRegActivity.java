/*
 * Shows a screen that closes itself after a countdown, or sooner when the start view is tapped,
 * and displays the current user's phone number with its middle digits masked. onCreate binds the
 * views, starts the countdown and fills the phone text. The Handler's pending tick is cancelled in
 * onDestroy so that no tick runs after the activity is gone.
 */
package com.fenrorex.app51zxw.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.util.AppUtils;

public class FirstRegActivity extends BaseActivity {

    @BindView(R.id.tv_count_down) TextView tvCountDown;
    @BindView(R.id.tv_phone) TextView tvPhone;

    /**
     * Seconds left. Each tick decrements before checking, so starting from 6 the text shows 5 down
     * to 1 and the screen finishes on the sixth tick, six seconds after onCreate.
     */
    private int countDown = 6;

    private final Handler countDownHandler = new Handler();

    private void startCountDown() {
        // Each tick schedules the next one a second later. The Handler is created with the activity
        // on the main thread, so the ticks run on the main thread.
        countDownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countDown--;
                if (countDown == 0) {
                    FirstRegActivity.this.finish();
                } else {
                    tvCountDown.setText(countDown + "s内自动跳转");
                    startCountDown();
                }
            }
        }, 1000);
    }

    @OnClick(R.id.tv_start)
    public void onClick(View v) {
        if (v.getId() == R.id.tv_start) {
            FirstRegActivity.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_reg);
        ButterKnife.bind(this);
        startCountDown();

        String userPhone = AppUtils.getCurrentUser().getUserPhone();
        if (userPhone != null) {
            // mask the middle four digits
            tvPhone.setText(userPhone.substring(0,3) + "****" + userPhone.substring(7));
        } else {
            tvPhone.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        // Drops the pending tick so that it cannot call finish or touch tvCountDown after
        // destruction.
        countDownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
