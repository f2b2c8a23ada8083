/*
 * Binds and unbinds the views of NoteListActivity: the constructor looks up each annotated view by
 * id in the given root and stores it, typed, in the matching activity field, and unbind drops them
 * again. ButterKnife.bind in the activity finds this class by its _ViewBinding name, so each field
 * here must match a @BindView there.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.xlistView.XListView;

public class NoteListActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled; null after unbind, which marks the bindings as cleared.
     */
    private NoteListActivity target;

    /**
     * Each lookup fails with an exception naming the field when the id is missing from source or
     * the view has another type, so a layout change shows up at bind time rather than as a later
     * null.
     */
    public NoteListActivity_ViewBinding(NoteListActivity target, View source) {
        this.target = target;

        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.rg_note_order, "field 'radioGroup'", RadioGroup.class);
        target.rbChapter = Utils.findRequiredViewAsType(source, R.id.rb_chapter, "field 'rbChapter'", RadioButton.class);
        target.rbTime = Utils.findRequiredViewAsType(source, R.id.rb_time, "field 'rbTime'", RadioButton.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'tvTitle'", TextView.class);
        target.ibnBack = Utils.findRequiredViewAsType(source, R.id.ibn_category_return, "field 'ibnBack'", ImageButton.class);
        target.ivCourseImg = Utils.findRequiredViewAsType(source, R.id.iv_course_img, "field 'ivCourseImg'", ImageView.class);
        target.tvCourseTitle = Utils.findRequiredViewAsType(source, R.id.tv_course_title, "field 'tvCourseTitle'", TextView.class);
        target.tvNoteNum = Utils.findRequiredViewAsType(source, R.id.tv_note_num, "field 'tvNoteNum'", TextView.class);
        target.tvEdit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'tvEdit'", TextView.class);
        target.ivEdit = Utils.findRequiredViewAsType(source, R.id.iv_edit, "field 'ivEdit'", ImageView.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.ll_note_list, "field 'mListView'", XListView.class);
        target.llDeleteNote = Utils.findRequiredViewAsType(source, R.id.ll_delete_note, "field 'llDeleteNote'", LinearLayout.class);
        target.cbNoteDelete = Utils.findRequiredViewAsType(source, R.id.cb_note_delete, "field 'cbNoteDelete'", CheckBox.class);
        target.tvNoteDelete = Utils.findRequiredViewAsType(source, R.id.tv_note_delete, "field 'tvNoteDelete'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_note, "field 'progressBar'", ProgressBar.class);
        target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
        target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_top_search, "field 'ivSearch'", ImageView.class);
    }

    /**
     * Can run only once; a second call throws because target is already null. The reference is
     * cleared before the fields so the activity's views can be released.
     */
    @Override
    public void unbind() {
        NoteListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every bound field is set to null, matching the constructor's list one for one.
        target.radioGroup = null;
        target.rbChapter = null;
        target.rbTime = null;
        target.tvTitle = null;
        target.ibnBack = null;
        target.ivCourseImg = null;
        target.tvCourseTitle = null;
        target.tvNoteNum = null;
        target.tvEdit = null;
        target.ivEdit = null;
        target.mListView = null;
        target.llDeleteNote = null;
        target.cbNoteDelete = null;
        target.tvNoteDelete = null;
        target.progressBar = null;
        target.tvType = null;
        target.ivSearch = null;
    }
}
