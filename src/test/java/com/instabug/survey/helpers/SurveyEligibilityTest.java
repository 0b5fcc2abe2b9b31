/*
 * Checks SurveyEligibility.isEligibleToShow on surveys parsed from JSON, and the platform-target
 * filter from SurveyFilterFactory. setUp builds Instabug and resets the survey config before each
 * test, so each test starts from default config. Helpers wrap one survey object in a surveys array
 * for Survey.fromJson and compute epoch seconds a given number of days in the past.
 */
package com.instabug.survey.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.instabug.library.Instabug;
import com.instabug.survey.common.models.SurveyItem;
import com.instabug.survey.models.Survey;
import com.instabug.survey.state.SurveyStateAccess;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyEligibilityTest {
    private final SurveyEligibility eligibility = new SurveyEligibility();

    @Before
    public void setUp() {
        Instabug.build(RuntimeEnvironment.getApplication(), "token");
        SurveyStateAccess.resetSurveyConfig();
    }

    /**
     * Returns epoch seconds, not milliseconds. For example, 2 days is now minus 172800000 ms, then
     * divided by 1000.
     */
    private static long daysAgoSeconds(int days) {
        return (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)) / 1000;
    }

    private static Survey survey(String json) throws Exception {
        return Survey.fromJson(new JSONObject("{\"surveys\":[" + json + "]}")).get(0);
    }

    @Test
    public void targetRuleDecidesWithoutDismissFlow() throws Exception {
        // With rule type 1, a fresh survey is shown, but not one already answered or one whose
        // events hold a show followed by a dismiss.
        assertTrue(eligibility.isEligibleToShow(survey("{\"target\":{\"rule\":{\"type\":1}}}")));
        assertFalse(eligibility.isEligibleToShow(survey("{\"target\":{\"rule\":{\"type\":1}},\"answered\":true}")));
        assertFalse(eligibility.isEligibleToShow(survey(
                "{\"target\":{\"rule\":{\"type\":1}},\"events\":[{\"event_type\":\"show\"},{\"event_type\":\"dismiss\"}]}")));
        // With rule type 0, a survey shown two days ago passes a 2-day rule but fails a 3-day one.
        String shownTwoDaysAgo = "\"shown_at\":" + daysAgoSeconds(2);
        assertTrue(eligibility.isEligibleToShow(survey("{\"target\":{\"rule\":{\"type\":0,\"days\":2}}," + shownTwoDaysAgo + "}")));
        assertFalse(eligibility.isEligibleToShow(survey("{\"target\":{\"rule\":{\"type\":0,\"days\":3}}," + shownTwoDaysAgo + "}")));
        // Type 2 fails while the config is reset, and the next test shows it passing once a range
        // is set.
        assertFalse(eligibility.isEligibleToShow(survey("{\"target\":{\"rule\":{\"type\":2}}}")));
    }

    @Test
    public void dismissFlowWaitsForSessionsAndCooldown() throws Exception {
        // With the range set to (3, 5), counter 3 with a dismissal six days ago passes. Counter 2,
        // or a dismissal only four days ago, fails, as do answered surveys and should_show_again
        // false.
        SurveyStateAccess.setConfigRange(3, 5);
        assertTrue(eligibility.isEligibleToShow(survey("{\"target\":{\"rule\":{\"type\":2}}}")));
        assertFalse(eligibility.isEligibleToShow(survey("{\"answered\":true}")));
        assertFalse(eligibility.isEligibleToShow(survey("{\"should_show_again\":false}")));
        assertTrue(eligibility.isEligibleToShow(survey("{\"session_counter\":3,\"dismissed_at\":" + daysAgoSeconds(6) + "}")));
        assertFalse(eligibility.isEligibleToShow(survey("{\"session_counter\":2,\"dismissed_at\":" + daysAgoSeconds(6) + "}")));
        assertFalse(eligibility.isEligibleToShow(survey("{\"session_counter\":3,\"dismissed_at\":" + daysAgoSeconds(4) + "}")));
    }

    @Test
    public void filterKeepsItemsTargetingAndroid() throws Exception {
        ArrayList<SurveyItem> items = new ArrayList<>();
        items.add(survey("{\"id\":1}"));
        items.add(survey("{\"id\":2,\"platform_targets\":{\"ios\":\"all\"}}"));
        items.add(survey("{\"id\":3,\"platform_targets\":{\"android\":\"all\"}}"));
        // A survey with no platform_targets is kept, one targeting only ios is dropped, one
        // targeting android is kept, and order is preserved.
        ArrayList<SurveyItem> shown = SurveyFilterFactory.createSurveyFilter().apply(items);
        assertEquals(2, shown.size());
        assertEquals(1, shown.get(0).getId());
        assertEquals(3, shown.get(1).getId());
    }
}
