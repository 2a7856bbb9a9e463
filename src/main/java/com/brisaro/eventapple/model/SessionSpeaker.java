/*
 * Parses the link between a session and a speaker, keeping both the raw ids and, when present,
 * nested Company and Speaker objects parsed by their own classes.
 */
package com.brisaro.eventapple.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionSpeaker {

	private int id;
	private int company_id;
	private int speaker_id;
	private int session_id;
	private Company company;
	private Speaker speaker;

	/**
	 * Each key is read only when present and not null, so absent ids stay 0 and absent nested
	 * objects stay null. A malformed nested object throws JSONException out of this method,
	 * leaving the earlier fields already set.
	 */
	public SessionSpeaker parseJsonObject(JSONObject jsonObject)
			throws JSONException {

		if (!jsonObject.isNull("id"))
			this.setId(jsonObject.getInt("id"));

		if (!jsonObject.isNull("company_id"))
			this.setCompany_id(jsonObject.getInt("company_id"));

		if (!jsonObject.isNull("speaker_id"))
			this.setSpeaker_id(jsonObject.getInt("speaker_id"));

		if (!jsonObject.isNull("session_id"))
			this.setSession_id(jsonObject.getInt("session_id"));

		// The nested company is parsed on its own; nothing here compares it with company_id.
		if (!jsonObject.isNull("company"))
			this.setCompany(new Company().parseJsonObject(jsonObject
					.getJSONObject("company")));

		if (!jsonObject.isNull("speaker"))
			this.setSpeaker(new Speaker().parseJsonObject(jsonObject
					.getJSONObject("speaker")));

		return this;

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCompany_id() {
		return company_id;
	}

	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}

	public int getSpeaker_id() {
		return speaker_id;
	}

	public void setSpeaker_id(int speaker_id) {
		this.speaker_id = speaker_id;
	}

	public int getSession_id() {
		return session_id;
	}

	public void setSession_id(int session_id) {
		this.session_id = session_id;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public Speaker getSpeaker() {
		return speaker;
	}

	public void setSpeaker(Speaker speaker) {
		this.speaker = speaker;
	}

}
