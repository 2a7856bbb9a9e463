/*
 * Holds one language's title and description of a session, filled from a JSON object by
 * parseJsonObject. The parser returns the same instance, so a caller can build and fill it in one
 * expression. Only title and description have getters.
 */
package com.brisaro.eventapple.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-language title and description of a Session, parsed from its session_text object.
 */
public class SessionText {
    private int lang_id;
    private int session_id;
    private String title;
    private String description;

    /**
     * Absent or null keys are skipped, so title and description stay null.
     */
    public SessionText parseJsonObject(JSONObject jsonObject) throws JSONException {
        // isNull is true for a missing key and for a JSON null, so either case leaves the field at
        // its default. A value that getInt cannot read as a number throws JSONException out of the
        // method.
        if (!jsonObject.isNull("lang_id")) this.setLang_id(jsonObject.getInt("lang_id"));
        if (!jsonObject.isNull("session_id")) this.setSession_id(jsonObject.getInt("session_id"));
        if (!jsonObject.isNull("title")) this.setTitle(jsonObject.getString("title"));
        if (!jsonObject.isNull("description")) this.setDescription(jsonObject.getString("description"));

        return this;
    }

    public void setLang_id(int lang_id) {
        this.lang_id = lang_id;
    }

    public void setSession_id(int session_id) {
        this.session_id = session_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
