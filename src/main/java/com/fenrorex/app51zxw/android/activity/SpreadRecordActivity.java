/*
 * Lists the user's promotion records. onCreate binds views, sets up a vertical list and then
 * requests the user's spread info once. The reply supplies the total points shown at the top and
 * the entries of lastList, which become maps handed to MySpreadAdapter. A back button closes the
 * screen and another link opens the mall.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.ui.adapter.MySpreadAdapter;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 宣传记录
 */
public class SpreadRecordActivity extends BaseActivity {
    @BindView(R.id.iv_top_title)
    TextView tvTitle;
    @BindView(R.id.tv_total_point)
    TextView tvTotalPoint;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    @BindView(R.id.rv_valid)
    RecyclerView rvValid;
    /**
     * Filled only in the success callback; the adapter is built over this same list.
     */
    private ArrayList<Map<String, String>> recordList = new ArrayList<>();
    private MySpreadAdapter adapter;

    private void initViews() {
        tvTitle.setText("我的宣传记录");
        rvValid.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvValid.setNestedScrollingEnabled(false);
        rvValid.setFocusableInTouchMode(false);
    }

    /**
     * Uses the same endpoint and Uid parameter as the points screen, and here reads lastList as
     * well as totalIncome.
     */
    private void loadRecords() {
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        ApiClient.getInstance().postSigned("https://webapi.learning-site.example/MemberPoint/QueryUserWxSpreadInfo", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                tvTotalPoint.setText(result.getString("totalIncome"));
                JSONArray jsonArray = result.getJSONArray("lastList");
                for (final Object o : jsonArray) {
                    JSONObject jsonObject = (JSONObject) o;
                    Map<String, String> map = new HashMap<>();
                    // Each record keeps wxOpenid, CreateDate and status as strings, and the
                    // adapter receives the whole list.
                    map.put("wxOpenid", jsonObject.getString("wxOpenid"));
                    map.put("CreateDate", jsonObject.getString("CreateDate"));
                    map.put("status", jsonObject.getString("status"));
                    recordList.add(map);
                }
                // An empty lastList shows the no-data text, and the adapter is still attached with
                // the empty list.
                if (recordList.size() == 0) {
                    tvNoData.setVisibility(View.VISIBLE);
                }
                // The adapter is created only after the reply arrives, so until then the list has
                // no adapter and shows nothing.
                adapter = new MySpreadAdapter(SpreadRecordActivity.this, recordList);
                rvValid.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String err) {
                // Shows the error text from ApiClient unchanged.
                com.hjq.toast.ToastUtils.show(err);
            }
        });
    }

    @OnClick({R.id.ibn_category_return, R.id.tv_show_spread})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.ibn_category_return:
                // Closes with finish directly rather than through App.
                finish();
                break;
            case R.id.tv_show_spread:
                startActivity(new Intent(this, MallActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spread_record);
        ButterKnife.bind(this);
        initViews();
        loadRecords();
    }

}
