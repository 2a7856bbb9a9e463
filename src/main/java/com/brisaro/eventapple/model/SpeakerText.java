/*
 * Holds a speaker's biography for one language id, read from JSON.
 */
package com.brisaro.eventapple.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerText {
	
	private int lang_id;
	private int speaker_id;
	private String biography;
	
	
	/**
	 * Reads lang_id, speaker_id and biography only when present and not null. Missing ints stay 0
	 * and a missing biography stays null. The same instance is returned, so the call can be
	 * chained right after new.
	 */
	public SpeakerText parseJsonObject(JSONObject jsonObject) throws JSONException {
		
		 if (!jsonObject.isNull("lang_id"))
	            this.setLang_id(jsonObject.getInt("lang_id"));
		 
		 if (!jsonObject.isNull("speaker_id"))
	            this.setSpeaker_id(jsonObject.getInt("speaker_id"));
		 
		 if (!jsonObject.isNull("biography"))
	            this.setBiography(jsonObject.getString("biography"));
		
		return this;
		
	}

	public int getLang_id() {
		return lang_id;
	}
	public void setLang_id(int lang_id) {
		this.lang_id = lang_id;
	}
	public int getSpeaker_id() {
		return speaker_id;
	}
	public void setSpeaker_id(int speaker_id) {
		this.speaker_id = speaker_id;
	}
	public String getBiography() {
		return biography;
	}
	public void setBiography(String biography) {
		this.biography = biography;
	}

}
