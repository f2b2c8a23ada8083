/*
 * Lists followed courses with an optional selection mode. Valid entries get a cover image built
 * from the user id, a title, a hint line, a mini badge and a check box, while an invalid entry
 * yields a single hint row urging the user to follow courses. The check box state comes from
 * selectedItems, matched by remark. Taps on a row's content go to contentClickListener, and long
 * presses forward to selectClickListener; each receives a view whose tag is the row's entity.
 * Callers must set both listeners before rows are touched, and use setSelectable, setItems or
 * setSelectedItems to redraw.
 */
package com.fenrorex.app51zxw.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.UserProfileEntity;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.ui.adapter.BaseListAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.net.ApiClient;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class FocusCourseAdapter extends BaseListAdapter {

    private Context context;
    private ArrayList<UserProfileEntity> items;
    /**
     * Entries are compared to rows by remark, not by object identity, so equal-remark copies count
     * as selected.
     */
    private ArrayList<UserProfileEntity> selectedItems = new ArrayList<UserProfileEntity>();
    /**
     * When true, every row shows its check box; it is toggled by setSelectable.
     */
    private boolean selectable;

    public FocusCourseAdapter(Context context, ArrayList<UserProfileEntity> items) {
        this.context = context;
        this.items = items;
        // inflater is inherited from BaseListAdapter.
        this.inflater = LayoutInflater.from(context);
        new SqliteStore(this.context);
        new ApiClient(this.context);
        // The context passed in must implement ProgressCallback; otherwise this cast throws
        // ClassCastException during construction.
        ProgressCallback progressCallback = (ProgressCallback) this.context;
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows.
        if (items != null && items.size() > 0) {
            return items.size();
        } else {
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
        UserProfileEntity entity = items.get(position);
        // Invalid entries bypass the holder and inflate a plain untagged hint row. Because it has
        // no tag, a later valid row reusing it falls into the tag-null branch and is re-inflated.
        if (entity.isValid()) {
            FocusCourseViewHolder viewHolder;
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new FocusCourseViewHolder();
                convertView = inflater.inflate(R.layout.view_focus_on_item, null);
                viewHolder.cover = (ImageView) convertView.findViewById(R.id.iv_focus_on_icon);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select_record);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_focus_cource_name);
                viewHolder.recommendedHint = (TextView) convertView
                        .findViewById(R.id.tv_focus_update_recommended);
                viewHolder.longClickView = convertView.findViewById(R.id.view_long_click);
                viewHolder.miniHint = (TextView) convertView.findViewById(R.id.tv_course_mini);
                viewHolder.contentLayout = convertView.findViewById(R.id.ll_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FocusCourseViewHolder) convertView.getTag();
            }
            bindViewHolder(viewHolder, position, entity);
        } else {
            convertView = inflater.inflate(R.layout.group_item_layout, null);
            TextView title = convertView.findViewById(R.id.tv_group_title);
            title.setText("你还没有添加任何关注信息,快去关注课程吧！");
        }
        return convertView;
    }

    private void bindViewHolder(FocusCourseViewHolder viewHolder, final int position,
                                UserProfileEntity entity) {
        // The cover URL is built from the user id plus a .jpg suffix; the default background shows
        // while loading and on failure.
        RequestCreator request = Picasso.with(this.context).load("https://www.course-site.example/m/img/kcbm/" + entity.getUserId() + ".jpg");
        request.placeholder(R.drawable.icon_default_background);
        request.error(R.drawable.icon_default_background);
        request.into(viewHolder.cover);
        if (entity.isVisible()) {
            viewHolder.miniHint.setVisibility(View.VISIBLE);
        } else {
            viewHolder.miniHint.setVisibility(View.GONE);
        }
        if (selectable) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        // The tag carries the entity, so the shared click listener can tell which course was
        // tapped.
        viewHolder.contentLayout.setTag(entity);
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so setContentClickListener must have been called
                // first.
                contentClickListener.onClick(v);
            }
        });

        // Cleared before the loop because rows are recycled and would otherwise keep the previous
        // row's tick.
        viewHolder.checkBox.setChecked(false);
        for (UserProfileEntity profile : selectedItems) {
            if (entity.getRemark().equals(profile.getRemark())) {
                viewHolder.checkBox.setChecked(true);
            }
        }
        viewHolder.titleView.setText(entity.getAvatar());
        viewHolder.recommendedHint.setText(entity.getNickname());
        // A long press on the content area is forwarded as a click on the row's long-click view,
        // so both paths reach selectClickListener with the same entity tag. Returning true
        // consumes the long press, so no normal click follows it.
        viewHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Looked up within the long-pressed layout.
                View view = v.findViewById(R.id.view_long_click);
                view.callOnClick();
                return true;
            }
        });
        viewHolder.longClickView.setTag(entity);
        viewHolder.longClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also called without a null check, so setSelectClickListener must be called
                // before any row is clicked or long-pressed.
                selectClickListener.onClick(view);
            }
        });

    }

    private View.OnClickListener selectClickListener;
    private View.OnClickListener contentClickListener;

    public void setSelectClickListener(View.OnClickListener listener) {
        selectClickListener = listener;
    }

    public void setContentClickListener(View.OnClickListener listener) {
        contentClickListener = listener;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        this.notifyDataSetChanged();
    }

    public void setItems(ArrayList<UserProfileEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedItems(ArrayList<UserProfileEntity> selectedItems) {
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
    }

    public final class FocusCourseViewHolder {
        public ImageView cover;
        public CheckBox checkBox;
        public TextView titleView;
        public TextView recommendedHint;
        public TextView miniHint;
        public View longClickView;
        public LinearLayout contentLayout;
    }

}
