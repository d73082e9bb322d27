/*
 * Orders SmsMessage objects newest first: a date of 2000 sorts before 1000, and equal dates
 * compare as 0.
 */
package com.priveria.allbackup.sms;

import java.util.Comparator;

public final class MessageDateComparator implements Comparator {
    @Override
    public final int compare(Object message1, Object message2) {
        final SmsMessage m1 = (SmsMessage) message1;
        final SmsMessage m2 = (SmsMessage) message2;
        if (m1.date > m2.date) {
            return -1;
        } else if (m1.date < m2.date) {
            return 1;
        }
        return 0;
    }
}
