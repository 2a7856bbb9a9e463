/*
 * Maps one JSON object to a Center. parseJsonObject copies each non-null scalar key into the
 * matching field and passes the nested "center_text" object to a fresh CenterText. It then returns
 * the same instance, so callers can write new Center().parseJsonObject(obj), which is how Event
 * builds its center. A key that is absent or JSON null leaves its field at its prior value, which
 * is 0, 0f or null on a new instance.
 */
package com.brisaro.eventapple.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Center {
    private int id;
    private String address;
    private float lat;
    private float lon;
    private int indoorpin_branch_id;
    private int indoorpin_company_id;
    private CenterText center_text;

    public Center parseJsonObject(JSONObject jObj) throws JSONException {
        if (!jObj.isNull("id")) this.setId(jObj.getInt("id"));
        if (!jObj.isNull("address")) this.setAddress(jObj.getString("address"));
        // Coordinates arrive as double and are narrowed to float, which keeps about seven
        // significant digits; for example 48.1234567 becomes roughly 48.12346.
        if (!jObj.isNull("lat")) this.setLat((float) jObj.getDouble("lat"));
        if (!jObj.isNull("lon")) this.setLon((float) jObj.getDouble("lon"));
        if (!jObj.isNull("indoorpin_branch_id")) this.setIndoorpin_branch_id(jObj.getInt("indoorpin_branch_id"));
        if (!jObj.isNull("indoorpin_company_id")) this.setIndoorpin_company_id(jObj.getInt("indoorpin_company_id"));

        // A null or missing "center_text" leaves center_text null, so readers must check it before
        // use.
        if (!jObj.isNull("center_text")) this.setCenter_text((new CenterText()).parseJsonObject(jObj.getJSONObject("center_text")));

        return this;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public int getIndoorpin_branch_id() {
        return indoorpin_branch_id;
    }

    public void setIndoorpin_branch_id(int indoorpin_branch_id) {
        this.indoorpin_branch_id = indoorpin_branch_id;
    }

    public int getIndoorpin_company_id() {
        return indoorpin_company_id;
    }

    public void setIndoorpin_company_id(int indoorpin_company_id) {
        this.indoorpin_company_id = indoorpin_company_id;
    }

    public CenterText getCenter_text() {
        return center_text;
    }

    public void setCenter_text(CenterText center_text) {
        this.center_text = center_text;
    }
}
