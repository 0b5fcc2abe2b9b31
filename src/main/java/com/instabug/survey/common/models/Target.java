/*
 * Holds the one rule parsed from a survey's target JSON.
 */
package com.instabug.survey.common.models;

import org.json.JSONObject;

/**
 * A survey's target, {"rule": {"type": int, "days": int}}.
 */
public class Target {
    private final SurveyTargetRule targetRule;

    public Target(JSONObject json) {
        // A missing "rule" parses as an empty object, giving type 1 and 0 days.
        targetRule = new SurveyTargetRule(json.optJSONObject("rule") != null ? json.optJSONObject("rule") : new JSONObject());
    }

    public SurveyTargetRule getTargetRule() {
        return targetRule;
    }
}
