/*
 * Callback that receives a list of loaded TingClip objects.
 */
package com.peldevo.tingguo;

import java.util.List;

public interface ClipsLoadListener {
	void onClipsLoaded(List<TingClip> clips);
}
