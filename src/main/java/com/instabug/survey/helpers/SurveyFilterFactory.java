/*
 * Builds a filter that keeps the survey items whose condition ShowConditionMatcher accepts, in
 * their original order.
 */
package com.instabug.survey.helpers;

import com.instabug.library.util.filters.Filter;
import com.instabug.survey.common.models.SurveyItem;

import java.util.ArrayList;

public final class SurveyFilterFactory {

    /**
     * Each call creates a new filter instance.
     */
    public static Filter<ArrayList<SurveyItem>> createSurveyFilter() {
        return new Filter<ArrayList<SurveyItem>>() {
            @Override
            public ArrayList<SurveyItem> apply(ArrayList<SurveyItem> surveys) {
                // A new list is returned, so the input list is left unchanged; an empty input
                // gives an empty result.
                ArrayList<SurveyItem> displayableSurveys = new ArrayList<>();
                for (SurveyItem survey : surveys) {
                    if (isDisplayable(survey)) {
                        displayableSurveys.add(survey);
                    }
                }
                return displayableSurveys;
            }

            private boolean isDisplayable(SurveyItem survey) {
                return ShowConditionMatcher.matches(survey.getCondition());
            }
        };
    }

}
