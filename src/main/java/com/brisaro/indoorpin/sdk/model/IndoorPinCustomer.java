/*
 * Holds a customer's id, name, surname and image reference. parseJsonObject fills these from a
 * JSON object, copying each key that is present and not JSON null through its setter, and returns
 * the same instance for chaining.
 */
package com.brisaro.indoorpin.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class IndoorPinCustomer {

    private int customer_id;
    private String customer_name;
    private String customer_surname;
    private String customer_image;

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_surname() {
        return customer_surname;
    }

    public void setCustomer_surname(String customer_surname) {
        this.customer_surname = customer_surname;
    }

    public String getCustomer_image() {
        return customer_image;
    }

    public void setCustomer_image(String customer_image) {
        this.customer_image = customer_image;
    }

    /**
     * Missing or null keys leave fields as they were, so on a fresh object customer_id stays 0 and
     * the strings stay null. customer_id is read with getInt, which throws JSONException when the
     * value can't be converted to an int.
     */
    public IndoorPinCustomer parseJsonObject(JSONObject jo) throws JSONException {

        if(!jo.isNull("customer_id"))
            this.setCustomer_id(jo.getInt("customer_id"));

        if(!jo.isNull("customer_name"))
            this.setCustomer_name(jo.getString("customer_name"));

        if(!jo.isNull("customer_surname"))
            this.setCustomer_surname(jo.getString("customer_surname"));

        // The image value is stored exactly as received, with no prefix added, unlike the floor
        // image.
        if(!jo.isNull("customer_image"))
            this.setCustomer_image(jo.getString("customer_image"));


        return this;

    }
}
