/*
 * Starts the indoor positioning SDK for a host activity. The constructor stores the activity and
 * passes the delegate to IndoorPinService through a static field, and init must follow it. init
 * checks Bluetooth: if it is off it asks the user and waits for a state broadcast; if it is on it
 * starts right away. The start step posts app and user details to the server; on success it stores
 * the application id, UUIDs and customer id, starts IndoorPinService and calls the callback. The
 * static flags running and controlUser ensure the service is started at most once until
 * unbindService runs.
 */
package com.brisaro.indoorpin.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.brisaro.indoorpin.sdk.delegate.IPCallback;
import com.brisaro.indoorpin.sdk.delegate.IndoorPinDelegate;
import com.brisaro.indoorpin.sdk.helper.IndoorPinUtil;
import com.brisaro.indoorpin.sdk.helper.JsonReadTaskBase2;
import com.brisaro.indoorpin.sdk.model.IndoorPinUser;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndoorPinSDK {
    /**
     * Static, so the constructor's this.activity assignment writes a shared field, and the newest
     * instance's activity is the one all code uses.
     */
    protected static Activity activity;
    private static IndoorPinUser indoorPinUser;
    private static String apiKey;
    private static IPCallback ipCallback;

    public static boolean bind = false;
    /**
     * True between bindService starting the service and unbindService stopping it.
     */
    protected static boolean running = false;
    /**
     * Set only by a successful server check; until then bindService will not start the service.
     */
    private static boolean controlUser = false;
    private boolean isBluetooth = false;

    /**
     * The delegate stored in IndoorPinService receives beacon updates; init must be called
     * afterwards to start anything.
     */
    public IndoorPinSDK(final Activity activity, final IndoorPinDelegate indoorPinDelegate) {
        this.activity = activity;
        IndoorPinService.indoorPinDelegate = indoorPinDelegate;
    }

    /**
     * The fields are set before bluetoothShow because indoorpinStart reads the user, key and
     * callback.
     */
    public void init(IndoorPinUser iPinUser, final String indoorPinApiKey, IPCallback mIpCallback) {
        ipCallback = mIpCallback;
        indoorPinUser = iPinUser;
        apiKey = indoorPinApiKey;
        bluetoothShow();
    }

    private void bluetoothShow() {
        final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no beacons to range.
        if (bluetooth == null) {
            return;
        }
        // Tapping yes enables the adapter and registers mReceiver, and the start then waits for
        // the state broadcast. Tapping no leaves the SDK unstarted.
        if (!bluetooth.isEnabled()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            alert.setTitle("Uyar\u0131");
            alert.setMessage("Bluetooth kapal\u0131 a\u00e7mak ister misiniz?");
            alert.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    bluetooth.enable();
                    IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                    activity.registerReceiver(mReceiver, filter);
                }
            });

            alert.setNegativeButton("Hay\u0131r", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });

            alert.show();
        } else {
            // Reset so the view treats the next beacon as a fresh placement.
            IPFloorPlanView.isPin = false;
            indoorpinStart();
        }
    }

    /*bluetooth close open control*/
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the default when the extra is missing, and it matches no case.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        unbindService();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        unbindService();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        IPFloorPlanView.isPin = false;
                        indoorpinStart();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        IPFloorPlanView.isPin = false;
                        indoorpinStart();
                        break;
                }
            }
        }
    };

    /**
     * Starts the service with startService rather than binding it. It returns true only when it
     * actually started it: with running false and controlUser true the first call starts the
     * service and returns true, and a second call returns false.
     */
    private boolean bindService() {
        boolean returnBoolean = false;
        Intent i = new Intent(activity.getApplicationContext(), IndoorPinService.class);
        if (!running && controlUser) {
            activity.startService(i);
            Log.d(IndoorPinUtil.TAG, "start service");
            returnBoolean = true;
            running = true;
        }
        return returnBoolean;
    }

    /**
     * Stops the service unconditionally and clears running, so a later successful check can start
     * it again; controlUser stays true.
     */
    public void unbindService() {
        Intent i = new Intent(activity.getApplicationContext(), IndoorPinService.class);
        activity.stopService(i);
        Log.d(IndoorPinUtil.TAG, "stop service");
        running = false;
    }

    private void indoorpinStart() {
        // Replaces this thread's StrictMode policy with one that permits everything, including
        // network and disk access.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Log.d(IndoorPinUtil.TAG, "start indoorpin sdk");
        // Being offline only shows a toast; the request is still sent.
        if (!IndoorPinUtil.isInternet(activity)) {
            Toast.makeText(activity, "\u0130nternet ba\u011flant\u0131n\u0131z\u0131 kontrol ediniz.", Toast.LENGTH_SHORT).show();
        }

        JsonReadTaskBase2 jsonReadTaskBase = new JsonReadTaskBase2() {
            @Override
            protected void onPostExecute(String strJson) {
                super.onPostExecute(strJson);
                try {
                    JSONObject obj = new JSONObject(strJson);
                    if (!obj.isNull("success")) {
                        int success = obj.getInt("success");
                        if (success == 1) {
                            if (!obj.isNull("application_id")) {
                                int application_id = obj.getInt("application_id");
                                IndoorPinUtil.setApplication_id(activity, application_id);
                                JSONArray uuids = obj.getJSONArray("uuids");
                                String uuidString = uuids.toString();
                                JSONArray new_uuids = new JSONArray(uuidString);

                                for (int i = 0; i < new_uuids.length(); i++) {
                                    Log.d(IndoorPinUtil.TAG, "uuids : " + new_uuids.getString(i));
                                }

                                // The UUID list is stored as its JSON text.
                                IndoorPinUtil.setUuids(activity, uuidString);
                                // controlUser becomes true either way; a customer_id in the
                                // response only replaces the stored id when present.
                                if (!obj.isNull("customer_id")) {
                                    int customer_id = obj.getInt("customer_id");
                                    IndoorPinUtil.setCustomer_id(activity, String.valueOf(customer_id));
                                    controlUser = true;
                                } else {
                                    controlUser = true;
                                }
                            } else {
                                Toast.makeText(activity, "error, you can open the application again", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                            alert.setTitle("HATA!");
                            alert.setMessage("ApiKey ve Bundle Id e\u015fle\u015fmesinin do\u011fru oldu\u011funu kontrol ediniz.");
                            alert.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });

                            alert.show();
                            return;
                        }
                    } else {
                        return;
                    }
                    // Reached only on the success path. The callback fires even when the service
                    // was already running and bindService did nothing.
                    bindService();
                    if (ipCallback != null) {
                        ipCallback.successful();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "error, you can open the application again", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // API level 18 is where Android added Bluetooth Low Energy; below it nothing is sent, so
        // neither the service nor the callback ever runs.
        if (Build.VERSION.SDK_INT >= 18) {
            IndoorPinUtil.setApi_key(activity, apiKey);
            // Stores the caller's customer id first; the server's customer_id may overwrite it in
            // onPostExecute.
            IndoorPinUtil.setCustomer_id(activity, indoorPinUser.getCustomer_id());
            jsonReadTaskBase.addValue("application_bundle_android", activity.getApplicationContext().getPackageName());
            jsonReadTaskBase.addValue("api_key", apiKey);
            jsonReadTaskBase.addValue("id", "" + indoorPinUser.getCustomer_id());
            jsonReadTaskBase.addValue("name", indoorPinUser.getCustomer_name());
            jsonReadTaskBase.addValue("surname", indoorPinUser.getCustomer_surname());
            jsonReadTaskBase.addValue("image", indoorPinUser.getCustomer_image());
            jsonReadTaskBase.addValue("email", indoorPinUser.getCustomer_email());
            jsonReadTaskBase.addValue("sex", indoorPinUser.getCustomer_sex());
            jsonReadTaskBase.addValue("date_of_birth", "" + indoorPinUser.getCustomer_date_of_birth());
            jsonReadTaskBase.addValue("device_information", IndoorPinUtil.getDevice_information());
            // The values above go in the encoded POST body over TLS, never in the URL.
            jsonReadTaskBase.execute("https://api.floorplan.example/ws/sdk/check_application.php");
            IndoorPinUtil.setApi_key(activity, apiKey);
        }
    }
}
