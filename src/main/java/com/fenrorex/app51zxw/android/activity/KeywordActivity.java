/*
 * Shows a server-provided list of names as radio buttons in a flowing group, plus a leading
 * no-limit option, and returns the chosen id and name to the caller. init wires the back, confirm
 * and reset buttons and finds the group. It must run before loadSoftList, because the response
 * callback adds buttons to that group. The caller's "keyword" extra decides which option starts
 * checked, and a click on any button updates selectedId and selectedName, which confirm packs into
 * the result intent.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.view.FlowRadioGroup;
import com.fenrorex.app51zxw.util.ApiClient;

import java.util.HashMap;
import java.util.Map;

public class KeywordActivity extends BaseActivity {
    /**
     * Empty until an option is selected, preselected or reset; "0" stands for the no-limit option.
     */
    private String selectedId = "";
    private String selectedName = "";
    private FlowRadioGroup flowRadioGroup;
    private RadioButton noLimitButton;

    /**
     * Posts the caller's "zid" extra as Zid and builds the options from the SoftList array in the
     * response, with each item's SoftName as the label and its Id as the tag.
     */
    private void loadSoftList() {
        Map<String, String> map = new HashMap<>();
        map.put("Zid", getIntent().getStringExtra("zid"));
        ApiClient.getInstance().postSigned("https://webapi.service.example/Major/GetMajorSoft", map, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                // The no-limit button carries the tag "0" and reports the name "等级" rather than
                // its own label.
                noLimitButton = (RadioButton) LayoutInflater.from(KeywordActivity.this).inflate(R.layout.radio_button_keyword, null);
                noLimitButton.setText("不限");
                noLimitButton.setTag("0");
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so the spacing is not scaled for screen density.
                layoutParams.setMargins(13, 20, 13, 20);
                flowRadioGroup.addView(noLimitButton, layoutParams);
                noLimitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedId = (String) v.getTag();
                        selectedName = "等级";
                    }
                });
                String keyword = getIntent().getStringExtra("keyword");
                // No keyword, an empty one or "等级" preselects no-limit; otherwise the loop below
                // checks a list item whose SoftName equals the keyword.
                if (keyword == null || keyword.isEmpty() || keyword.equals("等级")) {
                    noLimitButton.setChecked(true);
                    selectedId = "0";
                    selectedName = "等级";
                }
                JSONArray softList = jsonResult.getJSONArray("SoftList");
                for (int i = 0; i < softList.size(); i++) {
                    JSONObject item = (JSONObject) softList.get(i);
                    RadioButton radioButton = (RadioButton) LayoutInflater.from(KeywordActivity.this).inflate(R.layout.radio_button_keyword, null);
                    radioButton.setText(item.getString("SoftName"));
                    radioButton.setTag(item.getString("Id"));
                    // Ids start at 1000 so each list button gets a distinct id: item 0 gets 1000
                    // and item 5 gets 1005.
                    radioButton.setId(i + 1000);
                    RadioGroup.LayoutParams layoutParams1 = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams1.setMargins(13, 20, 13, 20);
                    flowRadioGroup.addView(radioButton, layoutParams1);
                    radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RadioButton rb = (RadioButton) v;
                            selectedId = (String) v.getTag();
                            selectedName = (String) rb.getText();
                        }
                    });
                    // If several items share the keyword's name, the selection values end on the
                    // last match.
                    if (keyword != null && keyword.equals(item.getString("SoftName"))) {
                        radioButton.setChecked(true);
                        selectedId = (String) radioButton.getTag();
                        selectedName = (String) radioButton.getText();
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(KeywordActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void init() {
        findViewById(R.id.ibn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        flowRadioGroup = findViewById(R.id.rg_flow_radio);
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Extras are added only when non-null; with nothing chosen, both are still empty
                // strings.
                if (selectedId != null) {
                    intent.putExtra("keywordId", selectedId);
                }
                if (selectedName != null) {
                    intent.putExtra("keyword", selectedName);
                }
                // The caller receives result code 1 together with the chosen id and name.
                setResult(1, intent);

                finish();
            }
        });
        findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // noLimitButton is null until the list loads, but the selection values are reset
                // either way.
                if (noLimitButton != null) {
                    noLimitButton.setChecked(true);
                }
                selectedId = "0";
                selectedName = "等级";
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyword);
        init();
        loadSoftList();
    }
}
