/*
 * Holds the per-language name row nested in a Center's JSON; parseJsonObject fills fields from
 * present, non-null keys and returns this.
 */
package com.brisaro.eventapple.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterText {
    private int center_id;
    private int lang_id;
    private String name;

    /**
     * Absent or JSON-null keys leave center_id and lang_id at 0 and name at null on a fresh
     * instance; a value that getInt cannot turn into an int throws JSONException.
     */
    public CenterText parseJsonObject(JSONObject jObj) throws JSONException {
        if (!jObj.isNull("center_id")) this.setCenter_id(jObj.getInt("center_id"));
        if (!jObj.isNull("lang_id")) this.setLang_id(jObj.getInt("lang_id"));
        if (!jObj.isNull("name")) this.setName(jObj.getString("name"));

        return this;
    }

    public int getCenter_id() {
        return center_id;
    }

    public void setCenter_id(int center_id) {
        this.center_id = center_id;
    }

    public int getLang_id() {
        return lang_id;
    }

    public void setLang_id(int lang_id) {
        this.lang_id = lang_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
