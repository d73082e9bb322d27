package com.priveria.allbackup;

public final class TaskHolder
{
    /**
     * ProgressTask reads this at every step, so reassigning it changes later hooks.
     */
    public TaskCallback callback;

    /**
     * Initialize a new instance of this holder.
     *
     * @param callback The callback that will be used to call corresponding listeners.
     */
    public TaskHolder(final DialogTaskCallback callback)
    {
        this.callback = callback;
    }
}
