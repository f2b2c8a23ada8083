/*
 * A comment bar that builds its children from a layout, collects text and picked images, and
 * passes them to a ChatBottomListener. Picked images are copied from their content URIs into the
 * app's cache directory, and each copy is wrapped as a LocalMedia. The image picker is registered
 * with the host activity's result registry on the first tap and unregistered when the view leaves
 * its window. The addressee falls back from atUserId to userId.
 */
package com.fenrorex.app51zxw.android.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.util.AppUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The comment input bar: an image button, a text field and a send button.
 * Send hands the text and the picked images to the listener, or asks the listener for a
 * sign-in when no user is signed in. The listener clears the bar with clearInput once the
 * comment is sent.
 */
public class ChatBottomView extends LinearLayout {
    /**
     * Restored by clearInput and hideSoftInput, replacing any hint set by setReplyHint.
     */
    private static final String DEFAULT_HINT = "说点什么吧...";

    private EditText inputText;
    private Button imageButton;
    private Button sendButton;
    private ChatBottomListener listener;
    /**
     * Paths of the cached copies; a new pick replaces them and clearInput empties them. send
     * passes a copy, so a later clear leaves the listener's list untouched.
     */
    private final ArrayList<LocalMedia> selectedImages = new ArrayList<>();
    /**
     * Null until the first image tap, and set back to null on detach.
     */
    private ActivityResultLauncher<String> imagePicker;
    /**
     * The setters turn null into "", so an empty string means unset and these fields are never
     * null.
     */
    private String atUserId = "";
    private String userId = "";

    public ChatBottomView(Context context) {
        super(context);
        buildViews(context);
    }

    public ChatBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildViews(context);
    }

    public ChatBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildViews(context);
    }

    /**
     * All three constructors call this. The layout is inflated with attach true, so its views
     * become children of this bar. The ids looked up below must exist in that layout.
     */
    private void buildViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = dp(6);
        setPadding(padding, padding, padding, padding);

        LayoutInflater.from(context).inflate(R.layout.view_chat_bottom, this, true);
        imageButton = (Button) findViewById(R.id.btn_chat_image);
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImages();
            }
        });
        inputText = (EditText) findViewById(R.id.et_chat_input);
        sendButton = (Button) findViewById(R.id.btn_chat_send);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * Converts dp to pixels, rounding to the nearest value: 6 dp at density 2.0 gives 6 * 2 + 0.5
     * = 12.5, which truncates to 12.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setChatBottomListener(ChatBottomListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the bar into its starting state: empty text, default hint, no images.
     */
    public void initView() {
        clearInput();
    }

    /**
     * The id of the user a comment from this bar is addressed to; the teacher's user id when
     * none was set.
     */
    public String getAtUserId() {
        // With atUserId "" and userId "42", this returns "42".
        if (atUserId != null && atUserId.length() > 0) {
            return atUserId;
        }
        return userId;
    }

    public void setAtUserId(String atUserId) {
        this.atUserId = atUserId == null ? "" : atUserId;
    }

    /**
     * The teacher's user id, the addressee when no other is set.
     */
    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    /**
     * Focus is taken before the keyboard is requested, because showSoftInput acts on the focused
     * field.
     */
    public void setReplyHint(String hint) {
        inputText.setHint(hint);
        inputText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the keyboard and drops the reply hint.
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }
        inputText.clearFocus();
        inputText.setHint(DEFAULT_HINT);
    }

    public void clearInput() {
        inputText.setText("");
        inputText.setHint(DEFAULT_HINT);
        selectedImages.clear();
        imageButton.setText("图片");
    }

    private void send() {
        if (listener == null) {
            return;
        }
        // The sign-in is checked before the content, so a signed-out tap shows the prompt even
        // when the field is empty.
        String userIdNow = AppUtils.getUserId();
        if (userIdNow == null || userIdNow.length() == 0) {
            listener.showLoginPrompt();
            return;
        }
        String content = inputText.getText().toString().trim();
        // Text that is only whitespace counts as empty after the trim. A comment with images and
        // no text is still sent.
        if (content.length() == 0 && selectedImages.isEmpty()) {
            Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        listener.onSendMessage(content, new ArrayList<>(selectedImages));
    }

    private void pickImages() {
        if (imagePicker == null) {
            ComponentActivity activity = findActivity(getContext());
            if (activity == null) {
                return;
            }
            // The identity hash makes the key differ for each bar, so two bars in one activity do
            // not share a callback. Registering on the registry directly works at any point in the
            // lifecycle, but it must be undone by hand, as onDetachedFromWindow does.
            imagePicker = activity.getActivityResultRegistry().register("ChatBottomView" + System.identityHashCode(this),
                    new ActivityResultContracts.GetMultipleContents(), new ActivityResultCallback<List<Uri>>() {
                        @Override
                        public void onActivityResult(List<Uri> uris) {
                            onImagesPicked(uris);
                        }
                    });
        }
        imagePicker.launch("image/*");
    }

    private void onImagesPicked(List<Uri> uris) {
        // A cancelled or empty pick returns here and keeps the earlier selection.
        if (uris == null || uris.isEmpty()) {
            return;
        }
        selectedImages.clear();
        File dir = new File(getContext().getCacheDir(), "comment_images");
        dir.mkdirs();
        for (Uri uri : uris) {
            // getName drops any directory part of the last path segment. The time prefix keeps
            // names from separate picks from overwriting each other.
            String name = uri.getLastPathSegment() == null ? "image" : new File(uri.getLastPathSegment()).getName();
            File file = new File(dir, System.currentTimeMillis() + "_" + name);
            // If the stream cannot be opened, or the copy throws, that URI is skipped and nothing
            // is added for it.
            try (InputStream in = getContext().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    continue;
                }
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } catch (Exception e) {
                continue;
            }
            LocalMedia media = new LocalMedia();
            media.setPath(file.getAbsolutePath());
            media.setRealPath(file.getAbsolutePath());
            media.setFileName(file.getName());
            selectedImages.add(media);
        }
        // For example, three copied images give the label "图片(3)".
        imageButton.setText(selectedImages.isEmpty() ? "图片" : "图片(" + selectedImages.size() + ")");
    }

    /**
     * Follows getBaseContext through any wrappers until it finds an activity. It returns null when
     * there is none, and pickImages then does nothing.
     */
    private static ComponentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof ComponentActivity) {
                return (ComponentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering drops the registry's hold on this view's callback. Setting the field to
        // null makes the next tap after reattaching register again.
        if (imagePicker != null) {
            imagePicker.unregister();
            imagePicker = null;
        }
    }

    /**
     * Receives what the bar sends, and its requests for a sign-in.
     */
    public interface ChatBottomListener {
        /**
         * images holds copies in the cache directory. content is already trimmed and may be empty
         * when images are present.
         */
        void onSendMessage(String content, ArrayList<LocalMedia> images);

        void showLoginPrompt();
    }
}
