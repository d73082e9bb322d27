/*
 * Gives subclasses an AsyncTask-style lifecycle without extending AsyncTask. A private inner
 * Worker is the real task, and each of its callbacks forwards to the matching overridable method
 * of the outer object. execute, executeTask, start and runTask all end in run. run starts the
 * Worker on the shared thread pool executor, so tasks built on this base can run side by side
 * instead of queuing one after another. Code outside the Worker cannot call AsyncTask's protected
 * publishProgress, so publishProgress here goes through Worker.publish, while cancel and
 * isCancelled read and change the Worker's own state.
 */
package com.priveria.allbackup;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks. It wraps an AsyncTask so that publishProgress can be called
 * from helper classes, and hands the params and progress arrays to the overrides unchanged (they
 * are cast to typed arrays there). A task runs once; a second start is ignored.
 */
public abstract class BaseAsyncTask {
    private final Worker worker = new Worker();
    /**
     * Set just before the Worker starts and never cleared, so every later call to run only returns
     * this.
     */
    private boolean started;

    protected BaseAsyncTask() {
    }

    protected abstract Object doInBackground(Object... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onProgressUpdate(Object... values) {
    }

    protected void onCancelled() {
    }

    @SafeVarargs
    public final <P> BaseAsyncTask execute(P... params) {
        return run(params);
    }

    @SafeVarargs
    public final <P> BaseAsyncTask executeTask(P... params) {
        return run(params);
    }

    @SafeVarargs
    public final <P> BaseAsyncTask start(P... params) {
        return run(params);
    }

    public final BaseAsyncTask runTask() {
        // An empty array rather than null, so doInBackground always receives a params array, here
        // of length zero.
        return run(new Object[0]);
    }

    private BaseAsyncTask run(Object[] params) {
        if (!started) {
            started = true;
            worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return worker.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return worker.isCancelled();
    }

    @SafeVarargs
    public final <V> void publishProgress(V... values) {
        worker.publish(values);
    }

    private final class Worker extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            return BaseAsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onPreExecute() {
            BaseAsyncTask.this.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            BaseAsyncTask.this.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            BaseAsyncTask.this.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            BaseAsyncTask.this.onCancelled();
        }

        /**
         * Reaches the protected publishProgress of AsyncTask, after which onProgressUpdate runs on
         * the main thread with the same values array.
         */
        void publish(Object[] values) {
            publishProgress(values);
        }
    }
}
