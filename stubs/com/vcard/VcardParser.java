// Stand-in for the vCard library's parser (outside code): reads vCard text through ez-vcard and
// hands each card to the listener. It takes vCard 3.0; a card of another version ends the parse
// in ConfigException before any card is handed on, so the caller can try FallbackVcardParser.
package com.vcard;

import com.app.errors.ConfigException;
import com.app.errors.ProcessException;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.text.VCardReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class VcardParser {
    private volatile boolean cancelled;

    boolean takes(VCardVersion version) {
        return version == VCardVersion.V3_0;
    }

    /**
     * Reads every card of the text (in the given charset), then hands them on one by one. Returns
     * at once when cancelled is true or cancel() is called.
     */
    public void parse(InputStream in, String charset, VcardListener listener, boolean cancelled)
            throws IOException, ConfigException, ProcessException {
        if (cancelled || this.cancelled)
            return;
        VCardReader reader = new VCardReader(new InputStreamReader(in, Charset.forName(charset)));
        reader.setDefaultQuotedPrintableCharset(Charset.forName(charset));
        List<VCard> cards = new ArrayList<VCard>();
        VCard card;
        while ((card = reader.readNext()) != null) {
            if (this.cancelled)
                return;
            if (!takes(card.getVersion()))
                throw new ConfigException("vCard " + card.getVersion().getVersion() + " is not taken");
            cards.add(card);
        }
        if (cards.isEmpty())
            throw new ProcessException("no vCard in the text");
        for (VCard c : cards) {
            if (this.cancelled)
                return;
            listener.onCard(c);
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
