package com.zoho.livechat.android;

import com.zoho.commons.ActionTimer;

/**
 * A client action of a card button as kept in ActionStore: which button (message id, card id,
 * name, label, action name), whether it runs, its result ("success", "failure", "timeout") with an
 * optional text, the time it started (0 when none) and its timer.
 */
public class ActionState {
    public String messageId;
    public String cardId;
    public String name;
    public String label;
    public String actionName;
    public boolean inProgress;
    public String status;
    public String statusMessage;
    public long startTime;
    /**
     * ActionTimer finds its state in ActionStore by identity. This exact object must be the one
     * stored for its timeout to be reported.
     */
    public ActionTimer timer;

    public ActionState(String messageId, String cardId, String name, String label, String actionName, boolean inProgress, String status, String statusMessage, long startTime, ActionTimer timer) {
        this.messageId = messageId;
        this.cardId = cardId;
        this.name = name;
        this.label = label;
        this.actionName = actionName;
        this.inProgress = inProgress;
        this.status = status;
        this.statusMessage = statusMessage;
        this.startTime = startTime;
        this.timer = timer;
    }
}
