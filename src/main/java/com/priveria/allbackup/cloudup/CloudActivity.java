/*
 * Gathers every file in the category folders under the backup root into one list and starts a
 * drive upload for the tapped row. onResume rebuilds three parallel lists: the files, their
 * category numbers and the row labels in the adapter. One position indexes all three, and
 * onItemClick depends on that alignment.
 */
package com.priveria.allbackup.cloudup;

import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.MultiAdviewActionBarActivity;
import com.priveria.allbackup.restore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud upload screen: lists the backup files of every category; a tapped file is uploaded to
 * the drive folder of its category.
 */
public class CloudActivity extends MultiAdviewActionBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Entry i here, in categories and in the adapter's rows all describe the same file.
     */
    private final List<DocumentFile> files = new ArrayList<DocumentFile>();
    private final List<Integer> categories = new ArrayList<Integer>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_upload);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.backupList);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three are cleared together so they stay aligned, and files removed while the screen
        // was hidden drop out.
        files.clear();
        categories.clear();
        adapter.clear();
        DocumentFile root = BackupUtils.getBackupRoot(this);
        // Categories 0 to 6 inclusive are scanned; a missing folder or a non-directory is skipped.
        for (int category = 0; category <= 6; category++) {
            DocumentFile folder = root.findFile(BackupUtils.getCategoryName(category));
            if (folder == null || !folder.isDirectory())
                continue;
            for (DocumentFile file : folder.listFiles()) {
                if (file.isFile()) {
                    files.add(file);
                    categories.add(category);
                    // Shown as folder/file, so a file b in folder a reads "a/b".
                    adapter.add(folder.getName() + "/" + file.getName());
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startDriveUpload(categories.get(position), files.get(position));
    }
}
