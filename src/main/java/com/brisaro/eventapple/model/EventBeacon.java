/*
 * Holds one event beacon text per language, tied to a beacon by indoorpin_beacon_id;
 * parseJsonObject sets each field only when its key is present and non-null, then returns this.
 */
package com.brisaro.eventapple.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBeacon {
    private int event_id;
    private int lang_id;
    private String text;
    private int indoorpin_beacon_id;

    /**
     * Re-parsing an existing instance overwrites only the keys the new object supplies, so earlier
     * values survive for any key missing the second time; on a fresh instance those fields stay 0
     * or null.
     */
    public EventBeacon parseJsonObject(JSONObject jObj) throws JSONException {
        if(!jObj.isNull("event_id"))
            this.setEvent_id(jObj.getInt("event_id"));

        if(!jObj.isNull("lang_id"))
            this.setLang_id(jObj.getInt("lang_id"));

        if(!jObj.isNull("text"))
            this.setText(jObj.getString("text"));

        if(!jObj.isNull("indoorpin_beacon_id"))
            this.setIndoorpin_beacon_id(jObj.getInt("indoorpin_beacon_id"));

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIndoorpin_beacon_id() {
        return indoorpin_beacon_id;
    }

    public void setIndoorpin_beacon_id(int indoorpin_beacon_id) {
        this.indoorpin_beacon_id = indoorpin_beacon_id;
    }
}
