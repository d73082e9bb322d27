/*
 * Holds one app's package name, display label and store link for the list.
 */
package com.priveria.allbackup.app;

public final class AppLink {
	public String packageName;
	public String label;
	public String marketLink;
}
