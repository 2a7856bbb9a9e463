/*
 * Robolectric tests of the IndoorPin SDK inside ActivityHome: turning Bluetooth on, registering
 * the app at the web service and starting IndoorPinService, then feeding beacon ranging results
 * straight to the service's RangeNotifier and advancing the clock through its 2.4 s windows. The
 * strongest beacon of a window is looked up at the web service and drives the campaign popup or
 * notification, FragmentEventNearbyActivity.indoorpin_beacon_id, the nearby session list, the
 * game's check-in and the floor plan pin. freshProcess resets static state before each test, and
 * startHome has to run before scan or range, which use the notifiers and the region the service
 * registered.
 */
package com.brisaro.eventapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisaro.indoorpin.sdk.IPFloorPlanView;
import com.brisaro.indoorpin.sdk.IndoorPinService;
import com.brisaro.indoorpin.sdk.PopupKampanya;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** The IndoorPin start, beacons and campaigns, the campaign popup, nearby sessions, the game and the floor plan. */
public class IndoorPinTest extends AppTestCase {

    // flat rows of the event home menu: header, group "flow" and its 3 entries, group "game", then its entries
    private static final int NEARBY = 6, GAME = 7, FLOOR_PLAN = 8;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can pause and stop home, sending the app to the background.
     */
    private ActivityController<ActivityHome> homeCtl;
    private ActivityHome home;
    /**
     * Controller of the service built from the intent home started;
     * theDestroyedServiceNeitherRangesNorLooksUp destroys it.
     */
    private ServiceController<IndoorPinService> service;

