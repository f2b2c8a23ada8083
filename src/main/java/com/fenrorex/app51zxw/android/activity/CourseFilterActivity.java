/*
 * Shows one radio button per course from the user's payment-record query, plus a "不限" choice
 * tagged "0", and returns the chosen tag as the Cid extra. onCreate runs init before the request
 * because the success callback adds buttons to flowGroup, which init binds. The incoming int Cid
 * extra picks the preselected button, with 0 meaning "不限". Each click stores the button's tag in
 * selectedId, which confirm sends back with result code 888.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.view.FlowRadioGroup;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class CourseFilterActivity extends BaseActivity {
	
	private RadioButton allRadio;
	private FlowRadioGroup flowGroup;
	/**
	 * Holds the tag of the checked choice; it stays "" if the incoming Cid is nonzero and matches
	 * no returned course.
	 */
	private String selectedId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_filter);
		init();
		loadCourseOptions();
	}
	
	private void loadCourseOptions() {
		Map<String, Object> param = new HashMap<>();
		param.put("Uid", AppUtils.getUserId()); 
		param.put("PageIndex", 1); 
		param.put("Filter", 1); 
		param.put("CourseFilter", ""); 
		ApiClient.getInstance().postSigned("https://api.example/Account/QueryUserWebPayRec", param,  new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Built only after a successful response, so allRadio is null until then; reset
                // checks for that.
                allRadio = (RadioButton) LayoutInflater.from(CourseFilterActivity.this).inflate(R.layout.radio_button_keyword, null);
            	allRadio.setText("不限");
            	allRadio.setTag("0");
            	RadioGroup.LayoutParams flowParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
      		    flowParams.setMargins(13,20,13,20);
        		flowGroup.addView(allRadio,flowParams);
        		allRadio.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedId = (String) v.getTag();
					}
				});
        		Intent mIntent = CourseFilterActivity.this.getIntent();
        		int Cid = mIntent.getIntExtra("Cid", 0);
        		if(Cid == 0) {
        			allRadio.setChecked(true);
        			selectedId = (String) allRadio.getTag();
        		}
                JSONArray array = json.getJSONArray("courseCount");
                for (int i = 0; i < array.size(); i++) {
				     JSONObject o = (JSONObject) array.get(i);
				     RadioButton radioButton = (RadioButton) LayoutInflater.from(CourseFilterActivity.this).inflate(R.layout.radio_button_keyword, null);
				     radioButton.setText(o.getString("CourseName"));
				     radioButton.setTag(o.getString("Cid"));
				     // Ids start at 1000 so that the added buttons get distinct ids, e.g. the
				     // third course gets 1002.
				     radioButton.setId(1000+i); 
				     RadioGroup.LayoutParams flowParams1 = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		      		 flowParams1.setMargins(13,20,13,20);
		        	 flowGroup.addView(radioButton,flowParams1);
		        	 radioButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectedId = (String) v.getTag();
						}
					});
		        	// Compares the incoming Cid with the entry's Cid read as an int, while the tag
		        	// keeps it as a string; e.g. Cid 57 checks the button tagged "57".
		        	if(Cid == o.getIntValue("Cid")) {
		        		radioButton.setChecked(true);
		        		selectedId = (String) radioButton.getTag();
		        	}
                }
            }
            @Override
            public void onError(String error) {
                Toast.makeText(CourseFilterActivity.this, error, Toast.LENGTH_SHORT).show();
            }
    	});
	}

	protected void init() {
		findViewById(R.id.ibn_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		flowGroup = (FlowRadioGroup) findViewById(R.id.rg_flow_radio);
		findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(); 
				 if(selectedId!=null) {
					 intent.putExtra("Cid",selectedId);
		        	}
				// The result code is 888 whether or not a choice was made; Cid is "" when nothing
				// matched.
				setResult(888,intent);  
				finish();
			}
        });
		
		findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset sets the selection to "0" even before the options load, so confirming then
				// returns the no-limit choice.
				if(allRadio!=null) {
					allRadio.setChecked(true);
				}
				selectedId = "0";
			}
		});
	}
}
