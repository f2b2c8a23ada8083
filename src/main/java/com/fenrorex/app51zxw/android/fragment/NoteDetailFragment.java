/*
 * Creates or edits one course note inside VideoActivity or VideoMiniActivity, and can jump
 * playback to the note's video. onCreateView reads the arguments and treats an empty noteId as a
 * new note. bindViews then pre-fills the views from the arguments and wires the controls; for an
 * existing note, loadNote fetches it and overwrites the fields. The radio group keeps noteType in
 * step with the selection. Saving posts to the add or edit endpoint and then asks the host to show
 * its note list with "update", while back uses "keep".
 */
package com.fenrorex.app51zxw.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.activity.VideoActivity;
import com.fenrorex.app51zxw.android.activity.VideoMiniActivity;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class NoteDetailFragment extends Fragment {
	private Bundle arguments;
	private String noteId;
	private String courseId;
	private String itemId;
	/**
	 * Playback position from the arguments; getInt gives 0 when absent, and it is sent only for
	 * new notes.
	 */
	private Integer timePoint;
	private String videoTitle;
	/**
	 * 0, 1 or 2, matching the three radio buttons; bindViews always sets it, so saveNote can call
	 * toString on it.
	 */
	private Integer noteType;
	public EditText noteContent;
	private RadioButton typeOneButton;
	private RadioButton typeTwoButton;
	private RadioButton typeZeroButton;
	private TextView timePointText;
	private RadioGroup noteTypeGroup;
	private Button saveButton;
	private Button backButton;
	private TextView videoNameText;
	private TextView createTimeText;
	private boolean isNewNote;

	/**
	 * Set only by loadNote; it stays null for new notes, and the play button then starts at 0.
	 */
	private Float timePointSeconds;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_note_detail, null);
		arguments = getArguments();
		courseId = arguments.getString("courseId");
		itemId = arguments.getString("itemId");
		noteId = arguments.getString("noteId");
		videoTitle = arguments.getString("videoTitle");
		timePoint = arguments.getInt("timePoint");
		// A null or empty noteId means a new note; this decides the endpoint, the request fields
		// and whether loadNote runs.
		isNewNote = noteId == null || noteId.equals("");
		bindViews(v);

		// Runs after bindViews because the response handler writes into the bound views.
		if (!isNewNote) {
			loadNote();
		}

		return v;
	}

	private void loadNote() {
		Map<String, String> requestData = new HashMap<>();
		requestData.put("Uid", AppUtils.getUserId());
		requestData.put("Nid", noteId);

		ApiClient.getInstance().postSigned("https://webapi.courseapp.example/CourseNote/QueryCourseNotesSingle", requestData, new ApiClient.ResultCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				JSONObject jsonObject = json.getJSONObject("note");
				noteId = jsonObject.getString("Id");
				itemId = jsonObject.getString("Articleid");
				noteType = jsonObject.getIntValue("NoteType");
				// Float.parseFloat throws if TimePoint is missing or not numeric, and the
				// remaining fields are then left unset.
				timePointSeconds = Float.parseFloat(jsonObject.getString("TimePoint"));

				noteContent.setText(jsonObject.getString("NoteContent"));
				videoNameText.setText(jsonObject.getString("VideoName"));
				timePointText.setText(jsonObject.getString("TimePointStr"));
				createTimeText.setText(jsonObject.getString("CreateTimeStr"));

				// Any NoteType other than 1 or 2 checks the type-0 button.
				switch (noteType) {
					case 1:
						typeOneButton.setChecked(true);
						break;
					case 2:
						typeTwoButton.setChecked(true);
						break;
					default:
						typeZeroButton.setChecked(true);
						break;
				}
			}

			@Override
			public void onError(String message) {
				ToastUtils.show(message);
			}
		});
	}

	private void saveNote() {
		Map<String, String> requestData = new HashMap<String, String>();
		requestData.put("Uid", AppUtils.getUserId());
		requestData.put("NoteType", noteType.toString());
		requestData.put("NoteContent", noteContent.getText().toString());

		if (isNewNote) {
			requestData.put("Cid", courseId);
			requestData.put("Articleid", itemId);
			// The int is widened and formatted with three decimals, for example 125 becomes
			// "125.000".
			float timePointFloat = timePoint;
			requestData.put("TimePoint", new DecimalFormat("0.000").format(timePointFloat));
		} else {
			// Edits identify the note by Nid alone; course, item and time point are not resent.
			requestData.put("Nid", noteId);
		}

		ApiClient.getInstance().postSigned(isNewNote ? "https://webapi.courseapp.example/CourseNote/AddCourseNote" : "https://webapi.courseapp.example/CourseNote/EditCourseNote", requestData, new ApiClient.ResultCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				ToastUtils.show("保存成功");

				// The fragment may be detached by the time the response arrives, so the host is
				// checked before use.
				if (getActivity() == null) {
					return;
				}
				// Hosts whose class name contains "VideoActivity" are treated as VideoActivity;
				// any other host is cast to VideoMiniActivity.
				if (getActivity().getClass().getName().contains("VideoActivity")) {
					((VideoActivity) getActivity()).showNoteFragment("update");
				} else {
					((VideoMiniActivity) getActivity()).showNoteFragment("update");
				}

			}

			@Override
			public void onError(String message) {
				ToastUtils.show(message);
			}
		});
	}

	private void bindViews(View v) {
		// New notes hide the video info block and start with type 0 selected.
		if (isNewNote) {
			v.findViewById(R.id.rl_video_info).setVisibility(View.GONE);
			((RadioButton) v.findViewById(R.id.rb_note_type0)).setChecked(true);
			noteType = 0;
		}

		videoNameText = v.findViewById(R.id.tv_video_name);
		videoNameText.setText(videoTitle);
		createTimeText = v.findViewById(R.id.tv_note_time);
		timePointText = v.findViewById(R.id.tv_video_time);
		noteTypeGroup = v.findViewById(R.id.rg_note_type);
		noteContent = v.findViewById(R.id.et_note);
		typeOneButton = v.findViewById(R.id.rb_note_type1);
		typeTwoButton = v.findViewById(R.id.rb_note_type2);
		typeZeroButton = v.findViewById(R.id.rb_note_type0);
		saveButton = v.findViewById(R.id.btn_save);
		backButton = v.findViewById(R.id.btn_back);
		// The values from the arguments are shown at once; for an existing note, loadNote replaces
		// them when its response arrives.
		timePointText.setText(getArguments().getString("timePointStr"));
		createTimeText.setText(getArguments().getString("createTimeStr"));
		noteContent.setText(getArguments().getString("general"));

		// A missing "noteType" argument falls back to 0.
		int type = getArguments().getInt("noteType", 0);
		noteType = type;
		switch (type) {
			case 1:
				typeOneButton.setChecked(true);
				break;
			case 2:
				typeTwoButton.setChecked(true);
				break;
			default:
				typeZeroButton.setChecked(true);
				break;
		}

		noteTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// i is the id of the newly checked button; unknown ids leave noteType unchanged.
				switch (i) {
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

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNote();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// "keep" returns to the note list without asking it to refresh, unlike "update"
				// after a save.
				if (getActivity().getClass().getName().contains("VideoActivity")) {
					((VideoActivity) getActivity()).showNoteFragment("keep");
				} else {
					((VideoMiniActivity) getActivity()).showNoteFragment("keep");
				}
			}
		});

		v.findViewById(R.id.iv_note_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// On VideoActivity the note time goes through setZoom and the item id through
				// setVideoUrl; on VideoMiniActivity it goes through setPlaybackRate and setQuery.
				// In both cases message 256 is then sent to the host's main handler.
				if (getActivity().getClass().getName().contains("VideoActivity")) {
					VideoActivity videoActivity = (VideoActivity) getActivity();
					if (timePointSeconds != null) {
						videoActivity.setZoom(timePointSeconds);
					} else {
						videoActivity.setZoom(0f);
					}
					videoActivity.setVideoUrl(itemId);
					videoActivity.getMainHandler().sendEmptyMessage(256);
				} else {
					VideoMiniActivity videoActivity = (VideoMiniActivity) getActivity();
					if (timePointSeconds != null) {
						videoActivity.setPlaybackRate(timePointSeconds);
					} else {
						videoActivity.setPlaybackRate(0f);
					}
					videoActivity.setQuery(itemId);
					videoActivity.getMainHandler().sendEmptyMessage(256);
				}
			}
		});
	}
}
