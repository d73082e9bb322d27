/*
 * Shows the call entries for one number, taken from the "number" and "name" extras, with buttons
 * to dial that number or write it an SMS. Entries come from filtering the static
 * AllCallLogsActivity.callLogs list, so that list must already hold the loaded file, because
 * nothing is reloaded here.
 */
package com.priveria.allbackup.calllogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.allbackup.restore.BaseActivity;
import com.priveria.allbackup.restore.R;

import java.util.ArrayList;

public class LogDetailsActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private String number;
	private CallLogAdapter callAdapter;
	private ArrayList<CallLogEntry> callLogs;

	@Override
	public void onClick(View view) {
		// Both actions open a system app with the number filled in, and neither places a call nor
		// sends a message by itself.
		switch (view.getId()) {
		case R.id.sendSms:
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
			smsIntent.setData(Uri.parse("smsto:" + number));
			startActivity(smsIntent);
			break;
		case R.id.call:
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + number));
			startActivity(callIntent);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllog_details);

		Button callButton = (Button) findViewById(R.id.call);
		Button smsButton = (Button) findViewById(R.id.sendSms);
		callButton.setOnClickListener(this);
		smsButton.setOnClickListener(this);

		listView = (ListView) findViewById(android.R.id.list);
		TextView nameView = (TextView) findViewById(R.id.nameTV);
		TextView numberView = (TextView) findViewById(R.id.numberTV);

		CallLogManager.getInstance(this);
		
		String name = "";

		Bundle extras = getIntent().getExtras();
		// Without extras, number stays null and no adapter is set, so the list stays empty.
		if (extras != null) {
			number = extras.getString("number");
			numberView.setText(number);

			name = extras.getString("name");
			nameView.setText(name);

			// Only the entries whose number matches this screen's number are listed.
			callLogs = CallLogManager.filterByNumber(AllCallLogsActivity.callLogs, number);
			
			callAdapter = new CallLogAdapter(this, this, callLogs);
			listView.setAdapter(callAdapter);

			// The title puts the number in angle brackets after the name, so name "A" with number
			// "123" gives A<123>.
			setTitle(name + "<" + number + ">");
		}

		// A hint of 0 lets the list draw over a non-solid background while scrolling.
		listView.setCacheColorHint(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		
		// The action bar home button only finishes this screen.
		case android.R.id.home:
			LogDetailsActivity.this.finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
}
