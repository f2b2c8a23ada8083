/*
 * Lets a signed-in user pay for offline playback rights on one course by Alipay in the app, by a
 * server-built web order page, or by WeChat, and then confirms the purchase with the server.
 * initEvents reads the course, price and device count from the launching intent and fills the
 * views. It also starts two background requests: one decides whether the WeChat row is shown and
 * which WeChat route is used, and the other loads mini-program channel ids. The pay button goes
 * through submitPayment, and results come back through onPaySuccess for Alipay, a broadcast
 * receiver that retries WeChat on a second channel, and onResume, which reads shared-preference
 * keys to check a WeChat order. Fields such as orderId, payType and miniProgramUserName are shared
 * by these asynchronous callbacks, so what they hold depends on which requests have already
 * finished.
 */
package com.fenrorex.app51zxw.android.alipay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.adorkable.iosdialog.AlertDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.activity.VideoActivity;
import com.fenrorex.app51zxw.android.alipay.util.AlipayLogUtil;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.PersonPar;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.json.JsonUtils;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.AlipayHttpClient;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Overrides PayActivity's getLayoutId, initContent, initEvents and onPaySuccess hooks, and hands
 * the Alipay order string to the inherited pay method.
 */
public class OfflinePermissionsBuyActivity extends PayActivity {
    private ImageButton backButton;
    private Button payButton;
    private TextView titleView;
    private TextView accountNameView;
    private TextView memberNameView;
    private TextView buyNameView;
    private TextView sectionCountView;
    private TextView costView;
    private TextView deviceNumberView;
    private CheckBox alipayCheckBox;
    private CheckBox pagePayCheckBox;
    private CheckBox wechatCheckBox;
    /**
     * Created by getContext at the end of initEvents and used by the WeChat order, the web order
     * and commitPurchaseCourse; the pay button listener is attached after it is set, so those
     * paths can rely on it.
     */
    private com.fenrorex.app51zxw.net.ApiClient httpHelper;
    /**
     * Null means no signed-in user; submitPayment then closes the page instead of paying.
     */
    private PersonPar person;
    private String courseName;
    /**
     * courseName, sectionNumbers and cost are checked for null before any payment, but courseId
     * and offlineNum are sent as they are.
     */
    private String sectionNumbers;
    private String cost;
    private String offlineNum;
    private String courseId;
    /**
     * Set only when the WeChat order response carries a non-empty orderid; onResume passes it to
     * verifyWechatPay, and it stays null until then.
     */
    private String orderId;
    /**
     * Taken from the user's "wxp" value. 1 selects the in-app WeChat trade, and any other value,
     * including 0 while loadUserPayInfo has not answered, selects the mini-program launch.
     */
    private int payType;
    /**
     * Kept so channelReceiver can resend the same launch request under another channel id.
     */
    private WXLaunchMiniProgram.Req miniProgramReq;
    /**
     * The "paying" dialog shown after the mini program is launched; channelReceiver and onResume
     * dismiss it.
     */
    private AlertDialog dialog;

    /**
     * Replaced by the first loaded channel id, and later by the second one in channelReceiver;
     * checkWechatPayResult adds service=1 only once it differs from this initial value.
     */
    private String miniProgramUserName = "YOUR_MINI_PROGRAM_ID";

    /**
     * Channel ids in server order: index 0 is used first and index 1 is the retry channel; the
     * list is only appended to.
     */
    private ArrayList<String> channelIds = new ArrayList<>();

