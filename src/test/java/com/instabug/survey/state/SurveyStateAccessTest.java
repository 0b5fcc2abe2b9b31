/*
 * Checks how SurveyStateAccess combines config and flags held in the SurveyState singleton with
 * feature states, and that announcement items and platform targets convert to and from JSON. The
 * first test resets the singleton at both ends and steps through the flags in order, since each
 * assertion depends on the calls before it.
 */
package com.instabug.survey.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.instabug.library.Feature;
import com.instabug.library.Instabug;
import com.instabug.library.core.InstabugCore;
import com.instabug.survey.model.Announcement;
import com.instabug.survey.model.AnnouncementItem;
import com.instabug.survey.model.PlatformTargets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurveyStateAccessTest {

    @Test
    public void flagsAndConfigCombine() {
        SurveyState.resetInstance();
        Instabug.build(RuntimeEnvironment.getApplication(), "token");
        SurveyStateAccess.resetSurveyConfig();
        // After resetSurveyConfig the config flag is unset, and setting a duration of 30 sets it.
        assertFalse(SurveyStateAccess.isConfigFlagSet());
        SurveyStateAccess.setConfigDuration(30L);
        assertTrue(SurveyStateAccess.isConfigFlagSet());

        // The default flag alone does not make completion overridable. markCompleted does, and an
        // override flag of false turns it off again.
        SurveyStateAccess.setDefaultFlag(true);
        assertFalse(SurveyStateAccess.isCompletedOverridable());
        SurveyStateAccess.markCompleted();
        assertTrue(SurveyStateAccess.isCompletedOverridable());
        SurveyStateAccess.setOverrideFlag(false);
        assertFalse(SurveyStateAccess.isCompletedOverridable());

        // After markShown the rating UI stays off until the custom app-rating UI feature is
        // enabled, and the feature is disabled again afterwards.
        SurveyStateAccess.markShown();
        assertFalse(SurveyStateAccess.isAppRatingUiEnabled());
        InstabugCore.setFeatureState(Feature.VZ_MESSAGES_CUSTOM_APPRATING_UI, Feature.State.ENABLED);
        assertTrue(SurveyStateAccess.isAppRatingUiEnabled());
        InstabugCore.setFeatureState(Feature.VZ_MESSAGES_CUSTOM_APPRATING_UI, Feature.State.DISABLED);
        SurveyState.resetInstance();
    }

    @Test
    public void announcementItemsAndTargetsRoundTripJson() throws Exception {
        Announcement announcement = new Announcement(new JSONObject(
                "{\"id\":7,\"items\":[{\"id\":3,\"title\":\"New\",\"icon_url\":\"i.png\"},{\"description\":\"d\"}]}"));
        JSONArray items = AnnouncementItem.toJsonArray(announcement.getAnnouncementItems());
        assertEquals(3, items.getJSONObject(0).getLong("id"));
        assertEquals("i.png", items.getJSONObject(0).getString("icon_url"));
        // An item without an id or icon_url gets id -1 and an empty icon_url, and a missing title
        // is left out of its JSON.
        assertEquals(-1, items.getJSONObject(1).getLong("id"));
        assertEquals("", items.getJSONObject(1).getString("icon_url"));
        assertFalse(items.getJSONObject(1).has("title"));
        // Platform targets convert back to the same JSON text, and a null object parses to null.
        PlatformTargets targets = PlatformTargets.fromJson(new JSONObject("{\"android\":\">=21\"}"));
        assertEquals("{\"android\":\">=21\"}", PlatformTargets.toJson(targets).toString());
        assertNull(PlatformTargets.fromJson(null));
    }
}
