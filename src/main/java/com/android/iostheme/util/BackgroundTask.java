package com.android.iostheme.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread and hands its result to onPostExecute on the main
 * thread; onPreExecute runs on the caller's thread first.
 */
public abstract class BackgroundTask<Params, Result> {
    /**
     * All tasks share one cached thread pool, so tasks run in parallel and reuse idle threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract Result doInBackground(Params... params);

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        onPreExecute();
        EXECUTOR.execute(() -> {
            Result result = doInBackground(params);
            // The result is posted so onPostExecute runs on the main looper. An exception in
            // doInBackground ends the worker run, and onPostExecute is then never called.
            MAIN.post(() -> onPostExecute(result));
        });
    }
}
