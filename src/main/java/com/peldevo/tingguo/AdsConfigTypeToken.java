package com.peldevo.tingguo;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/*package*/class AdsConfigTypeToken extends TypeToken<ArrayList<AdsManager.Config>> {

    /**
     * Subclassing TypeToken keeps the generic type ArrayList<AdsManager.Config> at runtime for
     * Gson.
     */
    final AdsManager manager;

    AdsConfigTypeToken(AdsManager adsManager) {
        manager = adsManager;
    }
}
