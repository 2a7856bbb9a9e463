/*
 * Shows a floor plan centered in its layout. The factory stores the floor image name in the
 * arguments, and onCreateView appends that name to the configured base URL and passes the address
 * to an IPFloorPlanView from the indoor pin SDK. Before building the view, it relaxes the thread
 * policy to permit all operations on the calling thread.
 */
package com.brisaro.eventapple;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brisaro.indoorpin.sdk.IPFloorPlanView;

public class FragmentNavigation extends Fragment {
	// Components
	private IPFloorPlanView iPFloorPlanView;
	private RelativeLayout layout_navigation;

	private String floor_image = null;

	/**
	 * Use this rather than the empty constructor: onCreateView reads floor_image from the
	 * arguments, and getArguments() returns null when none were set.
	 */
	public static FragmentNavigation newInstance(String floor_image) {
		FragmentNavigation fragment = new FragmentNavigation();
		Bundle args = new Bundle();
		args.putString("floor_image", floor_image);
		fragment.setArguments(args);
		return fragment;
	}

	public FragmentNavigation() {

	}

	public static Bitmap bitmap_image = null;

	public static int w, h;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_navigation, container, false);
		// permitAll lifts StrictMode checks for the whole thread from here on, not only for this
		// fragment.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		layout_navigation = (RelativeLayout) rootView.findViewById(R.id.layout_navigation);
		floor_image = getArguments().getString("floor_image");

		// The address is the base URL resource followed directly by floor_image; for example,
		// "f1.png" is appended with no separator added.
		iPFloorPlanView = new IPFloorPlanView(getActivity(), getResources().getString(R.string.lk_floor_image_url_base) + floor_image, R.drawable.circle_image);

		layout_navigation.setGravity(Gravity.CENTER);
		// The SDK supplies its own view, which is added as a child of the centered layout.
		layout_navigation.addView(iPFloorPlanView.getView());
		return rootView;
	}
}
