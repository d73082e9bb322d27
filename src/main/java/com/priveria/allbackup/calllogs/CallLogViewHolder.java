package com.priveria.allbackup.calllogs;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Plain holder for one list row's number, date, duration and type-icon views, tied to the adapter
 * passed in.
 */
final class CallLogViewHolder {
    CallLogViewHolder(CallLogAdapter logAdapter) {
        this.logAdapter = logAdapter;
    }

    TextView numberText;

    final CallLogAdapter logAdapter;
    ImageView typeIcon;

    TextView durationText;
    TextView dateText;
}
