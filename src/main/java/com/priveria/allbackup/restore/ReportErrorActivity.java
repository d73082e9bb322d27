/*
 * Asks whether to send the error report file named by the "file_name" extra and finishes at once
 * when that extra is missing. The dialog's listeners get this activity, and both sendReport and
 * deleteReportFile act on the fileName kept here.
 */
package com.priveria.allbackup.restore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.widget.Toast;

import java.io.File;

public class ReportErrorActivity extends Activity {
	String fileName;

	void sendReport() {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("application/octet-stream");
			Uri uri = Uri.fromFile(new File(fileName));
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.error_report_subject));
			startActivity(Intent.createChooser(intent, getText(R.string.report)));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.no_mail_client, Toast.LENGTH_LONG).show();
		}
	}

	void deleteReportFile() {
		new File(fileName).delete();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		fileName = getIntent().getStringExtra("file_name");
		if (fileName != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setOnKeyListener(new ReportErrorKeyListener(this));
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.error_report_remind);
			builder.setPositiveButton(R.string.report, new ReportErrorFinishClickListener(this));
			builder.setNegativeButton(R.string.button_cancel, new ReportErrorCloseClickListener(this));
			builder.setOnCancelListener(new ReportErrorCancelListener(this));
			builder.show();
		} else {
			// There is no report to offer, so the activity closes without showing anything.
			finish();
		}
	}
}
