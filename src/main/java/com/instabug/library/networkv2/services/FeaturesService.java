/*
 * Fetches the app's feature settings from the "/features" endpoint and hands the raw JSON body to
 * caller callbacks. requestFeatures passes each call through a TaskDebouncer;
 * executeFeaturesRequest then builds a GET request carrying any cached etag in an If-Match header,
 * runs it off the caller's thread and routes each response through parseResponse. On a 200,
 * parseResponse saves a new FeaturesCache with the body's ttl and the response's If-Match header
 * into SettingsManager, which the next buildRequest reads back. Other codes yield null, and errors
 * from building or sending the request reach onFailed.
 */
package com.instabug.library.networkv2.services;

import com.instabug.library.model.FeaturesCache;
import com.instabug.library.networkv2.ReactiveNetworkManager;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.TaskDebouncer;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FeaturesService {

    private static final String TAG = "FeaturesService";

    /**
     * Single shared instance, created lazily on the first getInstance call and reused by every
     * later caller.
     */
    private static volatile FeaturesService instance;

    private final ReactiveNetworkManager networkManager;
    private final TaskDebouncer debouncer;

    private FeaturesService() {
        networkManager = new ReactiveNetworkManager();
        // TimeUnit.SECONDS.toMillis(2) gives 2000, the debounce interval in milliseconds.
        debouncer = new TaskDebouncer(TimeUnit.SECONDS.toMillis(2));
    }

    public static FeaturesService getInstance() {
        if (instance == null) {
            instance = new FeaturesService();
        }
        return instance;
    }

    /**
     * Request app features from the server and parse the response
     * @param callbacks callbacks to handle the onSuccess and onFailure
     */
    public void requestFeatures(final Request.Callbacks<String, Throwable> callbacks) {
        // using task debouncer to avoid sending many requests in a short time
        debouncer.debounce(new Runnable() {
            @Override
            public void run() {
                // Uses the callbacks captured from this requestFeatures call, and runs only when
                // the debouncer runs the task.
                executeFeaturesRequest(callbacks);
            }
        });
    }

    private void executeFeaturesRequest(final Request.Callbacks<String, Throwable> callbacks) {

        try {
            InstabugSDKLogger.d(TAG, "Getting enabled features for this application");
            // buildRequest can throw JSONException; in that case no request is sent and the catch
            // below reports it through onFailed.
            Request request = buildRequest();
            // subscribeOn(newThread) keeps the network work off the caller's thread; no observeOn
            // is applied, so callbacks are not moved to the main thread.
            networkManager.doRequest(1, request)
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new DisposableObserver<RequestResponse>() {
                        @Override
                        public void onStart() {
                            InstabugSDKLogger.addVerboseLog(TAG, "getAppFeatures request started");
                        }

                        @Override
                        public void onNext(RequestResponse requestResponse) {
                            // parseResponse returns null for any code but 200, so a success
                            // callback may carry no data.
                            callbacks.onSucceeded(parseResponse(requestResponse));
                        }

                        @Override
                        public void onComplete() {
                            InstabugSDKLogger.addVerboseLog(TAG, "getAppFeatures request completed");

                        }

                        @Override
                        public void onError(Throwable e) {
                            InstabugSDKLogger.e(TAG, "getAppFeatures request got error: " + e.getMessage());
                            // Only onNext and onError reach the callbacks; start and completion
                            // are just logged.
                            callbacks.onFailed(e);
                        }
                    });
        } catch (JSONException e) {
            callbacks.onFailed(e);
        }
    }

    Request buildRequest() throws JSONException {

        Request.Builder requestBuilder = new Request.Builder()
                .endpoint("/features")
                .method("GET");

        FeaturesCache featuresCache = SettingsManager.getInstance().getFeaturesCache();

        // Without a cached etag no If-Match header is added.
        if (featuresCache != null && featuresCache.getEtag() != null) {
            String etag = featuresCache.getEtag();
            if (etag != null) {
                requestBuilder.addHeader(new RequestParameter<>("If-Match", etag));
            }
        }

        return requestBuilder.build();
    }

    /**
     * Parse the response and cache features
     * @param response response
     * @return raw features json string
     */
    private String parseResponse(RequestResponse response) {
        // The code picks the branch: 200 caches and returns the body, while 304 and every other
        // code only log and fall through to return null.
        int code = response.getResponseCode();

        InstabugSDKLogger.d(TAG, "getAppFeatures: " + response.toString());

        switch (code) {
            case 200:
                // Features has been modified, store the new values
                String responseBody = (String) response.getResponseBody();
                // cache features
                try {
                    long ttl;
                    if (responseBody != null) {
                        // Reads the body's "ttl" field, defaulting to 0 when absent; for example
                        // {"ttl":3600} gives 3600. A body that is not valid JSON throws here,
                        // skipping the cache update.
                        ttl = new JSONObject(responseBody).optLong("ttl", 0L);
                    } else {
                        ttl = 0;
                    }

                    // This header value becomes the etag that buildRequest sends back on the next
                    // request.
                    String etag = response.getHeaders().get("If-Match");
                    FeaturesCache featuresCache = new FeaturesCache(
                            ttl,
                            "10.9.1",
                            etag
                    );
                    SettingsManager.getInstance().setFeaturesCache(featuresCache);
                } catch (JSONException e) {
                    InstabugSDKLogger.w(TAG, "Failed to cache features settings due to: "
                            + e.getMessage());
                }
                // The body is returned even when caching failed above.
                return responseBody;
            case 304:
                // Features list did not get modified, no need to store it
                InstabugSDKLogger.d(TAG, "Features list did not get modified. Moving on...");
                break;
            default:
                // Unhandled case
                InstabugSDKLogger.d(TAG, "Caught unhandled case with code (" + code + ")");
                break;
        }

        // Reached for 304 and for any unhandled code.
        return null;
    }
}
