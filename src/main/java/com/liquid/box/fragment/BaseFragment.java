/*
 * Base for fragments that log a page event each time they resume, named by getPageName and with no
 * parameters.
 */
package com.liquid.box.fragment;

import android.app.Fragment;

import ddcg.EventTracker;

public abstract class BaseFragment extends Fragment {

    public abstract String getPageName();

    /**
     * Does nothing here; subclasses may override it.
     */
    public void initStatusBar() {
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.track(getPageName(), null);
    }
}
