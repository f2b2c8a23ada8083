/*
 * Shows the purchase prompt for offline caching, built from a JSON result passed in the fragment
 * arguments, and hands the purchase details on to OfflinePermissionsBuyActivity. onCreate keeps
 * the arguments. onCreateView inflates the layout, and bindViews then reads the arguments and
 * calls parseResult to pull reType, price and count from the JSON. It fills the title and the
 * orange-highlighted price and count lines according to reType. The buy button checks the network
 * and requires every value to be present before starting the buy activity with them bundled.
 */
package com.fenrorex.app51zxw.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.alipay.OfflinePermissionsBuyActivity;
import com.fenrorex.app51zxw.android.entity.PersonPar;
import com.fenrorex.app51zxw.login.NetworkChecker;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.json.JsonUtils;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.hjq.toast.ToastUtils;

public class CachePayFragment extends Fragment {
	/**
	 * Set in onCreate and first read in bindViews, so it is null if the fragment was created
	 * without arguments.
	 */
	private Bundle arguments;
	private TextView titleText;
	private TextView priceText;
	private TextView numberText;
	private String jsonResult;
	/**
	 * Filled by parseResult; 2 hides the title, 3 shows the "beyond available" title, and other
	 * values leave the layout's defaults.
	 */
	private int reType;
	/**
	 * Raw strings from the JSON; they are shown in the text and forwarded to the buy activity
	 * unchanged.
	 */
	private String offlinePrice;
	private String offlineNum;
	private PersonPar personPar;
	private String courseId = null;
	private String courseName = null;
	private String courseNum = null;
	private Button buyButton;

	/**
	 * Builds two lines, msg1 + price + msg2 and msg3 + number + msg4, and colors the inserted
	 * value orange in each.
	 */
	private void updatePriceText() { //设置价格文本
		// String.valueOf on a null String yields "null", so a missing price is shown as that text
		// instead of throwing here.
		String price = String.valueOf(offlinePrice);
		String number = String.valueOf(offlineNum);

		StringBuffer buffer = new StringBuffer();
		buffer.append(getActivity().getResources().getString(R.string.cache_hits_pay_msg1)).append(price).append(getActivity().getResources().getString(R.string.cache_hits_pay_msg2));

		StringBuffer buffer1 = new StringBuffer();
		buffer1.append(getActivity().getResources().getString(R.string.cache_hits_pay_msg3)).append(number).append(getActivity().getResources().getString(R.string.cache_hits_pay_msg4));

		SpannableStringBuilder style = new SpannableStringBuilder(buffer);
		// The span starts at fixed offset 18, so it lines up with the price only when
		// cache_hits_pay_msg1 is 18 characters long; for example, price "30" is colored over
		// characters 18 to 20.
		style.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.app_orange)), 18, 18 + price.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		SpannableStringBuilder style1 = new SpannableStringBuilder(buffer1);
		// Same scheme with a fixed offset of 14; for example, number "5" colors characters 14 to
		// 15 when cache_hits_pay_msg3 is 14 characters long.
		style1.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.app_orange)), 14, 14 + number.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		priceText.setText(style);
		numberText.setText(style1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();
		new LoginHelper(getActivity());
		new SqliteStore(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout_* attributes are not applied
		// against the container.
		View v = inflater.inflate(R.layout.fragment_cache_prompt_page_pay, null);
		bindViews(v);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void bindViews(View v) {
		titleText = v.findViewById(R.id.tv_cache_prompt);
		priceText = v.findViewById(R.id.tv_cache_prompt_msg);
		numberText = v.findViewById(R.id.tv_cache_prompt_msg1);
		buyButton = v.findViewById(R.id.btn_buy_v_money);
		personPar = arguments.getParcelable("personPar");
		courseId = arguments.getString("courseId");
		courseName = arguments.getString("courseName");
		courseNum = arguments.getString("courseNum");
		jsonResult = arguments.getString("jsonResult");
		// Must run before the switch and updatePriceText, since both read the fields it sets.
		parseResult(jsonResult);

		switch (reType) {
			case 2:
				titleText.setText(getActivity().getResources().getString(R.string.cache_prompt_pay));
				titleText.setVisibility(View.GONE);
				updatePriceText();
				break;
			case 3:
				titleText.setText(getActivity().getResources().getString(R.string.cache_beyond_available));
				updatePriceText();
				break;
		}

		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean networkStatus = NetworkChecker.getInstance(getActivity()).checkNetwork();
				if (!networkStatus) {
					return;
				}

				// All six values must be present; if any is missing, a toast asks the user to
				// leave the player and re-enter, and nothing is started.
				if (personPar == null || courseId == null || courseName == null || offlinePrice == null || offlineNum == null || courseNum == null) {
					ToastUtils.show("支付请求信息不全，请退出播放界面重新进入");
					return;
				}

				Intent intent = new Intent(getActivity(), OfflinePermissionsBuyActivity.class);
				Bundle offlineBundle = new Bundle();
				offlineBundle.putParcelable("personPar", personPar);
				offlineBundle.putString("courseId", courseId);
				offlineBundle.putString("courseName", courseName);
				// Price and section count travel under the keys "buyCost" and "buySectionNumbers",
				// not their names here.
				offlineBundle.putString("buyCost", offlinePrice);
				offlineBundle.putString("offlineNum", offlineNum);
				offlineBundle.putString("buySectionNumbers", courseNum);
				// The values are nested in one Bundle under "offlinePrivilege", so the receiving
				// activity must read that extra.
				intent.putExtra("offlinePrivilege", offlineBundle);
				getActivity().startActivity(intent);
			}
		});
	}

	private void parseResult(String jsonResult) {
		// Integer.parseInt throws if reType is absent or not numeric, which aborts bindViews.
		reType = Integer.parseInt(JsonUtils.getDataString(jsonResult, "reType"));
		offlinePrice = JsonUtils.getDataString(jsonResult, "offlinePrice");
		offlineNum = JsonUtils.getDataString(jsonResult, "offlineNum");
	}
}
