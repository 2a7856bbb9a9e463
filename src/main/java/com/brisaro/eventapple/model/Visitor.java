package com.brisaro.eventapple.model;

import com.brisaro.eventapple.helper.MyModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visitor as the server sends it and the VISITOR table stores it. The JSON keys are the field
 * names.
 */
public class Visitor implements MyModel {
	private int id;
	private String name;
	private String surname;
	private String image;
	private String company;
	private String position;

	/**
	 * Absent or null keys are skipped, so id stays 0 and the strings stay null.
	 */
	@Override
	public Visitor parseJsonObject(JSONObject jObj) throws JSONException {

		if (!jObj.isNull("id"))
			this.setId(jObj.getInt("id"));

		if (!jObj.isNull("name"))
			this.setName(jObj.getString("name"));

		if (!jObj.isNull("surname"))
			this.setSurname(jObj.getString("surname"));

		if (!jObj.isNull("image"))
			this.setImage(jObj.getString("image"));

		if (!jObj.isNull("company"))
			this.setCompany(jObj.getString("company"));

		if (!jObj.isNull("position"))
			this.setPosition(jObj.getString("position"));

		return this;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
