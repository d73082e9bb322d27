// Stand-in for the vCard library's composer (outside code): reads each contact's rows from the
// contacts provider (name, nickname, phones, emails, addresses, organisation, notes, websites)
// and writes one vCard per contact to its ComposerOutput.
package com.vcard;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.FormattedName;

import java.io.IOException;

public class VcardComposer {
    private static final String[] DATA_COLUMNS = {Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4,
            Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10};

    private final Context context;
    final VCardVersion version;
    private ComposerOutput output;
    private Cursor contacts;
    private boolean aborted;

    public VcardComposer(Context context, String typeName) {
        this.context = context;
        this.version = VcardSettings.versionOf(VcardSettings.getTypeFromName(typeName));
    }

    public void setOutput(ComposerOutput output) {
        this.output = output;
    }

    /** Selects the contacts to write (selection on the contacts table, null for all). */
    public boolean prepare(String selection) {
        try {
            contacts = context.getContentResolver().query(Contacts.CONTENT_URI,
                    new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, selection, null, Contacts._ID);
        } catch (SecurityException e) {
            return false;
        }
        if (contacts == null)
            return false;
        contacts.moveToFirst();
        return true;
    }

    public int count() {
        return contacts == null ? 0 : contacts.getCount();
    }

    public boolean isDone() {
        return contacts == null || contacts.isAfterLast();
    }

    /** Writes the current contact and moves on; false on a write error or after abort(). */
    public boolean writeNext() {
        if (aborted || isDone())
            return false;
        try {
            output.write(compose(contacts.getLong(0), contacts.getString(1)));
        } catch (IOException e) {
            return false;
        }
        contacts.moveToNext();
        return true;
    }

    /** Ends the export: no further card is written. */
    public void abort() {
        aborted = true;
    }

    /** Closes the contacts and flushes and closes the output stream. */
    public void close() {
        if (contacts != null)
            contacts.close();
        contacts = null;
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private VCard compose(long contactId, String displayName) {
        VCard card = new VCard();
        // Name first: ez-vcard writes the properties in the order they were first added.
        ezvcard.property.StructuredName name = new ezvcard.property.StructuredName();
        card.setStructuredName(name);
        FormattedName fn = card.setFormattedName("");
        ezvcard.property.Organization org = null;
        String formattedName = displayName;
        Cursor c = context.getContentResolver().query(Data.CONTENT_URI, DATA_COLUMNS,
                Data.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String mime = c.getString(0);
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                        if (c.getString(1) != null)
                            formattedName = c.getString(1);
                        name.setGiven(c.getString(2));
                        name.setFamily(c.getString(3));
                        addIfSet(name.getPrefixes(), c.getString(4));
                        addIfSet(name.getAdditionalNames(), c.getString(5));
                        addIfSet(name.getSuffixes(), c.getString(6));
                    } else if (Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
                        card.setNickname(c.getString(1));
                    } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                        card.addTelephoneNumber(c.getString(1), phoneTypes(c.getInt(2), c.getString(3)));
                    } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                        card.addEmail(c.getString(1), emailTypes(c.getInt(2), c.getString(3)));
                    } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                        Address adr = new Address();
                        adr.setStreetAddress(c.getString(4));
                        adr.setPoBox(c.getString(5));
                        adr.setExtendedAddress(c.getString(6));
                        adr.setLocality(c.getString(7));
                        adr.setRegion(c.getString(8));
                        adr.setPostalCode(c.getString(9));
                        adr.setCountry(c.getString(10));
                        if (c.getInt(2) == StructuredPostal.TYPE_HOME)
                            adr.getTypes().add(AddressType.HOME);
                        else if (c.getInt(2) == StructuredPostal.TYPE_WORK)
                            adr.getTypes().add(AddressType.WORK);
                        card.addAddress(adr);
                    } else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                        if (org == null && (c.getString(1) != null || c.getString(5) != null)) {
                            org = card.setOrganization(nonNull(c.getString(1)));
                            addIfSet(org.getValues(), c.getString(5));
                        }
                        if (c.getString(4) != null)
                            card.addTitle(c.getString(4));
                    } else if (Note.CONTENT_ITEM_TYPE.equals(mime)) {
                        card.addNote(c.getString(1));
                    } else if (Website.CONTENT_ITEM_TYPE.equals(mime)) {
                        card.addUrl(c.getString(1));
                    }
                }
            } finally {
                c.close();
            }
        }
        fn.setValue(nonNull(formattedName));
        return card;
    }

    private static TelephoneType[] phoneTypes(int type, String label) {
        switch (type) {
            case Phone.TYPE_HOME:
                return new TelephoneType[]{TelephoneType.HOME};
            case Phone.TYPE_MOBILE:
                return new TelephoneType[]{TelephoneType.CELL};
            case Phone.TYPE_WORK:
                return new TelephoneType[]{TelephoneType.WORK};
            case Phone.TYPE_FAX_WORK:
                return new TelephoneType[]{TelephoneType.WORK, TelephoneType.FAX};
            case Phone.TYPE_FAX_HOME:
                return new TelephoneType[]{TelephoneType.HOME, TelephoneType.FAX};
            case Phone.TYPE_PAGER:
                return new TelephoneType[]{TelephoneType.PAGER};
            case Phone.TYPE_CUSTOM:
                if (label != null)
                    return new TelephoneType[]{TelephoneType.get(label)};
            default:
                return new TelephoneType[]{TelephoneType.VOICE};
        }
    }

    private static EmailType[] emailTypes(int type, String label) {
        switch (type) {
            case Email.TYPE_HOME:
                return new EmailType[]{EmailType.HOME};
            case Email.TYPE_WORK:
                return new EmailType[]{EmailType.WORK};
            case Email.TYPE_MOBILE:
                return new EmailType[]{EmailType.get("cell")};
            case Email.TYPE_CUSTOM:
                if (label != null)
                    return new EmailType[]{EmailType.get(label)};
            default:
                return new EmailType[]{EmailType.INTERNET};
        }
    }

    private static void addIfSet(java.util.List<String> list, String value) {
        if (value != null && !value.isEmpty())
            list.add(value);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
