/*
 * Activity that browses folders and hands a chosen path back to its caller through setResult. It
 * starts at the external storage directory or the "file" extra, lists a folder through
 * listDirectory and relists when a folder row is tapped. Start-intent flags pick the mode:
 * "select_folder" returns the shown folder via OK, "showCheckbox" gathers paths and returns them
 * via Delete under "files", and otherwise tapping a file or its radio button returns it under
 * "file". currentPath, selectedFiles and the mode flags are package-visible, read and written by
 * FileListAdapter, CheckedChangeHandler and the click listeners.
 */
package com.priveria.allbackup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MyFileManager extends ActionBarActivity implements AdapterView.OnItemClickListener {

    private final String root = "/";
    private String initialPath = Environment.getExternalStorageDirectory().getPath();
    String currentPath = Environment.getExternalStorageDirectory().getPath();
    private ListView listView;
    private Button okButton;
    private TextView pathView;
    boolean selectFolderMode = false;
    boolean showCheckbox = false;

    /**
     * Rebuilt on each successful listing; onItemClick indexes filePaths by the tapped row
     * position.
     */
    private List<String> fileNames = null;
    private List<String> filePaths = null;
    private List<String> fileDates = null;

    /**
     * Created only in checkbox mode and null otherwise; only checkbox-mode code touches it.
     */
    ArrayList<String> selectedFiles;

    private void listDirectory(final String filePath) {
        final File directory = new File(filePath);

        // A missing path, or one whose listFiles returns null (not a directory or unreadable),
        // leaves the current listing and path label unchanged.
        if (directory.exists()) {
            final File[] arrayOfFiles = directory.listFiles();
            if (arrayOfFiles != null) {
                pathView.setText(filePath);

                fileNames = new ArrayList<String>();
                filePaths = new ArrayList<String>();
                fileDates = new ArrayList<String>();
                // Arrays.asList is backed by arrayOfFiles, so sorting the list also reorders the
                // array; the loop reads the sorted list using the array's length.
                final List<File> listDirFiles = Arrays.asList(arrayOfFiles);
                try {
                    Collections.sort(listDirFiles, new FileComparator());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // ".." is the marker that FileListAdapter draws as the parent row; listFiles never
                // returns that name. It is left out only when the path string is exactly "/".
                if (!filePath.equals(root)) {
                    fileNames.add("..");
                    filePaths.add(directory.getParent());
                    fileDates.add("");
                }

                for (int iCounter = 0; iCounter < arrayOfFiles.length; iCounter++) {
                    final File currentFile = listDirFiles.get(iCounter);
                    fileNames.add(currentFile.getName());
                    filePaths.add(currentFile.getPath());
                    // The date is the last-modified time as a local date string.
                    fileDates.add(new Date(currentFile.lastModified())
                            .toLocaleString());
                }

                final FileListAdapter adapter = new FileListAdapter(this, this, fileNames,
                        filePaths, fileDates);
                listView.setAdapter(adapter);

                // OK is enabled only when the path string or its canonical form starts with a
                // storage volume path, so a folder reached through a link counts when its real
                // location is on a volume. It is a plain prefix test: volume "/storage/x" matches
                // "/storage/x/Music". A canonical-path failure is printed and the next volume is
                // tried.
                if (selectFolderMode) {
                    okButton.setEnabled(false);
                    final List<String> storageVolumes = BackupUtils.getStorageVolumes(getApplicationContext());
                    for (int i=0; i<storageVolumes.size(); i++) {
                        try {
                            if (filePath.startsWith(storageVolumes.get(i)) ||
                                    directory.getCanonicalPath().startsWith(storageVolumes.get(i))) {
                                okButton.setEnabled(true);
                                break;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared exit for single-path results: puts the path under "file", sets RESULT_OK and closes
     * the activity.
     */
    final void returnResult(final String path) {
        final Intent intent = new Intent();
        final Bundle bundle = new Bundle();

        bundle.putString("file", path);
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the inflated layout uses the dark theme.
        if(AppPreferences.getInstance(this).isDarkTheme())
            setTheme(R.style.DarkDialogTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filelist);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        pathView = (TextView) findViewById(R.id.mPath);

        Intent startIntent = getIntent();

        if (startIntent != null) {
            showCheckbox = startIntent.getBooleanExtra("showCheckbox", false);
            selectFolderMode = startIntent.getBooleanExtra("select_folder", false);
            // The "file" extra, when given, replaces the default start folder.
            if (startIntent.getStringExtra("file") != null)
                initialPath = startIntent.getStringExtra("file");
            // currentPath follows the start folder, so OK pressed before any navigation returns
            // it.
            currentPath = initialPath;
        }
        final Button cancelButton = (Button) findViewById(R.id.buttonCancle);
        cancelButton.setOnClickListener(new CancelClickListener(this));
        okButton = (Button) findViewById(R.id.buttonOK);
        okButton.setOnClickListener(new OkClickListener(this));

        if (selectFolderMode) {
            setTitle(R.string.select_a_folder);
            okButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        }

        if (showCheckbox) {
            selectedFiles = new ArrayList<String>();
            final Button deleteBtn = (Button) findViewById(R.id.buttonDelete);
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(new DeleteClickListener(this));
        }

        listDirectory(initialPath);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Directory rows, including the ".." row whose path is the parent, navigate; file rows are
        // ignored in folder-select mode, only remembered in checkbox mode and returned at once
        // otherwise.
        final File file = new File(filePaths.get(position));
        if (file.isDirectory()) {
            currentPath = filePaths.get(position);
            listDirectory(currentPath);
        } else if (!selectFolderMode){
            currentPath = filePaths.get(position);

            if (!showCheckbox)
                returnResult(currentPath);
        }
    }
}
