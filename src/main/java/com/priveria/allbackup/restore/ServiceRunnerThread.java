package com.priveria.allbackup.restore;

/**
 * Runs access$4800 on its own thread instead of the caller's.
 */
final class ServiceRunnerThread extends Thread
{

	ServiceRunnerThread(BackgroundService service)
    {
        super();
        this.service = service;
    }

    public final void run()
    {
        BackgroundService.access$4800(service);
    }

    final BackgroundService service;
}
