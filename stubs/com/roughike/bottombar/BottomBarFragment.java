// Stand-in for the BottomBar library's tab item (com.roughike.bottombar), which no registry here
// serves; only what the app calls.
package com.roughike.bottombar;

import android.support.v4.app.Fragment;

public class BottomBarFragment {
    final Fragment fragment;
    final int iconResource;
    final String title;

    public BottomBarFragment(Fragment fragment, int iconResource, String title) {
        this.fragment = fragment;
        this.iconResource = iconResource;
        this.title = title;
    }
}
