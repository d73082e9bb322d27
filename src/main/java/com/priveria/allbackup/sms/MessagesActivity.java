/*
 * Shows the messages of one conversation by filtering the static Conver.allMessages list, so it
 * depends on that list having been filled before it opens. Messages are kept when
 * PhoneNumberNormalizer.lastNineDigits gives equal results for their address and for the "number"
 * extra, then sorted with MessageDateComparator. A context menu forwards a message body as text or
 * dials its address.
 */
package com.priveria.allbackup.sms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priveria.allbackup.restore.BaseActivity;
import com.priveria.allbackup.restore.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the messages of one conversation
 */
public class MessagesActivity extends BaseActivity {
    private final View.OnCreateContextMenuListener contextMenuListener = new MessageContextMenuListener(this);
    private MessageAdapter adapter;
    /**
     * Null when the activity starts without extras; otherwise filled in onCreate and sorted before
     * it is given to the adapter.
     */
    private ArrayList<SmsMessage> messages;

    @Override public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        Intent intent = null;
        switch (item.getItemId()) {
            case 1:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // menuInfo.position indexes messages directly; id 1 forwards the body through a
                // chooser, id 2 dials the message address.
                intent.putExtra(Intent.EXTRA_TEXT, messages.get(menuInfo.position).body);
                startActivity(Intent.createChooser(intent,
                        getResources().getString(R.string.menu_forward)));
                break;
            case 2:
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + messages.get(menuInfo.position).address));
                startActivity(intent);
                break;
        }

        return true;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_list);
        ListView listView = (ListView) findViewById(android.R.id.list);
        SmsProvider smsStore = SmsProvider.getInstance(this);
        Bundle extras = getIntent().getExtras();
        String number = "";
        String name = "";
        if (extras != null) {
            number = extras.getString("number");
            name = extras.getString("name");
            ArrayList<SmsMessage> cur = Conver.allMessages;
            messages = new ArrayList<SmsMessage>();
            for (SmsMessage item : cur) {
                // Both sides go through the same normalizer, so differently formatted forms of one
                // number match whenever its outputs are equal.
                if (PhoneNumberNormalizer.lastNineDigits(item.address)
                        .equals(PhoneNumberNormalizer.lastNineDigits(number))) {
                    // Only type 1 messages get a contact lookup; a blank result falls back to the
                    // raw address. These writes also change the shared objects in
                    // Conver.allMessages.
                    if (item.type == 1) {
                        item.contactName = smsStore.lookupContactName(item.address);
                        if (TextUtils.isEmpty(item.contactName)) {
                            item.contactName = item.address;
                        }
                    }
                    messages.add(item);
                }
            }
            // Sort the messages
            Collections.sort(messages, new MessageDateComparator());
            adapter = new MessageAdapter(this, this, messages);
            listView.setAdapter(adapter);
            // The title is the name followed by the number in angle brackets.
            setTitle(name + "<" + number + ">");
        }
        // The cache hint and the context menu are set even without extras.
        listView.setCacheColorHint(0);
        // Context menu listener
        listView.setOnCreateContextMenuListener(contextMenuListener);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                finish();
                return true;
        }
    }
}
