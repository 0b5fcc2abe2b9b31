/*
 * Wraps one bot chat message, given as a Hashtable of parsed JSON, in typed fields and nested card
 * objects. The constructor reads each key into a field and builds InputCard, DisplayCard, CardData
 * and HandoffConfig from their sub-tables. Each of those classes has its own toHashtable, and the
 * outer toHashtable gathers them back under the same keys, so toString can emit the message as
 * JSON through JsonConverter. getMessageType picks an integer message type from whichever card is
 * present, and Validation checks typed text against a display card's format rule.
 */
package com.zoho.livechat.android.model;

import android.util.Patterns;

import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ValidationPatterns;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Raw Hashtable and ArrayList types are used throughout, so the unchecked casts of values from the
 * parsed map are silenced here.
 */
@SuppressWarnings({"unchecked", "unused"})
public class BotMessage {
    // Null unless the source table had an input_card key; getMessageType looks at this card before
    // any other.
    private InputCard inputCard;
    private DisplayCard displayCard;
    // Built only when card_data holds a Hashtable, so a null or any other value there leaves this
    // null.
    private CardData cardData;
    private ArrayList suggestions;
    private HandoffConfig handoffConfig;
    private String action;
    private boolean handOff;
    private int typingDelay;
    private boolean skippable;
    private boolean formMsg;
    private ArrayList campaignSuggestions;
    private boolean hideInput;
    private String resourceType;
    private String name;
    private String message;
    private Hashtable operatorDetails;
    private Hashtable visitorDetails;
    private String messageId;
    private String title;
    private Hashtable creator;
    private Hashtable lastModifier;
    private String behaviour;
    private Hashtable operationUser;
    // Stays 0 when created_time is absent, and toHashtable still writes that 0.
    private long createdTime;
    private long lastModifiedTime;
    private boolean allowTyping;
    private boolean agentOptions;
    private boolean actionEnabled;
    private ArrayList choices;
    private String skipText;
    private String attachmentUrl;

    // A key guarded by containsKey keeps the field's default (null, false or 0) when it is
    // missing, and a key read with a bare get also yields null when missing, since Hashtable.get
    // returns null for absent keys. Nested values must really be Hashtables or ArrayLists, or the
    // casts throw ClassCastException.
    public BotMessage(Hashtable r) {
        if (r.containsKey("input_card")) {
            inputCard = new InputCard((Hashtable) r.get("input_card"));
        }
        if (r.containsKey("display_card")) {
            displayCard = new DisplayCard((Hashtable) r.get("display_card"));
        }
        suggestions = (ArrayList) r.get("suggestions");
        if (r.containsKey("hand_off")) {
            // The (boolean) cast unboxes a Boolean, so a present key that holds a non-Boolean
            // value throws ClassCastException.
            handOff = (boolean) r.get("hand_off");
        }
        if (r.containsKey("handoff_config")) {
            handoffConfig = new HandoffConfig((Hashtable) r.get("handoff_config"));
        }
        // This uses an instanceof test rather than containsKey, so a non-table card_data is
        // skipped instead of failing the cast.
        if (r.get("card_data") instanceof Hashtable) {
            cardData = new CardData((Hashtable) r.get("card_data"));
        }
        // Unlike the casts used for hand_off and skippable, this value goes through a ChatUtils
        // converter, which receives null when the key is absent.
        typingDelay = ChatUtils.getInteger(r.get("typing_delay"));
        if (r.containsKey("skippable")) {
            skippable = (boolean) r.get("skippable");
        }
        formMsg = ChatUtils.getBoolean(r.get("form_msg"));
        if (r.containsKey("action")) {
            action = (String) r.get("action");
        }
        // Lists like this are read with a bare get and cast, so an absent key leaves null and
        // toHashtable then omits the key.
        campaignSuggestions = (ArrayList) r.get("campaign_suggestions");
        hideInput = ChatUtils.getBoolean(r.get("hide_input"));
        if (r.containsKey("resource_type")) {
            resourceType = ChatUtils.toStringValue(r.get("resource_type"));
        }
        if (r.containsKey("name")) {
            name = ChatUtils.toStringValue(r.get("name"));
        }
        if (r.containsKey("message")) {
            message = ChatUtils.toStringValue(r.get("message"));
        }
        operatorDetails = (Hashtable) r.get("operator_details");
        visitorDetails = (Hashtable) r.get("visitor_details");
        if (r.containsKey("creator")) {
            creator = (Hashtable) r.get("creator");
        }
        if (r.containsKey("last_modifier")) {
            lastModifier = (Hashtable) r.get("last_modifier");
        }
        if (r.containsKey("title")) {
            title = ChatUtils.toStringValue(r.get("title"));
        }
        // The table key is id, while the field and getter use messageId; toHashtable writes it
        // back under id.
        if (r.containsKey("id")) {
            messageId = ChatUtils.toStringValue(r.get("id"));
        }
        if (r.containsKey("behaviour")) {
            behaviour = ChatUtils.toStringValue(r.get("behaviour"));
        }
        if (r.containsKey("operation_user")) {
            operationUser = (Hashtable) r.get("operation_user");
        }
        if (r.containsKey("last_modified_time")) {
            lastModifiedTime = ChatUtils.getLong(r.get("last_modified_time"));
        }
        if (r.containsKey("created_time")) {
            createdTime = ChatUtils.getLong(r.get("created_time"));
        }

        // Guarded by containsKey, unlike agent_options and action_enabled below, which pass
        // whatever get returns, null when absent, to ChatUtils.getBoolean.
        if (r.containsKey("allow_typing")) {
            allowTyping = ChatUtils.getBoolean(r.get("allow_typing"));
        }
        agentOptions = ChatUtils.getBoolean(r.get("agent_options"));
        actionEnabled = ChatUtils.getBoolean(r.get("action_enabled"));
        choices = (ArrayList) r.get("choices");
        if (r.containsKey("skip_text")) {
            skipText = ChatUtils.toStringValue(r.get("skip_text"));
        }
        if (r.containsKey("attachment_url")) {
            attachmentUrl = ChatUtils.toStringValue(r.get("attachment_url"));
        }
    }

