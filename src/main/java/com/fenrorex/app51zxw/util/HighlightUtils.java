/*
 * Builds styled text by searching the content for each span's text and laying colour, background,
 * size and bold spans over the matches. Spans are applied in list order, so a later span on the
 * same range is laid over an earlier one. Null content gives empty text, and a null list leaves
 * the text unstyled.
 */
package com.fenrorex.app51zxw.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.List;

/**
 * Colours parts of a text: search keywords, names, tags.
 */
public class HighlightUtils {

    public static class HighlightSpan {
        private final String text;
        private final int start;
        private final int textColor;
        private final int backgroundColor;
        private final int textSize;
        private final boolean bold;
        /**
         * Set only by the six-argument constructor, so a background colour of 0 still adds a
         * (transparent) background span there.
         */
        private final boolean hasBackground;

        /**
         * text: the part to mark; start: -1 marks every occurrence, otherwise only the first one
         * from that index; bold: the part is shown in bold.
         */
        public HighlightSpan(String text, int start, int textColor, boolean bold) {
            this.text = text;
            this.start = start;
            this.textColor = textColor;
            this.backgroundColor = 0;
            this.textSize = 0;
            this.bold = bold;
            this.hasBackground = false;
        }

        /** As above, on a background colour and in a text size (dp). */
        public HighlightSpan(String text, int start, int textColor, int backgroundColor, int textSize, boolean bold) {
            this.text = text;
            this.start = start;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.textSize = textSize;
            this.bold = bold;
            this.hasBackground = true;
        }
    }

    public static SpannableStringBuilder highlight(Context context, String content, List<HighlightSpan> spans) {
        SpannableStringBuilder result = new SpannableStringBuilder(content == null ? "" : content);
        if (content == null || spans == null) {
            return result;
        }
        for (HighlightSpan span : spans) {
            // Empty text must be skipped: indexOf("") returns the same index again, so the
            // every-occurrence loop would never end.
            if (span.text == null || span.text.length() == 0) {
                continue;
            }
            // A start of -1 becomes 0, so the search begins at the start of the content.
            int index = content.indexOf(span.text, Math.max(span.start, 0));
            while (index >= 0) {
                int end = index + span.text.length();
                result.setSpan(new ForegroundColorSpan(span.textColor), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (span.hasBackground) {
                    result.setSpan(new BackgroundColorSpan(span.backgroundColor), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (span.textSize > 0) {
                    // The true flag reads the size as dp, not pixels.
                    result.setSpan(new AbsoluteSizeSpan(span.textSize, true), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (span.bold) {
                    result.setSpan(new StyleSpan(Typeface.BOLD), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // A non-negative start marks just the first match found from that index.
                if (span.start >= 0) {
                    break;
                }
                // The next search begins after this match, so matches don't overlap: "aa" in "aaa"
                // marks only 0..2.
                index = content.indexOf(span.text, end);
            }
        }
        return result;
    }
}
