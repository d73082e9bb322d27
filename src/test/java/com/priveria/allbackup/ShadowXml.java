/*
 * Replaces android.util.Xml.parse under Robolectric with the JVM's SAX parser, which feeds the
 * given stream to the caller's ContentHandler.
 */
package com.priveria.allbackup;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * The host's part of Xml.parse: a device parses with its native Expat library, which the
 * Robolectric host lacks; here the JVM's own namespace-aware SAX parser does the same work.
 */
@Implements(Xml.class)
public class ShadowXml {
    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws IOException, SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // With namespace awareness on, the handler receives namespace URIs and local names in
            // its element callbacks.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            InputSource source = new InputSource(in);
            // Enum names use underscores where charset names use hyphens, so UTF_8 becomes UTF-8
            // and ISO_8859_1 becomes ISO-8859-1.
            source.setEncoding(encoding.name().replace('_', '-'));
            reader.parse(source);
        } catch (ParserConfigurationException e) {
            // Wrapping the configuration failure keeps the thrown exceptions to the two that
            // Xml.parse declares.
            throw new SAXException(e);
        }
    }
}
