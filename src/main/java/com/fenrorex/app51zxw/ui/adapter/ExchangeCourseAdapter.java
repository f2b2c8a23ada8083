/*
 * Binds exchange records to RecyclerView rows. Each row's holder looks up its four text views once
 * when it is created, and onBindViewHolder fills them from the record at that position. setData
 * swaps the list and redraws every row; a null list shows no rows.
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
import com.fenrorex.app51zxw.android.entity.CourseEntity;

import java.util.ArrayList;

/**
 * Points-mall exchange records (offline courses and V币): name, date, points spent and review
 * status. The records carry the name as category, the points as total, the status as summary
 * and the creation time as subtitle.
 */
public class ExchangeCourseAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<CourseEntity> records;

    public ExchangeCourseAdapter(Context context, ArrayList<CourseEntity> records) {
        this.context = context;
        this.records = records;
    }

    public void setData(ArrayList<CourseEntity> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_exchange_history, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only RecordViewHolder instances.
        RecordViewHolder viewHolder = (RecordViewHolder) holder;
        CourseEntity record = records.get(position);
        viewHolder.title.setText(record.getCategory());
        // The points are shown as spent, with a leading minus: a total of 200 shows "-200".
        viewHolder.point.setText("-" + record.getTotal());
        // Only the date part (yyyy.MM.dd) of the creation time is shown.
        String time = record.getSubtitle() != null ? record.getSubtitle() : "";
        // Times of ten characters or fewer are shown whole, and a missing time shows as blank.
        viewHolder.time.setText(time.length() > 10 ? time.substring(0, 10) : time);
        String status = record.getSummary() != null ? record.getSummary() : "";
        // Only "等待审核" is shortened, to "待审核"; other statuses appear as received. The colour checks
        // below use the unshortened text.
        viewHolder.status.setText(status.equals("等待审核") ? "待审核" : status);
        // Blue marks "成功" and gray marks "未通过". Everything else, pending or empty statuses
        // included, is orange.
        if (status.equals("成功")) {
            viewHolder.status.setTextColor(context.getResources().getColor(R.color.color_blue_login));
        } else if (status.equals("未通过")) {
            viewHolder.status.setTextColor(context.getResources().getColor(R.color.professional_gray));
        } else {
            viewHolder.status.setTextColor(context.getResources().getColor(R.color.app_orange));
        }
    }

    @Override
    public int getItemCount() {
        return records != null ? records.size() : 0;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView time;
        TextView point;
        TextView status;

        RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_course_title);
            time = itemView.findViewById(R.id.tv_time);
            point = itemView.findViewById(R.id.tv_point);
            status = itemView.findViewById(R.id.tv_status);
        }
    }
}
