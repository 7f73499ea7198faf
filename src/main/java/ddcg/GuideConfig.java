/*
 * Immutable options built through Builder, holding only a click listener for the highlighted area,
 * which may be null.
 */
package ddcg;

import android.view.View;

/**
 * Options of a highlighted area: what a tap on it does.
 */
public class GuideConfig {
    final View.OnClickListener onClickListener;

    private GuideConfig(Builder builder) {
        // Copied once at construction, so changing the builder afterwards does not affect configs
        // already built.
        onClickListener = builder.onClickListener;
    }

    public static class Builder {
        private View.OnClickListener onClickListener;

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public GuideConfig build() {
            return new GuideConfig(this);
        }
    }
}
