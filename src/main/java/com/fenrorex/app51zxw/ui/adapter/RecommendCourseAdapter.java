/*
 * Shows ChapterEntity items as tappable cards in a RecyclerView: the title comes from getCode, the
 * cover is loaded by Picasso from getKind, and getNote chooses one of two badges. A tap reports
 * the bound position through the CodeCallback set with setOnItemClickListener. With no listener
 * set, taps do nothing.
 */
package com.fenrorex.app51zxw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.android.library.YLCircleImageView;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.ChapterEntity;
import com.fenrorex.app51zxw.callback.CodeCallback;

import java.util.ArrayList;

public class RecommendCourseAdapter extends RecyclerView.Adapter {
    private ArrayList<ChapterEntity> courses;
    private Context context;
    private CodeCallback itemClickListener;

    public RecommendCourseAdapter(Context context, ArrayList<ChapterEntity> data) {
        courses = data;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_course, parent, false);
        return new CourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ChapterEntity chapter = courses.get(position);
        CourseViewHolder viewHolder = (CourseViewHolder) holder;
        viewHolder.titleView.setText(chapter.getCode());
        RequestCreator creator = Picasso.with(context).load(chapter.getKind());
        // Placeholder and error are set before into(), which starts the load; the default
        // background shows while loading and stays if the load fails.
        creator.placeholder(R.drawable.icon_default_background);
        creator.error(R.drawable.icon_default_background);
        creator.into(viewHolder.coverView);
        // mini 课显示标记
        if (chapter.getNote().equals("1")) {
            viewHolder.miniView.setVisibility(View.VISIBLE);
            viewHolder.freeView.setVisibility(View.GONE);
        } else if (chapter.getNote().equals("2")) {
            viewHolder.freeView.setVisibility(View.VISIBLE);
            viewHolder.miniView.setVisibility(View.GONE);
        } else {
            viewHolder.miniView.setVisibility(View.GONE);
            viewHolder.freeView.setVisibility(View.GONE);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null) {
                    // The owner gets an index into the same list it passed in, not the
                    // ChapterEntity itself.
                    itemClickListener.onCode(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    static class CourseViewHolder extends RecyclerView.ViewHolder {
        YLCircleImageView coverView;
        TextView titleView;
        TextView miniView, freeView;

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = (YLCircleImageView) itemView.findViewById(R.id.iv_course_img);
            titleView = (TextView) itemView.findViewById(R.id.tv_course_title);
            miniView = (TextView) itemView.findViewById(R.id.tv_mini);
            freeView = (TextView) itemView.findViewById(R.id.tv_free);
        }
    }

    /**
     * The click listener reads itemClickListener at tap time, so setting it after rows are bound
     * still takes effect.
     */
    public void setOnItemClickListener(CodeCallback listener) {
        this.itemClickListener = listener;
    }
}
