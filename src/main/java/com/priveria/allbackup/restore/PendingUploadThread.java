/*
 * Wraps one call to BackgroundService.uploadPendingBackups; unlike NetworkUploadThread it never
 * asks the service to stop afterwards.
 */
package com.priveria.allbackup.restore;

/**
 * Runs uploadPendingBackups on its own thread instead of the caller's.
 */
final class PendingUploadThread extends Thread
{

	PendingUploadThread(BackgroundService service)
    {
        super();
        this.service = service;
    }

    public final void run()
    {
        BackgroundService.uploadPendingBackups(service);
    }

    final BackgroundService service;
}
