package com.brisaro.eventapple.helper;

import android.app.Activity;
import android.app.Dialog;

import com.brisaro.eventapple.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one local file as multipart/form-data to upload_image.php of the web service, which
 * keeps it under the given folder and name. It blocks, so it runs on a worker thread. It throws
 * on a failure; when done it dismisses the dialog it was given, on the UI thread.
 */
public class UploadImageFile {
	private Activity activity;
	private Dialog dialog;

	public UploadImageFile(Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void multipartRequest(String appId, String filePath, String fileName, String folder, String fieldName, String mimeType) throws IOException {
		String boundary = "UploadImageFile" + System.currentTimeMillis();
		HttpURLConnection connection = (HttpURLConnection) new URL(activity.getResources().getString(R.string.lk_web_service_url_base) + "upload_image.php").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = connection.getOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"app_id\"\r\n\r\n" + appId + "\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"folder\"\r\n\r\n" + folder + "\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: " + mimeType + "\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(filePath);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		in.close();
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		// An error reply (4xx, 5xx) throws here.
		connection.getInputStream().close();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
			}
		});
	}
}
