/*
 * Runs a background service that ranges nearby beacons, picks the strongest one every 2.4 seconds
 * and reports it to a web service, then passes the reply on to the SDK. The beacon library's range
 * callbacks add beacons to beacon_list. A repeating CountDownTimer drains that list, chooses a
 * beacon and calls setUp when the map pin view needs placing, the beacon changed or a minute
 * passed. setUp sends major, minor and proximity in a request, and its reply either opens a
 * campaign popup or posts a notification. It also updates the static last-beacon state, the
 * delegate and the navigation view. Ranging starts only after the library calls
 * onBeaconServiceConnect, which follows the bind in onCreate.
 */
package com.brisaro.indoorpin.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.brisaro.indoorpin.sdk.delegate.IndoorPinDelegate;
import com.brisaro.indoorpin.sdk.helper.IndoorPinUtil;
import com.brisaro.indoorpin.sdk.helper.JsonReadTaskBase2;
import com.brisaro.indoorpin.sdk.model.IndoorPinBeacon;
import com.brisaro.indoorpin.sdk.model.IndoorPinCampaign;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONObject;

public class IndoorPinService extends Service implements BeaconConsumer{

	/**
	 * Static, so it is shared across instances; the timer sets it to null after each cycle that
	 * saw beacons.
	 */
	private static ArrayList<Beacon> beacons;
	private boolean DEBUG = true;
	private BeaconManager beaconManager;
	/**
	 * Holds the beacons seen since the last timer cycle. The range callback fills it, and each
	 * cycle replaces it with a fresh list, so each pick uses only about 2.4 seconds of sightings.
	 */
	private ArrayList<Beacon> beacon_list = new ArrayList<Beacon>();
	private CountDownTimer timer;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, not bound; returning null means no client can bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		try {
			
			beaconManager = BeaconManager.getInstanceForApplication(this);
			
			beaconManager.getBeaconParsers().add(
						new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

			// Ranging setup waits for onBeaconServiceConnect, which the library calls once this
			// bind completes.
			beaconManager.bind(this);
			
		} catch (Exception e) {
		}
			
		// Both values are equal, so onTick does nothing useful and onFinish runs once per 2400 ms.
		// Each run restarts the timer itself, which forms the loop that onDestroy cancels.
		timer = new CountDownTimer(2400, 2400) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				try {
					if (beacon_list.size() > 0) {
						Beacon ibeacon = null;
						// The loop keeps the negated RSSI, so the smallest value is the strongest
						// signal. RSSI -70 and -55 give 70 and 55, and the -55 beacon wins; the
						// first beacon seeds the value.
						int minRssi = Integer.MIN_VALUE;
						Log.d("beaconkontrol", "----------------"
								+ beacon_list.size() + " ibeacon founded");

						// Pick the beacon with the strongest signal
						for (Beacon ib : beacon_list) {

							if (ibeacon == null) {
								minRssi = ib.getRssi() * -1;
								ibeacon = ib;
							}
							Log.d("beaconkontrol", "major minor :"
									+ ib.getId2().toInt() + " - "
									+ ib.getId3().toInt() + " rssi : "
									+ ib.getRssi());
							if (minRssi > ib.getRssi() * -1) {
								minRssi = ib.getRssi() * -1;
								ibeacon = ib;
							}
						}

						Log.d("beaconkontrol2", "major minor :"
								+ ibeacon.getId2().toInt() + " - "
								+ ibeacon.getId3().toInt() + " rssi : "
								+ ibeacon.getRssi());

						if (ibeacon != null) {

							// The timestamp is seeded on the first cycle, so diffInSec stays near
							// 0 until setUp records a confirmed beacon.
							if (date == null)
								date = new Date();

							if(oldMajorMinor == null)
								oldMajorMinor = "";

							Date date2 = new Date();
							long diffInMs = date2.getTime() - date.getTime();
							diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
							IndoorPinBeacon indoorPinBeacon;

							// Three triggers are checked in order: a ready floor plan pin view
							// with no pin yet; a strongest beacon whose major-minor differs from
							// the last confirmed one, e.g. "3-7" against "3-8"; or more than 60
							// seconds since the last confirmed beacon. If none holds, no request
							// is sent.
							if (IPFloorPlanView.pinView != null
									&& IPFloorPlanView.pinView.isReady()
									&& !IPFloorPlanView.isPin
									) {

								indoorPinBeacon = new IndoorPinBeacon();
								indoorPinBeacon.setMajor(ibeacon.getId2().toInt());
								indoorPinBeacon.setMinor(ibeacon.getId3().toInt());
								indoorPinBeacon.setDistance(ibeacon.getDistance());
								indoorPinBeacon.setProximity(getProximity(ibeacon
										.getDistance()));
								setUp(indoorPinBeacon, " map pin oturmadı");

							} else if (!oldMajorMinor
									.equals(ibeacon.getId2().toInt() + "-"
											+ ibeacon.getId3().toInt())) {

								indoorPinBeacon = new IndoorPinBeacon();
								indoorPinBeacon.setMajor(ibeacon.getId2().toInt());
								indoorPinBeacon.setMinor(ibeacon.getId3().toInt());
								indoorPinBeacon.setDistance(ibeacon.getDistance());
								indoorPinBeacon.setProximity(getProximity(ibeacon
										.getDistance()));
								setUp(indoorPinBeacon, " farklı major minor geldi");

							} else if (diffInSec > 60) {

								indoorPinBeacon = new IndoorPinBeacon();
								indoorPinBeacon.setMajor(ibeacon.getId2().toInt());
								indoorPinBeacon.setMinor(ibeacon.getId3().toInt());
								indoorPinBeacon.setDistance(ibeacon.getDistance());
								indoorPinBeacon.setProximity(getProximity(ibeacon
										.getDistance()));
								setUp(indoorPinBeacon, " 60 saniye geçti");

							}

						}

						beacons = null;
						Log.d("beaconkontrol", "----------------");

					}
					// The list is replaced, and the timer restarted, even when no beacons were
					// seen.
					beacon_list = new ArrayList<Beacon>();
					timer.start();
				} catch (Exception e) {
					// A failed cycle must not end the loop.
					timer.start();
				}

			}
		};

		timer.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The selection loop and the ranging end with the service.
		timer.cancel();
		// Releases the library connection opened in onCreate.
		beaconManager.unbind(this);
	}

	@Override
	public void onBeaconServiceConnect() {

		// Merges each callback's beacons into beacon_list. A beacon already present (by equals)
		// only gets its RSSI refreshed, so repeated sightings within a cycle keep one entry with
		// the latest signal.
		beaconManager.setRangeNotifier(new RangeNotifier() {
			@Override
			public void didRangeBeaconsInRegion(Collection<Beacon> b, Region region) {
				try {
					Log.d("beaconkontrol3", "----------------" + b.size()
							+ " ibeacon founded");
					if (b.size() > 0) {
						for (Beacon ib : b) {
							boolean varmi = false;
							for (Beacon myib : beacon_list) {
								if (myib.equals(ib)) {
									myib.setRssi(ib.getRssi());
									varmi = true;
								}
							}
							if (!varmi)
								beacon_list.add(ib);
						}
					}
				} catch (Exception e) {
				}
			}
		});

		try {
			// The foreground scan period matches the 2400 ms timer, so each selection cycle
			// roughly covers one scan; the new periods take effect through updateScanPeriods.
			beaconManager.setBackgroundScanPeriod(60000);
			beaconManager.setBackgroundBetweenScanPeriod(1000);
			beaconManager.setForegroundScanPeriod(2400);
			beaconManager.updateScanPeriods();
			// Ranging starts only here, after the library connection exists.
			beaconUuidChange();
		} catch (RemoteException e) {
		}

	}

	// UUID
	public void beaconUuidChange() {
		// Reads the stored UUID list as a JSON array and ranges one region per entry, named
		// uuid-1, uuid-2 and so on. Major and minor are null, so any beacon with that UUID
		// matches. Nothing is ranged when getUuids returns an empty string.
		try {
			if (!IndoorPinUtil.getUuids(getApplicationContext())
					.equals("")) {
				// Hepsini tara

				JSONArray uuids = new JSONArray(IndoorPinUtil.getUuids(
						getApplicationContext()));
				for (int i = 0; i < uuids.length(); i++) {
					Log.d(IndoorPinUtil.TAG,
							"uuids : " + uuids.getString(i));

					Region region = new Region("uuid-" + (i + 1),
							Identifier.parse(uuids.getString(i)), null,
							null);
					beaconManager.startRangingBeaconsInRegion(region);

				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Maps the library's distance estimate in meters to a label: 0.5 gives immediate, 4 gives near
	 * and 15 gives far.
	 */
	private String getProximity(Double distance) {
		String proximity;
		if (distance < 1) {
			proximity = "immediate";

		} else if (10 > distance && distance > 1) {
			proximity = "near";

		} else {
			proximity = "far";
		}

		return proximity;
	}

	/**
	 * Static, so the last confirmed beacon and its time survive across service instances; they are
	 * set only when the server returns a beacon with a nonzero id.
	 */
	private static String oldMajorMinor;
	private static Date date;
	private static long diffInSec;
	/**
	 * Holds the locally measured beacon of the latest request; it is set before the server
	 * answers.
	 */
	protected static IndoorPinBeacon iPinBeacon;
	protected static IndoorPinDelegate indoorPinDelegate;

	/**
	 * Sends the measured beacon to the campaign web service on a background task and handles the
	 * reply in onPostExecute. logmessage only labels the log line with the trigger that fired.
	 */
	public void setUp(IndoorPinBeacon indoorPinBeacon, String logmessage) {

		// May stop this service first, when the SDK is running and no customer id is stored.
		unbindService();
		IndoorPinService.iPinBeacon = indoorPinBeacon;

		JsonReadTaskBase2 jsonReadTaskBase = new JsonReadTaskBase2() {

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {

					JSONObject start = new JSONObject(result);
					if (!start.isNull("success")) {
						int success = start.getInt("success");
						// Only success codes 1 and 2 are handled; any other reply, or one that
						// fails to parse, changes nothing.
						if (success == 2 || success == 1) {

							IndoorPinBeacon ipBeacon = new IndoorPinBeacon();
							JSONObject jsonBeacon = start
									.getJSONObject("beacon");
							if (!jsonBeacon.isNull("id"))
								ipBeacon.setBeacon_id(jsonBeacon.getInt("id"));

							if (!jsonBeacon.isNull("beacon_name"))
								ipBeacon.setBeacon_name(jsonBeacon
										.getString("beacon_name"));
							if (!jsonBeacon.isNull("branch_name"))
								ipBeacon.setBranch_name(jsonBeacon
										.getString("branch_name"));

							if (!jsonBeacon.isNull("floor_id"))
								ipBeacon.setFloor_id(jsonBeacon
										.getInt("floor_id"));

							if (!jsonBeacon.isNull("beacon_x"))
								ipBeacon.setBeacon_x(jsonBeacon
										.getInt("beacon_x"));
							if (!jsonBeacon.isNull("beacon_y"))
								ipBeacon.setBeacon_y(jsonBeacon
										.getInt("beacon_y"));
							IndoorPinCampaign kurbiCampaign = null;

							if (!start.isNull("campaign")) {
								kurbiCampaign = new IndoorPinCampaign();
								JSONObject jsonCampaign = start
										.getJSONObject("campaign");
								kurbiCampaign = kurbiCampaign
										.parseJSONObject(jsonCampaign);
								kurbiCampaign.setJson(jsonCampaign.toString());
							}

							// Server fields come from the reply, while major, minor, distance and
							// proximity are copied from the local measurement.
							ipBeacon.setMajor(indoorPinBeacon.getMajor());
							ipBeacon.setMinor(indoorPinBeacon.getMinor());
							ipBeacon.setDistance(indoorPinBeacon.getDistance());
							ipBeacon.setProximity(indoorPinBeacon
									.getProximity());

							if (kurbiCampaign != null) {
								// When the SDK is bound, the campaign popup opens at once;
								// NEW_TASK is needed to start an activity from a service context.
								// Otherwise a notification carries the same campaign JSON, and
								// flag_notification tells the popup which path opened it.
								if (IndoorPinSDK.bind) {

									Intent i = new Intent(
											getApplication()
													.getApplicationContext(),
											PopupKampanya.class);
									i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
											| Intent.FLAG_ACTIVITY_NEW_TASK);
									i.putExtra("json",
											kurbiCampaign.getJson());
									i.putExtra("flag_notification", 0);
									getApplication().startActivity(i);

								} else {
									pushNotification(getApplication().getApplicationContext(), kurbiCampaign);
								}
							}
							
							// A zero id counts as no known beacon. The last-beacon state is not
							// updated, so the next cycle with the same beacon triggers again.
							if(ipBeacon.getBeacon_id()!=0){
								
							
								oldMajorMinor = ipBeacon.getMajor() + "-"
										+ ipBeacon.getMinor();
								date = new Date();
	
								Log.d("beaconkontrol", "----------------> internete çıktım m:"
										+ ipBeacon.getMajor() + " - m:"
										+ ipBeacon.getMinor() + logmessage);
	
								if (indoorPinDelegate != null)
									indoorPinDelegate.didChangeBeacon(ipBeacon);
	
								// The navigation view is told only when both coordinates are
								// nonzero.
								if (ipBeacon.getBeacon_x() != 0 && ipBeacon.getBeacon_y()!=0 &&
										IPFloorPlanView.ipNavigationView != null)
									IPFloorPlanView.ipNavigationView.didChangeBeacon(ipBeacon);

							}
							

						}

					}

				} catch (Exception e) {
				}

			}
		};
		// Proximity is sent as the immediate, near or far label from getProximity.
		jsonReadTaskBase.execute(new String[] {
				"https://api.example/ws/sdk/getCampaignWithMajorMinor.php?major="
						+ indoorPinBeacon.getMajor() + "&minor="
						+ indoorPinBeacon.getMinor() + "&application_id="
						+ IndoorPinUtil.getApplication_id(getApplication().getApplicationContext())
						+ "&customer_id=" + IndoorPinUtil.getCustomer_id(getApplication().getApplicationContext())
						+ "&event_proximity="
						+ indoorPinBeacon.getProximity() });

	}

	private void pushNotification(Context context, IndoorPinCampaign kurbiCampaign) {
		try {
			// Plays the default notification sound; a failure here does not stop the notification
			// from being posted.
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context, notification);
			r.play();
		} catch (Exception e) {
		}

		NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = new Notification(context.getApplicationInfo().icon,
				kurbiCampaign.getEvent_description(),
				System.currentTimeMillis());

		Intent notificationIntent = new Intent(
				getApplication().getApplicationContext(),
				PopupKampanya.class);

		notificationIntent.putExtra("json", kurbiCampaign.getJson());
		notificationIntent.putExtra("flag_notification", 1);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				((int) (Math.random() * 100)), notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		note.flags |= Notification.FLAG_AUTO_CANCEL;
		note.setLatestEventInfo(this, kurbiCampaign.getEvent_title(),
				kurbiCampaign.getEvent_description(), pendingIntent);
		// The notification id is the campaign's event id, so a second notice for the same event
		// replaces the first.
		mgr.notify(kurbiCampaign.getEvent_id(), note);
	}
	
	public void unbindService(){
		Intent intent = new Intent(getApplicationContext(),
				IndoorPinService.class);
		// Stops the service, marks the SDK as not running and releases the library connection only
		// when running is set and getCustomer_id returns an empty string.
		if (IndoorPinSDK.running
				&& IndoorPinUtil.getCustomer_id(getApplicationContext()).equals("")) {
			getApplication().stopService(intent);
			IndoorPinSDK.running = false;
			beaconManager.unbind(this);
		}
	}
	
}
