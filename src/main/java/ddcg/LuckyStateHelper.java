/*
 * Looks up the bottom navigation view by id in the given home activity and asks it to refresh its
 * badges; a null activity or a layout without that view makes the call do nothing.
 */
package ddcg;

import com.belvalix.answer.customview.BottomNavigationView;
import com.belvalix.answer.home.HomeActivity;
import com.liquid.box.R;

public class LuckyStateHelper {

    /**
     * Redraws the red points of the home tab bar; nothing without a home page.
     */
    public static void update(HomeActivity homeActivity) {
        if (homeActivity == null) {
            return;
        }
        BottomNavigationView navigationView = homeActivity.findViewById(R.id.bottom_navigation);
        if (navigationView != null) {
            navigationView.refreshRedPoints();
        }
    }
}
