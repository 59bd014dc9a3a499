/*
 * Starts each task with AsyncTask.execute, which uses the platform's default executor.
 */
package com.melralor.unab.qr.common.executor;

import android.os.AsyncTask;

public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

  @Override
  public <T> void execute(AsyncTask<T, ?, ?> asyncTask, T... params) {
    asyncTask.execute(params);
  }

}
