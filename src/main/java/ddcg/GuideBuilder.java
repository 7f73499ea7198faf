/*
 * Fluent holder of one guide page's settings, where each setter returns the builder.
 * GuideController reads the package-private fields directly when showing the page.
 */
package ddcg;

import android.view.View;

import com.app.hubert.guide.model.HighLight;

/**
 * One guide page: the view it highlights, the layout shown over the dimmed screen, and whether a
 * tap anywhere removes it.
 */
public class GuideBuilder {
    View highLightView;
    HighLight.Shape shape;
    int round;
    int padding;
    GuideConfig config;
    boolean everywhereCancelable;
    /**
     * A value of 0 means no layout is inflated.
     */
    int layoutRes;
    GuideLayoutCallback layoutCallback;

    public static GuideBuilder newInstance() {
        return new GuideBuilder();
    }

    /**
     * Holds a single highlight, so calling this again replaces the view, shape, corner radius,
     * padding and config. round becomes the corner radius of the tap frame, and padding widens the
     * frame on every side.
     */
    public GuideBuilder addHighLight(View view, HighLight.Shape shape, int round, int padding, GuideConfig config) {
        this.highLightView = view;
        this.shape = shape;
        this.round = round;
        this.padding = padding;
        this.config = config;
        return this;
    }

    public GuideBuilder setEverywhereCancelable(boolean everywhereCancelable) {
        this.everywhereCancelable = everywhereCancelable;
        return this;
    }

    public GuideBuilder setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public GuideBuilder setOnLayoutInflatedListener(GuideLayoutCallback layoutCallback) {
        this.layoutCallback = layoutCallback;
        return this;
    }
}
