/*
 * Shows FragmentAddToAgendaVisitors full-screen with the action bar hidden and a back icon in
 * place of the drawer icon, and closes itself when the left-drawer area is tapped.
 */
package com.brisaro.eventapple;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.splunk.mint.Mint;

public class ActivityAddToAgendaVisitors extends FragmentActivity implements View.OnClickListener {

	private ImageView imageViewBackIcon, imageLeftDraverIcon;
	private LinearLayout layoutLeftDraver;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		Mint.initAndStartSession(this, getResources().getString(R.string.mint_id));

		// The feature has to be requested before setContentView, because the window rejects
		// feature requests once content is set; the bar is then hidden straight away.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();

		setContentView(R.layout.activity_addtoagenda_visitors);

		imageViewBackIcon = (ImageView) findViewById(R.id.imageViewBackIcon);

		layoutLeftDraver = (LinearLayout) findViewById(R.id.layoutLeftDraver);

		imageLeftDraverIcon = (ImageView) findViewById(R.id.imageLeftDraverIcon);
		imageLeftDraverIcon.setVisibility(View.GONE);
		imageViewBackIcon.setVisibility(View.VISIBLE);

		layoutLeftDraver.setOnClickListener(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.containerAddToAgendaVisitors, new FragmentAddToAgendaVisitors(), "FragmentAddToAgendaVisitors").commit();

	}

	@Override
	public void onClick(View v) {
		// Both handled ids just finish the activity, returning to whatever screen started it;
		// clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.imageViewBackIcon:
			finish();
			break;
		case R.id.layoutLeftDraver:
			finish();
			break;

		default:
			break;
		}

	}
}
