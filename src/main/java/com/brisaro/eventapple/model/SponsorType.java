/*
 * Describes a sponsor category with an order number, a center id and a nested per-language
 * SponsorTypeText parsed from the same JSON.
 */
package com.brisaro.eventapple.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SponsorType {
	
	private int id;
	private int order_no;
	private int center_id;
	private SponsorTypeText sponsor_type_text;

	/**
	 * Copies only keys that are present and not null; order_no and the other ints stay 0 when
	 * their keys are missing.
	 */
	public SponsorType parseJsonObject(JSONObject jsonObject)
			throws JSONException {

		if (!jsonObject.isNull("id"))
			this.setId(jsonObject.getInt("id"));

		if (!jsonObject.isNull("order_no"))
			this.setOrder_no(jsonObject.getInt("order_no"));

		if (!jsonObject.isNull("center_id"))
			this.setCenter_id(jsonObject.getInt("center_id"));

		// SponsorTypeText parses the text object, and it stays null when the key is absent.
		if (!jsonObject.isNull("sponsor_type_text"))
			this.setSponsor_type_text(new SponsorTypeText()
					.parseJsonObject(jsonObject
							.getJSONObject("sponsor_type_text")));

		return this;

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrder_no() {
		return order_no;
	}

	public void setOrder_no(int order_no) {
		this.order_no = order_no;
	}

	public int getCenter_id() {
		return center_id;
	}

	public void setCenter_id(int center_id) {
		this.center_id = center_id;
	}

	public SponsorTypeText getSponsor_type_text() {
		return sponsor_type_text;
	}

	public void setSponsor_type_text(SponsorTypeText sponsor_type_text) {
		this.sponsor_type_text = sponsor_type_text;
	}

}
