package com.instabug.survey.callbacks;

/**
 * Registered through SurveyStateAccess and held by SurveyState.
 */
public interface OnShowCallback {
}
