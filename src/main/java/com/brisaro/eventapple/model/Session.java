/*
 * Builds a session from JSON, turning date and clock strings into Date values and parsing the
 * nested text, hall and speaker objects through their own parseJsonObject methods. Start and end
 * times are formed by joining the date string with each time string, so both depend on the date
 * key. my_point and total_point are not read from JSON; only their setters change them.
 */
package com.brisaro.eventapple.model;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SuppressLint silences the lint warning about creating SimpleDateFormat without an explicit
 * Locale; the formats use the default locale and time zone.
 */
@SuppressLint("SimpleDateFormat")
public class Session {

	private int id;
	private Date date;
	private Date start_time;
	private Date end_time;
	private int event_id;
	private int event_hall_id;
	private SessionText session_text;
	private EventHall event_hall;
	/**
	 * Starts as an empty list so that parsing can append speakers without a null check.
	 */
	private ArrayList<SessionSpeaker> session_speakers = new ArrayList<SessionSpeaker>();
	private double my_point;
	private double total_point;

	public Session parseJsonObject(JSONObject jsonObject) throws JSONException {
		try {

			if (!jsonObject.isNull("id"))
				this.setId(jsonObject.getInt("id"));

			if (!jsonObject.isNull("date"))
				this.setDate(jsonObject.getString("date"));

			// start_time needs both keys because the time string alone has no day; it is parsed
			// from the date, a space and the time.
			if (!jsonObject.isNull("date") && !jsonObject.isNull("start_time"))
				this.setStart_time(jsonObject.getString("date"),jsonObject.getString("start_time"));

			if (!jsonObject.isNull("date") && !jsonObject.isNull("end_time"))
				this.setEnd_time(jsonObject.getString("date"),jsonObject.getString("end_time"));

			if (!jsonObject.isNull("event_id"))
				this.setEvent_id(jsonObject.getInt("event_id"));

			if (!jsonObject.isNull("event_hall_id"))
				this.setEvent_hall_id(jsonObject.getInt("event_hall_id"));

			if (!jsonObject.isNull("session_text"))
				this.setSession_text(new SessionText().parseJsonObject(jsonObject
						.getJSONObject("session_text")));

			if (!jsonObject.isNull("event_hall"))
				this.setEvent_hall(new EventHall().parseJsonObject(jsonObject
						.getJSONObject("event_hall")));

			// Speakers are appended to the existing list, so parsing the same instance twice
			// duplicates them; use a fresh Session for each object.
			if (!jsonObject.isNull("session_speakers")) {

				JSONArray jArray = jsonObject.getJSONArray("session_speakers");

				for (int i = 0; i < jArray.length(); i++) {

					this.getSession_speakers().add(
							new SessionSpeaker().parseJsonObject(jArray
									.getJSONObject(i)));

				}

			}

		} catch (Exception e) {

		}

		return this;

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Parses with the pattern yyyy-MM-dd to midnight of that day in the default time zone;
	 * SimpleDateFormat is lenient by default, so a month of 13 rolls into the next year instead of
	 * failing.
	 */
	public void setDate(String date) throws ParseException {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		this.date = simpleDateFormat.parse(date);
	}

	public Date getStart_time() {
		return start_time;
	}

	/**
	 * Joins a yyyy-MM-dd date and a time such as "09:30:00" into one yyyy-MM-dd HH:mm:ss string; a
	 * time without seconds, such as "09:30", throws ParseException.
	 */
	public void setStart_time(String date, String start_time)
			throws ParseException {

		this.start_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.parse(date + " " + start_time);
	}

	public Date getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String date, String end_time) throws ParseException {

		this.end_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date
				+ " " + end_time);
	}

	public int getEvent_id() {
		return event_id;
	}

	public void setEvent_id(int event_id) {
		this.event_id = event_id;
	}

	public int getEvent_hall_id() {
		return event_hall_id;
	}

	public void setEvent_hall_id(int event_hall_id) {
		this.event_hall_id = event_hall_id;
	}

	public SessionText getSession_text() {
		return session_text;
	}

	public void setSession_text(SessionText session_text) {
		this.session_text = session_text;
	}

	public EventHall getEvent_hall() {
		return event_hall;
	}

	public void setEvent_hall(EventHall event_hall) {
		this.event_hall = event_hall;
	}

	public ArrayList<SessionSpeaker> getSession_speakers() {
		return session_speakers;
	}

	public void setSession_speakers(ArrayList<SessionSpeaker> session_speakers) {
		this.session_speakers = session_speakers;
	}

	public double getMy_point() {
		return my_point;
	}

	public void setMy_point(double my_point) {
		this.my_point = my_point;
	}

	public double getTotal_point() {
		return total_point;
	}

	public void setTotal_point(double total_point) {
		this.total_point = total_point;
	}

}
