/*
 * Static helpers that locate and create the backup folder tree and its files, convert between file
 * paths, file and content URIs and DocumentFile objects, and answer small device questions such as
 * network state and root binaries. getBackupRoot picks the root from the cached storage volumes,
 * saved preferences and fallbacks. getCategoryFolder builds a per-category subfolder under that
 * root, and backupExists and createBackupFile look up files there. getStorageVolumes caches the
 * volume list and sets storageRoot, which getDocumentPath needs to map paths on secondary volumes,
 * so it should run before content URIs from those volumes are resolved.
 */
package com.priveria.allbackup.restore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class BackupUtils {
	/**
	 * Cache filled on the first getStorageVolumes call and returned unchanged on every later call.
	 */
	public static ArrayList<String> storageVolumes;
	/**
	 * Root directory of the last non-primary volume found by getStorageVolumes; it is null until
	 * that method finds one, and getDocumentPath uses it for volumes other than primary.
	 */
	public static String storageRoot;
	
	/**
	 * Probes an existing directory by creating and deleting a file named 1.tmp inside it; for a
	 * missing path it instead returns whether mkdirs created it. An existing plain file yields
	 * false, and an IOException from the probe is printed and yields false.
	 */
	public static boolean isDirectoryWritable(String path){
		File f = new File(path);
		boolean canWrite = false;
		if(f.exists()){
			if(f.isDirectory()){
				File tmp = new File(f, "1.tmp");
				try{
					canWrite = tmp.createNewFile();
					if(canWrite){
						tmp.delete();
					}
				}catch(IOException e){e.printStackTrace();}
			}
		}else{
			canWrite = f.mkdirs();
		}
		return canWrite;
	}
	/**
	 * Compares the path with the primary external storage directory first as given, then in
	 * canonical form so symbolic links into that directory still count; a path outside it, or any
	 * error while resolving it, yields false.
	 */
	private static boolean isOnExternalStorage(String path){
		boolean onExternalStorage = true;
		String primaryExternalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		File f = new File(path);
		if(!f.getAbsolutePath().startsWith(primaryExternalStorage)){
			try{
				if(!f.getCanonicalPath().startsWith(primaryExternalStorage)){
					onExternalStorage = false;
				}
			}catch(Exception e){
				e.printStackTrace();
				onExternalStorage = false;
			}
		}
		return onExternalStorage;
	}
	/**
	 * Looks for, then creates, the folder named by getCategoryName under getBackupRoot. If neither
	 * gives a usable folder it repeats the lookup under the backup folder on primary external
	 * storage, and as a last resort builds the category directory with plain File calls. That last
	 * result is returned without checking that mkdirs succeeded, so it may not exist; an unknown
	 * category maps to an empty folder name.
	 */
	public static DocumentFile getCategoryFolder(Context context, int category){
		String folderName = getCategoryName(category);
		DocumentFile documentFile = null;
		DocumentFile root = getBackupRoot(context);
		if(root != null){
			DocumentFile tmp = root.findFile(folderName);
			if(tmp != null && tmp.isDirectory()){
				return tmp;
			}
			documentFile = root.createDirectory(folderName);
			if(documentFile != null && documentFile.exists()){
				return documentFile;
			}
		}
		//create from root path
		File saveFolder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.backup_folder_name));
		if(!saveFolder.exists()){
			saveFolder.mkdirs();
		}
		DocumentFile folder = DocumentFile.fromFile(saveFolder);
		documentFile = folder.findFile(folderName);
		// An entry with the category name that is not a directory is treated as missing, and
		// creation is attempted beside it.
		if(documentFile == null || !documentFile.isDirectory()){
			documentFile = folder.createDirectory(folderName);
			if(documentFile == null){
				saveFolder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.backup_folder_name));
				saveFolder = new File(saveFolder, folderName);
				if(!saveFolder.exists()){
					saveFolder.mkdirs();
				}
				documentFile = DocumentFile.fromFile(saveFolder);
			}
		}
		return documentFile;
	}
	/**
	 * Walks down from parent one level at a time: an entry whose getFilePath path equals the
	 * target is returned, otherwise the search recurses into the first directory whose path is a
	 * prefix of the target. Returns null when neither is found or the listing is null. Example:
	 * for target /x/a/b.xml it matches directory /x/a, then b.xml inside it.
	 */
	private static DocumentFile findFileByPath(DocumentFile parent, String pathToFind){
		DocumentFile[] files = parent.listFiles();
		DocumentFile verifiedFile = null;
		if(files != null){
			boolean shouldLoop = false;
			DocumentFile nextParent = null;
			//descend into the directory that contains the path
			for(DocumentFile f : files){
				String path = getFilePath(f);
				if(path.equals(pathToFind)){
					verifiedFile = f;
					break;
				}else {
					if(f.isDirectory()){
						if(pathToFind.startsWith(path)){
							shouldLoop = true;
							nextParent = f;
							break;
						}
					}
				}
			}
			if(shouldLoop && verifiedFile == null){
				return findFileByPath(nextParent, pathToFind);
			}else {
				return verifiedFile;
			}
		}
		return verifiedFile;
	}
	/**
	 * Maps category numbers 0 to 6 to folder names; any other number gives an empty string.
	 */
	public static String getCategoryName(int category){
		String categoryName = "";
		switch (category){
			case 0:
				categoryName = "sms";
				break;
            case 1:
                categoryName = "contacts";
                break;
			case 2:
				categoryName = "logs";
				break;
			case 3:
				categoryName = "bookmarks";
				break;
			case 4:
				categoryName = "calendars";
				break;
			case 5:
				categoryName = "apks";
				break; 
			case 6:
				categoryName = "applinks";
				break;
		}
		return categoryName;
	}
	/**
	 * Picks the largest unit the size reaches, dividing by 1024 per step and keeping one decimal;
	 * for example 1536 bytes gives 1.5KB, while 512 gives 512B with no decimal.
	 */
	public static String formatSize(long sizeInBytes){
		String size = "";
		if(sizeInBytes < 1024){
			size = sizeInBytes + "B";
		}else if(sizeInBytes >= 1024 && sizeInBytes < (1024 * 1024)){
			DecimalFormat format = new DecimalFormat("#.0");
			size = format.format((double)sizeInBytes / 1024d) + "KB";
		}else if(sizeInBytes >= (1024 * 1024) && sizeInBytes < (1024 * 1024 * 1024)){
			DecimalFormat format = new DecimalFormat("#.0");
			size = format.format((double)sizeInBytes / (1024d * 1024d)) + "MB";
		}else {
			DecimalFormat format = new DecimalFormat("#.0");
			size = format.format((double)sizeInBytes / (1024d * 1024d * 1024d)) + "GB";
		}
		return size;
	}
	/**
	 * Splits the document ID at colons into a volume and a relative path: primary:Backup/sms
	 * becomes the primary external storage directory plus /Backup/sms, while any other volume
	 * prefix is joined to storageRoot, so getStorageVolumes must have set it. A bare volume ID
	 * maps to the volume root.
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	private static String getDocumentPath(Uri uri){
		//only work on api >= 19
		String path = "";
		String[] pair = DocumentsContract.getDocumentId(uri).split(":");
		if("primary".equalsIgnoreCase(pair[0])){
			if(pair.length > 1){
				path = Environment.getExternalStorageDirectory() + "/" + pair[1];
			}else {
				path = Environment.getExternalStorageDirectory().getPath();
			}
		}else {
			//additional volumes
			if(pair.length > 1){
				path = storageRoot + "/" + pair[1];
			}else {
				path = storageRoot;
			}

		}
		return path;
	}
	/**
	 * Returns an empty string for null. File URIs give their own path, and content URIs are mapped
	 * through their document ID on Lollipop and later; older releases return the raw URI path.
	 */
	public static String getFilePath(DocumentFile file){
		String path = "";
		if(file == null){
			return  path;
		}
		if("file".equalsIgnoreCase(file.getUri().getScheme())){
			path = file.getUri().getPath();
		}else {
			//content
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				path = getDocumentPath(file.getUri());
			}else {
				path = file.getUri().getPath();
			}
		}
		return path;
	}
	/**
	 * Drops control characters below 0x1F except the newline 0xA, so tabs and carriage returns
	 * vanish, and replaces the five XML special characters with entities; for example a<b, a tab,
	 * then c becomes a&lt;bc. Null or empty input gives an empty string.
	 */
	public static String escapeXml(String str){
		String result  = "";
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			boolean isPrintableChar = c >= 0x1F || c == 0xA;
			if (isPrintableChar) {
				if (c == '<') {
					sb.append("&lt;");
				} else if (c == '>') {
					sb.append("&gt;");
				} else if (c == '&') {
					sb.append("&amp;");
				} else if (c == '\'') {
					sb.append("&apos;");
				} else if (c == '"') {
					sb.append("&quot;");
				} else {
					sb.append(c);
				}
			}
		}
		result = sb.toString();
		return result;
	}
	/**
	 * On KitKat and later the list holds the primary directory when it is mounted, then each
	 * app-specific external files directory not under it, with storageRoot set to that directory's
	 * volume root. Older releases list the canonical paths of the storage folder's writable
	 * entries. If /storage is missing, the list is returned early holding only the primary path
	 * when it is mounted, possibly empty, and skips the final fallback.
	 */
	public static ArrayList<String> getStorageVolumes(Context context){
		if(storageVolumes != null){
			return storageVolumes;
		}
		storageVolumes = new ArrayList<String>();
		String mainSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		File storageFolder = new File("");
		if(!storageFolder.exists()){
			//additional volumes
			storageFolder = new File("/storage");
			if(!storageFolder.exists()){
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
					storageVolumes.add(mainSdcardPath);
				}
				return storageVolumes;
			}
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				//primary volume
				storageVolumes.add(mainSdcardPath);
				//additional volumes
				File[] files = context.getExternalFilesDirs(null);
				if(files != null){
					for(File f : files){
						if(f != null){
							boolean isPrimaryVolume = false;
							try{
								// Checked both canonically and as given, so a directory reached
								// through a link under the primary path is still treated as
								// primary.
								isPrimaryVolume = f.getCanonicalPath().startsWith(mainSdcardPath);
							}catch(Exception e1){
								e1.printStackTrace();
								isPrimaryVolume = false;
							}
							if(f.getAbsolutePath().startsWith(mainSdcardPath)){
								isPrimaryVolume = true;
							}
							if(!isPrimaryVolume){
								storageVolumes.add(f.getAbsolutePath());
								// Four parent steps climb from Android/data/<package>/files to the
								// volume root; for /storage/ABCD-1234/Android/data/<package>/files
								// this gives /storage/ABCD-1234. With several secondary volumes
								// the last one wins.
								storageRoot = f.getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath();
							}
						}
					}
				}
			}
		}else {
			// Every writable entry is listed, the primary volume included; only the primary check
			// below decides storageRoot, so with several other volumes the last one listed wins.
			File[] files = storageFolder.listFiles();
			if(files != null){
				for(File f : files){
					try{
						if(f != null && f.exists()){
							boolean canWrite = false;
							canWrite = (f.canWrite());
							if(canWrite){
								String newPath = f.getCanonicalPath();
								storageVolumes.add(newPath);
								boolean isPrimaryVolume = false;
								try{
									isPrimaryVolume = f.getCanonicalPath().startsWith(mainSdcardPath);
								}catch(Exception e){
									e.printStackTrace();
									isPrimaryVolume = false;
								}
								if(f.getAbsolutePath().startsWith(mainSdcardPath)){
									isPrimaryVolume= true;
								}
								if(!isPrimaryVolume){
									// a volume outside the primary storage is taken as the storage root
									storageRoot = newPath;
								}
							}
						}
					}catch(IOException e){e.printStackTrace();}
				}
			}
		}
		// fall back to the primary storage when no volume was found
		if(storageVolumes.size() == 0){
			storageVolumes.add(mainSdcardPath);
		}
		return storageVolumes;
	}
	/**
	 * Copies the named asset into the app's private files directory under the same name, deleting
	 * any older copy first, in 1 KB chunks. IOExceptions are printed and swallowed, so a failed
	 * copy can leave a partial or missing file.
	 */
	public static void copyAsset(Context context, String sourceFilename){
		try{
			String destFilePath = context.getFilesDir() + "/" + sourceFilename;
			File f = new File(destFilePath);
			if(f.exists()){
				f.delete();
			}
			InputStream in = context.getAssets().open(sourceFilename);
			OutputStream out = new FileOutputStream(f);
			byte[] buffer = new byte[1024];
			int read = 0;
			while((read = in.read(buffer)) > 0){
				out.write(buffer, 0 , read);
			}
			out.flush();
			out.close();
			in.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	/**
	 * Reports true when an su binary exists in bin, xbin or sbin beneath the system root
	 * directory; it only tests that the file exists, not whether it runs.
	 */
	public static boolean isDeviceRooted(){
		String path = Environment.getRootDirectory().getPath().trim();

		String su = path + "/bin/su";
		File f = new File(su);
		boolean isRooted = f.exists();

		String xsu = path + "/xbin/su";
		f  = new File(xsu);
		isRooted = (isRooted || f.exists());

		String ssu = path + "/sbin/su";
		f  = new File(ssu);
		isRooted = (isRooted || f.exists());

		return isRooted;
	}
	/**
	 * True only when the category folder resolves and already holds an entry with exactly this
	 * name.
	 */
	public static boolean backupExists(Context context, String fileName, int category){
		boolean fileExists = false;
		DocumentFile backupFile = null;
		DocumentFile folder = getCategoryFolder(context, category);
		if(folder != null){
			backupFile = folder.findFile(fileName);
			if(backupFile != null && backupFile.exists()){
				fileExists = true;
			}
		}
		return fileExists;
	}
	/**
	 * Resolves the category folder and converts it with getFilePath, so a content-URI folder
	 * becomes a file-system path through its document ID.
	 */
	public static String getCategoryPath(Context context, int category){
		String path = getFilePath(getCategoryFolder(context, category));
		return path;
	}
	/**
	 * Turns a stored location into a file-system path: absolute paths pass through, file URIs give
	 * their path, and document content URIs are mapped by getDocumentPath on Lollipop and later.
	 * Empty input, other content URIs and older releases give null.
	 */
	public static String resolvePath(Context context, String path){
		String newPath = "";

		if(TextUtils.isEmpty(path)){
			return  null;
		}
		
		if(path.startsWith("/")){
			//file
			newPath = path;
		}else {
			//uri
			if("file".equalsIgnoreCase(Uri.parse(path).getScheme())){
				newPath = Uri.parse(path).getPath();
			}else {
				//content
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					if(DocumentsContract.isDocumentUri(context, Uri.parse(path))){
						newPath = getDocumentPath(Uri.parse(path));
					}else {
						newPath = null;
					}
					
				}else {
					newPath = null;
				}
			}
		}
		return newPath;
	}
	/**
	 * Formats the current time with the pattern from the default_date_format resource, in the
	 * default locale and time zone.
	 */
	public static String getTimestamp(Context context){
		SimpleDateFormat df = new SimpleDateFormat(context.getString(R.string.default_date_format));
		return df.format(new Date());
	}
	/**
	 * Returns an existing file of that name in the category folder or creates one; category 1 gets
	 * a vCard MIME type with .vcf removed from the name, and every other category gets XML with
	 * .xml removed. Returns null when the folder is missing or creation fails.
	 */
	public static DocumentFile createBackupFile(Context context, String fileName, int category){
		DocumentFile backupFile = null;
		//let put backup category by folder
		//we gonna save to somewhere on storage based on what category the backup file belong to
		DocumentFile folder = getCategoryFolder(context, category);
		if(folder != null && folder.exists()){
			backupFile = folder.findFile(fileName);
			if(backupFile == null || !backupFile.exists()){
				//create new
				// no need to pass category extension
				if(category == 1){
					backupFile = folder.createFile("text/x-vcard", fileName.replace(".vcf", ""));
				}else {
					backupFile = folder.createFile("text/xml", fileName.replace(".xml", ""));
				}
			}
		}
		return backupFile;
	}
	/**
	 * Builds a default path from the first storage volume that already holds the backup folder,
	 * else primary external storage, and lets the saved backup-folder preference override it. A
	 * saved tree URI takes precedence on Lollipop and later. If the chosen root is missing, not a
	 * directory or not writable, the backup folder on primary external storage is created and used
	 * instead.
	 */
	public static DocumentFile getBackupRoot(Context context){
		DocumentFile root = null;
		String defaultPath = "";
		String backupFolder = context.getString(R.string.backup_folder_name);

		//generate default path
		defaultPath = Environment.getExternalStorageDirectory().getPath() + "/" + backupFolder;
		ArrayList<String> paths = getStorageVolumes(context);
		// Volumes are tried in the order getStorageVolumes listed them, and the first with an
		// existing backup folder wins.
		for(int i=0; i < paths.size(); i++){
			try{
				File f = new File(paths.get(i) + "/" + backupFolder);
				if(f.exists()){
					//only one
					defaultPath = paths.get(i)  + "/" + backupFolder;
					break;
				}
			}catch(Exception e){e.printStackTrace();}
		}
		String backupRootPath = AppPreferences.getInstance(context).getBackupFolder(defaultPath);
		String treeUri = AppPreferences.getInstance(context).getBackupFolderUri("");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& !TextUtils.isEmpty(treeUri)){
			//LOLLIPOP and above
			root = DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
		}else {
			File backupFolderPath = new File(backupRootPath);
			if(!backupFolderPath.exists()){
				backupFolderPath.mkdirs();
			}
			root = DocumentFile.fromFile(backupFolderPath);
		}
		//when permission denied
		if(root == null || !root.exists() || !root.isDirectory() || !root.canWrite()){
			File reSaveFolder = new File(Environment.getExternalStorageDirectory(), backupFolder);
			
			if(!reSaveFolder.exists()){
				reSaveFolder.mkdirs();
			}
			root = DocumentFile.fromFile(reSaveFolder);
		}
		return root;
	}
	/**
	 * Turns a path or URI string into a DocumentFile: absolute paths and file URIs go through
	 * fromFile, and document content URIs on Lollipop and later through fromSingleUri. Empty
	 * input, other URIs, older releases and a failing fromSingleUri give null.
	 */
	public static DocumentFile toDocumentFile(Context context, String path){
		DocumentFile documentFile = null;
		if(TextUtils.isEmpty(path)){
			return null;
		}
		
		if(path.startsWith("/")){
			//filesystem
			File saveFolder = new File(path);
			documentFile = DocumentFile.fromFile(saveFolder);
		}else{
			//create from uri
			if("file".equalsIgnoreCase(Uri.parse(path).getScheme())){
				// force to use fromFile to have ability creating file
				File file = new File(Uri.parse(path).getPath());
				documentFile = DocumentFile.fromFile(file);
			}else {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
						&& DocumentsContract.isDocumentUri(context, Uri.parse(path))){
					try{
						documentFile = DocumentFile.fromSingleUri(context, Uri.parse(path));}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		return documentFile;
	}
	/**
	 * Returns the ConnectivityManager type constant of the active network when it is connected, or
	 * -1 otherwise.
	 */
	public static int getNetworkType(Context context) {
		int networkType = -1;
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cManager.getActiveNetworkInfo();
		if(ni != null && ni.isConnected()){
			networkType = ni.getType();
		}
        return networkType;
    }
	/**
	 * Paths on primary external storage become file-backed DocumentFiles directly. Elsewhere,
	 * Lollipop and later search the saved root tree URI with findFileByPath and return null when
	 * no tree is saved or nothing matches; older releases fall back to a file-backed DocumentFile.
	 */
	public static DocumentFile getDocumentFile(Context context, String path){
		DocumentFile f = null;
		if(isOnExternalStorage(path)){
			f = DocumentFile.fromFile(new File(path));
		}else {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				String mainFolderContentUri = AppPreferences.getInstance(context).getRootFolderUri("");
				DocumentFile rootTree = TextUtils.isEmpty(mainFolderContentUri) ? null : DocumentFile.fromTreeUri(context, Uri.parse(mainFolderContentUri));
				if(rootTree != null){
					return findFileByPath(rootTree, path);
				}else {
					return null;
				}
			}else {
				f = DocumentFile.fromFile(new File(path));
			}
		}
		return f;
	}
	/**
	 * True only when an active network exists and reports itself connected.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkConnected(Context context){
		boolean connected = false;
		ConnectivityManager cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cManager.getActiveNetworkInfo();
		if(ni != null && ni.isConnected()){
			connected = true;
		}
		return connected;
	}
	/**
	 * Returns true as soon as either of two fixed package names is installed; a missing package
	 * raises NameNotFoundException, which is printed before the next check runs.
	 */
	public static boolean isSocialAppInstalled(Context context){
        try{
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
        }
        try{
            context.getPackageManager().getPackageInfo("com.instagram.android", 0);
            return true;
        }catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
        return false;
    }
}
