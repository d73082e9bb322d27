/*
 * Opens a backup file named by the "filename" extra and lists its conversations through
 * ContactAdapter, which displays the contacts list. ContactLoader runs on that file after the
 * waiting dialog is shown. The static allMessages list is read by MessagesActivity when a row is
 * tapped, and onDestroy clears it. Context menu item 1 dials the row's address.
 */
package com.priveria.allbackup.sms;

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

/**
 * Lists the conversations of a backup file
 */
public class Conver extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Static, so it outlives this activity instance; MessagesActivity reads it directly instead of
     * receiving messages through the intent.
     */
    public static ArrayList<SmsMessage> allMessages = new ArrayList<SmsMessage>();
    ContactLoader loadTask;
    LinkedHashMap<String, ConversationItem> contactsByNumber = new LinkedHashMap<String, ConversationItem>();
    ArrayList<ConversationItem> contacts = new ArrayList<ConversationItem>();
    protected final Handler handler = new DialogHandler(this);
    ContactAdapter adapter;
    /**
     * Manager for interacting with SMS Provider
     */
    SmsProvider smsStore;
    /**
     * Reference to the ListView in "conversation_list.xml"
     */
    ListView listView;
    private DocumentFile inputFile;
    /**
     * Context Menu listener to get the required item position attributes that
     * we'll use
     */
    private final View.OnCreateContextMenuListener contextMenuListener = new ConversationContextMenuListener(this);

    @Override public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        switch (item.getItemId()) {
            // Item id 1 dials the long-pressed row's address; other ids do nothing but are still
            // reported as handled by returning true.
            case 1:
                Intent dial = new Intent(Intent.ACTION_DIAL);
                dial.setData(Uri.parse("tel:"
                        + ((ConversationItem) listView.getItemAtPosition(menuInfo.position)).address));
                startActivity(dial);
                break;
        }
        return true;
    }

    /*
     * Called when the activity is first created
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_list);
        listView = (ListView) findViewById(android.R.id.list);
        smsStore = SmsProvider.getInstance(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra holds a file-system path wrapped as a DocumentFile; without extras
            // inputFile stays null and is passed to the loader as null.
            inputFile = DocumentFile.fromFile(new File(extras.getString("filename")));
        }
        listView.setCacheColorHint(0);
        // Listen for any selected item
        listView.setOnItemClickListener(this);
        // Context menu listener
        listView.setOnCreateContextMenuListener(contextMenuListener);
        adapter = new ContactAdapter(this, this, contacts);
        listView.setAdapter(adapter);
        // Message 0 to DialogHandler shows the waiting dialog before loading starts.
        handler.sendEmptyMessage(0);
        loadTask = new ContactLoader(this);
        loadTask.execute(inputFile);
    }

    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case R.string.waiting:
                // Indeterminate and not cancelable by back; its cancel button goes to
                // ConverWaitingCancelListener.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setMessage(getString(R.string.waiting));
                ((ProgressDialog) dialog).setCancelable(false);
                ((ProgressDialog) dialog).setButton(getString(android.R.string.cancel),
                        new ConverWaitingCancelListener(this));
                break;
        }
        // Only the waiting dialog is defined; any other id returns null.
        return dialog;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Clearing the shared list means a later MessagesActivity opened without a fresh load
        // finds no messages.
        allMessages.clear();
    }

    /*
     * Listen for a selection / click event on the list view
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ConversationItem selectedItem = (ConversationItem) listView.getItemAtPosition(position);
        Intent intent = new Intent(this, MessagesActivity.class);
        // MessagesActivity matches messages to this address through
        // PhoneNumberNormalizer.lastNineDigits.
        intent.putExtra("number", selectedItem.address);
        // The "name" extra carries contactName. MessagesActivity uses it only in the title.
        intent.putExtra("name", selectedItem.contactName);
        startActivity(intent);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            // The home button closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
    }
}
