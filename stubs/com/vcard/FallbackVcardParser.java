// Stand-in for the vCard library's fallback parser (outside code): the parser for older text,
// taking vCard 2.1 (quoted-printable, per-property charsets) as well as 3.0.
package com.vcard;

import ezvcard.VCardVersion;

public class FallbackVcardParser extends VcardParser {
    @Override
    boolean takes(VCardVersion version) {
        return version == VCardVersion.V2_1 || version == VCardVersion.V3_0;
    }
}
