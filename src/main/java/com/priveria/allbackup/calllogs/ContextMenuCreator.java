/*
 * Builds the long-press menu for a call log row. The menu has a single item with id 1, which
 * AllCallLogsActivity turns into a dial intent.
 */
package com.priveria.allbackup.calllogs;

import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.priveria.allbackup.restore.R;

final class ContextMenuCreator implements View.OnCreateContextMenuListener {
	final AllCallLogsActivity activity;

	ContextMenuCreator(AllCallLogsActivity activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;

		CallLogSummary conversation = (CallLogSummary) this.activity.listView.getItemAtPosition(menuInfo.position);

		// The item label uses the name, falling back to the number when the name is null or empty.
		// An unnamed row therefore reads as the call label, a space, then its number.
		if (TextUtils.isEmpty(conversation.name)) {
			menu.add(0, 1, 0, activity.getString(R.string.call) + " " + conversation.number);
		} else {
			menu.add(0, 1, 0, activity.getString(R.string.call) + " " + conversation.name);
		}
	}
}
