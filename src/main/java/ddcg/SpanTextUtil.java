/*
 * Turns plain strings into styled CharSequences. buildSpan marks every occurrence of each item's
 * text with that item's absolute size, colour and optional bold. colorize paints the whole string
 * in one colour.
 */
package ddcg;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.List;

public class SpanTextUtil {

    /**
     * One styling rule: text is what to search for, sizePx an absolute size in pixels, color an
     * ARGB int, and bold adds a bold style span.
     */
    public static class SpanItem {
        public String text;
        public int sizePx;
        public int color;
        public boolean bold;

        public SpanItem(String text, int sizePx, int color, boolean bold) {
            this.text = text;
            this.sizePx = sizePx;
            this.color = color;
            this.bold = bold;
        }
    }

    /**
     * Styles every place where an item's text occurs in the content with that item's size, colour
     * and weight.
     */
    public static CharSequence buildSpan(Context context, String content, List<SpanItem> items) {
        SpannableString span = new SpannableString(content);
        for (SpanItem item : items) {
            // Null and empty texts are skipped; an empty text would match at every index with end
            // equal to start, so the search would never advance.
            if (item.text == null || item.text.isEmpty()) {
                continue;
            }
            // Items are applied in list order, and where matches of two items overlap, both sets
            // of spans stay on the text.
            int start = content.indexOf(item.text);
            while (start >= 0) {
                int end = start + item.text.length();
                span.setSpan(new AbsoluteSizeSpan(item.sizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(item.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (item.bold) {
                    span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The search resumes at end, so matches never overlap: for "aa" in "aaaa" the
                // spans cover 0–2 and 2–4, never 1–3.
                start = content.indexOf(item.text, end);
            }
        }
        return span;
    }

    public static CharSequence colorize(String content, int color) {
        SpannableString span = new SpannableString(content);
        span.setSpan(new ForegroundColorSpan(color), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
