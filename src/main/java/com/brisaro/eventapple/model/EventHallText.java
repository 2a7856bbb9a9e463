/*
 * Holds one hall title per language; parseJsonObject reads "event_hall_id", "lang_id" and "title"
 * when they are present and non-null, and returns this.
 */
package com.brisaro.eventapple.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EventHallText {
    private int lang_id;
    private int event_hall_id;
    private String title;

    /**
     * Key order here does not matter because each key sets a distinct field; a missing title
     * leaves title null on a fresh instance.
     */
    public EventHallText parseJsonObject(JSONObject jObj) throws JSONException {
        if(!jObj.isNull("event_hall_id"))
            this.setEvent_hall_id(jObj.getInt("event_hall_id"));

        if(!jObj.isNull("lang_id"))
            this.setLang_id(jObj.getInt("lang_id"));

        if(!jObj.isNull("title"))
            this.setTitle(jObj.getString("title"));

        return this;
    }

    public int getLang_id() {
        return lang_id;
    }

    public void setLang_id(int lang_id) {
        this.lang_id = lang_id;
    }

    public int getEvent_hall_id() {
        return event_hall_id;
    }

    public void setEvent_hall_id(int event_hall_id) {
        this.event_hall_id = event_hall_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
