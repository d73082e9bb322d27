// Stand-in for the vCard library's settings (outside code, not shipped with the app): a type name
// gives the vCard version that the composer writes. The vCard text itself is read and written by
// ez-vcard (com.googlecode.ez-vcard).
package com.vcard;

import ezvcard.VCardVersion;

public final class VcardSettings {
    public static final int TYPE_V21 = 0;
    public static final int TYPE_V30 = 1;

    private VcardSettings() {
    }

    /** "v21" or "v30"; any other name, such as "default", is vCard 3.0 (plain UTF-8 text). */
    public static int getTypeFromName(String name) {
        return "v21".equals(name) ? TYPE_V21 : TYPE_V30;
    }

    static VCardVersion versionOf(int type) {
        return type == TYPE_V21 ? VCardVersion.V2_1 : VCardVersion.V3_0;
    }
}
