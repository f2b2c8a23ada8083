/*
 * Shows one category of personal data, chosen by the integer "tag" extra: why it is collected,
 * where it is collected, how many items were collected and a detail line. onCreate binds the views
 * and, for tags 7 and 8, starts an asynchronous count request. It then calls init, which fills the
 * static texts through a switch on the same tag. Counts come from the current user object, local
 * SQLite tables, device identifiers or a signed POST whose callback writes into tvNum, tvDetail
 * and tvDetailContent. tvDetailContent links to the screen that holds the data, and most branches
 * hide it when nothing was collected.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class PersonInfoDetailActivity extends BaseActivity {

    @BindView(R.id.iv_top_title)
    TextView tvTitle;
    @BindView(R.id.tv_purpose)
    TextView tvPurpose;
    @BindView(R.id.tv_place)
    TextView tvPlace;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.tv_detail)
    TextView tvDetail;
    /**
     * Acts as the link to the screen that owns the data. init sets its click target per tag, and
     * its visibility follows whether any items were counted.
     */
    @BindView(R.id.tv_detail_content)
    TextView tvDetailContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info_detail);
        ButterKnife.bind(this);

        tvTitle.setText("收集统计");

        Intent intent = getIntent();
        // A missing extra defaults to 0, so a launch without a tag shows the user-name category.
        int tag = intent.getIntExtra("tag", 0);

        // Tags 7 and 8 need a server round trip, so the request starts here. For these tags the
        // switch in init sets only the static texts and the click target, and the count appears
        // once the callback runs.
        if (tag == 7) {
            refreshNoteCount();
        }

        if (tag == 8) {
            refreshCommentCount();
        }

        init();
    }

    /**
     * Counts the current user's comment entries. The shown number is the length of data.Result in
     * the reply to a page-1 request. With no signed-in user it shows zero and sends no request.
     */
    private void refreshCommentCount() {

        if (AppUtils.getCurrentUser() == null) {
            tvNum.setText("收集" + 0 + "条");
            tvDetail.setText("/");
            tvDetailContent.setVisibility(View.GONE);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("PageIndex", "1");

        ApiClient.getInstance().postSigned("https://webapi.example/Remark/UserRemarkCount", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.getBoolean("success") == true) {
                        // For example, a three-element Result array yields "收集3条" and reveals the
                        // link. A missing success flag, data object or Result array throws inside
                        // the try and ends in the zero display.
                        JSONArray result = response.getJSONObject("data").getJSONArray("Result");

                        if (result.size() > 0) {
                            tvNum.setText("收集" + result.size() + "条");
                            tvDetail.setText("详情在'我的评论'页面查看");
                            tvDetailContent.setVisibility(View.VISIBLE);
                        } else {
                            tvNum.setText("收集" + 0 + "条");
                            tvDetail.setText("/");
                            tvDetailContent.setVisibility(View.GONE);
                        }

                    } else {
                        tvNum.setText("收集" + 0 + "条");
                        tvDetail.setText("/");
                        tvDetailContent.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    tvNum.setText("收集" + 0 + "条");
                    tvDetail.setText("/");
                    tvDetailContent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String errorMsg) {
                com.hjq.toast.ToastUtils.show(errorMsg);
            }
        });
    }

    /**
     * Same flow as refreshCommentCount, but it sends the request to the course-note count endpoint
     * and points the detail line at the notes page.
     */
    private void refreshNoteCount() {

        if (AppUtils.getCurrentUser() == null) {
            tvNum.setText("收集" + 0 + "条");
            tvDetail.setText("/");
            tvDetailContent.setVisibility(View.GONE);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("PageIndex", "1");

        ApiClient.getInstance().postSigned("https://webapi.example/CourseNote/QueryCourseNoteCount", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.getBoolean("success") == true) {
                        JSONArray result = response.getJSONObject("data").getJSONArray("Result");

                        if (result.size() > 0) {
                            tvNum.setText("收集" + result.size() + "条");
                            tvDetail.setText("详情在'我的笔记'页面查看");
                            tvDetailContent.setVisibility(View.VISIBLE);
                        } else {
                            tvNum.setText("收集" + 0 + "条");
                            tvDetail.setText("/");
                            tvDetailContent.setVisibility(View.GONE);
                        }

                    } else {
                        tvNum.setText("收集" + 0 + "条");
                        tvDetail.setText("/");
                        tvDetailContent.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    tvNum.setText("收集" + 0 + "条");
                    tvDetail.setText("/");
                    tvDetailContent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String errorMsg) {
                com.hjq.toast.ToastUtils.show(errorMsg);
            }
        });
    }

    /**
     * Sets up the back button, then fills purpose, place, count and detail for the tag. Tags
     * outside 0 to 10 match no case and leave those views as the layout defines them.
     */
    void init() {
        findViewById(R.id.ibn_category_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        Intent intent = getIntent();
        int tag = intent.getIntExtra("tag", 0);

        switch (tag) {
            case 0:
                tvPurpose.setText("创建账号、对外展示");
                tvPlace.setText("首次注册创建账号、用户自行编辑资料");

                // The count is 1 when the user name is non-empty. A null user or an empty name
                // shows 0 and hides the link.
                if (AppUtils.getCurrentUser() != null && AppUtils.getCurrentUser().getUserName().length() > 0) {
                    tvNum.setText("收集1条");
                    tvDetail.setText(AppUtils.getCurrentUser().getUserName());
                    tvDetailContent.setVisibility(View.VISIBLE);
                } else {
                    tvNum.setText("收集" + 0 + "条");
                    tvDetail.setText("/");
                    tvDetailContent.setVisibility(View.GONE);
                }

                tvDetailContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(PersonInfoDetailActivity.this, ChangeUsernameActivity.class);
                        startActivity(intent);
                    }
                });
                break;

            case 1:
                tvPurpose.setText("创建账号登录、认证");
                tvPlace.setText("首次注册创建账号、使用一键登录功能、使用第三方账号登录时绑定、忘记密码验证");

                if (AppUtils.getCurrentUser() != null && AppUtils.getCurrentUser().getUserPhone().length() > 0) {

                    String phoneNum = AppUtils.getCurrentUser().getUserPhone();
                    tvNum.setText("收集1条");
                    // A number that already contains '*' is shown as it is. Otherwise the middle
                    // digits are masked: 13812345678 becomes "138" + "***" + "5678".
                    if (phoneNum.contains("*")) {
                        tvDetail.setText(AppUtils.getCurrentUser().getUserPhone());
                    } else {
                        tvDetail.setText(phoneNum.substring(0, 3) + "***" + phoneNum.substring(7));
                    }

                    tvDetailContent.setVisibility(View.VISIBLE);
                } else {
                    tvNum.setText("收集" + 0 + "条");
                    tvDetail.setText("/");
                    tvDetailContent.setVisibility(View.GONE);
                }

                tvDetailContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(PersonInfoDetailActivity.this, AccountSettingActivity.class);
                        startActivity(intent);
                    }
                });
                break;

            case 2:
                tvPurpose.setText("完善资料，账号找回");
                tvPlace.setText("首次注册创建账号，忘记密码验证，完善资料，账号找回");

                if (AppUtils.getCurrentUser() != null &&
                        AppUtils.getCurrentUser().getUserEmail().length() > 0) {
                    tvNum.setText("收集1条");
                    tvDetail.setText(AppUtils.getCurrentUser().getUserEmail());

                    tvDetailContent.setVisibility(View.VISIBLE);
                } else {
                    tvNum.setText("收集" + 0 + "条");
                    tvDetail.setText("/");
                    tvDetailContent.setVisibility(View.GONE);
                }

                tvDetailContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(PersonInfoDetailActivity.this, AccountSettingActivity.class);
                        startActivity(intent);
                    }
                });
                break;

            case 3:
                tvPurpose.setText("通过微信、QQ或者微博账号快捷绑定登录、认证");
                tvPlace.setText("首次注册创建账号，用户自行编辑资料绑定，快捷登录");

                // Each of the three third-party binding flags adds one when it equals "1". For
                // example, two bound accounts give "收集2条".
                int accountSum = 0;

                if (AppUtils.getCurrentUser() != null) {

                    if (AppUtils.getCurrentUser().getUserWX().equals("1")) {
                        accountSum++;
                    }
                    if (AppUtils.getCurrentUser().getUserQQ().equals("1")) {
                        accountSum++;
                    }
                    if (AppUtils.getCurrentUser().getUserWB().equals("1")) {
                        accountSum++;
                    }
                }

                if (AppUtils.getCurrentUser() != null && accountSum > 0) {
                    tvNum.setText("收集" + accountSum + "条");
                    tvDetail.setText("可在我的账号查看绑定情况");

                    tvDetailContent.setVisibility(View.VISIBLE);
                } else {
                    tvNum.setText("收集" + 0 + "条");
                    tvDetail.setText("/");
                    tvDetailContent.setVisibility(View.GONE);
                }

                tvDetailContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(PersonInfoDetailActivity.this, AccountSettingActivity.class);
                        startActivity(intent);
                    }
                });
                break;

            case 4:
                tvPurpose.setText("视频续播；展示播放记录；提供一致化、连续性的使用体验");
                tvPlace.setText("用户播放视频内容的时候");

                // The local store is opened only to count rows in learning_progress, and the sort
                // order does not change the count. Cursor and store are closed before leaving the
                // case. The link stays hidden for this tag, so no click target is set.
                SqliteStore sqliteStore = new SqliteStore(PersonInfoDetailActivity.this);
                sqliteStore.open();

                Cursor cursor_learn = sqliteStore.querySortedTwo("learning_progress", "isTop", "DESC", "itemTime", "DESC");
                if (cursor_learn.getCount() > 0) {
                    tvNum.setText("收集" + cursor_learn.getCount() + "条");
                    tvDetail.setText("详情在'我的学习'栏目查看");
                } else {
                    tvNum.setText("收集" + 0 + "条");
                    tvDetail.setText("/");
                }

                cursor_learn.close();
                sqliteStore.close();
                tvDetailContent.setVisibility(View.GONE);
                break;

            case 5:
                tvPurpose.setText("记录支付的视频、已购买的V币和购买的缓存视频");
                tvPlace.setText("用户购买V币、购买离线课程，以及使用V币购买在线视频");

                // Counts one only when the user type equals the member-type string exactly. Any
                // other type, or no user, shows zero.
                if (AppUtils.getCurrentUser() != null &&
                        AppUtils.getCurrentUser().getUserType().equals("贵宾会员")) {
                    tvNum.setText("收集1条");
                    tvDetail.setText("详情在'消费记录'栏目查看");
                    tvDetailContent.setVisibility(View.VISIBLE);
                } else {
                    tvNum.setText("收集" + 0 + "条");
                    tvDetail.setText("/");
                    tvDetailContent.setVisibility(View.GONE);
                }

                tvDetailContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PersonInfoDetailActivity.this, ConsumeVCoinActivity.class);
                        startActivity(intent);
                    }
                });
                break;

            case 6:
                tvPurpose.setText("关注管理、更新内容提示");
                tvPlace.setText("用户在课程页面点击关注；关注列表");

                SqliteStore sqliteStore2 = new SqliteStore(PersonInfoDetailActivity.this);
                sqliteStore2.open();

                // Only the number of rows the query returns is used. The cursor and the store are
                // closed right after the count is read.
                Cursor cursor_focus = sqliteStore2.querySortedOne("focus_on_msg", "_id", "DESC");
                if (cursor_focus.getCount() > 0) {
                    tvNum.setText("收集" + cursor_focus.getCount() + "条");
                    tvDetail.setText("详情在'我的关注'页面查看");
                    tvDetailContent.setVisibility(View.VISIBLE);
                } else {
                    tvNum.setText("收集" + 0 + "条");
                    tvDetail.setText("/");
                    tvDetailContent.setVisibility(View.GONE);
                }

                cursor_focus.close();
                sqliteStore2.close();

                tvDetailContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PersonInfoDetailActivity.this, FocusOnPersonalCenter.class);
                        startActivity(intent);
                    }
                });
                break;

            case 7:
                tvPurpose.setText("帮助学员记录学习要点，做笔记提高学习效果");
                tvPlace.setText("用户学习过程中添加及编辑管理笔记");

                // For this tag, count, detail text and link visibility come from refreshNoteCount.
                // Only the static texts and the target screen are set here.
                tvDetailContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(PersonInfoDetailActivity.this, MyNoteActivity.class);
                        startActivity(intent);
                    }
                });
                break;

            case 8:
                tvPurpose.setText("优化使用体验，查询互动记录");
                tvPlace.setText("用户自行编辑，App协助记录");
                // As with tag 7, the count comes from refreshCommentCount, started in onCreate.
                tvDetailContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PersonInfoDetailActivity.this, MyCommentsActivity.class);
                        startActivity(intent);
                    }
                });
                break;

            case 9:
                tvPurpose.setText("统计分析与优化、安全保障、会员缓存功能绑定使用设备");
                tvPlace.setText("会员离线缓存功能");

                String androidId = AppUtils.getAndroidId(this);
                // An ID of five characters or fewer is treated as absent. Otherwise only its first
                // four characters are shown, e.g. "a1b2c3d4" becomes "androidId: a1b2*******;",
                // followed by the MAC address when a non-empty one is returned.
                if (androidId == null || androidId.length() <= 5) {
                    tvNum.setText("收集" + 0 + "条");
                    tvDetail.setText("/");
                } else {
                    tvNum.setText("收集1条");
                    String content = "";
                    content += "androidId: " + androidId.substring(0, 4) + "*******;";

                    String macAddress = AppUtils.getMacAddress2(this);
                    if (macAddress.length() > 0) {
                        content += " MAC地址：" + macAddress;
                    }
                    tvDetail.setText(content);
                }

                tvDetailContent.setVisibility(View.GONE);
                break;

            case 10:
                tvPurpose.setText("兼容性等问题分析，安全保障");
                tvPlace.setText("用户冷启动App");
                tvNum.setText("收集1条");

                AppUtils.getMacAddress2(this);

                tvNum.setText("收集1条");

                // Shows brand and model joined by two spaces. Both are read from Build, so the
                // count is fixed at one.
                String content = "";
                String brand = Build.BRAND;//手机品牌
                String mobile = Build.MODEL;//手机型号
                content += brand;
                content += "  ";
                content += mobile;
                tvDetail.setText(content);

                tvDetailContent.setVisibility(View.GONE);
                break;
        }
    }
}
