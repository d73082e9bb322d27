package com.priveria.allbackup.restore;

final class ServiceCleanupThread extends Thread {
    final BackgroundService service;

    ServiceCleanupThread(BackgroundService backgroundService) {
        this.service = backgroundService;
    }

    @Override
    public final void run() {
        // refreshWakeTime always runs before the cleanup.
        service.refreshWakeTime();
        service.cleanStaleInstallUninstall();
    }
}
