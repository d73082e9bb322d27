/*
 * Reduces a phone number to its trailing digits so numbers in different formats can be compared.
 */
package com.priveria.allbackup.sms;

public final class PhoneNumberNormalizer {

    public static String lastNineDigits(String phoneNumber) {
        if (phoneNumber == null)
            return null;
        String normalizedStr = "";
        if (phoneNumber != null && !phoneNumber.equals("")) {
            for (int i = 0; i < phoneNumber.length(); i++) {
                char c = phoneNumber.charAt(i);
                if (Character.isDigit(c)) {
                    normalizedStr += c;
                }
            }
        }
        // Keeps the last nine digits: "+1 (555) 123-4567" gives 15551234567, trimmed to 551234567.
        // Input without digits gives an empty string.
        if (normalizedStr.length() > 9) {
            normalizedStr = normalizedStr.substring(normalizedStr.length() - 9, normalizedStr.length());
        }
        return normalizedStr;
    }
}