    /** A new app process: Robolectric keeps the SDK's statics from test to test, a process starts with them unset. */
    @Before
    public void freshProcess() throws Exception {
        // Each entry names Class.field in the SDK package; boolean fields go back to false and all
        // others to null.
        for (String f : ("IndoorPinSDK.running IndoorPinService.oldMajorMinor IndoorPinService.date IPFloorPlanView.pinView "
                + "IPFloorPlanView.ipNavigationView IPFloorPlanView.ipBeacon IPFloorPlanView.isPin").split(" ")) {
            Field field = Class.forName("com.brisaro.indoorpin.sdk." + f.split("\\.")[0]).getDeclaredField(f.split("\\.")[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? false : null);
        }
        // Tests wait for this id to leave 0, so a value left by an earlier test would end their
        // waits at once.
        FragmentEventNearbyActivity.indoorpin_beacon_id = 0;
        storeAccount(1, "Ali", "Yilmaz", "ali@example.com");
    }

    @Test
    public void bluetoothOffAsksAndOnceOnTheAppIsRegisteredAndTheServiceStarted() {
        // The adapter is off here, so home asks to turn Bluetooth on.
        Robolectric.buildActivity(ActivityHome.class).setup();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bluetooth kapalı açmak ister misiniz?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Enabling the adapter starts nothing by itself: no service is started until the STATE_ON
        // broadcast below.
        idle();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertNull(shadowOf(app).peekNextStartedService());
        // the adapter reports that it is on, as the system does
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        waitUntil("the IndoorPin service started", () -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(IndoorPinService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Registration stores the application id and a JSON array of beacon UUIDs in the
        // "IndoorPin" preferences.
        SharedPreferences ip = app.getSharedPreferences("IndoorPin", 0);
        assertEquals(1, ip.getInt("application_id", -1));
        assertEquals("[\"e2c56db5-dffb-48d2-b060-d0f5a71096e0\"]", ip.getString("uuids", ""));
        // The api key and the visitor's details travel in the encrypted body, not in the URL.
        assertTrue(requests(), requests().contains("\"POST https://api.floorplan.example/ws/sdk/check_application.php\""));
    }

    @Test
    public void withoutBluetoothOrWithTheServerDownHomeStartsWithoutIndoorPin() {
        // Without Bluetooth support home asks nothing; support is turned back on for the second
        // case.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.buildActivity(ActivityHome.class).setup();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        // Second case: Bluetooth is on but check_application.php fails, so an error toast appears
        // and no service starts.
        down("/ws/sdk/check_application.php");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Robolectric.buildActivity(ActivityHome.class).setup();
        waitUntil("the error", () -> "error, you can open the application again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void theStrongestBeaconIsLookedUpAndItsCampaignOpensInFrontOrIsNotified() throws Exception {
        startHome();
        // Beacon 3 at -60 is stronger than beacon 1 at -80, so beacon 3 is the one looked up.
        range(beacon(1, -80), beacon(3, -60));
        waitUntil("the campaign popup", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupKampanya.class.getName(), popup.getComponent().getClassName());
        // With home in front, the popup is started directly with flag_notification 0.
        assertEquals(0, popup.getIntExtra("flag_notification", -1));
        assertEquals("Welcome to the sponsor area", new JSONObject(popup.getStringExtra("json")).getString("event_title"));
        assertEquals(3, FragmentEventNearbyActivity.indoorpin_beacon_id);

        // Pausing and stopping home puts the app in the background.
        homeCtl.pause().stop();
        // Beacon 1 in between changes the current beacon, so the window at beacon 3 that follows
        // counts as a new arrival.
        range(beacon(1, -60));
        waitUntil("beacon 1", () -> FragmentEventNearbyActivity.indoorpin_beacon_id == 1);
        range(beacon(3, -60));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // In the background the campaign comes as one notification whose content intent opens
        // PopupKampanya with flag_notification 1, and no activity is started directly.
        waitUntil("the campaign notification", () -> shadowOf(nm).size() == 1);
        Notification note = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Welcome to the sponsor area", shadowOf(note).getContentTitle().toString());
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(PopupKampanya.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("flag_notification", -1));
        assertEquals(3, FragmentEventNearbyActivity.indoorpin_beacon_id);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void theLatestScanOfABeaconCountsInItsWindow() {
        startHome();
        // two scans land in one 2.4 s window: beacon 1 was strong and is now weak, beacon 2 is steady
        scan(beacon(1, -50), beacon(2, -70));
        // The later result replaces the earlier one within the window: beacon 1 at -90 is now
        // weaker than beacon 2 at -70, so beacon 2 wins even though -50 was the strongest reading
        // of all.
        range(beacon(1, -90), beacon(2, -70));
        waitUntil("a beacon looked up", () -> FragmentEventNearbyActivity.indoorpin_beacon_id != 0);
        assertEquals(2, FragmentEventNearbyActivity.indoorpin_beacon_id);
    }

    @Test
    public void theDestroyedServiceNeitherRangesNorLooksUp() {
        startHome();
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        // The manager is fetched before the service is destroyed; the notifiers still registered
        // with it get a late result.
        service.destroy();
        // a ranging result still on its way when the service ended
        for (RangeNotifier n : manager.getRangingNotifiers()) {
            n.didRangeBeaconsInRegion(Arrays.asList(beacon(1, -60)), new Region("uuid-1", null, null, null));
        }
        // 4800 ms is two 2.4 s windows, enough for any timer the service left behind to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
        waitForTheAppsRequests();
        // requests() lists what reached the web service; no campaign lookup may be among it.
        assertFalse(requests(), requests().contains("getCampaignWithMajorMinor"));
    }

    @Test
    public void campaignPopupShowsTheCampaignOpensTheOfferAndClosesWhenDraggedDown() {
        startHome();
        range(beacon(3, -60));
        waitUntil("the campaign popup", () -> shadowOf(app).peekNextStartedActivity() != null);
        PopupKampanya popup = Robolectric.buildActivity(PopupKampanya.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The root of the popup's own layout, under the window's content frame.
        View base = ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        List<View> views = new ArrayList<>();
        // collect walks depth-first with each parent before its children, so list indices follow
        // the layout tree's order.
        collect(base, views);
        List<String> texts = new ArrayList<>();
        for (View v : views) {
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        // the action button, then the title, the picture and the description
        assertEquals(Arrays.asList("See the offer", "Welcome to the sponsor area", "Show this screen at the Acme Mobile stand for a free T-shirt."), texts);
        // In that order, index 7 is the campaign picture and index 2 the action button; the
        // picture is expected scaled to the display's width.
        ImageView picture = (ImageView) views.get(7);
        int width = popup.getWindowManager().getDefaultDisplay().getWidth();
        waitUntil("the campaign picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == width);

        views.get(2).performClick();
        // The action button opens the offer URL with ACTION_VIEW.
        Intent offer = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offer.getAction());
        assertEquals("http://company.example/offer", offer.getDataString());

        // A drag starting at y 50, then moved a quarter of the popup's height down and one pixel
        // further; with h 800 the moves reach y 250 and 251. 400 ms of clock let the closing run,
        // after which the popup is finishing.
        long t = SystemClock.uptimeMillis();
        int y = 50, h = base.getHeight();
        popup.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + h / 4, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + h / 4 + 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void nearbyListsTheSessionsAtTheLastBeacon() {
        startHome();
        // Beacon 1 becomes the last beacon, whose sessions Nearby lists.
        range(beacon(1, -60));
        waitUntil("beacon 1", () -> FragmentEventNearbyActivity.indoorpin_beacon_id == 1);
        openEventMenu(0, NEARBY);
        ListView sessions = (ListView) home.findViewById(R.id.listViewNearbyActivity);
        waitUntil("the nearby sessions", () -> sessions.getAdapter() != null);
        assertEquals(Arrays.asList("Opening keynote", "Indoor positioning with beacons"), rows(sessions, R.id.textViewMyAgendaTitle));
        // With sessions found, the info text is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.text_info).getVisibility());
    }

    @Test
    public void anEventWithoutTheGameShowsItsMessagesInsteadOfNearbyGameAndFloorPlan() {
        // Built without startHome, so there is no service; event row 1 is an event without the
        // game.
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        openEventMenu(1, NEARBY);
        assertEquals(home.getString(R.string.error_not_work_beacon_info), ShadowToast.getTextOfLatestToast());
        ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.listViewEventHome);
        menu.performItemClick(null, GAME, 0);
        assertEquals(home.getString(R.string.error_game_info), ShadowToast.getTextOfLatestToast());
        menu.performItemClick(null, FLOOR_PLAN, 0);
        assertEquals(home.getString(R.string.error_not_work_beacon_info), ShadowToast.getTextOfLatestToast());
        // Exactly three toasts, one per entry, and the menu is still shown after idling, so none
        // of the three opened a screen.
        assertEquals(3, ShadowToast.shownToastCount());
        idle();
        assertTrue(menu.isShown());
    }

    @Test
    public void gameShowsSecretsAndScoreWhatIsAtTheBeaconChecksInAndRanks() {
        // The game runs as visitor 2.
        storeAccount(2, "Zeynep", "Kaya", "zeynep@example.com");
        startHome();
        openEventMenu(0, GAME);
        ListView secrets = (ListView) home.findViewById(R.id.listViewGizliSorular);
        TextView score = (TextView) home.findViewById(R.id.textScore);
        waitUntil("the secrets", () -> secrets.getAdapter() != null);
        assertEquals(Arrays.asList("Check in at the Main Hall.", "Where do people build apps with their own hands?",
                "Where can you meet the companies that made this event possible?"), rows(secrets, android.R.id.text1));
        // Visitor 2 starts with 10 points.
        assertEquals("10", score.getText().toString());

        range(beacon(2, -60));
        TextView answer = (TextView) home.findViewById(R.id.textViewAnswer);
        waitUntil("what is at beacon 2", () -> answer.getText().toString().equals("Workshop Room"));
        home.findViewById(R.id.buttonCheckIn).performClick();
        // Checking in at beacon 2 adds 20 points, taking the score from 10 to 30.
        waitUntil("the new score", () -> score.getText().toString().equals("30"));
        assertEquals("Check-in done: +20 points", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.buttonLeaderBoard).performClick();
        idle();
        ListView board = (ListView) home.findViewById(R.id.listViewLeaderBoard);
        waitUntil("the leaderboard", () -> board.getAdapter() != null);
        // Both visitors have 30 points, and visitor 2 is listed first.
        assertEquals(Arrays.asList("Zeynep Kaya", "John Smith"), rows(board, R.id.textViewFullName));
        assertEquals(Arrays.asList("30", "30"), rows(board, R.id.textViewTotalScore));
    }

    @Test
    public void checkInWaitsForABeaconAndScoresEachPointOnce() {
        storeAccount(2, "Zeynep", "Kaya", "zeynep@example.com");
        startHome();
        openEventMenu(0, GAME);
        TextView score = (TextView) home.findViewById(R.id.textScore);
        waitUntil("the score", () -> score.getText().toString().equals("10"));
        // This tap comes before any beacon is known; the single toast counted at the end shows it
        // produced none.
        home.findViewById(R.id.buttonCheckIn).performClick();
        range(beacon(1, -60));
        TextView answer = (TextView) home.findViewById(R.id.textViewAnswer);
        waitUntil("what is at beacon 1", () -> answer.getText().toString().equals("Main Hall"));
        // Beacon 1 has already been checked in, so the answer is the already-checked-in toast and
        // the score stays 10.
        home.findViewById(R.id.buttonCheckIn).performClick();
        waitUntil("the check-in answer", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("You have already checked in here", ShadowToast.getTextOfLatestToast());
        assertEquals("10", score.getText().toString());
    }

    @Test
    public void floorPlanShowsTheFloorPictureAndPinsTheBeacon() {
        startHome();
        openEventMenu(0, FLOOR_PLAN);
        // The view is static and set by the SDK; it must exist, draw and report the picture as
        // ready.
        waitUntil("the floor picture", () -> IPFloorPlanView.pinView != null && drawnPlan() != null && IPFloorPlanView.pinView.isReady());
        // The floor picture's source size is 800 x 600.
        assertEquals(800, IPFloorPlanView.pinView.getSWidth());
        assertEquals(600, IPFloorPlanView.pinView.getSHeight());
        assertTrue(IPFloorPlanView.pinView.isShown());
        // No pin is drawn before a beacon has been ranged.
        assertFalse(drawnPlan().contains("circle_image"));
        // beacon 1 stands at (200, 150) of the plan
        range(beacon(1, -60));
        Bitmap pin = BitmapFactory.decodeResource(home.getResources(), R.drawable.circle_image);
        waitUntil("the pin at beacon 1", () -> {
            // sourceToViewCoord maps plan point (200, 150) to view coordinates; the pin bitmap is
            // drawn centred there, so its top-left corner lies half its width left and half its
            // height up, truncated to int as the canvas description writes it.
            PointF at = IPFloorPlanView.pinView.sourceToViewCoord(200, 150);
            return drawnPlan().contains("circle_image at (" + (int) (at.x - pin.getWidth() / 2f) + "," + (int) (at.y - pin.getHeight() / 2f) + ")");
        });
    }

    /** Draws the floor plan as the screen does, and tells what was drawn (Robolectric's canvas keeps a description). */
    private static String drawnPlan() {
        // A 1 x 1 bitmap is enough, since only the shadow's description is read, never the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        IPFloorPlanView.pinView.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    /** ActivityHome with Bluetooth on, on a phone with a Bluetooth LE radio, and the IndoorPin service it starts. */
    private void startHome() {
        // Bluetooth on and the LE feature present before setup, so home skips the prompt and goes
        // straight to registration.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        homeCtl = Robolectric.buildActivity(ActivityHome.class).setup();
        home = homeCtl.get();
        waitUntil("the IndoorPin service started", () -> shadowOf(app).peekNextStartedService() != null);
        // The service is built from the recorded start intent, and startCommand delivers it with
        // flags 0 and start id 1.
        service = Robolectric.buildService(IndoorPinService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** A ranging result of the radio, handed to the RangeNotifier the service registered, for the region it ranges. */
    private void scan(Beacon... beacons) {
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        for (RangeNotifier n : manager.getRangingNotifiers()) {
            // Every registered notifier gets the same result, for the first region the manager
            // reports as ranged.
            n.didRangeBeaconsInRegion(Arrays.asList(beacons), manager.getRangedRegions().iterator().next());
        }
    }

    /** A scan window: its ranging result, then its end, where the service's 2.4 s timer judges it. */
    private void range(Beacon... beacons) {
        scan(beacons);
        // 2400 ms of clock ends the window, so the service's timer judges the results it holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
    }

    private static Beacon beacon(int minor, int rssi) {
        // Every test beacon has the UUID stored at registration and major 100; only minor and RSSI
        // vary, and tx power is -59.
        return new Beacon.Builder().setId1("e2c56db5-dffb-48d2-b060-d0f5a71096e0").setId2("100").setId3("" + minor)
                .setRssi(rssi).setTxPower(-59).build();
    }

    /** Opens the event at the given row of the event list, then the given row of its menu. */
    private void openEventMenu(int event, int entry) {
        ListView events = (ListView) home.findViewById(R.id.listViewEvents);
        // Waits until the list has a row at the wanted index before clicking it.
        waitUntil("the events", () -> events.getAdapter() != null && events.getCount() > event);
        events.performItemClick(null, event, 0);
        idle();
        ((ExpandableListView) home.findViewById(R.id.listViewEventHome)).performItemClick(null, entry, 0);
        idle();
    }

    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built through the adapter with no view to reuse, so rows not on screen
            // are read too.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void idle() {
        // Runs the tasks due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
