/*
 * Binds each lesson to a reused row holding its title, duration and access label. The label and
 * colours are worked out again on every bind from the current purchased and free flags. setData,
 * setPurchased and setFree each change state and redraw the whole list. A null list counts as
 * empty, but getItem and getView expect the list to be present.
 */
package com.fenrorex.app51zxw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;

import java.util.List;

/**
 * Lesson catalogue of a micro course: title, duration and an access label per lesson. The lesson
 * being played (isVisible) is highlighted. Type "1" lessons are free to try; type "3" lessons are
 * paid. Once the course is bought (setPurchased) or costs nothing (setFree), no labels are shown.
 */
public class ChapterListAdapter extends BaseListAdapter {
    private Context context;
    private List<ArticleEntity> lessons;
    /**
     * Either purchased or free alone is enough to hide every label.
     */
    private boolean purchased;
    private boolean free;

    public ChapterListAdapter(Context context, List<ArticleEntity> lessons) {
        this.context = context;
        this.lessons = lessons;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<ArticleEntity> lessons) {
        this.lessons = lessons;
        notifyDataSetChanged();
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
        notifyDataSetChanged();
    }

    public void setFree(boolean free) {
        this.free = free;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lessons != null ? lessons.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a holder tag is inflated afresh instead of being cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_chapter_list, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_video_name);
            holder.label = (TextView) convertView.findViewById(R.id.tv_video_test);
            holder.time = (TextView) convertView.findViewById(R.id.tv_video_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ArticleEntity lesson = lessons.get(position);
        holder.title.setText(lesson.getSubtitle());
        int seconds = lesson.getDuration();
        // The duration is in seconds and is shown as minutes:seconds, with no hours part: 3725 s
        // shows "62:05".
        holder.time.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
        // The access type is read from the cover field; null counts as no type.
        String type = lesson.getCover() != null ? lesson.getCover() : "";
        // A label shows only for type "1" or "3" on a course that is neither bought nor free. Any
        // other type shows none.
        if (purchased || free || (!type.equals("1") && !type.equals("3"))) {
            holder.label.setVisibility(View.GONE);
        } else {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(type.equals("1") ? "试看" : "付费");
        }
        // Both colours are set on every bind, since a recycled row may still carry the highlight
        // of another lesson.
        int color = lesson.isVisible() ? R.color.app_orange : R.color.black;
        holder.title.setTextColor(context.getResources().getColor(color));
        holder.time.setTextColor(context.getResources().getColor(color));
        return convertView;
    }

    private static final class ViewHolder {
        TextView title;
        TextView label;
        TextView time;
    }
}
