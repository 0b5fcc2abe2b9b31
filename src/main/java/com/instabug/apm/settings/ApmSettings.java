/*
 * Declares the settings contract for APM: tracing flags, sampling rate and threshold, timeouts and
 * time windows, sync, retry and cache state, launch and session times, and a set of tracked keys.
 * Most values come as getter and setter pairs, but a few have only a getter or only a setter, so
 * what can be changed depends on which methods exist here. How values are stored is left entirely
 * to the implementing class.
 */
package com.instabug.apm.settings;

import java.util.Set;

public interface ApmSettings {
    void setAutoCollectEnabled(boolean enabled);

    long getLastSyncTime();

    void setLastSyncTime(long time);

    boolean isCrashReportingEnabled();

    void setCrashReportingEnabled(boolean enabled);

    int getMaxSpans();

    /**
     * Network, screen and database tracing flags have getters but no setters here, so callers can
     * read them but not change them through this interface.
     */
    boolean isNetworkTracingEnabled();

    boolean isScreenTracingEnabled();

    boolean isUiTracingEnabled();

    boolean isDbTracingEnabled();

    /**
     * File tracing has a setter and no getter; the session timeout, trace window and upload window
     * are likewise write-only here.
     */
    void setFileTracingEnabled(boolean enabled);

    long getUploadIntervalMillis();

    float getSampleRate();

    long getTraceTimeoutMillis();

    boolean isOfflineModeEnabled();

    /**
     * isActive and isSessionActive have no matching setters here.
     */
    boolean isActive();

    boolean isSessionActive();

    float getThreshold();

    boolean isWifiOnly();

    long getCacheExpiryMillis();

    /**
     * Declared separately from getMaxRetries and setMaxRetries, each with its own accessor pair.
     */
    int getRetryCount();

    boolean isEncrypted();

    void setRetryCount(int count);

    boolean isAppInForeground();

    void setCacheExpiryMillis(long millis);

    boolean isSyncPending();

    boolean isDebugEnabled();

    void setDebugEnabled(boolean debugEnabled);

    void setLaunchTimeMillis(long millis);

    void setUiTracingEnabled(boolean enabled);

    void setWifiOnly(boolean wifiOnly);

    long getLaunchTimeMillis();

    void setSessionTimeoutMillis(long millis);

    long getSessionStartMillis();

    void setOfflineModeEnabled(boolean enabled);

    boolean isCacheFull();

    void setFileTimeoutMillis(long millis);

    long getFileTimeoutMillis();

    void setEncrypted(boolean encrypted);

    long getNetworkTimeoutMillis();

    void setNetworkTimeoutMillis(long millis);

    boolean isFirstLaunch();

    void setThreshold(float threshold);

    void setMaxSpans(int maxSpans);

    void setFirstLaunch(boolean firstLaunch);

    void setUploadIntervalMillis(long millis);

    void setSessionStartMillis(long millis);

    boolean isReady();

    void setSampleRate(float sampleRate);

    long getDbTimeoutMillis();

    void setAppInForeground(boolean inForeground);

    long getSyncWindowMillis();

    void setTrackedKeys(Set<String> keys);

    Set<String> getTrackedKeys();

    int getMaxRetries();

    void setDbTimeoutMillis(long millis);

    void setTraceWindowMillis(long millis);

    void setSyncPending(boolean pending);

    boolean isAutoCollectEnabled();

    void setSyncWindowMillis(long millis);

    void setCacheFull(boolean cacheFull);

    void setReady(boolean ready);

    void setMaxRetries(int maxRetries);

    void setUploadWindowMillis(long millis);

    boolean isLowMemory();

    void setLowMemory(boolean lowMemory);
}
