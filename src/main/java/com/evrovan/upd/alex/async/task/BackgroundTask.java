package com.evrovan.upd.alex.async.task;

import android.os.AsyncTask;

/**
 * Base of the library's background tasks (RequestTask): doInBackground runs on the executor given to
 * executeOnExecutor, onPreExecute and onPostExecute on the main thread, as with Android's AsyncTask.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
