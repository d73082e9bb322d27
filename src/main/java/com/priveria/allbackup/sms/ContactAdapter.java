package com.priveria.allbackup.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priveria.allbackup.restore.R;

import java.util.ArrayList;

/**
 * Rows of Conver: the name, the number and the message count of each number in the backup.
 */
public final class ContactAdapter extends BaseAdapter {
    final Conver activity;
    private final LayoutInflater inflater;
    private final ArrayList<ConversationItem> contacts;

    public ContactAdapter(Conver activity, Context context, ArrayList<ConversationItem> contacts) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.sms_conversation_row, parent, false);
            view.findViewById(R.id.checkBox).setVisibility(View.GONE);
        }
        ConversationItem item = contacts.get(position);
        ((TextView) view.findViewById(R.id.conversation_name)).setText(item.serviceCenter);
        ((TextView) view.findViewById(R.id.conversation_number)).setText(item.address);
        ((TextView) view.findViewById(R.id.conversation_items)).setText(String.valueOf(item.messageCount));
        return view;
    }
}
