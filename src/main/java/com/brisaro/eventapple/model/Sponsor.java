/*
 * Links an event to a sponsoring company under a sponsor type, parsing nested Company and
 * SponsorType objects with their own parseJsonObject methods next to the raw ids.
 */
package com.brisaro.eventapple.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Sponsor {
	
	private int event_id;
	private int sponsor_type_id;
	private int company_id;
	private SponsorType sponsor_type;
	private Company company;
	
	/**
	 * Keys that are absent or null are skipped, leaving ints at 0 and nested objects null, so
	 * callers must check getCompany and getSponsor_type for null.
	 */
	public Sponsor parseJsonObject(JSONObject jsonObject) throws JSONException {
		
		if (!jsonObject.isNull("event_id"))
	        this.setEvent_id(jsonObject.getInt("event_id"));
		
		if (!jsonObject.isNull("sponsor_type_id"))
	        this.setSponsor_type_id(jsonObject.getInt("sponsor_type_id"));
		
		if (!jsonObject.isNull("company_id"))
	        this.setCompany_id(jsonObject.getInt("company_id"));
		
		 // company is parsed before sponsor_type; a JSONException from the company object stops
		 // parsing, so sponsor_type stays unset.
		 if (!jsonObject.isNull("company"))
	            this.setCompany(new Company().parseJsonObject(jsonObject.getJSONObject("company")));
		
		 if (!jsonObject.isNull("sponsor_type"))
	            this.setSponsor_type(new SponsorType().parseJsonObject(jsonObject.getJSONObject("sponsor_type")));
		
		return this;
		
	}

	public int getEvent_id() {
		return event_id;
	}

	public void setEvent_id(int event_id) {
		this.event_id = event_id;
	}

	public int getSponsor_type_id() {
		return sponsor_type_id;
	}

	public void setSponsor_type_id(int sponsor_type_id) {
		this.sponsor_type_id = sponsor_type_id;
	}

	public int getCompany_id() {
		return company_id;
	}

	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}

	public SponsorType getSponsor_type() {
		return sponsor_type;
	}

	public void setSponsor_type(SponsorType sponsor_type) {
		this.sponsor_type = sponsor_type;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

}
