/*
 * Supplies text-only list rows for AppLink entries, showing each label and its market link. A
 * RowHolder saved in the row's tag keeps the two text views, so a recycled row is refilled without
 * new lookups. Each row's id is set to its position, which is also what getItemId returns. The
 * list passed in is kept as the adapter's data, so the caller's changes to it show after
 * notifyDataSetChanged.
 */
package com.priveria.allbackup.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priveria.allbackup.restore.R;

import java.util.ArrayList;

public final class AppLinkListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<AppLink> items;

    final AppLinksViewActivity activity;
    
    public AppLinkListAdapter(AppLinksViewActivity appLinksViewActivity, Context context, ArrayList links) {
        super();
        activity = appLinksViewActivity;
        inflater = LayoutInflater.from(context);
        items = links;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup parent) {
        RowHolder rowholder;
        if (view == null) {
            view = inflater.inflate(R.layout.calllog_conversation_row, null);
            rowholder = new RowHolder(this);
            rowholder.nameView = (TextView) view.findViewById(R.id.conversation_name);
            rowholder.linkView = (TextView) view.findViewById(R.id.conversation_number);
            view.setTag(rowholder);
        } else {
            rowholder = (RowHolder) view.getTag();
        }
        view.setId(i);
        rowholder.nameView.setText(items.get(i).label);
        rowholder.linkView.setText(items.get(i).marketLink);
        return view;
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
