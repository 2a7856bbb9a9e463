/*
 * Carries an event's per-language title, description and game_info strings plus its event and
 * language ids; Event fills its event_text by calling parseJsonObject on a new instance.
 */
package com.brisaro.eventapple.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EventText {
    private int lang_id;
    private int event_id;
    private String title;
    private String description;
    private String game_info;

    /**
     * Each key is checked with isNull, which is true both for an absent key and for JSON null, so
     * either case leaves the field at 0 or null on a fresh object instead of throwing. The method
     * returns this.
     */
    public EventText parseJsonObject(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("event_id")) this.setEvent_id(jsonObject.getInt("event_id"));
        if (!jsonObject.isNull("lang_id")) this.setLang_id(jsonObject.getInt("lang_id"));
        if (!jsonObject.isNull("title")) this.setTitle(jsonObject.getString("title"));
        if (!jsonObject.isNull("description")) this.setDescription(jsonObject.getString("description"));
        if (!jsonObject.isNull("game_info")) this.setGame_info(jsonObject.getString("game_info"));

        return this;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public int getLang_id() {
        return lang_id;
    }

    public void setLang_id(int lang_id) {
        this.lang_id = lang_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGame_info() {
        return game_info;
    }

    public void setGame_info(String game_info) {
        this.game_info = game_info;
    }
}
