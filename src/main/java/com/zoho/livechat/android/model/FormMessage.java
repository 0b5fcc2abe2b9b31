/*
 * One message inside a form, holding its text, display name and optional FormMeta, read from a
 * hashtable and written back in the same shape.
 */
package com.zoho.livechat.android.model;

import com.zoho.livechat.android.json.JsonConverter;

import java.util.Hashtable;

public class FormMessage {
    private String message;
    private String displayName;
    private FormMeta meta;
    private boolean visible = false;

    public FormMessage(Hashtable hashtable) {
        this.message = (String) hashtable.get("msg");
        this.displayName = (String) hashtable.get("dname");
        // Only the presence of the key is checked, so when "meta" is present its value must be a
        // Hashtable for FormMeta to read.
        if (hashtable.containsKey("meta")) {
            this.meta = new FormMeta((Hashtable) hashtable.get("meta"));
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public FormMeta getMeta() {
        return meta;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The new text is what toHashtable and toString write from then on.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public Hashtable toHashtable() {
        Hashtable hashtable = new Hashtable();
        if (this.message != null) {
            hashtable.put("msg", this.message);
        }
        if (this.displayName != null) {
            hashtable.put("dname", this.displayName);
        }
        if (this.meta != null) {
            // The meta is converted to a nested hashtable here, so the JSON from toString nests it
            // as an object.
            hashtable.put("meta", this.meta.toHashtable());
        }
        return hashtable;
    }

    @Override
    public String toString() {
        return JsonConverter.toJsonString(toHashtable());
    }
}
