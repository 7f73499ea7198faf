/*
 * Builds a row of three slot-machine reels from an inflated layout. Each reel is a cyclic
 * WheelView that shows three of ten identical image items, with touch and shadows turned off. Only
 * the third reel reports scrolling, through the listener given to setScrolledListener.
 */
package com.belvalix.answer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.liquid.box.R;
import com.belvalix.answer.customview.wheelView.WheelView;

import ddcg.OnWheelScrollListener;
import ddcg.WheelViewAdapter;

public class WheelLayout extends RelativeLayout {
    private final Context context;
    /**
     * Always null while the constructor runs setupSlot, so in practice the listener is attached
     * only by setScrolledListener.
     */
    private OnWheelScrollListener scrollListener;

    public WheelLayout(Context context) {
        this(context,null);
    }

    public WheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSlots();
    }

    private void initSlots() {
        LayoutInflater.from(getContext()).inflate(R.layout.wheel_layout, this);
        setupSlot(R.id.dialog_slot_1);
        setupSlot(R.id.dialog_slot_2);
        setupSlot(R.id.dialog_slot_3);
    }

    private void setupSlot(int slotId) {
        WheelView wheelView = getWheelView(slotId);
        wheelView.setViewAdapter(new TigerImageAdapter());
        wheelView.setVisibleItems(3);
        // Only the third reel gets the scroll listener, here or when setScrolledListener is called.
        if (slotId==R.id.dialog_slot_3) {
            if (scrollListener!=null) {
                wheelView.addScrollingListener(scrollListener);
            }
        }
        wheelView.setCyclic(true);
        // Disabled so the user cannot spin the reels by hand. Movement has to come from code.
        wheelView.setEnabled(false);
        wheelView.setDrawShadows(false);
    }

    private WheelView getWheelView(int slotId) {
        return findViewById(slotId);
    }

    /**
     * Keeps the listener and adds it to the third reel, so the caller is told when that reel
     * scrolls.
     */
    public void setScrolledListener(OnWheelScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        getWheelView(R.id.dialog_slot_3).addScrollingListener(scrollListener);
    }

    class TigerImageAdapter extends WheelViewAdapter
    {
        private TigerImageAdapter() {}

        /**
         * Every index uses the same item layout, so any cached view is returned unchanged without
         * rebinding.
         */
        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            if (cachedView == null) {
                cachedView = View.inflate(context, R.layout.item_dialog_tiger_img, null);
            }
            return cachedView;
        }

        @Override
        public int getItemsCount() {
            // Ten items per reel. With setCyclic(true) the reel wraps from the last item back to
            // the first.
            return 10;
        }
    }
}