    // Hashtable rejects null values, so each reference field is added only when it is non-null,
    // while the primitive fields are always written. A message built from a table that lacked
    // hand_off therefore serialises it as false. Nested cards are turned back into tables through
    // their own toHashtable, and list and map fields are put back as they are.
    private Hashtable toHashtable() {
        Hashtable message = new Hashtable();
        if (inputCard != null) {
            message.put("input_card", inputCard.toHashtable());
        }
        if (displayCard != null) {
            message.put("display_card", displayCard.toHashtable());
        }
        if (cardData != null) {
            message.put("card_data", cardData.toHashtable());
        }
        if (suggestions != null) {
            message.put("suggestions", suggestions);
        }
        if (handoffConfig != null) {
            message.put("handoff_config", handoffConfig.toHashtable());
        }
        if (action != null) {
            message.put("action", action);
        }
        message.put("hand_off", handOff);
        message.put("typing_delay", typingDelay);
        message.put("skippable", skippable);
        message.put("form_msg", formMsg);
        if (campaignSuggestions != null) {
            message.put("campaign_suggestions", campaignSuggestions);
        }
        message.put("hide_input", hideInput);
        if (resourceType != null) {
            message.put("resource_type", resourceType);
        }
        if (name != null) {
            message.put("name", name);
        }
        if (this.message != null) {
            message.put("message", this.message);
        }
        if (operatorDetails != null) {
            message.put("operator_details", operatorDetails);
        }
        if (visitorDetails != null) {
            message.put("visitor_details", visitorDetails);
        }
        if (messageId != null) {
            message.put("id", messageId);
        }
        if (title != null) {
            message.put("title", title);
        }
        if (creator != null) {
            message.put("creator", creator);
        }
        if (lastModifier != null) {
            message.put("last_modifier", lastModifier);
        }
        if (behaviour != null) {
            message.put("behaviour", behaviour);
        }
        message.put("allow_typing",allowTyping);
        if (operationUser != null) {
            message.put("operation_user", operationUser);
        }
        message.put("created_time", createdTime);
        message.put("last_modified_time", lastModifiedTime);
        message.put("agent_options", agentOptions);
        message.put("action_enabled", actionEnabled);
        if (choices != null) {
            message.put("choices", choices);
        }
        if (skipText != null) {
            message.put("skip_text", skipText);
        }
        if (attachmentUrl != null) {
            message.put("attachment_url", attachmentUrl);
        }
        return message;
    }

