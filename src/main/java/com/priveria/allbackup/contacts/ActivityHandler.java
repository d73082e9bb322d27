/*
 * Drives the contacts viewer's screen from messages. Code 0 shows the waiting dialog. Code 1 is
 * sent once a page has loaded: it removes that dialog, puts the page text from the activity's
 * buffer into the text view, scrolls to the top and sets which paging buttons show. Any other code
 * is ignored.
 */
package com.priveria.allbackup.contacts;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.priveria.allbackup.restore.R;

final class ActivityHandler extends Handler
{
    final AllContactsActivity activity;

    ActivityHandler(AllContactsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void  handleMessage(Message msg)
    {
        if (msg.what == 0)
        {
            activity.showDialog(R.string.waiting);
        }
        else if (msg.what == 1)
        {
            activity.removeDialog(R.string.waiting);
            activity.textView.setText(activity.buffer.toString());
            activity.scrollView.scrollTo(0, 0);

            // Next is hidden when the following page would start past the last card. For
            // example, offset 101 with 150 cards gives 201 > 150, so it is hidden.
            if (activity.offset + 100 > activity.total)
                activity.nextButton.setVisibility(View.GONE);
            else
                activity.nextButton.setVisibility(View.VISIBLE);

            // Prev shows only from the second page on, since the first page has offset 1.
            if (activity.offset < 101)
                activity.prevButton.setVisibility(View.GONE);
            else
                activity.prevButton.setVisibility(View.VISIBLE);
        }
    }
}
