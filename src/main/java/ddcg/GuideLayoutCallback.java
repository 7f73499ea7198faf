/*
 * Called with the inflated guide layout and its controller, whose public remove can take the guide
 * down.
 */
package ddcg;

import android.view.View;

public interface GuideLayoutCallback {
    void onLayoutInflated(View layoutView, GuideController guideController);
}
