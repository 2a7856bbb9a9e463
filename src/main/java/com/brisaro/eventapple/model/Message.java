/*
 * Holds one message between two visitors: sender and receiver ids, the sent time kept as a raw
 * string, the text, an unread flag and the other visitor. parseJSONObject fills fields from keys
 * that are present and non-null and returns this.
 */
package com.brisaro.eventapple.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Message{
    private int message_id;
    private int sender_id;
    private int receiver_id;
    private String message_sent_time;
    private String message_text;
    private int is_unread;
    private Visitor other_visitor;

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public int getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(int receiver_id) {
        this.receiver_id = receiver_id;
    }

    public String getMessage_sent_time() {
        return message_sent_time;
    }

    public void setMessage_sent_time(String message_sent_time) {
        this.message_sent_time = message_sent_time;
    }

    public String getMessage_text() {
        return message_text;
    }

    public void setMessage_text(String message_text) {
        this.message_text = message_text;
    }

    public int getIs_unread() {
        return is_unread;
    }

    public void setIs_unread(int is_unread) {
        this.is_unread = is_unread;
    }

    public Visitor getOther_visitor() {
        return other_visitor;
    }

    public void setOther_visitor(Visitor other_visitor) {
        this.other_visitor = other_visitor;
    }

    /**
     * The name is spelled parseJSONObject, unlike the parseJsonObject used by the other model
     * classes, and Message does not implement MyModel, so callers must use this exact name. It
     * reads five keys: message_id, message_text, sender_id, receiver_id and message_sent_time.
     * is_unread and other_visitor are set only through their setters.
     */
    public Message parseJSONObject(JSONObject jObj) throws JSONException {
        if (!jObj.isNull("message_id")) this.setMessage_id(jObj.getInt("message_id"));
        if (!jObj.isNull("message_text")) this.setMessage_text(jObj.getString("message_text"));
        if (!jObj.isNull("sender_id")) this.setSender_id(jObj.getInt("sender_id"));
        if (!jObj.isNull("receiver_id")) this.setReceiver_id(jObj.getInt("receiver_id"));
        if (!jObj.isNull("message_sent_time")) this.setMessage_sent_time(jObj.getString("message_sent_time"));

        return this;
    }
}
