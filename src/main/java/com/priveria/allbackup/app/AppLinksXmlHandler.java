/*
 * SAX handler that turns each applink element into an AppLink. startElement creates the link from
 * the name and link attributes, and endElement hands that same object to the callback, so a link
 * is delivered only once its element closes. Other elements are ignored, a missing attribute
 * leaves its field null, and packageName is never set here.
 */
package com.priveria.allbackup.app;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

public final class AppLinksXmlHandler extends DefaultHandler2 {
    private AppLinkCallback listener;

    public AppLinksXmlHandler(AppLinkCallback callback) {
        listener = callback;
    }

    @Override
    public final void endDocument() {
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        if (localName.equals("applink") && listener != null) {
            listener.onAppLink(currentLink);
        }
    }

    @Override
    public final void startDocument() {
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (localName.equals("applink")) {
            currentLink = new AppLink();
            currentLink.label = attributes.getValue("name");
            currentLink.marketLink = attributes.getValue("link");
        }
    }

    private AppLink currentLink;
}
