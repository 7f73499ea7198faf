/*
 * Puts a full-screen dimmed FrameLayout on top of the activity's content view and removes it
 * again. show builds the layer, places a framed tap target over the highlighted view once layout
 * has run, inflates the page's layout into the layer and then attaches it. remove detaches the
 * layer. The listener hears onShowed after attachment and onRemoved after each actual removal.
 */
package ddcg;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A shown guide: a dimmed layer over the activity holding the guide layout and a tap target over
 * the highlighted view.
 */
public class GuideController {
    private final Activity activity;
    private final GuideBuilder page;
    private final GuideListener listener;
    private FrameLayout layer;

    GuideController(Activity activity, GuideBuilder page, GuideListener listener) {
        this.activity = activity;
        this.page = page;
        this.listener = listener;
    }

    void show() {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        layer = new FrameLayout(activity);
        layer.setBackgroundColor(Color.parseColor("#99000000"));
        // A clickable layer takes every tap, so the views underneath cannot be touched while the
        // guide is up.
        layer.setClickable(true);
        if (page.everywhereCancelable) {
            layer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove();
                }
            });
        }
        if (page.highLightView != null) {
            final View target = new View(activity);
            GradientDrawable frame = new GradientDrawable();
            frame.setCornerRadius(page.round);
            // A 4-pixel white border outlines the highlighted area.
            frame.setStroke(4, Color.WHITE);
            target.setBackground(frame);
            if (page.config != null) {
                // Without a config listener the target is not clickable. Taps on it then fall
                // through to the layer and cancel the guide only when everywhereCancelable is set.
                target.setOnClickListener(page.config.onClickListener);
            }
            // Starts at zero size; the layout pass below gives it its real bounds.
            layer.addView(target, new FrameLayout.LayoutParams(0, 0));
            // The highlighted view may have been made visible in this same pass: its place and
            // size are read once the views have been laid out.
            content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once, so the target is positioned only on the first layout and
                    // not on every later one.
                    content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int[] base = new int[2];
                    int[] location = new int[2];
                    content.getLocationInWindow(base);
                    page.highLightView.getLocationInWindow(location);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            page.highLightView.getWidth() + 2 * page.padding, page.highLightView.getHeight() + 2 * page.padding);
                    // Offsets are relative to the content view. With content at (0, 63), the view
                    // at (40, 300) and padding 10, the margins are 30 and 227, and the target is
                    // 20 pixels wider and taller than the view.
                    params.leftMargin = location[0] - base[0] - page.padding;
                    params.topMargin = location[1] - base[1] - page.padding;
                    target.setLayoutParams(params);
                }
            });
        }
        if (page.layoutRes != 0) {
            View layoutView = LayoutInflater.from(activity).inflate(page.layoutRes, layer, false);
            layer.addView(layoutView);
            if (page.layoutCallback != null) {
                // The callback runs before the layer is attached to the content view.
                page.layoutCallback.onLayoutInflated(layoutView, this);
            }
        }
        // Added last, so the layer sits above every existing child of the content view.
        content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onShowed(this);
        }
    }

    public void remove() {
        // A second call, or one made before show, returns without notifying the listener.
        if (layer == null || layer.getParent() == null) {
            return;
        }
        ((ViewGroup) layer.getParent()).removeView(layer);
        if (listener != null) {
            listener.onRemoved(this);
        }
    }
}
