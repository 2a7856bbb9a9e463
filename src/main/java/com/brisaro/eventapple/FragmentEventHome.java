/*
 * Builds an event's home screen from the static event: a list header with a tappable parallax
 * image and a summary text, then an expandable menu of three groups that all start expanded. Each
 * child tap either swaps a detail fragment into containerTab1 (added to the back stack) or starts
 * an outside activity. The event field must be assigned before the fragment creates its view, and
 * the saved scroll position lives in static fields, so every instance shares it. The nested
 * adapter serves group titles from a list and child items from a map keyed by those titles.
 */
package com.brisaro.eventapple;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisaro.eventapple.helper.ParallaxScollListView;
import com.brisaro.eventapple.helper.Util;
import com.brisaro.eventapple.model.Event;
import com.brisaro.eventapple.model.EventHomeMenu;
import com.brisaro.indoorpin.sdk.helper.IndoorPinUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentEventHome extends Fragment implements View.OnClickListener {

	/**
	 * Shared by every instance and read in onCreateView, the click handlers and onClick, so it
	 * must be set before the view is created.
	 */
	public static Event event;
	/**
	 * Static scroll position (first visible item and its pixel offset), restored when the view is
	 * built and then read back, so it is kept across fragment instances.
	 */
	private static int index = 0;
	private static int top = 0;

	private ParallaxScollListView listViewEventHome;
	private ImageView layout_header_image;
	private TextView textViewEventDetailTitle;

	private ExpandableListAdapter adapter;
	private ArrayList<String> groupList;
	private ArrayList<EventHomeMenu> childList0;
	private ArrayList<EventHomeMenu> childList1;
	private ArrayList<EventHomeMenu> childList2;

	private String center_address;
	private Float center_lat;
	private Float center_lon;

	public FragmentEventHome() {
	}

	/**
	 * The coordinates are unboxed into the bundle, so both must be non-null here.
	 */
	public static FragmentEventHome newInstance(String center_address, Float center_lat, Float center_lon) {
		FragmentEventHome fragment = new FragmentEventHome();
		Bundle args = new Bundle();
		args.putString("center_address", center_address);
		args.putFloat("center_lat", center_lat);
		args.putFloat("center_lon", center_lon);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_event_home, container, false);
		try {
			// If the arguments are missing or malformed the exception is swallowed and the fields
			// keep whatever they held, null on a new instance.
			center_address = getArguments().getString("center_address");
			center_lat = getArguments().getFloat("center_lat");
			center_lon = getArguments().getFloat("center_lon");
		} catch (Exception ex) {}
		try {
			// Posting defers the call until the root view has been attached and laid out. The
			// list's parallax bounds are then set once without waiting for a real focus change.
			rootView.post(new Runnable() {
				public void run() {
					onWindowFocusChanged(true);
				}
			});
		} catch (Exception ex) {}
		listViewEventHome = (ParallaxScollListView) rootView.findViewById(R.id.listViewEventHome);
		// Aşağıdaki layout, listview üzerinde header alanı olarak gözükecek olan layout
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_event_home_listview_header, null);
		textViewEventDetailTitle = (TextView) header.findViewById(R.id.textViewEventDetailTitle);
		layout_header_image = (ImageView) header.findViewById(R.id.layout_header_image);
		layout_header_image.setOnClickListener(this);
		// Header olarak listview'in en tepesinde gözükecek olan resim bir arka plan görevi üstlenecek
		listViewEventHome.setParallaxImageView(layout_header_image);
		// The header image is loaded only when the event has one; otherwise the layout's own image
		// stays.
		if (event.getImage() != null) {
			IndoorPinUtil.universalImageView(getActivity(), event.getImage(), layout_header_image, null);
		}
		// ListView'e header layoutu ekleniyor
		listViewEventHome.addHeaderView(header);

		try {
			// Each part gets its own line and is added only when non-empty. For example,
			// description "Expo", no start date, address "Hall A" and tag "tech" give "Expo\nHall
			// A\ntech". A null event text or an unparsable date throws, and the title is then left
			// unset.
			String txt = "";
			if (event.getEvent_text().getDescription() != null && !event.getEvent_text().getDescription().equals("")) {
				txt += event.getEvent_text().getDescription() + "\n";
			}
			if (event.getStart_date() != null && !event.getStart_date().equals("")) {
				txt += Util.getTurkishFormatter(getActivity(), new SimpleDateFormat("yyyy-MM-dd").parse(event.getStart_date())) + "\n";
			}
			if (center_address != null && !center_address.equals("")) {
				txt += center_address + "\n";
			}
			if (event.getTag() != null && !event.getTag().equals("")) {
				txt += event.getTag();
			}
			textViewEventDetailTitle.setText(txt);
		} catch (Exception ex) {}

		// Children are keyed by group title, so two groups with equal titles would share the later
		// list.
		HashMap<String, ArrayList<EventHomeMenu>> listDataChild = new HashMap<String, ArrayList<EventHomeMenu>>();
		// Header kısmı
		groupList = new ArrayList<String>();
		groupList.add(getString(R.string.anasayfa_group1_item_title));
		groupList.add(getString(R.string.anasayfa_group2_item_title));
		groupList.add(getString(R.string.anasayfa_group3_item_title));
		// Header içerisindeki onbilgi bölümleri
		childList0 = new ArrayList<EventHomeMenu>();
		// For the first two groups the ids equal the list positions, and their clicks are
		// dispatched by position.
		childList0.add(new EventHomeMenu(0, R.drawable.agenda, getString(R.string.anasayfa_group1_child1_item_title)));
		childList0.add(new EventHomeMenu(1, R.drawable.my_agenda, getString(R.string.anasayfa_group1_child2_item_title)));
		childList0.add(new EventHomeMenu(2, R.drawable.map, getString(R.string.anasayfa_group1_child4_item_title)));
		// Header içerisindeki oyunla ilgili bölümler
		childList1 = new ArrayList<EventHomeMenu>();
		childList1.add(new EventHomeMenu(0, R.drawable.near_by, getString(R.string.anasayfa_group2_child1_item_title)));
		childList1.add(new EventHomeMenu(1, R.drawable.game, getString(R.string.anasayfa_group2_child2_item_title)));
		childList1.add(new EventHomeMenu(2, R.drawable.floor, getString(R.string.anasayfa_group2_child3_item_title)));
		// Header içerisile spondorlar ile kaydolma ve web sayfası bilgileri
		childList2 = new ArrayList<EventHomeMenu>();
		// Register and website only appear when their URLs are non-null, so clicks are dispatched
		// by the first constructor argument, not by position within this list.
		childList2.add(new EventHomeMenu(2, R.drawable.sponsors, getString(R.string.anasayfa_group3_child1_item_title)));
		if (event.getWebsite_register() != null) {
			childList2.add(new EventHomeMenu(4, R.drawable.register, getString(R.string.anasayfa_group3_child2_item_title)));
		}
		if (event.getWebsite() != null) {
			childList2.add(new EventHomeMenu(5, R.drawable.globe, getString(R.string.anasayfa_group3_child3_item_title)));
		}

		listDataChild.put(groupList.get(0), childList0);
		listDataChild.put(groupList.get(1), childList1);
		listDataChild.put(groupList.get(2), childList2);

		// The adapter holds these same lists, so later changes to them show after
		// notifyDataSetChanged.
		adapter = new ExpandableListAdapter(getActivity(), listViewEventHome, groupList, listDataChild);

		listViewEventHome.setAdapter(adapter);
		// Restores the shared scroll position, then reads it back at once. When the list has no
		// child view yet, top becomes 0.
		listViewEventHome.setSelectionFromTop(index, top);
		index = listViewEventHome.getFirstVisiblePosition();
		View first_child = listViewEventHome.getChildAt(0);
		top = (first_child == null) ? 0 : first_child.getTop() - listViewEventHome.getPaddingTop();
		int count = adapter.getGroupCount();
		// Runs position from 1 to count and expands position - 1. With three groups that expands
		// groups 0, 1 and 2, so the menu never starts collapsed.
		for (int position = 1; position <= count; position++) {
			listViewEventHome.expandGroup(position - 1);
		}
		listViewEventHome.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childposition, long id) {
				// Tapping the same child twice clears the adapter's recorded selection. Any other
				// child replaces it.
				adapter.setSelection(groupPosition, childposition);
				if (groupPosition == 0) { // Akış
					switch (childposition) {
					case 0:
						// An id of 0 is treated as no event, and the agenda screens are not
						// opened.
						if (event.getId() != 0)
							getFragmentManager().beginTransaction().replace(R.id.containerTab1, FragmentEventAgenda.newInstance(event.getId()), "FragmentEventAgenda").addToBackStack(null).commit();
						break;
					case 1:
						if (event.getId() != 0)
							getFragmentManager().beginTransaction().replace(R.id.containerTab1, FragmentEventMyAgenda.newInstance(event.getId()), "FragmentEventMyAgenda").addToBackStack(null).commit();
						break;
					case 2:
						try {
							// Builds a navigation URI from the center coordinates: 41.0 and 29.0
							// give "google.navigation:q=41.0,29.0". If no app handles it, the
							// exception is swallowed and nothing happens.
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + center_lat + "," + center_lon));
							startActivity(intent);
						} catch (Exception ex) {}
						break;
					default:
						break;
					}
				}
				else if (groupPosition == 1) { // Oyun
					switch (childposition) {
					case 0: // Yaklaş
						// Each game-group entry is gated on has_game being 1. Otherwise a toast is
						// shown instead of navigating.
						if (event.getHas_game() == 1)
							getFragmentManager().beginTransaction().replace(R.id.containerTab1, FragmentEventNearbyActivity.newInstance(event.getId(), event.getCenter().getId()), "FragmentEventNearbyActivity").addToBackStack(null).commit();
						else
							Toast.makeText(getActivity(), getResources().getString(R.string.error_not_work_beacon_info), Toast.LENGTH_LONG).show();
						break;
					case 1: // Oyun
						if (event.getHas_game() == 1)
							getFragmentManager().beginTransaction().replace(R.id.containerTab1, FragmentGamification.newInstance(event.getId(), event.getEvent_text().getGame_info()), "FragmentGamification").addToBackStack(null).commit();
						else
							Toast.makeText(getActivity(), getResources().getString(R.string.error_game_info), Toast.LENGTH_LONG).show();
						break;
					case 2: // Kat Planı
						if (event.getHas_game() == 1) {
							// Only the first floor's plan image is shown. With no floors the tap
							// does nothing, and no toast appears.
							if (event.getFloors().size() > 0) {
								getFragmentManager().beginTransaction().replace(R.id.containerTab1, FragmentNavigation.newInstance(event.getFloors().get(0).getFloor_plan_image()), "FragmentNavigation").addToBackStack(null).commit();
							}
						} else
							Toast.makeText(getActivity(), getResources().getString(R.string.error_not_work_beacon_info), Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				}
				else { // Yapılacaklar
					// Dispatches on the menu item's id, not its position. If the register URL is
					// null the list is [sponsors(2), website(5)], so tapping position 1 reads id 5
					// and opens the website.
					switch (childList2.get(childposition).getId()) {
					case 2: // Sponsorlar
						getFragmentManager().beginTransaction().replace(R.id.containerTab1, FragmentSponsor.newInstance(event.getId()), "FragmentSponsor").addToBackStack(null).commit();
						break;
					case 4: // Kayıt ol
						// An empty register URL is ignored silently even though its item was
						// added, since the list only checked for null.
						if (event.getWebsite_register() != null && !event.getWebsite_register().equals("")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(event.getWebsite_register()));
							// As for the map: no installed app may handle the URL.
							try {
								startActivity(intent);
							} catch (Exception ex) {}
						}
						break;
					case 5: // Web sitesi
						if (event.getWebsite() != null && !event.getWebsite().equals("")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(event.getWebsite()));
							try {
								startActivity(intent);
							} catch (Exception ex) {}
						}
						break;
					default:
						break;
					}
				}
				// Returning true marks the click as handled by this listener.
				return true;
			}
		});
		// The font is loaded from assets on every view creation. A missing asset file would throw
		// here.
		textViewEventDetailTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans_bold.ttf"));
		return rootView;
	}

	/**
	 * Fragment has no such callback. This is reached only from the runnable posted in
	 * onCreateView, and the null check covers a call made before the list is found.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && listViewEventHome != null) {
			try {
				listViewEventHome.setViewsBounds(2.0);
			} catch (Exception ex) {}
		}
	}

	@Override
	public void onClick(View v) {
		// The header image is the only view registered with this listener. Its tap opens the full
		// image in ActivityPhotoView, passing the image URL under "url".
		int id = v.getId();
		switch (id) {
		case R.id.layout_header_image:
			Intent intent = new Intent(getActivity(), ActivityPhotoView.class);
			intent.putExtra("url", event.getImage());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	public static class ExpandableListAdapter extends BaseExpandableListAdapter {
		@SuppressWarnings("deprecation")
		private Activity activity;

		/**
		 * The application context is used for inflating rows, and the activity is used for loading
		 * font assets.
		 */
		private Context _context;
		private List<String> _listDataHeader;
		private HashMap<String, ArrayList<EventHomeMenu>> _listDataChild;
		private ExpandableListView expListView;
		private BaseExpandableListAdapter base;

		private static final int NOT_SELECTED = -1;

		/**
		 * Records the selected group and child positions, with NOT_SELECTED (-1) in both meaning
		 * no selection.
		 */
		private int selectedPos = NOT_SELECTED;
		private int selectedPos2 = NOT_SELECTED;

		// Holder pattern for sub-list items
		public static class ViewHolder {
			TextView textChildTitle;
			ImageView imageChildIcon;
		}

		//Holder pattern for group items
		public static class ViewHolder2 {
			TextView textGroupItemTitle;
		}

		public ExpandableListAdapter(Activity activity, ExpandableListView expListView, ArrayList<String> listDataHeader, HashMap<String, ArrayList<EventHomeMenu>> listChildData) {
			this._context = activity.getApplicationContext();
			this.activity = activity;
			this._listDataHeader = listDataHeader;
			this._listDataChild = listChildData;
			this.expListView = expListView;
			base = this;
		}

		@Override
		public Object getChild(int groupPosition, int childPosititon) {
			// Looks up the group title, then that title's child list. A title absent from the map
			// throws a NullPointerException.
			return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are just positions, matching hasStableIds returning false.
			return childPosition;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Works as a toggle. setSelection(1, 2) selects that child, and a second setSelection(1,
		 * 2) resets both to -1. notifyDataSetChanged then makes the list rebind its rows.
		 */
		public void setSelection(int position1, int position2) {
			if (selectedPos == position1 && selectedPos2 == position2) {
				selectedPos = NOT_SELECTED;
				selectedPos2 = NOT_SELECTED;
			} else {
				selectedPos = position1;
				selectedPos2 = position2;
			}
			notifyDataSetChanged();
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so inflating and the
			// findViewById lookups happen only for new rows.
			if (convertView == null) {
				// Get the layout inflater from context
				final LayoutInflater layoutInflater = (LayoutInflater) _context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				// Get the ListView convert view with layout inflater
				convertView = layoutInflater.inflate(R.layout.item_event_home_menu_child, null);
				// Initialize the holder pattern
				holder = new ViewHolder();
				holder.textChildTitle = (TextView) convertView.findViewById(R.id.textEventChildTitle);
				holder.imageChildIcon = (ImageView) convertView.findViewById(R.id.imageEventChildIcon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The icon is applied as a background resource, so it fills the view's bounds rather
			// than being the image source.
			holder.imageChildIcon.setBackgroundResource(((EventHomeMenu) getChild(groupPosition, childPosition)).getIcon());
			holder.textChildTitle.setText(((EventHomeMenu) getChild(groupPosition, childPosition)).getTitle());
			// A typeface is created from assets on each bind, including for recycled rows.
			Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/bentonsans_light.ttf");
			holder.textChildTitle.setTypeface(tf);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The count comes from the group's list in the map, so the third group has between one
			// and three children, depending on which event URLs were non-null.
			return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this._listDataHeader.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this._listDataHeader.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolder2 holder;
			if (convertView == null) {
				// Get the layout inflater
				LayoutInflater layoutInflater = (LayoutInflater) _context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				// Inflate the group item layout
				convertView = layoutInflater.inflate(R.layout.item_event_home_menu_group, null);
				// Initialize view holder pattern
				holder = new ViewHolder2();
				holder.textGroupItemTitle = (TextView) convertView.findViewById(R.id.textGroupItemTitle);
				convertView.setTag(holder);
			} else {
				// Get the holder pattern
				holder = (ViewHolder2) convertView.getTag();
			}

			// The group object is its title string, the same string used as the map key.
			String headerTitle = (String) getGroup(groupPosition);
			holder.textGroupItemTitle.setText(headerTitle);
			holder.textGroupItemTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bentonsans_bold.ttf"));
			return convertView;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
		}

		@Override
		public boolean hasStableIds() {
			// Ids follow positions, and the third group's contents vary, so an id does not
			// identify a row across data changes.
			return false;
		}
	} // EXP LIS ADAPTER

}
