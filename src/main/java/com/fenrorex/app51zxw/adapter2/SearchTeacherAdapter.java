/*
 * Shows teacher search results, binding each TeacherInfo's name and tag text to a row. It also
 * loads each teacher's head image URL with Picasso into a circular image view. Rows are reused
 * through a ViewHolder kept in the view tag. updateData replaces the list with a shallow copy of
 * the given one, then asks the list view to redraw.
 */
package com.fenrorex.app51zxw.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.TeacherInfo;
import com.fenrorex.app51zxw.android.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师搜索结果列表适配器
 */
public class SearchTeacherAdapter extends BaseAdapter {

    private Context context;
    private List<TeacherInfo> teachers;

    public SearchTeacherAdapter(Context context, List<TeacherInfo> teachers) {
        this.context = context;
        this.teachers = teachers;
    }

    /**
     * The raw ArrayList is cloned and cast without checks, so it must hold TeacherInfo objects, or
     * getView fails on its cast.
     */
    public void updateData(ArrayList list) {
        this.teachers = (List) list.clone();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return teachers.size();
    }

    @Override
    public Object getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell teachers apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_search_teacher, null);
            holder.teacherName = (TextView) convertView.findViewById(R.id.tv_teacher_name);
            holder.teacherTag = (TextView) convertView.findViewById(R.id.tv_teacher_tag);
            holder.headImage = (CircleImageView) convertView.findViewById(R.id.iv_head);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TeacherInfo teacher = teachers.get(position);
        holder.teacherName.setText(teacher.getName());
        holder.teacherTag.setText(teacher.getTag());

        // The head placeholder drawable shows until Picasso finishes loading. Starting a new load
        // into the same recycled image view replaces the request the previous row made for it.
        RequestCreator xBuilder = Picasso.with(context).load(teacher.getHeadUrl());
        xBuilder.placeholder(R.drawable.head_placeholder);
        xBuilder.into(holder.headImage);
        return convertView;
    }

    private class ViewHolder {
        TextView teacherName;
        TextView teacherTag;
        CircleImageView headImage;
    }
}
