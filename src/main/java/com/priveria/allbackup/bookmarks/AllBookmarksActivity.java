/*
 * Shows the bookmarks stored in one backup file as a list, and opens a tapped bookmark's URL in
 * whatever app handles it. The file path comes from the "filename" extra. Loading runs in
 * BookmarkLoadTask, which gets this activity and the file, while BookmarkAdapter displays the
 * shared items list. Message 0 to AllBookmarksHandler puts up a cancellable waiting dialog before
 * the task starts.
 */
package com.priveria.allbackup.bookmarks;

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

public class AllBookmarksActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	ArrayList<Bookmark> items = new ArrayList<Bookmark>();
	BookmarkAdapter adapter;
	private DocumentFile file;
	BookmarkLoadTask loader;
	private ListView listView;
	
	protected final Handler handler = new AllBookmarksHandler(this);
	
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.conversation_list);
		
		listView = (ListView) findViewById(android.R.id.list);
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			String fileName = b.getString("filename");
			file = DocumentFile.fromFile(new File(fileName));
		}
		
		// A cache color hint of 0 keeps the list background transparent while it scrolls.
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(this);
		
		adapter = new BookmarkAdapter(this, this, items);
		listView.setAdapter(adapter);
		
		// The handler was built on the main thread, so message 0 is handled there, after onCreate
		// returns, and shows the waiting dialog.
		handler.sendEmptyMessage(0);
		
		loader = new BookmarkLoadTask(this);
		loader.execute(new DocumentFile[] {file});
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		
			case R.string.waiting: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(getString(R.string.waiting));
				// The Cancel button goes to CancelTaskClickListener, which is given this activity.
				progressDialog.setButton(getString(android.R.string.cancel), new CancelTaskClickListener(this));
				
				break;
			}
			
			default:
				break;
		}
		
		return dialog;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		Bookmark item = (Bookmark) listView.getItemAtPosition(position);
		
		// startActivity throws when no app handles the URI, and Uri.parse throws on a null url;
		// either error is only logged, and the list stays open.
		try {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse(item.url));
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		switch (item.getItemId()) {
			// The action bar's home item closes this screen.
			case android.R.id.home:
				finish();
				break;
			
			default:
				ret = super.onOptionsItemSelected(item);
		}
		
		
		return ret;
	}
	
	
}
