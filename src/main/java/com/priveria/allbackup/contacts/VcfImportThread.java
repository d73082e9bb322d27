/*
 * Imports the contacts in a vCard file on its own thread while holding a wake lock. run counts the
 * file's cards and sends message 200 with that count in arg1. It then parses the file with
 * VcardParser, and retries with FallbackVcardParser when the first parser rejects the file.
 * Finally it sends 202, with the device's contact count in arg1 and the state in arg2. onCancel,
 * as a dialog cancel listener, sets a flag and stops the current parser.
 */
package com.priveria.allbackup.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.support.v4.provider.DocumentFile;

import com.app.errors.AppException;
import com.app.errors.ConfigException;
import com.app.errors.ProcessException;
import com.app.errors.QuotaException;
import com.vcard.ImportListener;
import com.vcard.VcardListener;
import com.vcard.VcardParams;
import com.vcard.VcardParser;
import com.vcard.FallbackVcardParser;
import com.vcard.VcardSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class VcfImportThread extends Thread implements DialogInterface.OnCancelListener
{
    private DocumentFile file;
    private Context context = null;
    private Handler handler = null;
    /**
     * onCancel writes these fields on another thread and run reads them, so both are volatile.
     * onCancel reads parser to stop whichever parser is running.
     */
    private volatile boolean cancelled;
    private volatile VcardParser parser;
    /**
     * 0 while running, 1 cancelled, 2 completed, 3 failed. It is sent as arg2 of message 202.
     */
    private int state = 0;
    private PowerManager.WakeLock wakeLock;
    private ContentResolver resolver;

    public VcfImportThread(DocumentFile file, Context ctx, Handler msghandler)
    {
        this.file = file;
        context = ctx;
        handler = msghandler;
        resolver = context.getContentResolver();

        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "test");
    }

    /**
     * Counts all rows of the device's contacts table, fetching only the id column. It returns 0
     * when the query gives no cursor or throws.
     */
    private int countContacts()
    {
        int result = 0;

        try
        {
            ContentResolver cr = context.getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID}, null, null, null);

            if (cur != null)
            {
                result = cur.getCount();
                cur.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public static int countVcards(Context context, DocumentFile file)
    {
        BufferedReader reader = null;
        int counter = 0;

        try
        {
            InputStream is = context.getContentResolver().openInputStream(file.getUri());
            reader = new BufferedReader(new InputStreamReader(is));
            String line;

            while (true)
            {
                if ((line = reader.readLine()) == null)
                    break;

                // A line counts only if it starts with BEGIN:VCARD in that exact case. A line with
                // leading spaces or in lower case does not count, unlike VcardPageLoader's
                // whole-line test that ignores case.
                int index = line.indexOf("BEGIN:VCARD");

                if (index == 0)
                    ++counter;
            }

            is.close();
            reader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The reader is closed again here so that it is also closed when an exception occurs.
            // A second close of a BufferedReader has no effect. After an exception, the count
            // reached so far is returned.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return counter;
    }

    private boolean importFile(DocumentFile vcfFile)
    {
        String vcardCharset = "UTF-8";
        int vCardType = VcardSettings.getTypeFromName("default");
        AccountManager mAccountManager = AccountManager.get(context);
        Account[] accounts = mAccountManager.getAccountsByType("com.google");
        // The first account of type com.google goes into the parser parameters, or null when there
        // is none.
        Account account = accounts.length > 0 ? accounts[0] : null;

        VcardParams vcardParams = new VcardParams(vcardCharset, vcardCharset, vCardType, account);
        // vcardParams is passed below as the VcardListener, carrying this ImportListener with the
        // resolver and handler.
        vcardParams.setListener(new ImportListener(resolver, handler));

        try
        {
            // Only a failed parse returns false. A QuotaException is printed and the import still
            // counts as done.
            if (!parseFile(vcfFile, vcardCharset, vcardParams))
                return false;
        }
        catch (QuotaException e)
        {
            e.printStackTrace();
        }

        return true;
    }

    private boolean parseFile(DocumentFile file, String altCharSet, VcardListener listener) throws QuotaException
    {
        try
        {
            InputStream is = context.getContentResolver().openInputStream(file.getUri());
            parser = new VcardParser();

            try
            {
                // cancelled is passed by value, so a cancel after this call is not seen through
                // this argument. onCancel reaches a running parse through parser.cancel().
                parser.parse(is, altCharSet, listener, cancelled);
            }
            catch (ConfigException e)
            {
                // The first parser rejected the file, so it is read again with the fallback parser
                try
                {
                    is.close();
                }
                catch (IOException e1)
                {

                }

                is = context.getContentResolver().openInputStream(file.getUri());

                // The file is opened again from its start, because the first parser has already
                // read from the first stream.
                try
                {
                    // Assigned to the field before parsing, so onCancel now stops the fallback
                    // parser.
                    parser = new FallbackVcardParser();
                    parser.parse(is, altCharSet, listener, cancelled);
                }
                catch (ConfigException e1)
                {
                    // The outer catch below catches this AppException, so an unsupported version
                    // returns false.
                    throw new AppException("vCard with unspported version.");
                }
            }
            finally
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e1)
                    {

                    }
                }
            }
        }
        catch (ProcessException e)
        {
            return false;
        }
        catch (IOException e)
        {
            return false;
        }
        catch (AppException e)
        {
            return false;
        }

        return true;
    }

    @Override
    public final void finalize()
    {
        // Releases the lock if it is still held when the object is finalized. run releases it in
        // its own finally block.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        cancelled = true;
        state = 1;

        if (parser != null)
            parser.cancel();
    }

    @Override
    public final void run()
    {
        state = 0;
        wakeLock.acquire();

        try
        {
            if (file.exists())
            {
                // A file with no cards sets state 2 and returns. The finally block still sends
                // 202.
                int count = countVcards(context, file);
                if (count <= 0)
                {
                    state = 2;
                    return;
                }

                if (handler != null)
                    handler.sendMessage(handler.obtainMessage(200, count, 0));

                // A file that cannot be read or parsed ends the import as failed.
                if (!importFile(file))
                    state = 3;
            }

            // Keeps a cancel or a failure. Otherwise, including when the file does not exist, the
            // state becomes completed.
            if (state == 0)
                state = 2;
        }
        catch (Exception e)
        {
            // An exception skips the state update above, so 202 carries the state as it stood: 0,
            // unless a cancel or a failure had already set it.
            e.printStackTrace();
        }
        finally
        {
            wakeLock.release();
            // Counted after the lock is released. This count, not the number of imported cards,
            // becomes arg1 of message 202.
            int contactsCount = countContacts();
            // handler must be non-null here, because this message is sent without a check. arg2
            // is the state, 3 when the import failed.
            Message message = handler.obtainMessage(202, contactsCount, state);
            handler.sendMessage(message);
        }
    }
}
