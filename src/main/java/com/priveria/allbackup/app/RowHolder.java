/*
 * Holds the two text views of one link row, so a reused row skips findViewById.
 */
package com.priveria.allbackup.app;

import android.widget.TextView;

final class RowHolder {
    final AppLinkListAdapter owner;

    RowHolder(AppLinkListAdapter appLinkListAdapter) {
        super();
        owner = appLinkListAdapter;
    }

    TextView nameView;
    TextView linkView;
}
