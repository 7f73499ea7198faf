/*
 * Abstract contract for reel items: subclasses report how many items there are and return the view
 * for a given index.
 */
package ddcg;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item views of a reel.
 */
public abstract class WheelViewAdapter {

    public abstract View getItemView(int index, View cachedView, ViewGroup parent);

    public abstract int getItemsCount();
}
