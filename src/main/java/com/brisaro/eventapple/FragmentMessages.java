/*
 * Lists the Message rows that getMessageVisitor returns, each shown under its other visitor with
 * the latest text, an unread count and a picture, and opens the detail screen on a tap. On view
 * creation it registers as the push receiver's listener and asks get_new_messages.php for this
 * account's new senders and messages, storing them locally before reloading. onResume and each
 * push callback reload from the database alone. Before starting the detail activity it hands over
 * the chosen visitor and this fragment through static fields on ActivityMessageDetail. Every
 * reload also refreshes the unread badge on the menu tab indicator and on the launcher.
 */
package com.brisaro.eventapple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisaro.eventapple.helper.CircleTransform;
import com.brisaro.eventapple.helper.JsonReadTaskBase;
import com.brisaro.eventapple.helper.JsonReadTaskListener;
import com.brisaro.eventapple.helper.MyFragment;
import com.brisaro.eventapple.helper.MySQLiteHelper;
import com.brisaro.eventapple.helper.NewMessageListener;
import com.brisaro.eventapple.helper.OnItemPeopleListener;
import com.brisaro.eventapple.helper.ParseBroadcastReceiver;
import com.brisaro.eventapple.helper.Util;
import com.brisaro.eventapple.model.Message;
import com.brisaro.eventapple.model.MyAccount;
import com.brisaro.eventapple.model.Visitor;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMessages extends Fragment implements OnItemPeopleListener, MyFragment, AdapterView.OnItemClickListener, NewMessageListener {

	// Components
	private ListView listViewMessageVisitor;
	/**
	 * Shown only when the loaded list is empty.
	 */
	private TextView textViewMessagesError;

	// Lists
	private ArrayList<Message> list;

	// Variables
	public static boolean isclick = false;

	// Objects
	private MySQLiteHelper db;

	public FragmentMessages() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_messages, container, false);
		// Created before the server request below, whose callback writes through it.
		db = new MySQLiteHelper(getActivity());
		textViewMessagesError = (TextView) rootView.findViewById(R.id.textViewMessagesError);
		textViewMessagesError.setVisibility(View.GONE);
		textViewMessagesError.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans-regular.ttf"));
		ParseBroadcastReceiver.newMessageListener = this;
		listViewMessageVisitor = (ListView) rootView.findViewById(R.id.listViewMessageVisitor);
		listViewMessageVisitor.setOnItemClickListener(this);
		// The response arrives asynchronously. Meanwhile onResume shows what is already stored,
		// and the callback reloads once the new rows are inserted.
		getNewMessage(getActivity(), new MyAccount().getId(getActivity()));
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		readJsonAsynTask();
	}

	/**
	 * Expects an object with success, senders and messages. When success is 1, each sender is
	 * stored as a Visitor and each message as a Message, and then the list reloads. Any other
	 * success value still reloads, but a parse error ends the callback without a reload.
	 */
	private void getNewMessage(Context context, int visitor_id) {
		try {
			JSONObject json = new JSONObject();
			json.put("visitor_id", visitor_id);

			JsonReadTaskBase jsonReadTaskBase = new JsonReadTaskBase(json);
			jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener() {

				@Override
				public void successCallBack(String jsonResult) {

					try {
						JSONObject jsonObject = new JSONObject(jsonResult);

						if (jsonObject.getInt("success") == 1) {
							JSONArray jsonArray = jsonObject.getJSONArray("senders");

							for (int i = 0; i < jsonArray.length(); i++) {
								Log.d("EventAppLog", "insert " + db.insert(new Visitor().parseJsonObject(jsonArray.getJSONObject(i))));
							}

							jsonArray = jsonObject.getJSONArray("messages");
							for (int i = 0; i < jsonArray.length(); i++) {
								Message message = new Message().parseJSONObject(jsonArray.getJSONObject(i));
								// Messages fetched from the server are stored with is_unread 0,
								// whereas the detail screen stores messages it sends with 1.
								message.setIs_unread(0);
								Log.d("EventAppLog", "insert " + db.insert(message));
							}

						}
						readJsonAsynTask();

					} catch (Exception e) {
					}
				}
			});
			jsonReadTaskBase.execute(getResources().getString(R.string.lk_web_service_url_base) + "get_new_messages.php");
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the shared listener only while it still points here, so another screen's
		// registration survives.
		if (ParseBroadcastReceiver.newMessageListener == this) {
			ParseBroadcastReceiver.newMessageListener = null;
		}
	}

	@Override
	public void newMessageListener() {
		readJsonAsynTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's other visitor becomes the conversation partner. The static fields are
		// set before startActivity so they are in place when the activity starts.
		ActivityMessageDetail.visitor = list.get(position).getOther_visitor();
		ActivityMessageDetail.fragmentMessages = this;
		ActivityMessageDetail.newMessageListener = this;
		startActivity(new Intent(getActivity(), ActivityMessageDetail.class));
	}

	@Override
	public void onItemPeopleListener(Visitor visitor) {
		ActivityMessageDetail.visitor = visitor;
		ActivityMessageDetail.fragmentMessages = this;
		ActivityMessageDetail.newMessageListener = this;
		startActivity(new Intent(getActivity(), ActivityMessageDetail.class));
	}

	@Override
	public void readJsonAsynTask() {
		// Re-registers on every reload, so coming back from the detail screen takes the push
		// listener back from it.
		ParseBroadcastReceiver.newMessageListener = this;

		// Each reload replaces the list with a new query result, so nothing from the previous load
		// is kept.
		list = db.getMessageVisitor(getActivity());
		Util.setBadgeSamsung(getActivity(), db.getMessageCount());

		setUpAdapter();

	}

	@Override
	public void setUpAdapter() {
		// getView inflates its own row layout, so ArrayAdapter does not use the resource id passed
		// here for drawing rows.
		AdapterMessageVisitor adapter = new AdapterMessageVisitor(getActivity(), R.id.listViewOnlinePeople, list);
		listViewMessageVisitor.setAdapter(adapter);

		// With zero rows the error text appears in place of an empty list.
		if (list.size() > 0) {
			textViewMessagesError.setVisibility(View.GONE);
		} else {
			textViewMessagesError.setVisibility(View.VISIBLE);
		}
		try {
			// Static indicator, set elsewhere; exceptions are swallowed so the list still shows if
			// the badge update fails.
			if (FragmentMenu1.indicator != null) {
				TabPageIndicator.badge_number = db.getMessageCount();
				FragmentMenu1.indicator.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	// Adapter
	public static class AdapterMessageVisitor extends ArrayAdapter<Message> {
		// Variables
		private int selectedPos = -1;

		// Objects
		private ViewHolder holder;

		/**
		 * Caches the row's views on its tag so recycled rows skip the lookups.
		 */
		public static class ViewHolder {
			TextView textViewPeopleFullName;
			TextView textViewPeopleSubTitle;
			TextView textViewBadgeNumber;
			ImageView imageViewPeoplePicture;
		}

		private final ArrayList<Message> list;
		private Activity activity;

		public AdapterMessageVisitor(Activity a, int textViewResourceId, ArrayList<Message> list) {
			super(a, textViewResourceId, list);
			this.list = list;
			activity = a;
		}

		public void setSelectedPosition(int pos) {
			selectedPos = pos;
			// inform the view of this change
			notifyDataSetChanged();

		}

		public int getSelectedPosition() {
			return selectedPos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {

				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.item_message_people, null);

				holder = new ViewHolder();

				holder.textViewPeopleFullName = (TextView) v.findViewById(R.id.textViewPeopleFullName);
				holder.textViewPeopleSubTitle = (TextView) v.findViewById(R.id.textViewPeopleSubTitle);
				holder.textViewBadgeNumber = (TextView) v.findViewById(R.id.textViewBadgeNumber);
				holder.imageViewPeoplePicture = (ImageView) v.findViewById(R.id.imageViewPeoplePicture);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();

			}

			// Each row is shown under the message's other visitor, and its unread count comes from
			// a fresh database query on every bind.
			Visitor visitor = list.get(position).getOther_visitor();

			MySQLiteHelper db = new MySQLiteHelper(activity);

			// A null surname becomes an empty string, so the name then ends with a trailing space.
			holder.textViewPeopleFullName.setText(visitor.getName() + " " + ((visitor.getSurname() == null) ? "" : visitor.getSurname()));
			holder.textViewPeopleSubTitle.setText(list.get(position).getMessage_text());
			int badge_number = db.getUnReadMessage(activity, visitor.getId());
			// Zero unread hides the badge; 3 unread shows the text "3".
			if (badge_number > 0) {
				holder.textViewBadgeNumber.setText(badge_number + "");
				holder.textViewBadgeNumber.setVisibility(View.VISIBLE);
			} else {
				holder.textViewBadgeNumber.setVisibility(View.GONE);
			}

			holder.textViewPeopleFullName.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bentonsans_regular.otf"));
			holder.textViewPeopleSubTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bentonsans_lightitalic.ttf"));

			// Picasso loads the visitor's image asynchronously and applies CircleTransform before
			// setting it on the row.
			Picasso.with(activity).load(visitor.getImage()).transform(new CircleTransform()).into(holder.imageViewPeoplePicture);

			return v;
		}
	}

}
