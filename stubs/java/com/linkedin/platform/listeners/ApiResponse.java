// Stand-in for ApiResponse of the LinkedIn Mobile SDK, which no registry serves: the JSON body
// of an APIHelper request.
package com.linkedin.platform.listeners;

import org.json.JSONObject;

public class ApiResponse {
    private final JSONObject responseData;

    public ApiResponse(JSONObject responseData) {
        this.responseData = responseData;
    }

    public JSONObject getResponseDataAsJson() {
        return responseData;
    }
}
