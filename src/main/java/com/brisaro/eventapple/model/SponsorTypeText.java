/*
 * Holds the label of a sponsor type in one language, read from JSON.
 */
package com.brisaro.eventapple.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SponsorTypeText {
	
	private int sponsor_type_id;
	private int lang_id;
	private String type;
	
	/**
	 * Copies each key only when present and not null. Missing ids stay 0 and a missing type stays
	 * null. A non-numeric id string throws JSONException after the earlier keys were already set.
	 */
	public SponsorTypeText parseJsonObject(JSONObject jsonObject) throws JSONException {
		
		if (!jsonObject.isNull("sponsor_type_id"))
	        this.setSponsor_type_id(jsonObject.getInt("sponsor_type_id"));
		
		if (!jsonObject.isNull("lang_id"))
	        this.setLang_id(jsonObject.getInt("lang_id"));
		
		if (!jsonObject.isNull("type"))
	        this.setType(jsonObject.getString("type"));
		
		return this;
		
	}

	public int getSponsor_type_id() {
		return sponsor_type_id;
	}

	public void setSponsor_type_id(int sponsor_type_id) {
		this.sponsor_type_id = sponsor_type_id;
	}

	public int getLang_id() {
		return lang_id;
	}

	public void setLang_id(int lang_id) {
		this.lang_id = lang_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
