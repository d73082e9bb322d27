/*
 * Shows a vCard backup file as plain text, 100 cards per page. loadPage queues the waiting dialog
 * and starts a VcardPageLoader, which fills the shared buffer and may set total. The loader's
 * message 1 then lets ActivityHandler show the page and set the Next and Prev buttons from offset
 * and total.
 */
package com.priveria.allbackup.contacts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.provider.DocumentFile;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priveria.allbackup.restore.BaseActivity;
import com.priveria.allbackup.restore.R;

import java.io.File;

public class AllContactsActivity extends BaseActivity implements View.OnClickListener
{
    TextView textView;
    ScrollView scrollView;
    Button nextButton;
    Button prevButton;

    private DocumentFile backupFile;

    /**
     * One-based number of the first card on the page, stepped by 100, so pages start at 1, 101,
     * 201 and so on.
     */
    int offset = 1;
    /**
     * Stays at the maximum until a load reaches the end of the file, so Next shows until the real
     * card count is known.
     */
    int total = Integer.MAX_VALUE;
    StringBuffer buffer = new StringBuffer();
    private VcardPageLoader loader;
    protected final Handler handler = new ActivityHandler(this);

    private void loadPage(int offs)
    {
        handler.sendEmptyMessage(0);

        this.loader = new VcardPageLoader(this, offs);
        this.loader.execute(new DocumentFile[]{this.backupFile});
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.next)
        {
            offset += 100;
            loadPage(offset);
        }
        else if (v.getId() == R.id.prev)
        {
            offset -= 100;
            loadPage(offset);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.contacts_view);

        // Without extras no page loads and backupFile stays null.
        if (extras != null)
        {
            String backupFileName = extras.getString("filename");
            backupFile = DocumentFile.fromFile(new File(backupFileName));
            // The views are looked up after this call. The handler's messages run on the main
            // thread after onCreate returns, and by then these fields are set.
            loadPage(offset);
        }

        scrollView = (ScrollView)findViewById(R.id.scroll);
        textView = (TextView)findViewById(R.id.text);
        nextButton = (Button)findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        prevButton = (Button)findViewById(R.id.prev);
        prevButton.setOnClickListener(this);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            // Dialog ids are string resource ids. The waiting dialog cannot be cancelled, so only
            // message 1 removes it. Any other id returns null.
            case R.string.waiting:
                dialog = new ProgressDialog(AllContactsActivity.this);
                ((ProgressDialog)dialog).setIndeterminate(true);
                ((ProgressDialog)dialog).setMessage(getString(R.string.waiting));
                dialog.setCancelable(false);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
