/*
 * onCreate connects a GoogleApiClient with the saved account, or first runs the base class's
 * account choice. onConnected then hands the root listing to FolderMetadataCallback to look for
 * AllBackupRestore, and each folder listing returns through FileListCallback. folderStack holds
 * the ids of opened folders so Back can reload the previous one. checkedFiles holds ticks for the
 * shown folder only, and the download button passes the work to DownloadTask.
 */
package com.priveria.allbackup.restore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;

import java.util.HashMap;
import java.util.Stack;

/**
 * Drive browser: lists the AllBackupRestore folder of the drive, opens its sub-folders (Back goes
 * up), and downloads the ticked files into the local backup folder of the same name.
 */
public class ListDriveFileActivity extends MultiAdviewActionBarActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /** The ticked files: id to title. */
    HashMap<DriveId, String> checkedFiles = new HashMap<DriveId, String>();
    /**
     * Title of the folder most recently opened from the list.
     */
    String currentFolderName;
    DriveFileAdapter adapter;
    /**
     * The top entry is the folder on screen; Back never pops the last entry.
     */
    Stack<DriveId> folderStack = new Stack<DriveId>();
    /**
     * Disabled and relabelled each time a folder is listed.
     */
    Button downloadButton;
    private View loadingView;
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drive_file_list);
        loadingView = findViewById(R.id.driveLoading);
        emptyView = findViewById(R.id.empty);
        downloadButton = (Button) findViewById(R.id.downloadBtn);
        downloadButton.setEnabled(false);
        downloadButton.setOnClickListener(this);
        adapter = new DriveFileAdapter(this, this);
        ListView listView = (ListView) findViewById(R.id.driveList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Without a saved account, connecting waits until the base class's choice reaches
        // disconnectDrive.
        if (TextUtils.isEmpty(settings.getAccountName()))
            chooseAccount();
        else
            connectBrowser();
    }

    /** Browses with its own client, which stays connected while the screen is open. */
    private void connectBrowser() {
        // Replaces driveClient on each call, asks only for Drive.SCOPE_FILE and uses the saved
        // account name.
        driveClient = new GoogleApiClient.Builder(this).addApi(Drive.API).addScope(Drive.SCOPE_FILE)
                .setAccountName(settings.getAccountName()).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        driveClient.connect();
    }

    /** The base class's account choice ends here once the chosen account is saved. */
    @Override
    protected void disconnectDrive(GoogleApiClient apiClient) {
        // The base work runs first, then a new client connects with the account now saved.
        super.disconnectDrive(apiClient);
        connectBrowser();
    }

    @Override
    public void onConnected(Bundle bundle) {
        DriveFolder root = Drive.DriveApi.getRootFolder(driveClient);
        // The callback gets the root, its children and the folder title to look for.
        root.listChildren(driveClient).setResultCallback(new FolderMetadataCallback(this, root, "AllBackupRestore"));
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        onDriveConnectFailed();
        // Passing true hides the spinner and shows the empty view, so the screen does not stay in
        // its loading state.
        showLoading(true);
    }

    /** Lists a folder; the ticks of the folder left behind are dropped. */
    void loadFolder(DriveId folderId) {
        // Clearing here means one download never mixes files from two folders.
        checkedFiles.clear();
        downloadButton.setText(R.string.download);
        downloadButton.setEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // Asynchronous; the listing arrives in FileListCallback.
        Drive.DriveApi.getFolder(driveClient, folderId).listChildren(driveClient).setResultCallback(new FileListCallback(this));
    }

    void showLoading(boolean empty) {
        // The spinner is always hidden; the argument decides only the empty view.
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Metadata metadata = adapter.getItem(position);
        // Taps on files do nothing here.
        if (metadata.isFolder()) {
            currentFolderName = metadata.getTitle();
            // Pushed before loading so that Back can pop it.
            folderStack.push(metadata.getDriveId());
            loadFolder(metadata.getDriveId());
        }
    }

    @Override
    public void onBackPressed() {
        // For example, with stack [X, Y], Back pops Y and lists X; with one entry, Back leaves the
        // screen.
        if (folderStack.size() > 1) {
            folderStack.pop();
            loadFolder(folderStack.peek());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the download button has this listener, so any click starts DownloadTask.
        new DownloadTask(this, context).executeTask();
    }
}
