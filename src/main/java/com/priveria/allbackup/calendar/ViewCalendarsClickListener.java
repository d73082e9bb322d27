/*
 * Handler for the view button of the calendar restore-completed dialog.
 */
package com.priveria.allbackup.calendar;

import android.content.DialogInterface;

/**
 * Dialog button that runs openDeviceCalendar, the same step the restore result and ad lead to.
 */
final class ViewCalendarsClickListener implements DialogInterface.OnClickListener {
    private final CalendarActivity activity;

    ViewCalendarsClickListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Goes through the static helper, which needs only the activity to start the calendar
        // intent.
        CalendarActivity.openDeviceCalendar(activity);
    }
}
