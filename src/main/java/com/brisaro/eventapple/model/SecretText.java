/*
 * Holds one question tied to a game point id and a language id, filled from JSON through the
 * MyModel parse method.
 */
package com.brisaro.eventapple.model;

import com.brisaro.eventapple.helper.MyModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SecretText implements MyModel {
	
	private int lang_id;
	private int game_point_id;
	private String question;
	public int getLang_id() {
		return lang_id;
	}
	public void setLang_id(int lang_id) {
		this.lang_id = lang_id;
	}
	public int getGame_point_id() {
		return game_point_id;
	}
	public void setGame_point_id(int game_point_id) {
		this.game_point_id = game_point_id;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	/**
	 * Sets only keys that are present and not null, so missing ints stay 0 and a missing question
	 * stays null; returns this for chaining.
	 */
	@Override
	public SecretText parseJsonObject(JSONObject jsonObject) throws JSONException {
		
		if (!jsonObject.isNull("lang_id"))
			this.setLang_id(jsonObject.getInt("lang_id"));
		
		if (!jsonObject.isNull("game_point_id"))
			this.setGame_point_id(jsonObject.getInt("game_point_id"));
		
		if (!jsonObject.isNull("question"))
			this.setQuestion(jsonObject.getString("question"));
		
		return this;
		
	}

}
