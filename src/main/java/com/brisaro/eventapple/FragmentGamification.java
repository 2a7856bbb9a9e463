/*
 * Shows an event's list of hidden questions and the visitor's score, and lets the visitor check in
 * at the last beacon reported. onCreateView reads event_id and game_info from the arguments set by
 * newInstance and wires the views. It then calls readJsonAsynTask, which posts to
 * get_secret_all.php, refills gamePoints and hands them to setUpAdapter for the list.
 * didChangeBeacon stores the beacon in a shared field and asks get_beaconid_eventhall.php for text
 * to show for it. The check-in button acts only once that field is set, posting it to
 * insert_checkin.php, and both the list reply and the check-in reply can replace the score text.
 */
package com.brisaro.eventapple;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisaro.eventapple.helper.JsonReadTaskBase;
import com.brisaro.eventapple.helper.JsonReadTaskListener;
import com.brisaro.eventapple.helper.MyFragment;
import com.brisaro.eventapple.helper.Util;
import com.brisaro.eventapple.model.EventBeacon;
import com.brisaro.eventapple.model.EventHall;
import com.brisaro.eventapple.model.GamePoint;
import com.brisaro.eventapple.model.MyAccount;
import com.brisaro.indoorpin.sdk.delegate.IndoorPinDelegate;
import com.brisaro.indoorpin.sdk.model.IndoorPinBeacon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gizli soruların ve puanın gösterildiği fragment.
 * @JSON: get_secret_all.php
 * @Class: GamePoint
 * @View Adapter: ArrayAdapter
 */
public class FragmentGamification extends Fragment implements MyFragment, IndoorPinDelegate, View.OnClickListener {
	/**
	 * Read from the arguments in onCreateView and sent as the event key in every request; it is
	 * also handed to the leaderboard.
	 */
	private int event_id;
	private String game_info;
	private TextView textViewAnswer;
	private TextView textScore;
	private TextView textGameInfo;
	private Button buttonCheckIn;
	private Button buttonLeaderBoard;
	private ListView listViewGizliSorular;
	/**
	 * Rebuilt on every list response, and setUpAdapter iterates it, so it must be assigned before
	 * setUpAdapter runs.
	 */
	private ArrayList<GamePoint> gamePoints;
	/**
	 * The beacon from the latest didChangeBeacon call; it stays null until the first report, and
	 * while null the check-in button sends nothing.
	 */
	private IndoorPinBeacon indoorPinBeacon;

	/**
	 * Stores both values under the keys onCreateView reads back; a fragment made with the empty
	 * constructor and no arguments gets null from getArguments() there.
	 */
	public static FragmentGamification newInstance(int event_id, String game_info) {
		FragmentGamification fragmentGamification = new FragmentGamification();
		Bundle args = new Bundle();
		args.putInt("event_id", event_id);
		args.putString("game_info", game_info);
		fragmentGamification.setArguments(args);
		return fragmentGamification;
	}

	public FragmentGamification() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		/**
		 * Arayüz tanıtılıyor.
		 */
		View rootView = inflater.inflate(R.layout.fragment_gamification, container, false);

		/**
		 * Bundle ile gönderilen argümanlar alınıyor.
		 */
		event_id = getArguments().getInt("event_id");
		game_info = getArguments().getString("game_info");

		/**
		 * View'lar tanıtılıyor.
		 */
		listViewGizliSorular = (ListView) rootView.findViewById(R.id.listViewGizliSorular);
		textViewAnswer = (TextView) rootView.findViewById(R.id.textViewAnswer);
		textScore = (TextView) rootView.findViewById(R.id.textScore);
		buttonCheckIn = (Button) rootView.findViewById(R.id.buttonCheckIn);
		buttonCheckIn.setOnClickListener(this);

		textGameInfo = (TextView) rootView.findViewById(R.id.textGameInfo);
		textGameInfo.setText(game_info);
		Util.makeTextViewResizable(textGameInfo, 2, getResources().getString(R.string.view_more), true);

