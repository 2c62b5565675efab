package com.peldevo.tingguo;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/*package*/class AdsConfigTypeToken extends TypeToken<ArrayList<AdsManger.Config>> {

    /**
     * Subclassing TypeToken keeps the generic type ArrayList<AdsManger.Config> at runtime for
     * Gson.
     */
    final AdsManger manager;

    AdsConfigTypeToken(AdsManger adsManger) {
        manager = adsManger;
    }
}
