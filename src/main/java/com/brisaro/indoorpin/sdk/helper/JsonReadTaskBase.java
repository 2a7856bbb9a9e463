package com.brisaro.indoorpin.sdk.helper;

/**
 * JsonReadTaskBase2 that hands the response text to its listener on the UI thread.
 */
public class JsonReadTaskBase extends JsonReadTaskBase2 {
    private JsonReadTaskListener jsonReadTaskListener;

    public void setJsonReadTaskListener(JsonReadTaskListener jsonReadTaskListener) {
        this.jsonReadTaskListener = jsonReadTaskListener;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        jsonReadTaskListener.successCallBack(result);
    }
}
