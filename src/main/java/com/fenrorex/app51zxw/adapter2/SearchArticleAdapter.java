/*
 * Shows article search results. Each row uses the article's code as its name, plus an info line
 * built from the note's first ten characters and the level value as publish date and view count.
 * When keywords are set, a name containing a keyword, ignoring case, is drawn through
 * HighlightUtils with that keyword in the login blue colour; otherwise the name is plain text.
 * updateData copies the given list and refreshes the view, so later changes to the caller's list
 * are not seen until the next call.
 */
package com.fenrorex.app51zxw.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.NoteEntity;
import com.fenrorex.app51zxw.util.HighlightUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章搜索结果列表适配器
 */
public class SearchArticleAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> keywords = new ArrayList<>();
    private List<NoteEntity> articles;

    public SearchArticleAdapter(Context context, List<NoteEntity> articles) {
        this.context = context;
        this.articles = articles;
    }

    public void setKeywords(ArrayList<String> keyword) {
        this.keywords = keyword;
    }

    /**
     * ArrayList.clone is shallow, so the list is new but its NoteEntity objects are shared with
     * the caller.
     */
    public void updateData(ArrayList list) {
        this.articles = (List) list.clone();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell articles apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_search_article, null);
            holder.articleName = (TextView) convertView.findViewById(R.id.tv_article_name);
            holder.info = (TextView) convertView.findViewById(R.id.tv_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NoteEntity article = articles.get(position);

        // The note must hold at least ten characters, or substring throws.
        String date = article.getNote().substring(0, 10);
        holder.info.setText("发布日期：" + date + "  浏览量:" + article.getLevel());

        if (keywords.size() != 0) {
            boolean hadHighlight = false;
            // Each matching keyword overwrites the name, so only the last match is highlighted.
            // With keywords ["ps", "photo"] and code "Photoshop", both match and the row ends up
            // with the "photo" span.
            for (String keyword : keywords) {
                List<HighlightUtils.HighlightSpan> highlightSpans = new ArrayList<>();
                highlightSpans.add(new HighlightUtils.HighlightSpan(keyword, -1, context.getResources().getColor(R.color.color_blue_login), true));
                if (article.getCode().toLowerCase().contains(keyword.toLowerCase())) {
                    holder.articleName.setText(HighlightUtils.highlight(context, article.getCode(), highlightSpans));
                    hadHighlight = true;
                }
            }
            // Without this fallback, a recycled row would keep the previous article's highlighted
            // name.
            if (!hadHighlight) {
                holder.articleName.setText(article.getCode());
            }
        } else {
            holder.articleName.setText(article.getCode());
        }
        return convertView;
    }

    private class ViewHolder {
        TextView articleName;
        TextView info;
    }

}
