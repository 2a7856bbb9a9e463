/*
 * Hosts the first tab. On each view creation it looks up tags in the fragment manager in a fixed
 * order, and it detaches and reattaches the first known fragment it finds so that its view is
 * rebuilt inside the newly inflated tab layout. If none of the eleven tags is found, it places a
 * new FragmentEvent in containerTab1 under the tag "FragmentEvent". onBackPressed is a plain
 * public method, not a Fragment callback, and it either pops the back stack or sends the user to
 * the home screen. didChangeBeacon forwards beacon changes to the gamification fragment when it
 * exists.
 */
package com.brisaro.eventapple;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brisaro.indoorpin.sdk.delegate.IndoorPinDelegate;
import com.brisaro.indoorpin.sdk.model.IndoorPinBeacon;

public class FragmentTab1 extends Fragment implements IndoorPinDelegate{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){ 

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_activity_home_menu_tab1, container, false); 

		// One transaction is begun per view creation and committed in exactly one branch below.
		FragmentTransaction ft  = getFragmentManager().beginTransaction();

		// The order matters: detail and leaf fragments are checked before the list and home
		// fragments. When several tags exist at once, only the first match in this chain is
		// refreshed. For example, if both "FragmentSponsor" and "FragmentSponsorDetail" are found,
		// only the detail is detached and reattached.
		if (getFragmentManager().findFragmentByTag("FragmentSponsorDetail") != null)
		{
			FragmentSponsorDetail fragmentSponsorDetail = (FragmentSponsorDetail)getFragmentManager().findFragmentByTag("FragmentSponsorDetail"); 
			// Detaching and then attaching in one transaction destroys and recreates the
			// fragment's view hierarchy. The fragment instance and its fields are kept, so it
			// redraws into the fresh tab layout.
			ft.detach(fragmentSponsorDetail); 
			ft.attach(fragmentSponsorDetail); 
			ft.commit();
		}

		else if (getFragmentManager().findFragmentByTag("FragmentEventAgendaDetail") != null)
		{
			FragmentEventAgendaDetail fragmentEventAgendaDetail = (FragmentEventAgendaDetail)getFragmentManager().findFragmentByTag("FragmentEventAgendaDetail"); 
			ft.detach(fragmentEventAgendaDetail); 
			ft.attach(fragmentEventAgendaDetail); 
			ft.commit();
		}
		else if (getFragmentManager().findFragmentByTag("FragmentNavigation") != null)
		{
			FragmentNavigation fragmentNavigation = (FragmentNavigation)getFragmentManager().findFragmentByTag("FragmentNavigation"); 
			ft.detach(fragmentNavigation); 
			ft.attach(fragmentNavigation); 
			ft.commit();
		}
		else if (getFragmentManager().findFragmentByTag("FragmentEventMyAgenda") != null)
		{
			FragmentEventMyAgenda fragmentEventMyAgenda = (FragmentEventMyAgenda)getFragmentManager().findFragmentByTag("FragmentEventMyAgenda"); 
			ft.detach(fragmentEventMyAgenda); 
			ft.attach(fragmentEventMyAgenda); 
			ft.commit();
		}
		else if (getFragmentManager().findFragmentByTag("FragmentEventNearbyActivity") != null)
		{
			FragmentEventNearbyActivity fragmentEventNearbyActivity = (FragmentEventNearbyActivity)getFragmentManager().findFragmentByTag("FragmentEventNearbyActivity"); 
			ft.detach(fragmentEventNearbyActivity); 
			ft.attach(fragmentEventNearbyActivity); 
			ft.commit();
		}
		else if (getFragmentManager().findFragmentByTag("FragmentGameLeaderBoard") != null)
		{
			FragmentGameLeaderBoard fragmentGameLeaderBoard = (FragmentGameLeaderBoard)getFragmentManager().findFragmentByTag("FragmentGameLeaderBoard"); 
			ft.detach(fragmentGameLeaderBoard); 
			ft.attach(fragmentGameLeaderBoard); 
			ft.commit();
		}			
		else if (getFragmentManager().findFragmentByTag("FragmentGamification") != null)
		{
			FragmentGamification fragmentGamification = (FragmentGamification)getFragmentManager().findFragmentByTag("FragmentGamification"); 
			ft.detach(fragmentGamification); 
			ft.attach(fragmentGamification); 
			ft.commit();
		}
		else if (getFragmentManager().findFragmentByTag("FragmentSponsor") != null)
		{
			FragmentSponsor fragmentSponsor = (FragmentSponsor)getFragmentManager().findFragmentByTag("FragmentSponsor"); 
			ft.detach(fragmentSponsor); 
			ft.attach(fragmentSponsor); 
			ft.commit();
		}
		else if (getFragmentManager().findFragmentByTag("FragmentEventAgenda") != null)
		{
			FragmentEventAgenda fragmentEventAgenda = (FragmentEventAgenda)getFragmentManager().findFragmentByTag("FragmentEventAgenda"); 
			ft.detach(fragmentEventAgenda); 
			ft.attach(fragmentEventAgenda); 
			ft.commit();
		}	
		else if (getFragmentManager().findFragmentByTag("FragmentEventHome") != null)
		{
			FragmentEventHome fragmentEventHome = (FragmentEventHome)getFragmentManager().findFragmentByTag("FragmentEventHome"); 
			ft.detach(fragmentEventHome); 
			ft.attach(fragmentEventHome); 
			ft.commit();
		}			
		else if (getFragmentManager().findFragmentByTag("FragmentEvent") != null)
		{
			FragmentEvent fragmentEvent = (FragmentEvent)getFragmentManager().findFragmentByTag("FragmentEvent"); 
			ft.detach(fragmentEvent); 
			ft.attach(fragmentEvent); 
			ft.commit();
		}

		else
		{
			// replace removes any fragment in containerTab1 before adding this one. The tag lets
			// the next onCreateView find it through the "FragmentEvent" branch. It is not added to
			// the back stack.
			ft.replace(R.id.containerTab1, new FragmentEvent(),"FragmentEvent").commit();
		}

		return rootView;
	}

	public void onBackPressed() {

		// When the back stack has entries, the agenda fragment, if present, first gets its own
		// onBackPressed, and then the top entry is popped. popBackStack runs asynchronously.
		if(getFragmentManager().getBackStackEntryCount() > 0) {
			if (getFragmentManager().findFragmentByTag("FragmentEventAgenda") != null)
			{
				FragmentEventAgenda fragmentEventAgenda = (FragmentEventAgenda)getFragmentManager().findFragmentByTag("FragmentEventAgenda"); 
				fragmentEventAgenda.onBackPressed();
			}
			getFragmentManager().popBackStack();

		} else {
			// With an empty back stack, a MAIN intent with the HOME category opens the launcher.
			// The activity goes to the background instead of finishing.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

	@Override
	public void didChangeBeacon(IndoorPinBeacon indoorPinBeacon) {
		// Only FragmentGamification receives the beacon. When no fragment has that tag, the change
		// is dropped.
		if (getFragmentManager().findFragmentByTag("FragmentGamification") != null)
		{
			FragmentGamification fragmentGamification = (FragmentGamification)getFragmentManager().findFragmentByTag("FragmentGamification"); 			
			fragmentGamification.didChangeBeacon(indoorPinBeacon);
		}
	}


}
