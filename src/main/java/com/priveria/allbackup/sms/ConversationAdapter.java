/*
 * Binds a list of ConversationItem, held by reference and not copied, to rows inflated from
 * sms_conversation_row, reusing the recycled view when one is passed in. Code that changes that
 * list must call notifyDataSetChanged afterwards, as ConversationLoader and ContactLoader do.
 */
package com.priveria.allbackup.sms;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priveria.allbackup.restore.R;

import java.util.ArrayList;

/**
 * Rows of BackupConversations: a check mark for the selected flag, the name, the address and the
 * message count. ContactAdapter shows the same rows without the check mark.
 */
public class ConversationAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<ConversationItem> conversations;

    public ConversationAdapter(Activity activity, Context context, ArrayList<ConversationItem> conversations) {
        this.inflater = LayoutInflater.from(context);
        this.conversations = conversations;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Passing parent with false takes the layout params from the list without attaching
            // the row to it, which the list does itself.
            view = inflater.inflate(R.layout.sms_conversation_row, parent, false);
        }
        // Every field is rebound on each call, since a recycled view still shows the previous
        // item's values.
        ConversationItem item = conversations.get(position);
        ((CheckBox) view.findViewById(R.id.checkBox)).setChecked(item.selected);
        ((TextView) view.findViewById(R.id.conversation_name)).setText(item.contactName);
        ((TextView) view.findViewById(R.id.conversation_number)).setText(item.address);
        ((TextView) view.findViewById(R.id.conversation_items)).setText(String.valueOf(item.messageCount));
        return view;
    }
}
