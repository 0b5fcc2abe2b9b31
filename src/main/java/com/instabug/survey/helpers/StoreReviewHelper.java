/*
 * Wraps the Play in-app review API and two store fallbacks. requestReviewInfo obtains a
 * ReviewInfo, which launchInAppReview then needs to start the review flow; each method reports
 * through its own callback. checkAppIsLive sends a GET to the store listing and records the result
 * in the shared survey state as the default flag plus a completed mark. It skips the request when
 * an override flag is already set. openPlayStore sends the user to the store app, or to the web
 * listing if no app handles the market link.
 */
package com.instabug.survey.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.instabug.library.networkv2.ReactiveNetworkManager;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.survey.ReviewInfoCallback;
import com.instabug.survey.ReviewRequestCallback;
import com.instabug.survey.state.SurveyStateAccess;

import java.io.FileNotFoundException;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class StoreReviewHelper {

    /**
     * The reviewInfo argument is the value delivered by requestReviewInfo's onSuccess; a new
     * ReviewManager is created for each call.
     */
    public static void launchInAppReview(Activity context, ReviewInfo reviewInfo, ReviewRequestCallback callback) {
        ReviewManager manager = ReviewManagerFactory.create(context);
        Task<Void> flow = manager.launchReviewFlow(context, reviewInfo);
        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The finished task is passed on without checking it, so the callback
                        // decides how to read its outcome.
                        callback.onComplete(task);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failures are wrapped so the callback gets a message naming the flow,
                        // with the Play exception as the cause.
                        callback.onFailure(new Exception("GooglePlay in-app review flow request failed", e));
                    }
                });
    }

    /**
     * Request the ReviewInfo object from Google Play service to start the in-app review flow
     */
    public static void requestReviewInfo(Activity context, ReviewInfoCallback callback) {
        ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        // Only a successful task yields a ReviewInfo; otherwise the task's own
                        // exception becomes the cause of the reported one.
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();
                            callback.onSuccess(reviewInfo);
                        } else {
                            callback.onFailure(new Exception("GooglePlay in-app review task did not success", task.getException()));
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(new Exception("GooglePlay in-app review request failed", e));
                    }
                });
    }

    public static void checkAppIsLive(Context context) {
        // An override flag that has been set already decides isFlagEnabled, so no network check is
        // made.
        if (SurveyStateAccess.getOverrideFlag() != null) return;
        // The store url setting, when given, points at the app's listing.
        String appLink = SurveyStateAccess.getStoreUrl() != null ? SurveyStateAccess.getStoreUrl()
                : "https://play.google.com/store/apps/details?id=" + context.getPackageName();

        // create new network manager instance
        ReactiveNetworkManager networkManager = new ReactiveNetworkManager();

        Request request = new Request.Builder()
                .method("GET")
                .url(appLink).build();

        // The request is subscribed on the RxJava IO scheduler, which keeps the network call off
        // the caller's thread.
        networkManager.doRequest(1, request)
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<RequestResponse>() {
                    @Override
                    public void onStart() {
                        InstabugSDKLogger.v(StoreReviewHelper.class.getSimpleName(), "checkingIsLiveApp started");
                    }

                    @Override
                    public void onNext(RequestResponse requestResponse) {
                        InstabugSDKLogger.v(StoreReviewHelper.class.getSimpleName(), "checkingIsLiveApp onNext, Response code: " + requestResponse.getResponseCode());

                        // Only HTTP 200 counts as live; any other code still marks the check
                        // completed, with the flag false. The flag is set first, as on error.
                        SurveyStateAccess.setDefaultFlag(requestResponse.getResponseCode() == 200);
                        // isCompletedOverridable reads the flag and the completed mark together,
                        // so completing only after the flag write keeps it from seeing completion
                        // with an older flag value.
                        SurveyStateAccess.markCompleted();
                    }

                    @Override
                    public void onComplete() {
                        InstabugSDKLogger.v(StoreReviewHelper.class.getSimpleName(), "checkingIsLiveApp completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A FileNotFoundException is logged only as a warning that the listing was
                        // not found; every other error is logged as an error with its throwable.
                        if (e instanceof FileNotFoundException) {
                            InstabugSDKLogger.w(StoreReviewHelper.class.getSimpleName(), "Can't find this app on playstore");
                        } else {
                            InstabugSDKLogger.e(StoreReviewHelper.class.getSimpleName(), "checkingIsLiveApp got error: " + e.getMessage(), e);
                        }
                        // app isn't live
                        SurveyStateAccess.setDefaultFlag(false);
                        SurveyStateAccess.markCompleted();
                    }
                });
    }

    /**
     * Opens the app's Play Store listing, falling back to the web page.
     * @param context the current app context.
     */
    public static void openPlayStore(Context context) {
        // The market scheme targets an installed store app directly.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // NEW_TASK lets this start from a non-Activity context, such as the application context.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                Intent webListing = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                webListing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(webListing);
            } catch (Exception ex) {
                // Any failure of the fallback is only logged; the caller gets no signal.
                InstabugSDKLogger.e(StoreReviewHelper.class, ex.getMessage());
            }
        }
    }
}
