/*
 * Keeps each APM setting as a plain field of one object, so values last only as long as the
 * instance and start again from the field defaults when a new one is built. Each getter returns
 * its field and each setter overwrites it with no range check. Several values are final and have
 * getters only, so they keep their defaults: network, screen and database tracing, the trace
 * timeout, and the active and session-active flags. Nothing here is synchronized or volatile, so
 * ordering between threads is left to the callers.
 */
package com.instabug.apm.settings;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Holds the APM settings in memory for the process, starting from the defaults below.
 */
public class ApmSettingsImpl implements ApmSettings {

    /**
     * Starts true; setAutoCollectEnabled is the only way to change it.
     */
    private boolean autoCollectEnabled = true;
    /**
     * Starts at 0 until setLastSyncTime stores a value; the unit is whatever the caller passes, as
     * no conversion happens here.
     */
    private long lastSyncTime;
    private boolean crashReportingEnabled = true;
    /**
     * Defaults to 100; setMaxSpans accepts any int, zero and negatives included.
     */
    private int maxSpans = 100;
    /**
     * This flag and the screen and database tracing flags below are final and true with no
     * setters, so their getters always return true.
     */
    private final boolean networkTracingEnabled = true;
    private final boolean screenTracingEnabled = true;
    private boolean uiTracingEnabled = true;
    private final boolean dbTracingEnabled = true;
    private boolean fileTracingEnabled;
    /**
     * TimeUnit.HOURS.toMillis(24) gives 86,400,000 ms, one day.
     */
    private long uploadIntervalMillis = TimeUnit.HOURS.toMillis(24);
    /**
     * Defaults to 1f; setSampleRate stores any float, so values outside 0 to 1, or NaN, pass
     * through unchanged.
     */
    private float sampleRate = 1f;
    /**
     * Five minutes, 300,000 ms; final, so getTraceTimeoutMillis always returns this value.
     */
    private final long traceTimeoutMillis = TimeUnit.MINUTES.toMillis(5);
    private boolean offlineModeEnabled;
    /**
     * Like sessionActive below, final and true, so isActive and isSessionActive always return
     * true.
     */
    private final boolean active = true;
    private final boolean sessionActive = true;
    /**
     * Defaults to 1f like sampleRate; setThreshold stores any float without checks.
     */
    private float threshold = 1f;
    private boolean wifiOnly;
    /**
     * Seven days: TimeUnit.DAYS.toMillis(7) gives 604,800,000 ms.
     */
    private long cacheExpiryMillis = TimeUnit.DAYS.toMillis(7);
    /**
     * Kept apart from maxRetries below; both start at 3 and each has its own getter and setter, so
     * changing one leaves the other as it was.
     */
    private int retryCount = 3;
    private boolean encrypted;
    private boolean appInForeground;
    private boolean syncPending;
    private boolean debugEnabled;
    /**
     * Zero until setLaunchTimeMillis stores a value, which is taken without checks.
     */
    private long launchTimeMillis;
    private long sessionTimeoutMillis;
    private long sessionStartMillis;
    private boolean cacheFull;
    /**
     * One hour, 3,600,000 ms.
     */
    private long fileTimeoutMillis = TimeUnit.HOURS.toMillis(1);
    /**
     * Thirty seconds, 30,000 ms.
     */
    private long networkTimeoutMillis = TimeUnit.SECONDS.toMillis(30);
    /**
     * Starts true on every new instance and stays so until setFirstLaunch(false) is called.
     */
    private boolean firstLaunch = true;
    private boolean ready;
    /**
     * Ten seconds, 10,000 ms.
     */
    private long dbTimeoutMillis = TimeUnit.SECONDS.toMillis(10);
    /**
     * One hour, 3,600,000 ms, the same as the file timeout default.
     */
    private long syncWindowMillis = TimeUnit.HOURS.toMillis(1);
    /**
     * Starts as an empty HashSet; setTrackedKeys replaces the reference, so null or the caller's
     * own set can end up stored here.
     */
    private Set<String> trackedKeys = new HashSet<>();
    private int maxRetries = 3;
    private long traceWindowMillis;
    private long uploadWindowMillis;
    private boolean lowMemory;

    @Override
    public void setAutoCollectEnabled(boolean enabled) {
        this.autoCollectEnabled = enabled;
    }

    @Override
    public long getLastSyncTime() {
        return lastSyncTime;
    }

    @Override
    public void setLastSyncTime(long time) {
        this.lastSyncTime = time;
    }

    @Override
    public boolean isCrashReportingEnabled() {
        return crashReportingEnabled;
    }

    @Override
    public void setCrashReportingEnabled(boolean enabled) {
        this.crashReportingEnabled = enabled;
    }

    @Override
    public int getMaxSpans() {
        return maxSpans;
    }

    @Override
    public boolean isNetworkTracingEnabled() {
        return networkTracingEnabled;
    }

