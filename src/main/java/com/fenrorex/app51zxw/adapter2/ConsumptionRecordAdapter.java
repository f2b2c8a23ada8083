/*
 * Binds a list of SettingItemEntity records to list rows. A record whose isVisible is true fills a
 * recycled row with its key, its value, and its label followed by "V币". A record whose isVisible
 * is false is drawn as a freshly inflated message row saying the account has no V币 recharge
 * records. The currentRecord field is only scratch space, overwritten by each getView call.
 */
package com.fenrorex.app51zxw.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.SettingItemEntity;
import com.fenrorex.app51zxw.ui.adapter.BaseListAdapter;

import java.util.ArrayList;

public class ConsumptionRecordAdapter extends BaseListAdapter {

	private ArrayList<SettingItemEntity> records;
	private SettingItemEntity currentRecord;
	private Context context;
	
	public ConsumptionRecordAdapter(Context context, ArrayList<SettingItemEntity> records) {
		this.records = records;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return (records != null && records.size() > 0) ? records.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		currentRecord = records.get(position);
		ViewHolder holder;
		if (currentRecord.isVisible()) {
			// The message row built in the else branch gets no ViewHolder tag here. Checking the
			// tag as well as null makes a recycled message row be re-inflated rather than cast to
			// a holder.
			if (v == null || v.getTag() == null) {
				holder = new ViewHolder();
				v = LayoutInflater.from(context).inflate(R.layout.view_consumption_records, null);
				holder.courseTitle = (TextView) v.findViewById(R.id.tv_consumption_course_title);
				holder.time = (TextView) v.findViewById(R.id.tv_consumption_time);
				holder.vIcon = (TextView) v.findViewById(R.id.tv_consumption_vicon);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			holder.courseTitle.setText(currentRecord.getKey());
			holder.time.setText(currentRecord.getValue());
			holder.vIcon.setText(currentRecord.getLabel() + "V币");
		} else {
			v = layoutInflater.inflate(R.layout.group_item_layout, null);
			TextView tv = (TextView) v.findViewById(R.id.tv_group_title);
			tv.setText("您当前账号还没有充值V币的记录。");
			tv.setTextSize(17);//设置字体大小
		}
		return v;
	}

	public final class ViewHolder {
		public TextView courseTitle;
		public TextView time;
		public TextView vIcon;
	}
}
