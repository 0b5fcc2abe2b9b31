/*
 * Checks StoreReviewHelper: checkAppIsLive probes a listing URL on a local SurveysServer and
 * records the outcome in SurveyState, openPlayStore starts a market view intent, and
 * requestReviewInfo reports a failure to its callback. SurveyState is a shared singleton, so each
 * probe resets it and sets the store URL again first.
 */
package com.instabug.survey.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.play.core.review.ReviewInfo;
import com.instabug.library.Instabug;
import com.instabug.survey.ReviewInfoCallback;
import com.instabug.survey.state.SurveyState;
import com.instabug.survey.state.SurveyStateAccess;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.SurveysServer;

@RunWith(RobolectricTestRunner.class)
public class StoreReviewHelperTest {

    /**
     * Waits up to about ten seconds (100 rounds of 100 ms) for SurveyState to become completed. On
     * timeout it returns quietly and leaves the failure to the assertion.
     */
    private static void awaitCompleted() throws InterruptedException {
        for (int i = 0; i < 100 && !SurveyState.getInstance().isCompleted(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void appIsLiveOnlyWhenItsListingAnswers200() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SurveysServer server = new SurveysServer();
        try {
            Instabug.build(app, "token");
            SurveyState.resetInstance();
            SurveyStateAccess.setStoreUrl(server.listingUrl(app.getPackageName()));
            // Before the package is listed, the check completes without making completion
            // overridable.
            StoreReviewHelper.checkAppIsLive(app);
            awaitCompleted();
            assertTrue(SurveyState.getInstance().isCompleted());
            assertFalse(SurveyStateAccess.isCompletedOverridable());

            // After listApp the same probe makes completion overridable.
            server.listApp(app.getPackageName());
            SurveyState.resetInstance();
            SurveyStateAccess.setStoreUrl(server.listingUrl(app.getPackageName()));
            StoreReviewHelper.checkAppIsLive(app);
            awaitCompleted();
            assertTrue(SurveyStateAccess.isCompletedOverridable());

            // With the override flag set, the request count right after the call is still the two
            // earlier probes.
            SurveyStateAccess.setOverrideFlag(true);
            StoreReviewHelper.checkAppIsLive(app);
            assertEquals(2, server.requests.size());
        } finally {
            // Stops the server and resets the SurveyState singleton even when an assertion fails,
            // so state does not carry into other tests.
            server.stop();
            SurveyState.resetInstance();
        }
    }

    @Test
    public void openPlayStoreOpensTheMarketListing() {
        Application app = RuntimeEnvironment.getApplication();
        StoreReviewHelper.openPlayStore(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), intent.getDataString());
    }

    @Test
    public void reviewRequestFailureReachesTheCallback() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> results = new ArrayList<>();
        StoreReviewHelper.requestReviewInfo(activity, new ReviewInfoCallback() {
            @Override
            public void onSuccess(ReviewInfo reviewInfo) {
                results.add(reviewInfo);
            }

            @Override
            public void onFailure(Exception e) {
                results.add(e);
            }
        });
        // Alternates idling the main looper and sleeping, for up to 50 rounds, until a callback
        // arrives.
        for (int i = 0; i < 50 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // The loop stops at the first result, so both entries must already be present by then, the
        // first an Exception carrying a cause.
        assertEquals(2, results.size());
        assertTrue(((Exception) results.get(0)).getCause() != null);
    }
}
