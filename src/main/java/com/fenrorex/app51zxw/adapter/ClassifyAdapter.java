/*
 * Fills a list view where each row stands for one group of courses: a title from the group's first
 * course, up to three course images with names, and a more button. getView reuses row views
 * through a ClassifyViewHolder kept in the view's tag. It first clears all three course slots and
 * then binds one slot per course. Before each bindItem call it sets the shared currentEntity
 * field, because bindItem reads that field. Tapping an image opens VideoActivity and tapping the
 * more button opens CourseActivity, each only after a network check passes.
 */
package com.fenrorex.app51zxw.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.activity.CourseActivity;
import com.fenrorex.app51zxw.android.activity.VideoActivity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.ui.adapter.BaseListAdapter;
import com.fenrorex.app51zxw.login.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用途： LisitView 界面适配器
 */
public class ClassifyAdapter extends BaseListAdapter {

    /**
     * 上下文对象
     */
    private Context context;
    /**
     * Each inner list is one row; getView reads only the first three entries of a row's list.
     */
    List<List<CourseEntity>> courseGroups;

    private LayoutInflater inflater;
    /**
     * The course whose values bindItem stores on a slot's image; the loop in getView sets it just
     * before each bindItem call.
     */
    private CourseEntity currentEntity;

    public ClassifyAdapter(Context context, List<List<CourseEntity>> courseGroups) {
        this.context = context;
        this.courseGroups = courseGroups;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null or empty group list gives zero rows, so the list shows nothing instead of
        // failing.
        if (courseGroups != null && courseGroups.size() > 0) {
            return courseGroups.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole course list of the row, not a single course.
        return courseGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Loads the icon into the image with Picasso, shows a placeholder until the load finishes,
     * copies the current course's values into view tags, attaches the click listener and sets the
     * name text.
     */
    private void bindItem(ImageView imageView, TextView messageText, String icon, String courseName) {
        RequestCreator builder = Picasso.with(context).load(icon);
        builder.placeholder(R.drawable.icon_default_background);
        builder.into(imageView);

        // The values are stored on the view because currentEntity has moved on to later courses by
        // the time a tap happens. The listener reads them back from the tapped view instead.
        imageView.setTag(R.id.classify_image_tag_courseid, currentEntity.getPrice());
        imageView.setTag(R.id.classify_image_tag_coursename, currentEntity.getCategory());

        // Null fields become empty strings because onClick calls toString() on each tag, and a
        // null tag would throw there.
        if (currentEntity.getLevel() == null) {
            currentEntity.setLevel("");
        }

        if (currentEntity.getStartTime() == null) {
            currentEntity.setStartTime("");
        }
        if (currentEntity.getTitle() == null) {
            currentEntity.setTitle("");
        }
        imageView.setTag(R.id.course_entrance_teacher, currentEntity.getLevel());
        imageView.setTag(R.id.course_entrance_sectionnumber, currentEntity.getStartTime());
        imageView.setTag(R.id.course_entrance_introduction, currentEntity.getTitle());

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The URL argument is always empty from here; the other values come from the tags
                // in the same order as startVideo's parameters.
                startVideo(ClassifyAdapter.this.context, "", v.getTag(R.id.classify_image_tag_courseid).toString()
                        , v.getTag(R.id.classify_image_tag_coursename).toString(), v.getTag(R.id.course_entrance_teacher).toString()
                        , v.getTag(R.id.course_entrance_sectionnumber).toString(), v.getTag(R.id.course_entrance_introduction).toString());
            }
        });

