package com.evterio.network.utils;

/**
 * The library's background task: Android's own AsyncTask, so results come back on the main thread
 * whichever thread started the task.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
