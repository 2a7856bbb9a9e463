/*
 * Turns an event JSON object into an Event tree. parseJsonObject copies the scalar keys, then
 * builds the nested EventText, one EventFloor per element of the "floors" array, and the nested
 * Center, each through that type's own parseJsonObject. The method fills this instance and returns
 * it, so a fresh Event can be created and parsed in one expression. Dates and times are kept as
 * the raw strings from the JSON and are not parsed.
 */
package com.brisaro.eventapple.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event{
    private int id;
    private String tag;
    private String start_date;
    private String end_date;
    private String start_time;
    private String end_time;
    private String image;
    private int center_id;
    private EventText event_text;
    private String website;
    private String website_register;
    private int has_game;
    private int has_beacon;
    private Center center;

    /**
     * Starts as an empty list, so getFloors never returns null unless setFloors(null) is called;
     * parsing appends to whatever list is held here.
     */
    private ArrayList<EventFloor> floors = new ArrayList<EventFloor>();

    /**
     * Keys that are absent or JSON null are skipped and leave their fields unchanged, except
     * "floors", which must be present. If any nested parse throws JSONException, the exception
     * escapes and this object stays partly filled with whatever was set before the failure.
     */
    public Event parseJsonObject(JSONObject jsonObject) throws JSONException {

        if(!jsonObject.isNull("id"))
            this.setId(jsonObject.getInt("id"));

        if(!jsonObject.isNull("tag"))
            this.setTag(jsonObject.getString("tag"));

        if(!jsonObject.isNull("start_date"))
            this.setStart_date(jsonObject.getString("start_date"));

        if(!jsonObject.isNull("end_date"))
            this.setEnd_date(jsonObject.getString("end_date"));

        if(!jsonObject.isNull("start_time"))
            this.setStart_time(jsonObject.getString("start_time"));

        if(!jsonObject.isNull("end_time"))
            this.setEnd_time(jsonObject.getString("end_time"));

        if(!jsonObject.isNull("image"))
            this.setImage(jsonObject.getString("image"));

        if(!jsonObject.isNull("center_id"))
            this.setCenter_id(jsonObject.getInt("center_id"));

        if(!jsonObject.isNull("website"))
            this.setWebsite(jsonObject.getString("website"));

        if(!jsonObject.isNull("website_register"))
            this.setWebsite_register(jsonObject.getString("website_register"));

        // has_game and has_beacon are kept as the raw integers from the JSON rather than converted
        // to booleans.
        if(!jsonObject.isNull("has_game"))
            this.setHas_game(jsonObject.getInt("has_game"));
        if(!jsonObject.isNull("has_beacon"))
            this.setHas_beacon(jsonObject.getInt("has_beacon"));

        if(!jsonObject.isNull("event_text"))
            this.setEvent_text((new EventText()).parseJsonObject(jsonObject.getJSONObject("event_text")));

        // There is no null check before getJSONArray, so a missing "floors" key, a JSON null or a
        // non-array value throws JSONException here, and "center" is never read. An empty array is
        // accepted and adds nothing.
        JSONArray jsonArray = jsonObject.getJSONArray("floors");
        int count = 0;
        while(count<jsonArray.length())
        {
            // Each element must itself be a JSON object; for example, a two-element array yields
            // two EventFloor entries appended in array order, index 0 then index 1.
            floors.add((new EventFloor()).parseJsonObject(jsonArray.getJSONObject(count)));
            count++;
        }

        if(!jsonObject.isNull("center"))
            this.setCenter((new Center()).parseJsonObject(jsonObject.getJSONObject("center")));

        return this;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCenter_id() {
        return center_id;
    }

    public void setCenter_id(int center_id) {
        this.center_id = center_id;
    }

    public EventText getEvent_text() {
        return event_text;
    }

    public void setEvent_text(EventText event_text) {
        this.event_text = event_text;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getWebsite_register() {
        return website_register;
    }

    public void setWebsite_register(String website_register) {
        this.website_register = website_register;
    }

    public int getHas_game() {
        return has_game;
    }

    public void setHas_game(int has_game) {
        this.has_game = has_game;
    }

    public ArrayList<EventFloor> getFloors() {
        return floors;
    }

    public void setFloors(ArrayList<EventFloor> floors) {
        this.floors = floors;
    }

    public Center getCenter() {
        return center;
    }

    public void setCenter(Center center) {
        this.center = center;
    }

    public int getHas_beacon() {
        return has_beacon;
    }

    public void setHas_beacon(int has_beacon) {
        this.has_beacon = has_beacon;
    }
}
