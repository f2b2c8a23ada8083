/*
 * Binds a list of CourseEntity records to rows that show each record's category as text, with a
 * left icon chosen from the record's URL and a fixed arrow drawable on the right. Inflated row
 * views are reused through a ViewHolder kept in the view's tag. setItems swaps the list and asks
 * the list view to redraw.
 */
package com.fenrorex.app51zxw.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.ui.adapter.BaseListAdapter;
import com.fenrorex.app51zxw.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassificationAdapter  extends BaseListAdapter {

	private Context context;
	private List<CourseEntity> items;
	LayoutInflater inflater;
	private CourseEntity currentItem;

	public ClassificationAdapter(Context context,List<CourseEntity> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}
	
	public void setItems(ArrayList items){
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows, so the adapter can be built with
		// null and filled later through setItems.
		if(items!=null&&items.size()>0){
			return items.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a brand-new row is inflated and searched for its TextView; a reused row already
		// carries its holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.classification_item_template, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.bt_training_free_work_computer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		currentItem = items.get(position);
		String figureUrl = currentItem.getUrl();
		Resources res = context.getResources();
		// The left icon is a local drawable whose resource id AppUtils.getDrawableResId picks from
		// the item's URL string, so each item's icon is chosen by that helper.
		Drawable left_image = res.getDrawable(AppUtils.getDrawableResId(figureUrl));
		Drawable arrowsImage = res.getDrawable(R.drawable.arrows);
		holder.title.setCompoundDrawablesWithIntrinsicBounds(left_image, null, arrowsImage, null);

		holder.title.setText(items.get(position).getCategory());

		return convertView;
	}

	public final class ViewHolder {
		public TextView title;
	}
}
