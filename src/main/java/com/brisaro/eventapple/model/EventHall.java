/*
 * Maps an event hall JSON object to fields, including a nested EventHallText that a fresh
 * EventHallText parses; the method returns this so it can be chained after new EventHall().
 */
package com.brisaro.eventapple.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EventHall {
    private int id;
    private int event_id;
    private int indoorpin_beacon_id;
    private EventHallText event_hall_text;

    /**
     * Scalar keys that are absent or JSON null are skipped. A missing "event_hall_text" leaves
     * event_hall_text null, while a present value that is not an object makes getJSONObject throw
     * JSONException.
     */
    public EventHall parseJsonObject(JSONObject jObj) throws JSONException {
        if(!jObj.isNull("id"))
            this.setId(jObj.getInt("id"));

        if(!jObj.isNull("event_id"))
            this.setEvent_id(jObj.getInt("event_id"));

        if(!jObj.isNull("indoorpin_beacon_id"))
            this.setIndoorpin_beacon_id(jObj.getInt("indoorpin_beacon_id"));

        if(!jObj.isNull("event_hall_text"))
            this.setEvent_hall_text((new EventHallText()).parseJsonObject(jObj.getJSONObject("event_hall_text")));

        return this;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public int getIndoorpin_beacon_id() {
        return indoorpin_beacon_id;
    }

    public void setIndoorpin_beacon_id(int indoorpin_beacon_id) {
        this.indoorpin_beacon_id = indoorpin_beacon_id;
    }

    public EventHallText getEvent_hall_text() {
        return event_hall_text;
    }

    public void setEvent_hall_text(EventHallText event_hall_text) {
        this.event_hall_text = event_hall_text;
    }
}
