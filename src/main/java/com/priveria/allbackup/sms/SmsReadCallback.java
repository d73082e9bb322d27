/*
 * Receiver for readBackup: one call per parsed message, a cancellation poll per line, then a final
 * notice.
 */
package com.priveria.allbackup.sms;

public interface SmsReadCallback {
    void onMessage(SmsMessage message);
    void onReadFinished();
    boolean isCancelled();
}
