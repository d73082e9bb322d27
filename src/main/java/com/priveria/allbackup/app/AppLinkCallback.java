/*
 * Receives each AppLink as it is parsed; AppLinksXmlHandler calls it once per closed applink
 * element.
 */
package com.priveria.allbackup.app;

public interface AppLinkCallback {

	void onAppLink(AppLink link);

}
