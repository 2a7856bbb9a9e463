/*
 * Shows one image full screen in a zoomable TouchImageView with an optional title, both taken from
 * the launching intent's extras.
 */
package com.brisaro.eventapple;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.brisaro.eventapple.helper.TouchImageView;
import com.brisaro.indoorpin.sdk.helper.IndoorPinUtil;
import com.splunk.mint.Mint;

public class ActivityPhotoView extends Activity {

	private String url, title;
	private TextView textPhotoViewTitle;
	private TouchImageView imagePhotoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requested before setContentView, as the feature must be, then hidden.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();

		Mint.initAndStartSession(this, getResources().getString(R.string.mint_id));
		setContentView(R.layout.activity_photo_view);

		// The intent must carry extras; a missing url or title only skips the image load or the
		// title text.
		url = getIntent().getExtras().getString("url");
		title = getIntent().getExtras().getString("title");

		textPhotoViewTitle = (TextView) findViewById(R.id.textPhotoViewTitle);
		imagePhotoView = (TouchImageView) findViewById(R.id.imagePhotoView);

		if (url != null) {
			IndoorPinUtil.universalImageView(getApplicationContext(), url, imagePhotoView, null);
		}

		if (title != null) {
			textPhotoViewTitle.setText(title);
		}

	}
}
