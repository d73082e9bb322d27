/*
 * Builds the long-press menu of Conver's list: one call item labelled with the row's contact name.
 */
package com.priveria.allbackup.sms;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.priveria.allbackup.restore.R;

final class ConversationContextMenuListener implements View.OnCreateContextMenuListener {
    final Conver activity;

    ConversationContextMenuListener(Conver activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        // Id 1 must match Conver.onContextItemSelected, which dials the row's address.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
        // The item comes from Conver's listView, not from the view passed in, so this listener
        // only fits when registered on that list.
        ConversationItem item = (ConversationItem) activity.listView.getItemAtPosition(menuInfo.position);
        menu.add(0, 1, 0, activity.getString(R.string.call) + " " + item.contactName);
    }
}
