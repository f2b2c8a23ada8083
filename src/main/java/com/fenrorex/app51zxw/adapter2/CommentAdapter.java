/*
 * Turns a list of CategoryEntity records into comment rows, each showing the author, content, like
 * state, medal, up to five image thumbnails and up to five inline replies. getView inflates
 * view_comment_item only when it gets no reusable row, keeps the child views in a ViewHolder
 * stored as the row's tag, and then fills every field from the entity at that position. User
 * actions go to one OnCommentActionListener set through setListener. Actions that need an account
 * first pass through isNotLoggedIn, which asks the listener for a login instead. The overflow
 * icons open a PopupMenu through showCommentMenu; its report item opens a bottom dialog that keeps
 * the chosen reason in the shared selectedReason field until submit.
 */
package com.fenrorex.app51zxw.adapter2;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.EmojiInputFilter;
import com.fenrorex.app51zxw.util.HighlightUtils;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * getCount, getItem and getItemId all index the same comments list by position, so that list must
 * never be null and must not change size without a notifyDataSetChanged call.
 */
public class CommentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list. The constructor keeps the caller's list itself, while setComments replaces it
     * with a shallow ArrayList clone.
     */
    private ArrayList<CategoryEntity> comments;
    /**
     * Author name that earns the teacher tag on a comment and the (讲师) suffix on a reply; it is
     * changed only through setOwnerName.
     */
    private String ownerName = "";
    /**
     * Most click paths check this for null before calling it, so rows can be shown before a
     * listener is set.
     */
    private OnCommentActionListener listener;

    /**
     * Tag of the report-dialog radio button that was last checked, kept as text and later parsed
     * as an integer. showReportDialog clears it each time it opens, and submit does nothing while
     * it is empty.
     */
    private String selectedReason = "";

    /**
     * Stores the caller's list by reference, so edits the caller makes to that list appear after
     * the next notifyDataSetChanged, unlike setComments, which copies.
     */
    public CommentAdapter(Context mContext, ArrayList<CategoryEntity> comments) {
        this.comments = comments;
        this.context = mContext;
        this.inflater = LayoutInflater.from(mContext);
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Parses the entity's string id as the row id, so id "42" gives row id 42. A null or
        // non-numeric id throws NumberFormatException here.
        return Integer.parseInt(comments.get(position).getId());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row is reused only if it carries a holder tag. Otherwise a fresh row is
        // inflated and every child is found once, so later binds of that row skip findViewById.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();

            // Inflated with no parent, so the list does not supply layout params for the item's
            // root view at inflation time.
            convertView = inflater.inflate(R.layout.view_comment_item, null);
            holder.headImage = convertView.findViewById(R.id.iv_user_head);
            holder.nameText = convertView.findViewById(R.id.tv_comment_name);
            //设置过滤器
            holder.contentText = convertView.findViewById(R.id.tv_comment_content);
            // The EmojiInputFilter is attached only when the holder is built, and it stays on the
            // view through every later bind of that recycled row.
            holder.contentText.setFilters(new InputFilter[]{new EmojiInputFilter(context)});
            holder.timeText = convertView.findViewById(R.id.tv_comment_time);
            holder.replyButton = convertView.findViewById(R.id.btn_comment_reply_btn);
            holder.likeCountText = convertView.findViewById(R.id.tv_like_num);
            holder.reportIcon = convertView.findViewById(R.id.iv_report);
            holder.replayContainer = convertView.findViewById(R.id.ll_replay);
            holder.imageContainer = convertView.findViewById(R.id.ll_image);

            holder.topText = convertView.findViewById(R.id.tv_comment_top);
            holder.serverTag = convertView.findViewById(R.id.tv_user_tag_server);
            holder.teacherTag = convertView.findViewById(R.id.tv_user_tag_teacher);

            holder.replay1Text = convertView.findViewById(R.id.tv_replay1);
            holder.replay2Text = convertView.findViewById(R.id.tv_replay2);
            holder.replay3Text = convertView.findViewById(R.id.tv_replay3);
            holder.replay4Text = convertView.findViewById(R.id.tv_replay4);
            holder.replay5Text = convertView.findViewById(R.id.tv_replay5);

            //设置过滤器
            holder.replay1Text.setFilters(new InputFilter[]{new EmojiInputFilter(context)});
            // The same kind of filter goes on each of the five reply text views, again once per
            // inflated row.
            holder.replay2Text.setFilters(new InputFilter[]{new EmojiInputFilter(context)});
            holder.replay3Text.setFilters(new InputFilter[]{new EmojiInputFilter(context)});
            holder.replay4Text.setFilters(new InputFilter[]{new EmojiInputFilter(context)});
            holder.replay5Text.setFilters(new InputFilter[]{new EmojiInputFilter(context)});

            holder.replay1Layout = convertView.findViewById(R.id.ll_replay_1);
            holder.replay2Layout = convertView.findViewById(R.id.ll_replay_2);
            holder.replay3Layout = convertView.findViewById(R.id.ll_replay_3);
            holder.replay4Layout = convertView.findViewById(R.id.ll_replay_4);
            holder.replay5Layout = convertView.findViewById(R.id.ll_replay_5);

            holder.replay1TimeText = convertView.findViewById(R.id.tv_replay_time1);
            holder.replay2TimeText = convertView.findViewById(R.id.tv_replay_time2);
            holder.replay3TimeText = convertView.findViewById(R.id.tv_replay_time3);
            holder.replay4TimeText = convertView.findViewById(R.id.tv_replay_time4);
            holder.replay5TimeText = convertView.findViewById(R.id.tv_replay_time5);

            holder.replay1MoreIcon = convertView.findViewById(R.id.iv_replay_more1);
            holder.replay2MoreIcon = convertView.findViewById(R.id.iv_replay_more2);
            holder.replay3MoreIcon = convertView.findViewById(R.id.iv_replay_more3);
            holder.replay4MoreIcon = convertView.findViewById(R.id.iv_replay_more4);
            holder.replay5MoreIcon = convertView.findViewById(R.id.iv_replay_more5);
            holder.medalIcon = convertView.findViewById(R.id.iv_medal);
            holder.medalShapeIcon = convertView.findViewById(R.id.iv_medal_shape);
            holder.medalNameText = convertView.findViewById(R.id.tv_medal_name);
            holder.commentImage1 = convertView.findViewById(R.id.img1);
            holder.commentImage2 = convertView.findViewById(R.id.img2);
            holder.commentImage3 = convertView.findViewById(R.id.img3);
            holder.commentImage4 = convertView.findViewById(R.id.img4);
            holder.commentImage5 = convertView.findViewById(R.id.img5);

            // Storing the holder as the tag is what lets the check at the top recognise this row
            // when the list hands it back for reuse.
            convertView.setTag(holder);
        }

        final CategoryEntity entity = comments.get(position);
        // A positive sort order shows a medal. Values below 11 use the wear_level frame and orange
        // badge, and 11 and up use wear_mission with the f56e23 badge, so order 3 gets wear_level
        // and order 12 gets wear_mission. Zero or less hides all three medal views, which a reused
        // row needs in case its earlier comment showed a medal.
        if (entity.getSortOrder() > 0) {
            holder.medalIcon.setVisibility(View.VISIBLE);
            holder.medalShapeIcon.setVisibility(View.VISIBLE);
            holder.medalNameText.setVisibility(View.VISIBLE);

            holder.medalIcon.setImageResource(AppUtils.getMedalIcon(entity.getSortOrder()));
            holder.medalNameText.setText(AppUtils.getMedalTitle(entity.getSortOrder()));
            if (entity.getSortOrder() < 11) {
                holder.medalShapeIcon.setImageResource(R.drawable.wear_level);
                holder.medalNameText.setBackgroundResource(R.drawable.shape_corner_orange);
            } else {
                holder.medalShapeIcon.setImageResource(R.drawable.wear_mission);
                holder.medalNameText.setBackgroundResource(R.drawable.shape_corner_round_f56e23);
            }
        } else {
            holder.medalIcon.setVisibility(View.GONE);
            holder.medalShapeIcon.setVisibility(View.GONE);
            holder.medalNameText.setVisibility(View.GONE);
        }

        // The subtitle is handed to Picasso as the avatar image address.
        Picasso.with(context).load(entity.getSubtitle()).into(holder.headImage);
        holder.nameText.setText(entity.getName());

        // With no title, the parentId text alone is the content. With a title, the text becomes
        // "@" plus the title, a space, then the content, and a blue highlight span is given for
        // the "@title" part; for example, title "abc" and content "ok" give "@abc ok".
        if (entity.getTitle() == null || entity.getTitle().isEmpty()) {
            holder.contentText.setText(entity.getParentId());
        } else {
            //设置高亮
            List<HighlightUtils.HighlightSpan> spans = new ArrayList<>();
            HighlightUtils.HighlightSpan highlightSpan = new HighlightUtils.HighlightSpan("@" + entity.getTitle(), -1, Color.parseColor("#13BDFD"), true);
            spans.add(highlightSpan);

            holder.contentText.setText(HighlightUtils.highlight(context, "@" + entity.getTitle() + " " + entity.getParentId(), spans));
        }
        // A long press copies only the parentId content, without the @ prefix, to the clipboard.
        // Returning false leaves the long click unconsumed.
        holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", entity.getParentId()));
                ToastUtils.show("已复制评论");
                return false;
            }
        });
        holder.timeText.setText(entity.getCode());
        // The entity is stored as a view tag, so the click listeners below read the entity from
        // the clicked view rather than from a captured position.
        holder.replyButton.setTag(comments.get(position));
        holder.nameText.setTag(comments.get(position));

        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCommentClick((CategoryEntity) v.getTag());
            }
        });

        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reply and like both need a logged-in user. isNotLoggedIn has already told the
                // listener, so the click just stops here.
                if (isNotLoggedIn()) return;

                if (listener != null)
                    listener.onReplyButtonClick((CategoryEntity) v.getTag());
            }
        });
        // The like view carries only the comment id, and that id is all onLikeClick receives.
        holder.likeCountText.setTag(entity.getId());
        holder.likeCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNotLoggedIn()) return;

                if (listener != null)
                    listener.onLikeClick((String) v.getTag());
            }
        });

        // A null count hides the like view entirely. Separately, a null or non-positive priority
        // shows no number, so a visible like view with priority 0 shows just the icon.
        if (entity.getCount() == null) {
            holder.likeCountText.setVisibility(View.GONE);
        } else {
            holder.likeCountText.setVisibility(View.VISIBLE);
        }

        if (entity.getPriority() == null || entity.getPriority() <= 0) {
            holder.likeCountText.setText("");
        } else {
            holder.likeCountText.setText(entity.getPriority().toString());
        }

        //评论时判断用户是否点赞
        if (entity.isExpanded()) {
            // isExpanded picks the liked look: the filled thumb icon with blue text, otherwise the
            // plain icon with the comment_info colour. setBounds is needed because
            // setCompoundDrawables draws a drawable at its current bounds, and empty bounds would
            // show nothing.
            Drawable drawable = context.getResources().getDrawable(R.drawable.btn_tabbar_thumbsup_on);

            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.likeCountText.setCompoundDrawables(drawable, null, null, null);
            holder.likeCountText.setTextColor(Color.parseColor("#11bdfe"));
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.btn_tabbar_thumbsup);

            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.likeCountText.setCompoundDrawables(drawable, null, null, null);
            holder.likeCountText.setTextColor(context.getResources().getColor(R.color.comment_info));
        }


        //显示官方客服
        if (entity.isSelected()) {
            // The official-agent flag is checked before the owner-name match, so at most one of
            // the two tags shows. Every branch sets both views because a reused row may still show
            // a tag from its earlier comment.
            holder.serverTag.setVisibility(View.VISIBLE);
            holder.teacherTag.setVisibility(View.GONE);
        } else if (entity.getName().equals(ownerName)) {
            holder.teacherTag.setVisibility(View.VISIBLE);
            holder.serverTag.setVisibility(View.GONE);
        } else {
            holder.teacherTag.setVisibility(View.GONE);
            holder.serverTag.setVisibility(View.GONE);
        }


        // The tag holds the comment id, which showCommentMenu receives together with the entity;
        // the entity's iconUrl decides whether delete is offered.
        holder.reportIcon.setTag(comments.get(position).getId());
        holder.reportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNotLoggedIn()) return;

                showCommentMenu((String) v.getTag(), v, entity);
            }
        });


        // isVisible alone decides whether topText shows, and both states are set so a reused row
        // is reset.
        if (comments.get(position).isVisible()) {
            holder.topText.setVisibility(View.VISIBLE);
        } else {
            holder.topText.setVisibility(View.GONE);
        }

        //根据是否有回复行
        List<CategoryEntity> subCategories = comments.get(position).getChildren();
        // A null or empty child list hides the reply area. Otherwise, a tap on the area calls
        // onReplyClick with the comment id, getLevel converted to text, and getIconUrl.
        if (subCategories == null || subCategories.size() == 0) {
            holder.replayContainer.setVisibility(View.GONE);
        } else {
            holder.replayContainer.setVisibility(View.VISIBLE);
            holder.replayContainer.setTag(comments.get(position).getId());
            holder.replayContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onReplyClick((String) v.getTag(), String.valueOf(entity.getLevel()), entity.getIconUrl());
                }
            });

            // All five reply slots are hidden first, so a reused row never keeps replies from its
            // earlier comment. The loop then shows one slot per child it fills.
            holder.replay1Layout.setVisibility(View.GONE);
            holder.replay2Layout.setVisibility(View.GONE);
            holder.replay3Layout.setVisibility(View.GONE);
            holder.replay4Layout.setVisibility(View.GONE);
            holder.replay5Layout.setVisibility(View.GONE);
            // The index starts at 1 to match the slot numbers. Children past the fifth match no
            // case in the switch, so only the first five replies are displayed.
            for (int i = 1; i <= subCategories.size(); i++) {
                CategoryEntity subEntity = subCategories.get(i - 1);
                String name = subEntity.getName();
                String toName = subEntity.getTitle();
                String contents = subEntity.getParentId();
                String time = subEntity.getCode();
                // vip is true when the reply has at least one tag, and that makes buildContentSpan
                // append the [图片] marker.
                boolean vip = true;

                if (subEntity.getTags() == null || subEntity.getTags().size() <= 0) {
                    vip = false;
                } else {
                    vip = true;
                }

                // A reply's tag follows the same rule as a comment's: the official-agent flag
                // first, then a name equal to ownerName.
                boolean showSererTag = subCategories.get(i - 1).isSelected();
                boolean showTeacherTag = name.equals(ownerName);
                // Copied into finals so that each slot's more-icon listener keeps its own reply id
                // and entity.
                final String id = subCategories.get(i - 1).getId();
                final CategoryEntity replayEntity = subEntity;
                // Case n fills slot n from child n-1, setting its text, time, visibility and
                // more-icon menu.
                switch (i) {
                    case 1:
                        holder.replay1Text.setText(buildContentSpan(name, toName, contents, showSererTag, showTeacherTag, vip));
                        holder.replay1TimeText.setText(time);

                        holder.replay1Layout.setVisibility(View.VISIBLE);

                        // The reply menu shows delete only when this reply's iconUrl equals the
                        // current user id, and copy places this reply's own parentId content on
                        // the clipboard.
                        holder.replay1MoreIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCommentMenu(id, v, replayEntity);
                            }
                        });

                        break;
                    case 2:
                        holder.replay2Text.setText(buildContentSpan(name, toName, contents, showSererTag, showTeacherTag, vip));
                        holder.replay2TimeText.setText(time);

                        holder.replay2Layout.setVisibility(View.VISIBLE);

                        holder.replay2MoreIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCommentMenu(id, v, replayEntity);
                            }
                        });

                        break;
                    case 3:
                        holder.replay3Text.setText(buildContentSpan(name, toName, contents, showSererTag, showTeacherTag, vip));
                        holder.replay3TimeText.setText(time);

                        holder.replay3Layout.setVisibility(View.VISIBLE);
                        holder.replay3MoreIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCommentMenu(id, v, replayEntity);
                            }
                        });
                        break;
                    case 4:
                        holder.replay4Text.setText(buildContentSpan(name, toName, contents, showSererTag, showTeacherTag, vip));
                        holder.replay4TimeText.setText(time);

                        holder.replay4Layout.setVisibility(View.VISIBLE);

                        holder.replay4MoreIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCommentMenu(id, v, replayEntity);
                            }
                        });

                        break;
                    case 5:
                        holder.replay5Text.setText(buildContentSpan(name, toName, contents, showSererTag, showTeacherTag, vip));
                        holder.replay5TimeText.setText(time);

                        holder.replay5Layout.setVisibility(View.VISIBLE);

                        holder.replay5MoreIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCommentMenu(id, v, replayEntity);
                            }
                        });

                        break;
                }
            }
        }

        // Tags hold image addresses, and up to five thumbnails are filled. A slot past the end of
        // the list gets an empty string and turns INVISIBLE, which keeps its space so the filled
        // thumbnails do not shift; for example, two tags show img1 and img2, while img3 to img5
        // stay invisible.
        if (entity.getTags() != null && entity.getTags().size() > 0) {
            holder.imageContainer.setVisibility(View.VISIBLE);

            for (int i = 0; i < 5; i++) {
                String imageUrl = "";
                // Only indexes inside the list are read, and a tag that is itself an empty string
                // is treated the same as a missing one.
                if (entity.getTags().size() > i)
                    imageUrl = entity.getTags().get(i);
                switch (i) {
                    case 0:
                        if (imageUrl.length() <= 0) {
                            holder.commentImage1.setVisibility(View.INVISIBLE);
                        } else {
                            Picasso.with(context).load(imageUrl).into(holder.commentImage1);
                            holder.commentImage1.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        if (imageUrl.length() <= 0) {
                            holder.commentImage2.setVisibility(View.INVISIBLE);
                        } else {
                            Picasso.with(context).load(imageUrl).into(holder.commentImage2);
                            holder.commentImage2.setVisibility(View.VISIBLE);
                        }

                        break;
                    case 2:
                        if (imageUrl.length() <= 0) {
                            holder.commentImage3.setVisibility(View.INVISIBLE);
                        } else {
                            Picasso.with(context).load(imageUrl).into(holder.commentImage3);
                            holder.commentImage3.setVisibility(View.VISIBLE);
                        }

                        break;
                    case 3:
                        if (imageUrl.length() <= 0) {
                            holder.commentImage4.setVisibility(View.INVISIBLE);
                        } else {
                            Picasso.with(context).load(imageUrl).into(holder.commentImage4);
                            holder.commentImage4.setVisibility(View.VISIBLE);
                        }

                        break;
                    case 4:
                        if (imageUrl.length() <= 0) {
                            holder.commentImage5.setVisibility(View.INVISIBLE);
                        } else {
                            Picasso.with(context).load(imageUrl).into(holder.commentImage5);
                            holder.commentImage5.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        } else {
            holder.imageContainer.setVisibility(View.GONE);
        }
        // Each thumbnail passes the full tag list and its own fixed index, 0 to 4, so the listener
        // knows which image in the list was tapped.
        holder.commentImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onImageClick(entity.getTags(), 0);
            }
        });

        holder.commentImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onImageClick(entity.getTags(), 1);
            }
        });
        holder.commentImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onImageClick(entity.getTags(), 2);
            }
        });
        holder.commentImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onImageClick(entity.getTags(), 3);
            }
        });
        holder.commentImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onImageClick(entity.getTags(), 4);
            }
        });

        return convertView;
    }

    /**
     * Treats an empty user id from AppUtils as logged out. It asks the listener to start a login
     * and returns true so that the caller drops its action.
     */
    private boolean isNotLoggedIn() {
        if (AppUtils.getUserId().equals("")) {
            if (listener != null)
                listener.onLoginRequired();
            return true;
        }
        return false;
    }

    /**
     * Opens a full-width dialog at the bottom of the screen with nine reason buttons spread over
     * three RadioGroups. Each button's handler calls clearCheck on two of the groups and, if the
     * button is then checked, copies its tag into selectedReason.
     */
    private void showReportDialog(final String id) {

        // Cleared first so that a reason picked in an earlier dialog cannot be submitted from this
        // one.
        selectedReason = "";
        final Dialog reportDialog = new Dialog(context, R.style.DialogTheme);
        View view = View.inflate(context, R.layout.dialog_comment_report, null);
        reportDialog.setContentView(view);
        Window window = reportDialog.getWindow();

        // Gravity, animation and a MATCH_PARENT width are set on the window so the dialog slides
        // in as a full-width bottom sheet.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        reportDialog.show();


        // Looked up through the dialog after setContentView, which is what makes these ids
        // resolvable.
        final RadioGroup group1 = reportDialog.findViewById(R.id.rg_report1);
        final RadioGroup group2 = reportDialog.findViewById(R.id.rg_report2);
        final RadioGroup group3 = reportDialog.findViewById(R.id.rg_report3);

        final RadioButton report1 = reportDialog.findViewById(R.id.cb_report1);
        final RadioButton report2 = reportDialog.findViewById(R.id.cb_report2);
        final RadioButton report3 = reportDialog.findViewById(R.id.cb_report3);
        final RadioButton report4 = reportDialog.findViewById(R.id.cb_report4);
        final RadioButton report5 = reportDialog.findViewById(R.id.cb_report5);
        final RadioButton report6 = reportDialog.findViewById(R.id.cb_report6);
        final RadioButton report7 = reportDialog.findViewById(R.id.cb_report7);
        final RadioButton report8 = reportDialog.findViewById(R.id.cb_report8);
        final RadioButton report9 = reportDialog.findViewById(R.id.cb_report9);

        report1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group2.clearCheck();
                group3.clearCheck();
                // Only a checked button updates the reason. If the click leaves the button
                // unchecked, the earlier value stays.
                if (report1.isChecked()) {
                    selectedReason = (String) v.getTag();
                }
            }
        });
        report2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group2.clearCheck();
                group3.clearCheck();
                if (report2.isChecked()) {
                    selectedReason = (String) v.getTag();
                }
            }
        });
        report3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group2.clearCheck();
                group3.clearCheck();
                if (report3.isChecked()) {
                    selectedReason = (String) v.getTag();
                }
            }
        });
        report4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group2.clearCheck();
                group3.clearCheck();
                if (report4.isChecked()) {
                    selectedReason = (String) v.getTag();
                }
            }
        });
        report5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reasons 5 and 6 clear groups 1 and 3, unlike reasons 1 to 4, which clear groups
                // 2 and 3.
                group1.clearCheck();
                group3.clearCheck();
                if (report5.isChecked()) {
                    selectedReason = (String) v.getTag();
                }
            }
        });
        report6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group1.clearCheck();
                group3.clearCheck();
                if (report6.isChecked()) {
                    selectedReason = (String) v.getTag();
                }
            }
        });
        report7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reasons 7 to 9 clear groups 1 and 2.
                group2.clearCheck();
                group1.clearCheck();
                if (report7.isChecked()) {
                    selectedReason = (String) v.getTag();
                }
            }
        });
        report8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group2.clearCheck();
                group1.clearCheck();
                if (report8.isChecked()) {
                    selectedReason = (String) v.getTag();
                }
            }
        });
        report9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group2.clearCheck();
                group1.clearCheck();
                if (report9.isChecked()) {
                    selectedReason = (String) v.getTag();
                }
            }
        });

        // Submit carries the reported id as its tag. It checks login again, ignores taps until a
        // reason is picked, and parses the reason as the report type, so each radio tag must be
        // numeric text; for example, a tag "3" submits type 3. The dialog closes only after a
        // submit that gets past those checks.
        final View textView = reportDialog.findViewById(R.id.tv_submit);
        textView.setTag(id);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNotLoggedIn()) return;

                if (selectedReason.isEmpty()) return;

                if (listener != null)
                    listener.onReportSubmit((String) v.getTag(), Integer.parseInt(selectedReason));
                reportDialog.dismiss();
            }
        });
    }

    /**
     * Takes effect when rows are next bound, since ownerName is read only inside getView and
     * buildContentSpan.
     */
    public void setOwnerName(String name) {
        this.ownerName = name;
    }


    /**
     * Replaces the list with a shallow clone, so the entities are shared but later changes to the
     * caller's list are not seen. notifyDataSetChanged then makes the list rebind its rows from
     * the copy.
     */
    public void setComments(ArrayList<CategoryEntity> comments) {
        this.comments = (ArrayList<CategoryEntity>) comments.clone();
        notifyDataSetChanged();
    }

    /**
     * Callbacks raised by row interactions. Every id argument is a comment or reply getId value.
     */
    public interface OnCommentActionListener {
        public void onCommentClick(CategoryEntity categoryEntity);

        void onReplyButtonClick(CategoryEntity entity);

        void onLikeClick(String id);

        /**
         * type is the selected reason tag, parsed with Integer.parseInt in the report dialog.
         */
        void onReportSubmit(String id, Integer type);

        /**
         * Called from the popup's delete item, which is offered only when the entity's iconUrl
         * equals the current user id.
         */
        void onDeleteClick(String id);

        /**
         * level is the comment's getLevel as text, and icon is its getIconUrl.
         */
        void onReplyClick(String id, String level, String icon);

        /**
         * Raised whenever an action that needs an account is tried with an empty user id.
         */
        void onLoginRequired();

        void onImageClick(List<String> tags, int index);
    }

    /**
     * The anonymous click listeners read this field when a click happens, so a new listener also
     * applies to rows that were bound earlier.
     */
    public void setListener(OnCommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a popup from menu_report, anchored at the tapped view. The delete item's title is
     * wrapped in a SpannableString with a red ForegroundColorSpan over its full length, and the
     * item shows only when the entity's iconUrl equals AppUtils.getUserId(). Report opens
     * showReportDialog for the id, and copy puts the entity's parentId content on the clipboard,
     * the same as a long press does.
     */
    private void showCommentMenu(final String id, View v, final CategoryEntity entity) {
        PopupMenu popupMenu = new PopupMenu(context, v);

        MenuInflater inflater = popupMenu.getMenuInflater();

        inflater.inflate(R.menu.menu_report, popupMenu.getMenu());

        MenuItem deleteMenu = popupMenu.getMenu().findItem(R.id.menu_report_delete);
        if (deleteMenu != null) {
            SpannableString s = new SpannableString(deleteMenu.getTitle());
            s.setSpan(new ForegroundColorSpan(0xffff0000), 0, s.length(), 0);
            //Menu或MenuItem重新设置title
            deleteMenu.setTitle(s);
        }

        deleteMenu.setVisible(entity.getIconUrl().equals(AppUtils.getUserId()));

        // The item listener is attached just after show. Both run on the UI thread, so it is in
        // place before any tap can be handled.
        popupMenu.show();

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_report_text:
                        showReportDialog(id);
                        break;
                    case R.id.menu_report_delete:
                        listener.onDeleteClick(id);
                        break;
                    case R.id.menu_report_copy:
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", entity.getParentId()));
                        ToastUtils.show("已复制评论");
                        break;
                }
                // Returning false tells the menu that this callback did not consume the item
                // click.
                return false;
            }
        });
    }

    // Builds the styled text of one reply line: name with optional tag, optional target name, content and image marker.
    private SpannableStringBuilder buildContentSpan(String name, String toName, String contents, boolean showSererTag, boolean showTeacherTag, boolean vip) {
        // tag stays empty when neither flag is set, so the substring below then keeps the whole
        // name.
        String tag = "";
        List<HighlightUtils.HighlightSpan> spans = new ArrayList<>();
        final String OFFICIAL_AGENT = "(官方客服)";
        final String TEACHER = "(讲师)";

        // The official-agent tag has priority over the teacher tag. The chosen tag is appended to
        // name and gets its own colour span: green for the agent, orange for the teacher.
        if (showSererTag) {
            tag = OFFICIAL_AGENT;
            name += tag;
            HighlightUtils.HighlightSpan highlightSpan = new HighlightUtils.HighlightSpan(tag, -1, Color.parseColor("#2CA913"), false);
            spans.add(highlightSpan);
        } else if (showTeacherTag) {
            tag = TEACHER;
            name += tag;
            HighlightUtils.HighlightSpan highlightSpan = new HighlightUtils.HighlightSpan(tag, -1, Color.parseColor("#FDA333"), false);
            spans.add(highlightSpan);
        }
        // The default text is name, " 回复: ", then contents. For example, name "ab" with the
        // teacher tag becomes "ab(讲师)", giving "ab(讲师) 回复: hi", and the grey name span covers only
        // "ab" because tag.length() characters are cut from the end.
        String content = name + " 回复: " + contents;
        HighlightUtils.HighlightSpan highlightSpan1 = new HighlightUtils.HighlightSpan(name.substring(0, name.length() - tag.length()), -1, Color.parseColor("#898989"), true);

        spans.add(highlightSpan1);

        // A non-empty target switches the text to name, " 回复 ", toName, " : ", contents, with
        // toName highlighted grey. When toName plus the same tag equals the tagged name, as with
        // "ab" against "ab(讲师)", the short form stays. toName must not be null here.
        if (toName.length() > 0 && !name.equals(toName + tag)) {
            HighlightUtils.HighlightSpan highlightSpan2 = new HighlightUtils.HighlightSpan(toName, -1, Color.parseColor("#898989"), true);
            spans.add(highlightSpan2);
            content = name + " 回复 " + toName + " : " + contents;
        }


        // Added after the name and target choice, so the marker always ends the line, whichever
        // form was used.
        if (vip) {
            content += " [图片]";
        }

        // The finished text and every collected span are passed together to
        // HighlightUtils.highlight, and its result is returned as is.
        return HighlightUtils.highlight(context, content, spans);

    }

    /**
     * Holds every child view of one inflated row. Within each numbered group the fields line up,
     * so reply slot n uses replayNText, replayNLayout, replayNTimeText and replayNMoreIcon, and
     * thumbnail n uses commentImageN.
     */
    public final class ViewHolder {
        public ImageView headImage;
        public TextView nameText;
        public TextView contentText, likeCountText, timeText;
        public Button replyButton;
        public LinearLayout replayContainer, imageContainer;
        public ImageView reportIcon;

        public TextView serverTag;
        public TextView teacherTag;

        public TextView topText;

        public TextView replay1Text, replay2Text, replay3Text, replay4Text, replay5Text;
        public LinearLayout replay1Layout, replay2Layout, replay3Layout, replay4Layout, replay5Layout;
        public TextView replay1TimeText, replay2TimeText, replay3TimeText, replay4TimeText, replay5TimeText;
        public ImageView replay1MoreIcon, replay2MoreIcon, replay3MoreIcon, replay4MoreIcon, replay5MoreIcon;
        public ImageView commentImage1, commentImage2, commentImage3, commentImage4, commentImage5;

        public TextView medalNameText;
        public ImageView medalIcon, medalShapeIcon;
    }

}
