/*
 * Shows ContactEntity rows, each with a name taken from getEmail and an image that Picasso loads
 * from getAddress, falling back to the person drawable on error. Row views are reused through a
 * holder kept in the view's tag, and setItems swaps the list and redraws.
 */
package com.fenrorex.app51zxw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.ContactEntity;
import com.fenrorex.app51zxw.ui.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProfessionalCourseAdapter extends BaseListAdapter {

	private Context context;
	private List<ContactEntity> items;
	LayoutInflater inflater;
	ContactEntity currentItem;

	public ProfessionalCourseAdapter(Context context, List<ContactEntity> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public void setItems(ArrayList items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// items must not be null here; an empty list yields zero rows.
		if (items.size() != 0) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ProfessionalCourseViewHolder holder;
		// Only a new row is inflated and searched for its views; a reused row takes its holder
		// from the tag.
		if (convertView == null) {
			holder = new ProfessionalCourseViewHolder();
			convertView = inflater.inflate(R.layout.item_professional_course,
					null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.ib_item_professional_course_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_item_professional_course_name);
			convertView.setTag(holder);
		} else {
			holder = (ProfessionalCourseViewHolder) convertView.getTag();
		}
		currentItem = items.get(position);
		holder.name.setText(items.get(position).getEmail());
		// Picasso loads the image asynchronously into the row's icon, and if the load fails, the
		// person drawable is shown instead.
		RequestCreator request = Picasso.with(context).load(currentItem.getAddress());
		request.error(R.drawable.person);
		request.into(holder.icon);  
		return convertView;
	}

	public final class ProfessionalCourseViewHolder {
		public ImageView icon;
		public TextView name;
	}
}
