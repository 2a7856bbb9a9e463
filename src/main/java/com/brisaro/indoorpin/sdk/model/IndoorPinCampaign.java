/*
 * Models a campaign event together with its display template. parseJSONObject fills it from a JSON
 * object by copying each known key into the matching field through its setter, then returns the
 * same instance. Keys that are missing or JSON null leave their field unchanged, which is 0 for
 * ints and null for strings on a fresh object. The json string is separate from the parsed fields:
 * only setJson writes it.
 */
package com.brisaro.indoorpin.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class IndoorPinCampaign {

    /**
     * The id fields are ints read with getInt, so org.json turns a numeric string such as "7" into
     * 7, while non-numeric text throws JSONException.
     */
    private int campaign_id;
    private String campaign_name;
    private int type_id;
    private int branch_id;
    private int beacon_id;
    private int event_id;
    /**
     * Event proximity is kept as free text; nothing in this class checks it against a set of
     * allowed values.
     */
    private String event_proximity;
    /**
     * Stored as received; no method in this class reads it to limit anything.
     */
    private int event_max_rate;
    private String event_title;
    private String event_description;
    private String event_image;
    private String event_action_url;
    private String event_action_text;
    private int template_id;

    /**
     * Template colors are plain strings, not validated or turned into color values here, so
     * whatever text the server sends is passed through unchanged.
     */
    private String template_bgcolor;
    private String template_title_color;
    private String template_title_txt_color;
    private String template_description_color;
    private String template_description_txt_color;
    private String template_button_color;
    private String template_button_txt_color;

    /**
     * The three sizes are strings too, so a caller must convert them before using them as numbers.
     */
    private String template_title_size;
    private String template_description_size;
    private String template_button_size;

    private int company_id;

    /**
     * parseJSONObject never writes this field, and setJson never updates the parsed fields, so the
     * two can disagree unless the caller keeps them in step.
     */
    private String json;

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public String getEvent_proximity() {
        return event_proximity;
    }

    public void setEvent_proximity(String event_proximity) {
        this.event_proximity = event_proximity;
    }

    public int getEvent_max_rate() {
        return event_max_rate;
    }

    public void setEvent_max_rate(int event_max_rate) {
        this.event_max_rate = event_max_rate;
    }

    public String getEvent_title() {
        return event_title;
    }

    public void setEvent_title(String event_title) {
        this.event_title = event_title;
    }

    public String getEvent_description() {
        return event_description;
    }

    public void setEvent_description(String event_description) {
        this.event_description = event_description;
    }

    public String getEvent_image() {
        return event_image;
    }

    public void setEvent_image(String event_image) {
        this.event_image = event_image;
    }

    public String getEvent_action_url() {
        return event_action_url;
    }

    public void setEvent_action_url(String event_action_url) {
        this.event_action_url = event_action_url;
    }

    public String getEvent_action_text() {
        return event_action_text;
    }

    public void setEvent_action_text(String event_action_text) {
        this.event_action_text = event_action_text;
    }

    public int getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(int template_id) {
        this.template_id = template_id;
    }

    public String getTemplate_bgcolor() {
        return template_bgcolor;
    }

    public void setTemplate_bgcolor(String template_bgcolor) {
        this.template_bgcolor = template_bgcolor;
    }

    public String getTemplate_title_color() {
        return template_title_color;
    }

    public void setTemplate_title_color(String template_title_color) {
        this.template_title_color = template_title_color;
    }

    public String getTemplate_title_txt_color() {
        return template_title_txt_color;
    }

    public void setTemplate_title_txt_color(String template_title_txt_color) {
        this.template_title_txt_color = template_title_txt_color;
    }

    public String getTemplate_description_color() {
        return template_description_color;
    }

    public void setTemplate_description_color(String template_description_color) {
        this.template_description_color = template_description_color;
    }

    public String getTemplate_description_txt_color() {
        return template_description_txt_color;
    }

    public void setTemplate_description_txt_color(String template_description_txt_color) {
        this.template_description_txt_color = template_description_txt_color;
    }

    public String getTemplate_button_color() {
        return template_button_color;
    }

    public void setTemplate_button_color(String template_button_color) {
        this.template_button_color = template_button_color;
    }

    public String getTemplate_button_txt_color() {
        return template_button_txt_color;
    }

    public void setTemplate_button_txt_color(String template_button_txt_color) {
        this.template_button_txt_color = template_button_txt_color;
    }

    public String getTemplate_title_size() {
        return template_title_size;
    }

    public void setTemplate_title_size(String template_title_size) {
        this.template_title_size = template_title_size;
    }

    public String getTemplate_description_size() {
        return template_description_size;
    }

    public void setTemplate_description_size(String template_description_size) {
        this.template_description_size = template_description_size;
    }

    public String getTemplate_button_size() {
        return template_button_size;
    }

    public void setTemplate_button_size(String template_button_size) {
        this.template_button_size = template_button_size;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getCampaign_id() {
        return campaign_id;
    }

    public void setCampaign_id(int campaign_id) {
        this.campaign_id = campaign_id;
    }

    public String getCampaign_name() {
        return campaign_name;
    }

    public void setCampaign_name(String campaign_name) {
        this.campaign_name = campaign_name;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getBranch_id() {
        return branch_id;
    }

    public void setBranch_id(int branch_id) {
        this.branch_id = branch_id;
    }

    public int getBeacon_id() {
        return beacon_id;
    }

    public void setBeacon_id(int beacon_id) {
        this.beacon_id = beacon_id;
    }

    /**
     * Mutates and returns this rather than building a new object, so new
     * IndoorPinCampaign().parseJSONObject(jo) creates a campaign in one expression. Reusing one
     * instance for a second object overwrites only the keys present in that object and keeps the
     * rest from the first. If a value can't be converted, getInt or getString throws JSONException
     * partway through, after the earlier setters have already run.
     */
    public IndoorPinCampaign parseJSONObject(JSONObject jo) throws JSONException {

        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // skips the setter instead of throwing from getInt or getString.
        if(!jo.isNull("campaign_id"))
            this.setCampaign_id(jo.getInt("campaign_id"));

        if(!jo.isNull("campaign_name"))
            this.setCampaign_name(jo.getString("campaign_name"));


        if(!jo.isNull("type_id"))
            this.setType_id(jo.getInt("type_id"));



        if(!jo.isNull("branch_id"))
            this.setBranch_id(jo.getInt("branch_id"));

        if(!jo.isNull("beacon_id"))
            this.setBeacon_id(jo.getInt("beacon_id"));



        // The event block copies the identifier, proximity, rate, text, image and action fields
        // one at a time, so each may be present or absent independently of the others.
        if(!jo.isNull("event_id"))
            this.setEvent_id(jo.getInt("event_id"));

        if(!jo.isNull("event_proximity"))
            this.setEvent_proximity(jo.getString("event_proximity"));

        if(!jo.isNull("event_max_rate"))
            this.setEvent_max_rate(jo.getInt("event_max_rate"));

        if(!jo.isNull("event_title"))
            this.setEvent_title(jo.getString("event_title"));


        if(!jo.isNull("event_description"))
            this.setEvent_description(jo.getString("event_description"));


        if(!jo.isNull("event_image"))
            this.setEvent_image(jo.getString("event_image"));


        // The action URL and its button text are separate keys, so one can be set while the other
        // stays null.
        if(!jo.isNull("event_action_url"))
            this.setEvent_action_url(jo.getString("event_action_url"));

        if(!jo.isNull("event_action_text"))
            this.setEvent_action_text(jo.getString("event_action_text"));


        // template_id ties the campaign to its styling values, which the following block reads
        // from the same flat object rather than from a nested one.
        if(!jo.isNull("template_id"))
            this.setTemplate_id(jo.getInt("template_id"));

            if(!jo.isNull("campaign_id"))
            this.setCampaign_id(jo.getInt("campaign_id"));

            if(!jo.isNull("template_id"))
            this.setTemplate_id(jo.getInt("template_id"));


            // Each color key is optional on its own, so a template can arrive partly styled, with
            // the remaining color fields left null for the display code to handle.
            if(!jo.isNull("template_bgcolor"))
            this.setTemplate_bgcolor(jo.getString("template_bgcolor"));

            if(!jo.isNull("template_title_color"))
            this.setTemplate_title_color(jo.getString("template_title_color"));

            if(!jo.isNull("template_title_txt_color"))
            this.setTemplate_title_txt_color(jo.getString("template_title_txt_color"));

            if(!jo.isNull("template_description_color"))
            this.setTemplate_description_color(jo.getString("template_description_color"));

            if(!jo.isNull("template_description_txt_color"))
            this.setTemplate_description_txt_color(jo.getString("template_description_txt_color"));


            if(!jo.isNull("template_button_color"))
            this.setTemplate_button_color(jo.getString("template_button_color"));

            if(!jo.isNull("template_button_txt_color"))
            this.setTemplate_button_txt_color(jo.getString("template_button_txt_color"));


            // Sizes are read with getString, so a number sent by the server is kept as text here;
            // for example, 14 arrives as "14".
            if(!jo.isNull("template_title_size"))
            this.setTemplate_title_size(jo.getString("template_title_size"));

            if(!jo.isNull("template_description_size"))
            this.setTemplate_description_size(jo.getString("template_description_size"));

            if(!jo.isNull("template_button_size"))
            this.setTemplate_button_size(jo.getString("template_button_size"));



            // Read last; when the key is absent, company_id stays 0 on a fresh object.
            if(!jo.isNull("company_id"))
            this.setCompany_id(jo.getInt("company_id"));

        // Returning the receiver lets parsing and assignment share one expression.
        return this;


    }

    public void popupShow(){

    }

}
