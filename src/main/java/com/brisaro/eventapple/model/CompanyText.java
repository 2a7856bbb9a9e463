/*
 * Carries a per-language company description; parseJsonObject copies "lang_id", "company_id" and
 * "description" when they are present and non-null, then returns this for chaining.
 */
package com.brisaro.eventapple.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable lets instances pass through Java serialization; every field is an int or a String,
 * and both of those types are serializable.
 */
public class CompanyText implements Serializable {
    private int lang_id;
    private int company_id;
    private String description;

    public CompanyText parseJsonObject(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("lang_id")) this.setLang_id(jsonObject.getInt("lang_id"));
        if (!jsonObject.isNull("company_id")) this.setCompany_id(jsonObject.getInt("company_id"));
        if (!jsonObject.isNull("description")) this.setDescription(jsonObject.getString("description"));

        return this;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public int getLang_id() {
        return lang_id;
    }

    public void setLang_id(int lang_id) {
        this.lang_id = lang_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
