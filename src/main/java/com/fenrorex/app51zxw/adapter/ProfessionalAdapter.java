/*
 * Lists courses in two row kinds: an enabled course gets a course row, and any other entry gets a
 * row with a fixed "no courses" message. The course row builds its cover image address from the
 * course price and loads it with Glide. The holder pattern is used only for course rows, so a
 * reused view is checked before its tag is trusted.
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

import java.util.List;

/**
 * 课程类型的适配器
 */
public class ProfessionalAdapter extends BaseListAdapter{

    private Context context;
    private List<CourseEntity> courses;
    /**
     * Inflates both row layouts, the course row and the message row.
     */
    LayoutInflater inflater;

    public ProfessionalAdapter(Context context, List<CourseEntity> courses) {
        this.context = context;
        this.courses = courses;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseEntity courseEntity = courses.get(position);
        // Only enabled entries use the course layout; all others fall through to the message row
        // below.
        if (courseEntity.isEnabled()) {
            ProfessionalViewHolder viewHolder = null;
            // A reused view may be a message row, whose tag is not a ProfessionalViewHolder, so
            // such a view is discarded and a course row is inflated instead.
            if (convertView == null || !(convertView.getTag() instanceof ProfessionalViewHolder)) {
                viewHolder = new ProfessionalViewHolder();
                convertView = inflater.inflate(R.layout.lv_professional_course_plate, null);
                viewHolder.icon = (YLCircleImageView) convertView.findViewById(R.id.ib_item_course_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_item_course_name);
                viewHolder.describe = (TextView) convertView.findViewById(R.id.tv_item_course_describe);
                viewHolder.section = (TextView) convertView.findViewById(R.id.tv_section);
                viewHolder.population = (TextView) convertView.findViewById(R.id.tv_population);
                viewHolder.populationLearn = (TextView) convertView.findViewById(R.id.tv_population_learn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ProfessionalViewHolder) convertView.getTag();
            }
            //项目公共地址
            String mLinkIconUrl = "https://www.course-site.example/m/img/kcbm/";
            // The image name is the price followed by ".jpg"; for a price of "12" the address ends
            // in "12.jpg" after the fixed base path.
            String icon = mLinkIconUrl + courses.get(position).getPrice() + ".jpg";
            Glide.with(context).load(icon).placeholder(R.drawable.icon_default_background).centerCrop().into(viewHolder.icon);
            viewHolder.name.setText(courses.get(position).getCategory());
            viewHolder.describe.setText(courses.get(position).getTitle());
            viewHolder.section.setText(courses.get(position).getStartTime());
            // The end time is shown in the counter field with the learner label.
            viewHolder.population.setText(courses.get(position).getEndTime());
            viewHolder.populationLearn.setText("人学过");
        } else {
            // A message row is inflated fresh every time and gets no holder, which is why the
            // course branch checks the tag type.
            convertView = inflater.inflate(R.layout.group_item_layout, null);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_group_title);
            textView.setText("没有可学习的相关课程信息");
        }

        return convertView;
    }

    public final class ProfessionalViewHolder {
        public YLCircleImageView icon;
        public TextView name;
        public TextView describe;
        public TextView section;
        public TextView population;
        public TextView populationLearn;
    }
}
