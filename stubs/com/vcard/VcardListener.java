// Stand-in for the vCard library's parse listener (outside code): receives each card read.
package com.vcard;

import ezvcard.VCard;

public interface VcardListener {
    void onCard(VCard card);
}
