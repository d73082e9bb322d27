/*
 * Loads one page of up to 100 vCards from a backup file into AllContactsActivity's buffer in the
 * background, then sends message 1 to the activity's handler to show it. Cards are found by
 * counting BEGIN:VCARD lines. Reaching the end of the file stores the number of cards seen as the
 * activity's total.
 */
package com.priveria.allbackup.contacts;

import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.BaseAsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

final class VcardPageLoader extends BaseAsyncTask
{
    final AllContactsActivity activity;
    private int endIndex;
    private int startIndex;

    public VcardPageLoader(AllContactsActivity contactsView, int offs)
    {
        this.activity = contactsView;

        startIndex = offs;
        endIndex = startIndex + 100;
        activity.buffer.delete(0, activity.buffer.length());
    }

    // Copies the lines of the vCards numbered from startIndex up to endIndex into the activity's buffer
    private Void readPage(DocumentFile... params)
    {
        DocumentFile pFile = params[0];

        try
        {
            InputStream fis = activity.getContentResolver().openInputStream(pFile.getUri());
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            int i = 0;

            // Trace for offset 1: i becomes 1 at the first BEGIN line, and lines are copied while
            // i runs from 1 to 100. The 101st BEGIN line makes i 101 and stops the loop. Lines
            // before the first card are skipped.
            while (i < endIndex)
            {
                String str = reader.readLine();
                if (str == null)
                {
                    // With exactly 100 cards, page 1 reaches the end of the file with i at 100, so
                    // total becomes 100 and Next hides. With 101 cards the loop stops first and
                    // total is unchanged.
                    activity.total = i;
                    break;
                }
                else
                {
                    if (str.equalsIgnoreCase("BEGIN:VCARD"))
                        i++;

                    if (i >= startIndex && i < endIndex)
                    {
                        activity.buffer.append(str);
                        activity.buffer.append("\n");
                    }
                    else if (i >= endIndex)
                        break;
                }
            }

            reader.close();
        }
        catch (Exception e)
        {
            // Whatever was copied before the error stays in the buffer, and onPostExecute still
            // sends message 1.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        return readPage((DocumentFile[])params);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    protected final void onProgressUpdate(Object[] values)
    {
        String[] results = (String[]) values;
        if (!isCancelled())
            activity.buffer.append(results[0]);
    }
}
