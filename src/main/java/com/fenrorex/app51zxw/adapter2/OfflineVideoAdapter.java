/*
 * Lists offline videos by trimmed subtitle, drawing the row at selectedPosition in green and all
 * others in white. Rows are recycled through a holder in the view tag. Callers that change
 * selectedPosition must trigger a redraw themselves, since the field is public and has no setter.
 */
package com.fenrorex.app51zxw.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;

import java.util.List;

public class OfflineVideoAdapter extends BaseAdapter {

    private List<ArticleEntity> entities;

    private LayoutInflater inflater;

    /**
     * Starts at 0, so the first row is highlighted until changed; a value outside the list
     * highlights nothing.
     */
    public int selectedPosition = 0;

    public OfflineVideoAdapter(Context context, List<ArticleEntity> entities) {
        this.entities = entities;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Overwritten per getView call; it holds only the row being bound.
     */
    private ArticleEntity currentItem;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfflineVideoViewHolder viewHolder;
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new OfflineVideoViewHolder();
            convertView = inflater.inflate(R.layout.view_offline_video_paypage_item, null);
            viewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_listview_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OfflineVideoViewHolder) convertView.getTag();
        }
        // Both colours are set explicitly, so a recycled row loses an earlier highlight.
        if (position == selectedPosition) {
            viewHolder.titleView.setTextColor(Color.GREEN);
        } else {
            viewHolder.titleView.setTextColor(Color.WHITE);
        }
        currentItem = entities.get(position);
        viewHolder.titleView.setText(currentItem.getSubtitle2().toString().trim());
        return convertView;
    }

    public final class OfflineVideoViewHolder {
        public TextView titleView;
    }

}
