/*
 * A vertical LinearLayout that rebuilds all its children whenever the adapter, the visible count
 * or cyclic mode changes. rebuild asks the adapter for each index in a window centred on
 * currentItem, and fills slots that fall out of range with empty views. Every slot gets height 0
 * and weight 1, so the slots share the height equally.
 */
package com.belvalix.answer.customview.wheelView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ddcg.OnWheelScrollListener;
import ddcg.WheelViewAdapter;

/**
 * A reel: shows visibleItems item views from its adapter, centred on the current item and wrapping
 * around the ends when cyclic. No code here scrolls it.
 */
public class WheelView extends LinearLayout {
    private WheelViewAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem;
    private boolean cyclic;
    private boolean drawShadows = true;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        rebuild();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    /**
     * Unlike the other setters, this one does not rebuild.
     */
    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void rebuild() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // The window starts visibleItems/2 before currentItem. With currentItem 0 and 5 visible it
        // runs from -2 to 2, and with 4 visible it runs from -2 to 1, which puts the current item
        // third.
        for (int i = currentItem - visibleItems / 2; i < currentItem - visibleItems / 2 + visibleItems; i++) {
            // The double modulo maps negatives into range: with 10 items, -2 becomes (-2 + 10) %
            // 10 = 8, so a cyclic wheel shows 8, 9, 0, 1, 2.
            int index = cyclic ? (i % count + count) % count : i;
            if (index < 0 || index >= count) {
                // Positions past either end of a non-cyclic wheel become blank spacers, so the
                // current item stays in its slot.
                View empty = new View(getContext());
                addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            } else {
                // A null convert view means no old view is offered for reuse on a rebuild.
                addView(viewAdapter.getItemView(index, null, this), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
        }
    }
}
