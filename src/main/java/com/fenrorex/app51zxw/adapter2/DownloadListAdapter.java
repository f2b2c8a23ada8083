/*
 * Lists download resource items in a ListView, one recycled row per item showing its resource id
 * and a status icon chosen by its level. Views are inflated once and reused through a holder kept
 * in the view tag. setEntities swaps the backing list and asks the list to redraw; getItemId is
 * simply the position.
 */
package com.fenrorex.app51zxw.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.DownloadResourceItemEntity;

import java.util.List;

public class DownloadListAdapter extends BaseAdapter {

    private List<DownloadResourceItemEntity> entities;

    /**
     * Overwritten on every getView call; it only holds the row being bound.
     */
    private DownloadResourceItemEntity currentEntity;

    private LayoutInflater inflater;

    public DownloadListAdapter(Context context, List<DownloadResourceItemEntity> entities) {
        this.entities = entities;
        inflater = LayoutInflater.from(context);
    }

    public void setEntities(List<DownloadResourceItemEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadViewHolder viewHolder;
        // A recycled view without a holder in its tag is treated like a missing view and inflated
        // anew.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new DownloadViewHolder();
            convertView = inflater.inflate(R.layout.cache_video_options, null);
            viewHolder.title = convertView.findViewById(R.id.tv_cache_list_item);
            viewHolder.selectIcon = convertView.findViewById(R.id.iv_offline_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DownloadViewHolder) convertView.getTag();
        }

        currentEntity = entities.get(position);
        // The title shows the resource id rather than a name.
        viewHolder.title.setText(currentEntity.getResourceId());
        // the item's level picks the icon; other levels leave it unchanged
        switch (currentEntity.getLevel()) {
            case 1:
                viewHolder.selectIcon.setImageResource(R.drawable.icon_tabbar_default);
                break;
            case 2:
                viewHolder.selectIcon.setImageResource(R.drawable.icon_tabbar_select);
                break;
            case 3:
                viewHolder.selectIcon.setImageResource(R.drawable.downing_btn);
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Holds the two views of a row so recycled rows skip findViewById.
     */
    public final class DownloadViewHolder {
        TextView title;
        ImageView selectIcon;
    }

}
