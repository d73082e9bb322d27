/*
 * Replaces the process-wide uncaught exception handler with a singleton that gathers app version
 * data and every field of Build into a shared Properties object. It writes these with the stack
 * trace to a text file on external storage, opens the report screen with that file's path, then
 * kills the process. init must run first, since it supplies the context and remembers the previous
 * handler. When no report file is written, the crash goes to the previous handler instead.
 */
package com.priveria.allbackup.restore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Properties;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    /**
     * Shared by all crashes and never cleared, so an earlier value stays unless a later report
     * writes the same key.
     */
    private Properties reportData = new Properties();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private AppPreferences prefs;
    private static CrashHandler instance;
    /**
     * Lazily creates the single instance without locking; init is what installs it as the handler.
     */
    public static CrashHandler getInstance(){
        if(instance == null){
            instance = new CrashHandler();
        }
        return instance;
    }
    private CrashHandler(){}
    /**
     * Keeps the previously installed default handler so a crash can still be passed on when
     * reporting fails.
     */
    public final void init(Context ctx){
        context = ctx;
        // set up preferences
        prefs = AppPreferences.getInstance(context);
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    @Override
    public final void uncaughtException(Thread thread, Throwable error) {
        error.printStackTrace();
        // A failed report goes to the previous handler when there is one; otherwise, after a
        // written report or with no previous handler, the process waits two seconds and then kills
        // itself with exit code 10.
        if(!handleException(error) && defaultHandler != null){
            defaultHandler.uncaughtException(thread, error);
        }else {
            try{
                Thread.sleep(2 * 1000);
            }catch(InterruptedException e){
                Log.e("CrashHandler", "Error : " + e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /**
     * Returns true when the report file was written, after starting ReportErrorActivity with its
     * path in the file_name extra; a null error counts as handled without any report.
     */
    private boolean handleException(Throwable error){
        if(error == null){
            return true;
        }
        Context ctx = context;
        try{
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if(packageInfo != null){
                reportData.put("versionName" , packageInfo.versionName == null ? "not set" : packageInfo.versionName);
                reportData.put("versionCode", packageInfo.versionCode + "");
            }
        }catch (PackageManager.NameNotFoundException e) {
            Log.e("CrashHandler","Error while collect package info" + e);
        }
        // collect rest of data
        //dump field
        Field[] fields = Build.class.getDeclaredFields();
        for(Field field : fields){
            try{
                field.setAccessible(true);
                reportData.put(field.getName(), field.get(null) + "");
                Log.d("CrashHandler", field.getName() + " : " + field.get(null));
            }catch(Exception e){
                Log.e("CrashHandler","Error while collect crash info" + e);
            }
        }
        String path = saveCrashReport(error);
        if(path != null){
            //open the error report screen
            if(!TextUtils.isEmpty(path) && new File(path).exists()){
                Intent intent = new Intent(context, ReportErrorActivity.class);
                intent.putExtra("file_name", path);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    /**
     * Prints the error and then each cause in turn into one string stored under STACK_TRACE. It
     * then rewrites AllBackupRestore_error.txt at the root of external storage as key:value lines
     * in the iteration order of the Properties. Returns the absolute path, or null when the file
     * cannot be created or written.
     */
    private String saveCrashReport(Throwable error){
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        error.printStackTrace(printWriter);
        Throwable cause = error.getCause();
        while(cause != null){
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = stringWriter.toString();
        printWriter.close();
        reportData.put("STACK_TRACE", result);
        try {
            String path = Environment.getExternalStorageDirectory().getPath();
            // Create a file to dump our built properties.
            File dump = new File(path + "/"
                    + "AllBackupRestore" + "_error.txt");

            if (dump.exists()) {
                dump.delete();
            }

            if (dump.createNewFile()) {
                // Save the dump
                FileOutputStream output = new FileOutputStream(dump);
                Iterator<Object> keys = reportData.keySet().iterator();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    output.write((key + ":").getBytes());
                    output.write(reportData.getProperty(key).getBytes());
                    output.write("\n".getBytes());
                }
                output.flush();
                output.close();
                return dump.getAbsolutePath();
            }
        } catch (Exception e) {
            Log.e("CrashHandler","an error occured while writing report file..." + e);
        }
        return null;
    }
}
