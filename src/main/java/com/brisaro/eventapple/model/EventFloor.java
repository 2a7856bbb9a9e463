/*
 * Describes one floor of an event with its floor id, owning event id and floor-plan image string;
 * Event parses one of these for each element of its "floors" array.
 */
package com.brisaro.eventapple.model;

import com.brisaro.eventapple.helper.MyModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EventFloor implements MyModel{
    private int indoorpin_floor_id;
    private String floor_plan_image;
    private int event_id;

    public int getIndoorpin_floor_id() {
        return indoorpin_floor_id;
    }

    public void setIndoorpin_floor_id(int indoorpin_floor_id) {
        this.indoorpin_floor_id = indoorpin_floor_id;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public String getFloor_plan_image() {
        return floor_plan_image;
    }

    public void setFloor_plan_image(String floor_plan_image) {
        this.floor_plan_image = floor_plan_image;
    }

    /**
     * Overrides MyModel's parseJsonObject with EventFloor as the return type, so callers get the
     * concrete type back without a cast. Absent or null keys leave their fields untouched, and the
     * method returns this.
     */
    @Override
    public EventFloor parseJsonObject(JSONObject jObj) throws JSONException {
        if(!jObj.isNull("indoorpin_floor_id"))
            this.setIndoorpin_floor_id(jObj.getInt("indoorpin_floor_id"));

        if(!jObj.isNull("event_id"))
            this.setEvent_id(jObj.getInt("event_id"));

        if(!jObj.isNull("floor_plan_image"))
            this.setFloor_plan_image(jObj.getString("floor_plan_image"));

        return this;
    }
}
