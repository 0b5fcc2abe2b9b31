package com.instabug.survey.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.instabug.library.Instabug;

/**
 * Survey settings kept in the app's shared preferences, so there is no config (getInstance() is
 * null) until the app context is known. The range is the dismiss-based flow: after a dismissal a
 * survey shows again once min sessions and max days have passed; setting it turns that flow on.
 */
public class SurveyConfig {
    private static final String URL = "url", TIMESTAMP = "last_fetch", DURATION = "duration",
            SESSIONS = "session_count", COOLDOWN_DAYS = "dismiss_cooldown_days";
    private final SharedPreferences preferences;

    private SurveyConfig(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Builds a new wrapper over the same preferences file on each call. Callers must handle null
     * while no application context is known.
     */
    public static SurveyConfig getInstance() {
        Context context = Instabug.getApplicationContext();
        return context == null ? null : new SurveyConfig(context.getSharedPreferences("instabug_survey_config", Context.MODE_PRIVATE));
    }

    public void reset() {
        preferences.edit().clear().apply();
    }

    /**
     * Writing the session count is what isDismissBasedFlow checks. Any call here, even with zeros,
     * turns that flow on until reset.
     */
    public void setRange(int sessionCount, int cooldownDays) {
        preferences.edit().putInt(SESSIONS, sessionCount).putInt(COOLDOWN_DAYS, cooldownDays).apply();
    }

    public void setDuration(long duration) {
        preferences.edit().putLong(DURATION, duration).apply();
    }

    public void setUrl(String url) {
        preferences.edit().putString(URL, url).apply();
    }

    /**
     * The stored URL, or null when none was set.
     */
    public String getValue() {
        return preferences.getString(URL, null);
    }

    public void setTimestamp(long timestamp) {
        preferences.edit().putLong(TIMESTAMP, timestamp).apply();
    }

    public long getTimestamp() {
        return preferences.getLong(TIMESTAMP, 0L);
    }

    public long getLongValue() {
        return preferences.getLong(DURATION, 0L);
    }

    public int getSessionCount() {
        return preferences.getInt(SESSIONS, 0);
    }

    public int getDismissCooldownDays() {
        return preferences.getInt(COOLDOWN_DAYS, 0);
    }

    /**
     * Whether anything was configured since the last reset.
     */
    public boolean isFlagSet() {
        // Any single stored key counts, such as a fetch timestamp on its own.
        return !preferences.getAll().isEmpty();
    }

    public boolean isDismissBasedFlow() {
        return preferences.contains(SESSIONS);
    }
}
