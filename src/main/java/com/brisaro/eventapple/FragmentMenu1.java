/*
 * Hosts three tab fragments in a non-swipeable pager with an icon tab indicator, and keeps the
 * indicator's message badge in step with the local database. onCreateView opens the SQLite helper,
 * registers itself as the broadcast receiver's new-message listener and creates the tabs. It then
 * starts getNewMessage and builds the pager and indicator. getNewMessage saves the senders and
 * messages from get_new_messages.php into the database and recounts the badge, and
 * newMessageListener recounts it when the receiver calls. Back presses go to the tab on screen and
 * beacon changes go to the first tab.
 */
package com.brisaro.eventapple;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brisaro.eventapple.helper.JsonReadTaskBase;
import com.brisaro.eventapple.helper.JsonReadTaskListener;
import com.brisaro.eventapple.helper.MySQLiteHelper;
import com.brisaro.eventapple.helper.NewMessageListener;
import com.brisaro.eventapple.helper.NonSwipeableViewPager;
import com.brisaro.eventapple.helper.ParseBroadcastReceiver;
import com.brisaro.eventapple.helper.Util;
import com.brisaro.eventapple.model.Message;
import com.brisaro.eventapple.model.MyAccount;
import com.brisaro.eventapple.model.Visitor;
import com.brisaro.indoorpin.sdk.delegate.IndoorPinDelegate;
import com.brisaro.indoorpin.sdk.model.IndoorPinBeacon;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ActivityHome içerisindeki 3 adet menünün gösterildiği fragment.
 */
public class FragmentMenu1 extends Fragment implements IndoorPinDelegate,NewMessageListener {

	/**
	 * Static fields, so each onCreateView overwrites them and the latest instance's views are the
	 * ones reachable here; onBackPressed reads pager.
	 */
	public static NonSwipeableViewPager pager;
	public static TabPageIndicator indicator;
	private PagerAdapter adapter;
	private static final String ARG_SECTION_NUMBER = "section_number";

	private FragmentTab1 fragmentTab1;
	private FragmentTab2 fragmentTab2;
	private FragmentTab3 fragmentTab3;

	/**
	 * Created in onCreateView; getNewMessage's callback and newMessageListener both use it, so
	 * both depend on onCreateView having run.
	 */
	private MySQLiteHelper db;

	/**
	 * images and title are parallel arrays indexed by tab position; getIconResId indexes images
	 * directly, so only 0 to 2 are valid, while getPageTitle wraps with modulo, e.g. 4 % 3 = 1
	 * gives tab2.
	 */
	private static final Integer[] images = { R.drawable.tab_home, R.drawable.tab_people,R.drawable.tab_message };
	private static final int[] title = { R.string.tab1, R.string.tab2,R.string.tab3 };

	public FragmentMenu1() {
	}

	private void getNewMessage(Context context, int visitor_id) {
		try {
			/**
			 * Veri json formatında oluşturuluyor. Url ile tabloya istekte bulunuluyor. Gelen sonuca göre
			 * arayüz güncelleniyor.
			 */
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("visitor_id", visitor_id);
			JsonReadTaskBase jsonRead = new JsonReadTaskBase(jsonObject);
			jsonRead.setJsonReadTaskListener(new JsonReadTaskListener() {
				@Override
				public void successCallBack(String jsonResult) {
					try {
						boolean success;
						JSONObject JSONOBJECT_RESULT;
						JSONObject JSONOBJECT_INDIVIDUAL;
						JSONArray JSONARRAY_INDIVIDUAL;

						JSONOBJECT_RESULT = new JSONObject(jsonResult);
						success = (JSONOBJECT_RESULT.getInt("success") == 1);
						if (success) {
							JSONARRAY_INDIVIDUAL=JSONOBJECT_RESULT.getJSONArray("senders");
							for (int i = 0; i < JSONARRAY_INDIVIDUAL.length(); i++) {
								JSONOBJECT_INDIVIDUAL=JSONARRAY_INDIVIDUAL.getJSONObject(i);
								Visitor visitor = new Visitor();
								visitor = visitor.parseJsonObject(JSONOBJECT_INDIVIDUAL);
								// Each sender is parsed into a Visitor and stored before the
								// messages, and the insert result is logged.
								Log.d("OrnekKisi", "insert " + db.insert(visitor));
							}
							JSONARRAY_INDIVIDUAL=JSONOBJECT_RESULT.getJSONArray("messages");
							for (int i = 0; i < JSONARRAY_INDIVIDUAL.length(); i++) {
								JSONOBJECT_INDIVIDUAL=JSONARRAY_INDIVIDUAL.getJSONObject(i);
								Message message = new Message();
								message = message.parseJSONObject(JSONOBJECT_INDIVIDUAL);
								// Each message's unread flag is set to 0 before it is inserted.
								message.setIs_unread(0);
								Log.d("OrnekKisi", "insert " + db.insert(message));
							}
						}
						// The badge is recounted from the database even when success is not 1;
						// indicator is assigned only after onCreateView starts this request, so
						// the check covers a reply that arrives while it is still null.
						if (indicator != null) {
							TabPageIndicator.badge_number = db.getMessageCount();
							indicator.notifyDataSetChanged();
						}
					}
					catch (Exception e) {
					}
				}
			});
			jsonRead.execute(getResources().getString(R.string.lk_web_service_url_base) + "get_new_messages.php");
		}
		catch (Exception e) {
		}
	}

