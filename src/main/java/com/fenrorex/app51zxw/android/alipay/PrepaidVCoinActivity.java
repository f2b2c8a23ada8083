/*
 * Runs the V-coin top-up screen: it loads purchasable denominations, a possible discount
 * promotion, WeChat mini-program channels and whether WeChat pay is allowed, then lets the user
 * pick an amount and pay by Alipay or WeChat. startPay works out the price from the checked radio
 * button or the selected discount item and sends it down one of three paths: an Alipay order, a
 * WeChat app payment or a WeChat mini-program launch. Whether the discount view is active is kept
 * only in normalPayText's label, and several methods compare against that exact string. Payment
 * outcomes come back through onPaySuccess, through flags in default SharedPreferences that
 * onResume reads, and through a broadcast that retries the mini-program on another channel.
 */
package com.fenrorex.app51zxw.android.alipay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adorkable.iosdialog.AlertDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.PersonPar;
import com.fenrorex.app51zxw.android.entity.RangeEntity;
import com.fenrorex.app51zxw.android.entity.SettingItemEntity;
import com.fenrorex.app51zxw.callback.CodeCallback;
import com.fenrorex.app51zxw.ui.adapter.CoinDiscountAdapter;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.json.JsonUtils;
import com.fenrorex.app51zxw.login.NetworkChecker;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * V币充值
 * */
public class PrepaidVCoinActivity extends PayActivity {

	/**
	 * Mini-program user name put into each launch request. loadMiniPayChannel replaces it with the
	 * first server channel, and the channel receiver replaces it with the second. queryYlTrade
	 * adds service=1 whenever it no longer equals this initial value.
	 */
	private String wechatChannel = "YOUR_MINIPROGRAM_ID";

	/**
	 * Channel ids in server order. Index 0 is the default channel and index 1 is the single
	 * fallback the receiver switches to.
	 */
	private ArrayList<String> channels = new ArrayList<>();

