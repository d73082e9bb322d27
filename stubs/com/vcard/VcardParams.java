// Stand-in for the vCard library's import parameters (outside code): turns each parsed card into
// the contacts provider's data rows (name, nicknames, phones, emails, addresses, organisation,
// notes, websites) and hands them to the ImportListener with the target account (null = local).
// ez-vcard has already decoded the text, so the charsets and type are kept as given.
package com.vcard;

import android.accounts.Account;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import ezvcard.VCard;
import ezvcard.parameter.VCardParameter;
import ezvcard.property.Address;
import ezvcard.property.FormattedName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VcardParams implements VcardListener {
    private final String sourceCharset;
    private final String targetCharset;
    private final int type;
    private final Account account;
    private ImportListener listener;

    public VcardParams(String sourceCharset, String targetCharset, int type, Account account) {
        this.sourceCharset = sourceCharset;
        this.targetCharset = targetCharset;
        this.type = type;
        this.account = account;
    }

    public void setListener(ImportListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCard(VCard card) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        ezvcard.property.StructuredName n = card.getStructuredName();
        FormattedName fn = card.getFormattedName();
        String display = fn != null ? fn.getValue() : null;
        if (n != null || !TextUtils.isEmpty(display)) {
            ContentValues v = row(rows, StructuredName.CONTENT_ITEM_TYPE);
            if (n != null) {
                v.put(StructuredName.GIVEN_NAME, n.getGiven());
                v.put(StructuredName.FAMILY_NAME, n.getFamily());
                v.put(StructuredName.PREFIX, join(n.getPrefixes()));
                v.put(StructuredName.MIDDLE_NAME, join(n.getAdditionalNames()));
                v.put(StructuredName.SUFFIX, join(n.getSuffixes()));
                if (TextUtils.isEmpty(display))
                    display = join(java.util.Arrays.asList(n.getGiven(), n.getFamily()));
            }
            v.put(StructuredName.DISPLAY_NAME, display);
        }
        for (ezvcard.property.Nickname nick : card.getNicknames())
            for (String s : nick.getValues())
                row(rows, Nickname.CONTENT_ITEM_TYPE).put(Nickname.NAME, s);
        for (Telephone tel : card.getTelephoneNumbers()) {
            String number = tel.getText() != null ? tel.getText() : String.valueOf(tel.getUri());
            ContentValues v = row(rows, Phone.CONTENT_ITEM_TYPE);
            v.put(Phone.NUMBER, number);
            phoneType(v, types(tel.getTypes()));
        }
        for (ezvcard.property.Email email : card.getEmails()) {
            ContentValues v = row(rows, Email.CONTENT_ITEM_TYPE);
            v.put(Email.ADDRESS, email.getValue());
            emailType(v, types(email.getTypes()));
        }
        for (Address adr : card.getAddresses()) {
            ContentValues v = row(rows, StructuredPostal.CONTENT_ITEM_TYPE);
            v.put(StructuredPostal.STREET, adr.getStreetAddress());
            v.put(StructuredPostal.POBOX, adr.getPoBox());
            v.put(StructuredPostal.NEIGHBORHOOD, adr.getExtendedAddress());
            v.put(StructuredPostal.CITY, adr.getLocality());
            v.put(StructuredPostal.REGION, adr.getRegion());
            v.put(StructuredPostal.POSTCODE, adr.getPostalCode());
            v.put(StructuredPostal.COUNTRY, adr.getCountry());
            Set<String> t = types(adr.getTypes());
            v.put(StructuredPostal.TYPE, t.contains("home") ? StructuredPostal.TYPE_HOME
                    : t.contains("work") ? StructuredPostal.TYPE_WORK : StructuredPostal.TYPE_OTHER);
        }
        ezvcard.property.Organization org = card.getOrganization();
        List<Title> titles = card.getTitles();
        if (org != null || !titles.isEmpty()) {
            ContentValues v = row(rows, Organization.CONTENT_ITEM_TYPE);
            List<String> units = org != null ? org.getValues() : new ArrayList<String>();
            if (units.size() > 0 && !units.get(0).isEmpty())
                v.put(Organization.COMPANY, units.get(0));
            if (units.size() > 1)
                v.put(Organization.DEPARTMENT, units.get(1));
            if (!titles.isEmpty())
                v.put(Organization.TITLE, titles.get(0).getValue());
        }
        for (ezvcard.property.Note note : card.getNotes())
            row(rows, Note.CONTENT_ITEM_TYPE).put(Note.NOTE, note.getValue());
        for (Url url : card.getUrls())
            row(rows, Website.CONTENT_ITEM_TYPE).put(Website.URL, url.getValue());
        if (listener != null)
            listener.onEntry(account, rows);
    }

    private static ContentValues row(List<ContentValues> rows, String mimeType) {
        ContentValues v = new ContentValues();
        v.put(Data.MIMETYPE, mimeType);
        rows.add(v);
        return v;
    }

    private static Set<String> types(List<? extends VCardParameter> params) {
        Set<String> set = new HashSet<String>();
        for (VCardParameter p : params)
            set.add(p.getValue().toLowerCase());
        return set;
    }

    /** The one type that is none of the known ones, or null. */
    private static String label(Set<String> types, String... known) {
        Set<String> rest = new HashSet<String>(types);
        rest.removeAll(java.util.Arrays.asList(known));
        return rest.isEmpty() ? null : rest.iterator().next();
    }

    private static void phoneType(ContentValues v, Set<String> t) {
        int type;
        if (t.contains("fax"))
            type = t.contains("home") ? Phone.TYPE_FAX_HOME : Phone.TYPE_FAX_WORK;
        else if (t.contains("cell"))
            type = Phone.TYPE_MOBILE;
        else if (t.contains("pager"))
            type = Phone.TYPE_PAGER;
        else if (t.contains("work"))
            type = Phone.TYPE_WORK;
        else if (t.contains("home"))
            type = Phone.TYPE_HOME;
        else {
            String label = label(t, "voice", "pref", "msg", "text", "video", "bbs", "modem", "car", "isdn", "pcs");
            type = label == null ? Phone.TYPE_OTHER : Phone.TYPE_CUSTOM;
            v.put(Phone.LABEL, label);
        }
        v.put(Phone.TYPE, type);
    }

    private static void emailType(ContentValues v, Set<String> t) {
        int type;
        if (t.contains("home"))
            type = Email.TYPE_HOME;
        else if (t.contains("work"))
            type = Email.TYPE_WORK;
        else if (t.contains("cell"))
            type = Email.TYPE_MOBILE;
        else {
            String label = label(t, "internet", "pref", "x400");
            type = label == null ? Email.TYPE_OTHER : Email.TYPE_CUSTOM;
            v.put(Email.LABEL, label);
        }
        v.put(Email.TYPE, type);
    }

    private static String join(List<String> parts) {
        List<String> set = new ArrayList<String>();
        for (String p : parts)
            if (!TextUtils.isEmpty(p))
                set.add(p);
        return set.isEmpty() ? null : TextUtils.join(" ", set);
    }
}
