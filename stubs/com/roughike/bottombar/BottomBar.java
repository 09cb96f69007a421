// Stand-in for the BottomBar library (com.roughike.bottombar), which no registry here serves: a
// plain bar of tabs at the bottom of an activity's screen, each tab putting its fragment into a
// container. Only the members that the app calls.
package com.roughike.bottombar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBar extends LinearLayout {
    private final LinearLayout bar;
    private FragmentManager fragmentManager;
    private int containerId;
    private BottomBarFragment[] items = new BottomBarFragment[0];
    private int currentPosition = -1;
    private OnTabSelectedListener listener;

    private BottomBar(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        bar = new LinearLayout(activity);
    }

    /**
     * Moves the activity's content above a new bar at the bottom of its screen.
     */
    public static BottomBar attach(Activity activity, Bundle savedInstanceState) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View screen = content.getChildAt(0);
        content.removeView(screen);
        BottomBar bottomBar = new BottomBar(activity);
        bottomBar.addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        bottomBar.addView(bottomBar.bar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        content.addView(bottomBar, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return bottomBar;
    }

    /**
     * This bar has only the phone layout.
     */
    public void noTabletGoodness() {
    }

    public View getBar() {
        return bar;
    }

    public int getCurrentTabPosition() {
        return currentPosition;
    }

    public void setOnItemSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * One tab per item, showing its icon above its title.
     */
    public void setFragmentItems(FragmentManager fragmentManager, int containerId, BottomBarFragment... items) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.items = items;
        bar.removeAllViews();
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(items[i].title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 8, 0, 8);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, items[i].iconResource, 0, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabAtPosition(position, true);
                }
            });
            bar.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * Selects the tab and shows its fragment at once, so that it hears what the listener starts;
     * choosing the selected tab again does nothing.
     */
    public void selectTabAtPosition(int position, boolean animate) {
        if (position == currentPosition)
            return;
        currentPosition = position;
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView tab = (TextView) bar.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.WHITE : Color.GRAY);
            tab.setBackgroundColor(i == position ? Color.DKGRAY : Color.TRANSPARENT);
        }
        fragmentManager.beginTransaction().replace(containerId, items[position].fragment).commitNow();
        if (listener != null)
            listener.onItemSelected(position);
    }
}
