/*
 * Stand-in for androidx's LinearLayoutManager (androidx is not served): the orientation its
 * RecyclerView lays its rows out in.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager {
    public static final int VERTICAL = 1;
    int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        // Any int is kept; androidx throws IllegalArgumentException for other orientations.
        this.orientation = orientation;
    }
}
