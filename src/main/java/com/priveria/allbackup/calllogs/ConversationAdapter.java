/*
 * Adapts the shared conversations map to a list through a keys array that maps each position to a
 * map key. The map is not copied, so it can grow while it is shown. The keys array is rebuilt only
 * in notifyDataSetChanged, so that method must be called after each change to the map. Row views
 * are reused through ConversationViewHolder.
 */
package com.priveria.allbackup.calllogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priveria.allbackup.restore.R;

import java.util.LinkedHashMap;

public final class ConversationAdapter extends BaseAdapter {

	final AllCallLogsActivity activity;
	private Context context;
	private LayoutInflater inflater;
	private String[] keys;
	private LinkedHashMap<String, CallLogSummary> conversations;

	public ConversationAdapter(AllCallLogsActivity activity, Context context, LinkedHashMap<String, CallLogSummary> conversations) {
		super();
		this.activity = activity;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.conversations = conversations;
		// Snapshot of the keys in the map's iteration order, where index i is list position i.
		this.keys = conversations.keySet().toArray(new String[conversations.size()]);
	}

	@Override
	public final int getCount() {
		// Reads the live map size, which matches the keys array only after notifyDataSetChanged.
		return this.conversations.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.conversations.get(this.keys[position]);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so ids shift when the map's order changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ConversationViewHolder holder;

		if (convertView == null) {
			// The row is inflated without a parent, so its root layout params are not applied from
			// the list.
			convertView = this.inflater.inflate(R.layout.calllog_conversation_row, null);
			holder = new ConversationViewHolder(this);
			holder.nameView = (TextView) convertView.findViewById(R.id.conversation_name);
			holder.numberView = (TextView) convertView.findViewById(R.id.conversation_number);
			holder.itemsView = (TextView) convertView.findViewById(R.id.conversation_items);

			convertView.setTag(holder);
		} else {
			holder = (ConversationViewHolder) convertView.getTag();
		}

		convertView.setId(position);

		holder.nameView.setText(this.conversations.get(this.keys[position]).name);
		holder.numberView.setText(this.conversations.get(this.keys[position]).number);

		// The count is turned into text by concatenation, because passing an int to setText would
		// be read as a resource id.
		String i = this.conversations.get(this.keys[position]).count + "";
		holder.itemsView.setText(i);

		return convertView;
	}

	@Override
	public final void notifyDataSetChanged() {
		// Keys are rebuilt before the list redraws, so new positions resolve to the new keys.
		this.keys = this.conversations.keySet().toArray(new String[this.conversations.size()]);
		super.notifyDataSetChanged();
	}
}
