/*
 * List adapter that shows one row per SmsMessage, with sender, date and body. getCount, getItem
 * and getView all read the list handed to the constructor, and each item's id is its position.
 * Inflated rows are reused through a MessageViewHolder kept in the row's tag, so the view lookups
 * run once per row.
 */
package com.priveria.allbackup.sms;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priveria.allbackup.restore.R;

import java.util.ArrayList;
import java.util.Date;

public final class MessageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * The list is kept by reference, not copied, so the adapter reflects later changes made to
     * that same list.
     */
    private ArrayList<SmsMessage> messages;
    final MessagesActivity activity;

    public MessageAdapter(MessagesActivity activity, Context context,
            ArrayList messages) {
        this.activity = activity;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @Override
    public final int getCount() {
        return messages.size(); // total number of elements in the list
    }

    @Override
    public final Object getItem(int i) {
        return messages.get(i); // single item in the list
    }

    @Override
    public final long getItemId(int i) {
        return i; // index number
    }

    @Override
    public final View getView(int i, View v, ViewGroup vg) {
        MessageViewHolder holder;
        View row = v;
        // A null convertView means there is no recycled row: message_row is inflated, its three
        // TextViews are found once and stored in the tag, and recycled rows read them back.
        if(row == null) {
            row = inflater.inflate(R.layout.message_row, null);
            holder = new MessageViewHolder(this);
            holder.sender = (TextView)row.findViewById(R.id.message_sender);
            holder.date = (TextView)row.findViewById(R.id.message_date);
            holder.body = (TextView)row.findViewById(R.id.message_body);
            row.setTag(holder);
        } else {
            holder = (MessageViewHolder) row.getTag();
        }
        // set the id to the index
        row.setId(i);
        // Assign data to the holders
        String name = messages.get(i).contactName;
        // A null or empty contactName is shown as the R.string.me label.
        if(TextUtils.isEmpty(name))
            name = context.getString(R.string.me);
        holder.sender.setText(name + ":");
        // date holds epoch milliseconds and is shown in the device locale's format.
        holder.date.setText(new Date(messages.get(i).date).toLocaleString());
        holder.body.setText(messages.get(i).body);
        // return the converted row
        return row;
    }

}
