/*
 * Carries one report's data: an id, texts, captured state and attachments, all fixed at
 * construction, plus a crash token that stays null until setCrashToken is called.
 */
package com.instabug.anr.model;

import com.instabug.library.model.Attachment;
import com.instabug.library.model.State;

import java.util.List;

/**
 * An ANR ("application not responding") report: what froze, the app's state, its attachments,
 * and the crash token the server gave it once reported.
 */
public class AnrReport {
    private final String id;
    private final String title;
    private final String threadsDetails;
    private final String anrMessage;
    private final State state;
    private final List<Attachment> attachments;
    /**
     * The only mutable field; it is null from construction until setCrashToken runs, so readers
     * must allow for a report without a token.
     */
    private String crashToken;

    /**
     * Stores every argument as given, with no null checks and no copies.
     */
    public AnrReport(String id, String title, String threadsDetails, String anrMessage, State state, List<Attachment> attachments) {
        this.id = id;
        this.title = title;
        this.threadsDetails = threadsDetails;
        this.anrMessage = anrMessage;
        this.state = state;
        this.attachments = attachments;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThreadsDetails() {
        return threadsDetails;
    }

    public String getAnrMessage() {
        return anrMessage;
    }

    public State getState() {
        return state;
    }

    /**
     * Returns the list the constructor received, not a copy, so changes made through it reach this
     * report.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getCrashToken() {
        return crashToken;
    }

    public void setCrashToken(String crashToken) {
        this.crashToken = crashToken;
    }
}
