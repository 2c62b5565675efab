// Stand-in for the SlidingMenu library's activity base: a support-v4 FragmentActivity whose content view is placed
// above the menu view of setBehindContentView in one SlidingMenu.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu menu;

    /**
     * The library throws IllegalStateException after onCreate when setBehindContentView was never
     * called; this stub checks nothing, so a missing menu view goes unnoticed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menu = new SlidingMenu(this);
        super.setContentView(menu);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, menu, false));
    }

    @Override
    public void setContentView(View view) {
        menu.setContent(view);
    }

    public void setBehindContentView(int layoutResID) {
        menu.setMenu(getLayoutInflater().inflate(layoutResID, menu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return menu;
    }

    /** Shows the content: closes the menu if it is open. */
    public void showContent() {
        if (menu.isMenuShowing()) menu.toggle();
    }
}