    @Override
    public boolean isScreenTracingEnabled() {
        return screenTracingEnabled;
    }

    @Override
    public boolean isUiTracingEnabled() {
        return uiTracingEnabled;
    }

    @Override
    public boolean isDbTracingEnabled() {
        return dbTracingEnabled;
    }

    @Override
    public void setFileTracingEnabled(boolean enabled) {
        this.fileTracingEnabled = enabled;
    }

    @Override
    public long getUploadIntervalMillis() {
        return uploadIntervalMillis;
    }

    @Override
    public float getSampleRate() {
        return sampleRate;
    }

    @Override
    public long getTraceTimeoutMillis() {
        return traceTimeoutMillis;
    }

    @Override
    public boolean isOfflineModeEnabled() {
        return offlineModeEnabled;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isSessionActive() {
        return sessionActive;
    }

    @Override
    public float getThreshold() {
        return threshold;
    }

    @Override
    public boolean isWifiOnly() {
        return wifiOnly;
    }

    @Override
    public long getCacheExpiryMillis() {
        return cacheExpiryMillis;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public boolean isEncrypted() {
        return encrypted;
    }

    @Override
    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    @Override
    public boolean isAppInForeground() {
        return appInForeground;
    }

    @Override
    public void setCacheExpiryMillis(long millis) {
        this.cacheExpiryMillis = millis;
    }

    @Override
    public boolean isSyncPending() {
        return syncPending;
    }

    @Override
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    @Override
    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    @Override
    public void setLaunchTimeMillis(long millis) {
        this.launchTimeMillis = millis;
    }

    @Override
    public void setUiTracingEnabled(boolean enabled) {
        this.uiTracingEnabled = enabled;
    }

    @Override
    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    @Override
    public long getLaunchTimeMillis() {
        return launchTimeMillis;
    }

    @Override
    public void setSessionTimeoutMillis(long millis) {
        this.sessionTimeoutMillis = millis;
    }

    @Override
    public long getSessionStartMillis() {
        return sessionStartMillis;
    }

    @Override
    public void setOfflineModeEnabled(boolean enabled) {
        this.offlineModeEnabled = enabled;
    }

    @Override
    public boolean isCacheFull() {
        return cacheFull;
    }

    @Override
    public void setFileTimeoutMillis(long millis) {
        this.fileTimeoutMillis = millis;
    }

    @Override
    public long getFileTimeoutMillis() {
        return fileTimeoutMillis;
    }

    @Override
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public long getNetworkTimeoutMillis() {
        return networkTimeoutMillis;
    }

    @Override
    public void setNetworkTimeoutMillis(long millis) {
        this.networkTimeoutMillis = millis;
    }

    @Override
    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    @Override
    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    @Override
    public void setMaxSpans(int maxSpans) {
        this.maxSpans = maxSpans;
    }

    @Override
    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    @Override
    public void setUploadIntervalMillis(long millis) {
        this.uploadIntervalMillis = millis;
    }

    @Override
    public void setSessionStartMillis(long millis) {
        this.sessionStartMillis = millis;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void setSampleRate(float sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public long getDbTimeoutMillis() {
        return dbTimeoutMillis;
    }

    @Override
    public void setAppInForeground(boolean inForeground) {
        this.appInForeground = inForeground;
    }

    @Override
    public long getSyncWindowMillis() {
        return syncWindowMillis;
    }

    @Override
    public void setTrackedKeys(Set<String> keys) {
        // Stores the caller's set itself, not a copy, so later changes to that set show up in
        // getTrackedKeys and in what KeyFilterImpl accepts.
        this.trackedKeys = keys;
    }

    @Override
    public Set<String> getTrackedKeys() {
        // Returns the live set, so changing it changes what KeyFilterImpl accepts.
        return trackedKeys;
    }

    @Override
    public int getMaxRetries() {
        return maxRetries;
    }

    @Override
    public void setDbTimeoutMillis(long millis) {
        this.dbTimeoutMillis = millis;
    }

    @Override
    public void setTraceWindowMillis(long millis) {
        this.traceWindowMillis = millis;
    }

    @Override
    public void setSyncPending(boolean pending) {
        this.syncPending = pending;
    }

    @Override
    public boolean isAutoCollectEnabled() {
        return autoCollectEnabled;
    }

    @Override
    public void setSyncWindowMillis(long millis) {
        this.syncWindowMillis = millis;
    }

    @Override
    public void setCacheFull(boolean cacheFull) {
        this.cacheFull = cacheFull;
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public void setUploadWindowMillis(long millis) {
        this.uploadWindowMillis = millis;
    }

    @Override
    public boolean isLowMemory() {
        return lowMemory;
    }

    @Override
    public void setLowMemory(boolean lowMemory) {
        this.lowMemory = lowMemory;
    }
}
