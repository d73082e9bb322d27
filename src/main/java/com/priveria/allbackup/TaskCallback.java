/*
 * Three hooks ProgressTask calls: before, during and after its work.
 */
package com.priveria.allbackup;

public interface TaskCallback
{
    void onStart();
    void onBackground();
    void onFinish();
}
