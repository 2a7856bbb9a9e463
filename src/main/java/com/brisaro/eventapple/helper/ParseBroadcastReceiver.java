/*
 * Handles push broadcasts whose "com.parse.Data" extra holds a JSON payload. A payload with
 * sender_id starts a web request for the account's new messages; the response's senders and
 * messages are stored through MySQLiteHelper with is_unread 0. Then, if isLive or isLive2 is set,
 * both registered listeners are called; otherwise a system notification is shown. Finally the
 * Samsung badge is set to the stored unread count. Other payloads only show a notification with
 * the alert text. The static listeners and live flags are shared state set from outside this
 * class.
 */
package com.brisaro.eventapple.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.brisaro.eventapple.ActivityHome;
import com.brisaro.eventapple.ActivityWelcome;
import com.brisaro.eventapple.R;
import com.brisaro.eventapple.model.Message;
import com.brisaro.eventapple.model.MyAccount;
import com.brisaro.eventapple.model.Visitor;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseBroadcastReceiver extends BroadcastReceiver {
	// Constants
	public static final String PARSE_EXTRA_DATA_KEY = "com.parse.Data";
	public static final String PARSE_JSON_CHANNELS_KEY = "com.parse.Channel";
	public static final String PARSE_JSON_ALERT_KEY = "alert";

	/**
	 * Both listeners fire when either live flag is true; either may be null and is then skipped.
	 */
	public static NewMessageListener newMessageListener;
	public static NewMessageListener newMessageListener2;
	public static boolean isLive = false;
	public static boolean isLive2 = false;

	public static final String ACTION = "com.brisaro.eventhall.MESSAGE";

	@Override
	public void onReceive(final Context context, Intent intent) {
	
		try{
			String channels = intent.getExtras().getString(PARSE_JSON_CHANNELS_KEY);
			// Missing extras or invalid JSON throw and are caught below, so such a broadcast is
			// ignored; the "alert" key is required in both branches.
			final JSONObject json			= new JSONObject(intent.getExtras().getString(PARSE_EXTRA_DATA_KEY));
			Log.d("EventHall",json.toString());

			// pushes carrying a sender_id announce new chat messages
			if (!json.isNull("sender_id")){

				// The logged-in account's own id is sent as visitor_id, so the server request asks
				// for that account's new messages.
				getNewMessage(context,new MyAccount().getId(context),json.getString(PARSE_JSON_ALERT_KEY));

			} else {
				pushNotification(context, context.getString(R.string.app_name), json.getString(PARSE_JSON_ALERT_KEY));
			}

			
		} catch (Exception e) {}


            
	}

	/**
	 * Plays the default notification sound, then posts a notification that opens ActivityWelcome
	 * when no account is stored (id -1) or ActivityHome otherwise.
	 */
	private void pushNotification(Context context, String tittle, String description){
		try {


			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// Sound failures are swallowed so the notification below is still posted.
			Ringtone r = RingtoneManager.getRingtone(context, notification);
			r.play();

		} catch (Exception e) {

		}




		NotificationManager notif = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notify = new Notification(R.drawable.app_icon,description, System.currentTimeMillis());

		Intent intent2 = null;

		if (new MyAccount().getId(context) == -1) {
			intent2 = new Intent(context, ActivityWelcome.class);

		} else {
			intent2 = new Intent(context, ActivityHome.class);
		}

		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity instead of
		// stacking a new one.
		intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 and notification id 0 are fixed, so each new notification replaces the
		// previous one rather than adding another.
		PendingIntent pending = PendingIntent.getActivity(context, 0,intent2, 0);

		// Auto cancel removes the notification once the user taps it.
		notify.flags |= Notification.FLAG_AUTO_CANCEL;

		notify.setLatestEventInfo(context,tittle, description, pending);

		notif.notify(0, notify);
	}

	/**
	 * Requests new messages for visitor_id and, in the callback, stores them and then alerts
	 * either listeners or the user; db is captured by the callback, hence final.
	 */
	private void getNewMessage(final Context context, int visitor_id, final String alert) {
		try {
			final MySQLiteHelper db = new MySQLiteHelper(context);
			JSONObject json = new JSONObject();
			// The request body is {"visitor_id": id}, posted to get_new_messages.php under the
			// configured base URL.
			json.put("visitor_id", visitor_id);
			JsonReadTaskBase jsonReadTaskBase = new JsonReadTaskBase(json);

			jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener() {
				@Override
				public void successCallBack(String jsonResult) {
					try {
						JSONObject jsonObject = new JSONObject(jsonResult);
						// Any success value other than 1 ends the callback with nothing stored; an
						// exception partway stops all later inserts and alerts.
						if (jsonObject.getInt("success") == 1) {
							JSONArray jsonArray = jsonObject.getJSONArray("senders");

							// Senders are stored before messages; if a message's other visitor has
							// an id already stored here, insert(Message)'s own visitor insert
							// returns -1 and leaves that row.
							for (int k = 0; k < jsonArray.length(); k++) {
								Visitor visitor = new Visitor();
								visitor = visitor.parseJsonObject(jsonArray.getJSONObject(k));
								long last_id = db.insert(visitor);
								Log.d("EventHall", "insert " + last_id);
							}


							jsonArray = jsonObject.getJSONArray("messages");

							for (int k = 0; k < jsonArray.length(); k++) {
								Message message = new Message().parseJSONObject(jsonArray.getJSONObject(k));
								// 0 is the value getMessageCount and getUnReadMessage count as
								// unread.
								message.setIs_unread(0);
								long last_id = db.insert(message);
								Log.d("EventHall", "insert " + last_id);
							}

							if (isLive){

								if (newMessageListener != null){
									newMessageListener.newMessageListener();
								}

								if (newMessageListener2 != null){
									newMessageListener2.newMessageListener();
								}

							} else if (isLive2){

								if (newMessageListener != null){
									newMessageListener.newMessageListener();
								}

								if (newMessageListener2 != null){
									newMessageListener2.newMessageListener();
								}


							} else {
								// No live flag is set, so the user gets the push's alert text as a
								// system notification instead.
								pushNotification(context,context.getString(R.string.app_name),alert);
							}

							// Both branches pass the current unread count, which is 0 in the first
							// one.
							if (db.getMessageCount() == 0) {
								Util.setBadgeSamsung(context,0);
							} else {
								Util.setBadgeSamsung(context,db.getMessageCount());
							}

						}

					} catch (Exception e) {

					}
				}
			});

			jsonReadTaskBase.execute(context.getResources().getString(R.string.lk_web_service_url_base)+ "get_new_messages.php");

		} catch (Exception e) {

		}
	}
}
