package com.priveria.allbackup.app;

import android.widget.TextView;

/**
 * Caches a row's two text views for reuse when the row is recycled.
 */
final class RowHolder {
    final AppLinkListAdapter owner;

    private RowHolder(AppLinkListAdapter appLinkListAdapter) {
        super();
        owner = appLinkListAdapter;
    }

    /**
     * The byte argument is ignored; it only selects this package-visible constructor.
     */
    RowHolder(AppLinkListAdapter appLinkListAdapter, byte ignored) {
        this(appLinkListAdapter);
    }

    TextView nameView;
    TextView numberView;
}
