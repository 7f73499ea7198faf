/*
 * Parses HTML with Html.fromHtml and appends the result to a builder owned by the caller, changing
 * it; null HTML appends nothing, and the same builder is still returned.
 */
package ddcg;

import android.text.Html;

public class TextTemplateUtil {

    /**
     * Appends the server's HTML text, styled, to the builder and returns the builder.
     */
    public static CharSequence format(String html, ShareTextBuilder builder) {
        if (html != null) {
            builder.append(Html.fromHtml(html));
        }
        return builder;
    }
}
