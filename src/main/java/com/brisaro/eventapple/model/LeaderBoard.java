/*
 * Pairs a Visitor with an integer total; parseJsonObject, which overrides MyModel's method, reads
 * "total" and passes the nested "visitor" object to a new Visitor.
 */
package com.brisaro.eventapple.model;

import com.brisaro.eventapple.helper.MyModel;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoard implements MyModel {
    private Visitor visitor;
    private int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Visitor getVisitor() {
        return visitor;
    }

    public void setVisitor(Visitor visitor) {
        this.visitor = visitor;
    }

    @Override
    public LeaderBoard parseJsonObject(JSONObject jObj) throws JSONException {

        if(!jObj.isNull("total"))
            this.setTotal(jObj.getInt("total"));

        // Without a "visitor" value, the visitor field stays null.
        if(!jObj.isNull("visitor"))
            this.setVisitor((new Visitor()).parseJsonObject(jObj.getJSONObject("visitor")));

        return this;
    }
}
