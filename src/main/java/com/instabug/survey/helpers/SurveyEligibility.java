/*
 * Decides whether a survey may be shown. isEligibleToShow picks between two rule sets by the
 * config's dismiss-based flow setting. The dismiss-based path admits surveys never dismissed, or
 * dismissed ones past both the session and day thresholds of SurveyConfig. The other path follows
 * the survey's target rule type.
 */
package com.instabug.survey.helpers;

import com.instabug.library.util.TimeUtils;
import com.instabug.survey.common.models.SurveyTargetRule;
import com.instabug.survey.models.Survey;
import com.instabug.survey.state.SurveyConfig;

import java.util.concurrent.TimeUnit;

public class SurveyEligibility {

    SurveyEligibility() {

    }

    int daysBetween(long startTime, long endTime) {
        long duration = endTime - startTime;
        // The conversion truncates toward zero: 47 hours gives 1 day, and an end before the start
        // gives a negative count.
        return (int) TimeUnit.DAYS.convert(duration, TimeUnit.MILLISECONDS);
    }

    @Deprecated
    boolean isDismissCooldownOver(Survey survey) {
        int daysSinceDismiss = daysBetween( survey.getDismissedAt() * 1000,
                TimeUtils.currentTimeMillis());

        // Without a config, the cooldown counts as not over.
        if (SurveyConfig.getInstance() == null) return false;
        // True once at least the cooldown days have passed since the dismissal.
        return daysSinceDismiss >= SurveyConfig.getInstance().getDismissCooldownDays();
    }

    boolean hasEnoughSessions(Survey survey) {
        int sessions = survey.getSessionCounter();

        if (SurveyConfig.getInstance() == null) return false;
        return sessions >= SurveyConfig.getInstance().getSessionCount();
    }

    boolean matchesShowRule(Survey survey) {
        SurveyTargetRule rule = survey.getTarget().getTargetRule();
        // Type 1 ignores time and shows only a survey that is not paused, answered, cancelled or
        // last dismissed.
        if (rule.getType() == 1) {
            return !survey.isPaused() && !survey.isAnswered() && !survey.isCancelled() && !survey.isLastEventDismiss();

        } else {

            int daysRequired = rule.getDaysRequired();
            int daysSinceLastDisplay = daysBetween( survey.getShownAt() * 1000,
                    TimeUtils.currentTimeMillis());
            // Only type 0 can pass this branch, once the days since the survey was last shown
            // reach daysRequired; for example, shown 3 days ago with 2 required gives true.
            return rule.getType() == 0 && daysSinceLastDisplay >= daysRequired;
        }

    }


    boolean isEligibleAfterDismiss(Survey survey) {
        return hasEnoughSessions(survey) && isDismissCooldownOver(survey);
    }

    boolean shouldShowSurvey(Survey survey) {
        //  if survey has dismissedAt == 0L => it was never dismissed
        return (survey.getDismissedAt() == 0L || isEligibleAfterDismiss(survey)) && !survey.isAnswered() // not answered
                && survey.shouldShowAgain();

    }

    boolean isEligibleToShow(Survey survey) {
        // With no config, the target rule path is used.
        if (SurveyConfig.getInstance() != null && SurveyConfig.getInstance().isDismissBasedFlow()) {
            return shouldShowSurvey(survey);
        } else {
            return matchesShowRule(survey);
        }
    }
}
