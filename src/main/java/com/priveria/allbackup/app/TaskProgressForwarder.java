/*
 * Passes each parsed link to its LoadLinksTask as one progress update, and drops links once the
 * task is cancelled.
 */
package com.priveria.allbackup.app;

final class TaskProgressForwarder implements AppLinkCallback {
    final LoadLinksTask task;

    TaskProgressForwarder(LoadLinksTask loadLinkTask) {
        task = loadLinkTask;
    }

    @Override
    public final void onAppLink(AppLink appLink) {
        if (!task.isCancelled()) {
            task.publishProgress(new AppLink[] { appLink });
        }
    }
}
