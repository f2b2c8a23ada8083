/*
 * Collects a note's text and one of three type choices in a centred dialog, then hands the result
 * to the caller through a Handler. The caller builds it with the starting text and type, and must
 * call setHandler, plus setNoteEntity when editing, before the user taps save. onCreate fills the
 * text box, checks the matching radio button and tracks later radio changes in noteType. The save
 * button reads both into a new PlayerConfigEntity and posts it as message 5. Touches outside the
 * focused text box and the close button hide the soft keyboard.
 */
package com.fenrorex.app51zxw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;

public class AddNoteDialog extends Dialog {

    private Context context;
    private String content;
    private Handler handler;
    /**
     * Note being edited, if any; only its id and time are read, and they are copied into the saved
     * entity.
     */
    private PlayerConfigEntity noteEntity;
    /**
     * Note type code 0, 1 or 2; starts as the constructor value and is overwritten by the radio
     * listener.
     */
    private int noteType;
    private EditText noteEditText;

    /**
     * The dialog uses the UpdateDialog style; content and noteType only take effect when onCreate
     * builds the views.
     */
    public AddNoteDialog(Context context, String content, int noteType) {
        super(context, R.style.UpdateDialog);
        this.context = context;
        this.noteType = noteType;
        this.content = content;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_offline_note);

        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setAttributes(windowParams);
        window.setGravity(Gravity.CENTER);
        noteEditText = (EditText) findViewById(R.id.et_note);
        noteEditText.setText(content);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_note_type);
        // Codes 1 and 2 check their own buttons; 0 and any other value check the type-0 button.
        switch (noteType) {
            case 1:
                radioGroup.check(R.id.rb_note_type1);
                break;
            case 2:
                radioGroup.check(R.id.rb_note_type2);
                break;
            case 0:
            default:
                radioGroup.check(R.id.rb_note_type0);
                break;
        }
        // Keeps noteType in step with the checked radio button, so save reads the user's latest
        // choice without querying the group.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_note_type0:
                        noteType = 0;
                        break;
                    case R.id.rb_note_type1:
                        noteType = 1;
                        break;
                    case R.id.rb_note_type2:
                        noteType = 2;
                        break;
                    default:
                        break;
                }
            }
        });

        View saveBtn = findViewById(R.id.btn_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed first; the entity is still built afterwards from the
                // field and the text box, which keep their values.
                dismiss();
                PlayerConfigEntity entity = new PlayerConfigEntity();
                entity.setNoteType(noteType);
                entity.setContent(noteEditText.getText().toString());
                // When editing, the original id and time are copied over; for a new note these
                // stay unset on the entity.
                if (noteEntity != null) {
                    entity.setNoteId(noteEntity.getNoteId());
                    entity.setNoteTime(noteEntity.getNoteTime());
                }
                // Message what is 5 with the entity as obj; setHandler must have been called
                // before the first save tap.
                Message message = handler.obtainMessage(5, entity);
                handler.sendMessage(message);
            }
        });
        View closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard using the close button's window token before dismissing.
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                dismiss();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press is checked, so a single tap outside the text box triggers at most
        // one hide.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            // isTouchOutside returns false for a null focus, so view is non-null whenever
            // getWindowToken is called here.
            if (isTouchOutside(view, event)) {
                hideKeyboard(view.getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it cannot close the dialog; every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    @Override
    public void show() {
        super.show();
    }

    public void setNoteEntity(PlayerConfigEntity noteEntity) {
        this.noteEntity = noteEntity;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Reports true only when the focused view is an EditText and the touch lies outside its
     * on-screen rectangle; any other view, or no focus, gives false.
     */
    private boolean isTouchOutside(View view, MotionEvent event) {
        if ((view != null) && (view instanceof EditText)) {
            int[] location = { 0, 0 };
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // The bounds checks are strict, so an edge counts as outside: a box with left 40 and
            // width 200 has right 240, and a touch at x 240 returns true.
            if (((event.getX() > left) && (event.getX() < right)) && ((event.getY() > top) && (event.getY() < bottom))) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // A null token is ignored; the keyboard service comes from the constructor's context.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, 0);
        }
    }

}
