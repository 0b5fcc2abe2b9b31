/*
 * Describes how a form field takes input: an optional inner InputCard, a suggestion list, a
 * format, a field name and a skippable flag. The constructor reads them from a hashtable, building
 * the InputCard when its key exists. toHashtable writes them back, converting the card through its
 * own toHashtable, and toString serialises that result with JsonConverter. InputCard is an inner
 * class, so each card is created by and tied to its FormMeta.
 */
package com.zoho.livechat.android.model;

import com.zoho.livechat.android.json.JsonConverter;

import java.util.ArrayList;
import java.util.Hashtable;

public class FormMeta {
    private InputCard inputCard;
    private ArrayList suggestions;
    private String format;
    private String fieldName;
    private boolean skippable;

    public FormMeta(Hashtable hashtable) {
        // Only the presence of the key is checked, so when "input_card" is present its value must
        // be a Hashtable.
        if (hashtable.containsKey("input_card")) {
            this.inputCard = new InputCard((Hashtable) hashtable.get("input_card"));
        }
        this.suggestions = (ArrayList) hashtable.get("suggestions");
        this.format = (String) hashtable.get("format");
        this.fieldName = (String) hashtable.get("field_name");
        if (hashtable.containsKey("skippable")) {
            // The value is unboxed from Boolean, so when the key is present its value must be a
            // non-null Boolean; an absent key leaves false.
            this.skippable = (Boolean) hashtable.get("skippable");
        }
    }

    public String getFieldName() {
        return fieldName;
    }

    public InputCard getInputCard() {
        return inputCard;
    }

    /**
     * The input card's options, or null.
     */
    public ArrayList getOptions() {
        return inputCard != null ? inputCard.options : null;
    }

    public ArrayList getSuggestions() {
        return suggestions;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public Hashtable toHashtable() {
        Hashtable hashtable = new Hashtable();
        if (this.format != null) {
            hashtable.put("format", this.format);
        }
        // skippable is always written, even when false, while the other fields are left out when
        // null; a form read without the key therefore comes back with "skippable": false.
        hashtable.put("skippable", this.skippable);
        if (this.fieldName != null) {
            hashtable.put("field_name", this.fieldName);
        }
        if (this.inputCard != null) {
            hashtable.put("input_card", this.inputCard.toHashtable());
        }
        if (this.suggestions != null) {
            hashtable.put("suggestions", this.suggestions);
        }
        return hashtable;
    }

    @Override
    public String toString() {
        return JsonConverter.toJsonString(toHashtable());
    }

    /**
     * Non-static inner class, so creating one needs an enclosing FormMeta; getOptions reads its
     * private options field directly.
     */
    public class InputCard {
        private String visibility;
        private int maxLength;
        private ArrayList options;
        private String placeholder;
        private String type;

        public InputCard(Hashtable hashtable) {
            this.visibility = (String) hashtable.get("visibility");
            if (hashtable.containsKey("maxlength")) {
                // The value is unboxed from Integer, so a Long or Double in the table throws
                // ClassCastException; an absent key leaves maxLength at 0.
                this.maxLength = (Integer) hashtable.get("maxlength");
            }
            this.options = (ArrayList) hashtable.get("options");
            this.placeholder = (String) hashtable.get("placeholder");
            this.type = (String) hashtable.get("type");
        }

        public int getMaxLength() {
            return maxLength;
        }

        public String getType() {
            return type;
        }

        public Hashtable toHashtable() {
            Hashtable hashtable = new Hashtable();
            if (this.visibility != null) {
                hashtable.put("visibility", this.visibility);
            }
            // maxlength is always written, so a card read without it is written back with
            // maxlength 0.
            hashtable.put("maxlength", this.maxLength);
            if (this.options != null) {
                hashtable.put("options", this.options);
            }
            if (this.placeholder != null) {
                hashtable.put("placeholder", this.placeholder);
            }
            if (this.type != null) {
                hashtable.put("type", this.type);
            }
            return hashtable;
        }

        @Override
        public String toString() {
            return JsonConverter.toJsonString(toHashtable());
        }
    }
}
