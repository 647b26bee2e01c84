// Stand-in for the SlidingMenu library's activity (its ActionBarSherlock variant), which no
// registry serves. setBehindContentView wraps the content already set in a SlidingMenu inside the
// window, so fragments can be placed into the menu at once; the open state survives recreation.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
    private static final String OPEN = "SlidingActivityHelper.open";
    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBoolean(OPEN)) {
            slidingMenu.showMenu();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(OPEN, slidingMenu.isMenuShowing());
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setBehindContentView(int layoutResId) {
        setBehindContentView(getLayoutInflater().inflate(layoutResId, null));
    }

    public void setBehindContentView(View view) {
        slidingMenu.setMenu(view);
        if (slidingMenu.getParent() == null) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            while (content.getChildCount() > 0) {
                View child = content.getChildAt(0);
                content.removeViewAt(0);
                slidingMenu.getContent().addView(child);
            }
            content.addView(slidingMenu);
        }
    }

    /**
     * Ignored here; in the library this decides whether the action bar slides along with the
     * content.
     */
    public void setSlidingActionBarEnabled(boolean enabled) {
    }

    public void toggle() {
        slidingMenu.toggle();
    }
}
