/*
 * AsyncTask base class whose shared EXECUTOR runs submitted tasks one at a time on a single
 * thread.
 */
package com.peldevo.tingguo.httpclient;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	public static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
}
