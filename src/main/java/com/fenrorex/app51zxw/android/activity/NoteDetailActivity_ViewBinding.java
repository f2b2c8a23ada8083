/*
 * Connects each view field of NoteDetailActivity to its view in a layout, and later clears those
 * connections. The constructor looks up all twelve fields by resource id in the source view and
 * stores each one, cast to its field type. unbind sets the same twelve fields back to null, and it
 * works only once per instance.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class NoteDetailActivity_ViewBinding implements Unbinder {
  private NoteDetailActivity target;

  /**
   * findRequiredViewAsType throws when an id is missing from the source view or the view has
   * another type; the quoted field name is used in the error message.
   */
  public NoteDetailActivity_ViewBinding(NoteDetailActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'tvTitle'", TextView.class);
    target.ibnBack = Utils.findRequiredViewAsType(source, R.id.ibn_category_return, "field 'ibnBack'", ImageButton.class);
    target.tvVideoName = Utils.findRequiredViewAsType(source, R.id.tv_video_name, "field 'tvVideoName'", TextView.class);
    target.tvNoteTime = Utils.findRequiredViewAsType(source, R.id.tv_note_time, "field 'tvNoteTime'", TextView.class);
    target.tvVideoTime = Utils.findRequiredViewAsType(source, R.id.tv_video_time, "field 'tvVideoTime'", TextView.class);
    target.rgNoteType = Utils.findRequiredViewAsType(source, R.id.rg_note_type, "field 'rgNoteType'", RadioGroup.class);
    target.etNote = Utils.findRequiredViewAsType(source, R.id.et_note, "field 'etNote'", EditText.class);
    target.rbNoteType1 = Utils.findRequiredViewAsType(source, R.id.rb_note_type1, "field 'rbNoteType1'", RadioButton.class);
    target.rbNoteType2 = Utils.findRequiredViewAsType(source, R.id.rb_note_type2, "field 'rbNoteType2'", RadioButton.class);
    target.rbNoteType0 = Utils.findRequiredViewAsType(source, R.id.rb_note_type0, "field 'rbNoteType0'", RadioButton.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
    target.ivNotePlay = Utils.findRequiredViewAsType(source, R.id.iv_note_play, "field 'ivNotePlay'", ImageView.class);
  }

  @Override
  public void unbind() {
    NoteDetailActivity target = this.target;
    // Clearing target before the fields are set to null makes a second unbind fail with this
    // exception instead of running again on a released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ibnBack = null;
    target.tvVideoName = null;
    target.tvNoteTime = null;
    target.tvVideoTime = null;
    target.rgNoteType = null;
    target.etNote = null;
    target.rbNoteType1 = null;
    target.rbNoteType2 = null;
    target.rbNoteType0 = null;
    target.btnSave = null;
    target.ivNotePlay = null;
  }
}
