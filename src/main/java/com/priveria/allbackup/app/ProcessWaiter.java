/*
 * Thread that blocks until the process exits, then stores its exit code and sets finished in the
 * shared ShellState. It writes while holding its own monitor, which runSuCommand also locks when
 * it sets exitCode. If interrupted, it returns without setting finished.
 */
package com.priveria.allbackup.app;

final class ProcessWaiter extends Thread {
    final Process process;
    final ShellState state;

    ProcessWaiter(Process process, ShellState shellState) {
        super();
        this.process = process;
        state = shellState;
    }

    @Override
    public final void run() {
        try {
            int exitcode = process.waitFor();
            synchronized (this) {
                state.exitCode = exitcode;
                state.finished = true;
            }
            return;
        } catch (InterruptedException interruptedexception) {
            return;
        }
    }
}
