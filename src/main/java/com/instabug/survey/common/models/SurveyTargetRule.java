package com.instabug.survey.common.models;

import org.json.JSONObject;

/**
 * When a survey may show: type 1 until it is answered, cancelled, paused or dismissed; type 0 once
 * the given number of days passed since it was last shown.
 */
public class SurveyTargetRule {
    private final int type;
    private final int daysRequired;

    SurveyTargetRule(JSONObject json) {
        // A missing type means 1. A missing number of days means 0.
        type = json.optInt("type", 1);
        daysRequired = json.optInt("days", 0);
    }

    public int getType() {
        return type;
    }

    public int getDaysRequired() {
        return daysRequired;
    }
}
