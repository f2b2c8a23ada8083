/*
 * Shows a numbered help list in a RecyclerView where the first row is marked hot, the last row
 * drops its number, and the rest are plain. Tapping a row opens a screen chosen by the entity's
 * type: a video page, a course plate page or a web view, each given the entity's url under a
 * different extra key. Any failure while parsing the type or starting the screen is swallowed, so
 * a bad row simply does nothing.
 */
package com.fenrorex.app51zxw.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.activity.ProfessionalCoursePlateActivity;
import com.fenrorex.app51zxw.android.activity.VideoActivity;
import com.fenrorex.app51zxw.android.entity.HelpEntity;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;

import java.util.List;

public class HelpListAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<HelpEntity> entities;

    public HelpListAdapter(Context context, List<HelpEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HelpEntity entity = entities.get(position);
        HelpViewHolder viewHolder = (HelpViewHolder) holder;
        // Row styling depends only on position; with a single item the first branch applies, so
        // that row keeps its number and hot label.
        if (position == 0) {
            viewHolder.hotView.setVisibility(View.VISIBLE);
            viewHolder.indexView.setVisibility(View.VISIBLE);
            // Each branch sets the colours it relies on, so recycled rows don't carry colours
            // over; the last row hides its index, so its index colour is left untouched.
            viewHolder.indexView.setTextColor(Color.parseColor("#e71b1c"));
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.professional_gray));
        } else if (position == entities.size() - 1) {
            viewHolder.hotView.setVisibility(View.GONE);
            viewHolder.indexView.setVisibility(View.GONE);
            viewHolder.titleView.setTextColor(Color.parseColor("#e71b1c"));
        } else {
            viewHolder.hotView.setVisibility(View.GONE);
            viewHolder.indexView.setVisibility(View.VISIBLE);
            viewHolder.indexView.setTextColor(context.getResources().getColor(R.color.professional_gray));
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.professional_gray));
        }
        // Numbers are 1-based: position 0 shows "1".
        viewHolder.indexView.setText("" + (position + 1));
        viewHolder.titleView.setText(entity.getTitle());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A non-numeric type throws NumberFormatException, which is caught below, so
                    // the click is ignored.
                    int type = Integer.parseInt(entity.getType());
                    switch (type) {
                        case 1: {
                            Intent intent = new Intent(context, VideoActivity.class);
                            // Types 1 and 2 pass the url trimmed as an id; type 3 passes it
                            // untrimmed as a page address.
                            intent.putExtra("courseId", entity.getUrl().trim());
                            context.startActivity(intent);
                            break;
                        }
                        case 2: {
                            Intent intent = new Intent(context, ProfessionalCoursePlateActivity.class);
                            intent.putExtra("jobId", entity.getUrl().trim());
                            context.startActivity(intent);
                            break;
                        }
                        case 3: {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("webURL", entity.getUrl());
                            context.startActivity(intent);
                            break;
                        }
                        // Unknown type values do nothing.
                        default:break;
                    }
                } catch (Exception ignored) {
                }

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's, using parent only for
        // layout params without attaching.
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_help_list, parent, false);
        return new HelpViewHolder(view);
    }

    static class HelpViewHolder extends RecyclerView.ViewHolder {

        private TextView indexView;
        private TextView titleView;
        private TextView hotView;

        public HelpViewHolder(View view) {
            super(view);
            indexView = view.findViewById(R.id.tv_index);
            titleView = view.findViewById(R.id.tv_title);
            hotView = view.findViewById(R.id.tv_hot);
        }
    }

}
