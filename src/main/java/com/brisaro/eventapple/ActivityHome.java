/*
 * Hosts a navigation drawer whose selections swap fragments into containerHome, open a language
 * picker or log out. It also starts an IndoorPinSDK session for the user stored in MyAccount and
 * passes beacon changes to FragmentMenu1 and FragmentGamification when they are attached under
 * those tags. Lifecycle callbacks switch the static flags ParseBroadcastReceiver.isLive and
 * IndoorPinSDK.bind so that both follow whether this activity is in the foreground. Some top-bar
 * views sit in public static fields that other classes can reach.
 */
package com.brisaro.eventapple;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisaro.eventapple.helper.ParseBroadcastReceiver;
import com.brisaro.eventapple.helper.Util;
import com.brisaro.eventapple.model.MyAccount;
import com.brisaro.indoorpin.sdk.IndoorPinSDK;
import com.brisaro.indoorpin.sdk.delegate.IPCallback;
import com.brisaro.indoorpin.sdk.delegate.IndoorPinDelegate;
import com.brisaro.indoorpin.sdk.model.IndoorPinBeacon;
import com.brisaro.indoorpin.sdk.model.IndoorPinUser;
import com.splunk.mint.Mint;

public class ActivityHome extends FragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, View.OnClickListener, IndoorPinDelegate {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;
	/**
	 * Holds this activity for the language-dialog listener, where this means the anonymous
	 * listener instead.
	 */
	private Activity activity;
	private FragmentMenu1 fragmentMenu1;
	private FragmentMenu2Profile fragmentMenu2;
	private FragmentMenu3 fragmentMenu3;
	private FragmentMenu4About fragmentMenu4;

	private LinearLayout layoutLeftDraver;
	/**
	 * These views are assigned in onCreate and stay referenced by the static fields until they are
	 * overwritten.
	 */
	public static RelativeLayout default_action_bar;
	private TextView textViewTobBarTitle;
	public static ImageView imageViewTobBarBrisaro;
	public static LinearLayout action_search_layout;
	public static EditText editTextSearch;

	private IndoorPinSDK indoorPinSDK;
	private IndoorPinUser indoorPinUser;

	/**
	 * onStart and onResume set both flags, and onStop and onPause clear them, so the flags are
	 * true only while the activity is visible; the bind flag is touched only when the SDK object
	 * exists.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ParseBroadcastReceiver.isLive = true;
		if (null != indoorPinSDK) {
			IndoorPinSDK.bind = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		ParseBroadcastReceiver.isLive = false;
		if (null != indoorPinSDK) {
			IndoorPinSDK.bind = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ParseBroadcastReceiver.isLive = false;
		if (null != indoorPinSDK) {
			IndoorPinSDK.bind = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ParseBroadcastReceiver.isLive = true;
		if (null != indoorPinSDK) {
			IndoorPinSDK.bind = true;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mint.initAndStartSession(this, getResources().getString(R.string.mint_id));

		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();

		setContentView(R.layout.activity_home);

		activity = this;

		// The activity is both the SDK's context and its IndoorPinDelegate, which is how
		// didChangeBeacon gets called here.
		indoorPinSDK = new IndoorPinSDK(this, this);

		MyAccount myAccount = new MyAccount();
		// The numeric account id becomes text by string concatenation; every profile field is read
		// from MyAccount with this activity as context.
		indoorPinUser = new IndoorPinUser(myAccount.getId(this) + "", myAccount.getName(this), myAccount.getSurname(this), myAccount.getImage(this),
				myAccount.getEmail(this), myAccount.getGender(this), myAccount.getDate_of_birth(this));
		// The success callback is empty, so nothing waits for initialisation to finish.
		indoorPinSDK.init(indoorPinUser, getResources().getString(R.string.lk_indoorpin_apikey), new IPCallback() {
			@Override
			public void successful() {

			}
		});

		// --------------------------------------------------------------------------------------------

		default_action_bar = (RelativeLayout) findViewById(R.id.default_action_bar);
		action_search_layout = (LinearLayout) findViewById(R.id.action_search_layout);
		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		imageViewTobBarBrisaro = (ImageView) findViewById(R.id.imageViewTobBarBrisaro);
		imageViewTobBarBrisaro.setOnClickListener(this);
		textViewTobBarTitle = (TextView) findViewById(R.id.textViewTobBarTitle);
		textViewTobBarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/bentonsans_bold.ttf"));
		layoutLeftDraver = (LinearLayout) findViewById(R.id.layoutLeftDraver);
		layoutLeftDraver.setOnClickListener(this);

		// --------------------------------------------------------------------------------------------

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		// The starting title, which onSectionAttached overwrites and restoreActionBar applies.
		mTitle = getTitle();

		// The drawer fragment reports each selection back through onNavigationDrawerItemSelected.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

	}

	@Override
	public void didChangeBeacon(IndoorPinBeacon indoorPinBeacon) {

		// The beacon id is stored in a static field, so it is kept even when neither fragment
		// below is attached.
		FragmentEventNearbyActivity.indoorpin_beacon_id = indoorPinBeacon.getBeacon_id();

		// Each fragment is notified only if it can be found under its tag; drawer position 0
		// registers FragmentMenu1 under that tag.
		if (getSupportFragmentManager().findFragmentByTag("FragmentMenu1") != null) {
			FragmentMenu1 fragmentMenu1 = (FragmentMenu1) getSupportFragmentManager().findFragmentByTag("FragmentMenu1");
			fragmentMenu1.didChangeBeacon(indoorPinBeacon);
		}

		if (getSupportFragmentManager().findFragmentByTag("FragmentGamification") != null) {
			FragmentGamification fragmentGamification = (FragmentGamification) getSupportFragmentManager().findFragmentByTag("FragmentGamification");
			fragmentGamification.didChangeBeacon(indoorPinBeacon);
		}
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();
		switch (id) {
		case R.id.layoutLeftDraver:
			// The drawer area opens the panel, and the logo opens a fixed web page in whatever app
			// handles ACTION_VIEW.
			mNavigationDrawerFragment.openPanel();
			break;
		case R.id.imageViewTobBarBrisaro:
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://company.example"));
			startActivity(i);
			break;

		default:
			break;
		}

	}

	/**
	 * The last selected drawer position, which onBackPressed reads; 0 is both the default and the
	 * FragmentMenu1 entry.
	 */
	private int position = 0;

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		this.position = position;

