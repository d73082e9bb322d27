/*
 * Plain holder for one call log row's fields.
 */
package com.priveria.allbackup.calllogs;

public final class CallLogEntry {
    public long date;
    public long duration;
    public int isNew;
    public String name;
    public String number;
    public int type;
}
