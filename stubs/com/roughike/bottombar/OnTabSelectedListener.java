// Stand-in for the BottomBar library's listener (com.roughike.bottombar), which no registry here
// serves; only what the app calls.
package com.roughike.bottombar;

public interface OnTabSelectedListener {
    /**
     * Called on each change of the selected tab.
     */
    void onItemSelected(int position);
}
