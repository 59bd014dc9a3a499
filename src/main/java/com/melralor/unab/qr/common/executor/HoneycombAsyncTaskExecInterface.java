package com.melralor.unab.qr.common.executor;

import android.os.AsyncTask;

/**
 * Runs tasks on the thread pool executor instead of the serial default.
 */
public final class HoneycombAsyncTaskExecInterface implements AsyncTaskExecInterface {

  @Override
  public <T> void execute(AsyncTask<T, ?, ?> asyncTask, T... params) {
    // Tasks may run in parallel here, so they must not rely on each other finishing first.
    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
  }

}
