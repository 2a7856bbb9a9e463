package com.brisaro.eventapple.helper;

import org.json.JSONObject;

/**
 * Posts the JSON object it is given as the raw request body to the URL given to execute(), and
 * hands the response text ("" on an error) to its listener on the UI thread.
 */
public class JsonReadTaskBase extends com.brisaro.indoorpin.sdk.helper.JsonReadTaskBase {
	public JsonReadTaskBase(JSONObject json) {
		body = json.toString();
		contentType = "application/json; charset=utf-8";
	}
}