        messageText.setText(courseName);
    }

    /**
     * Cancels a pending Picasso load so a late image from an earlier binding cannot land in a
     * reused view. It also removes the image, the listener and the text.
     */
    private void clearItem(ImageView imageView, TextView messageText) {
        Picasso.with(context).cancelRequest(imageView);
        imageView.setImageDrawable(null);
        imageView.setOnClickListener(null);
        messageText.setText("");
    }

    /**
     * 手动设置数据
     */
    public void updateData(ArrayList courseArray) {
        // Keeps the given list itself without copying it, then redraws every row.
        courseGroups = courseArray;
        notifyDataSetChanged();
    }

    /**
     * 获得每个Item对象的View对象
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClassifyViewHolder viewHolder = null;
        // A new row inflates the layout once and caches its child views in the holder; a recycled
        // row takes the holder back from its tag.
        if (convertView == null) {
            viewHolder = new ClassifyViewHolder();
            convertView = inflater.inflate(R.layout.lv_home_classify_item, null);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.image1 = (ImageView) convertView.findViewById(R.id.ibn_message_one);
            viewHolder.message1 = (TextView) convertView.findViewById(R.id.tv_message_one);
            viewHolder.image2 = (ImageView) convertView.findViewById(R.id.ibn_message_two);
            viewHolder.message2 = (TextView) convertView.findViewById(R.id.tv_message_two);
            viewHolder.image3 = (ImageView) convertView.findViewById(R.id.ibn_message_three);
            viewHolder.message3 = (TextView) convertView.findViewById(R.id.tv_message_three);
            viewHolder.moreButton = (ImageButton) convertView.findViewById(R.id.ibn_more);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClassifyViewHolder) convertView.getTag();
        }

        // Works on a copy of the group list, so the loop below reads a list that changes in this
        // method only.
        List<CourseEntity> courseEntities = new ArrayList<CourseEntity>();
        courseEntities.addAll(courseGroups.get(position));

        // 设置分类名称
        viewHolder.titleView.setText(courseEntities.get(0).getTeacher());
        // Stores the row position on the title; the title's click listener does nothing.
        viewHolder.titleView.setTag(position);

        String classifyName = courseEntities.get(0).getTeacher();

        viewHolder.titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // All three slots are reset first, so a recycled row that held three courses shows blanks
        // when its new group has fewer.
        clearItem(viewHolder.image1, viewHolder.message1);
        clearItem(viewHolder.image2, viewHolder.message2);
        clearItem(viewHolder.image3, viewHolder.message3);
        // Index i picks the slot: 0, 1 and 2 go to the three image and text pairs, and any later
        // course is skipped by the default branch.
        for (int i = 0; i < courseEntities.size(); i++) {
            currentEntity = courseEntities.get(i);
            String courseName = currentEntity.getCategory();
            String icon = currentEntity.getCover();
            switch (i) {
                case 0:
                    bindItem(viewHolder.image1, viewHolder.message1, icon, courseName);
                    break;
                case 1:
                    bindItem(viewHolder.image2, viewHolder.message2, icon, courseName);
                    break;
                case 2:
                    bindItem(viewHolder.image3, viewHolder.message3, icon, courseName);
                    break;
                default:
                    break;
            }
        }

        //设置更多按钮Tag，用于触发Click确定点击了那一项
        viewHolder.moreButton.setTag(position);
        // The position in the button's tag tells the listener which row was tapped. The group name
        // from this binding is captured for the intent.
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 首先判断网络是否存在
                if (!NetworkChecker.getInstance(context).checkNetwork()) {
                    return;
                }
                Intent open = new Intent(context, CourseActivity.class);
                // The category id is the row position plus one, so the first row (position 0)
                // opens CourseActivity with 1.
                open.putExtra("categoryIdentifying", Integer.parseInt(v.getTag().toString()) + 1);
                open.putExtra("classifyName", classifyName);
                context.startActivity(open);
            }
        });
        return convertView;
    }

    /**
     * 缓存列表项中的控件：
     * 1 一个显示标题的TextView
     * 2 三组课程图标ImageView与名称TextView
     * 3 一个更多按钮ImageButton
     */
    public final class ClassifyViewHolder {
        public TextView titleView;

        public ImageView image1;
        public TextView message1;

        public ImageView image2;
        public TextView message2;

        public ImageView image3;
        public TextView message3;

        public ImageButton moreButton;
    }

    /**
     * Opens VideoActivity with the course values as extras, and returns without doing anything
     * when the network check fails.
     */
    private void startVideo(Context context, String URL, String courseid, String coursename, String teacher, String sectionnumb, String introduction
    ) {
        // An exception from the check or from starting the activity is caught, so the tap simply
        // has no effect.
        try {
            // 首先判断网络是否存在
            if (!NetworkChecker.getInstance(context).checkNetwork()) {
                return;
            }
            Intent openSleep = new Intent(context, VideoActivity.class);
            openSleep.putExtra("URL", URL);
            openSleep.putExtra("courseId", courseid);
            openSleep.putExtra("courseName", coursename);
            openSleep.putExtra("courseTeacher", teacher);
            openSleep.putExtra("courseSectionNumber", sectionnumb);
            openSleep.putExtra("courseIntroduction", introduction);
            context.startActivity(openSleep);
        } catch (Exception e) {
        }
    }
}
