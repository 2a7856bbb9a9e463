/*
 * Shows one conversation between the signed-in account and the visitor held in the static field,
 * reading the messages from the local SQLite helper and drawing them with the nested adapter.
 * Creating the view registers this fragment as the push receiver's listener and then loads the
 * conversation, and each push callback reloads it the same way. Each load marks the visitor's
 * messages as read and refreshes the unread badge on the menu tab indicator and on the launcher.
 * Sending stores the message locally, appends it to the shown list, posts it to the web service
 * and sends a Parse push to the receiver's installations.
 */
package com.brisaro.eventapple;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisaro.eventapple.helper.JsonReadTaskBase;
import com.brisaro.eventapple.helper.JsonReadTaskListener;
import com.brisaro.eventapple.helper.MyFragment;
import com.brisaro.eventapple.helper.MySQLiteHelper;
import com.brisaro.eventapple.helper.NewMessageListener;
import com.brisaro.eventapple.helper.ParseBroadcastReceiver;
import com.brisaro.eventapple.helper.Util;
import com.brisaro.eventapple.model.Message;
import com.brisaro.eventapple.model.MyAccount;
import com.brisaro.eventapple.model.Visitor;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FragmentMessageDetail extends Fragment implements MyFragment, View.OnClickListener, NewMessageListener {

	// Components
	public static Visitor visitor;

	private ListView listViewMessageDetail;

	private EditText editTextMessageText;
	private Button buttonMesageGonder;

	// Lists
	private ArrayList<Message> list;

	// Objects
	private MessageListDetailAdapter adapter;
	/**
	 * Replaced by a new helper on every load; setUpAdapter reads the badge count through it, so
	 * readJsonAsynTask must have set it first.
	 */
	private MySQLiteHelper db;

	public FragmentMessageDetail() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_message_detail, container, false);
		// The receiver holds a single listener, and the last fragment to assign itself wins.
		// Pushes then refresh this conversation until another screen registers or this view goes.
		ParseBroadcastReceiver.newMessageListener = this;
		listViewMessageDetail = (ListView) rootView.findViewById(R.id.listViewMessageDetail);

		buttonMesageGonder = (Button) rootView.findViewById(R.id.buttonMesageGonder);
		buttonMesageGonder.setOnClickListener(this);

		editTextMessageText = (EditText) rootView.findViewById(R.id.editTextMessageText);

		// Loads only from the local database; the view lookups above must come first because
		// setUpAdapter binds the result to listViewMessageDetail.
		readJsonAsynTask();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the shared listener only if it still points here, so a screen that registered
		// later keeps its registration.
		if (ParseBroadcastReceiver.newMessageListener == this) {
			ParseBroadcastReceiver.newMessageListener = null;
		}
	}

	@Override
	public void newMessageListener() {
		// Push callback: rebuilds the list from the database and replaces the adapter instead of
		// appending to the old one.
		readJsonAsynTask();
	}

	@Override
	public void readJsonAsynTask() {

		// The static visitor must be set before this runs, because its id selects both the
		// conversation and the rows marked read.
		db = new MySQLiteHelper(getActivity());
		list = db.getMessageDetail(getActivity(), new MyAccount().getId(getActivity()), visitor.getId());
		// Runs before getMessageCount is read below, so both badge updates see this conversation's
		// rows as already updated.
		db.updateReadMessage(getActivity(), visitor.getId());
		try {
			// The indicator is static and is non-null only once the menu screen has set it; any
			// exception is swallowed so a badge failure does not stop the list from loading.
			if (FragmentMenu1.indicator != null) {
				TabPageIndicator.badge_number = db.getMessageCount();
				FragmentMenu1.indicator.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
		setUpAdapter();

	}

	@Override
	public void setUpAdapter() {
		// A new adapter is built on every load. It wraps the same list object that onClick later
		// appends to, so notifyDataSetChanged there shows the new row.
		adapter = new MessageListDetailAdapter(getActivity(), R.id.listViewMessageDetail, list);
		listViewMessageDetail.setAdapter(adapter);
		// list.size() is one past the last index, so with 5 messages this asks for position 5 and
		// the list scrolls to its end.
		listViewMessageDetail.smoothScrollToPosition(list.size());
		Util.setBadgeSamsung(getActivity(), db.getMessageCount());
	}

	/**
	 * Posts sender, receiver and text as JSON to insert_message.php under the configured base URL.
	 * The response is only logged, and the local list does not depend on it.
	 */
	private void insertMessage(String message_text) {
		try {
			JSONObject json = new JSONObject();
			json.put("sender_id", new MyAccount().getId(getActivity()));
			json.put("receiver_id", visitor.getId());
			json.put("message_text", message_text);

			JsonReadTaskBase jsonReadTaskBase = new JsonReadTaskBase(json);
			jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener() {

				@Override
				public void successCallBack(String jsonResult) {
					Log.d("EventAppLog", jsonResult);

				}

			});
			jsonReadTaskBase.execute(getResources().getString(R.string.lk_web_service_url_base) + "insert_message.php");
		} catch (Exception e) {
		}
	}

	// Adapter
	public static class MessageListDetailAdapter extends ArrayAdapter<Message> {
		// Variables
		private int selectedPos = -1;

		// Objects
		private ViewHolder holder;

		/**
		 * Caches a row's child views on the row's tag so a recycled row skips findViewById. Each
		 * row holds both an incoming (To) pair and an outgoing (From) pair, and only one pair is
		 * shown.
		 */
		public static class ViewHolder {
			TextView textViewMessageDateInfo;

			TextView textViewMessageTo;
			TextView textViewMessageFrom;
			TextView textViewMessageToDate;
			TextView textViewMessageFromDate;
		}

		private final ArrayList<Message> list;
		private Activity activity;

		/**
		 * The list reference is kept as given, so rows the fragment adds to the same list appear
		 * after notifyDataSetChanged.
		 */
		public MessageListDetailAdapter(Activity a, int textViewResourceId, ArrayList<Message> list) {
			super(a, textViewResourceId, list);
			this.list = list;
			activity = a;
		}

		/**
		 * Stores the position and redraws; getView does not read it.
		 */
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

			// Only a fresh inflate needs the lookups; a recycled row reuses the holder stored on
			// its tag.
			if (v == null) {

				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.item_messagelist_detail, null);

				holder = new ViewHolder();

				holder.textViewMessageTo = (TextView) v.findViewById(R.id.textViewMessageTo);
				holder.textViewMessageFrom = (TextView) v.findViewById(R.id.textViewMessageFrom);
				holder.textViewMessageToDate = (TextView) v.findViewById(R.id.textViewMessageToDate);
				holder.textViewMessageFromDate = (TextView) v.findViewById(R.id.textViewMessageFromDate);
				holder.textViewMessageDateInfo = (TextView) v.findViewById(R.id.textViewMessageDateInfo);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();

			}

			Message m = list.get(position);

			try {
				// onClick stores locally sent messages with an empty time, and the date header is
				// hidden for those. Otherwise the yyyy-MM-dd HH:mm:ss value is parsed and
				// formatted by Util. A parse failure leaves the header as the recycled row had it.
				if (m.getMessage_sent_time().equals("")) {
					holder.textViewMessageDateInfo.setVisibility(View.GONE);
				} else {
					holder.textViewMessageDateInfo.setText(Util.getTurkishFormatter(activity, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m.getMessage_sent_time())));
					holder.textViewMessageDateInfo.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}

			// Messages from the signed-in account use the From views and hide the To views, and
			// all others do the reverse. Both pairs are set on every bind, which undoes whatever a
			// recycled row showed.
			if (m.getSender_id() == new MyAccount().getId(activity)) {

				holder.textViewMessageTo.setVisibility(View.GONE);
				holder.textViewMessageFrom.setVisibility(View.VISIBLE);
				holder.textViewMessageFromDate.setVisibility(View.VISIBLE);
				holder.textViewMessageToDate.setVisibility(View.GONE);

				try {
					// An empty or unparsable time throws inside the try, and the time text is then
					// left as it was.
					holder.textViewMessageFromDate.setText(Util.toTimeString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m.getMessage_sent_time())));

				} catch (Exception e) {
				}

				holder.textViewMessageFrom.setText(m.getMessage_text());
			} else {

				holder.textViewMessageTo.setVisibility(View.VISIBLE);
				holder.textViewMessageFrom.setVisibility(View.GONE);
				holder.textViewMessageToDate.setVisibility(View.VISIBLE);
				holder.textViewMessageFromDate.setVisibility(View.GONE);

				try {
					holder.textViewMessageToDate.setText(Util.toTimeString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m.getMessage_sent_time())));

				} catch (Exception e) {
				}
				holder.textViewMessageTo.setText(m.getMessage_text());
			}

			// Every typeface is loaded from assets again on each bind.
			holder.textViewMessageDateInfo.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/proximanova_bold.otf"));
			holder.textViewMessageFrom.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bentonsans_book.ttf"));
			holder.textViewMessageTo.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bentonsans_book.ttf"));
			holder.textViewMessageToDate.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bentonssans_thin.ttf"));
			holder.textViewMessageFromDate.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bentonssans_thin.ttf"));
			return v;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonMesageGonder:

			// Only an empty field is skipped; any other text goes through the whole send path
			// below.
			if (!editTextMessageText.getText().toString().equals("")) {
				Util.klavyeYokEt(getActivity(), v);
				// This local helper shadows the field, and the new row is written through it.
				MySQLiteHelper db = new MySQLiteHelper(getActivity());

				Message message = new Message();
				message.setSender_id(new MyAccount().getId(getActivity()));
				message.setReceiver_id(visitor.getId());
				message.setMessage_text(editTextMessageText.getText().toString());
				// The server post starts here and is not awaited before the local insert.
				insertMessage(editTextMessageText.getText().toString());
				message.setOther_visitor(visitor);
				try {
					// getView takes an empty time to mean that no date header is shown for this
					// row.
					message.setMessage_sent_time("");
				} catch (Exception e) {
				}
				message.setIs_unread(1);
				db.insert(message);
				// Appending to the adapter's own list lets notifyDataSetChanged below show the row
				// without a database reload.
				list.add(message);

				try {
					JSONObject json = new JSONObject();
					// The alert is the account name, a colon and the text. The badge and sound
					// keys are Parse push fields, while message_text and sender_id travel as extra
					// data.
					json.put("alert", new MyAccount().getName(getActivity()) + ":" + message.getMessage_text());
					json.put("badge", "Increment");
					json.put("sound", "default");
					json.put("message_text", message.getMessage_text());
					json.put("sender_id", new MyAccount().getId(getActivity()));
					ParsePush push = new ParsePush();
					push.setData(json);
					ParseQuery<ParseInstallation> pushQuery = ParseQuery.getQuery(ParseInstallation.class);
					// Targets only installations whose visitor_id_installation field equals the
					// receiver's id. sendInBackground does not wait for delivery, and errors while
					// building the push are only logged.
					pushQuery.whereEqualTo("visitor_id_installation", visitor.getId());
					push.setQuery(pushQuery);
					push.sendInBackground();
				} catch (Exception e) {
					Log.d("EventAppLog", e.toString());
				}
				adapter.notifyDataSetChanged();
				editTextMessageText.setText("");
				// getCount() is one past the last index, so this scrolls to the row just added.
				listViewMessageDetail.smoothScrollToPosition(adapter.getCount());
			}

			break;

		default:
			break;
		}
	}
}
