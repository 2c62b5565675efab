/*
 * Array adapter for the side-menu titles that paints the row at FunctionListFragment.selectedIndex
 * with the activated background and every other row with the plain one. Both branches set a
 * background, so a recycled row never keeps a stale highlight.
 */
package com.peldevo.tingguo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class FunctionAdapter extends ArrayAdapter<String> {
    final FunctionListFragment menu;

    FunctionAdapter(FunctionListFragment menu, Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        this.menu = menu;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View row = super.getView(position, convertView, parent);
        if (position == FunctionListFragment.selectedIndex) {
            row.setBackgroundResource(R.drawable.function_item_activated_bg);
        } else {
            row.setBackgroundResource(R.drawable.function_item_bg);
        }
        return row;
    }
}
