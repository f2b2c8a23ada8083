/*
 * Camera QR scanner that acts only on codes whose text has a query string. A loginToken parameter
 * is returned to the caller at once. Otherwise, a numeric cid is checked with the server and
 * returned with an optional numeric vid and the course's MiniCourse flag. Any other text shows a
 * toast and falls through to the base class handling.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.util.ApiClient;
import com.google.zxing.Result;
import com.king.zxing.CaptureActivity;
import com.king.zxing.CameraScan;
import com.king.zxing.DecodeConfig;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.analyze.MultiFormatAnalyzer;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanActivity extends CaptureActivity {

    /**
     * When false, results skip all parsing and go straight to the base class handling.
     */
    private boolean scanEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.scan_activity;
    }

    @Override
    public void initCameraScan() {
        super.initCameraScan();

        /*解码配置*/
        DecodeConfig hintMap = new DecodeConfig();

        // Decodes QR codes only, and only inside a box that is 0.8 of the preview, centred because
        // both offsets are 0.
        hintMap.setHints(DecodeFormatManager.QR_CODE_HINTS);
        hintMap.setFullAreaScan(false);
        hintMap.setAreaRectRatio(0.8f);
        hintMap.setAreaRectVerticalOffset(0);
        hintMap.setAreaRectHorizontalOffset(0);

        /*解码辅助类*/
        CameraScan captureHelper = getCameraScan();
        captureHelper.setPlayBeep(true);
        captureHelper.setVibrate(true);
        captureHelper.setNeedAutoZoom(true);
        // Installs an analyzer built from hintMap so the QR-only and scan-area settings take
        // effect.
        captureHelper.setAnalyzer(new MultiFormatAnalyzer(hintMap));
    }

    @Override
    public boolean onScanResultCallback(Result result) {
        if (scanEnabled) {
            Log.e("Scan", "二维码扫描结果" + result.getText());
            // A '?' at index 0, or none at all (-1), fails the > 0 test, so text with nothing
            // before the query is rejected.
            int indexOfQuestionMark = result.getText().indexOf("?");
            if (indexOfQuestionMark > 0) {
                String[] params = result.getText().substring(indexOfQuestionMark + 1).split("&");
                String cid = "";
                String loginToken = "";
                String videoId = "";
                // Matching uses contains and replace, so for ...?cid=12&vid=5 the loop yields cid
                // 12 and videoId 5. A later repeat of the same key overwrites an earlier one.
                for (String param : params) {
                    if (param.contains("cid=")) cid = param.replace("cid=", "");
                    if (param.contains("vid=")) videoId = param.replace("vid=", "");
                    if (param.contains("loginToken=")) loginToken = param.replace("loginToken=", "");
                }

                // A loginToken takes priority over cid even when both are present.
                if (!TextUtils.isEmpty(loginToken)) {
                    Intent intent = new Intent();
                    intent.putExtra("loginToken", loginToken);
                    setResult(RESULT_OK, intent);
                    finish();
                    return true;
                }

                // Only an all-digit cid is looked up; cid=12a, for example, falls through to the
                // toast.
                if (!TextUtils.isEmpty(cid) && isNumeric(cid)) {
                    Map<String, String> jsonBody = new HashMap<>();
                    jsonBody.put("Cid", cid);

                    final String finalCid = cid;
                    final String finalVideoId = videoId;
                    ApiClient.getInstance().postSigned("https://webapi.learnsite.example/Course/QueryCourseSingle", jsonBody, new ApiClient.ResultCallback() {
                        @Override
                        public void onSuccess(JSONObject jObject) {
                            boolean mini = jObject.getJSONObject("course").getBoolean("MiniCourse");
                            Intent data = new Intent();
                            data.putExtra("cid", finalCid);
                            // videoId is added only when vid was present and all digits, since
                            // isNumeric is false for the empty default.
                            if (isNumeric(finalVideoId)) data.putExtra("videoId", finalVideoId);
                            data.putExtra("mini", mini);
                            setResult(RESULT_OK, data);
                            finish();
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });

                    // Returns true as soon as the request is sent, before any reply; the screen
                    // closes only from onSuccess.
                    return true;
                }
            }
            Toast.makeText(this, "请扫描官网的二维码", Toast.LENGTH_SHORT).show();
        }
        return super.onScanResultCallback(result);
    }

    /**
     * True only for one or more ASCII digits; empty text gives false.
     */
    public boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
}
