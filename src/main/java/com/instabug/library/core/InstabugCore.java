package com.instabug.library.core;

import android.content.Context;

import com.instabug.library.Feature;
import com.instabug.library.internal.storage.cache.db.InstabugDbHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The library's shared state: which features are on (off until set), and its database.
 */
public class InstabugCore {

    private static final Map<Feature, Feature.State> FEATURE_STATES = new ConcurrentHashMap<>();

    public static Feature.State getFeatureState(Feature feature) {
        Feature.State state = FEATURE_STATES.get(feature);
        return state == null ? Feature.State.DISABLED : state;
    }

    public static void setFeatureState(Feature feature, Feature.State state) {
        FEATURE_STATES.put(feature, state);
    }

    public static boolean isExperimentalFeatureAvailable(Feature feature) {
        return getFeatureState(feature) == Feature.State.ENABLED;
    }

    public static InstabugDbHelper getInstabugDbHelper(Context context) {
        return InstabugDbHelper.getInstance(context);
    }
}
