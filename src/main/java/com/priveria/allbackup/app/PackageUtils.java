/*
 * Static helpers for app backups: finding APK files under a DocumentFile folder, reading their
 * package info, installing an APK through su and restoring its data folder, reading installed app
 * details, formatting sizes and sorting entry lists. The backup lookups share one path: files,
 * gathered by collectApks or given by the caller, are read by PackageManager.getPackageArchiveInfo
 * through the filesystem path from BackupUtils.getFilePath. Files it cannot read throw inside a
 * try and are skipped. installApk runs pm install through runSuCommand first, then copies the data
 * and changes its owner and mode through the given RootShell, with findAppUid in between.
 */
package com.priveria.allbackup.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.priveria.allbackup.restore.BackupUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class PackageUtils {
    /**
     * Rebuilds backups from every APK under folder and returns the number of keys it ends with.
     * Each key is the package name with the version code appended, so "com.example.app" and 12
     * give "com.example.app12", and two files with the same package and version keep only the
     * later one in list order. lastModified is not filled in here, so it stays 0.
     */
    public static int indexApks(DocumentFile folder, Context context, HashMap<String, BackupPackageInfo> backups) {
        PackageManager packagemanager = context.getPackageManager();
        List<DocumentFile> apkFiles = new ArrayList<>();
        collectApks(folder, apkFiles);
        // The map is cleared after the walk whatever it finds, so a folder with no APKs leaves it
        // empty and returns 0.
        backups.clear();
        for (DocumentFile apkFile : apkFiles) {
            try {
                PackageInfo packageinfo = packagemanager.getPackageArchiveInfo(BackupUtils.getFilePath(apkFile), 0);
                BackupPackageInfo backuppackageinfo = new BackupPackageInfo();
                backuppackageinfo.packageName = packageinfo.packageName;
                backuppackageinfo.versionCode = packageinfo.versionCode;
                backuppackageinfo.versionName = packageinfo.versionName;
                backuppackageinfo.file = apkFile;
                backups.put(packageinfo.packageName + packageinfo.versionCode, backuppackageinfo);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return backups.size();
    }

    /**
     * Returns the exit code of the pm install step only; the data restore after it never changes
     * that value. -r replaces an installed app and -d allows a lower version code. pm is given the
     * file's path while it is named 1.apk, and the original name is put back before the data
     * folder path is worked out.
     */
    public static int installApk(RootShell rootshell, String packageName, DocumentFile apkFile) {
        String originalName = apkFile.getName();
        apkFile.renameTo("1.apk");
        int result = runSuCommand("pm install -r -d " + shellQuote(BackupUtils.getFilePath(apkFile)));
        apkFile.renameTo(originalName);
        if (result == 0) {
            String apkPath = BackupUtils.getFilePath(apkFile);
            File file = new File(apkPath);
            // Restore the app's data folder stored next to the APK, then fix its owner and mode
            if ((new File(file.getParent() + "/" + packageName)).exists()) {
                String dataPath = file.getParent() + "/" + packageName;
                // cp -r copies the folder named after the package into /data/data, so it lands at
                // /data/data/<package>; owner and mode are changed only if this copy returns 0.
                if (rootshell.execute(new String[] { "cd /data/data/com.priveria.allbackup.restore/files", "busybox cp -r -f " + shellQuote(dataPath) + " /data/data" }) == 0) {
                    // The uid lookup writes its copy of packages.list to a file named tmp beside
                    // the APK.
                    String uid = findAppUid(rootshell, packageName, file.getParent() + "/tmp");
                    // Gives the restored tree the app's uid as both owner and group, e.g.
                    // "10123.10123", then sets mode 700, so only the app itself can read it.
                    rootshell.execute(new String[] { "cd /data/data/com.priveria.allbackup.restore/files", String.format("busybox chown -R %s %s", new Object[] {
                        shellQuote(uid + "." + uid), shellQuote("/data/data/" + packageName)
                    }) });
                    rootshell.execute(new String[] { "cd /data/data/com.priveria.allbackup.restore/files", String.format("busybox chmod -R 700 %s", new Object[] {
                        shellQuote("/data/data/" + packageName)
                    }) });
                }
            }
        }
        return result;
    }

    /**
     * Returns the version code of the first entry in AppFragment.appList with this package name,
     * or -1 when the list is null or nothing matches.
     */
    public static int findVersionCode(String packageName) {
        int i = -1;
        
        if (AppFragment.appList != null)   {
        	for (int j = 0; j < AppFragment.appList.size(); j++)
            {
                if (packageName.equals(AppFragment.appList.get(j).packageName))  {
                    i = AppFragment.appList.get(j).versionCode;
                    break;
                }
            }
        }

         return i;
    }

    /**
     * Runs through a plain sh process with stderr merged into stdout and returns the status from
     * waitFor. It stays 255 if starting, writing or waiting throws, and becomes -1 only on
     * NumberFormatException; the process is destroyed in every case.
     */
    public static int runShellCommands(String... commands) {
        int i = 255;
        Process process = null;
        try {
            process = (new ProcessBuilder()).command("sh").redirectErrorStream(true).start();
            DataOutputStream dataoutputstream = new DataOutputStream(process.getOutputStream());
            for (int j = 0; j <= 0; j++) {
                dataoutputstream.writeBytes(commands[0] + "\n");
            }
            dataoutputstream.writeBytes("exit\n");
            dataoutputstream.flush();
            i = process.waitFor();
        } catch (NumberFormatException numberformatexception) {
            numberformatexception.printStackTrace();
            i = -1;
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (process != null)
                process.destroy();
        }
        return i;
    }

    /**
     * Returns null if getPackageInfo fails, for example when the package is not installed; an
     * exception after that returns the entry with only the fields set so far. The size is the APK
     * file's length in bytes, formatted by formatSize.
     */
    public static InstalledPackageInfo loadInstalledApp(Context context, String packageName) {
        InstalledPackageInfo installedpackageinfo = null;
        try {
            PackageManager packagemanager = context.getPackageManager();
            PackageInfo packageinfo = packagemanager.getPackageInfo(packageName, 0);
            installedpackageinfo = new InstalledPackageInfo();
            installedpackageinfo.label = packageinfo.applicationInfo.loadLabel(packagemanager).toString();
            installedpackageinfo.packageName = packageinfo.packageName;
            installedpackageinfo.versionName = packageinfo.versionName;
            installedpackageinfo.versionCode = packageinfo.versionCode;
            installedpackageinfo.apkPath = packageinfo.applicationInfo.publicSourceDir;
            if ((packageinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                installedpackageinfo.isSystem = true;
            installedpackageinfo.apkSize = (new File(installedpackageinfo.apkPath)).length();
            installedpackageinfo.sizeText = formatSize(installedpackageinfo.apkSize);
            long installTime = (new File(installedpackageinfo.apkPath)).lastModified();
            // firstInstallTime exists from API 9 (Gingerbread); older releases keep the APK file's
            // modification time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                installTime = packageinfo.firstInstallTime;

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Install time in milliseconds goes into lastModified, so the ModifiedTime comparators
            // order installed apps by it.
            installedpackageinfo.lastModified = installTime;
            installedpackageinfo.installDate = format.format(new Date(installTime));
            

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return installedpackageinfo;
    }

    /**
     * Bytes below 1024, kilobytes below 1048576 (0x100000), megabytes from there, with one decimal
     * place: 512 gives "512B", 1536 gives 1536/1024 = "1.5KB", and 3000000 gives 2.86 rounded to
     * "2.9MB".
     */
    public static String formatSize(long size) {
        String text;
        if (size < 1024L)
            text = (new StringBuilder()).append(size).append("B").toString();
        else
        if (size >= 1024L && size < 0x100000L)
            text = (new StringBuilder()).append((new DecimalFormat("#.0")).format((double)size / 1024D)).append("KB").toString();
        else
            text = (new StringBuilder()).append((new DecimalFormat("#.0")).format((double)size / 1048576D)).append("MB").toString();
        return text;
    }
    /**
     * Copies /data/system/packages.list through the root shell to listPath and reads that copy
     * with ordinary file access. It returns the second whitespace-separated field of the first
     * line whose first field equals packageName, or null when no line matches or reading fails.
     */
    private static String findAppUid(RootShell rootshell, String packageName, String listPath) {
        rootshell.execute(new String[] {
            "cd /data/data/com.priveria.allbackup.restore/files", "cat /data/system//packages.list > " + shellQuote(listPath)
        });
        File file = new File(listPath);
        String uid = null;
        try {
            DataInputStream datainputstream = new DataInputStream(new FileInputStream(file));
            // Each line of packages.list starts with the package name followed by its uid
            while (true) {
                String line = datainputstream.readLine();
                if (line == null) {
                    uid = null;
                    break;
                }
                // A line such as "com.example.app 10123 0" splits into fields, and the second,
                // "10123", is returned.
                String[] parts = line.split("\\s+");
                if (parts[0].equals(packageName)) {
                    uid = parts[1];
                    break;
                }
            }
            datainputstream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return uid;
    }
    
    /**
     * Keeps only the given files whose archive declares packageName, and stamps each with the
     * file's lastModified. Mode 4 then sorts the result oldest file first.
     */
    public static List<BackupPackageInfo> findBackupsFor(Context context, String packageName, List<DocumentFile> files) {
        PackageManager packagemanager = context.getPackageManager();
        List<BackupPackageInfo> backups = new ArrayList<>();
        for (DocumentFile documentfile : files)
        {
            try
            {
                PackageInfo packageinfo = packagemanager.getPackageArchiveInfo(BackupUtils.getFilePath(documentfile), 0);
                if (!packageinfo.packageName.equals(packageName))
                    continue;
                BackupPackageInfo backuppackageinfo = new BackupPackageInfo();
                backuppackageinfo.packageName = packageinfo.packageName;
                backuppackageinfo.versionCode = packageinfo.versionCode;
                backuppackageinfo.versionName = packageinfo.versionName;
                backuppackageinfo.file = documentfile;
                backuppackageinfo.lastModified = documentfile.lastModified();
                backups.add(backuppackageinfo);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }

        sortBackups(backups, 4);
        return backups;
    }
     
    /**
     * Builds a file Uri from the document's filesystem path and starts whichever activity handles
     * ACTION_VIEW for the APK MIME type.
     */
    public static void openApkInstaller(Context context, DocumentFile documentfile) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        // Needed when context is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.fromFile(new File(BackupUtils.getFilePath(documentfile))), "application/vnd.android.package-archive");
        context.startActivity(i);
    }
    
    /**
     * Depth-first walk that appends each file whose name ends in .apk in any case, e.g.
     * "Notes.APK", descending into a directory before the next sibling. Nameless files are
     * skipped, a folder listing null or no children adds nothing, and list is appended to, never
     * cleared.
     */
    public static void collectApks(DocumentFile folder, List<DocumentFile> list) {
        DocumentFile[] files = folder.listFiles();
        if (files == null || files.length == 0)
            return;

        for (DocumentFile child : files)
        {
            if (child.isDirectory()) {
            	collectApks(child, list);
                continue;
            }

            String name = child.getName();
            if (!TextUtils.isEmpty(name) && name.toLowerCase().endsWith(".apk"))
                list.add(child);
        }
    }

    /**
     * Mode 4 picks ModifiedTimeAscComparator (oldest lastModified first) and 5
     * ModifiedTimeDescComparator (newest first); 0 to 3 pick the other comparators in the order
     * shown. Collections.sort is stable, so entries that compare equal keep their list order.
     */
    public static void sortInstalled(List<InstalledPackageInfo> list, int sortMode) {
        Comparator comparator = null;
        switch (sortMode)
        {
        default:
            break;

        case 0:
            comparator = new AppNameComparator();
            break;

        case 1:
            comparator = new AppNameReverseComparator();
            break;

        case 2:
            comparator = new AppSizeComparator();
            break;

        case 3:
            comparator = new AppSizeReverseComparator();
            break;

        case 4:
            comparator = new ModifiedTimeAscComparator();
            break;

        case 5:
            comparator = new ModifiedTimeDescComparator();
            break;
        }
        Collections.sort(list, comparator);
    }
    /**
     * Same mode numbers as sortInstalled; findBackups and findBackupsFor both pass 4.
     */
    public static void sortBackups(List<BackupPackageInfo> list, int sortMode) {
        Comparator comparator = null;
        switch (sortMode)
        {
        default:
            break;

        case 0:
            comparator = new AppNameComparator();
            break;

        case 1:
            comparator = new AppNameReverseComparator();
            break;

        case 2:
            comparator = new AppSizeComparator();
            break;

        case 3:
            comparator = new AppSizeReverseComparator();
            break;

        case 4:
            comparator = new ModifiedTimeAscComparator();
            break;

        case 5:
            comparator = new ModifiedTimeDescComparator();
            break;
        }
        Collections.sort(list, comparator);
    }
    /**
     * Copies the whole stream into the document in reads of 102400 bytes (100 KB), opening it in
     * "wt" mode so an existing file is truncated first. Returns true only after every byte is
     * written and flushed, and an error while copying gives false. A failure to open the source,
     * or an IOException while closing, goes to the caller.
     */
    public static boolean copyUriToFile(Context context, Uri uri, DocumentFile documentfile) throws IOException {
        boolean flag = false;
        BufferedInputStream bufferedinputstream = null;
        InputStream inputstream = context.getContentResolver().openInputStream(uri);
        OutputStream outputstream = null;
        BufferedOutputStream bufferedoutputstream = null;
        try {
            bufferedinputstream = new BufferedInputStream(inputstream);
            outputstream = context.getContentResolver().openOutputStream(documentfile.getUri(), "wt");
            bufferedoutputstream = new BufferedOutputStream(outputstream);
            byte buffer[] = new byte[102400];
            do {
                int i = bufferedinputstream.read(buffer);
                if (i == -1)
                    break;
                bufferedoutputstream.write(buffer, 0, i);
            } while (true);
            bufferedoutputstream.flush();
            flag = true;

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (bufferedinputstream != null)
                bufferedinputstream.close();
            if (bufferedoutputstream != null)
                bufferedoutputstream.close();
            if (outputstream != null)
                outputstream.close();
            if (inputstream != null)
                inputstream.close();
        }
        return flag;
    }
    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen), so the shell reads it as one literal word: it's becomes 'it'\''s'. A null
     * value becomes the text 'null'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Runs one command in a su shell while a ProcessWaiter thread sets finished and exitCode when
     * su exits. This thread polls available() and reads lines: the first line starting with
     * RESULT_MESSAGES[1] gives 0, one starting with entry 0, 2 or 3 gives -1, and either one ends
     * the loop at once. Otherwise the result is the exit code the waiter stored, and any
     * IOException gives -1.
     */
    private static int runSuCommand(String command) {
        final ShellState state = new ShellState();
        state.exitCode = 0;
        state.finished = false;
        try {
            Process process = (new ProcessBuilder()).command("su").redirectErrorStream(true).start();
            try {
                DataInputStream datainputstream = new DataInputStream(process.getInputStream());
                DataOutputStream dataoutputstream = new DataOutputStream(process.getOutputStream());
                dataoutputstream.writeBytes(command + "\n");
                dataoutputstream.writeBytes("exit\n");
                dataoutputstream.flush();
                Thread waiter = new ProcessWaiter(process, state);
                waiter.start();
                // Read output until the process has ended and its output is read, or a known result
                // message appears
                while (!state.finished || datainputstream.available() > 0)
                {
                    if (datainputstream.available() > 0)
                    {
                        String line = datainputstream.readLine();
                        if (line.indexOf(RootShell.RESULT_MESSAGES[0]) == 0)
                        {
                            // Locking the waiter takes the same monitor ProcessWaiter.run holds
                            // while writing state, so the two writes cannot interleave.
                            synchronized (waiter)
                            {
                                state.exitCode = -1;
                            }
                            break;
                        }
                        if (line.indexOf(RootShell.RESULT_MESSAGES[1]) == 0)
                        {
                            synchronized (waiter)
                            {
                                state.exitCode = 0;
                            }
                            break;
                        }
                        if (line.indexOf(RootShell.RESULT_MESSAGES[2]) == 0 || line.indexOf(RootShell.RESULT_MESSAGES[3]) == 0)
                        {
                            synchronized (waiter)
                            {
                                state.exitCode = -1;
                            }
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                state.exitCode = -1;
            } finally {
                process.destroy();
            }
        } catch (IOException e) {
            e.printStackTrace();
            state.exitCode = -1;
        }

        return state.exitCode;
    }

    /**
     * Like findBackupsFor, but gathers the APK files itself from the folder
     * BackupUtils.getCategoryFolder returns for 5.
     */
    public static List<BackupPackageInfo> findBackups(Context context, String packageName) {
        PackageManager packagemanager = context.getPackageManager();
        List<BackupPackageInfo> backups = new ArrayList<>();
        List<DocumentFile> apkFiles = new ArrayList<>();
        DocumentFile folder = BackupUtils.getCategoryFolder(context, 5);

        collectApks(folder, apkFiles);
        for (DocumentFile documentfile : apkFiles)
        {
            try
            {
                PackageInfo packageinfo = packagemanager.getPackageArchiveInfo(BackupUtils.getFilePath(documentfile), 0);
                if (!packageinfo.packageName.equals(packageName))
                    continue;
                BackupPackageInfo backuppackageinfo = new BackupPackageInfo();
                backuppackageinfo.packageName = packageinfo.packageName;
                backuppackageinfo.versionCode = packageinfo.versionCode;
                backuppackageinfo.versionName = packageinfo.versionName;
                backuppackageinfo.file = documentfile;
                backuppackageinfo.lastModified = documentfile.lastModified();
                backups.add(backuppackageinfo);
            }
            catch (Exception e2)
            {
        	e2.printStackTrace();
            }
        }


        sortBackups(backups, 4);
        return backups;
    }
}
