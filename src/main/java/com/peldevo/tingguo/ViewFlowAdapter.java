/*
 * Adapter with exactly two fixed pages: position 0 inflates viewflow_content and position 1
 * inflates fragment_share. The item, id and view type all equal the position.
 */
package com.peldevo.tingguo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

class ViewFlowAdapter extends BaseAdapter {
    final ActivityBase activity;

    ViewFlowAdapter(ActivityBase activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A view is inflated only when no convertView is supplied; a supplied one is returned
        // without any rebinding.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            switch (type) {
            case 0:
                // Inflating with a null parent means the layout root's own layout params are not
                // applied.
                convertView = inflater.inflate(R.layout.viewflow_content, null);
                break;
            case 1:
                convertView = inflater.inflate(R.layout.fragment_share, null);
                break;
            }
        }
        return convertView;
    }
}
