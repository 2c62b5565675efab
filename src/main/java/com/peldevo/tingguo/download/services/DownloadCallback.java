/*
 * Callback contract a DownloadTask uses to report start, progress, completion and failure.
 */
package com.peldevo.tingguo.download.services;

public interface DownloadCallback {

	void onStart(DownloadTask task);

	void onProgress(DownloadTask task);

	void onComplete(DownloadTask task);

	void onError(DownloadTask task, Throwable error);
}
