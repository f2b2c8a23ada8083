/*
 * Shows video search results. Each row has the video name from subtitle2, a "来自：" line joining
 * title and description with " > ", and a "讲师：" line built from getUrl. When keywords are set, the
 * video name and the course line are each highlighted separately when a keyword is found in them,
 * ignoring case, using HighlightUtils in the login blue colour. updateData swaps in a shallow copy
 * of the given list and refreshes the view.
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
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.util.HighlightUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频搜索结果列表适配器
 */
public class SearchVideoAdapter extends BaseAdapter {

    private Context context;
    private List<ArticleEntity> videos;
    private ArrayList<String> keywords = new ArrayList<>();

    public SearchVideoAdapter(Context context, List<ArticleEntity> videos) {
        this.context = context;
        this.videos = videos;
    }

    /**
     * Setting keywords does not redraw rows by itself; the new list takes effect on the next
     * getView, for example after updateData.
     */
    public void setKeywords(ArrayList<String> keyword) {
        this.keywords = keyword;
    }
    public void updateData(ArrayList list) {
        videos = (List) list.clone();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell videos apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_search_video, null);
            holder.courseName = (TextView) convertView.findViewById(R.id.tv_course_name);
            holder.teacherName = (TextView) convertView.findViewById(R.id.tv_teacher_name);
            holder.videoName = (TextView) convertView.findViewById(R.id.tv_video_name);
            ImageView ivPlay = (ImageView) convertView.findViewById(R.id.iv_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ArticleEntity video = videos.get(position);
        holder.teacherName.setText("讲师：" + video.getUrl());
        if (keywords.size() != 0) {
            boolean videoHighlight = false;
            boolean courseHighlight = false;
            // Each keyword builds its own span list, and a later match overwrites an earlier one,
            // so each line ends up highlighting only the last keyword that matched it.
            for (String keyword : keywords) {
                List<HighlightUtils.HighlightSpan> highlightSpans = new ArrayList<>();
                highlightSpans.add(new HighlightUtils.HighlightSpan(keyword, -1, context.getResources().getColor(R.color.color_blue_login), true));
                if (video.getSubtitle2().toLowerCase().contains(keyword.toLowerCase())) {
                    holder.videoName.setText(HighlightUtils.highlight(context, video.getSubtitle2(), highlightSpans));
                    videoHighlight = true;
                }
                // The course line is highlighted when the keyword is in either the title or the
                // description, and the span is applied to the whole joined string. With title "PS
                // Course", description "Layers" and keyword "layer", the course line is
                // highlighted, while the video name stays plain unless subtitle2 also contains
                // "layer".
                if (video.getTitle().toLowerCase().contains(keyword.toLowerCase()) || video.getDescription().toLowerCase().contains(keyword.toLowerCase())) {
                    holder.courseName.setText(HighlightUtils.highlight(context, "来自：" + video.getTitle() + " > " + video.getDescription(), highlightSpans));
                    courseHighlight = true;
                }
            }
            // Both fallbacks are needed, because a recycled row would otherwise keep the previous
            // video's highlighted text in whichever line found no match.
            if (!videoHighlight) {
                holder.videoName.setText(video.getSubtitle2());
            }
            if (!courseHighlight) {
                holder.courseName.setText("来自：" + video.getTitle() + " > " + video.getDescription());
            }
        } else {
            holder.videoName.setText(video.getSubtitle2());
            holder.courseName.setText("来自：" + video.getTitle() + " > " + video.getDescription());
        }
        return convertView;
    }

    private class ViewHolder {
        TextView videoName;
        TextView courseName;
        TextView teacherName;
    }

}
