/*
 * Forwards task stages to a TaskHolder's callback: onStart from onPreExecute, onBackground from
 * doInBackground, onFinish from onPostExecute. A null holder or callback skips each call, and
 * doInBackground always returns null.
 */
package com.priveria.allbackup;

public final class ProgressTask extends BaseAsyncTask {
    private TaskHolder holder;

    public ProgressTask(final TaskHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        if (holder != null && holder.callback != null) {
            holder.callback.onBackground();
        }

        return null;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        super.onPostExecute(result);

        if (holder != null && holder.callback != null)
            holder.callback.onFinish();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();

        if (holder != null && holder.callback != null)
            holder.callback.onStart();
    }
}
