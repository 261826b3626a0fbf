package com.evrovan.upd.alex.os.task;

import android.os.AsyncTask;

/**
 * Base of the library's own background jobs (passportsdk's ImageDownloader): doInBackground off the
 * main thread, onPreExecute and onPostExecute on it, as with Android's AsyncTask.
 */
public abstract class SogouAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
