package com.instabug.survey.state;

import com.instabug.library.Feature;
import com.instabug.library.core.InstabugCore;
import com.instabug.survey.callbacks.OnDismissCallback;
import com.instabug.survey.callbacks.OnFinishCallback;
import com.instabug.survey.callbacks.OnShowCallback;

import java.util.concurrent.TimeUnit;

/**
 * Static facade over SurveyState and SurveyConfig. Calls that need a config do nothing, or return
 * null, -1 or false, while SurveyConfig.getInstance() is null.
 */
public class SurveyStateAccess {
    public static final long ONE_WEEK_MILLIS = TimeUnit.DAYS.toMillis(7L);

    public static boolean isSurveyEnabled() {
        return SurveyState.getInstance().isSurveyEnabled();
    }

    public static void resetSurveyConfig() {
        // SurveyConfig.getInstance() is read again on the next line, so a config dropped between
        // the two reads is not caught by this check.
        if(SurveyConfig.getInstance() == null)
            return;
        SurveyConfig.getInstance().reset();
    }

    public static void markCompleted() {
        SurveyState.getInstance().markCompleted();
    }

    /**
     * Autoboxes the primitive flag, so this never returns null.
     */
    public static Boolean getDismissedFlag() {
        return SurveyState.getInstance().isDismissedFlag();
    }

    public static void markShown() {
        SurveyState.getInstance().markShown();
    }

    /**
     * Sets the range of the config.
     *
     * @param sessionCount the sessions a dismissed survey waits for.
     * @param cooldownDays the days a dismissed survey waits for.
     */
    public static void setConfigRange(int sessionCount, int cooldownDays) {
        if(SurveyConfig.getInstance() == null)
            return;
        SurveyConfig.getInstance().setRange(sessionCount, cooldownDays);
    }

    /**
     * Sets the duration value of the config.
     *
     * @param duration the duration value.
     */
    public static void setConfigDuration(long duration) {
        if(SurveyConfig.getInstance() == null)
            return;
        SurveyConfig.getInstance().setDuration(duration);
    }

    /**
     * Sets the dismiss callback.
     */
    public static void setDismissCallback(OnDismissCallback dismissCallback) {
        SurveyState.getInstance().setDismissCallback(dismissCallback);
    }

    /**
     * Sets the finish callback.
     */
    public static void setFinishCallback(OnFinishCallback finishCallback) {
        SurveyState.getInstance().setFinishCallback(finishCallback);
    }

    /**
     * Sets the show callback.
     */
    public static void setShowCallback(OnShowCallback showCallback) {
        SurveyState.getInstance().setShowCallback(showCallback);
    }

    /**
     * Passes the given url to the config.
     *
     * @param url url of the configuration
     */
    public static void setConfigUrl(String url) {
        if(SurveyConfig.getInstance() == null)
            return;
        SurveyConfig.getInstance().setUrl(url);
    }

    /**
     * Sets the default flag.
     */
    public static void setDefaultFlag(boolean positiveRate) {
        SurveyState.getInstance().setDefaultFlag(positiveRate);
    }

    /**
     * Returns value of current config.
     *
     * @return value of current config, or null when no config is available.
     */
    public static String getConfigString() {
        if(SurveyConfig.getInstance() == null)
            return null;
        return SurveyConfig.getInstance().getValue();
    }

    /**
     * Sets the timestamp of the config.
     *
     * @param timestamp the timestamp
     */
    public static void setConfigTimestamp(long timestamp) {
        if(SurveyConfig.getInstance() == null)
            return;
        SurveyConfig.getInstance().setTimestamp(timestamp);
    }

    /**
     * Sets the store url; ignored when no config is available.
     *
     * @param storeUrl the store url
     */
    public static void setStoreUrl(String storeUrl) {
        // The config is checked even though the url is written to SurveyState, so without a config
        // the url is silently dropped.
        if(SurveyConfig.getInstance() == null)
            return;
        SurveyState.getInstance().setStoreUrl(storeUrl);
    }

