/*
 * AsyncTask base whose executeParallel uses the shared thread pool executor on Honeycomb and
 * later.
 */
package com.privolin.helper;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

// Runs on the thread pool executor where available, serially otherwise
public abstract class ParallelTask<P, Q, R> extends AsyncTask<P, Q, R> {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final AsyncTask<P, Q, R> executeParallel(P... params) {
        // executeOnExecutor exists only from Honeycomb, so older versions fall back to execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return executeOnExecutor(THREAD_POOL_EXECUTOR, params);

        } else {
            return execute(params);
        }
    }
}
