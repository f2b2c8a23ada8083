/*
 * Shows completed downloads as an expandable list. Groups are title strings, and children are
 * DownloadResourceItemEntity rows showing a shortened title and a size in MB. Tapping a child
 * either starts offline playback, resuming from the position saved in the learning_progress table,
 * or, in edit mode, toggles the entity's enabled flag, which drives the radio icon. deleteItem
 * removes an entry from the in-memory lists, its complete_download_msg record, its local file and
 * its progress rows. groups and children are parallel lists indexed by group position and must
 * stay the same length.
 */
package com.fenrorex.app51zxw.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.activity.OfflineVideoPlaybackActivity;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.DownloadResourceItemEntity;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.util.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadExpandableAdapter extends BaseExpandableListAdapter {


	/**
	 * Shared by both row kinds: group rows fill only groupTitle, and child rows fill the other
	 * four fields.
	 */
	public class ChildViewHolder {
		public TextView title;
		public TextView size;
		public ImageView playIcon;
		public LinearLayout container;
		public TextView groupTitle;
	}
	/**
	 * Message 1 clears the selected flag that a tap set and redraws; because it goes through the
	 * message queue, this runs after the click handler has returned.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				DownloadResourceItemEntity tag = (DownloadResourceItemEntity) msg.obj;
				tag.setSelected(false);
				refresh();
			}
		}
	};
	private Context context;
	private List<String> groups;
	private List<List<DownloadResourceItemEntity>> children;
	private LayoutInflater inflater;

	private DownloadResourceItemEntity currentEntity;

	private SqliteStore dbHelper;

	/**
	 * Writing this field directly does not redraw; call refresh afterwards so the icons switch
	 * between radio and play.
	 */
	public boolean editMode;

	public DownloadExpandableAdapter(Context context, List<String> groups,
			List<List<DownloadResourceItemEntity>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
		dbHelper = new SqliteStore(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// An out-of-range group or child position returns null instead of throwing.
		return (groupPosition < children.size() && childPosition < children
				.get(groupPosition).size()) ? children.get(groupPosition).get(
				childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildViewHolder holder;
		// A view with no holder tag is treated as new and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.view_download_complete,
					null);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_download_title);
			holder.size = (TextView) convertView
					.findViewById(R.id.tv_download_size);
			holder.playIcon = (ImageView) convertView
					.findViewById(R.id.iv_play_immediately);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.llayout_download_progress_background);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		currentEntity = (DownloadResourceItemEntity) children.get(
				groupPosition).get(childPosition);
		setShortenedText(holder.title, currentEntity.getResourceId());

		// Bytes are divided by 1,048,576 and passed through AppUtils.roundTwoDecimals. For
		// example, 5,242,880 bytes shows as 5.0.
		double sizeMB = AppUtils.roundTwoDecimals(currentEntity.getDownloadedBytes() / (1024 * 1024.0));
		holder.size.setText(sizeMB + "");

		if (editMode) {
			if (currentEntity.isEnabled()) {
				holder.playIcon
						.setImageResource(R.drawable.btn_radio_on_holo);
			} else {
				holder.playIcon
						.setImageResource(R.drawable.btn_radio_off_disabled_holo_light);
			}
		}else{
			holder.playIcon
					.setImageResource(R.drawable.continue_btn);
		}

		// Each row's entity is stored in its tag, so the click listener acts on that row's entity
		// rather than on currentEntity, which only holds the last bound row.
		holder.playIcon.setTag(currentEntity);
		holder.container.setTag(currentEntity);
		// A fresh listener is attached on every bind and replaces the one a reused view had.
		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				DownloadResourceItemEntity tag = (DownloadResourceItemEntity) view
						.getTag();
				if (tag == null)
					return;
				tag.setSelected(true);
				if (!editMode) {
					int videoPosition = 0;
					// The saved position is read from the first learning_progress row whose
					// itemTitle equals the resource id; with no row, playback starts at 0.
					Cursor cursor = dbHelper.queryByString("learning_progress",
							"itemTitle", tag.getResourceId());
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						videoPosition = cursor.getInt(cursor
								.getColumnIndex("videoPosition"));
					}
					cursor.close();
					// Any open video screens tracked by App are finished before the offline player
					// is started.
					App.getInstance().finishVideoMiniActivity();
					App.getInstance().finishVideoActivity();

					Intent intent = new Intent(context, OfflineVideoPlaybackActivity.class);
					intent.putExtra("courseTitle", tag.getSavePath());
					intent.putExtra("videoTitle", tag.getResourceId());
					intent.putExtra("videoPosition", videoPosition);
					context.startActivity(intent);
					refresh();
					// The selected flag set above stays true until the handler's message 1 clears
					// it.
					Message msg = handler.obtainMessage(1, tag);
					handler.sendMessage(msg);
				} else {
					// In edit mode a tap only flips the enabled flag and redraws, which flips the
					// radio icon.
					tag.setEnabled(!tag.isEnabled());
					refresh();
				}

			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// A null or empty children list, or a group index past its end, gives zero children.
		return (children != null && children.size() != 0 && groupPosition < children
				.size()) ? children.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ChildViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ChildViewHolder();
			convertView = inflater.inflate(
					R.layout.view_download_classification_title, null);
			holder.groupTitle = (TextView) convertView
					.findViewById(R.id.tv_download_classification_title);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		holder.groupTitle.setText(groups.get(groupPosition));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions and change when items are removed, so they are reported as
		// unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * The two lists must correspond index by index, because getGroupView and getChildView both
	 * index them with the same group position.
	 */
	public void setData(List<String> groups,
			List<List<DownloadResourceItemEntity>> children) {
		this.groups = groups;
		this.children = children;
		notifyDataSetChanged();
	}

	// Drops the group when it has no children left
	private void removeEmptyGroup(int groupPosition) {
		if (children.get(groupPosition).size() <= 0) {
			// Both lists lose the same index, so they stay aligned; every later group's position
			// moves down by one.
			children.remove(groupPosition);
			groups.remove(groupPosition);
		}

	}

	/**
	 * The in-memory lists change here without a notify call, so the caller must call refresh
	 * afterwards. The child must be removed before removeEmptyGroup checks whether the group is
	 * now empty.
	 */
	public void deleteItem(DownloadResourceItemEntity entity, int groupPosition,
			int childPosition) {
		children.get(groupPosition).remove(childPosition);

		removeEmptyGroup(groupPosition);

		// The store is opened before the deletes; the download record is keyed by the entity's URL
		// in the _id column.
		dbHelper.open();
		int deleteComplete = dbHelper.deleteWhereClause("complete_download_msg",
				"_id", new String[] { entity.getUrl() });

		// The local file is deleted only when its download record was removed
		if (deleteComplete != 0) {
			// The file path is rebuilt from the entity's type value as the directory and
			// AppUtils.md5Upper of the title followed by the device's Android id as the name.
			String m = AppUtils.md5Upper(entity.getTitle() + AppUtils.getAndroidId(App.getInstance()));
			File file = new File(entity.getType() + File.separator + m);
			if (file.exists()) {
				file.delete();
			}
		}
		
		// Progress rows keyed by the URL are removed whether or not a download record was deleted.
		dbHelper.deleteWhereClause("learning_progress", "itemid", new String[]{entity.getUrl()});
	}

	// Shortens a long title to its head and tail joined by "..."
	private void setShortenedText(TextView view, String text) {
		char[] c = text.toCharArray();
		Map<Integer, Integer> charWidth = new HashMap<Integer, Integer>();
		double len = 0;
		// Width is counted in units: a character of width 1 adds 0.5 and one of width 2 adds 1.
		// The width of each index is recorded for the trimming passes below.
		for (int i = 0; i < c.length - 1; i++) {
			if (AppUtils.charWidth(c[i]) == 1) {
				len += 0.5;
				charWidth.put(i, 1);
			} else if (AppUtils.charWidth(c[i]) == 2) {
				len += 1;
				charWidth.put(i, 2);
			}
		}

		String shortenedText = text;
		// Titles over 12 units are trimmed. The head keeps the characters before the one at which
		// the running width reaches 9, and the tail keeps the characters after the one at which
		// the width counted from the end reaches 2. For example, twenty width-2 characters become
		// their first 8, then "...", then their last 2.
		if (len > 12) {
			int index_before3 = charWidth.size();
			double len_before3 = 0;
			int index2_after2 = -1;
			double len_after2 = 0;
			String str2 = "", str3 = "";
			for (int j = 0; j < charWidth.size(); j++) {
				if (charWidth.get(j) == 1) {
					len_before3 += 0.5;
				} else if (charWidth.get(j) == 2) {
					len_before3 += 1;
				}
				if (len_before3 >= 9) {
					index_before3 = j;
					break;
				}
			}

			for (int j = charWidth.size() - 1; j >= 0; j--) {
				if (charWidth.get(j) == 1) {
					len_after2 += 0.5;
				} else if (charWidth.get(j) == 2) {
					len_after2 += 1;
				}
				if (len_after2 >= 2) {
					index2_after2 = j;
					break;
				}
			}

			str2 = text.substring(0, index_before3);
			str3 = text.substring(index2_after2 + 1);

			shortenedText = str2 + "..." + str3;

		}
		// An empty title is shown as a single space.
		if (shortenedText == null || shortenedText.length()<=0) {
			shortenedText = " ";
		}
		view.setText(shortenedText);

	}
}
