/*
 * Lists the visitors in the static visitors field, so that field must be set before the view is
 * created. AdapterOnlinePeople binds each Visitor to an item_people row showing full name, a
 * "company | position" subtitle and a circular photo loaded by Picasso. A selected position can be
 * stored on the adapter; setting it redraws the list.
 */
package com.brisaro.eventapple;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisaro.eventapple.helper.CircleTransform;
import com.brisaro.eventapple.model.Visitor;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentAddToAgendaVisitors extends Fragment {

	private ListView listViewAddToAgendaVisitors;
	/**
	 * Set from outside before this fragment is shown. The adapter keeps this same list, so later
	 * changes show once notifyDataSetChanged is called.
	 */
	public static ArrayList<Visitor> visitors;
	private AdapterOnlinePeople adapter;

	public static class AdapterOnlinePeople extends ArrayAdapter<Visitor> {
		private Activity activity;
		private final ArrayList<Visitor> list;
		/**
		 * Reused across calls; it always holds the holder of the row being bound.
		 */
		private ViewHolder holder;

		public static class ViewHolder {
			TextView textViewPeopleFullName, textViewPeopleSubTitle;
			ImageView imageViewPeoplePicture;
		}

		/**
		 * -1 means no row is selected.
		 */
		private int selectedPos = -1; 

		public AdapterOnlinePeople(Activity a, int textViewResourceId,
				ArrayList<Visitor> list) {
			// The ListView id passed as textViewResourceId is not used for rows, because getView
			// inflates item_people itself.
			super(a, textViewResourceId, list);
			this.list = list;
			activity = a;
		}

		public void setSelectedPosition(int pos) {
			selectedPos = pos;
			notifyDataSetChanged(); 
		}

		public int getSelectedPosition() {
			return selectedPos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Rows are recycled: a new view is inflated only when none is passed in, and recycled
			// views give back their holder from the tag.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_people, null);
				holder = new ViewHolder();
				holder.textViewPeopleFullName = (TextView) v
						.findViewById(R.id.textViewPeopleFullName);
				holder.textViewPeopleSubTitle = (TextView) v
						.findViewById(R.id.textViewPeopleSubTitle);
				holder.imageViewPeoplePicture = (ImageView) v
						.findViewById(R.id.imageViewPeoplePicture);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			Visitor visitor = list.get(position);
			holder.textViewPeopleFullName.setText(visitor.getName() + " "
					+ visitor.getSurname());

			String c, p;
			// Null company or position becomes "" so the concatenation below never prints "null".
			if (visitor.getCompany() == null) {
				c = "";
			} else {
				c = visitor.getCompany();
			}
			if (visitor.getPosition() == null) {
				p = "";
			} else {
				p = visitor.getPosition();
			}
			// The subtitle depends on the company alone: company "X" with no position shows "X |
			// ", while an empty company leaves the line blank even if a position is set.
			if (c.length() > 0) {
				holder.textViewPeopleSubTitle.setText(c + " | " + p);
			} else {
				holder.textViewPeopleSubTitle.setText("");
			}
			// Both typefaces are loaded from assets each time a row is bound.
			holder.textViewPeopleFullName.setTypeface(Typeface.createFromAsset(
					activity.getAssets(), "fonts/bentonsans_regular.otf"));
			holder.textViewPeopleSubTitle.setTypeface(Typeface.createFromAsset(
					activity.getAssets(), "fonts/bentonsans_lightitalic.ttf"));
			// The profile icon shows while the image loads and when it fails; CircleTransform
			// crops the result to a circle.
			Picasso.with(activity)
					.load(visitor.getImage())
					.placeholder(R.drawable.icon_profile).error(R.drawable.icon_profile)
					.transform(new CircleTransform())
					.into(holder.imageViewPeoplePicture);
			return v;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_add_to_agenda,
				container, false);
		listViewAddToAgendaVisitors = (ListView) rootView
				.findViewById(R.id.listViewAddToAgendaVisitors);
		adapter = new AdapterOnlinePeople(getActivity(),
				R.id.listViewAddToAgendaVisitors, visitors);
		listViewAddToAgendaVisitors.setAdapter(adapter);

		return rootView;
	}
}
