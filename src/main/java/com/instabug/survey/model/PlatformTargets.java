package com.instabug.survey.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Platform targeting rules, holding the rule for the Android platform.
 */
public class PlatformTargets implements Serializable {
    private String android;

    /**
     * Build a platform targets object from a JSON object of the platform targets rules
     * @param jsonObject - A JSON object
     * @return platform targets object, or null if the JSON object is null
     */
    public static PlatformTargets fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        PlatformTargets platformTargets = new PlatformTargets();
        // optString returns an empty string when "android" is absent, so a parsed object never
        // holds a null rule; only objects built by hand can.
        platformTargets.setAndroid(jsonObject.optString("android"));

        return platformTargets;
    }

    public static JSONObject toJson(PlatformTargets platformTargets) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // A null target or a null rule yields an empty object rather than a null, so callers can
        // always serialize the result.
        if (platformTargets == null || platformTargets.getAndroid() == null) {
            return jsonObject;
        }
        jsonObject.put("android", platformTargets.getAndroid());
        return jsonObject;
    }

    public String getAndroid() {
        return android;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

}
