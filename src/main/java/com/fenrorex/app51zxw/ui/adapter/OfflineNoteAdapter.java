/*
 * Backs a ListView of notes, one PlayerConfigEntity per row, and turns taps into Handler messages
 * instead of acting on them itself. getView reuses rows through an OfflineNoteHolder stored as the
 * view tag and fills the icon, texts and play style from the entity. It then rebinds three click
 * listeners that send what codes 6, 7 and 8 with the note as obj. setHandler must be called before
 * any row is tapped, since the listeners read the handler field when clicked.
 */
package com.fenrorex.app51zxw.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;

import java.util.List;

public class OfflineNoteAdapter extends BaseAdapter {
	private  List<PlayerConfigEntity> notes;
	private Context context;
    private Handler handler;

	public OfflineNoteAdapter(Context context, List<PlayerConfigEntity> list) {
		super();
		this.notes = list;
		this.context=context;
	}

	@Override
	public int getCount() {
		if (notes != null) {
			return notes.size();
		} else {
			// A null list counts as empty.
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final OfflineNoteHolder holder;
		// A view without a tag is rebuilt, so only views made here, which carry an
		// OfflineNoteHolder, are reused.
		if (convertView == null || convertView.getTag() == null) {
			holder = new OfflineNoteHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_offline_note_list, null);
			holder.videoNameView = (TextView) convertView.findViewById(R.id.tv_video_name);
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_note_type);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_note_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_note_time);
			holder.videoTimeView = (TextView) convertView.findViewById(R.id.tv_video_time);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_select_note);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
			convertView.setTag(holder);
		} else {
			holder = (OfflineNoteHolder) convertView.getTag();
		}

		final PlayerConfigEntity note = notes.get(position);
		Integer noteImgId;
		// endIndex 1 and 2 each have their own drawable; any other value, e.g. 0 or 3, gets the
		// third.
		switch (note.getEndIndex()) {
			case 1:
				noteImgId = R.drawable.icon1_tabbar_bookmark;
				break;
			case 2:
				noteImgId = R.drawable.icon3_tabbar_bookmark;
				break;
			default:
				noteImgId = R.drawable.icon2_tabbar_bookmark;
		}
		holder.typeIcon.setImageResource(noteImgId);
		holder.videoNameView.setText(note.getText());  // 显示课程名称
		holder.videoTimeView.setText(note.getImage());
		holder.contentView.setText(note.getHint());
		holder.timeView.setText(note.getLabel());

		// 设置播放按钮的样式
		if (!note.isEnabled()) {
			// Both branches set the icon and the color so that a recycled row drops its old style.
			holder.playIcon.setImageResource(R.drawable.offline_note_play);
			holder.videoTimeView.setTextColor(context.getResources().getColor(R.color.gray));
		} else {
			holder.playIcon.setImageResource(R.drawable.offline_note_play_on);
			holder.videoTimeView.setTextColor(context.getResources().getColor(R.color.send_btn_bg));
		}
		// Listeners are replaced on each bind so a recycled row sends its current note, not the
		// one it showed before.
		convertView.findViewById(R.id.rl_play_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code 6 comes from rl_play_video, 7 from tv_show_delete and 8 from
				// tv_upload_local_note; each sends this row's note.
				Message msg = handler.obtainMessage(6,  note);
				handler.sendMessage(msg);
			}
		});
		// 设置单条笔记删除按钮显示
		convertView.findViewById(R.id.tv_show_delete).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.tv_show_delete).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(7, note);
				handler.sendMessage(msg);
			}
		});

		// null or 0 shows the upload view and any other value hides it; the null test runs first,
		// so the Integer is never unboxed while null.
		if(note.getUploadState()==null||note.getUploadState()==0){
			convertView.findViewById(R.id.tv_upload_local_note).setVisibility(View.VISIBLE);
		}else{
			convertView.findViewById(R.id.tv_upload_local_note).setVisibility(View.GONE);
		}
		// 同步本地存储到云端
		convertView.findViewById(R.id.tv_upload_local_note).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(8,  note);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
	public final class OfflineNoteHolder {
		public TextView videoNameView;
		public ImageView typeIcon;
		public TextView contentView;
		public TextView timeView;
		public TextView videoTimeView;
        public ImageView playIcon;
	}

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
