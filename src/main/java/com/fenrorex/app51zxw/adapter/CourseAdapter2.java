/*
 * Shows a flat list of courses, one row per course, with a Glide cover image, a name, a
 * description, a section text and a counter line. The keyword set through setKeyword colors
 * matching parts of the name. The sortMode set through setSortMode decides whether the counter
 * line shows the publish time, the follow count or the learner count. Each setter, and setData,
 * stores its value and then redraws the whole list.
 */
package com.fenrorex.app51zxw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.library.YLCircleImageView;
import com.bumptech.glide.Glide;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.ui.adapter.BaseListAdapter;
import com.fenrorex.app51zxw.util.HighlightUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程类别的适配器
 */
public class CourseAdapter2 extends BaseListAdapter {

    /**
     * 上下文对象
     */
    private Context context;
    private List<CourseEntity> courses;
    private LayoutInflater inflater;
    /**
     * Empty means no highlighting; getView highlights only when this is not empty.
     */
    private String keyword = "";
    /**
     * Any value other than 1 or 2 shows the end time with the learner label.
     */
    private int sortMode = 0;//1:显示发布时间 2:显示关注人数

    public CourseAdapter2(Context context, List<CourseEntity> courses) {
        this.context = context;
        this.courses = courses;
        inflater = LayoutInflater.from(context);
    }
    /**
     * 用数据的副本刷新列表
     */
    public void setData(ArrayList cloneCourseArray) {
        // ArrayList.clone makes a shallow copy, so adding to or removing from the caller's list
        // afterwards does not change the rows. The course objects themselves are still shared.
        courses = (List<CourseEntity>) cloneCourseArray.clone();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Both branches return the size of the list, so an empty list gives zero rows.
        if (courses.size() != 0) {
            return courses.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return courses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    /**
     * Holds the course bound most recently by getView; it is overwritten on every call.
     */
    private CourseEntity courseEntity;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new CourseViewHolder();
            convertView = inflater.inflate(R.layout.item_right_course, null);
            viewHolder.icon = (YLCircleImageView) convertView.findViewById(R.id.ib_item_course_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_item_course_name);
            viewHolder.describe = (TextView) convertView.findViewById(R.id.tv_item_course_describe);
            viewHolder.section = (TextView) convertView.findViewById(R.id.tv_section);
            viewHolder.population = (TextView) convertView.findViewById(R.id.tv_population);
            viewHolder.populationLearn = (TextView) convertView.findViewById(R.id.tv_population_learn);
            viewHolder.tagHad = (TextView) convertView.findViewById(R.id.tv_had);
            viewHolder.tagMiniClass = (TextView) convertView.findViewById(R.id.tv_mini_class);
            viewHolder.tagFreeClass = (TextView) convertView.findViewById(R.id.tv_free_class);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CourseViewHolder) convertView.getTag();
        }

        courseEntity = courses.get(position);
        String icon = courseEntity.getCover();
        Glide.with(context).load(icon).placeholder(R.drawable.icon_default_background).centerCrop().into(viewHolder.icon);

        // The name is highlighted only when the keyword is set and appears in the name; otherwise
        // it is shown as plain text.
        if (!keyword.isEmpty()) {
            List<HighlightUtils.HighlightSpan> highlightSpans = new ArrayList<>();
            highlightSpans.add(new HighlightUtils.HighlightSpan(keyword,
                    -1,
                    context.getResources().getColor(R.color.color_blue_login), true));
            if (courses.get(position).getCategory().contains(keyword)) {
                viewHolder.name.setText(HighlightUtils.highlight(context,
                        courses.get(position).getCategory(),
                        highlightSpans));
            } else {
                viewHolder.name.setText(courses.get(position).getCategory());
            }
        } else {
            viewHolder.name.setText(courses.get(position).getCategory());
        }

        // Both tags are set to VISIBLE or GONE on every bind, because a recycled row may still
        // show a tag from its earlier course.
        if (courses.get(position).isFinished()) {
            viewHolder.tagMiniClass.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tagMiniClass.setVisibility(View.GONE);
        }
        if (courses.get(position).isPaused()) {
            viewHolder.tagFreeClass.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tagFreeClass.setVisibility(View.GONE);
        }
        viewHolder.describe.setText(courses.get(position).getTitle());
        viewHolder.section.setText(courses.get(position).getStartTime());
        // Made visible here on every bind and hidden again only in publish-time mode, so switching
        // modes resets it.
        viewHolder.tagHad.setVisibility(View.VISIBLE);

        //发布时间、关注人数或学过人数
        if(sortMode == 1){
            viewHolder.populationLearn.setText("发布");
            viewHolder.tagHad.setVisibility(View.GONE);
            // Publish times longer than 10 characters are cut to their first 10; for example, a
            // 19-character value shows only characters 0 to 9.
            if(courses.get(position).getPublishTime().length() > 10){
                viewHolder.population.setText(courses.get(position).getPublishTime().substring(0, 10));
            }else{
                viewHolder.population.setText(courses.get(position).getPublishTime());
            }
        }else if(sortMode == 2){
            // Follow-count mode passes getFollowCount() straight to setText.
            viewHolder.populationLearn.setText("人关注");
            viewHolder.population.setText(courses.get(position).getFollowCount());
        }else{
            // Default mode puts the end time in the counter field and labels it as the number of
            // learners.
            viewHolder.population.setText(courses.get(position).getEndTime());
            viewHolder.populationLearn.setText("人学过");
        }
        return convertView;
    }

    /**
     * 搜索关键字高亮显示
     */
    public void setKeyword(String keyword) {
        // The new keyword applies to every row on the redraw.
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    /**
     * 设置显示方式
     */
    public void setSortMode(int sortMode) {
        // Applies the mode to every row by redrawing the list.
        this.sortMode = sortMode;
        notifyDataSetChanged();
    }

    public final class CourseViewHolder {
        public YLCircleImageView icon;
        public TextView name;
        public TextView describe;
        public TextView section;
        public TextView tagHad;
        public TextView tagMiniClass;
        public TextView tagFreeClass;
        public TextView population;
        public TextView populationLearn;
    }
}