	/**
	 * Handles "wechat_change_channel" by resending the stored mini-program request once under the
	 * second channel. That happens only when at least two channels exist, the second is not
	 * already in use and a request was built. After the switch wechatChannel equals
	 * channels.get(1), so any later broadcast falls through to the failure toast and dialog
	 * dismissal.
	 */
	BroadcastReceiver channelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("wechat_change_channel")) {
				if (channels.size() > 1) {
					if (!wechatChannel.equals(channels.get(1))) {
						ToastUtils.show("微信支付错误，正在重新发起支付");
						wechatChannel = channels.get(1);
						IWXAPI msgApi = WXAPIFactory.createWXAPI(PrepaidVCoinActivity.this, "YOUR_WECHAT_APP_ID");
						if (miniProgramReq != null) {
							miniProgramReq.userName = wechatChannel;
							msgApi.sendReq(miniProgramReq);
							return;
						}
					}
				}
			}
			ToastUtils.show("微信支付失败，请联系客服人员");
			if (dialog != null) {
				// Dismisses the "paying" dialog only while the activity is not finishing, so no
				// dialog is touched on a closing window.
				if (!PrepaidVCoinActivity.this.isFinishing()) {
					dialog.dismiss();
				}
			}
		}
	};

	/**
	 * Starts the four independent network loads whose callbacks fill fields and views that
	 * startPay later reads. It also registers the channel receiver that onDestroy unregisters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext();
		// Sets wxpMode. A value of 1 sends WeChat payments to the in-app SDK, and every other
		// value, including the default 0 left after an error, uses the mini-program.
		checkWechatPayEnabled();

		//获取微信小程序支付通道
		loadMiniPayChannel();

		//获取V币优惠活动
		loadDiscountPromotion();

		//当微信支付通道报错时，尝试切换通道
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("wechat_change_channel");
		// Must stay paired with unregisterReceiver in onDestroy. Unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		registerReceiver(channelReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(channelReceiver);
	}

	private ImageView backButton;
	private TextView accountName,memberName,recordText,vcoinHint,payTitle,normalPayText,discountTime;
	private ImageView discountImage, discountFireImage;
	private RecyclerView discountList;
	private RadioGroup amountOnRanked,amountBottomRanked;
	private Button confirmButton;
	private CheckBox quickPayBox,wechatPayBox;

	private PersonPar person;  // 当前登录用户
	private User user;  //用户对象
	private LoginHelper recordWindow;
	private ArrayList<SettingItemEntity> payRecords;
	private ArrayList<RangeEntity> discountItems = new ArrayList<>();
	/**
	 * getContext appends each parsed denomination here.
	 */
	private ArrayList<RangeEntity> goodItems = new ArrayList<>();
	private CoinDiscountAdapter discountAdapter;
	/**
	 * Discount item used when the discount view is active. It is set to the first item, to the
	 * item matching the "coinId" extra, or to the item the user taps in the grid.
	 */
	private RangeEntity selectedDiscount;
	/**
	 * Assigned only in startPay from the tag of the checked radio button. The WeChat paths use it
	 * for the price and V-coin count outside discount mode.
	 */
	private RangeEntity selectedNormal = null;
	/**
	 * amount starts at 30 and is updated by the radio listeners. Only the confirm-button text uses
	 * it; startPay computes its own price. wxpMode comes from the user's "wxp" value in
	 * checkWechatPayEnabled.
	 */
	private int  amount = 30,wxpMode;
	private com.fenrorex.app51zxw.net.ApiClient httpClient;

	//获取当前可充值面额列表
	public void getContext(){
		User user = AppUtils.getCurrentUser();
		if (user == null) {
			// With no logged-in user nothing is loaded, so the buttons keep no tag. Selecting one
			// later then triggers the reload path in the listeners and in startPay.
			return; 
		}
		final KProgressHUD progressHud = KProgressHUD.create(this);
		progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
		progressHud.setLabel("正在加载...");
		progressHud.setCancellable(false);
		progressHud.setAnimationSpeed(2);
		progressHud.setDimAmount(0.5f);
		if (!isFinishing()) {
			progressHud.show();
		}
		String url = "https://appserv.example/get_apple_good.asp?app_Ver="+AppUtils.getVersionName()+"" +
				"&uid="+user.getUserId()+"&good_lx=1";


		com.fenrorex.app51zxw.util.ApiClient.getInstance().getJson(url, new com.fenrorex.app51zxw.util.ApiClient.ResultCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				progressHud.dismiss();
				int succeed = result.getJSONObject("status").getIntValue("succeed");
				if (succeed == 1){
					JSONArray items = result.getJSONObject("data").getJSONArray("goods");
					for (int i = 0; i < items.size(); i++) {
						JSONObject item = items.getJSONObject(i);
						RangeEntity range = new RangeEntity();
						range.setStep(Integer.parseInt(item.getString("good_vnum")));
						range.setEnd(Integer.parseInt(item.getString("good_id").replace("元","")));
						goodItems.add(range);
						if (i == 0) {
							RadioButton rankedButton = findViewById(R.id.rbutton_amount_on_ranked1);
							rankedButton.setVisibility(View.VISIBLE);
							// The tag is the only link from a button to its price. Both the radio
							// listeners and startPay treat a missing tag as "denominations not
							// loaded yet".
							rankedButton.setTag(range);
							String rankedText = range.getEnd()+"元"+"\n"+range.getStep()+"V";
							setRankedText(rankedButton,rankedText);
						}
						if (i == 1) {
							RadioButton rankedButton = findViewById(R.id.rbutton_amount_on_ranked2);
							rankedButton.setVisibility(View.VISIBLE);
							rankedButton.setTag(range);
							String rankedText = range.getEnd()+"元"+"\n"+range.getStep()+"V";
							setRankedText(rankedButton,rankedText);
						}
						if (i == 2) {
							RadioButton rankedButton = findViewById(R.id.rbutton_amount_on_ranked3);
							rankedButton.setVisibility(View.VISIBLE);
							rankedButton.setTag(range);
							String rankedText = range.getEnd()+"元"+"\n"+range.getStep()+"V";
							setRankedText(rankedButton,rankedText);
						}
						if (i == 3) {
							RadioButton rankedButton = findViewById(R.id.rbutton_amount_bottom_ranked1);
							rankedButton.setVisibility(View.VISIBLE);
							rankedButton.setTag(range);
							String rankedText = range.getEnd()+"元"+"\n"+range.getStep()+"V";
							setRankedText(rankedButton,rankedText);
						}
						if (i == 4) {
							RadioButton rankedButton = findViewById(R.id.rbutton_amount_bottom_ranked2);
							rankedButton.setVisibility(View.VISIBLE);
							rankedButton.setTag(range);
							String rankedText = range.getEnd()+"元"+"\n"+range.getStep()+"V";
							setRankedText(rankedButton,rankedText);
						}
						if (i == 5) {
							RadioButton rankedButton = findViewById(R.id.rbutton_amount_bottom_ranked3);
							rankedButton.setVisibility(View.VISIBLE);
							rankedButton.setTag(range);
							String rankedText = range.getEnd()+"元"+"\n"+range.getStep()+"V";
							setRankedText(rankedButton,rankedText);
						}
					}
				}else {
					ToastUtils.show("获取V币购买信息失败");
					finish();
				}
			}

			@Override
			public void onError(String error) {
				progressHud.dismiss();
				ToastUtils.show(error);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_prepaid_vcoin;
	}

	/**
	 * Builds the helpers and the user snapshot that bindListeners, showUserInfo and loadRecords
	 * read. That is why initEvents calls this before them.
	 */
	protected void initData() {
		recordWindow = new LoginHelper(this);
		user = new User();
		httpClient = new com.fenrorex.app51zxw.net.ApiClient(this);
		loadUser();
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {

	}

	/**
	 * Looks up all views, lays the discount grid out in three columns and wires the mode toggle.
	 * It then runs initData, bindListeners, showUserInfo and a silent prefetch of payment records,
	 * in that order.
	 */
	@Override
	protected void initEvents() {
		backButton = (ImageView) this.findViewById(R.id.ibn_category_return);
		accountName = (TextView) this.findViewById(R.id.tv_account_name);
		memberName = (TextView) this.findViewById(R.id.tv_member_name);
		recordText = (TextView) this.findViewById(R.id.tv_my_perpaid_record);
		vcoinHint = (TextView) this.findViewById(R.id.tv_what_vcoin);
		amountOnRanked = (RadioGroup) this.findViewById(R.id.rgroup_amount_on_ranked);
		amountBottomRanked = (RadioGroup) this.findViewById(R.id.rgroup_amount_bottom_ranked);
		confirmButton = (Button) this.findViewById(R.id.btn_prepaid_vcoin);
		quickPayBox = (CheckBox) this.findViewById(R.id.cbox_quick_payment);
		wechatPayBox = (CheckBox) this.findViewById(R.id.cbox_wechat_payment);
		payTitle = (TextView) this.findViewById(R.id.tv_pay_title);
		normalPayText = (TextView) this.findViewById(R.id.tv_normal_pay);
		discountTime = (TextView) this.findViewById(R.id.tv_discount_time);
		discountImage = (ImageView) this.findViewById(R.id.iv_discount);
		discountFireImage = (ImageView) this.findViewById(R.id.iv_discount_fire);
		discountList = (RecyclerView) this.findViewById(R.id.rv_discount);

		final GridLayoutManager manager = new GridLayoutManager(this, 3);
		discountList.setLayoutManager(manager);
		discountList.setNestedScrollingEnabled(false);
		discountList.setFocusableInTouchMode(false);

		// Toggles between the normal denomination groups and the discount grid. The current mode
		// exists only as this label's text: "返回普通充值 >" means discount mode is showing. startPay
		// and the WeChat order code compare against the same string, so changing the label text
		// changes payment behaviour. The discount branch reads selectedDiscount, which
		// loadDiscountPromotion sets in the same step that makes this label visible.
		normalPayText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (normalPayText.getText().equals("返回普通充值 >")) {
					discountImage.setVisibility(View.GONE);
					discountFireImage.setVisibility(View.VISIBLE);
					discountTime.setVisibility(View.GONE);
					discountList.setVisibility(View.GONE);
					amountBottomRanked.setVisibility(View.VISIBLE);
					amountOnRanked.setVisibility(View.VISIBLE);
					normalPayText.setText("点击参与优惠活动 >");
					normalPayText.setTextColor(getResources().getColor(R.color.red));
					payTitle.setText("充值面额");
					confirmButton.setText("确认充值" + amount + "元");
				}else {
					discountImage.setVisibility(View.VISIBLE);
					discountFireImage.setVisibility(View.GONE);
					discountTime.setVisibility(View.VISIBLE);
					discountList.setVisibility(View.VISIBLE);
					amountBottomRanked.setVisibility(View.GONE);
					amountOnRanked.setVisibility(View.GONE);
					normalPayText.setText("返回普通充值 >");
					normalPayText.setTextColor(getResources().getColor(R.color.color_blue_login));
					payTitle.setText("充值活动");
					confirmButton.setText("确认充值" + selectedDiscount.getEnd() + "元");
				}
			}
		});

		// Must run before bindListeners and showUserInfo, because those use recordWindow, person
		// and user created here.
		initData();

		bindListeners();

		showUserInfo();

		//查询支付记录
		loadRecords(false);
	}
	private AlertDialog dialog;
	private WXLaunchMiniProgram.Req miniProgramReq;

	/**
	 * Checks three default-SharedPreferences entries each time the screen returns to the front. A
	 * set "webQuit" flag is cleared and the screen closes. A non-empty "WechatOrder" other than
	 * "wechat" is treated as a mini-program trade number and queried after 1 s. A set
	 * "weChatPaySuccess" flag is cleared and the app-pay trade in tradeNo is queried after 1 s.
	 * getDefaultSharedPreferences resolves to the same file for the activity and the application
	 * context.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		if (sp.getBoolean("webQuit", false)) {
			sp.edit().putBoolean("webQuit", false).apply();
			App.getInstance().finishActivity(this);
		}

		sp = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
		final String wechatOrder = sp.getString("WechatOrder", "");
		// queryYlTrade clears "WechatOrder" on both success and error, so each stored order is
		// queried at most once from here.
		if (!wechatOrder.isEmpty()) {
			if (!wechatOrder.equals("wechat")) {
				if (dialog != null) {
					dialog.dismiss();
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						queryYlTrade(wechatOrder);
					}
				}, 1000);
			}
		}

		if (sp.getBoolean("weChatPaySuccess", false)) {
			sp.edit().putBoolean("weChatPaySuccess", false).apply();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					queryWechatTrade(tradeNo);
				}
			},1000);
		}

		// Restyles the title and gives it focus every time the screen resumes.
		TextView titleTV = (TextView) findViewById(R.id.iv_top_title);
		titleTV.setTextColor(getResources().getColor(R.color.dark_gray_616161));
		titleTV.setBackground(null);
		titleTV.setBackgroundColor(getResources().getColor(R.color.clear_color));
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setFocusable(true);
		titleTV.setFocusableInTouchMode(true);
		titleTV.requestFocus();
	}

	//1 支付管理
	protected void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				App.getInstance().finishActivity(PrepaidVCoinActivity.this);
			}
		});

		//2 查看支付记录
		recordText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (!NetworkChecker.getInstance(PrepaidVCoinActivity.this).checkNetwork()) { return; }
				// parseRecords stores one invisible record when the server returns no payments.
				// The list is therefore non-empty after any successful load, and later taps show
				// it instead of fetching again.
				if (payRecords != null && payRecords.size() > 0) {
					recordWindow.showPayRecords(payRecords);
				} else {
					loadRecords(true);
				}
			}
		});
		//3 查看支付提示
		vcoinHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRecordWindow();
			}
		});

		// Example: tapping the second top button makes syncRadioGroups check the bottom
		// placeholder. That re-enters the bottom listener, where syncRadioGroups and the
		// placeholder test both return early, so only the top choice drives the price.
		amountOnRanked.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				syncRadioGroups(group);

				if (checkedId == R.id.rbutton_amount_on_ranked) {
					return;
				}
				RadioButton selectedButton = findViewById(checkedId);
				RangeEntity range = (RangeEntity) selectedButton.getTag();
				// An untagged button means getContext has not filled the denominations. The list
				// is requested again and the choice is ignored.
				if (range == null){
					ToastUtils.show("网络异常，正在重新加载");
					getContext();
					return;
				}
				confirmButton.setText("确认充值" + range.getEnd() + "元");
				amount = range.getEnd();
			}
		});

		amountBottomRanked.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				syncRadioGroups(group);

				if (checkedId == R.id.rbutton_amount_bottom_ranked) {
					return;
				}
				RadioButton selectedButton = findViewById(checkedId);
				RangeEntity range = (RangeEntity) selectedButton.getTag();
				if (range == null){
					ToastUtils.show("网络异常，正在重新加载");
					getContext();
					return;
				}
				confirmButton.setText("确认充值" + range.getEnd() + "元");
				amount = range.getEnd();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPay();
			}
		});

		// The two payment boxes exclude each other. Both may still be unchecked, and startPay then
		// asks the user to pick a method.
		quickPayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) { wechatPayBox.setChecked(false); }
			}
		});

		wechatPayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) { quickPayBox.setChecked(false); }
			}
		});

		// Tapping the Alipay or WeChat row only checks its box; it never unchecks it.
		findViewById(R.id.ll_alipay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!quickPayBox.isChecked()) {
					quickPayBox.setChecked(true);
				}
			}
		});

		findViewById(R.id.ll_wechatpay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!wechatPayBox.isChecked()) {
					wechatPayBox.setChecked(true);
				}
			}
		});
	}

	//判断用户是否支持微信支付，如果禁用了，则不显示
	private void checkWechatPayEnabled() {
		final User user = AppUtils.getCurrentUser();
		if (user == null) { return; }
		Map params = new HashMap<>();
		params.put("mod", "info");
		params.put("userId", user.getUserId());
		params.put("userPw", user.getUserPw());
		String checkCode = AppUtils.md5Lower(user.getUserId() + user.getUserPw() + "YOUR_CHECK_SALT" + AppUtils.getVersionName());
		params.put("checkCode", checkCode);
		params.put("appTPW", AppUtils.getAppTpw());

		ApiClient.getInstance().updateUser(params, new ApiClient.ResultCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				final JSONObject dataJSON = result.getJSONObject("data");
				wxpMode = dataJSON.getJSONObject("user").getIntValue("wxp");
				if (wxpMode != 2) {
					findViewById(R.id.ll_wechatpay).setVisibility(View.VISIBLE); }
			}

			@Override
			public void onError(String error) {
				findViewById(R.id.ll_wechatpay).setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Requires a logged-in person and a network connection. It reads the price from the checked
	 * button in the top group, or else the bottom group, and a placeholder counts as no choice.
	 * The denomination check runs before the discount override, so a button in the groups must be
	 * checked even in discount mode. Example: a checked top button with end 30 gives pay 30. In
	 * discount mode with a selected item of end 50, pay becomes 50 before it is sent to Alipay or
	 * WeChat.
	 */
	private void startPay() {
		if (person == null) {
			ToastUtils.show("请先登录!");
			App.getInstance().finishActivity(this);
			return;
		}

		if (!AppUtils.isNetworkConnected(this)) {
			ToastUtils.show("请开启网络连接!"); return; }

		int pay = 0;
		//获取选中的面额
		if (amountOnRanked.getCheckedRadioButtonId() != R.id.rbutton_amount_on_ranked) {
			for (int i = 0; i < amountOnRanked.getChildCount(); i++) {
				if (amountOnRanked.getChildAt(i).getId() == amountOnRanked.getCheckedRadioButtonId()) {
					selectedNormal = (RangeEntity) amountOnRanked.getChildAt(i).getTag();
					if (selectedNormal != null) {
						pay = selectedNormal.getEnd();
					}else {
						// An untagged checked button restarts the denomination load and abandons
						// this payment attempt.
						getContext();
						return;
					}
				}
			}

		} else if (amountBottomRanked.getCheckedRadioButtonId() != R.id.rbutton_amount_bottom_ranked) {
			for (int i = 0; i < amountBottomRanked.getChildCount(); i++) {
				if (amountBottomRanked.getChildAt(i).getId() == amountBottomRanked.getCheckedRadioButtonId()) {
					selectedNormal = (RangeEntity) amountBottomRanked.getChildAt(i).getTag();
					if (selectedNormal != null) {
						pay = selectedNormal.getEnd();
					}else {
						getContext();
						return;
					}
				}
			}
		}

		if (pay == 0) {
			ToastUtils.show("请先选择充值面额,再进行充值!"); return; }

		if (normalPayText.getText().equals("返回普通充值 >")) {//处于优惠页面
			if (discountItems.size() > 0) {
				pay = selectedDiscount.getEnd();
			}
		}

		// The quick-pay box is the Alipay choice (the ll_alipay row checks it). requestWxPay
		// creates an Alipay order for this price.
		if (quickPayBox.isChecked()) {
			requestWxPay(pay);
		} else if (wechatPayBox.isChecked()) {

			if (!AppUtils.isWeixinInstalled(this)) {
				ToastUtils.show("请先安装微信");
				return;
			}

			//如果未选择面额 则不允许弹出选项
			if (selectedNormal == null) {
				ToastUtils.show("请先选择充值面额,再进行充值!");
				return;
			}

			List params = new ArrayList<>();
			params.add(new BasicNameValuePair("userId", person.getId()));
			params.add(new BasicNameValuePair("price", String.valueOf(pay)));

			final KProgressHUD progressHud = KProgressHUD.create(this);
			progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
			progressHud.setLabel("正在生成订单...");
			progressHud.setCancellable(false);
			progressHud.setAnimationSpeed(2);
			progressHud.setDimAmount(0.5f);
			if (!isFinishing()) {
				progressHud.show(); }

			// Creates the server order. On status "1", data.url holds the trade number used by
			// every later WeChat step, and data.mes holds a message to show when there is no url.
			// Toasts go through toastHandler, which was created with the activity, so they reach
			// the main thread whatever thread runs this callback.
			httpClient.asyncPostFormSafe("https://appserv.example/order.asp?ty=v&type=wx", params,
					new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {
						@Override
						public void onResult(String result) {
							if (result == null || result.equals("")) {
								progressHud.dismiss();
								Message msg = toastHandler.obtainMessage(1, "数据访问异常，请稍后重试");
								toastHandler.sendMessage(msg);
								return;
							}

							String errorCode = JsonUtils.getSucceedStatus(result);
							if (errorCode == null) {
								progressHud.dismiss();
								Message msg = toastHandler.obtainMessage(1, errorCode + "数据访问异常，请稍后重试");
								toastHandler.sendMessage(msg);
							}else if (errorCode.equals("1")) {
								final String tradeUrl = JsonUtils.getDataString(result, "url");
								String msg = JsonUtils.getDataString(result, "mes");
								if (tradeUrl == null || "".equals(tradeUrl)) {
									if (msg == null || "".equals(msg)) {
										progressHud.dismiss();
										Message msg2 = toastHandler.obtainMessage(1, "数据访问异常，请稍后重试");
										toastHandler.sendMessage(msg2);
									}else {
										progressHud.dismiss();
										Message msg2 = toastHandler.obtainMessage(1, msg);
										toastHandler.sendMessage(msg2);
									}
								}else {

									//1 微信APP支付，其他 小程序支付
									tradeNo = tradeUrl;
									// For wxpMode 1, the trade is registered with the WeChat
									// app-pay service using the discount or normal price and
									// V-coin text. The returned "trade" object's appid, partnerid,
									// prepayid, package, noncestr, timestamp and sign are copied
									// field by field into a PayReq and handed to the WeChat SDK.
									if (wxpMode == 1) {

										Map parms = new HashMap<>();

										parms.put("bType", "vcoin");
										parms.put("tradeNo", tradeUrl);
										if (normalPayText.getText().equals("返回普通充值 >") && discountItems.size() > 0) {
											parms.put("price", selectedDiscount.getEnd());
											parms.put("productBody", selectedDiscount.getStep()+"V币");
										}else {
											parms.put("price", selectedNormal.getEnd());
											parms.put("productBody", selectedNormal.getStep()+"V币");
										}
										parms.put("cid", "0");
										parms.put("clientIP", AppUtils.getLocalIpAddress(PrepaidVCoinActivity.this));
										parms.put("attach", "test");

										com.fenrorex.app51zxw.util.ApiClient.getInstance().postSigned("https://wxp.example/api/WxPay/CreateWxAppTrade", parms, new com.fenrorex.app51zxw.util.ApiClient.ResultCallback() {
											@Override
											public void onSuccess(JSONObject result) {
												progressHud.dismiss();
												JSONObject tradeNoUrl = result.getJSONObject("trade");
												IWXAPI msgApi = null;
												PayReq request = null;

												msgApi = WXAPIFactory.createWXAPI(PrepaidVCoinActivity.this, "YOUR_WECHAT_APP_ID");
												request = new PayReq();
												request.appId = tradeNoUrl.getString("appid");
												request.partnerId = tradeNoUrl.getString("partnerid");
												request.prepayId = tradeNoUrl.getString("prepayid");
												request.packageValue = tradeNoUrl.getString("package");
												request.nonceStr= tradeNoUrl.getString("noncestr");
												request.timeStamp= tradeNoUrl.getString("timestamp");
												request.sign= tradeNoUrl.getString("sign");
												msgApi.sendReq(request);
											}

											@Override
											public void onError(String error) {
												progressHud.dismiss();
											}
										});
									} else { //小程序支付

										progressHud.dismiss();


										IWXAPI msgApi = WXAPIFactory.createWXAPI(PrepaidVCoinActivity.this, "YOUR_WECHAT_APP_ID");
										miniProgramReq = new WXLaunchMiniProgram.Req();
										miniProgramReq.userName = wechatChannel; //填小程序原始id
										miniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;//可选打开 开发版，体验版和正式版
										if (normalPayText.getText().equals("返回普通充值 >") && discountItems.size() > 0) {
											miniProgramReq.path = "/pages/wxpay/wxpay?uid=" + AppUtils.getCurrentUser().getUserId() + "&ptype=vcoin&price=" + selectedDiscount.getEnd() + "&vval="
													+ selectedDiscount.getStep() +"&zxwTradeNo=" + tradeUrl;
										}else {
											miniProgramReq.path = "/pages/wxpay/wxpay?uid=" + AppUtils.getCurrentUser().getUserId() + "&ptype=vcoin&price=" + selectedNormal.getEnd() + "&vval="
													+ selectedNormal.getStep() +"&zxwTradeNo=" + tradeUrl;
										}
										msgApi.sendReq(miniProgramReq);  //拉起小程序支付


										// The dialog stays open while the user pays. "已支付" queries
										// the trade through queryYlTrade. "未支付" runs no code of
										// its own, and the channel receiver and onResume may
										// dismiss the dialog.
										dialog = new AlertDialog(PrepaidVCoinActivity.this);
										dialog.builder();
										dialog.setTitle("正在支付");
										dialog.setMsg("跳转微信支付中...");
										dialog.setPositiveButton("已支付", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												queryYlTrade(tradeUrl);
											}
										});
										dialog.setNegativeButton("未支付", new View.OnClickListener() {
											@Override
											public void onClick(View v) {

											}
										});
										dialog.show();
									}
								}
							}
							else {
								progressHud.dismiss();
								Message msg = toastHandler.obtainMessage(1, "数据访问异常，请稍后重试");
								toastHandler.sendMessage(msg);
							}
						}
					});

		}else {
			ToastUtils.show("请先选择一种支付方式,再进行充值");
		}
	}

	/**
	 * Shows msg.obj as a toast for messages with what == 1. It is also used to post the delayed
	 * close after a confirmed payment.
	 */
	private Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ToastUtils.show(msg.obj.toString());
			}
		}
	};

	private String tradeNo;

	@Override
	protected void onPaySuccess(String paymentResult) {
		handleAlipayResult(paymentResult);
	}

	/**
	 * Reads out_trade_no and total_amount from the "alipay_trade_app_pay_response" object and
	 * reports them with the current user id. A null or empty result only shows a toast.
	 */
	private void handleAlipayResult(String alipayResult) {
		if(alipayResult == null || alipayResult.equals("")) {
			ToastUtils.show("result等于空");
			return;
		}
		JSONObject jsonObject = JSON.parseObject(alipayResult);
		JSONObject request = jsonObject.getJSONObject("alipay_trade_app_pay_response");
		String orderTrade = request.getString("out_trade_no");
		String payMoney = request.getString("total_amount");

		reportPaymentOk(orderTrade, payMoney, AppUtils.getUserId());
	}

	/**
	 * Shows the server's data.mes in a dialog that cannot be cancelled. Its only button closes the
	 * screen, so each server-confirmed report ends the top-up flow.
	 */
	private void showResultDialog(String result) {
		String status = JsonUtils.getDataString(result, "mes");
		final AlertDialog dialog = new AlertDialog(this);
		dialog.builder();
		dialog.setTitle("提示");
		dialog.setMsg(status);
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.getInstance().finishActivity(PrepaidVCoinActivity.this);
			}
		});
		dialog.show();
	}

	/**
	 * Message 3 is sent only by parseRecords when the caller asked for the records to be shown.
	 */
	private Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				recordWindow.showPayRecords(payRecords);
			}
		}
	};


	//3 查询支付记录
	private void loadRecords(final boolean show) {
		if (person == null) {
			return;
		}
		List params = new ArrayList<>();
		params.add(new BasicNameValuePair("userId", person.getId()));

		String checkCode = AppUtils.md5Lower(AppUtils.getVersionName() + person.getId() + "YOUR_CHECK_SALT");
		params.add(new BasicNameValuePair("checkCode", checkCode));

		httpClient.asyncPostFormSafe("https://appserv.example/pay_vlist.asp", params, new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {
			@Override
			public void onResult(String result) {
				if (result != null)
					parseRecords(result, show);
			}
		});
	}

	/**
	 * On status "1" it replaces payRecords with one entry per "pay" item: key "<payYuan>元", value
	 * payTime and label payVnum. An empty array stores one invisible entry and shows nothing. A
	 * null status leaves the old list untouched. Any exception while reading, such as a missing
	 * key, is caught and shown as a generic error toast.
	 */
	private void parseRecords(String result, boolean show) {
		try {
			String status = JsonUtils.getSucceedStatus(result);
			if (status != null) {
				if (status.equals("1")) {
					payRecords = new ArrayList<>();
					org.json.JSONArray array = JsonUtils.getDataArray(result, "pay");
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							SettingItemEntity record = new SettingItemEntity();
							record.setKey(array.getJSONObject(i).getString("payYuan") + "元");
							record.setValue(array.getJSONObject(i).getString("payTime"));
							record.setLabel(array.getJSONObject(i).getString("payVnum"));
							record.setVisible(true);
							payRecords.add(record);
						}
						if (show){
							recordHandler.sendEmptyMessage(3);
						}
					}else{
						SettingItemEntity record = new SettingItemEntity();
						record.setVisible(false);
						payRecords.add(record);
					}
				}else {
					ToastUtils.show("数据访问异常，请稍后再试");
				}
			}
		}catch (Exception e) {
			ToastUtils.show("数据访问异常，请稍后再试");
		}
	}

	//4 查看支付提示
	private void showRecordWindow() {
		if (user != null) {
			recordWindow.showVCoinTips(null, user);
		}
	}

	//显示当前登录用户的信息
	private void showUserInfo() {

		if (person != null) {
			if (person.getRemark() != null && !"".equals(person.getRemark())) {
				accountName.setText(this.person.getRemark());
			} else {
				accountName.setText(this.person.getAvatar());
			}
			memberName.setText(this.person.getName());
		}
	}

	//2 加载用户
	private void loadUser() {
		// Copies the PersonPar getters into the User setters in the pairs shown here, for example
		// getAvatar into setUserEmail. showRecordWindow later passes this User to showVCoinTips.
		person = AppUtils.buildPersonPar();
		if (person != null) {
			user.setUserEmail(person.getAvatar());
			user.setUserId(person.getId());
			user.setUserName(person.getName());
			user.setUserType(person.getPhone());
			user.setUserVnum(person.getEmail());
			user.setUserPhone(person.getRemark());
		}
	}

	//查询微信订单
	private void queryWechatTrade(String tradeNo) {
		Map<String, String> params = new HashMap<>();
		params.put("uid", AppUtils.getUserId());
		params.put("tradeNo", tradeNo);
		ApiClient.getInstance().postSigned("https://wxp.example/api/WxPay/QueryWxAppTrade", params, new ApiClient.ResultCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				JSONObject tradeJSON = result.getJSONObject("trade");
				if (tradeJSON.getString("result_code").equals("SUCCESS")) {
					ToastUtils.show("支付成功");
					toastHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							App.getInstance().finishActivity(PrepaidVCoinActivity.this);
						}
					}, 2000);
				} else { ToastUtils.show(result.getString("msg")); }
			}

			@Override
			public void onError(String error) {
				ToastUtils.show(error);
			}
		});
	}

	//查询小程序支付订单
	private void queryYlTrade(final String zxwTradeNo) {

		Map params = new HashMap<>();
		params.put("uid", AppUtils.getUserId());
		params.put("zxwTradeNo", zxwTradeNo);
		params.put("sign", AppUtils.md5Lower(zxwTradeNo + AppUtils.getUserId() + "YOUR_PAY_SIGN_SALT"));
		if (!wechatChannel.equals("YOUR_MINIPROGRAM_ID")) {
			params.put("service", 1);
		}
		com.fenrorex.app51zxw.util.ApiClient.getInstance().postSigned("https://wxp.example/api/WxPay/QueryYLTradeV2", params, new com.fenrorex.app51zxw.util.ApiClient.ResultCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
				preferences.edit().putString("WechatOrder", "").commit();
				ToastUtils.show("支付成功");
				toastHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						App.getInstance().finishActivity(PrepaidVCoinActivity.this);
					}
				}, 2000);
			}

			@Override
			public void onError(String error) {
				ToastUtils.show(error);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
				preferences.edit().putString("WechatOrder", "").commit();
			}
		});
	}

	//选中一组的面额时，选中另一组的第4项以清除其选择
	private void syncRadioGroups(RadioGroup group) {

		if (group.getId() == amountOnRanked.getId()) {
			int checkedId = group.getCheckedRadioButtonId();
			if (checkedId == R.id.rbutton_amount_on_ranked) {
				return;
			}
			((RadioButton) amountBottomRanked.getChildAt(3)).setChecked(true);
			return;
		}

		int checkedId = group.getCheckedRadioButtonId();
		if (checkedId == R.id.rbutton_amount_bottom_ranked) {
			return;
		}
		((RadioButton) amountOnRanked.getChildAt(3)).setChecked(true);
	}

	//创建V币订单并发起支付宝支付
	private void requestWxPay(int pay) {

		if (isFinishing()) { return; }

		final KProgressHUD progressHud = KProgressHUD.create(this);
		progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
		progressHud.setLabel("正在请求,请稍后...");
		progressHud.setCancellable(false);
		progressHud.setAnimationSpeed(2);
		progressHud.setDimAmount(0.5f);

		if (!isFinishing()) {
			progressHud.show(); }
		Map params = new HashMap<>();
		params.put("userId", AppUtils.getCurrentUser().getUserId());
		params.put("total_fee", pay);
		AlipayHttpClient.getInstance().createVcoinOrder(params, new ApiClient.ResultCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				progressHud.dismiss();
				String alipayresult = result.getString("orderString");
				pay(alipayresult);
			}

			@Override
			public void onError(String error) {
				progressHud.dismiss();
				final AlertDialog dialog = new AlertDialog(PrepaidVCoinActivity.this);
				dialog.builder();
				dialog.setTitle("错误");
				dialog.setMsg(error);
				dialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				dialog.show();
			}
		});
	}

	//支付宝支付成功后通知服务器
	private void reportPaymentOk(String tradeNo, String totalFee, String userId) {
		String param1 = tradeNo;
		String param2 = totalFee;
		String cmds = "YOUR_CHECK_SALT";
		String tempa = param1+param2+cmds;
		String app_md5 = AppUtils.md5Lower(tempa);

		List params = new ArrayList<>();
		params.add(new BasicNameValuePair("out_trade_no", tradeNo));
		params.add(new BasicNameValuePair("total_fee", totalFee));
		params.add(new BasicNameValuePair("body", userId));
		params.add(new BasicNameValuePair("checkCode", app_md5));

		httpClient.asyncPostFormSafe("https://appserv.example/app_payok.asp", params, new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {
			@Override
			public void onResult(String result) {
				if (result != null) {
					showResultDialog(result);
				}
			}
		});
	}

	//面额按钮中V币数量部分加粗放大
	private void setRankedText(RadioButton button,String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		StyleSpan bold = new StyleSpan(Typeface.BOLD);
		RelativeSizeSpan sizespan = new RelativeSizeSpan(1.2f);
		int start = text.indexOf('\n') + 1;
		builder.setSpan(bold,start,text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(sizespan,start,text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button.setText(builder);
	}

	/**
	 * Parses both strings as "yyyy-MM-dd HH:mm:ss" and returns true only when d1 is strictly later
	 * than d2. Equal times return false, so a promotion is still active at the exact start and end
	 * instants.
	 */
	private boolean isAfterDate(String d1, String d2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt1 = null;
		Date dt2 = null;
		try {
			dt1 = sdf.parse(d1);
			dt2 = sdf.parse(d2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (dt1.getTime() > dt2.getTime()) {
			return true;
		} else if (dt1.getTime() < dt2.getTime()) {
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Loads the promotion object. Its "debug" flag decides who sees the promotion: when false it
	 * is shown to everyone, and when true it is shown only to users listed in "tester". Outside
	 * the startTime–endTime window the method returns without touching any view. Otherwise,
	 * non-empty items fill the grid with start = id, end = price, step = vNum and label = icon.
	 * The screen starts in normal mode with the toggle visible, unless a "coinId" extra preselects
	 * an item.
	 */
	private void loadDiscountPromotion() {
		String url = "https://webapi.example/Other/VCoinDiscountPromotion";
		com.fenrorex.app51zxw.util.ApiClient.getInstance().postSigned(url, new HashMap(), new com.fenrorex.app51zxw.util.ApiClient.ResultCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				boolean isPublic = result.getJSONObject("discount").getBoolean("debug");
				if (isPublic) {
					JSONArray testerId = result.getJSONObject("discount").getJSONArray("tester");
					for (int i = 0; i < testerId.size(); i++) {
						// Joining with "" turns each tester entry into a string, so ids stored as
						// numbers or as strings both match the user id.
						if ((testerId.get(i) + "").equals(AppUtils.getUserId())) {
							isPublic = false;
						}
					}
				}
				JSONArray items = result.getJSONObject("discount").getJSONArray("items");
				String startTime = result.getJSONObject("discount").getString("startTime");
				String endTime = result.getJSONObject("discount").getString("endTime");
				// 获取当前日期
				String mCurrentDate = AppUtils.getNowTime("yyyy-MM-dd HH:mm:ss");
				// Returning here leaves selectedDiscount null and the views as the layout defines
				// them.
				if (PrepaidVCoinActivity.this.isAfterDate(startTime, mCurrentDate)) return;
				if (PrepaidVCoinActivity.this.isAfterDate(mCurrentDate, endTime)) return;

				if (items.size() > 0 && !isPublic) {
					discountItems.clear();
					discountTime.setText("活动时间:"+startTime+"至"+endTime);
					discountFireImage.setVisibility(View.VISIBLE);
					normalPayText.setText("点击参与优惠活动 >");
					normalPayText.setVisibility(View.VISIBLE);
					normalPayText.setTextColor(getResources().getColor(R.color.red));
					payTitle.setText("充值面额");
					confirmButton.setText("确认充值" + amount + "元");
					for (JSONObject item : (Iterable<JSONObject>) (Iterable) items) {
						RangeEntity range = new RangeEntity();
						range.setStart(item.getIntValue("id"));
						range.setEnd(item.getIntValue("price"));
						range.setStep(item.getIntValue("vNum"));
						range.setLabel(item.getString("icon"));
						discountItems.add(range);
					}

					discountAdapter = new CoinDiscountAdapter(PrepaidVCoinActivity.this, discountItems);
					// The index comes from the adapter. The tapped item becomes the discount price
					// and is highlighted by its id (start).
					discountAdapter.setOnItemClickListener(new CodeCallback() {
						@Override
						public void onCode(int index) {
							RangeEntity item = discountItems.get(index);
							if (item == null) { return; }
							selectedDiscount = item;
							discountAdapter.setSelectedCoin(item.getStart());
							confirmButton.setText("确认充值" + item.getEnd() + "元");
						}
					});
					discountList.setAdapter(discountAdapter);

					//判断是否有传入值
					if (getIntent().getStringExtra("coinId") != null) {
						// Highlights and selects the item whose id matches the extra, then clicks
						// the toggle. The label was just set to its normal-mode text, so the click
						// switches into discount mode.
						int coinId = Integer.parseInt(getIntent().getStringExtra("coinId"));
						discountAdapter.setSelectedCoin(coinId);
						for (RangeEntity item : discountItems) {
							if (coinId == item.getStart()) {
								confirmButton.setText("确认充值" + item.getEnd() + "元");
								selectedDiscount = item;
							}
						}
						normalPayText.performClick();
					}else {
						// Without an extra, the first discount item is preselected so discount
						// mode always has a price.
						selectedDiscount = discountItems.get(0);
						discountAdapter.setSelectedCoin(discountItems.get(0).getStart());
					}

				}else {

					discountImage.setVisibility(View.GONE);
					discountTime.setVisibility(View.GONE);
					discountList.setVisibility(View.GONE);
					normalPayText.setVisibility(View.GONE);
					amountBottomRanked.setVisibility(View.VISIBLE);
					amountOnRanked.setVisibility(View.VISIBLE);

				}
			}

			@Override
			public void onError(String error) {
				discountImage.setVisibility(View.GONE);
				discountTime.setVisibility(View.GONE);
				discountList.setVisibility(View.GONE);
				normalPayText.setVisibility(View.GONE);
				amountBottomRanked.setVisibility(View.VISIBLE);
				amountOnRanked.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Appends each entry's "channeId" to channels in order and makes the first one current. On
	 * error, or when the list is empty, the initial wechatChannel value stays in use.
	 */
	private void loadMiniPayChannel() {
		String url = "https://webapi.example/Other/MiniPayChannel";
		com.fenrorex.app51zxw.util.ApiClient.getInstance().postSigned(url, new HashMap(), new com.fenrorex.app51zxw.util.ApiClient.ResultCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				JSONArray items = result.getJSONArray("channels");
				for (int i = 0; i < items.size(); i++) {
					JSONObject data = items.getJSONObject(i);
					String channelId = data.getString("channeId");
					channels.add(channelId);
				}
				if (channels.size() > 0) { wechatChannel = channels.get(0); }
			}

			@Override
			public void onError(String error) {

			}
		});
	}
}
