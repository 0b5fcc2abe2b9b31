/*
 * Holds one announcement entry (id, title, description, icon URL) and converts it to and from JSON
 * strings for caching, with list helpers that map a JSON array to items and back. fromJsonArray
 * turns each array element back into a string and passes it through fromJson, so single and list
 * parsing follow the same rules. toJsonArray likewise parses each item's toJson string back into a
 * JSONObject before adding it.
 */
package com.instabug.survey.model;

import com.instabug.library.internal.storage.cache.Cacheable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementItem implements Serializable, Cacheable {

    private long id;
    private String title;
    private String description;
    private String iconUrl;

    /**
     * The constructor is private, so instances come only from code in this class, such as
     * fromJsonArray.
     */
    private AnnouncementItem() {}

    public static ArrayList<AnnouncementItem> fromJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList<AnnouncementItem> announcementItems = new ArrayList<>();

        AnnouncementItem announcementItem;
        for (int i = 0; i < jsonArray.length(); i++) {

            // getJSONObject throws JSONException when an element is not an object, which aborts
            // the whole list rather than skipping that element.
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            announcementItem = new AnnouncementItem();
            announcementItem.fromJson(jsonObject.toString());
            announcementItems.add(announcementItem);
        }

        return announcementItems;
    }

    public static JSONArray toJsonArray(ArrayList<AnnouncementItem> announcementItems) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // A null list yields an empty JSON array instead of an exception.
        if (announcementItems != null) {
            for (AnnouncementItem announcementItem : announcementItems) {
                jsonArray.put(new JSONObject(announcementItem.toJson()));
            }
        }

        return jsonArray;
    }

    private void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public void fromJson(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);

        // A missing id is stored as -1, so parsing {"title":"Hi"} gives id -1, title "Hi", a null
        // description and an empty icon URL.
        if (jsonObject.has("id")) {
            setId(jsonObject.getLong("id"));
        } else {
            setId(-1);
        }

        if (jsonObject.has("title")) {
            setTitle(jsonObject.getString("title"));
        }

        if (jsonObject.has("description")) {
            setDescription(jsonObject.getString("description"));
        }

        // Unlike title and description, a missing icon_url becomes an empty string rather than
        // staying null.
        setIconUrl(jsonObject.optString("icon_url", ""));

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // JSONObject.put with a null value removes the key, so a null title or description is left
        // out of the output and stays null when read back.
        json.put("id", getId())
                .put("title", getTitle())
                .put("description", getDescription())
                .put("icon_url", getIconUrl());

        return json.toString();
    }
}
