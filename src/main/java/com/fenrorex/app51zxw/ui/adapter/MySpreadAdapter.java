/*
 * Fills a RecyclerView from a list of string maps, one row per map, copying three map values into
 * three TextViews. The list is held by reference, so changes to it show only after the owner
 * notifies the adapter.
 */
package com.fenrorex.app51zxw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.app51zxw.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的推广adapter
 */
public class MySpreadAdapter extends RecyclerView.Adapter {
    private ArrayList<Map<String, String>> items;

    public MySpreadAdapter(Context context, ArrayList<Map<String, String>> data) {
        this.items = data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SpreadViewHolder viewHolder = (SpreadViewHolder) holder;
        Map<String, String> item = items.get(position);
        // Keys must match exactly, case included: wxOpenid, CreateDate and status. For a missing
        // key, Map.get returns null.
        viewHolder.nameView.setText(item.get("wxOpenid"));
        viewHolder.timeView.setText(item.get("CreateDate"));
        viewHolder.statusView.setText(item.get("status"));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_spread, null, false);
        return new SpreadViewHolder(view);
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter; it only caches the three
     * TextViews found once per inflated row.
     */
    private class SpreadViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, timeView, statusView;

        public SpreadViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }
}