    public String getAction() {
        return action;
    }

    public String getBehaviour() {
        return behaviour;
    }

    public ArrayList getCampaignSuggestions() {
        return campaignSuggestions;
    }

    public CardData getCardData() {
        return cardData;
    }

    public Hashtable getCreator() {
        return creator;
    }

    public DisplayCard getDisplayCard() {
        return displayCard;
    }

    public HandoffConfig getHandoffConfig() {
        return handoffConfig;
    }

    public InputCard getInputCard() {
        return inputCard;
    }

    public Hashtable getLastModifier() {
        return lastModifier;
    }

    // Maps the card's type to a message type code, falling back to the given one
    public int getMessageType(int type) {
        // Sources are checked in a fixed order: an input card with a non-null type, then a display
        // card, then card data, then resource_type. Only the first source present is consulted, so
        // a typed input card hides any display card even when its type matches none of the names
        // below. In that case the passed value comes back unchanged. An input card whose type is
        // null falls through to the display card. For example, an input card of type "Email",
        // matched ignoring case, returns 28 whatever value was passed.
        if (inputCard != null && inputCard.getType() != null) {
            if ("select".equalsIgnoreCase(inputCard.getType())) {
                type = 9;
            } else if ("multiple-select".equalsIgnoreCase(inputCard.getType())) {
                type = 13;
            } else if ("happiness-rating".equalsIgnoreCase(inputCard.getType())) {
                type = 11;
            } else if ("like".equalsIgnoreCase(inputCard.getType())) {
                type = 12;
            } else if ("calendar".equalsIgnoreCase(inputCard.getType())) {
                type = 14;
            } else if ("timeslots".equalsIgnoreCase(inputCard.getType())) {
                type = 17;
            } else if ("date-timeslots".equalsIgnoreCase(inputCard.getType())) {
                type = 18;
            } else if ("range-calendar".equalsIgnoreCase(inputCard.getType())) {
                type = 16;
            } else if ("slider".equalsIgnoreCase(inputCard.getType())) {
                type = 20;
            } else if ("range-slider".equalsIgnoreCase(inputCard.getType())) {
                type = 21;
            } else if ("star-rating".equalsIgnoreCase(inputCard.getType())) {
                type = 15;
            } else if ("location".equalsIgnoreCase(inputCard.getType())) {
                type = 19;
            } else if ("name".equalsIgnoreCase(inputCard.getType())) {
                type = 27;
            } else if ("email".equalsIgnoreCase(inputCard.getType())) {
                type = 28;
            } else if ("tel".equalsIgnoreCase(inputCard.getType())) {
                type = 29;
            } else if ("url".equalsIgnoreCase(inputCard.getType())) {
                type = 30;
            } else if ("drop-down".equalsIgnoreCase(inputCard.getType())) {
                type = 34;
            } else if ("password".equalsIgnoreCase(inputCard.getType())) {
                type = 36;
            }
        } else if(displayCard != null) {
            if (displayCard.getType() != null ) {
                if ("links".equalsIgnoreCase(displayCard.getType())) {
                    type = 10;
                } else if ("articles".equalsIgnoreCase(displayCard.getType())) {
                    type = 22;
                } else if ("images".equalsIgnoreCase(displayCard.getType())) {
                    type = 8;
                } else if ("single-product".equalsIgnoreCase(displayCard.getType())) {
                    type = 32;
                } else if ("multiple-product".equalsIgnoreCase(displayCard.getType())) {
                    type = 33;
                } else if ("suggestions".equalsIgnoreCase(displayCard.getType())) {
                    type = 35;
                } else if ("video".equalsIgnoreCase(displayCard.getType())) {
                    type = 39;
                }
            } else if (displayCard.getImage() != null) {
                type = 8;
            }
        } else if (cardData != null) {
            // Unlike the comparisons above, this one is case-sensitive, so a type of "Location"
            // leaves the passed value unchanged.
            if("location".equals(cardData.getType())) {
                type = 24;
            }
        } else if (resourceType != null) {
            // Any non-null resource_type, whatever its value, yields 37, but only when no card of
            // any kind is present.
            type = 37;
        }
        return type;
    }

