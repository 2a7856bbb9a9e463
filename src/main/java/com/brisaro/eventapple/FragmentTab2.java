package com.brisaro.eventapple;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tab 2 host. It shows the existing people list, or else adds a new FragmentOnlinePeople. The
 * list sits in the same fragment manager as tab 3's FragmentMessages, where it looks that up.
 */
public class FragmentTab2 extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){ 
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_activity_home_menu_tab2, container, false); 

		FragmentTransaction ft = getFragmentManager().beginTransaction();

		if (getFragmentManager().findFragmentByTag("FragmentOnlinePeople") != null)
		{
			FragmentOnlinePeople fragmentOnlinePeople = (FragmentOnlinePeople)getFragmentManager().findFragmentByTag("FragmentOnlinePeople"); 
			ft.detach(fragmentOnlinePeople); 
			ft.attach(fragmentOnlinePeople); 
			ft.commit();
		}
		else
		{
			// The tag lets the next onCreateView find this list instead of adding another.
			ft.replace(R.id.containerTab2, new FragmentOnlinePeople(),"FragmentOnlinePeople").commit();
		}

		return rootView;
	}

	/**
	 * The owner calls this. It pops one entry, or shows the home screen when the stack is empty.
	 */
	public void onBackPressed() {

		if(getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();

		} else {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

}
