/*
 * Fetches a JsonLoader's clips from TingListManager by key and type on a background thread, then
 * passes them on the UI thread to the listener that load() stored before starting the task.
 */
package com.peldevo.tingguo;

import android.os.AsyncTask;

import java.util.List;

class JsonLoadTask extends AsyncTask<Void, Void, List<TingClip>> {

	final JsonLoader loader;
	JsonLoadTask(JsonLoader loader) {
		this.loader = loader;
	}

	@Override
	protected List<TingClip> doInBackground(Void... params) {
		return TingListManager.getInstance().getClipsByKey(loader.key, loader.type);
	}

	@Override
	protected void onPostExecute(List<TingClip> result) {
		deliverResult(result);
	}

	protected void deliverResult(List<TingClip> clips) {
		loader.listener.onClipsLoaded(clips);
	}
}
