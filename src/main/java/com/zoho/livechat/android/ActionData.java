package com.zoho.livechat.android;

/**
 * The client action handed to the app's handler: the card element id (or null), the button's name
 * and label, and the registered action name.
 */
public class ActionData {
    /**
     * All fields are public and are set here only by the constructor.
     */
    public String id;
    public String name;
    public String label;
    public String actionName;

    public ActionData(String id, String name, String label, String actionName) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.actionName = actionName;
    }
}
