/*
 * Sends cached surveys that are ready to send to the server from a queued background job, using
 * one shared instance. start enqueues a runnable that checks for an application context and then
 * calls submitSurveys, which reads the ready list from the cache and submits each survey with its
 * own callback. On success the survey is marked synced, its answers are cleared if its last event
 * was a submit, its events are emptied, and the cache is updated. Failures are only logged and
 * leave the cached survey unchanged.
 */
package com.instabug.survey.fetch.submit;

import android.content.Context;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugNetworkJob;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.survey.cache.SurveysCacheManager;
import com.instabug.survey.common.models.SurveyState;
import com.instabug.survey.models.Survey;

import java.util.List;

import org.json.JSONException;

public class SurveysSubmitterJob extends InstabugNetworkJob {


    private static SurveysSubmitterJob instance = null;

    private SurveysSubmitterJob() {

    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized SurveysSubmitterJob getInstance() {
        if (instance == null) {
            instance = new SurveysSubmitterJob();
        }

        return instance;
    }

    private static void submitSurveys(final Context context) throws JSONException {
        InstabugSDKLogger.d("InstabugSurveysSubmitterJob", "submitSurveys started");
        List<Survey> readyToSendSurveys = SurveysCacheManager.getReadyToSendSurveys();
        InstabugSDKLogger.d("InstabugSurveysSubmitterJob", "ready to send surveys size: " + readyToSendSurveys.size());

        for (final Survey survey : readyToSendSurveys) {
            SurveySubmitter.getInstance().submitSurvey(context, survey, new Request.Callbacks<Boolean, Throwable>() {
                @Override
                public void onSucceeded(Boolean aBoolean) {
                    survey.setSurveyState(SurveyState.SYNCED);
                    // Answers are cleared only when the last event was a submit; otherwise they
                    // stay on the cached survey.
                    if (survey.isLastEventSubmit()) {
                        survey.clearAnswers();
                    }
                    if (survey.getSurveyEvents() != null)
                        survey.getSurveyEvents().clear();

                    // Writes the changed state back to the cache; without it the synced state
                    // would exist only in this object.
                    SurveysCacheManager.update(survey);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    InstabugSDKLogger.e("InstabugSurveysSubmitterJob", throwable.toString(), throwable);
                }
            });
        }
    }

    @Override
    public void start() {
        enqueueJob("InstabugSurveysSubmitterJob", new Runnable() {
            @Override
            public void run() {
                // Without an application context no submission is attempted; the job only logs and
                // returns.
                if (Instabug.getApplicationContext() == null) {

                    InstabugSDKLogger.d("InstabugSurveysSubmitterJob", "Context was null while submitting surveys");
                    return;
                }
                try {
                    submitSurveys(Instabug.getApplicationContext());
                } catch (Exception e) {
                    InstabugSDKLogger.e("InstabugSurveysSubmitterJob",
                            "Error " + e.getMessage() + " occurred while submitting survey", e);
                }
            }
        });
    }
}
