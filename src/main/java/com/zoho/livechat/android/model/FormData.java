/*
 * Turns a form description held in a hashtable into typed fields and a list of FormMessage
 * objects, and writes it back to a hashtable and a JSON string.
 */
package com.zoho.livechat.android.model;

import com.zoho.livechat.android.json.JsonConverter;

import java.util.ArrayList;
import java.util.Hashtable;

public class FormData {
    private String visitorQuestion;
    private String formType;
    private String displayName;
    private String title;
    private ArrayList<FormMessage> messages;

    /**
     * Each value is cast directly: a missing key leaves the field null, while a value of another
     * type throws ClassCastException.
     */
    public FormData(Hashtable hashtable) {
        this.visitorQuestion = (String) hashtable.get("visitor_question");
        this.formType = (String) hashtable.get("form_type");
        this.displayName = (String) hashtable.get("dname");
        this.title = (String) hashtable.get("title");

        ArrayList<Hashtable> messageArray = (ArrayList<Hashtable>) hashtable.get("msglist");
        // When msglist is absent, messages stays null rather than empty, so getMessages can return
        // null; an empty msglist gives an empty list.
        if (messageArray != null) {
            this.messages = new ArrayList<>();
            for (int i = 0; i < messageArray.size(); i++) {
                Hashtable item = messageArray.get(i);
                this.messages.add(new FormMessage(item));
            }
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFormType() {
        return formType;
    }

    public ArrayList<FormMessage> getMessages() {
        return messages;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Fields that are null are left out rather than written as null, so the keys match those the
     * constructor reads.
     */
    public Hashtable toHashtable() {
        Hashtable hashtable = new Hashtable();
        if (this.visitorQuestion != null) {
            hashtable.put("visitor_question", this.visitorQuestion);
        }
        if (this.formType != null) {
            hashtable.put("form_type", this.formType);
        }
        if (this.displayName != null) {
            hashtable.put("dname", this.displayName);
        }
        if (this.title != null) {
            hashtable.put("title", this.title);
        }
        if (this.messages != null) {
            // The list holds FormMessage objects as they are, whereas FormMessage and FormMeta
            // convert their nested objects with toHashtable first.
            hashtable.put("msglist", this.messages);
        }
        return hashtable;
    }

    @Override
    public String toString() {
        return JsonConverter.toJsonString(toHashtable());
    }
}
