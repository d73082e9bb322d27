/*
 * Returns the checked paths to the caller: on click it puts selectedFiles under "files", sets
 * RESULT_OK and closes the picker. MyFileManager attaches it only in checkbox mode, where
 * selectedFiles exists.
 */
package com.priveria.allbackup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
    final MyFileManager activity;

    DeleteClickListener(final MyFileManager activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        final Intent intent = new Intent();
        final Bundle bundle = new Bundle();

        bundle.putStringArrayList("files", activity.selectedFiles);
        intent.putExtras(bundle);

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
