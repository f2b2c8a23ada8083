/*
 * Returns null when nothing is removed, which InputFilter takes as "keep the input as typed"; only
 * when an emoji turns up is a copy of the input made and trimmed.
 */
package com.fenrorex.app51zxw.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Leaves emoji out of a text view's text (the site stores comments without them); the other
 * characters and their styling stay.
 */
public class EmojiInputFilter implements InputFilter {

    public EmojiInputFilter(Context context) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        SpannableStringBuilder kept = null;
        int i = end;
        // Walks backwards so that a deletion never shifts the code points still to be visited;
        // codePointBefore keeps a surrogate pair whole.
        while (i > start) {
            int codePoint = Character.codePointBefore(source, i);
            int count = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                if (kept == null) {
                    kept = new SpannableStringBuilder(source, start, end);
                }
                // Offsets are relative to start in the copy; e.g. "a😀" from 0 to 3 deletes 1..3
                // and keeps "a".
                kept.delete(i - count - start, i - start);
            }
            i -= count;
        }
        return kept;
    }

    private static boolean isEmoji(int codePoint) {
        // Joiners, variation selectors and tag characters go too, so no pieces of an emoji
        // sequence are left behind.
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0x200D
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || (codePoint >= 0xE0020 && codePoint <= 0xE007F);
    }
}
