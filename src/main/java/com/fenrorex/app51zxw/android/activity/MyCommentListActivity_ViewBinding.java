/*
 * Connects the activity's annotated view fields to views found by id under a given root, and
 * clears them again. The constructor fills each field using findRequiredView or
 * findRequiredViewAsType, which require the view to exist and, for the typed lookup, to match the
 * given class. unbind then nulls every field and the stored activity, so it can run only once.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.xlistView.XListView;

public class MyCommentListActivity_ViewBinding implements Unbinder {
  private MyCommentListActivity activity;

  /**
   * The quoted field names are used in the error raised when a lookup fails. The four underline
   * views use the untyped lookup because their fields are plain View.
   */
  public MyCommentListActivity_ViewBinding(MyCommentListActivity activity, View source) {
    this.activity = activity;
    activity.tvTitle = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'tvTitle'", TextView.class);
    activity.ibnBack = Utils.findRequiredViewAsType(source, R.id.ibn_category_return, "field 'ibnBack'", ImageButton.class);
    activity.ivCourseImg = Utils.findRequiredViewAsType(source, R.id.iv_course_img, "field 'ivCourseImg'", ImageView.class);
    activity.tvCourseTitle = Utils.findRequiredViewAsType(source, R.id.tv_course_title, "field 'tvCourseTitle'", TextView.class);
    activity.tvNoteNum = Utils.findRequiredViewAsType(source, R.id.tv_note_num, "field 'tvNoteNum'", TextView.class);
    activity.mListView = Utils.findRequiredViewAsType(source, R.id.ll_comment_list, "field 'mListView'", XListView.class);
    activity.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_note, "field 'progressBar'", ProgressBar.class);
    activity.tvCommentTypeAll = Utils.findRequiredViewAsType(source, R.id.tv_comment_type_all, "field 'tvCommentTypeAll'", TextView.class);
    activity.tvCommentTypeMyComment = Utils.findRequiredViewAsType(source, R.id.tv_comment_type_0, "field 'tvCommentTypeMyComment'", TextView.class);
    activity.tvCommentTypeMyReplay = Utils.findRequiredViewAsType(source, R.id.tv_comment_type_1, "field 'tvCommentTypeMyReplay'", TextView.class);
    activity.tvCommentTypeReplyMe = Utils.findRequiredViewAsType(source, R.id.tv_comment_type_2, "field 'tvCommentTypeReplyMe'", TextView.class);
    activity.lineAll = Utils.findRequiredView(source, R.id.line_comment_type_all, "field 'lineAll'");
    activity.lineMyComment = Utils.findRequiredView(source, R.id.line_comment_type_0, "field 'lineMyComment'");
    activity.lineMyReplay = Utils.findRequiredView(source, R.id.line_comment_type_1, "field 'lineMyReplay'");
    activity.lineReplayMe = Utils.findRequiredView(source, R.id.line_comment_type_2, "field 'lineReplayMe'");
    activity.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
  }

  @Override
  public void unbind() {
    MyCommentListActivity activity = this.activity;
    // A second unbind finds the activity already cleared and throws rather than nulling the fields
    // twice.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;
    activity.tvTitle = null;
    activity.ibnBack = null;
    activity.ivCourseImg = null;
    activity.tvCourseTitle = null;
    activity.tvNoteNum = null;
    activity.mListView = null;
    activity.progressBar = null;
    activity.tvCommentTypeAll = null;
    activity.tvCommentTypeMyComment = null;
    activity.tvCommentTypeMyReplay = null;
    activity.tvCommentTypeReplyMe = null;
    activity.lineAll = null;
    activity.lineMyComment = null;
    activity.lineMyReplay = null;
    activity.lineReplayMe = null;
    activity.tvType = null;
  }
}
