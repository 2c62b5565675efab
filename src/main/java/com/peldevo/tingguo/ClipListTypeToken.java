/*
 * Captures the generic type ArrayList<TingClip> so Gson can deserialize lists of clips.
 */
package com.peldevo.tingguo;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class ClipListTypeToken extends TypeToken<ArrayList<TingClip>> {
}
