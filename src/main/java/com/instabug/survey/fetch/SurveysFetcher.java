package com.instabug.survey.fetch;

import android.content.Context;

import com.instabug.library.networkv2.request.Request;
import com.instabug.library.util.TimeUtils;
import com.instabug.survey.state.SurveyStateAccess;
import com.instabug.survey.helpers.ShowConditionMatcher;
import com.instabug.survey.fetch.submit.SurveySubmitter;
import com.instabug.survey.models.Survey;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles fetching surveys from the server. If the last fetch happened less than 10 seconds ago,
 * no new fetch is made.
 */
public class SurveysFetcher {
    private Listener listener;

    public SurveysFetcher(Listener listener) {
        this.listener = listener;
    }


    /**
     * Uses a strict greater-than against 10000 ms, so exactly 10 s elapsed still blocks the fetch;
     * for example, 10001 ms elapsed allows it.
     */
    private boolean shouldFetch() {
        /* Only fetch again if more than 10 seconds passed since the last recorded fetch. */
        return (TimeUtils.currentTimeMillis() - SurveyStateAccess.getConfigTimestamp()) > 10000L;
    }

    /**
     * Fetches the available and paused surveys and passes them to the listener.
     *
     * @param postToken: passed to the fetching request
     * @throws JSONException here
     */
    public void fetchSurveys(final Context context, String postToken) throws JSONException {
        // When the feature is disabled or the call is throttled, this returns without notifying
        // the listener at all.
        if (!ShowConditionMatcher.isFeatureEnabled() || !shouldFetch()) return;
        SurveySubmitter.getInstance().fetchSurveys(postToken, new Request.Callbacks<JSONObject, Throwable>() {
            @Override
            public void onFailed(Throwable throwable) {
                listener.onError(throwable);
            }

            @Override
            public void onSucceeded(JSONObject response) {
                try {
                    // The timestamp is stored before parsing, so a null or malformed response
                    // still counts toward the 10-second throttle.
                    SurveyStateAccess.setConfigTimestamp(TimeUtils.currentTimeMillis());
                    if (response != null) {
                        List<Survey> surveys = Survey.fromJson(response);
                        // Paused surveys are appended after the available ones, which needs the
                        // list from fromJson to be mutable.
                        surveys.addAll(Survey.getPausedSurveysFromJson(response));
                        listener.onSurveysFetched(surveys);
                    } else {
                        // A null body is reported through onError, so the listener sees the same
                        // path as a network failure.
                        listener.onError(new NullPointerException("Json response is null"));
                    }
                } catch (JSONException e) {
                    listener.onError(e);
                }
            }
        });
    }

    public interface Listener {
        void onSurveysFetched(List<Survey> surveys);

        void onError(Throwable throwable);
    }
}
