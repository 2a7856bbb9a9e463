/*
 * Shows one conversation with a visitor inside FragmentMessageDetail, under a top bar titled with
 * the visitor's name and a back control. Callers set the static visitor before starting it, and a
 * static listener is notified when the user backs out. It also forwards new-message callbacks to
 * the fragment and keeps ParseBroadcastReceiver.isLive2 true only while the screen is in front.
 */
package com.brisaro.eventapple;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisaro.eventapple.helper.NewMessageListener;
import com.brisaro.eventapple.helper.ParseBroadcastReceiver;
import com.brisaro.eventapple.model.Visitor;
import com.splunk.mint.Mint;

public class ActivityMessageDetail extends FragmentActivity implements NewMessageListener, View.OnClickListener {

	/**
	 * Must be set before this activity starts; onCreate reads its name without a null check and
	 * passes it to the fragment.
	 */
	public static Visitor visitor;
	private Activity activity;
	private ImageView imageLeftDraverIcon, imageViewBackIcon;
	private LinearLayout layoutLeftDraver;
	private FragmentMessageDetail fragmentMessageDetail;
	public static FragmentMessages fragmentMessages;
	/**
	 * Called on back press, so it must be set before the user leaves this screen.
	 */
	public static NewMessageListener newMessageListener;

	private TextView textViewTobBarTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, getResources().getString(R.string.mint_id));
		// The action bar feature has to be requested before setContentView; it is then hidden so
		// the layout's own top bar is used.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();

		setContentView(R.layout.activity_message_detail);
		activity = this;
		fragmentMessageDetail = new FragmentMessageDetail();

		// controls
		imageLeftDraverIcon = (ImageView) findViewById(R.id.imageLeftDraverIcon);
		imageViewBackIcon = (ImageView) findViewById(R.id.imageViewBackIcon);
		layoutLeftDraver = (LinearLayout) findViewById(R.id.layoutLeftDraver);
		// controls - status
		imageLeftDraverIcon.setVisibility(View.GONE);
		imageViewBackIcon.setVisibility(View.VISIBLE);
		// controls - listener
		layoutLeftDraver.setOnClickListener(this);
		imageViewBackIcon.setOnClickListener(this);

		textViewTobBarTitle = (TextView) findViewById(R.id.textViewTobBarTitle);
		textViewTobBarTitle.setText(visitor.getName() + " " + visitor.getSurname());

		// The fragment reads its visitor from a static field, so that field is set before the
		// transaction commits.
		FragmentMessageDetail.visitor = visitor;

		getSupportFragmentManager().beginTransaction().replace(R.id.containerMessageDetail, fragmentMessageDetail, "FragmentMessageDetail").commit();
		textViewTobBarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/bentonsans_bold.ttf"));

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back icon and the drawer area both just close the screen.
		if (id == R.id.imageViewBackIcon) {
			finish();
		} else if (id == R.id.layoutLeftDraver) {
			finish();
		}
	}

	@Override
	public void newMessageListener() {
		if (fragmentMessageDetail != null) {
			fragmentMessageDetail.newMessageListener();
		}
	}

	@Override
	public void onBackPressed() {
		newMessageListener.newMessageListener();
		super.onBackPressed();

	}

	@Override
	public void onStart() {
		super.onStart();
		// isLive2 is true while this screen is started or resumed and false once it is paused or
		// stopped.
		ParseBroadcastReceiver.isLive2 = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		ParseBroadcastReceiver.isLive2 = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ParseBroadcastReceiver.isLive2 = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ParseBroadcastReceiver.isLive2 = true;
	}

}