	public static FragmentMenu1 newInstance(int sectionNumber) {
		FragmentMenu1 fragmentMenu1 = new FragmentMenu1();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragmentMenu1.setArguments(args);
		return fragmentMenu1;
	}

	@Override
	public void newMessageListener() {
		// Unlike the callback in getNewMessage, this has no null check; it relies on onCreateView,
		// where the registration happens, to have assigned db and indicator.
		TabPageIndicator.badge_number = db.getMessageCount();
		indicator.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		/**
		 * Arayüz oluşturuluyor.
		 */
		View rootView = inflater.inflate(R.layout.fragment_activity_home_menu1, container, false);

		/**
		 * Fragment'ler oluşturuluyor.
		 */
		db = new MySQLiteHelper(getActivity());
		// Static slot: each new instance replaces the previous listener; onDestroyView clears it.
		ParseBroadcastReceiver.newMessageListener2 = this;
		fragmentTab1 = new FragmentTab1();
		fragmentTab2 = new FragmentTab2();
		fragmentTab3 = new FragmentTab3();

		// Started before the pager and indicator exist; see the null check in the callback.
		getNewMessage(getActivity(), new MyAccount().getId(getActivity()));

		/**
		 * {@link ViewPager} ile oluşturulan fragment'ler yerleştiriliyor.
		 */
		adapter = new PagerAdapter(getChildFragmentManager());
		pager = (NonSwipeableViewPager) rootView.findViewById(R.id.pager);
		pager.setAdapter(adapter);

		/**
		 * İkonlu menüyü oluşturan bir sınıfla ViewPager'e bağlanıyor.
		 */
		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		// TabPageIndicator takes its pointer drawable, badge count and icons from static fields,
		// so these are set before setViewPager.
		TabPageIndicator.selected_item_pointer=R.drawable.selected_item_pointer;
		TabPageIndicator.badge_number = db.getMessageCount();
		TabPageIndicator.images = images;
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Position 1 swaps the default action bar for the search layout, while positions 0
				// and 2 restore the default bar.
				switch (position) {
				case 0:
					ActivityHome.default_action_bar.setVisibility(View.VISIBLE);
					ActivityHome.action_search_layout.setVisibility(View.GONE);
					Util.klavyeYokEt(getActivity(),indicator);

					if (getFragmentManager().findFragmentByTag("FragmentEvent") != null) {
						FragmentEvent fragmentEvent = ((FragmentEvent) getFragmentManager().findFragmentByTag("FragmentEvent"));
					}
					if (getFragmentManager().findFragmentByTag("FragmentEventHome") != null) {
						FragmentEventHome fragmentEventHome = ((FragmentEventHome) getFragmentManager().findFragmentByTag("FragmentEventHome"));
					}

					break;

				case 1:
					ActivityHome.default_action_bar.setVisibility(View.GONE);
					ActivityHome.action_search_layout.setVisibility(View.VISIBLE);
					Util.klavyeYokEt(getActivity(),indicator);


					break;

				case 2:
					ActivityHome.default_action_bar.setVisibility(View.VISIBLE);
					ActivityHome.action_search_layout.setVisibility(View.GONE);
					Util.klavyeYokEt(getActivity(),indicator);

					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the slot only if it still points to this instance, so a newer instance's
		// registration is left in place.
		if (ParseBroadcastReceiver.newMessageListener2 == this) {
			ParseBroadcastReceiver.newMessageListener2 = null;
		}
	}

	public void onBackPressed() {
		// Forwards to the tab currently on screen, using the instances created in onCreateView.
		switch (pager.getCurrentItem()) {
		case 0:
			fragmentTab1.onBackPressed();
			break;
		case 1:
			fragmentTab2.onBackPressed();
			break;
		case 2:
			fragmentTab3.onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Görünüme ilişkin Adapter oluşturuluyor.
	 */
	public class PagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the tab instances created in onCreateView rather than new ones; any position
			// outside 0 to 2 falls back to the first tab.
			Fragment fragment=null;
			switch (position) {
			case 0:
				fragment=fragmentTab1;
				break;
			case 1:
				fragment=fragmentTab2;
				break;
			case 2:
				fragment=fragmentTab3;
				break;
			default:
				fragment=fragmentTab1;
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getActivity().getResources().getString(title[position % title.length]);
		}

		@Override
		public int getIconResId(int index) {
			return images[index];
		}

		@Override
		public int getCount() {
			// Fixed at 3 to match the images and title arrays.
			return 3;
		}
	}

	@Override
	public void didChangeBeacon(IndoorPinBeacon indoorPinBeacon) {
		// Only the first tab receives beacon changes; before onCreateView the field is null and
		// the change is dropped.
		if (fragmentTab1 != null) {
			fragmentTab1.didChangeBeacon(indoorPinBeacon);
		}
	}
}
