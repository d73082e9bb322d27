/*
 * Drives the calendar screen, CalendarActivity, through Robolectric and checks the results. Each
 * test puts calendars and events into the calendar provider that setUp registers, then clicks a
 * screen button. It answers the dialogs and the file picker with the JobTestSupport helpers.
 * Finally it checks the XML written, the provider's rows or the message shown. The insert, work
 * and event helpers build the starting rows, and file writes a backup in the shape the screen
 * itself produces. rows reads a table back in _id order, so expected strings can rely on insert
 * order. setUp has to run first, because it clears the singletons, grants the permissions and
 * registers the provider that every other helper reaches through the content resolver.
 */
package com.priveria.allbackup.calendar;

import static com.priveria.allbackup.calllogs.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.android.providers.calendar.CalendarProvider;
import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.R;
import com.priveria.allbackup.restore.ads.NativeAdDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** The calendar screen's jobs, from its buttons, on calendars and events put into the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    /**
     * Passed to button() to press the positive (OK) button of the latest alert dialog.
     */
    private static final int OK = DialogInterface.BUTTON_POSITIVE;
    /**
     * file() writes this declaration as the first line, so the root element sits on the second
     * line, where the backup test looks for it with split("\n")[1].
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Only AppPreferences is cleared here, because null means there is no second singleton.
        // The four permissions let the screen read and write both the calendar and the backup
        // folder without asking.
        app = reset(null, "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
    }

    /**
     * pairs alternate column name and value, and each value is stored as its String form, so 700
     * goes in as "700". An odd-length list throws at pairs[i + 1]. The result is the new row's id,
     * parsed from the last segment of the URI the provider returns.
     */
    private long insert(String table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return ContentUris.parseId(app.getContentResolver().insert(Uri.parse("content://com.android.calendar/" + table), v));
    }

    /**
     * The fixed values here are the ones the backup test expects to see again as XML attributes.
     * The restore tests rely on this calendar already being present under the account and name
     * "Work".
     */
    private long work() {
        return insert("calendars", "account_name", "me@example.com", "account_type", "com.google", "name", "Work",
                "calendar_displayName", "Work", "ownerAccount", "me@example.com", "calendar_color", -16776961,
                "calendar_access_level", 700, "calendar_timezone", "UTC", "sync_events", 1);
    }

    /**
     * Each event lasts 1000 ms, so event(cal, "Dentist", 1000L) ends at 2000. The caller's
     * calendar id ties the event to that calendar.
     */
    private long event(long calendar, String title, long start) {
        return insert("events", "calendar_id", calendar, "title", title, "dtstart", start, "dtend", start + 1000,
                "eventTimezone", "UTC", "allDay", 0, "hasAlarm", 1, "eventStatus", 1);
    }

    /** The rows of a table as "column=value" lists, for the columns asked. */
    private String rows(String table, String... columns) {
        // The projection is exactly the asked columns, so c.getString(i) lines up with columns[i].
        // Sorting by "_id" keeps rows in insert order. A null value prints as "null", and an empty
        // table gives "".
        Cursor c = app.getContentResolver().query(Uri.parse("content://com.android.calendar/" + table), columns,
                null, null, "_id");
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < columns.length; i++) {
                // For example, two events give
                // "title=Dentist,calendar_id=1;title=Party,calendar_id=2;", with one ';' closing
                // each row.
                s.append(i == 0 ? "" : ",").append(columns[i]).append('=').append(c.getString(i));
            }
            s.append(';');
        }
        c.close();
        return s.toString();
    }

    private CalendarActivity start() {
        // setup() runs create, start and resume, so the buttons exist and any dialogs can appear
        // before a test clicks anything.
        return Robolectric.buildActivity(CalendarActivity.class).setup().get();
    }

    private String count(CalendarActivity a, int n) {
        // Builds the expected text of the currentCount view, using the same format string and app
        // label the screen uses, with n items.
        return a.getString(R.string.current_count, a.getString(R.string.app_calendar), n);
    }

    /**
     * The name is typed without ".xml", and the tests then read "<name>.xml", so the screen adds
     * the extension. If a file of that name already exists, the next dialog is the overwrite
     * question, not the job.
     */
    private void backUp(CalendarActivity a, String name) {
        a.findViewById(R.id.mCalBackupButton).performClick();
        ((EditText) latest().findViewById(R.id.edit_filename)).setText(name);
        button(OK);
    }

    /**
     * The count attribute is written as given and is not derived from records. Each record is
     * expected to end in "\n\t", so the closing tag falls where the screen's own output puts it.
     */
    private static File file(String name, int events, String records) throws Exception {
        return write(new File(category(4), name), HEAD + "<allCalendars count=\"" + events + "\">\n\t" + records
                + "</allCalendars>");
    }

    @Test
    public void backUpWritesCalendarsEventsAndTheirChildren() throws Exception {
        // The fixtures are one calendar with two events: Dentist gets a reminder and an attendee,
        // and Lunch gets an alert. Every child table appears in the output.
        long cal = work();
        long dentist = event(cal, "Dentist", 1000L);
        long lunch = event(cal, "Lunch", 5000L);
        insert("reminders", "event_id", dentist, "method", 1, "minutes", 10);
        insert("attendees", "event_id", dentist, "attendeeEmail", "bob@example.com", "attendeeName", "Bob",
                "attendeeRelationship", 1, "attendeeType", 1, "attendeeStatus", 1);
        long alert = insert("calendar_alerts", "event_id", lunch, "begin", 5000L, "end", 6000L, "alarmTime", 4700L,
                "notifyTime", 0, "state", 1, "minutes", 5);
        CalendarActivity a = start();
        backUp(a, "cal");
        done(a.getString(R.string.calendars_backup_completed));
        File file = new File(category(4), "cal.xml");
        String xml = read(file);
        // The count is 2, the number of events, not the number of calendars or child rows.
        assertEquals("<allCalendars count=\"2\">", xml.split("\n")[1]);
        assertTrue(xml.contains("<Calendar _id=\"" + cal + "\" account_name=\"me@example.com\" account_type=\"com.google\""
                + " name=\"Work\" calendar_displayName=\"Work\" ownerAccount=\"me@example.com\" color=\"-16776961\""
                + " calendar_access_level=\"700\" calendar_timezone=\"UTC\" sync_events=\"1\" />"));
        assertTrue(xml.contains("<Events _id=\"" + lunch + "\" calendar_id=\"" + cal + "\" title=\"Lunch\""));
        assertTrue(xml.contains("<Attendees event_id=\"" + dentist + "\" attendeeEmail=\"bob@example.com\""));
        assertTrue(xml.contains("<CalendarAlerts _id=\"" + alert + "\" event_id=\"" + lunch + "\" state=\"1\" minutes=\"5\""
                + " begin=\"5000\" end=\"6000\" alarmTime=\"4700\" notifyTime=\"0\" />"));
        // Dentist's reminder is the last record before the closing tag, which shows reminders are
        // written after the other tables.
        assertTrue(xml.contains("event_id=\"" + dentist + "\" method=\"1\" minutes=\"10\" />\n\t</allCalendars>"));
        // The screen's last-backup line reports the same number of items as the count attribute.
        assertTrue(text(a, R.id.lastBackupText).endsWith("(2 items)"));
        // The Others button of the completion dialog must open the share chooser for the file just
        // written.
        latest().findViewById(R.id.btnOthers).performClick();
        assertShared(a, file);
        // The scheduled backup writes the same file.
        assertTrue(CalendarBackup.backupCalendarsToXml(app));
        assertEquals(xml, read(new File(Uri.parse(AppPreferences.getInstance(app).getLastAutoBackupCalendarsFile()).getPath())));
    }

    @Test
    public void anExistingNameIsOverwrittenAfterAsking() throws Exception {
        // The existing file holds "stale", so any change to it shows that the backup really
        // overwrote it.
        File old = write(new File(category(4), "old.xml"), "stale");
        event(work(), "Dentist", 1000L);
        CalendarActivity a = start();
        backUp(a, "old");
        // Because the name exists, the screen asks first and quotes the full file name with its
        // extension.
        assertEquals(a.getString(R.string.backup_file_exist, "old.xml"), message());
        button(OK);
        done(a.getString(R.string.calendars_backup_completed));
        assertTrue(read(old).contains("<allCalendars count=\"1\">"));
    }

    @Test
    public void backUpThatCannotOpenItsFileSaysItFailed() throws Exception {
        // Making "old.xml" a directory means the name exists, so the overwrite question appears,
        // but the file can't be opened for writing.
        new File(category(4), "old.xml").mkdirs();
        event(work(), "Dentist", 1000L);
        CalendarActivity a = start();
        backUp(a, "old");
        button(OK);
        // Waits on the activity's own progressDialog field, since no success dialog will appear to
        // wait for.
        await(() -> a.progressDialog == null);
        assertEquals(a.getString(R.string.backup_failed), message());
        // A failed backup leaves the last-backup line without an item count.
        assertFalse(text(a, R.id.lastBackupText).contains("items"));
    }

    @Test
    public void backUpRefusesAnEmptyNameAndACalendarWithoutEvents() throws Exception {
        work();
        CalendarActivity a = start();
        // A name of only a space is refused with a toast, so the screen trims the name before
        // checking it.
        backUp(a, " ");
        assertEquals(a.getString(R.string.filename_empty), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.mCalBackupButton).performClick();
        // On reopening, the dialog offers a default name in the form calendars_<something>.xml.
        assertTrue(((EditText) latest().findViewById(R.id.edit_filename)).getText().toString().matches("calendars_.+\\.xml"));
        button(OK);
        // A calendar with no events counts as nothing to back up, and category(4) stays empty.
        assertEquals(a.getString(R.string.no_new_calendars_to_backup), message());
        assertEquals(0, category(4).list().length);
    }

    @Test
    public void restoreCreatesMissingCalendarsSkipsKnownEventsAndKeepsChildrenWithTheirEvents() throws Exception {
        long cal = work();
        event(cal, "Dentist", 1000L);
        // The remaining attributes for the Dentist record, all empty or zero, so that only its
        // title and start decide whether it is already on the device.
        String ev = " description=\"\" eventLocation=\"\" eventTimezone=\"UTC\" allDay=\"0\" duration=\"\" deleted=\"0\""
                + " exdate=\"\" exrule=\"\" rdate=\"\" rrule=\"\" hasAlarm=\"1\" eventStatus=\"1\" selfAttendeeStatus=\"0\""
                + " organizer=\"\" hasAttendeeData=\"0\" accessLevel=\"0\" availability=\"0\" />\n\t";
        // Party sets every event column to a value that differs from the defaults. Any column the
        // restore drops or changes would therefore show up in the comparison below.
        String[] fields = {"title", "Party", "description", "Cake", "eventLocation", "Home", "eventTimezone", "UTC",
                "allDay", "1", "dtstart", "5000", "dtend", "6000", "duration", "P1H", "deleted", "0", "exdate", "20200101",
                "exrule", "FREQ=YEARLY", "rdate", "20200202", "rrule", "FREQ=DAILY", "hasAlarm", "1", "eventStatus", "2",
                "selfAttendeeStatus", "3", "organizer", "o@example.com", "hasAttendeeData", "1", "accessLevel", "2",
                "availability", "1"};
        // columns keeps the field order, so rows("events", columns) prints Party's row in the same
        // order as partyRow.
        String[] columns = new String[fields.length / 2];
        StringBuilder partyXml = new StringBuilder("<Events _id=\"21\" calendar_id=\"8\"");
        StringBuilder partyRow = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            columns[i / 2] = fields[i];
            partyXml.append(' ').append(fields[i]).append("=\"").append(fields[i + 1]).append('"');
            partyRow.append(i == 0 ? "" : ",").append(fields[i]).append('=').append(fields[i + 1]);
        }
        // The file holds two calendars. Calendar 7 has the same account and name as the existing
        // Work calendar, and calendar 8, Home, has no account. Event 20 repeats the device's
        // Dentist event. Event 21, Party, belongs to Home. Both events have an attendee and a
        // reminder, and Party has an alert, all keyed by the ids in the file.
        File file = file("in.xml", 2,
                "<Calendar _id=\"7\" account_name=\"me@example.com\" account_type=\"com.google\" name=\"Work\""
                + " calendar_displayName=\"Work\" ownerAccount=\"me@example.com\" color=\"0\" calendar_access_level=\"700\""
                + " calendar_timezone=\"UTC\" sync_events=\"1\" />\n\t"
                + "<Calendar _id=\"8\" account_name=\"\" account_type=\"\" name=\"Home\" calendar_displayName=\"Home\""
                + " ownerAccount=\"\" color=\"-65536\" calendar_access_level=\"700\" calendar_timezone=\"UTC\" sync_events=\"1\" />\n\t"
                + "<Events _id=\"20\" calendar_id=\"7\" title=\"Dentist\" dtstart=\"1000\" dtend=\"2000\"" + ev
                + partyXml + " />\n\t"
                + "<Attendees event_id=\"20\" attendeeEmail=\"bob@example.com\" attendeeName=\"Bob\" attendeeRelationship=\"1\""
                + " attendeeStatus=\"1\" attendeeType=\"1\" />\n\t"
                + "<Attendees event_id=\"21\" attendeeEmail=\"cy@example.com\" attendeeName=\"Cy\" attendeeRelationship=\"1\""
                + " attendeeStatus=\"1\" attendeeType=\"1\" />\n\t"
                + "<CalendarAlerts _id=\"1\" event_id=\"21\" state=\"0\" minutes=\"5\" begin=\"5000\" end=\"6000\""
                + " alarmTime=\"4700\" notifyTime=\"0\" />\n\t"
                + "<Reminders _id=\"1\" event_id=\"20\" method=\"1\" minutes=\"10\" />\n\t"
                + "<Reminders _id=\"2\" event_id=\"21\" method=\"1\" minutes=\"15\" />\n\t");
        CalendarActivity a = start();
        a.findViewById(R.id.mRestoreButton).performClick();
        pick(a, file);
        done(a.getString(R.string.calendars_restore_completed));
        // Work is not duplicated and keeps its own colour, -16776961, instead of the file's 0.
        // Home is added, and its empty account_name comes back as null.
        assertEquals("name=Work,account_name=me@example.com,calendar_color=-16776961;name=Home,account_name=null,"
                + "calendar_color=-65536;", rows("calendars", "name", "account_name", "calendar_color"));
        // Assumes the provider gives the new calendar the next id after the existing one.
        long home = cal + 1;
        assertEquals("title=Dentist,calendar_id=" + cal + ";title=Party,calendar_id=" + home + ";",
                rows("events", "title", "calendar_id"));
        // Every field of a new event comes back as the file holds it.
        assertEquals(partyRow.toString(), rows("events", columns).split(";")[1]);
        // For example, rows gives "_id=1;_id=2;", split(";")[1] is "_id=2", and substring(4)
        // removes "_id=" to leave the new id, 2.
        long party = Long.parseLong(rows("events", "_id").split(";")[1].substring(4));
        // Only Party's children come back, and they are re-keyed from the file's 21 to Party's new
        // id. The Dentist event is skipped, and so are its reminder and attendee.
        assertEquals("event_id=" + party + ",minutes=15;", rows("reminders", "event_id", "minutes"));
        assertEquals("event_id=" + party + ",attendeeName=Cy;", rows("attendees", "event_id", "attendeeName"));
        assertEquals("event_id=" + party + ",alarmTime=4700;", rows("calendar_alerts", "event_id", "alarmTime"));
        // The count now covers the existing Dentist event plus the restored Party.
        assertEquals(count(a, 2), text(a, R.id.currentCount));
        // Its button opens the device's calendar.
        assertTrue(started(a, Intent.ACTION_VIEW).getData().toString().startsWith("content://com.android.calendar/time/"));
    }

    @Test
    public void restoreKeepsEachCalendarOfAnAccountApart() throws Exception {
        long cal = work();
        // The shared attributes for both calendars, which carry the same account. Only the name
        // attribute, added before this, tells them apart.
        String cal2 = " account_name=\"me@example.com\" account_type=\"com.google\" calendar_displayName=\"\" ownerAccount=\"\""
                + " color=\"0\" calendar_access_level=\"700\" calendar_timezone=\"UTC\" sync_events=\"1\" />\n\t";
        File file = file("two.xml", 2, "<Calendar _id=\"7\" name=\"Work\"" + cal2 + "<Calendar _id=\"8\" name=\"Family\"" + cal2
                + "<Events _id=\"20\" calendar_id=\"7\" title=\"Review\" dtstart=\"1000\" />\n\t"
                + "<Events _id=\"21\" calendar_id=\"8\" title=\"Picnic\" dtstart=\"5000\" />\n\t");
        CalendarActivity a = start();
        a.findViewById(R.id.mRestoreButton).performClick();
        pick(a, file);
        done(a.getString(R.string.calendars_restore_completed));
        // The existing Work calendar is matched by name within the account, and Family becomes a
        // new row.
        assertEquals("_id=" + cal + ",name=Work;_id=" + (cal + 1) + ",name=Family;", rows("calendars", "_id", "name"));
        // Each event follows its own calendar: Review joins the existing Work calendar, and Picnic
        // joins the new Family.
        assertEquals("title=Review,calendar_id=" + cal + ";title=Picnic,calendar_id=" + (cal + 1) + ";",
                rows("events", "title", "calendar_id"));
    }

    @Test
    public void restoreOfADamagedFileDoesNotSayItCompleted() throws Exception {
        // The second event's dtstart is "soon", not a number, so reading that record fails after
        // the first event has been processed.
        File file = file("bad.xml", 2, "<Calendar _id=\"7\" name=\"Home\" />\n\t"
                + "<Events _id=\"20\" calendar_id=\"7\" title=\"Review\" dtstart=\"1000\" />\n\t"
                + "<Events _id=\"21\" calendar_id=\"7\" title=\"Picnic\" dtstart=\"soon\" />\n\t");
        CalendarActivity a = start();
        a.findViewById(R.id.mRestoreButton).performClick();
        pick(a, file);
        // The count reaches 1 because Review was inserted before the failure. Waiting on the count
        // shows the job has finished.
        await(() -> text(a, R.id.currentCount).equals(count(a, 1)));
        // A failed restore never shows the success dialog, which is a NativeAdDialog.
        assertFalse(latest() instanceof NativeAdDialog);
        assertEquals("title=Review;", rows("events", "title"));
    }

    @Test
    public void restoreRefusesAFileWithNoEvents() throws Exception {
        // A file whose count is 0 and that has no records is refused before anything is written,
        // so no calendar is created either.
        File file = file("empty.xml", 0, "");
        CalendarActivity a = start();
        a.findViewById(R.id.mRestoreButton).performClick();
        pick(a, file);
        assertEquals(a.getString(R.string.calendars_file_with_no_events), message());
        assertEquals("", rows("calendars", "_id"));
    }

    @Test
    public void sendUploadsToTheDriveOrShares() throws Exception {
        File file = file("send.xml", 0, "");
        // Upload is possible only with an account name stored. item(0) chooses uploading and
        // item(1) chooses sharing in the list dialog that follows the picker.
        AppPreferences.getInstance(app).setAccountName("me@example.com");
        CalendarActivity a = start();
        a.findViewById(R.id.mSendButton).performClick();
        pick(a, file);
        item(0);
        done(a.getString(R.string.upload_finished));
        // The uploaded copy must match the local file byte for byte, under the "calendars" folder.
        assertEquals(read(file), read(drive("calendars", "send.xml")));
        a.findViewById(R.id.mSendButton).performClick();
        pick(a, file);
        item(1);
        assertShared(a, file);
    }

    @Test
    public void deleteBackupsRemovesOnlyTheTickedFiles() throws Exception {
        File one = file("one.xml", 0, "");
        File two = file("two.xml", 0, "");
        CalendarActivity a = start();
        a.findViewById(R.id.mDeleteBackupsButton).performClick();
        // A null file with one ticked entry gives the picker's multi-file result, so only one.xml
        // is named for deletion.
        pick(a, null, one);
        assertFalse(one.exists());
        assertTrue(two.exists());
        assertEquals(a.getString(R.string.delete_backup_completed), message());
    }

    @Test
    public void deleteAllEventsAfterTwoConfirmations() throws Exception {
        // Work gets Dentist with a reminder. Home is added with only a name, and gets Party.
        long cal = work();
        insert("reminders", "event_id", event(cal, "Dentist", 1000L), "method", 1, "minutes", 10);
        event(insert("calendars", "name", "Home"), "Party", 5000L);
        final CalendarActivity a = start();
        a.findViewById(R.id.mDeleteButton).performClick();
        button(OK);
        // The first OK leads to a second confirmation. Only the second OK starts the deletion.
        assertEquals(a.getString(R.string.calendars_delete_confirm_text), message());
        button(OK);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text(a, R.id.currentCount).equals(count(a, 0));
            }
        });
        // Events and their reminders are gone from both calendars, so both tables print as "".
        assertEquals("", rows("events", "_id") + rows("reminders", "_id"));
        // Both calendars remain, because only events are deleted.
        assertEquals(2, rows("calendars", "_id").split(";").length);
    }
}
