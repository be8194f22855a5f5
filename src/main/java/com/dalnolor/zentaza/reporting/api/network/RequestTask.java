/*
 * Base AsyncTask that keeps a callback and a context and hands the background result to the
 * callback in onPostExecute, which AsyncTask runs on the main thread; subclasses supply
 * doInBackground.
 */
package com.dalnolor.zentaza.reporting.api.network;

import android.content.Context;
import android.os.AsyncTask;

public abstract class RequestTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private ICallBack<Result> callBack;
    private Context context;

    protected RequestTask(ICallBack<Result> callBack, Context context) {
        this.callBack = callBack;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (context != null) {
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // With a null callback the result is dropped.
        if (callBack != null) {
            callBack.onResult(result);
        }
    }

    public interface ICallBack<T> {
        public void onResult(T result);
    }
}
