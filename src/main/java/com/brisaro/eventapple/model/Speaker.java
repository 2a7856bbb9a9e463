/*
 * Models a speaker read from a JSON object. parseJsonObject copies id, full_name, title and image,
 * and passes the nested speaker_text object to SpeakerText's own parseJsonObject, keeping the
 * result. Each key is read only when it is present and not null, and the method returns the same
 * instance for chaining.
 */
package com.brisaro.eventapple.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session speaker, with the per-language biography under speaker_text.
 */
public class Speaker {

	private int id;
	private String full_name;
	private String title;
	private String image;
	private SpeakerText speaker_text;

	/**
	 * Absent or null keys are skipped, so getSpeaker_text returns null when speaker_text is missing.
	 */
	public Speaker parseJsonObject(JSONObject jsonObject) throws JSONException {

		// A missing or null id leaves id at 0.
		if (!jsonObject.isNull("id"))
			this.setId(jsonObject.getInt("id"));

		if (!jsonObject.isNull("full_name"))
			this.setFull_name(jsonObject.getString("full_name"));

		if (!jsonObject.isNull("title"))
			this.setTitle(jsonObject.getString("title"));

		if (!jsonObject.isNull("image"))
			this.setImage(jsonObject.getString("image"));

		// The nested object is parsed into a new SpeakerText. A JSONException from it leaves this
		// method early, with the fields above already assigned.
		if (!jsonObject.isNull("speaker_text"))
			this.setSpeaker_text(new SpeakerText().parseJsonObject(jsonObject
					.getJSONObject("speaker_text")));

		return this;

	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFull_name() {
		return full_name;
	}

	public void setFull_name(String full_name) {
		this.full_name = full_name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public SpeakerText getSpeaker_text() {
		return speaker_text;
	}

	public void setSpeaker_text(SpeakerText speaker_text) {
		this.speaker_text = speaker_text;
	}

}
