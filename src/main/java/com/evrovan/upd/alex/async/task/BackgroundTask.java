package com.evrovan.upd.alex.async.task;

import android.os.AsyncTask;

/**
 * The HTTP library's background task: work in doInBackground on the executor given to
 * executeOnExecutor, onPreExecute before it on the caller's thread and onPostExecute after it on
 * the main thread. It is the platform's AsyncTask.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
