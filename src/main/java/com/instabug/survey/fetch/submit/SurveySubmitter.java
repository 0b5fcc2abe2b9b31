/*
 * Both public calls end in the private send, which runs doRequest with type 1 on the io scheduler
 * and splits each answer by status. A 2xx answer hands its body, cast to String, to a String
 * callback; any other status and any stream error go to onFailed. fetchSurveys turns that body
 * into a JSONObject, while post drops it and reports true. Callbacks are not moved to the main
 * thread, so they run wherever the stream emits.
 */
package com.instabug.survey.fetch.submit;

import android.content.Context;

import com.instabug.library.networkv2.ReactiveNetworkManager;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;
import com.instabug.survey.models.Survey;

import java.io.IOException;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The survey calls to the reporting server: GET /surveys with the post token, and POST
 * /surveys/:id/responses with a survey's answers and events. Only 2xx answers succeed.
 */
public class SurveySubmitter {
    private static SurveySubmitter instance;
    private final ReactiveNetworkManager networkManager = new ReactiveNetworkManager();

    /**
     * Created on the first call; synchronized so that concurrent first calls share one instance
     * and one network manager.
     */
    public static synchronized SurveySubmitter getInstance() {
        if (instance == null) {
            instance = new SurveySubmitter();
        }
        return instance;
    }

    public void fetchSurveys(String postToken, final Request.Callbacks<JSONObject, Throwable> callbacks) {
        // With an app token and uuid set, this GET goes to the base URL plus
        // /surveys?application_token=T&uuid=U&post_token=P, with each part UTF-8 encoded.
        Request request = new Request.Builder().endpoint("/surveys").method("GET")
                .addParameter(new RequestParameter<>("post_token", postToken)).build();
        send(request, new Request.Callbacks<String, Throwable>() {
            @Override
            public void onSucceeded(String body) {
                try {
                    // A 2xx with no body yields a null JSONObject rather than a failure; a body
                    // that is not JSON goes to onFailed.
                    callbacks.onSucceeded(body == null ? null : new JSONObject(body));
                } catch (JSONException e) {
                    callbacks.onFailed(e);
                }
            }

            @Override
            public void onFailed(Throwable error) {
                callbacks.onFailed(error);
            }
        });
    }

    public void submitSurvey(Context context, Survey survey, Request.Callbacks<Boolean, Throwable> callbacks) {
        // As a POST, the answers array and the events, wrapped into a JSONArray, go into the JSON
        // body next to the default parameters.
        post(new Request.Builder().endpoint("/surveys/" + survey.getId() + "/responses").method("POST")
                .addParameter(new RequestParameter<>("answers", survey.getAnswers()))
                .addParameter(new RequestParameter<>("events", new JSONArray(survey.getSurveyEvents()))).build(), callbacks);
    }

    /**
     * Sends the request; a 2xx answer gives true.
     */
    public void post(Request request, final Request.Callbacks<Boolean, Throwable> callbacks) {
        send(request, new Request.Callbacks<String, Throwable>() {
            @Override
            public void onSucceeded(String body) {
                callbacks.onSucceeded(true);
            }

            @Override
            public void onFailed(Throwable error) {
                callbacks.onFailed(error);
            }
        });
    }

    private void send(Request request, final Request.Callbacks<String, Throwable> callbacks) {
        networkManager.doRequest(1, request)
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<RequestResponse>() {
                    @Override
                    public void onNext(RequestResponse response) {
                        // Integer division groups codes by hundreds: 204 / 100 = 2 succeeds, while
                        // 304 / 100 = 3 fails with "Response code: 304".
                        if (response.getResponseCode() / 100 == 2) {
                            callbacks.onSucceeded((String) response.getResponseBody());
                        } else {
                            callbacks.onFailed(new IOException("Response code: " + response.getResponseCode()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        callbacks.onFailed(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
