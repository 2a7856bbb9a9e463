/*
 * Contract for model types that build an object from a JSONObject and may throw JSONException.
 */
package com.brisaro.eventapple.helper;

import org.json.JSONException;
import org.json.JSONObject;

public interface MyModel {
	public Object parseJsonObject(JSONObject json) throws JSONException;
}
