/*
 * Callback receiving a JSON read task's raw response string, extending the indoorpin SDK listener
 * type.
 */
package com.brisaro.eventapple.helper;

public interface JsonReadTaskListener extends com.brisaro.indoorpin.sdk.helper.JsonReadTaskListener {
	public void successCallBack(String jsonResult);
}
