/*
 * Runs whenever a file row's checkbox changes. It reads the row's Metadata from the checkbox tag,
 * adds or removes its DriveId in the shared checkedFiles map, then refreshes the download button.
 */
package com.priveria.allbackup.restore;

import android.widget.CompoundButton;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;

/**
 * Keeps activity.checkedFiles in step with the checkboxes, mapping each checked row's DriveId to
 * its title.
 */
final class DriveFileCheckListener implements CompoundButton.OnCheckedChangeListener {

    final DriveFileAdapter adapter;

    DriveFileCheckListener(DriveFileAdapter adapter) {
        this.adapter = adapter;

    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        Metadata metadata = (Metadata) buttonView.getTag();
        DriveId driveId = metadata.getDriveId();

        if (isChecked) {
            // The containsKey guards make repeated events harmless; a duplicate check leaves the
            // stored title unchanged.
            if (!adapter.activity.checkedFiles.containsKey(driveId)) {
                adapter.activity.checkedFiles.put(driveId, metadata.getTitle());
            }
        } else if (adapter.activity.checkedFiles.containsKey(driveId)) {
            adapter.activity.checkedFiles.remove(driveId);
        }
        // While anything is checked, the button is enabled and shows the label followed by the
        // count, e.g. (3). With nothing checked, it shows the bare label and is disabled.
        if (adapter.activity.checkedFiles.size() > 0) {
            adapter.activity.downloadButton.setEnabled(true);
            adapter.activity.downloadButton.setText(adapter.context.getString(R.string.download) + "(" + adapter.activity.checkedFiles.size() + ")");
        } else {
            adapter.activity.downloadButton.setText(adapter.context.getString(R.string.download));
            adapter.activity.downloadButton.setEnabled(false);
        }
    }
}
