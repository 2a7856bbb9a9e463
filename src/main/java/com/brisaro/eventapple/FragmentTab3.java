/*
 * Hosts the third tab. On each view creation it refreshes the message detail fragment if it is
 * present, or otherwise the messages list, by detaching and reattaching it. When neither exists,
 * it places a new FragmentMessages in containerTab3 under the tag "FragmentMessages".
 * onBackPressed pops the back stack or sends the user to the home screen.
 */
package com.brisaro.eventapple;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentTab3 extends Fragment{

	/**
	 * Holds the transaction begun in onCreateView. Each call replaces it with a new one, which is
	 * committed in one branch.
	 */
	private	FragmentTransaction ft;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){ 
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_activity_home_menu_tab3, container, false); 

		ft = getFragmentManager().beginTransaction();

		// The detail is checked before the list, so an open message stays shown when the tab view
		// is rebuilt.
		if (getFragmentManager().findFragmentByTag("FragmentMessageDetail") != null)
		{
			FragmentMessageDetail fragmentMessageDetail = (FragmentMessageDetail)getFragmentManager().findFragmentByTag("FragmentMessageDetail"); 
			ft.detach(fragmentMessageDetail); 
			ft.attach(fragmentMessageDetail); 
			ft.commit();
		}
		else if (getFragmentManager().findFragmentByTag("FragmentMessages") != null)
		{
			FragmentMessages fragmentMessages = (FragmentMessages)getFragmentManager().findFragmentByTag("FragmentMessages"); 
			ft.detach(fragmentMessages); 
			ft.attach(fragmentMessages); 
			ft.commit();
		}
		else if (getFragmentManager().findFragmentByTag("FragmentMessages") != null)
		{	
			FragmentMessages fragmentMessages = (FragmentMessages)getFragmentManager().findFragmentByTag("FragmentMessages"); 
			ft.detach(fragmentMessages); 
			ft.attach(fragmentMessages); 
			ft.commit();
		}
		else
		{
			FragmentMessages fragmentMessages = new FragmentMessages();
			// The tag lets the next onCreateView take the detach-and-attach path instead of
			// creating another instance.
			ft.replace(R.id.containerTab3, fragmentMessages,"FragmentMessages").commit();
		}

		return rootView;
	}

	public void onBackPressed() {

		// Unlike the first tab, no child fragment is told about the back press before the pop.
		if(getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();

		} else {
			// With nothing to pop, the launcher is brought forward and the activity stays in the
			// background.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}



}
