/*
 * Defines how an AsyncTask is started with its typed parameters.
 */
package com.melralor.unab.qr.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
    <T> void execute(AsyncTask<T, ?, ?> asyncTask, T... params);
}
