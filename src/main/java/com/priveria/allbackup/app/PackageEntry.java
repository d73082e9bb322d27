/*
 * Fields shared by installed apps and backup APKs; the ModifiedTime comparators sort on
 * lastModified, and selected starts false.
 */
package com.priveria.allbackup.app;

public class PackageEntry {

	public String label;
	public String packageName;
	public String versionName;
	public String sizeText;
	public String installDate;
	public int versionCode;
	public long lastModified;
	public long apkSize;
    public boolean selected = false;
   
}
