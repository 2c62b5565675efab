package com.peldevo.tingguo;

/**
 * Notified when a clip has finished downloading.
 */
interface ClipChangeListener {

    /**
     * Called for every registered listener when a completion broadcast arrives.
     */
    void onClipChanged(TingClip clip);
}
