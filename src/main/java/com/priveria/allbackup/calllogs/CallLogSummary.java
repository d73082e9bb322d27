/*
 * Per-number call count with the first-seen number and name.
 */
package com.priveria.allbackup.calllogs;

public final class CallLogSummary {
    public int count;
    public String name;
    public String number;
}
