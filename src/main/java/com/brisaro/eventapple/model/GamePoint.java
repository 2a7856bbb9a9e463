/*
 * Describes a game point placed at an indoor beacon, with a point value, a secret flag, an owning
 * event and an optional nested SecretText. parseJsonObject overrides MyModel's method and returns
 * this with its concrete type.
 */
package com.brisaro.eventapple.model;

import com.brisaro.eventapple.helper.MyModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePoint implements MyModel{
    private int id;
    private int point;
    private int indoorpin_beacon_id;
    private int is_secret;
    private int event_id;
    private SecretText secret_text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndoorpin_beacon_id() {
        return indoorpin_beacon_id;
    }

    public void setIndoorpin_beacon_id(int indoorpin_beacon_id) {
        this.indoorpin_beacon_id = indoorpin_beacon_id;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getIs_secret() {
        return is_secret;
    }

    public void setIs_secret(int is_secret) {
        this.is_secret = is_secret;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public SecretText getSecret_text() {
        return secret_text;
    }

    public void setSecret_text(SecretText secret_text) {
        this.secret_text = secret_text;
    }

    /**
     * Any key that is absent or JSON null is skipped, so its field keeps its earlier value.
     */
    @Override
    public GamePoint parseJsonObject(JSONObject jObj) throws JSONException {
        // The id field is read from "game_point_id", not "id", so JSON that has only "id" leaves
        // id at 0 on a new instance.
        if(!jObj.isNull("game_point_id"))
            this.setId(jObj.getInt("game_point_id"));

        if(!jObj.isNull("indoorpin_beacon_id"))
            this.setIndoorpin_beacon_id(jObj.getInt("indoorpin_beacon_id"));

        if(!jObj.isNull("point"))
            this.setPoint(jObj.getInt("point"));

        if(!jObj.isNull("is_secret"))
            this.setIs_secret(jObj.getInt("is_secret"));

        if(!jObj.isNull("event_id"))
            this.setEvent_id(jObj.getInt("event_id"));

        // The nested object goes to a fresh SecretText's parseJsonObject; if "secret_text" is null
        // or absent, getSecret_text returns null.
        if(!jObj.isNull("secret_text"))
            this.setSecret_text((new SecretText()).parseJsonObject(jObj.getJSONObject("secret_text")));

        return this;
    }
}
