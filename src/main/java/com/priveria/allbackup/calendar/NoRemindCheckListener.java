/*
 * Stores the don't-remind checkbox of the calendar completion dialog in the activity's shared
 * preferences object.
 */
package com.priveria.allbackup.calendar;

import android.widget.CompoundButton;

final class NoRemindCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final CalendarActivity activity;

    NoRemindCheckListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Inverted: checking the box turns the backup-completed dialog off, and unchecking turns
        // it on.
        activity.settings.setShowUploadRemind(!isChecked);
    }
}
