package ddcg;

import android.text.SpannableStringBuilder;

/**
 * Builder that server texts are appended to, with their styles.
 */
public class ShareTextBuilder extends SpannableStringBuilder {
}
