/*
 * Implements backspace for an EditText. When the character before the cursor is ']', it removes
 * the whole bracketed token back to the nearest '['; otherwise it removes one character.
 */
package com.fenrorex.app51zxw.util;

import android.text.TextUtils;
import android.widget.EditText;

public class TextDeleteHelper {

    public static void deleteBackward(EditText editText) {
        String text = editText.getText().toString();
        int start; // 光标位置
        if (editText.hasFocus()) {
            start = editText.getSelectionStart();
        } else {
            // Without focus, the cursor is taken as the end of the text, so the last character or
            // token is removed.
            start = text.length(); // 没焦点，接在后面
        }
        if (TextUtils.isEmpty(text)) return;
        if (start > 0) { // 不是index 0

            String contents = text.substring(0, start);
            String lastLetter = contents.substring(start - 1, start);
            if (lastLetter.equals("]")) {
                // Searches the text before the cursor for the last '['; for example, ab[x] with
                // the cursor at 5 deletes positions 2 to 5 and leaves ab. A ']' with no '[' before
                // it falls through to a one-character delete.
                int index = contents.lastIndexOf("[");
                if (index >= 0) {
                    editText.getText().delete(index, start);
                    return;
                }
            }
            editText.getText().delete(start - 1, start);
        }
    }
}
