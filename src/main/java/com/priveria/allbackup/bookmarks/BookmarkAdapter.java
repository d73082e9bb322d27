/*
 * Shows the title and URL of each bookmark in a list row. The item list is held by reference, not
 * copied, so changes made to it appear after notifyDataSetChanged. getView recycles row views
 * through a BookmarkRowHolder kept in each view's tag.
 */
package com.priveria.allbackup.bookmarks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priveria.allbackup.restore.R;

import java.util.ArrayList;

public final class BookmarkAdapter extends BaseAdapter {
    final AllBookmarksActivity activity;
    private Context context;
    private ArrayList<Bookmark> items;
    private LayoutInflater inflater;
    
    public BookmarkAdapter(final AllBookmarksActivity activity, final Context context, final ArrayList<Bookmark> items) {
        this.activity = activity;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
    }
    
    @Override
    public final int getCount() {
        return this.items.size();
    }
    
    @Override
    public final Object getItem(final int position) {
        return this.items.get(position);
    }
    
    @Override
    public final long getItemId(final int position) {
        // The position doubles as the id, so an id follows its slot rather than its bookmark when
        // the list changes.
        return position;
    }
    
    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    
    @Override
    public final View getView(final int position, View view, final ViewGroup viewGroup) {
        BookmarkRowHolder holder;
        // Only a new row is inflated and has its two text views looked up. A recycled row reuses
        // the holder from its tag, which avoids calling findViewById again.
        if (view == null) {
            view = this.inflater.inflate(R.layout.calllog_conversation_row, null);
            holder = new BookmarkRowHolder(this);
            holder.titleView = (TextView)view.findViewById(R.id.conversation_name);
            holder.urlView = (TextView)view.findViewById(R.id.conversation_number);
            view.setTag(holder);
        }
        else {
            holder = (BookmarkRowHolder)view.getTag();
        }
        // The view id is reset to the position on every bind, because a recycled view still
        // carries the position it was last bound to.
        view.setId(position);
        // The title and URL are both read from the list at call time, so the row reflects the
        // list's contents as of this bind.
        holder.titleView.setText(this.items.get(position).title);
        holder.urlView.setText(this.items.get(position).url);
        return view;
    }
}