		// New instances are made on every selection, so no fragment state carries over.
		fragmentMenu1 = new FragmentMenu1();
		fragmentMenu2 = new FragmentMenu2Profile();
		fragmentMenu3 = new FragmentMenu3();
		fragmentMenu4 = new FragmentMenu4About();

		// update the main content by replacing fragments

		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
				getSupportFragmentManager().popBackStack();
			}
		}

		// Every selection puts the top bar back to its default state, with the search bar hidden.
		if (default_action_bar != null) {
			default_action_bar.setVisibility(View.VISIBLE);
		}
		if (action_search_layout != null) {
			action_search_layout.setVisibility(View.GONE);
		}

		switch (position) {
		case 0:
			// Any existing FragmentMenu1 is removed, and the new instance is added under the same
			// tag, so didChangeBeacon reaches it.
			if (getSupportFragmentManager().findFragmentByTag("FragmentMenu1") != null) {
				getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("FragmentMenu1")).commit();
				getSupportFragmentManager().beginTransaction().replace(R.id.containerHome, fragmentMenu1, "FragmentMenu1").commit();
			} else {
				getSupportFragmentManager().beginTransaction().replace(R.id.containerHome, fragmentMenu1, "FragmentMenu1").commit();
			}
			break;
		case 1:
			// These screens are added without a tag, unlike FragmentMenu1.
			getSupportFragmentManager().beginTransaction().replace(R.id.containerHome, fragmentMenu2).commit();
			break;

		case 2:

			// The tapped row index picks the matching entry from array_language_abbr, so that
			// array must match array_language_lang in length and order. The choice is saved to
			// MyAccount, passed lowercased to Util.setLan, and then the activity restarts itself.
			final Dialog dialog = new Dialog(ActivityHome.this);
			dialog.setContentView(R.layout.view_language_dialog);
			ListView lv = (ListView) dialog.findViewById(R.id.listView1);
			lv.setAdapter(new ArrayAdapter<String>(ActivityHome.this, android.R.layout.simple_list_item_1, getResources().getStringArray(
					R.array.array_language_lang)));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					MyAccount myAccount = new MyAccount();
					myAccount.setAbbr(activity, getResources().getStringArray(R.array.array_language_abbr)[position]);
					Util.setLan(activity, getResources().getStringArray(R.array.array_language_abbr)[position].toLowerCase());
					dialog.dismiss();
					activity.finish();
					activity.startActivity(new Intent(getApplicationContext(), ActivityHome.class));
				};
			});
			dialog.setCancelable(true);
			dialog.setTitle(getString(R.string.language));
			dialog.show();

			break;
		case 3:
			getSupportFragmentManager().beginTransaction().replace(R.id.containerHome, fragmentMenu4).commit();
			break;
		case 4:

			// Logging out sends the user to the home screen, finishes the activity, unbinds the
			// SDK service and clears the account.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			activity.finish();
			indoorPinSDK.unbindService();
			new MyAccount().logout(ActivityHome.this);
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Back is passed to FragmentMenu1 only at position 0; on other screens the press does
		// nothing, because super.onBackPressed is never called.
		if (position == 0) {
			fragmentMenu1.onBackPressed();
		}
	}

	/**
	 * Section numbers 1 to 5 map to title strings; any other number leaves mTitle unchanged.
	 */
	public void onSectionAttached(int number) {
		switch (number) {
		case 1:
			mTitle = getString(R.string.title_section1);
			break;
		case 2:
			mTitle = getString(R.string.title_section2);
			break;
		case 3:
			mTitle = getString(R.string.title_section3);
			break;
		case 4:
			mTitle = getString(R.string.title_section4);
			break;
		case 5:
			mTitle = getString(R.string.title_section5);
			break;
		}
	}

	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true, which shows the menu, whenever the drawer is closed; while the drawer is
		// open, the superclass decides.
		return !mNavigationDrawerFragment.isDrawerOpen() || super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}
