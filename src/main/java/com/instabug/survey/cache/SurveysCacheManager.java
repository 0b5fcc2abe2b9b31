package com.instabug.survey.cache;

import com.instabug.survey.common.models.SurveyState;
import com.instabug.survey.models.Survey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory cache of surveys by id, in insertion order.
 */
public class SurveysCacheManager {
    /**
     * One cache per process, lost when it ends. Access is guarded by the class lock.
     */
    private static final Map<Long, Survey> surveys = new LinkedHashMap<>();

    public static synchronized List<Survey> getReadyToSendSurveys() {
        List<Survey> ready = new ArrayList<>();
        // Returns a new list holding the cached survey objects themselves.
        for (Survey survey : surveys.values()) {
            if (survey.getSurveyState() == SurveyState.READY_TO_SEND) ready.add(survey);
        }
        return ready;
    }

    /**
     * Stores the survey, replacing the cached one with the same id.
     */
    public static synchronized void update(Survey survey) {
        // Replacing an id keeps its original position in the order.
        surveys.put(survey.getId(), survey);
    }
}
