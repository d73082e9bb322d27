// Stand-in for the vCard library's composer output (outside code): writes each card of its
// composer to a stream as UTF-8 vCard text, through ez-vcard.
package com.vcard;

import ezvcard.VCard;
import ezvcard.io.text.VCardWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class ComposerOutput {
    private final VCardWriter writer;

    public ComposerOutput(VcardComposer composer, OutputStream out) {
        writer = new VCardWriter(new OutputStreamWriter(out, Charset.forName("UTF-8")), composer.version);
        writer.setAddProdId(false);
    }

    void write(VCard card) throws IOException {
        writer.write(card);
    }

    /** Flushes and closes the stream. */
    void close() throws IOException {
        writer.close();
    }
}
