package com.brisaro.eventapple;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drawer section 4: the About screen, the app's name and a short text about it.
 */
public class FragmentMenu4About extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_activity_home_menu4_about, container, false);
	}

}
