/*
 * Holds a floor's id, name and image location. parseJsonObject fills these from JSON and returns
 * the same instance.
 */
package com.brisaro.indoorpin.sdk.model;

import com.brisaro.indoorpin.sdk.helper.IndoorPinUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IndoorPinFloor {

    private int floor_id;
    private String floor_name;
    private String floor_image;

    public int getFloor_id() {
        return floor_id;
    }

    public void setFloor_id(int floor_id) {
        this.floor_id = floor_id;
    }

    public String getFloor_name() {
        return floor_name;
    }

    public void setFloor_name(String floor_name) {
        this.floor_name = floor_name;
    }

    public String getFloor_image() {
        return floor_image;
    }

    public void setFloor_image(String floor_image) {
        this.floor_image = floor_image;
    }

    public IndoorPinFloor parseJsonObject(JSONObject jo) throws JSONException {

        // floor_id is read as a string and parsed with Integer.parseInt, so "3" becomes 3, while
        // text like "3a" throws NumberFormatException rather than JSONException.
        if(!jo.isNull("floor_id"))
            this.setFloor_id(Integer.parseInt(jo.getString("floor_id")));

        if(!jo.isNull("floor_name"))
            this.setFloor_name(jo.getString("floor_name"));

        // The stored image is FLOOR_PHOTO_URL followed by the JSON value, so "f1.png" becomes that
        // prefix plus "f1.png". Calling setFloor_image directly stores its argument without the
        // prefix.
        if(!jo.isNull("floor_image"))
            this.setFloor_image(IndoorPinUtil.FLOOR_PHOTO_URL + jo.getString("floor_image"));

        return this;

    }

}
