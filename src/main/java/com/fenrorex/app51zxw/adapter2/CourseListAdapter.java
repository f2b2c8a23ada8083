/*
 * Shows courses in a RecyclerView. Each row loads a cover image with Picasso, shows the category
 * as its title, optionally highlights search keywords in it, toggles two badges from the finished
 * and paused flags, and shows two time fields as counts. Clicks are reported to a CodeCallback
 * with the row position. setEntities replaces the data and redraws, while setKeywords only stores
 * the list, so new keywords show on the next bind.
 */
package com.fenrorex.app51zxw.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.android.library.YLCircleImageView;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.callback.CodeCallback;
import com.fenrorex.app51zxw.util.HighlightUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<CourseEntity> entities;

    private CodeCallback itemClickListener;

    private ArrayList<String> keywords = new ArrayList<>();

    public CourseListAdapter(Context context, ArrayList<CourseEntity> entities) {
        this.entities = entities;
        this.context = context;
    }

    public void setEntities(ArrayList<CourseEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CourseEntity entity = entities.get(position);
        CourseViewHolder viewHolder = (CourseViewHolder) holder;
        // The plain title is set first, so the row never shows a stale title while keyword
        // handling runs.
        viewHolder.titleView.setText(entity.getCategory());
        // The same default background is used while loading and when loading fails.
        RequestCreator request = Picasso.with(context).load(entity.getCover());
        request.placeholder(R.drawable.icon_default_background);
        request.error(R.drawable.icon_default_background);
        request.into(viewHolder.coverImage);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // position is captured at bind time, so the callback receives the index the
                    // row had when it was last bound.
                    itemClickListener.onCode(position);
                }
            }
        });

        if (keywords.size() != 0) {
            boolean needSet = false;
            // Each matching keyword replaces the whole title with a version highlighting only that
            // keyword, so the last match wins; with keywords "ps" and "ai" and the title "PS AI
            // basics", only "ai" ends up highlighted. Matching ignores case.
            for (String keyword: keywords) {
                List<HighlightUtils.HighlightSpan> spans = new ArrayList<>();
                spans.add(new HighlightUtils.HighlightSpan(keyword, -1, context.getResources().getColor(R.color.color_blue_login), true));
                if (entity.getCategory().toLowerCase().contains(keyword.toLowerCase())) {
                    viewHolder.titleView.setText(HighlightUtils.highlight(context, entity.getCategory(), spans));
                    needSet = true;
                }
            }
            // Resets to plain text when nothing matched, so a recycled row loses earlier
            // highlighting.
            if (!needSet) {
                viewHolder.titleView.setText(entity.getCategory());
            }
        } else {
            viewHolder.titleView.setText(entity.getCategory());
        }

        if (entity.isFinished()) {
            viewHolder.miniClassView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.miniClassView.setVisibility(View.GONE);
        }

        if (entity.isPaused()) {
            viewHolder.freeView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.freeView.setVisibility(View.GONE);
        }

        // The population field shows the end time value, and the section field shows the start
        // time followed by the 节 suffix.
        viewHolder.populationView.setText(entity.getEndTime());
        viewHolder.sectionView.setText(entity.getStartTime() + "节");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_recycle, parent, false);
        return new CourseViewHolder(view);
    }

    /**
     * Caches the row's child views once per inflated layout, so binding avoids repeated lookups.
     */
    static class CourseViewHolder extends RecyclerView.ViewHolder {

        YLCircleImageView coverImage;
        TextView titleView;
        TextView miniClassView;
        TextView freeView;
        TextView populationView;
        TextView sectionView;

        public CourseViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.iv_course_img);
            titleView = view.findViewById(R.id.tv_course_title);
            miniClassView = view.findViewById(R.id.tv_mini_class);
            populationView = view.findViewById(R.id.tv_population);
            sectionView = view.findViewById(R.id.tv_section);
            freeView = view.findViewById(R.id.tv_free_class);
        }
    }

    public void setKeywords(ArrayList<String> keywords) {
        this.keywords = keywords;
    }

    public void setItemClickListener(CodeCallback callback) {
        itemClickListener = callback;
    }
}
