/*
 * Lists finished downloads by title, each row with a selection icon that is shown only while
 * selectable is true and whose image reflects the entity's enabled flag. setItems and
 * setSelectable both store their value and redraw, and reused rows get their holder back from the
 * view's tag.
 */
package com.fenrorex.app51zxw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.DownloadResourceItemEntity;
import com.fenrorex.app51zxw.database.SqliteStore;

import java.util.ArrayList;

public class DownloadedAdapter extends BaseAdapter	{
	
	public final class DownloadedViewHolder{
		TextView title;
		ImageView selectIcon;
	}
	
	private Context context;
	private ArrayList<DownloadResourceItemEntity> items;
	private LayoutInflater inflater;
	private DownloadResourceItemEntity currentEntity;
	/**
	 * Writing this field directly does not redraw; setSelectable also notifies.
	 */
	public boolean selectable;
	
	public DownloadedAdapter(Context context,ArrayList<DownloadResourceItemEntity> items){
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		new SqliteStore(context);
	}
	
	public void setItems(ArrayList<DownloadResourceItemEntity> items){
		this.items = items;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items.size();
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
		
		DownloadedViewHolder holder = null;
		// A view without a holder tag is inflated fresh; otherwise its stored holder is reused.
		if (convertView == null || convertView.getTag() == null) {
			holder = new DownloadedViewHolder();
			convertView = inflater.inflate(R.layout.item_downloaded, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_cache_list_item);
			holder.selectIcon = (ImageView)convertView.findViewById(R.id.iv_offline_select);
			convertView.setTag(holder);
		} else {
			holder = (DownloadedViewHolder) convertView.getTag();
		}
		
		currentEntity = items.get(position);
		holder.title.setText(currentEntity.getResourceId());
		if (selectable) {
			holder.selectIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space, so the title does not shift when selection mode is
			// toggled.
			holder.selectIcon.setVisibility(View.INVISIBLE);
		}

		// The image follows the enabled flag even while the icon is hidden, so it is already
		// correct when selection is switched on.
		if (currentEntity.isEnabled()) {
			holder.selectIcon.setImageResource(R.drawable.icon_tabbar_select);
		} else {
			holder.selectIcon.setImageResource(R.drawable.icon_tabbar_default);
		}
		
		return convertView;
	}
	
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
		notifyDataSetChanged();
	}

}
