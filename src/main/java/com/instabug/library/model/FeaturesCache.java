package com.instabug.library.model;

/**
 * What the last features answer left: how long it holds (ttl), the SDK version that fetched it
 * and the server's etag for it.
 */
public class FeaturesCache {
    private final long ttl;
    private final String sdkVersion;
    private final String etag;

    /**
     * Immutable: a new features answer needs a new instance.
     */
    public FeaturesCache(long ttl, String sdkVersion, String etag) {
        this.ttl = ttl;
        this.sdkVersion = sdkVersion;
        this.etag = etag;
    }

    public long getTtl() {
        return ttl;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getEtag() {
        return etag;
    }
}