    /**
     * Returns without a request when no user is signed in. On error the WeChat row is shown
     * anyway, and payType keeps 0, so WeChat uses the mini program.
     */
    private void loadUserPayInfo() {
        User user = AppUtils.getCurrentUser();
        if (user == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("mod", "info");
        params.put("userId", user.getUserId());
        params.put("userPw", user.getUserPw());
        // The hash input is user id, password, the constant and the app version name joined in
        // exactly this order; any change of order or content gives a different lowercase MD5.
        params.put("checkCode", AppUtils.md5Lower(user.getUserId() + user.getUserPw() + "YOUR_CHECK_CODE_SALT" + AppUtils.getVersionName()));
        params.put("appTPW", AppUtils.getAppTpw());
        ApiClient.getInstance().updateUser(params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.getJSONObject("data");
                JSONObject us = data.getJSONObject("user");
                // fastjson's getIntValue yields 0 when "wxp" is absent, which falls into the
                // mini-program route.
                payType = us.getIntValue("wxp");
                // Only values other than 2 make the WeChat row visible; for 2 its visibility stays
                // as the layout set it.
                if (payType != 2) findViewById(R.id.ll_wechatpay).setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String text) {
                findViewById(R.id.ll_wechatpay).setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadPayChannels() {
        // Sent with an empty parameter map; the callback fills channelIds, and failures are
        // ignored, so the initial miniProgramUserName stays in use.
        ApiClient.getInstance().postSigned("https://webapi.videocourse.example/Other/MiniPayChannel", new HashMap<>(), new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray list = response.getJSONArray("channels");
                for (int i = 0; i < list.size(); i++) {
                    // Reads the key "channeId" exactly as spelled in the response.
                    String item = list.getJSONObject(i).getString("channeId");
                    channelIds.add(item);
                }

                //加载成功后，使用第一个id
                if (channelIds.size() > 0) {
                    // For channels ["a", "b"], miniProgramUserName becomes "a", and "b" remains
                    // available as the retry channel.
                    miniProgramUserName = channelIds.get(0);
                }
            }

            @Override
            public void onError(String text) {

            }
        });
    }

    //读取上传过来的Intent传过来的Bundle
    private void readIntentExtras(){
        Intent intent = getIntent();
        // All five values come from the bundle stored under "offlinePrivilege"; a missing key
        // leaves its field null.
        Bundle extras = intent.getBundleExtra("offlinePrivilege");
        courseName = extras.getString("courseName");
        courseId = extras.getString("courseId");
        sectionNumbers = extras.getString("buySectionNumbers");
        cost = extras.getString("buyCost");
        offlineNum = extras.getString("offlineNum");
    }

    /**
     * Left empty because this page reads its own bundle in readIntentExtras instead of
     * payContentBundle.
     */
    @Override
    protected void initContent(Bundle payContentBundle){
    }

    @Override
    protected int getLayoutId(){
        return R.layout.activity_offline_permissions_buy;
    }

    /** 初始化 */
    @Override
    protected  void initEvents(){
        // Extras are read first because the view text set below uses courseName, sectionNumbers,
        // cost and offlineNum; the two network calls return later, so the page is filled before
        // they answer.
        readIntentExtras();
        loadUserPayInfo();

        loadPayChannels();

        // Registered here and unregistered in onDestroy; the "wechat_change_channel" action
        // triggers the retry on the second mini-program channel.
        IntentFilter intentFilter = new IntentFilter("wechat_change_channel");
        registerReceiver(channelReceiver, intentFilter);

        titleView = findViewById(R.id.iv_top_title);
        backButton = findViewById(R.id.ibn_category_return);
        accountNameView = findViewById(R.id.tv_open_account_name);
        memberNameView = findViewById(R.id.tv_open_member_name);
        buyNameView = findViewById(R.id.tv_offline_buy_name);
        sectionCountView = findViewById(R.id.tv_offline_buy_numbers);
        deviceNumberView = findViewById(R.id.tv_buy_device_number);
        costView = findViewById(R.id.tv_offline_buy_cost);
        alipayCheckBox = findViewById(R.id.cbox_offline_buy_quick_payment);
        pagePayCheckBox = findViewById(R.id.cbox_offline_buy_page_payment);
        wechatCheckBox = findViewById(R.id.cbox_wechat_payment);
        payButton = findViewById(R.id.btn_offline_permissions_prepaid);


        titleView.setText("购买离线播放特权");
        // Built as resource offline_buy_9, then offlineNum, then resource offline_buy_10; a null
        // offlineNum is concatenated as the text "null".
        deviceNumberView.setText(getResources().getString(R.string.offline_buy_9) + offlineNum + getResources().getString(R.string.offline_buy_10));

        person = AppUtils.buildPersonPar();
        if (person != null) {
            // The remark is shown when it is non-empty; otherwise the avatar value is put in the
            // account name view.
            if (person.getRemark() != null && !"".equals(person.getRemark())) {
                accountNameView.setText(person.getRemark());
            } else {
                accountNameView.setText(person.getAvatar());
            }
            memberNameView.setText(person.getName());
        }

        if (courseName != null){
            buyNameView.setText(courseName);
        }

        if (sectionNumbers != null){
            // For sectionNumbers "12" the text reads "共12节视频".
            sectionCountView.setText("共" + sectionNumbers + "节视频");
        }

        if (cost != null){
            // For cost "98" the text reads "98元".
            costView.setText(cost + "元");
        }

        // getContext must run before initData so that httpHelper exists before any pay listener
        // can fire.
        getContext();
        initData();
    }

    protected void getContext(){
        httpHelper = new com.fenrorex.app51zxw.net.ApiClient(this);
    }

    /** 初始化数据交互 */
    protected void initData(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes through App's finishActivity rather than finish().
                App.getInstance().finishActivity(OfflinePermissionsBuyActivity.this);
            }
        });

        // The three checkbox listeners keep the choice exclusive: checking one unchecks the other
        // two, and an uncheck does nothing. For example, with Alipay checked, tapping WeChat makes
        // its listener uncheck Alipay; Alipay's listener then receives false and stops, so the
        // changes do not loop.
        alipayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    pagePayCheckBox.setChecked(false);
                    wechatCheckBox.setChecked(false);
                }
            }
        });

        pagePayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    alipayCheckBox.setChecked(false);
                    wechatCheckBox.setChecked(false);
                }
            }
        });

        wechatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    alipayCheckBox.setChecked(false);
                    pagePayCheckBox.setChecked(false);
                }
            }
        });

        // Tapping the row only checks its box and never unchecks it, so a second tap leaves the
        // selection unchanged.
        findViewById(R.id.ll_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!alipayCheckBox.isChecked()) alipayCheckBox.setChecked(true);
            }
        });
        // Same rule for the WeChat row, which loadUserPayInfo may keep hidden.
        findViewById(R.id.ll_wechatpay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!wechatCheckBox.isChecked()) wechatCheckBox.setChecked(true);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPayment();
            }
        });
    }

    /**
     * Checks run in a fixed order (network, sign-in, then item details) before the selected
     * payment method is dispatched.
     */
    private void submitPayment() {
        if (!AppUtils.isNetworkConnected(this)) {
            ToastUtils.show("请开启网络连接!");
            return;
        }
        if (person == null) {
            ToastUtils.show("请先登录");
            // There is no return here; the else branch alone prevents any payment after closing.
            App.getInstance().finishActivity(this);
        } else {
            if (courseName == null || sectionNumbers == null || cost == null){
                ToastUtils.show("购买的对象的信息有误，请重新进入购买页面");
                return;
            }

            // Alipay is tested before the web page and WeChat, though the listeners allow only one
            // box to be checked.
            if (alipayCheckBox.isChecked()){

                startAlipayPay(cost);

            }else if (pagePayCheckBox.isChecked()){

                requestOrder(courseId, courseName, cost, offlineNum);

            } else if(wechatCheckBox.isChecked()) {

                // The HUD cannot be cancelled by the user; it is dismissed in the trade callbacks,
                // or before the mini program is launched.
                KProgressHUD.Style hudStyle = KProgressHUD.Style.SPIN_INDETERMINATE;
                KProgressHUD progressHud = KProgressHUD.create(OfflinePermissionsBuyActivity.this);
                progressHud.setStyle(hudStyle);
                progressHud.setLabel("正在生成订单...");
                progressHud.setCancellable(false);
                progressHud.setAnimationSpeed(2);

                progressHud.setDimAmount(0.5f);
                progressHud.show();

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("userId", person.getId()));
                params.add(new BasicNameValuePair("courseId", courseId));
                params.add(new BasicNameValuePair("courseName", courseName));
                params.add(new BasicNameValuePair("price", cost));
                params.add(new BasicNameValuePair("offlineNum", offlineNum));

                // Creates the order on the server with type=wx; the callback gets the raw response
                // text, and its failure cases are reported through messageHandler2.
                httpHelper.asyncPostFormSafe("https://appserv.videocourse.example/order.asp?ty=d&type=wx", params, new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        if (result != null && !result.equals("")) {
                            // getSucceedStatus gives null when the status cannot be read, and "1"
                            // means the order was created.
                            String data = JsonUtils.getSucceedStatus(result);
                            if (data == null) {
                                Message message = messageHandler2.obtainMessage(1, "数据访问异常，请稍后重试");
                                messageHandler2.sendMessage(message);
                            } else if (data.equals("1")) {
                                String orderid = JsonUtils.getDataString(result, "orderid");
                                String mes = JsonUtils.getDataString(result, "mes");
                                if (orderid != null && !"".equals(orderid)) {
                                    // Stored so onResume can verify this order through
                                    // verifyWechatPay.
                                    orderId = orderid;
                                    // With payType 1 the server builds an in-app WeChat trade; any
                                    // other payType goes to the mini program.
                                    if (payType == 1){
                                        Map<String, String> params = new HashMap<>();
                                        params.put("bType", "offline");
                                        params.put("tradeNo", orderid);
                                        params.put("productBody", courseName);
                                        params.put("cid", courseId);
                                        // The device's local IP address is sent as the client IP.
                                        params.put("clientIP", AppUtils.getLocalIpAddress(OfflinePermissionsBuyActivity.this));
                                        params.put("attach","test");

                                        ApiClient.getInstance().postSigned("https://wxp.videocourse.example/api/WxPay/CreateWxAppTrade", params, new ApiClient.ResultCallback() {
                                            @Override
                                            public void onSuccess(JSONObject response) {
                                                progressHud.dismiss();
                                                JSONObject trade = response.getJSONObject("trade");
                                                IWXAPI wxapi = WXAPIFactory.createWXAPI(OfflinePermissionsBuyActivity.this, "YOUR_WECHAT_APP_ID");
                                                PayReq req = new PayReq();
                                                // All seven PayReq fields are copied as the server
                                                // returned them, including sign, so nothing is
                                                // signed on the device.
                                                req.appId = trade.getString("appid");
                                                req.partnerId = trade.getString("partnerid");
                                                req.prepayId = trade.getString("prepayid");
                                                req.packageValue = trade.getString("package");
                                                req.nonceStr = trade.getString("noncestr");
                                                req.timeStamp = trade.getString("timestamp");
                                                req.sign = trade.getString("sign");

                                                // The outcome does not come back here; onResume
                                                // verifies it through verifyWechatPay once the
                                                // "weChatPaySuccess" preference is true.
                                                wxapi.sendReq(req);
                                            }

                                            @Override
                                            public void onError(String text) {
                                                progressHud.dismiss();
                                            }
                                        });
                                    } else {
                                        progressHud.dismiss();
                                        IWXAPI wxapi = WXAPIFactory.createWXAPI(OfflinePermissionsBuyActivity.this, "YOUR_WECHAT_APP_ID");
                                        miniProgramReq = new WXLaunchMiniProgram.Req();
                                        miniProgramReq.userName = miniProgramUserName; // 填小程序原始id
                                        miniProgramReq.miniprogramType = 0; // 正式版
                                        // For user 100, course 7 and order T1 the path becomes
                                        // "/pages/wxpay/wxpay?uid=100&ptype=offline&cid=7&zxwTradeNo=T1".
                                        miniProgramReq.path = "/pages/wxpay/wxpay?uid=" + AppUtils.getCurrentUser().getUserId() + "&ptype=offline&cid=" + courseId + "&zxwTradeNo=" + orderid;

                                        // The request stays in miniProgramReq so that
                                        // channelReceiver can resend it under the second channel
                                        // id.
                                        wxapi.sendReq(miniProgramReq);

                                        // Stored in the field so that channelReceiver and onResume
                                        // can dismiss it. "已支付" asks the server for the result of
                                        // this order, while "未支付" has an empty handler.
                                        dialog = new AlertDialog(OfflinePermissionsBuyActivity.this);
                                        dialog.builder();
                                        dialog.builder();
                                        dialog.setTitle("正在支付");
                                        dialog.setMsg("跳转微信支付中...");
                                        dialog.setPositiveButton("已支付",new View.OnClickListener(){

                                            @Override
                                            public void onClick(View v) {
                                                checkWechatPayResult(orderid);
                                            }
                                        });
                                        dialog.setNegativeButton("未支付",new View.OnClickListener(){

                                            @Override
                                            public void onClick(View v) {
                                            }
                                        });
                                        dialog.show();
                                    }
                                } else if (mes != null && !"".equals(mes)) {
                                    // When there is no order id, the server's own message is
                                    // preferred over the generic text.
                                    Message message = messageHandler2.obtainMessage(1, mes);
                                    messageHandler2.sendMessage(message);
                                } else {
                                    Message message = messageHandler2.obtainMessage(1, "数据访问异常，请稍后重试");
                                    messageHandler2.sendMessage(message);
                                }
                            } else {
                                Message message = messageHandler2.obtainMessage(1, "数据访问异常，请稍后重试");
                                messageHandler2.sendMessage(message);
                            }
                        } else {
                            Message message = messageHandler2.obtainMessage(1, "数据访问异常，请稍后重试");
                            messageHandler2.sendMessage(message);
                        }
                    }
                });
            } else {
                // Reached when no payment box is checked.
                ToastUtils.show("请先选择一种支付方式,再进行充值.");
            }
        }
    }

    /**
     * Does nothing for a null or empty result. Otherwise it takes out_trade_no and total_amount
     * from the "alipay_trade_app_pay_response" object and reports the purchase to the server.
     */
    private void handleAlipayResult(String result) {
        if (result != null && !result.equals("")) {

            JSONObject json = JSON.parseObject(result);
            JSONObject response = json.getJSONObject("alipay_trade_app_pay_response");

            AlipayLogUtil.log(result);

            String outTradeNo = response.getString("out_trade_no");
            String totalAmount = response.getString("total_amount"); // 支付宝支付成功时交易金额
            // Rebuilt in the same courseId|courseName|userId|offlineNum form as in startAlipayPay,
            // for example "7|Java|345|3".
            String body = courseId +"|"+ courseName +"|"  + person.getId() +"|"+offlineNum;
            // 支付宝支付完成后提交购课成功
            commitPurchaseCourse(outTradeNo, totalAmount, body);
        }
    }

    /**
     * The server's "mes" text is shown whatever the status is, and the OK button is the only path
     * onward from this dialog.
     */
    private void showPurchaseSuccessDialog(String result){
        String succeedStatus = JsonUtils.getSucceedStatus(result);
        if (succeedStatus != null && "1".equals(succeedStatus)) {
            String msg = JsonUtils.getDataString(result, "mes");
        }
        final String mes = JsonUtils.getDataString(result, "mes");
        AlertDialog iosAlertDialog = new AlertDialog(OfflinePermissionsBuyActivity.this);
        iosAlertDialog.builder();
        iosAlertDialog.setTitle("提示");
        iosAlertDialog.setMsg(mes);
        iosAlertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the course with the purchase-record flag and then closes this page;
                // verifyWechatPay and checkWechatPayResult repeat this step.
                Intent intent = new Intent(OfflinePermissionsBuyActivity.this, VideoActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("personalPurchaseRecords", true);
                startActivity(intent);
                App.getInstance().finishActivity(OfflinePermissionsBuyActivity.this);
            }
        });
        iosAlertDialog.show();
    }

    /**
     * On status "1" with a non-empty url, opens the order page in WebViewActivity with webOrApp 1
     * and courseId. Every other case posts a message with what 3.
     */
    private void openOrderWebPage(String result){
        String succeedStatus = JsonUtils.getSucceedStatus(result);
        if (succeedStatus == null) {
            Message message = messageHandler2.obtainMessage(3, succeedStatus+"数据访问异常，请稍后重试");
            messageHandler2.sendMessage(message);
        } else if (succeedStatus.equals("1")) {
            String url = JsonUtils.getDataString(result, "url");
            String mes = JsonUtils.getDataString(result, "mes");
            if (url != null && !"".equals(url)){
                Intent intent = new Intent(OfflinePermissionsBuyActivity.this, WebViewActivity.class);
                intent.putExtra("webURL", url);
                intent.putExtra("webOrApp", 1);
                intent.putExtra("courseId", courseId);
                startActivity(intent);
            }else{
                if (mes != null && !"".equals(mes)){
                    Message message = messageHandler2.obtainMessage(3, mes);
                    messageHandler2.sendMessage(message);
                }else{
                    Message message = messageHandler2.obtainMessage(3, "数据访问异常，请稍后重试");
                    messageHandler2.sendMessage(message);
                }
            }
        }else {
            Message message = messageHandler2.obtainMessage(3, "数据访问异常，请稍后重试");
            messageHandler2.sendMessage(message);
        }
    }

    /**
     * The parameter cost shadows the field of the same name. The server returns an "orderString",
     * which the inherited pay method uses; the outcome then arrives in onPaySuccess.
     */
    private void startAlipayPay(String cost) {
        KProgressHUD.Style hudStyle = KProgressHUD.Style.SPIN_INDETERMINATE;
        KProgressHUD progressHud = KProgressHUD.create(OfflinePermissionsBuyActivity.this);
        progressHud.setStyle(hudStyle);
        progressHud.setLabel("正在请求,请稍后...");
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();

        Map<String, String> params = new HashMap<>();
        // Same body format that handleAlipayResult rebuilds from the fields.
        params.put("body", courseId +"|"+ courseName +"|"  + person.getId() +"|"+offlineNum);
        params.put("total_fee", cost);

        AlipayHttpClient.getInstance().createOfflineOrder(params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                progressHud.dismiss();
                OfflinePermissionsBuyActivity.this.pay(response.getString("orderString"));
            }

            @Override
            public void onError(String text) {
                progressHud.dismiss();
                // This local dialog shadows the field, so the WeChat "paying" dialog field is not
                // touched.
                AlertDialog dialog = new AlertDialog(OfflinePermissionsBuyActivity.this);
                dialog.builder();
                dialog.setTitle("错误");
                dialog.setMsg(text);
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Asks the server about an in-app WeChat trade by trade number. result_code "SUCCESS" opens
     * the course after 2000 ms, and any other code shows the response's msg.
     */
    private void verifyWechatPay(String tradeNo) {
        KProgressHUD.Style hudStyle = KProgressHUD.Style.SPIN_INDETERMINATE;
        KProgressHUD progressHud = KProgressHUD.create(OfflinePermissionsBuyActivity.this);
        progressHud.setStyle(hudStyle);
        progressHud.setLabel("正在验证支付...");
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();

        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.getUserId());
        params.put("tradeNo", tradeNo);
        ApiClient.getInstance().postSigned("https://wxp.videocourse.example/api/WxPay/QueryWxAppTrade", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                progressHud.dismiss();
                JSONObject trade = response.getJSONObject("trade");
                if (trade.getString("result_code").equals("SUCCESS")) {
                    // Posted on messageHandler2, so the navigation runs on the main thread 2
                    // seconds after the response.
                    messageHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(OfflinePermissionsBuyActivity.this, VideoActivity.class);
                            intent.putExtra("courseId", courseId);
                            intent.putExtra("personalPurchaseRecords", true);
                            startActivity(intent);
                            App.getInstance().finishActivity(OfflinePermissionsBuyActivity.this);
                        }
                    }, 2000);
                } else {
                    ToastUtils.show(response.getString("msg"));
                }
            }

            @Override
            public void onError(String text) {
                progressHud.dismiss();
                ToastUtils.show(text);
            }
        });
    }

    /**
     * Queries a mini-program order. Success and failure both clear the stored "WechatOrder" value,
     * so onResume does not ask again for the same order.
     */
    private void checkWechatPayResult(String orderid){
        // The raw Map type allows the Integer value for "service" next to the String values.
        Map params = new HashMap<>();
        params.put("uid", AppUtils.getUserId());
        params.put("zxwTradeNo", orderid);
        // The signature is the MD5 of order id, user id and the constant, joined in this order.
        params.put("sign", AppUtils.md5Lower(orderid + AppUtils.getUserId() + "YOUR_PAY_SIGN_KEY"));

        if (!miniProgramUserName.equals("YOUR_MINI_PROGRAM_ID")) {
            // Added only after a loaded channel id has replaced the initial mini-program id.
            params.put("service", 1);
        }

        ApiClient.getInstance().postSigned("https://wxp.videocourse.example/api/WxPay/QueryYLTradeV2", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                //清空存储的订单号
                PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("WechatOrder","").commit();
                ToastUtils.show("支付成功");
                messageHandler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(OfflinePermissionsBuyActivity.this, VideoActivity.class);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("personalPurchaseRecords", true);
                        startActivity(intent);
                        App.getInstance().finishActivity(OfflinePermissionsBuyActivity.this);
                    }
                }, 2000);
            }

            @Override
            public void onError(String text) {
                ToastUtils.show(text);
                //清空存储的订单号
                PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("WechatOrder","").commit();
            }
        });
    }

    /**
     * With channels ["a", "b"], the first broadcast switches to "b" and resends the saved request.
     * A second broadcast finds "b" already in use and shows the failure text instead. With fewer
     * than two channels, or with no request yet, it also ends at the failure text; in the
     * no-request case the channel id has still been switched.
     */
    BroadcastReceiver channelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("wechat_change_channel")){
                // The second condition allows only one retry per page.
                if (channelIds.size() > 1 && !miniProgramUserName.equals(channelIds.get(1))){
                    ToastUtils.show("微信支付错误，正在重新发起支付");

                    miniProgramUserName = channelIds.get(1);

                    IWXAPI wxapi = WXAPIFactory.createWXAPI(OfflinePermissionsBuyActivity.this, "YOUR_WECHAT_APP_ID");
                    if (miniProgramReq != null){
                        miniProgramReq.userName = miniProgramUserName; // 填小程序原始id
                        wxapi.sendReq(miniProgramReq);
                        return;
                    }
                }
            }

            ToastUtils.show("微信支付失败，请联系客服人员");
            // The isFinishing check skips dismissing the dialog while the page is closing.
            if (dialog != null && !isFinishing()){
                dialog.dismiss();
            }
        }
    };

    /**
     * checkCode is the MD5 of order id, then price, then the constant; for order "A1" and price
     * "9.90" the input starts "A19.90". A null response shows a toast, and any other response goes
     * to showPurchaseSuccessDialog.
     */
    private void commitPurchaseCourse(final String orderId, final String price, final String body) {
        String checkCode = AppUtils.md5Lower(orderId + price + "YOUR_CHECK_CODE_SALT");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("out_trade_no", orderId));
        params.add(new BasicNameValuePair("total_fee", price));
        params.add(new BasicNameValuePair("body", body));
        params.add(new BasicNameValuePair("checkCode", checkCode));

        httpHelper.asyncPostFormSafe("https://appserv.videocourse.example/app_payok.asp?ty=d", params, new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    showPurchaseSuccessDialog(result);
                } else {
                    ToastUtils.show("数据异常");
                }
            }
        });
    }

    /*向API请求订单*/
    private void requestOrder(String cid, String tname, String price, String offlineNum){
        // Same fields as the WeChat order but without type=wx; openOrderWebPage handles the
        // response.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", person.getId()));
        params.add(new BasicNameValuePair("courseId", cid));
        params.add(new BasicNameValuePair("courseName", tname));
        params.add(new BasicNameValuePair("price", price));
        params.add(new BasicNameValuePair("offlineNum", offlineNum));

        httpHelper.asyncPostFormSafe("https://appserv.videocourse.example/order.asp?ty=d", params, new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {
            @Override
            public void onResult(String result) {
                if (result != null && !result.equals("")) {
                    openOrderWebPage(result);

                } else {
                    Message message = messageHandler2.obtainMessage(3, "数据访问异常，请稍后重试");
                    messageHandler2.sendMessage(message);
                }
            }
        });
    }

    /**
     * Created during activity construction on the main thread, so it handles messages there
     * whichever thread sent them; what 1 shows msg.obj as a toast.
     */
    Handler messageHandler2=new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 1:
                    String message = msg.obj.toString();
                    ToastUtils.show(message);
                    break;
                case 2:
                    break;
                case 3:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initEvents.
        unregisterReceiver(channelReceiver);
    }

    @Override
    protected void onPaySuccess(String result) {
        // Reports the Alipay purchase to the server asynchronously, then broadcasts "pay_ok" and
        // shows its own dialog, so showPurchaseSuccessDialog may appear on top of it later.
        handleAlipayResult(result);
        // 支付成功后通知更新状态
        OfflinePermissionsBuyActivity.this.sendBroadcast(new Intent("pay_ok"));

        final AlertDialog dialog = new AlertDialog(OfflinePermissionsBuyActivity.this);
        dialog.builder();
        dialog.setTitle("提示");
        dialog.setMsg("支付成功");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses finish() here, while the other exits go through App's finishActivity.
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        // An empty value and the literal "wechat" both skip the check; any other value, such as
        // "T1", dismisses the paying dialog and queries order T1.
        String order = preference.getString("WechatOrder","");
        if (!order.isEmpty() && !order.equals("wechat")){
            if (dialog != null) dialog.dismiss();
            checkWechatPayResult(order);
        }

        if (preference.getBoolean("weChatPaySuccess", false)) {
            // The flag is reset before the delayed check runs, so each true flag leads to one
            // verification. orderId is null unless a WeChat order was created in this activity
            // instance.
            preference.edit().putBoolean("weChatPaySuccess", false).apply();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    verifyWechatPay(orderId);
                }
            }, 1000);
        }
    }
}
