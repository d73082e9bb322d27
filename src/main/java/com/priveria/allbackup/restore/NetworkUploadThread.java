/*
 * Single-use thread over a BackgroundService: it uploads that service's pending backups, then
 * calls stopIfIdle on the same service, in that order.
 */
package com.priveria.allbackup.restore;

final class NetworkUploadThread extends Thread {
    final BackgroundService service;

    NetworkUploadThread(BackgroundService backgroundService) {
        this.service = backgroundService;
    }

    @Override
    public final void run() {
        // A new connection uploads the pending backups, then the service stops if idle.
        BackgroundService.uploadPendingBackups(service);
        BackgroundService.stopIfIdle(service);
    }
}
