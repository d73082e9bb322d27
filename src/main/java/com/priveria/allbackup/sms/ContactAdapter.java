/*
 * Reuses ConversationAdapter's row layout and binding, then hides the check box afterwards.
 */
package com.priveria.allbackup.sms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.priveria.allbackup.restore.R;

import java.util.ArrayList;

/**
 * Rows of Conver: the name, the number and the message count of each number in the backup.
 */
public final class ContactAdapter extends ConversationAdapter {

    public ContactAdapter(Conver activity, Context context, ArrayList<ConversationItem> contacts) {
        super(activity, context, contacts);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = super.getView(position, view, parent);
        // Hidden on every bind: super.getView sets the check state but never the visibility, so
        // recycled rows come back with the box still hidden.
        view.findViewById(R.id.checkBox).setVisibility(View.GONE);
        return view;
    }
}
