/*
 * Plain record for one SMS; date is epoch milliseconds.
 */
package com.priveria.allbackup.sms;

public final class SmsMessage {
    public String address;
    public String body;
    public String serviceCenter;
    public String contactName;
    public long date;
    public int type;
    public int read;
}