		buttonLeaderBoard = (Button) rootView.findViewById(R.id.buttonLeaderBoard);
		buttonLeaderBoard.setOnClickListener(this);

		/**
		 * Veri çekme fonksiyonu çağırılıyor.
		 */
		readJsonAsynTask();

		return rootView;
	}

	@Override
	public void readJsonAsynTask() {
		try {
			/**
			 * Veri json formatında oluşturuluyor. Url ile tabloya istekte bulunuluyor. Oluşan sonuç ile
			 * arayüz güncelleniyor.
			 */
			JSONObject jsonObject = new JSONObject();
			// The request carries the event id plus the abbr and id kept in the stored account;
			// the reply is handled in successCallBack below.
			jsonObject.put("event_id", event_id);
			jsonObject.put("abbr", new MyAccount().getAbbr(getActivity()));
			jsonObject.put("visitor_id", new MyAccount().getId(getActivity()));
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
						// A reply counts as successful only when success equals 1; total is
						// checked separately, so the score updates even when success is not 1.
						success = (JSONOBJECT_RESULT.getInt("success") == 1);
						// The list is reset before success is checked, so a failed reply leaves
						// gamePoints empty and setUpAdapter clears the rows instead of keeping the
						// old ones.
						gamePoints = new ArrayList<GamePoint>();
						if (!JSONOBJECT_RESULT.isNull("total")) {
							textScore.setText(JSONOBJECT_RESULT.getInt("total") + "");
						}

						if (success) {
							JSONARRAY_INDIVIDUAL = JSONOBJECT_RESULT.getJSONArray("secrets");
							for (int i = 0; i < JSONARRAY_INDIVIDUAL.length(); i++) {
								JSONOBJECT_INDIVIDUAL = JSONARRAY_INDIVIDUAL.getJSONObject(i);
								GamePoint gamePoint = new GamePoint();
								// The object returned by parseJsonObject is what gets stored, not
								// the freshly constructed gamePoint.
								gamePoints.add(gamePoint.parseJsonObject(JSONOBJECT_INDIVIDUAL));
							}
						}
						// Runs for both outcomes, so the list view always reflects the latest
						// reply.
						setUpAdapter();
					}
					catch (Exception e) {
					}
				}
			});
			jsonRead.execute(getResources().getString(R.string.lk_web_service_url_base) + "get_secret_all.php");
		}
		catch (Exception e) {
		}
	}

	@Override
	public void setUpAdapter() {
		// Each row shows only the question from the point's secret text, in the order the server's
		// array gave.
		ArrayList<String> arrayList = new ArrayList<String>();
		for (GamePoint gamePoint : gamePoints) {
			arrayList.add(gamePoint.getSecret_text().getQuestion());
		}
		// Uses the platform's one-line list item layout, placing each question in its text1 view.
		listViewGizliSorular.setAdapter(new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,android.R.id.text1, arrayList));
	}

	@Override
	public void didChangeBeacon(IndoorPinBeacon indoorPinBeacon) {
		try {
			// Saved before the request, so check-in can use this beacon even if the lookup below
			// fails.
			this.indoorPinBeacon = indoorPinBeacon;
			/**
			 * Veri json formatında oluşturuluyor. Url ile tabloya istekte bulunuluyor. Oluşan sonuç ile
			 * arayüz güncelleniyor. Eğer sonuç başarısız ise günceleme yapılmıyor.
			 */
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("event_id", event_id);
			// The beacon id is sent as a string here, while insertCheckin puts the raw value.
			jsonObject.put("indoorpin_beacon_id", indoorPinBeacon.getBeacon_id()+"");
			jsonObject.put("abbr", new MyAccount().getAbbr(getActivity()));
			JsonReadTaskBase jsonRead = new JsonReadTaskBase(jsonObject);
			jsonRead.setJsonReadTaskListener(new JsonReadTaskListener() {

				@Override
				public void successCallBack(String jsonResult) {
					try {
						boolean success;
						JSONObject JSONOBJECT_RESULT;
						JSONObject JSONOBJECT_INDIVIDUAL;

						JSONOBJECT_RESULT = new JSONObject(jsonResult);
						success = (JSONOBJECT_RESULT.getInt("success") == 1);

						if (success) {
							// event_hall wins when both keys are present; if neither is present,
							// or success is not 1, textViewAnswer keeps its previous text.
							if(!JSONOBJECT_RESULT.isNull("event_hall")) {
								JSONOBJECT_INDIVIDUAL = JSONOBJECT_RESULT.getJSONObject("event_hall");
								EventHall eventHall = new EventHall();
								eventHall = eventHall.parseJsonObject(JSONOBJECT_INDIVIDUAL);
								textViewAnswer.setText(eventHall.getEvent_hall_text().getTitle());
							}else if(!JSONOBJECT_RESULT.isNull("event_beacon")) {
								JSONOBJECT_INDIVIDUAL = JSONOBJECT_RESULT.getJSONObject("event_beacon");
								EventBeacon eventBeacon = new EventBeacon();
								eventBeacon = eventBeacon.parseJsonObject(JSONOBJECT_INDIVIDUAL);
								textViewAnswer.setText(eventBeacon.getText());
							}
						}
					}
					catch (Exception e) {
					}
				}
			});
			jsonRead.execute(getResources().getString(R.string.lk_web_service_url_base) + "get_beaconid_eventhall.php");
		}
		catch (Exception e) {
		}
	}

	@Override
	public void onClick(View view) {
		int id=view.getId();
		switch (id) {
		case R.id.buttonLeaderBoard:
			FragmentGameLeaderBoard fragmentGameLeaderBoard = new FragmentGameLeaderBoard();
			// The leaderboard gets the event id through a static field on its class, set before
			// the transaction, rather than through arguments.
			FragmentGameLeaderBoard.event_id=event_id;
			// Replaces the content of containerTab1 and adds the change to the back stack, so
			// pressing back returns to this fragment.
			getFragmentManager().beginTransaction().replace(R.id.containerTab1, fragmentGameLeaderBoard,"FragmentGameLeaderBoard").addToBackStack(null).commit();
			break;
		case R.id.buttonCheckIn:
			// Before any beacon has been reported, a tap does nothing and no request is made.
			if(indoorPinBeacon!=null) {
				insertCheckin();
			}
			break;
		default:
			break;
		}
		
	}
	
	public void insertCheckin() {
		try {
			/**
			 * Veri json formatında oluşturuluyor. Url ile tabloya istekte bulunuluyor. Oluşan sonuç ile
			 * arayüz güncelleniyor.
			 */
			JSONObject jsonObject = new JSONObject();
			// Uses the beacon saved by the most recent didChangeBeacon call.
			jsonObject.put("indoorpin_beacon_id",indoorPinBeacon.getBeacon_id());
			jsonObject.put("event_id", event_id);
			jsonObject.put("abbr", new MyAccount().getAbbr(getActivity()));
			jsonObject.put("visitor_id", new MyAccount().getId(getActivity()));
			JsonReadTaskBase jsonRead = new JsonReadTaskBase(jsonObject);
			jsonRead.setJsonReadTaskListener(new JsonReadTaskListener() {

				@Override
				public void successCallBack(String jsonResult) {
					try {
						boolean success;
						JSONObject JSONOBJECT_RESULT;

						JSONOBJECT_RESULT = new JSONObject(jsonResult);
						success = (JSONOBJECT_RESULT.getInt("success") == 1);
						// The server's message is shown as a toast whatever the outcome; the score
						// is then replaced only if total is present.
						if (success) {
							Toast.makeText(getActivity(), JSONOBJECT_RESULT.getString("message"), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getActivity(), JSONOBJECT_RESULT.getString("message"), Toast.LENGTH_SHORT).show();
						}
						if (!JSONOBJECT_RESULT.isNull("total")) {
							textScore.setText(JSONOBJECT_RESULT.getInt("total") + "");
						}
					}
					catch (Exception e) {
					}
				}
			});
			jsonRead.execute(getResources().getString(R.string.lk_web_service_url_base) + "insert_checkin.php");
		}
		catch (Exception e) {
		}
	}
}
