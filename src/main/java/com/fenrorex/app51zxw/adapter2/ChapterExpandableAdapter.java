/*
 * Backs an expandable chapter list: each group row comes from a NoticeEntity, and its child rows
 * come from the list at the same index in children, so the two lists are parallel by position.
 * Group rows show a title and an open or close icon picked by the group's visible flag. Child rows
 * show a subtitle coloured by the item's visible flag, plus at most one access hint chosen from
 * its cover code. setChildren swaps the child lists and refreshes the view, while groups stay
 * fixed after construction. Child methods tolerate children being shorter than groups, but group
 * methods index groups directly.
 */
package com.fenrorex.app51zxw.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.NoticeEntity;
import com.fenrorex.app51zxw.util.AppUtils;

import java.util.List;

public class ChapterExpandableAdapter extends BaseExpandableListAdapter {
	
    List<NoticeEntity> groups;

    /**
     * The outer index matches the group position; a group with no entry here reports zero
     * children.
     */
    List<List<ArticleEntity>> children;

    Context context;

    LayoutInflater inflater;

    /**
     * Holds the last bound child; it is overwritten on every getChildView call and carries no
     * state between rows.
     */
    ArticleEntity currentItem;

    public ChapterExpandableAdapter(Context context, List<NoticeEntity> groups,
                                    List<List<ArticleEntity>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        inflater = LayoutInflater.from(context);
    }
    
    public void setChildren(List<List<ArticleEntity>> children) {
    	this.children = children;
    	notifyDataSetChanged();
    }

    /**
     * Unlike getChildView, this does no bounds check, so positions outside children throw
     * IndexOutOfBoundsException.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are positions within the group, which is why hasStableIds returns false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        ChapterViewHolder viewHolder;
        // Rows are recycled: a new view is inflated and its hint views cached in the tag only
        // once, and later calls reuse that holder.
        if (convertView == null) {
            viewHolder = new ChapterViewHolder();
            convertView = inflater.inflate(R.layout.extend_video_options, null);
            viewHolder.childName = convertView.findViewById(R.id.tv_extendvideo_name);
            viewHolder.loginHint = convertView.findViewById(R.id.tv_video_extend_login);
            viewHolder.vipHint = convertView.findViewById(R.id.tv_video_extend_vb);
            viewHolder.buyHint = convertView.findViewById(R.id.tv_video_extend_buy);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChapterViewHolder) convertView.getTag();
        }

        // When the position is out of range, the recycled view is returned as is, still showing
        // whatever it last displayed.
        if (children.size() > groupPosition && children.get(groupPosition).size() > childPosition) {
            currentItem = children.get(groupPosition).get(childPosition);
            String cover = currentItem.getCover();
            // Each branch sets all three hints, so a recycled row never keeps a hint from its
            // previous item; for example, cover "3" leaves only the VIP hint shown.
            if ("4".equals(cover)) { // 4: 单独购卖
                viewHolder.loginHint.setVisibility(View.GONE);
                viewHolder.vipHint.setVisibility(View.GONE);
                viewHolder.buyHint.setVisibility(View.VISIBLE);
            } else if ("2".equals(cover)) { // 2:要求登录
                // The login hint depends on the signed-in state at bind time, so it only changes
                // when the list is redrawn.
                if (AppUtils.getCurrentUser() == null) {
                    viewHolder.loginHint.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.loginHint.setVisibility(View.GONE);
                }
                viewHolder.vipHint.setVisibility(View.GONE);
                viewHolder.buyHint.setVisibility(View.GONE);
            } else if ("3".equals(cover)) { // 3: 要求VIP
                viewHolder.loginHint.setVisibility(View.GONE);
                viewHolder.vipHint.setVisibility(View.VISIBLE);
                viewHolder.buyHint.setVisibility(View.GONE);
            } else {
                viewHolder.loginHint.setVisibility(View.GONE);
                viewHolder.vipHint.setVisibility(View.GONE);
                viewHolder.buyHint.setVisibility(View.GONE);
            }

            // Highlighted rows use the app orange; all others are black.
            if (currentItem.isVisible()) {
                viewHolder.childName.setTextColor(context.getResources().getColor(R.color.app_orange));
            } else {
                viewHolder.childName.setTextColor(context.getResources().getColor(R.color.black));
            }
            viewHolder.childName.setText(currentItem.getSubtitle2());
        }
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        // Returning 0 here keeps the list from asking for children of a group that has no child
        // list yet.
        if (children.size() > groupPosition) {
            return children.get(groupPosition).size();
        } else {
            return 0;
        }
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        ChapterViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChapterViewHolder();
            convertView = inflater.inflate(R.layout.group_item_layout, null);
            viewHolder.groupIndicator = convertView
                    .findViewById(R.id.iv_group_title_checked_identification);
            viewHolder.groupTitle = convertView.findViewById(R.id.tv_group_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChapterViewHolder) convertView.getTag();
        }
        NoticeEntity currentG = groups.get(groupPosition);
        // The group's visible flag chooses the icon, not the isExpanded argument, so the caller
        // must keep that flag in step with expansion.
        if (currentG.isVisible()) {
            viewHolder.groupIndicator.setImageResource(R.drawable.close_more);
        } else {
            viewHolder.groupIndicator.setImageResource(R.drawable.open_more);
        }
        viewHolder.groupTitle.setText(currentG.getTitle());
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Shared by group and child rows; each row type fills only its own fields and leaves the
     * others null.
     */
    public class ChapterViewHolder {
        public TextView groupTitle;
        public ImageView groupIndicator;
        public TextView childName;
        public TextView loginHint;
        public TextView vipHint;
        public TextView buyHint;
    }
    
}
