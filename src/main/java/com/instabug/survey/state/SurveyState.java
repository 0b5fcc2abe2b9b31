/*
 * Holds process-wide survey state in a lazily created singleton. It keeps the enabled switch, the
 * store url, the show, dismiss and finish callbacks, and the shown, dismissed and completed flags.
 * isFlagEnabled returns the override flag once it is set, otherwise the default flag.
 * resetInstance drops the singleton, so the next getInstance starts from the field defaults.
 */
package com.instabug.survey.state;

import com.instabug.survey.callbacks.OnDismissCallback;
import com.instabug.survey.callbacks.OnFinishCallback;
import com.instabug.survey.callbacks.OnShowCallback;

public class SurveyState {

    /**
     * Created and cleared only under the class lock, in the three static methods.
     */
    private static SurveyState instance;
    private boolean surveyEnabled = true;
    private String storeUrl;
    private boolean dismissedFlag = false;
    private boolean defaultFlag = false;
    // when set, takes precedence over defaultFlag
    private Boolean overrideFlag = null;
    private boolean shownFlag = false;
    private boolean completedFlag = false;

    private OnShowCallback showCallback;
    private OnDismissCallback dismissCallback;
    private OnFinishCallback finishCallback;

    private SurveyState() {

    }

    public static synchronized SurveyState getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Package-private and idempotent: a second call keeps the existing instance.
     */
    static synchronized void createInstance() {
        if (instance == null) {
            instance = new SurveyState();
        }
    }

    public static synchronized void resetInstance() {
        // Callbacks, flags and the store url are discarded with the instance; the next getInstance
        // call builds one with surveys enabled and every flag false.
        instance = null;
    }

    public void markShown() {
        shownFlag = true;
    }

    public void setDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setFinishCallback(OnFinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    public void setShowCallback(OnShowCallback showCallback) {
        this.showCallback = showCallback;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    /**
     * Package-private, so only code in this package sets it; isFlagEnabled returns it while no
     * override is set.
     */
    void setDefaultFlag(boolean flag) {
        this.defaultFlag = flag;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    /**
     * Once set, the override cannot return to null except through resetInstance.
     */
    public void setOverrideFlag(boolean overriddenFlag) {
        this.overrideFlag = overriddenFlag;
    }

    public OnDismissCallback getDismissCallback() {
        return dismissCallback;
    }

    public void setDismissedFlag(boolean dismissedFlag) {
        this.dismissedFlag = dismissedFlag;
    }

    public OnFinishCallback getFinishCallback() {
        return finishCallback;
    }

    public void setSurveyEnabled(boolean surveyEnabled) {
        this.surveyEnabled = surveyEnabled;
    }

    public OnShowCallback getShowCallback() {
        return showCallback;
    }

    public boolean isFlagEnabled() {
        if (overrideFlag != null) {
            // An override set to false wins over a true default flag.
            return overrideFlag;
        } else {
            return defaultFlag;
        }
    }

    public Boolean getOverrideFlag() {
        return overrideFlag;
    }

    public boolean isShown() {
        return shownFlag;
    }

    public boolean isCompleted() {
        return completedFlag;
    }

    public boolean isSurveyEnabled() {
        return surveyEnabled;
    }

    public void markCompleted() {
        // Nothing in this class sets it back to false; only resetInstance clears it.
        completedFlag = true;
    }

    public boolean isDismissedFlag() {
        return dismissedFlag;
    }
}
