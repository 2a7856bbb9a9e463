// Stand-in for APIHelper of the LinkedIn Mobile SDK, which no registry serves. getRequest does a
// real HTTP GET of the URL on a background thread, with "Authorization: Bearer <session token>",
// and hands the JSON body to onApiSuccess, or the failure to onApiError, on the main thread.
package com.linkedin.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class APIHelper {

    public static APIHelper getInstance(Context context) {
        return new APIHelper();
    }

    public void getRequest(Context context, String url, ApiListener apiListener) {
        String token = LISessionManager.getInstance(context).getSession().accessToken;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("Authorization", "Bearer " + token);
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; )
                    body.write(buffer, 0, n);
                in.close();
                ApiResponse response = new ApiResponse(new JSONObject(body.toString("UTF-8")));
                main.post(() -> apiListener.onApiSuccess(response));
            } catch (Exception e) {
                main.post(() -> apiListener.onApiError(new LIApiError(e)));
            }
        }).start();
    }
}
