/*
 * Fills rows of a video list from ArticleEntity items. Each row shows the trimmed subtitle2 as its
 * title, shows at most one of three extra labels chosen by the item's cover code, and colours the
 * title by the item's isVisible flag. setData swaps in a new list and refreshes the list view.
 * getView reuses a tagged convert view through its ViewHolder and binds data only while the
 * position is inside the current list.
 */
package com.fenrorex.app51zxw.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.ui.adapter.BaseListAdapter;
import com.fenrorex.app51zxw.util.AppUtils;

import java.util.List;

public class OnlineVideoAdapter extends BaseListAdapter {

    LayoutInflater inflater;
    private Context context;
    private ArticleEntity currentItem;
    private List<ArticleEntity> items;

    public OnlineVideoAdapter(Context context, List<ArticleEntity> items) {
        super();
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<ArticleEntity> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder = null;
        // A convert view without a holder tag is treated like no view at all and replaced by a new
        // inflate.
        if (v == null || (v.getTag() == null)) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.view_online_video_paypage_item, null);
            holder.title = (TextView) v.findViewById(R.id.tv_listview_item);
            ImageView iv = (ImageView) v.findViewById(R.id.imv_online_group_icon);
            holder.loginText = (TextView) v.findViewById(R.id.tv_video_extend_login);
            holder.vbText = (TextView) v.findViewById(R.id.tv_video_extend_vb);
            holder.buyText = (TextView) v.findViewById(R.id.tv_video_extend_buy);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // If the list is shorter than the requested position, the row is returned as inflated or
        // recycled, without new data bound to it.
        if (items.size() > position) {
            currentItem = items.get(position);
            holder.title.setText(currentItem.getSubtitle2().trim());

            // Every branch sets all three labels, because a recycled row keeps whatever visibility
            // the previous item left. Cover "2" shows the login label only when AppUtils reports
            // no current user, "3" shows the V币 label, "4" shows the buy label, and any other code
            // hides all three.
            switch (currentItem.getCover()) {
                case "2":
                    if (AppUtils.getCurrentUser() == null) {
                        holder.loginText.setVisibility(View.VISIBLE);
                    } else {
                        holder.loginText.setVisibility(View.GONE);
                    }
                    holder.vbText.setVisibility(View.GONE);
                    holder.buyText.setVisibility(View.GONE);
                    break;
                case "3":
                    holder.loginText.setVisibility(View.GONE);
                    holder.vbText.setVisibility(View.VISIBLE);
                    holder.buyText.setVisibility(View.GONE);
                    break;
                case "4":
                    holder.loginText.setVisibility(View.GONE);
                    holder.vbText.setVisibility(View.GONE);
                    holder.buyText.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.loginText.setVisibility(View.GONE);
                    holder.vbText.setVisibility(View.GONE);
                    holder.buyText.setVisibility(View.GONE);
            }

            // Items flagged visible get the send_btn_bg colour and the rest get white. The colour
            // is set in both cases so a recycled row does not keep the old one.
            if (currentItem.isVisible()) {
                holder.title.setTextColor(context.getResources().getColor(R.color.send_btn_bg));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
        return v;
    }

    public final class ViewHolder {
        public TextView title;
        public TextView loginText;
        public TextView vbText;
        public TextView buyText;
    }
}
