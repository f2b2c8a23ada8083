/*
 * Shows the instructor onboarding page, whose apply button sends users either to the application
 * guide or to a notice. A click reads "Eid" from the default shared preferences: a non-empty value
 * produces a toast saying the user is already an instructor, and anything else opens
 * TeacherApplyGuideActivity. ButterKnife.bind must run before init, because init writes to the
 * bound titleView.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.hjq.toast.ToastUtils;

public class TeacherGuideActivity extends BaseActivity {

    @BindView(R.id.iv_top_title)
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_guide_image);
        // Binding fills titleView; calling init before this line would leave it null.
        ButterKnife.bind(this);
        init();
        findViewById(R.id.tv_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                String Eid = pref.getString("Eid", "");
                // The empty-string default means a missing key counts the same as no instructor
                // id, so the user is sent to the application guide.
                if (null != Eid && Eid.length() > 0) {
                    ToastUtils.show("您已是讲师身份，讲师中心需在电脑端操作。如需帮助，请联系本站工作人员");
                } else {
                    Intent intent = new Intent(TeacherGuideActivity.this, TeacherApplyGuideActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    protected void init() {
        titleView.setText("讲师入驻");
        findViewById(R.id.ibn_category_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
