/*
 * Shows one saved course note, lets the user change its type and text and save it, and opens a
 * video player for the note's lesson. onCreate binds the views, then init copies the intent extras
 * into fields and wires the listeners, and then loadNoteDetail fills the text box and radio
 * buttons from the server. noteType is shared state: both the server reply and the radio group
 * listener write it, and saveNote reads it. init has to run before loadNoteDetail because the note
 * id is read from the intent there.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class NoteDetailActivity extends BaseActivity {
    @BindView(R.id.iv_top_title)
    TextView tvTitle;
    @BindView(R.id.ibn_category_return)
    ImageButton ibnBack;
    @BindView(R.id.tv_video_name)
    TextView tvVideoName;
    @BindView(R.id.tv_note_time)
    TextView tvNoteTime;
    @BindView(R.id.tv_video_time)
    TextView tvVideoTime;
    @BindView(R.id.rg_note_type)
    RadioGroup rgNoteType;
    @BindView(R.id.rb_note_type1)
    RadioButton rbNoteType1;
    @BindView(R.id.rb_note_type2)
    RadioButton rbNoteType2;
    @BindView(R.id.rb_note_type0)
    RadioButton rbNoteType0;
    @BindView(R.id.et_note)
    EditText etNote;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.iv_note_play)
    ImageView ivNotePlay;

    /**
     * courseId, itemId and videoPoint come only from the intent and are handed on to the player
     * screen when play is tapped.
     */
    private String courseId;
    private String itemId;
    private String noteId;
    /**
     * Stays null until a server reply or a radio choice sets it to 0, 1 or 2; saveNote will not
     * send while it is null.
     */
    private Integer noteType;
    private Float videoPoint;

    /**
     * Posts the user id and note id, then reads the nested "note" object from the reply to fill
     * the text and select the matching radio button.
     */
    private void loadNoteDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Nid", noteId);

        ApiClient.getInstance().postSigned("https://webapi.course-app.example/CourseNote/QueryCourseNotesSingle", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject json = response.getJSONObject("note");
                // Checking a radio button below fires the group listener from init, which writes
                // the same value back into noteType.
                noteType = json.getIntValue("NoteType");
                etNote.setText(json.getString("NoteContent"));
                // Any value other than 1 or 2 selects button 0; for example, NoteType 2 checks
                // rbNoteType2 and leaves noteType at 2.
                switch (noteType) {
                    case 1:
                        rbNoteType1.setChecked(true);
                        break;
                    case 2:
                        rbNoteType2.setChecked(true);
                        break;
                    default:
                        rbNoteType0.setChecked(true);
                        break;
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * Sends the current text and selected type for the note id taken from the intent; a success
     * reply only shows a toast, and the screen stays open.
     */
    private void saveNote() {
        if (noteType == null) {
            ToastUtils.show("请选择笔记类型");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        // The boxed type is sent as text, so type 1 is posted as "1".
        params.put("NoteType", noteType.toString());
        params.put("Nid", noteId);
        params.put("NoteContent", etNote.getText().toString());

        ApiClient.getInstance().postSigned("https://webapi.course-app.example/CourseNote/EditCourseNote", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ToastUtils.show("修改成功");
            }

            @Override
            public void onError(String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * Expects the views to be bound already, because it writes to them and attaches listeners
     * straight away.
     */
    protected void init() {
        Intent intent = getIntent();
        tvTitle.setText("笔记详情");
        tvVideoName.setText(intent.getStringExtra("videoName"));
        tvVideoTime.setText(intent.getStringExtra("videoTime"));
        tvNoteTime.setText(intent.getStringExtra("noteTime"));

        itemId = intent.getStringExtra("itemId");
        noteId = intent.getStringExtra("noteId");
        // A missing extra gives 0, which is passed on to the player unchanged.
        videoPoint = intent.getFloatExtra("videoPoint", 0);
        courseId = intent.getStringExtra("courseId");

        ibnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rgNoteType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the three buttons leave noteType as it was.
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
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
            }
        });

        ivNotePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local intent hides the outer one; it is read again here only to check the
                // "mini" flag.
                Intent intent = getIntent();
                // The flag picks which player to open; each branch first makes the App finish call
                // for the other player, and both branches pass the same three extras.
                if (intent.getBooleanExtra("mini", false)) {
                    App.getInstance().finishVideoActivity();
                    intent = new Intent(NoteDetailActivity.this, VideoMiniActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("itemId", itemId);
                    intent.putExtra("videoPoint", videoPoint);
                    startActivity(intent);
                } else {
                    App.getInstance().finishVideoMiniActivity();
                    intent = new Intent(NoteDetailActivity.this, VideoActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("itemId", itemId);
                    intent.putExtra("videoPoint", videoPoint);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        ButterKnife.bind(this);

        // Must come after ButterKnife.bind, since init uses the bound views and sets noteId, which
        // loadNoteDetail sends.
        init();

        loadNoteDetail();
    }
}
