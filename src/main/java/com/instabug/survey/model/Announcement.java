/*
 * Parses a cached announcement and keeps a mutable sync state, which setState changes and
 * AnnouncementCacheManager filters on.
 */
package com.instabug.survey.model;

import com.instabug.survey.common.models.SurveyItem;
import com.instabug.survey.common.models.SurveyState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An announcement as cached: {"id", "platform_targets", "state", "items": [announcement item..]}.
 */
public class Announcement extends SurveyItem {
    private SurveyState state;
    private final ArrayList<AnnouncementItem> announcementItems;

    public Announcement(JSONObject json) throws JSONException {
        super(json);
        // A missing state becomes NOT_AVAILABLE; a name outside SurveyState, such as "sent", makes
        // valueOf throw IllegalArgumentException.
        state = SurveyState.valueOf(json.optString("state", SurveyState.NOT_AVAILABLE.name()));
        // A missing "items" array yields an empty list, not null.
        announcementItems = AnnouncementItem.fromJsonArray(json.optJSONArray("items") != null ? json.optJSONArray("items") : new JSONArray());
    }

    public SurveyState getState() {
        return state;
    }

    public void setState(SurveyState state) {
        this.state = state;
    }

    public ArrayList<AnnouncementItem> getAnnouncementItems() {
        return announcementItems;
    }
}
