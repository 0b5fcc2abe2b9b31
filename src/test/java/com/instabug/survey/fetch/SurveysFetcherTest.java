/*
 * Checks SurveysFetcher against a local SurveysServer: a fetch returns the served surveys plus
 * paused ids as surveys, and further fetches are throttled by the stored config timestamp.
 * Listener results land in a BlockingQueue so the test can wait for each one with poll. Fetches
 * run in this order: a first fetch, a throttled fetch, a fetch after moving the timestamp back
 * past ten seconds, a fetch while surveys are disabled, and a fetch against the stopped server.
 */
package com.instabug.survey.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.instabug.library.Instabug;
import com.instabug.library.settings.SettingsManager;
import com.instabug.survey.models.Survey;
import com.instabug.survey.state.SurveyStateAccess;

import java.net.ConnectException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SurveysServer;

@RunWith(RobolectricTestRunner.class)
public class SurveysFetcherTest {
    /**
     * Receives either a survey list or a Throwable from the listener, in arrival order.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final SurveysFetcher fetcher = new SurveysFetcher(new SurveysFetcher.Listener() {
        @Override
        public void onSurveysFetched(List<Survey> surveys) {
            results.add(surveys);
        }

        @Override
        public void onError(Throwable throwable) {
            results.add(throwable);
        }
    });
    private SurveysServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fetchesSurveysAndPausedIdsAtMostOnceInTenSeconds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = new SurveysServer();
        Instabug.build(context, "token");
        SettingsManager.getInstance().setBaseUrl(server.baseUrl());
        SurveyStateAccess.resetSurveyConfig();
        // One served survey with a two-day rule and one paused id 2 give the two entries checked
        // below.
        server.putSurvey(new JSONObject("{\"id\":1,\"target\":{\"rule\":{\"type\":0,\"days\":2}}}"));
        server.pauseSurvey(2);

        fetcher.fetchSurveys(context, "post-1");
        List<Survey> surveys = (List<Survey>) results.poll(10, TimeUnit.SECONDS);
        assertEquals(2, surveys.size());
        assertEquals(2, surveys.get(0).getTarget().getTargetRule().getDaysRequired());
        assertEquals(2, surveys.get(1).getId());
        assertTrue(surveys.get(1).isPaused());
        // The post token passed to fetchSurveys travels in the request.
        assertTrue(server.requests.get(0).contains("post_token=post-1"));

        // post-2 comes right after the first fetch, and moving the timestamp 10001 ms into the
        // past lets post-3 through.
        fetcher.fetchSurveys(context, "post-2");
        SurveyStateAccess.setConfigTimestamp(System.currentTimeMillis() - 10001);
        fetcher.fetchSurveys(context, "post-3");
        assertEquals(2, ((List<Survey>) results.poll(10, TimeUnit.SECONDS)).size());
        // No further result arrives within 300 ms, so post-2 produced no callback, and the server
        // saw only two requests.
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(2, server.requests.size());
        assertTrue(server.requests.get(1).contains("post_token=post-3"));

        // With surveys disabled, post-4 sends nothing even at timestamp 0. post-5 then fails with
        // ConnectException and the request count stays at two.
        SurveyStateAccess.setEnabled(false);
        SurveyStateAccess.setConfigTimestamp(0);
        fetcher.fetchSurveys(context, "post-4");
        SurveyStateAccess.setEnabled(true);
        server.stop();
        fetcher.fetchSurveys(context, "post-5");
        assertEquals(ConnectException.class, results.poll(10, TimeUnit.SECONDS).getClass());
        assertEquals(2, server.requests.size());
    }
}
