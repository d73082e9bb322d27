/*
 * Plain holder for one conversation row; querySmsByThreads includes the threadId of an item only
 * when its selected flag is true.
 */
package com.priveria.allbackup.sms;

public final class ConversationItem {
    public boolean selected = false;
    public String address;
    public String contactName;
    public String body;
    public long lastDate;
    public int messageCount;
    public long threadId;
}
