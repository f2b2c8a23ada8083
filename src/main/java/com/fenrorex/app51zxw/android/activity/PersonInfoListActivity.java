/*
 * Lists the kinds of personal data the app collects and opens PersonInfoDetailActivity for the row
 * that was tapped. onCreate binds the views, sets the title and wires the back button. The
 * annotated onClick maps each row id to the integer tag that the detail screen switches on.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenrorex.app51zxw.R;

public class PersonInfoListActivity extends BaseActivity {

    @BindView(R.id.iv_top_title)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info_list);
        ButterKnife.bind(this);

        tvTitle.setText("个人信息收集清单");

        init();
    }

    void init() {
        findViewById(R.id.ibn_category_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    /**
     * Tag numbers do not follow row order: notes send 7, payments 5 and follows 6, matching the
     * cases in the detail screen. Tags 7 and 8 are the ones that make the detail screen request
     * its count from the server. The back button is handled here and in init, and both paths
     * finish the activity.
     */
    @OnClick({R.id.tv_user_name, R.id.tv_user_phone, R.id.tv_user_email, R.id.tv_user_third, R.id.tv_study_record,
            R.id.tv_note_record, R.id.tv_pay_record, R.id.tv_focus_record,
            R.id.tv_comment_record, R.id.ibn_category_return, R.id.tv_phone_state, R.id.tv_phone_model})
    public void onClick(View view) {

        Intent intent = new Intent(this, PersonInfoDetailActivity.class);
        switch (view.getId()) {
            case R.id.ibn_category_return:

                finish();
                break;

            case R.id.tv_user_name:
                intent.putExtra("tag", 0);
                this.startActivity(intent);
                break;

            case R.id.tv_user_phone:
                intent.putExtra("tag", 1);
                startActivity(intent);
                break;

            case R.id.tv_user_email:
                intent.putExtra("tag", 2);
                startActivity(intent);
                break;

            case R.id.tv_user_third:
                intent.putExtra("tag", 3);
                startActivity(intent);
                break;

            case R.id.tv_study_record:
                intent.putExtra("tag", 4);
                startActivity(intent);
                break;

            case R.id.tv_note_record:
                intent.putExtra("tag", 7);
                startActivity(intent);
                break;

            case R.id.tv_pay_record:
                intent.putExtra("tag", 5);
                startActivity(intent);
                break;

            case R.id.tv_focus_record:
                intent.putExtra("tag", 6);
                startActivity(intent);
                break;

            case R.id.tv_comment_record:
                intent.putExtra("tag", 8);
                startActivity(intent);
                break;

            case R.id.tv_phone_state:
                intent.putExtra("tag", 9);
                startActivity(intent);
                break;

            case R.id.tv_phone_model:
                intent.putExtra("tag", 10);
                startActivity(intent);
                break;
        }
    }
}
