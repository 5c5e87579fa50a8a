/*
 * Starts AsyncTask subclasses on the shared thread-pool executor from Honeycomb onward, and uses
 * the default execute on older platforms.
 */
package com.ralvavan.utils;

import android.os.AsyncTask;
import android.os.Build;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Deprecated
    public final void execute() {
        // Passes a null params array through to submit.
        submit(null);
    }

    public final void submit(Params... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        else {
            super.execute(params);
        }

    }

}
