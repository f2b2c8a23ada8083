/*
 * Lists downloads in progress. Each row shows a title, a size, a percentage with a progress bar,
 * an icon for the state DownloadFileService reports for the item's URL, and an error text. The
 * percentage is read from the entity's createTime value. The delete icon sends message 1, carrying
 * the row's entity, to the Handler given by setHandler; nothing is sent until one is set.
 * setSelectable shows or hides a selection icon that reflects each entity's enabled flag.
 */
package com.fenrorex.app51zxw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.download.DownloadFileService;
import com.fenrorex.app51zxw.android.entity.DownloadResourceItemEntity;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.util.TextHelper;
import com.fenrorex.app51zxw.util.AppUtils;

import java.util.ArrayList;

public class DownloadProgressAdapter extends BaseAdapter {
	
	public final class ProgressViewHolder{
		TextView title;
		TextView size;
		ImageView pauseIcon;
		ImageView deleteIcon;
		TextView percentage;
		ProgressBar progressBar;
		ImageView selectIcon;
		TextView errorMessage;
	}
	
	private ArrayList<DownloadResourceItemEntity> items; 
	private LayoutInflater inflater;
	private Context context;
	private Handler handler;
	/**
	 * Writing this field directly does not redraw; setSelectable also notifies.
	 */
	public boolean selectable;
	
	public DownloadProgressAdapter(Context context,ArrayList<DownloadResourceItemEntity> items){
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		new SqliteStore(context);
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProgressViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ProgressViewHolder();
			convertView = inflater.inflate(R.layout.view_download_progress, null);
			holder.title  = (TextView) convertView.findViewById(R.id.tv_download_title);
			holder.size = (TextView) convertView.findViewById(R.id.tv_download_size);
			holder.pauseIcon = (ImageView) convertView.findViewById(R.id.iv_pause_video);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete_download);
			holder.percentage = (TextView) convertView.findViewById(R.id.tv_percentage);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pbar_download_progress);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectediv);
			holder.errorMessage = (TextView) convertView.findViewById(R.id.errMsg);
			convertView.setTag(holder);
		}else{
			holder = (ProgressViewHolder) convertView.getTag();
		}
		
		DownloadResourceItemEntity item = items.get(position);
		holder.title.setText(item.getResourceId());
		
		// MB of downloadedBytes is scaled by createTime as a percentage. For example, 10,485,760
		// bytes at 50 gives 10 × 50 / 100 = 5.0.
		double sizeMB = AppUtils.roundTwoDecimals(((item.getDownloadedBytes() / (1024 * 1024.0)) * item.getCreateTime()) / 100);
		holder.size.setText(sizeMB + "");

		if (selectable) {
			holder.selectIcon.setVisibility(View.VISIBLE);
			if (item.isEnabled()) {
				holder.selectIcon.setImageResource(R.drawable.icon_tabbar_select);
			} else {
				holder.selectIcon
						.setImageResource(R.drawable.icon_tabbar_default);
			}
		}else{
			holder.selectIcon.setVisibility(View.GONE);
		}
		
		
		// The state icon is updated only when the URL is non-blank and a service instance exists;
		// otherwise it is left as it is.
		if(!TextHelper.isBlank(item.getUrl()) && DownloadFileService.getInstance() != null && item.getUrl() != null){
			String state = DownloadFileService.getInstance().getDownloadState(item.getUrl());
			
			// Downloading shows the pause icon, paused shows the start icon, and any other state
			// shows the waiting icon.
			if(state.equals(DownloadFileService.stateDownloading)){
				holder.pauseIcon.setImageResource(R.drawable.pause);
			}else if(state.equals(DownloadFileService.statePause)){
				holder.pauseIcon.setImageResource(R.drawable.download_start);
			}else{
				holder.pauseIcon.setImageResource(R.drawable.download_wait);
			}
		}

		// The pause icon carries the entity as its default tag and the row position under
		// R.id.download_position; no click listener is set on it here.
		holder.pauseIcon.setTag(item);
		holder.pauseIcon.setTag(R.id.download_position, position);
		holder.percentage.setText(item.getCreateTime() + "%");
		holder.progressBar.setMax(100);
		// With the maximum fixed at 100, createTime is treated as a whole percentage, and any
		// fraction is dropped by the int cast.
		holder.progressBar.setProgress((int)item.getCreateTime());
		holder.errorMessage.setText(item.getExtraInfo());
		
		
		holder.deleteIcon.setTag(item);
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletion is left to the handler's owner; without a handler, a tap does nothing.
				if (handler != null) {
					Message msg = handler.obtainMessage(1, v.getTag());
					handler.sendMessage(msg);
				}
			}
		});
		
		return convertView;
	}
	
	public void setItems(ArrayList<DownloadResourceItemEntity> items){
		this.items = items;
		notifyDataSetChanged();
	}
	
	public void refresh(){
		notifyDataSetChanged();
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public void setSelectable(boolean selectable){
		this.selectable = selectable;
		notifyDataSetChanged();
	}

}
