/*
 * Checks that SurveysSubmitterJob and AnnouncementSubmitterJob send cached READY_TO_SEND items to
 * a local SurveysServer and mark the accepted ones SYNCED. Each test caches one item the server
 * serves and one it does not, starts the job, and polls until the served item's events or items
 * are cleared. It then parses the body the server recorded under that item's path to check the
 * data that was sent.
 */
package com.instabug.survey.submitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.instabug.library.Instabug;
import com.instabug.library.settings.SettingsManager;
import com.instabug.survey.announcements.cache.AnnouncementCacheManager;
import com.instabug.survey.cache.SurveysCacheManager;
import com.instabug.survey.common.models.SurveyState;
import com.instabug.survey.fetch.submit.SurveysSubmitterJob;
import com.instabug.survey.model.Announcement;
import com.instabug.survey.models.Survey;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SurveysServer;

@RunWith(RobolectricTestRunner.class)
public class SubmitterJobsTest {
    private SurveysServer server;

    @Before
    public void setUp() throws Exception {
        server = new SurveysServer();
        Instabug.build(RuntimeEnvironment.getApplication(), "token");
        SettingsManager.getInstance().setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 100 times at 100 ms, about ten seconds in all, and returns without error on
     * timeout so the assertions report the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void sendsReadySurveysAndMarksThemSynced() throws Exception {
        String sent = "{\"id\":11,\"state\":\"READY_TO_SEND\",\"answers\":[\"yes\"],\"events\":[{\"event_type\":\"submit\"}]}";
        // Only survey 11 is served, and survey 12 is cached but unknown to the server.
        server.putSurvey(new JSONObject(sent));
        Survey survey = Survey.fromJson(new JSONObject("{\"surveys\":[" + sent + "]}")).get(0);
        Survey unknown = Survey.fromJson(new JSONObject("{\"surveys\":[{\"id\":12,\"state\":\"READY_TO_SEND\"}]}")).get(0);
        SurveysCacheManager.update(survey);
        SurveysCacheManager.update(unknown);

        SurveysSubmitterJob.getInstance().start();
        // start returns before the survey changes, so the test waits on the cleared events of the
        // Survey object it cached.
        await(() -> survey.getSurveyEvents().isEmpty());
        assertEquals(SurveyState.SYNCED, survey.getSurveyState());
        // Once synced, the survey's answers and events are emptied. Survey 12 stays READY_TO_SEND
        // and is the one left in the ready list.
        assertEquals(0, survey.getAnswers().length());
        assertTrue(survey.getSurveyEvents().isEmpty());
        assertEquals(1, SurveysCacheManager.getReadyToSendSurveys().size());
        assertEquals(SurveyState.READY_TO_SEND, unknown.getSurveyState());
        // The first body recorded for /surveys/11 holds the original answer and the submit event.
        JSONObject response = new JSONObject(server.responses.get("/surveys/11").get(0));
        assertEquals("yes", response.getJSONArray("answers").getString(0));
        assertEquals("submit", response.getJSONArray("events").getJSONObject(0).getString("event_type"));
    }

    @Test
    public void sendsReadyAnnouncementsAndMarksThemSynced() throws Exception {
        // Only announcement 21 is served, so 22 stays ready to send and is the one left in the
        // ready list.
        server.putAnnouncement(21);
        Announcement announcement = new Announcement(new JSONObject(
                "{\"id\":21,\"state\":\"READY_TO_SEND\",\"items\":[{\"id\":1,\"title\":\"New\"}]}"));
        AnnouncementCacheManager.updateAnnouncement(announcement);
        AnnouncementCacheManager.updateAnnouncement(new Announcement(new JSONObject("{\"id\":22,\"state\":\"READY_TO_SEND\"}")));

        AnnouncementSubmitterJob.getInstance().start();
        // Waits until the job clears the items of the cached announcement object.
        await(() -> announcement.getAnnouncementItems().isEmpty());
        assertEquals(SurveyState.SYNCED, announcement.getState());
        assertTrue(announcement.getAnnouncementItems().isEmpty());
        assertEquals(1, AnnouncementCacheManager.getReadyToBeSend().size());
        // The body recorded for /announcements/21 still holds the item title, which was sent
        // before the items were cleared.
        JSONObject response = new JSONObject(server.responses.get("/announcements/21").get(0));
        assertEquals("New", response.getJSONArray("items").getJSONObject(0).getString("title"));
    }
}
