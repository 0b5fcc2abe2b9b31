package com.instabug.survey.common.models;

import com.instabug.survey.model.PlatformTargets;

import org.json.JSONObject;

/**
 * What surveys and announcements share: an id and the platform condition under which they show ("platform_targets" in their JSON; absent means every platform).
 */
public abstract class SurveyItem {
    private final long id;
    private final PlatformTargets condition;

    protected SurveyItem(JSONObject json) {
        // A missing id gives -1. Items without an id then share that key in the caches and replace
        // each other.
        id = json.optLong("id", -1);
        condition = PlatformTargets.fromJson(json.optJSONObject("platform_targets"));
    }

    public long getId() {
        return id;
    }

    public PlatformTargets getCondition() {
        return condition;
    }
}
