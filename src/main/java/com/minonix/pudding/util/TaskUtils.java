/*
 * Starts an AsyncTask on the shared AsyncTask.THREAD_POOL_EXECUTOR, so tasks run in parallel
 * rather than one at a time on the default serial executor.
 */
package com.minonix.pudding.util;

import android.os.AsyncTask;

/**
 * 在线程池中执行 AsyncTask
 */
public class TaskUtils {

    @SafeVarargs
    public static <P, G, R> AsyncTask<P, G, R> execute(AsyncTask<P, G, R> task, P... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