    public Hashtable getOperationUser() {
        return operationUser;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getResourceType() {
        return resourceType;
    }

    /** The name on a user card (resource_type set). */
    public String getName() {
        return name;
    }

    /** The line under the name on a user card. */
    public String getMessage() {
        return message;
    }

    /** The operator shown on a user card: "name" and "id" (its avatar). */
    public Hashtable getOperatorDetails() {
        return operatorDetails;
    }

    /** The visitor shown on a user card when it names no operator: "name" and "id". */
    public Hashtable getVisitorDetails() {
        return visitorDetails;
    }

    public ArrayList getSuggestions() {
        return suggestions;
    }

    public boolean isFormMsg() {
        return formMsg;
    }

    public boolean isHandOff() {
        return handOff;
    }

    public boolean isHideInput() {
        return hideInput;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public boolean isAllowTyping() {
        return allowTyping;
    }

    /** A message offering the visitor agents (or choices) to pick. */
    public boolean isAgentOptions() {
        return agentOptions;
    }

    /** Whether the message's action card (refresh or skip) can be used. */
    public boolean isActionEnabled() {
        return actionEnabled;
    }

    public ArrayList getChoices() {
        return choices;
    }

    public String getSkipText() {
        return skipText;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    @Override
    public String toString() {
        // Serialises through toHashtable, so fields that were null are left out of the JSON rather
        // than written as null.
        return JsonConverter.toJsonString(toHashtable());
    }

    // A non-static inner class, so an instance can only be created through an enclosing
    // BotMessage. It holds the text and ack strings of the handoff_config table.
    public class HandoffConfig {
        private String text;
        private String ack;

        /**
         * Both keys are read without containsKey, so an absent key passes null to
         * ChatUtils.toStringValue.
         */
        public HandoffConfig(Hashtable r) {
            text = ChatUtils.toStringValue(r.get("text"));
            ack = ChatUtils.toStringValue(r.get("ack"));
        }

        /**
         * Writes only the non-null strings, so the result is an empty table when neither key
         * produced a value.
         */
        private Hashtable toHashtable() {
            Hashtable config = new Hashtable();
            if (text != null) {
                config.put("text", text);
            }
            if (ack != null) {
                config.put("ack", ack);
            }
            return config;
        }

        public String getAck() {
            return ack;
        }

        public String getText() {
            return text;
        }
    }

    // Keeps value as the untyped Object from the table, so callers must cast it according to type;
    // getMessageType only checks whether type equals "location".
    public class CardData {
        private String type;
        private Object value;

        public CardData(Hashtable r) {
            type = ChatUtils.toStringValue(r.get("type"));
            value = r.get("value");
        }

        private Hashtable toHashtable() {
            Hashtable card = new Hashtable();
            if (type != null) {
                card.put("type", type);
            }
            if (value != null) {
                card.put("value", value);
            }
            return card;
        }

        public String getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }
    }

    // Built from a display card's validate table. format selects the rule that isValid applies,
    // and error is the message to show when that rule fails.
    public class Validation {
        private String format;
        private String error;

        /**
         * Both values are cast to String, so a non-string format or error throws
         * ClassCastException.
         */
        public Validation(Hashtable r) {
            format = (String) r.get("format");
            error = (String) r.get("error");
        }

        private Hashtable toHashtable() {
            Hashtable validate = new Hashtable();
            if (format != null) {
                validate.put("format", format);
            }
            if (error != null) {
                validate.put("error", error);
            }
            return validate;
        }

        public String getError() {
            return error;
        }

        /**
         * Needs non-null format and text, since both are dereferenced without checks. Known
         * formats are tried first: name always passes, email and website use Android's Patterns,
         * phoneno uses a local regex, and number uses ChatUtils.isNumeric on the trimmed text. Any
         * other format is matched against the number-length rule and then the text-length rule
         * from ValidationPatterns. A format that matches neither rule passes.
         */
        public boolean isValid(String text) {
            if (format.equals("name")) {
                return true;
            }
            if (format.equals("email")) {
                return Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
            } else if (format.equals("phoneno")) {
                // The whole trimmed text must match. That means an optional country code of one to
                // three digits, then either a 3-3-4/5 digit group with optional separators and an
                // optional extension, or a plain run of 8 to 11 digits. For example,
                // "555-123-4567" matches the grouped branch and "12345678" the plain branch.
                Pattern p = Pattern.compile("((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))");
                Matcher m = p.matcher(text.trim());
                return m.matches();
            } else if (format.equals("number")) {
                return ChatUtils.isNumeric(text.trim());
            } else if (format.equals("website")) {
                return Patterns.WEB_URL.matcher(text.trim()).matches();
            } else {
                // The captured rule is either a single maximum or a "min-max" pair; without a
                // hyphen the minimum stays 0.
                ValidationPatterns validationPatternsLength = new ValidationPatterns(ValidationPatterns.NUMBER_LENGTH);
                if (validationPatternsLength.matches(format)) {
                    String rule = validationPatternsLength.group(1);
                    int min = 0, max;
                    if (rule.contains("-")) {
                        String[] minmax = rule.split("-");
                        min = ChatUtils.getInteger(minmax[0].trim());
                        max = ChatUtils.getInteger(minmax[1].trim());
                    } else {
                        max = ChatUtils.getInteger(rule);
                    }
                    // The digit check and the length here use the untrimmed text, so surrounding
                    // spaces count toward the length. For the rule "3-5", "1234" is numeric with
                    // length 4 and passes, while "123456" fails on length.
                    if (!ChatUtils.isNumeric(text)) {
                        return false;
                    }
                    if (text.length() < min || text.length() > max) {
                        return false;
                    } else {
                        return true;
                    }
                }
                // This uses the same min-max parsing as above but has no digit check, so any
                // characters count; the rule "10" accepts text of 0 to 10 characters.
                ValidationPatterns validationPatternsRange = new ValidationPatterns(ValidationPatterns.TEXT_LENGTH);
                if (validationPatternsRange.matches(format)) {
                    String rule = validationPatternsRange.group(1);
                    int min = 0, max;
                    if (rule.contains("-")) {
                        String[] minmax = rule.split("-");
                        min = ChatUtils.getInteger(minmax[0].trim());
                        max = ChatUtils.getInteger(minmax[1].trim());
                    } else {
                        max = ChatUtils.getInteger(rule);
                    }
                    if (text.length() < min || text.length() > max) {
                        return false;
                    } else {
                        return true;
                    }
                }
                return true;
            }
        }
    }

    // Holds the settings of an input card. Its type string is what getMessageType maps to a
    // message type code. options, values and slots carry the lists the card offers, and the other
    // fields hold selection limits, the from/to bounds, location values and label texts.
    public class InputCard {
        private int level;
        private int maxSelection;
        private int minSelection;
        private boolean time;
        private boolean tz;
        private String to;
        private String from;
        private String type;
        private String format;
        private String label;
        private String radius;
        private String lat;
        private String placeholder;
        private String lng;
        private String value;
        private String selectLabel;
        private String timeformat;
        private ArrayList options;
        private ArrayList slots;
        private ArrayList values;
        private ArrayList error;
        /**
         * Set instead of slots when the table's slots value is a Hashtable; the constructor sets
         * at most one of the two.
         */
        private Hashtable slotsMap;
        /**
         * Defaults to false and stays so unless the table has a multiple key.
         */
        private boolean multiple = false;

        /**
         * Most values are cast straight from the table. The int casts for level and the selection
         * limits need Integer values, and the String and ArrayList casts throw ClassCastException
         * on other types. tz goes through ChatUtils.getBoolean, while time and multiple are cast
         * directly.
         */
        public InputCard(Hashtable r) {
            type = (String) r.get("type");
            options = (ArrayList) r.get("options");
            if (r.containsKey("level")) {
                level = (int) r.get("level");
            }
            if (r.containsKey("max_selection")) {
                maxSelection = (int) r.get("max_selection");
            }
            if (r.containsKey("min_selection")) {
                minSelection = (int) r.get("min_selection");
            }
            if (r.containsKey("time")) {
                time = (boolean) r.get("time");
            }
            if (r.containsKey("tz")) {
                tz = ChatUtils.getBoolean(r.get("tz"));
            }
            to = (String) r.get("to");
            from = (String) r.get("from");
            format = (String) r.get("format");
            timeformat = (String) r.get("timeformat");
            // slots may arrive as a list or as a map; any other value, null included, leaves both
            // fields null.
            Object slotsObj = r.get("slots");
            if(slotsObj instanceof ArrayList){
                slots = (ArrayList) slotsObj;
            }
            else if(slotsObj instanceof Hashtable){
                slotsMap = (Hashtable) slotsObj;
            }
            values = (ArrayList) r.get("values");
            label = (String) r.get("label");
            radius = (String) r.get("radius");
            lat = (String) r.get("lat");
            lng = (String) r.get("lng");
            placeholder = (String) r.get("placeholder");
            error = (ArrayList) r.get("error");
            value = (String) r.get("value");
            if (r.containsKey("multiple")) {
                multiple = (boolean) r.get("multiple");
            }
            if (r.containsKey("select_label")) {
                selectLabel = (String) r.get("select_label");
            }

        }

        public Hashtable getSlotsMap() {
            return slotsMap;
        }

        public ArrayList getErrors() {
            return error;
        }

        public String getFormat() {
            return format;
        }

        public String getFrom() {
            return from;
        }

        public String getLabel() {
            return label;
        }

        public String getLat() {
            return lat;
        }

        public int getLevel() {
            return level;
        }

        public String getLng() {
            return lng;
        }

        public int getMaxSelection() {
            return maxSelection;
        }

        public int getMinSelection() {
            return minSelection;
        }

        public ArrayList getOptions() {
            return options;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public String getRadius() {
            return radius;
        }

        public String getSelectLabel() {
            return selectLabel;
        }

        public ArrayList getSlots() {
            return slots;
        }

        public String getTimeformat() {
            return timeformat;
        }

        public String getTo() {
            return to;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public ArrayList getValues() {
            return values;
        }

        public boolean isMultiple() {
            return multiple;
        }

        public boolean isTime() {
            return time;
        }

        public boolean isTz() {
            return tz;
        }

        @Override
        public String toString() {
            return JsonConverter.toJsonString(toHashtable());
        }

        /**
         * type is put without a null check, and Hashtable rejects null values, so this needs a
         * non-null type. A level or selection limit of 0 is left out, which makes 0 and absent
         * look the same, while time, tz and multiple are always written.
         */
        Hashtable toHashtable() {
            Hashtable elements = new Hashtable();
            elements.put("type", type);
            if (options != null) {
                elements.put("options", options);
            }
            if (level != 0) {
                elements.put("level", level);
            }
            if (maxSelection != 0) {
                elements.put("max_selection", maxSelection);
            }
            if (minSelection != 0) {
                elements.put("min_selection", minSelection);
            }
            elements.put("time", time);
            elements.put("tz", tz);
            if (from != null) {
                elements.put("from", from);
            }
            if (to != null) {
                elements.put("to", to);
            }
            if (format != null) {
                elements.put("format", format);
            }
            if (timeformat != null) {
                elements.put("timeformat", timeformat);
            }
            // The constructor sets at most one of slots and slotsMap, so only one value is put
            // under the slots key.
            if(slots!=null){
                elements.put("slots", slots);
            }
            if(slotsMap!=null){
                elements.put("slots", slotsMap);
            }
            if (values != null) {
                elements.put("values", values);
            }
            if (label != null) {
                elements.put("label", label);
            }
            if (radius != null) {
                elements.put("radius", radius);
            }
            if (lat != null) {
                elements.put("lat", lat);
            }
            if (lng != null) {
                elements.put("lng", lng);
            }
            if (placeholder != null) {
                elements.put("placeholder", placeholder);
            }
            if (error != null) {
                elements.put("error", error);
            }
            if (value != null) {
                elements.put("value", value);
            }
            elements.put("multiple", multiple);
            if (selectLabel != null) {
                elements.put("select_label", selectLabel);
            }
            return elements;
        }
    }

    // Holds a display card's content. Which fields the constructor reads depends on the card's
    // type, and the constructor has no access modifier.
    public class DisplayCard {
        private String type;
        private String image;
        private String description;
        private String title;
        private String subtitle;
        private ArrayList elements;
        private ArrayList actions;
        private ArrayList phrases;
        private ArrayList links;
        private ArrayList articles;
        private Validation validate;
        private boolean hideLabel;
        private String url;
        private Hashtable linkInfo;


        /**
         * title and subtitle are read only for single-product cards, and elements only for single-
         * or multiple-product cards, so for other types those fields stay null even when the keys
         * are present. actions is read for every type, after the single-product block.
         */
        DisplayCard(Hashtable r) {
            image = (String) r.get("image");
            type = (String) r.get("type");
            links = (ArrayList) r.get("links");
            description = (String) r.get("description");
            articles = (ArrayList) r.get("articles");
            if (r.containsKey("validate")) {
                // Wraps the validate table in a Validation, whose isValid checks typed text
                // against the card's format.
                validate = new Validation((Hashtable) r.get("validate"));
            }
            hideLabel = ChatUtils.getBoolean(r.get("hide_label"));
            if (type != null && type.equalsIgnoreCase("single-product")) {
                title = (String) r.get("title");
                subtitle = (String) r.get("subtitle");
                elements = (ArrayList) r.get("elements");
                actions = (ArrayList) r.get("actions");
            }
            if (type != null && type.equalsIgnoreCase("multiple-product")) {
                elements = (ArrayList) r.get("elements");
            }
            actions = (ArrayList) r.get("actions");
            if (r.containsKey("phrases")) {
                phrases = (ArrayList) r.get("phrases");
            }
            if (r.containsKey("url")) {
                url = ChatUtils.toStringValue(r.get("url"));
            }
            if (r.containsKey("link_info")) {
                linkInfo = (Hashtable) r.get("link_info");
            }
        }

        public ArrayList getActions() {
            return actions;
        }

        public ArrayList getArticles() {
            return articles;
        }

        public String getDescription() {
            return description;
        }

        public ArrayList getElements() {
            return elements;
        }

        public String getImage() {
            return image;
        }

        public Hashtable getLinkInfo() {
            return linkInfo;
        }

        public ArrayList getLinks() {
            return links;
        }

        public ArrayList getPhrases() {
            return phrases;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public Validation getValidate() {
            return validate;
        }

        public boolean isHideLabel() {
            return hideLabel;
        }

        /**
         * Uses the same keys the constructor reads; hide_label is always written, so an absent
         * flag comes out as false.
         */
        public Hashtable toHashtable() {
            Hashtable display = new Hashtable();
            if (image != null) {
                display.put("image", image);
            }
            if (type != null) {
                display.put("type", type);
            }
            if (links != null) {
                display.put("links", links);
            }
            if (description != null) {
                display.put("description", description);
            }
            if (articles != null) {
                display.put("articles", articles);
            }
            if (validate != null) {
                display.put("validate", validate.toHashtable());
            }
            display.put("hide_label", hideLabel);
            if (title != null) {
                display.put("title", title);
            }
            if (subtitle != null) {
                display.put("subtitle", subtitle);
            }
            if (elements != null) {
                display.put("elements", elements);
            }
            if (actions != null) {
                display.put("actions", actions);
            }
            if (phrases != null) {
                display.put("phrases", phrases);
            }
            if (url != null) {
                display.put("url", url);
            }
            if (linkInfo != null) {
                display.put("link_info", linkInfo);
            }
            return display;
        }
    }
}
