/*
 * Surveys are built only through fromJson, for the full list, and getPausedSurveysFromJson, for
 * stubs of paused ids. The private constructor gives every field a default when its key is
 * missing. Most fields are fixed after parsing, but the sync state, the answers and the event list
 * can change. The event list's last entry tells whether the survey was last submitted or
 * dismissed.
 */
package com.instabug.survey.models;

import com.instabug.survey.common.models.SurveyItem;
import com.instabug.survey.common.models.SurveyState;
import com.instabug.survey.common.models.Target;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A survey as the server sends it and as it is cached: {"id", "platform_targets", "target",
 * "state", "paused", "answered", "cancelled", "should_show_again", "dismissed_at", "shown_at"
 * (seconds), "session_counter", "answers": [..], "events": [{"event_type", "timestamp"}]}.
 * A fetch response is {"surveys": [survey..], "paused": [id..]}.
 */
public class Survey extends SurveyItem {
    private final Target target;
    private final boolean paused;
    private final boolean answered;
    private final boolean cancelled;
    private final boolean showAgain;
    private final long dismissedAt;
    private final long shownAt;
    private final int sessionCounter;
    private SurveyState surveyState;
    private JSONArray answers;
    private final List<JSONObject> surveyEvents = new ArrayList<>();

    private Survey(JSONObject json) throws JSONException {
        super(json);
        target = new Target(json.optJSONObject("target") != null ? json.optJSONObject("target") : new JSONObject());
        // A missing state becomes NOT_AVAILABLE; an unknown name makes valueOf throw
        // IllegalArgumentException.
        surveyState = SurveyState.valueOf(json.optString("state", SurveyState.NOT_AVAILABLE.name()));
        paused = json.optBoolean("paused");
        answered = json.optBoolean("answered");
        cancelled = json.optBoolean("cancelled");
        // The other flags default to false, but a missing should_show_again counts as true.
        showAgain = json.optBoolean("should_show_again", true);
        // Missing times and the missing counter parse as 0.
        dismissedAt = json.optLong("dismissed_at");
        shownAt = json.optLong("shown_at");
        sessionCounter = json.optInt("session_counter");
        answers = json.optJSONArray("answers") != null ? json.optJSONArray("answers") : new JSONArray();
        JSONArray events = json.optJSONArray("events");
        // An entry that is not an object makes getJSONObject throw, which fails the whole parse.
        for (int i = 0; events != null && i < events.length(); i++) {
            surveyEvents.add(events.getJSONObject(i));
        }
    }

    public static List<Survey> fromJson(JSONObject response) throws JSONException {
        // "paused" may be absent, but a response without "surveys" throws JSONException.
        JSONArray surveys = response.getJSONArray("surveys");
        List<Survey> list = new ArrayList<>();
        for (int i = 0; i < surveys.length(); i++) {
            list.add(new Survey(surveys.getJSONObject(i)));
        }
        return list;
    }

    public static List<Survey> getPausedSurveysFromJson(JSONObject response) throws JSONException {
        JSONArray ids = response.optJSONArray("paused");
        List<Survey> list = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            // Each stub holds only its id and paused = true, so every other field takes the
            // constructor's defaults, including state NOT_AVAILABLE.
            list.add(new Survey(new JSONObject().put("id", ids.getLong(i)).put("paused", true)));
        }
        return list;
    }

    public Target getTarget() {
        return target;
    }

    public SurveyState getSurveyState() {
        return surveyState;
    }

    public void setSurveyState(SurveyState surveyState) {
        this.surveyState = surveyState;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isAnswered() {
        return answered;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean shouldShowAgain() {
        return showAgain;
    }

    public long getDismissedAt() {
        return dismissedAt;
    }

    public long getShownAt() {
        return shownAt;
    }

    public int getSessionCounter() {
        return sessionCounter;
    }

    public JSONArray getAnswers() {
        return answers;
    }

    /**
     * Replaces the array rather than emptying it, so an array fetched earlier through getAnswers
     * keeps its entries.
     */
    public void clearAnswers() {
        answers = new JSONArray();
    }

    /**
     * Returns the live list, so events added to it become part of this survey.
     */
    public List<JSONObject> getSurveyEvents() {
        return surveyEvents;
    }

    public boolean isLastEventSubmit() {
        return isLastEvent("submit");
    }

    public boolean isLastEventDismiss() {
        return isLastEvent("dismiss");
    }

    private boolean isLastEvent(String type) {
        // Checks only the last event: with events [show, submit], isLastEventSubmit is true and
        // isLastEventDismiss is false; no events gives false for both.
        return !surveyEvents.isEmpty() && type.equals(surveyEvents.get(surveyEvents.size() - 1).optString("event_type"));
    }
}