    /**
     * Sets the flag that takes precedence over the default flag.
     */
    public static void setOverrideFlag(boolean overriddenFlag) {
        SurveyState.getInstance().setOverrideFlag(overriddenFlag);
    }

    /**
     * Returns the long value of the current config.
     *
     * @return long value of current config, or -1 when no config is available.
     */
    public static long getConfigLong() {
        if(SurveyConfig.getInstance() == null)
            return -1;
        return SurveyConfig.getInstance().getLongValue();
    }

    /**
     * Sets the dismissed flag.
     */
    public static void setDismissedFlag(boolean declinedFlag) {
        SurveyState.getInstance().setDismissedFlag(declinedFlag);
    }

    /**
     * Returns first seen of current app install.
     *
     * @return first seen till now.
     */
    public static long getFirstSeenTime() {
        return InstabugCore.getFirstSeen();
    }

    /**
     * Sets survey's feature enabled/disabled.
     *
     * @param surveyEnabled controlling parameter.
     */
    public static void setEnabled(boolean surveyEnabled) {
        SurveyState.getInstance().setSurveyEnabled(surveyEnabled);
    }

    /**
     * Returns the timestamp of the current config, as set by setConfigTimestamp.
     *
     * @return timestamp of current config, or -1 when no config is available.
     */
    public static long getConfigTimestamp() {
        if(SurveyConfig.getInstance() == null)
            return -1;
        return SurveyConfig.getInstance().getTimestamp();
    }

    /**
     * Returns the store url.
     *
     * @return the store url, or null when no config is available.
     */
    public static String getStoreUrl() {
        // Mirrors setStoreUrl: a url stored earlier still reads back as null once no config
        // exists.
        if(SurveyConfig.getInstance() == null)
            return null;
        return SurveyState.getInstance().getStoreUrl();
    }

    /**
     * Returns registered dismiss callback.
     *
     * @return registered dismiss callback.
     */
    public static OnDismissCallback getDismissCallback() {
        return SurveyState.getInstance().getDismissCallback();
    }

    /**
     * Returns registered finish callback.
     *
     * @return registered finish callback.
     */
    public static OnFinishCallback getFinishCallback() {
        return SurveyState.getInstance().getFinishCallback();
    }

    /**
     * Returns registered show callback.
     *
     * @return registered show callback.
     */
    public static OnShowCallback getShowCallback() {
        return SurveyState.getInstance().getShowCallback();
    }


    /**
     * Returns the session count of the current config.
     *
     * @return the session count, or -1 when no config is available.
     */
    public static int getConfigCount() {
        if(SurveyConfig.getInstance() == null)
            return -1;
        return SurveyConfig.getInstance().getSessionCount();
    }

    /**
     * Returns the flag of the current config.
     *
     * @return the config flag, or false when no config is available.
     */
    public static boolean isConfigFlagSet() {
        if(SurveyConfig.getInstance() == null)
            return false;
        return SurveyConfig.getInstance().isFlagSet();
    }

    /**
     * Checks if the flag is enabled and the state is completed.
     *
     * @return is complete and overridable.
     */
    public static boolean isCompletedOverridable() {
        // True only after the live check has finished (markCompleted) and the effective flag,
        // override or default, is on.
        return SurveyState.getInstance().isFlagEnabled() && SurveyState.getInstance().isCompleted();
    }

    /**
     * Returns the flag that takes precedence over the default flag.
     * @return manually set flag.
     */
    public static Boolean getOverrideFlag() {
        return SurveyState.getInstance().getOverrideFlag();
    }

    /**
     * Checks if the survey was shown and the custom app rating UI feature is available.
     */
    public static boolean isAppRatingUiEnabled() {
        // Needs both the shown mark and the custom app rating UI feature; either alone gives
        // false.
        return SurveyState.getInstance().isShown() && InstabugCore.isFeatureAvailable(Feature.VZ_MESSAGES_CUSTOM_APPRATING_UI);
    }


}
