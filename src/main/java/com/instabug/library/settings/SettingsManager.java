package com.instabug.library.settings;

import com.instabug.library.model.FeaturesCache;

/**
 * The library's settings for this run: the app token, the reporting server's base URL (the
 * requests' endpoints are appended to it) and the cached features ttl and etag.
 */
public class SettingsManager {

    /**
     * Created eagerly, one per process.
     */
    private static final SettingsManager INSTANCE = new SettingsManager();

    /**
     * Volatile so a value set on one thread is seen by the network threads that read it. All three
     * are null until set, and Request skips a null token.
     */
    private volatile String appToken;
    private volatile String baseUrl;
    private volatile FeaturesCache featuresCache;

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    /**
     * Null until setBaseUrl is called. Request appends the endpoint straight after it.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public FeaturesCache getFeaturesCache() {
        return featuresCache;
    }

    public void setFeaturesCache(FeaturesCache featuresCache) {
        this.featuresCache = featuresCache;
    }
}
