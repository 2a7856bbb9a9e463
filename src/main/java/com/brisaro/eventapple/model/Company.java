/*
 * Holds one company read from a JSON object: contact fields plus a nested CompanyText for its
 * per-language text, filled in place by parseJsonObject, which returns the same instance so that a
 * new Company can be built and parsed in one expression.
 */
package com.brisaro.eventapple.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A company (sponsor or speaker's company) with its contact details and its per-language text
 * under company_text.
 */
public class Company implements Serializable {

	/**
	 * Stays 0 when the JSON gives no id.
	 */
	private int id;
	private String name;
	private String logo;
	private String website;
	private String email;
	private String phone;
	private String address;
	/**
	 * Parsed from the nested "company_text" object; null when that key is absent or null.
	 */
	private CompanyText company_text;

	/**
	 * Absent or null keys are skipped and leave the field null (id 0).
	 */
	public Company parseJsonObject(JSONObject jsonObject) throws JSONException {

		// isNull is true both for a missing key and for JSON null. A present value that is not a
		// number makes getInt throw.
		if (!jsonObject.isNull("id"))
			this.setId(jsonObject.getInt("id"));

		if (!jsonObject.isNull("name"))
			this.setName(jsonObject.getString("name"));

		if (!jsonObject.isNull("logo"))
			this.setLogo(jsonObject.getString("logo"));

		if (!jsonObject.isNull("website"))
			this.setWebsite(jsonObject.getString("website"));

		if (!jsonObject.isNull("email"))
			this.setEmail(jsonObject.getString("email"));

		if (!jsonObject.isNull("phone"))
			this.setPhone(jsonObject.getString("phone"));

		if (!jsonObject.isNull("address"))
			this.setAddress(jsonObject.getString("address"));

		// The nested object goes to a fresh CompanyText. A parse error there propagates after the
		// fields above are already set.
		if (!jsonObject.isNull("company_text"))
			this.setCompany_text(new CompanyText().parseJsonObject(jsonObject
					.getJSONObject("company_text")));

		return this;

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCompany_text(CompanyText company_text) {
		this.company_text = company_text;
	}

}
