package com.instabug.survey.helpers;

import com.instabug.survey.model.PlatformTargets;
import com.instabug.survey.state.SurveyStateAccess;

public class ShowConditionMatcher {

    public static boolean isFeatureEnabled() {
        return SurveyStateAccess.isSurveyEnabled();
    }

    /**
     * An item without platform targets shows everywhere; with them, only when they hold a rule for
     * Android.
     */
    public static boolean matches(PlatformTargets condition) {
        // Targets whose Android rule is null or empty do not match. Only a null condition matches
        // every platform.
        return condition == null || (condition.getAndroid() != null && !condition.getAndroid().isEmpty());
    }
}
