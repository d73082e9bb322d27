/*
 * Shows the call logs read from a backup file as a list of summary rows, with a cancellable
 * waiting dialog while LoadTask parses the file. The file path comes from the "filename" extra.
 * LoadTask fills both the static callLogs list and the conversations map, and ConversationAdapter
 * displays that map. Tapping a row opens LogDetailsActivity for that row's number and name, and
 * the row's context menu dials the number.
 */
package com.priveria.allbackup.calllogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.provider.DocumentFile;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priveria.allbackup.restore.BaseActivity;
import com.priveria.allbackup.restore.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AllCallLogsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	ListView listView;
	CallLogManager repository;
	ConversationAdapter adapter;
	/**
	 * LinkedHashMap keeps insertion order, so rows follow the order in which keys were first
	 * added. The adapter holds this same map object.
	 */
	LinkedHashMap<String, CallLogSummary> conversations = new LinkedHashMap<String, CallLogSummary>();

	/**
	 * Message 0 shows the waiting dialog and message 1 removes it.
	 */
	protected final Handler handler = new CallLogsHandler(this);

	private final View.OnCreateContextMenuListener contextMenuListener = new ContextMenuCreator(this);
	
	private DocumentFile logFile;

	/**
	 * Static so LogDetailsActivity can filter it by number without reloading. LoadTask clears it
	 * at the start of each load.
	 */
	public static ArrayList<CallLogEntry> callLogs = new ArrayList<CallLogEntry>();
	
	LoadTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_list);
		repository = CallLogManager.getInstance(this);

		listView = (ListView) findViewById(android.R.id.list);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String file = extras.getString("filename");
			DocumentFile logFile = DocumentFile.fromFile(new File(file));
			this.logFile = logFile;
		}
		
		// A cache color hint of 0 lets the list draw over a non-solid background while scrolling.
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(this);
		listView.setOnCreateContextMenuListener(contextMenuListener);
		// The adapter snapshots the map's keys now, while the map is still empty. Each
		// notifyDataSetChanged call refreshes the keys as entries arrive.
		adapter = new ConversationAdapter(this, this, conversations);
		listView.setAdapter(adapter);
		
		// Shows the waiting dialog before loading starts. LoadTask removes it with message 1 when
		// it finishes.
		handler.sendEmptyMessage(0);

		loadTask = new LoadTask(this);
		loadTask.executeTask(new DocumentFile[]{logFile});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog progressDialog;

		switch (id) {
			case R.string.waiting: {
				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(getString(R.string.waiting));
				// The cancel button cancels loadTask, and LoadListener then ignores any further
				// parsed entries.
				progressDialog.setButton(getString((android.R.string.cancel)), new CancelLoadClickListener(this));
				dialog = progressDialog;
				break;
			}
		}
		return dialog;
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		// Item id 1 is the only item ContextMenuCreator adds.
		switch (aItem.getItemId()) {
			case 1:
				AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)aItem.getMenuInfo();
				CallLogSummary conversation = (CallLogSummary) listView.getItemAtPosition(menuInfo.position);
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + conversation.number));
				startActivity(callIntent);
				break;
		}

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View row, int position, long id) {
		CallLogSummary conversation = ((CallLogSummary) listView.getItemAtPosition(position));
		Intent show = new Intent(this, LogDetailsActivity.class);
		// LogDetailsActivity filters callLogs by this number to build its own list.
		show.putExtra("number", conversation.number);
		show.putExtra("name", conversation.name);

		startActivity(show);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		
		// The action bar home button only finishes this screen.
		case android.R.id.home:
			AllCallLogsActivity.this.finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
}
