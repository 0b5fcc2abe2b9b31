package com.instabug.survey.common.models;

/**
 * Sync state of a survey or an announcement: READY_TO_SEND items are picked up by the submitter
 * jobs, which mark them SYNCED once the server took them.
 */
public enum SurveyState {
    /**
     * States are stored by name in the cached JSON. Renaming a constant makes valueOf throw when
     * those items are read.
     */
    NOT_AVAILABLE, READY_TO_SEND, SYNCED
}
