package com.priveria.allbackup.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.support.v4.provider.DocumentFile;

import com.vcard.ComposerOutput;
import com.vcard.VcardComposer;

import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * Writes contacts to the file as vCards on its own thread. It reports message 100 with the card
 * total in arg1, 101 per card written, and 102 with the written count in arg1 and the state in
 * arg2.
 */
public final class VcfExportThread extends Thread implements DialogInterface.OnCancelListener
{
    private DocumentFile file;
    private Context context = null;
    private Handler handler = null;
    private boolean cancelled = false;
    /**
     * 0 means running, 1 cancelled, 2 completed and 3 failed.
     */
    private int state = 0;
    private PowerManager.WakeLock wakeLock;
    private int count = 0;
    private boolean phonesOnly = false;

    public VcfExportThread(DocumentFile file, Context ctx, Handler handler, boolean phonesOnly)
    {
        this.file = file;
        context = ctx;
        this.handler = handler;
        this.phonesOnly = phonesOnly;

        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // Keeps the device awake for the whole export. finalize releases the lock if it is still
        // held.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "test");
    }

    @Override
    public final void finalize()
    {
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Called from the dialog side. run checks the flag before each card, so a cancel takes
        // effect between cards.
        cancelled = true;
        state = 1;
    }

    @Override
    public final void run()
    {
        wakeLock.acquire();
        state = 0;
        VcardComposer composer = null;

        try
        {
            OutputStream output;

            try
            {
                output = context.getContentResolver().openOutputStream(file.getUri(), "wt");
            }
            catch (FileNotFoundException e)
            {
                // Returning here still runs the finally block: the lock is released and 102 is
                // sent with count 0.
                state = 3;
                return;
            }

            composer = new VcardComposer(context, "default");
            composer.setOutput(new ComposerOutput(composer, output));

            // When the flag is set, only contacts that have a phone number are exported
            if (!composer.prepare(phonesOnly ? ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1" : null))
            {
                composer.abort();
                state = 3;
                return;
            }

            int total = composer.count();
            // An empty selection counts as a failure, not as a completed export.
            if (total <= 0)
            {
                state = 3;
                return;
            }

            if (handler != null)
                handler.sendMessage(handler.obtainMessage(100, total, 0));

            while (true)
            {
                if (composer.isDone())
                {
                    state = 2;
                    return;
                }

                if (cancelled)
                {
                    state = 1;
                    return;
                }

                // writeNext returning false ends the loop with abort and state 3.
                if (!composer.writeNext())
                    break;

                if (handler != null)
                    handler.sendMessage(handler.obtainMessage(101));

                count++;
            }

            composer.abort();
            state = 3;
        }
        finally
        {
            // Runs on every exit path, so the UI always gets 102 and can dismiss its progress
            // dialog. arg2 is the state, 3 when the export failed.
            if (composer != null)
                composer.close();

            wakeLock.release();

            if (handler != null)
                handler.sendMessage(handler.obtainMessage(102, count, state));
        }
    }
}
