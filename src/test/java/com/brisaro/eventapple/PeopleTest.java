/*
 * Drives the home screen's People and Messages tabs, the message detail screen and the Parse push
 * receiver under Robolectric, against the server that AppTestCase's helpers call. Each test first
 * puts messages on the server with send, then stores the phone's account and opens the activities,
 * so the app's first fetch already sees those messages. Tabs, badge and rows are read through the
 * static FragmentMenu1.indicator and the adapters' freshly built rows. Pushes are simulated by
 * broadcasting Parse's receive intent, and their effects are read from the open list or from the
 * shadow NotificationManager.
 */
package com.brisaro.eventapple;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brisaro.eventapple.helper.MySQLiteHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** People, conversations, sending and pushes (tabs 2 and 3 of the home screen). */
public class PeopleTest extends AppTestCase {

    /**
     * The People tab starts with four rows for account 1. The search field filters them, and a
     * query with no match shows the information layout instead of rows.
     */
    @Test
    public void peopleTabSearchesAndOpensAConversation() {
        storeAccount(1, "Ali", "Yilmaz", "ali@example.com");
        // setup() runs the activity through create, start, resume and visible, so the tabs exist
        // before tab() reads FragmentMenu1.indicator.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        tab(1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.action_search_layout).getVisibility());
        ListView people = (ListView) home.findViewById(R.id.listViewOnlinePeople);
        // The list fills asynchronously, so the test polls until the adapter is set and holds all
        // four people.
        waitUntil("the people", () -> people.getAdapter() != null && people.getCount() == 4);
        assertEquals("Zeynep Kaya", row(people, 1, R.id.textViewPeopleFullName));
        assertEquals("Beacon Labs | Designer", row(people, 1, R.id.textViewPeopleSubTitle));

        // The search field is a static on ActivityHome, and setting its text fires the filter
        // synchronously, so the counts can be checked right after each setText.
        ActivityHome.editTextSearch.setText("nobody");
        assertEquals(View.VISIBLE, home.findViewById(R.id.linerLayoutOnlinePeopleInformation).getVisibility());
        ActivityHome.editTextSearch.setText("");
        assertEquals(4, people.getCount());
        // Matching is not only on names: "beacon" keeps the one row whose subtitle holds that
        // company.
        ActivityHome.editTextSearch.setText("beacon");
        assertEquals(1, people.getCount());
        assertEquals("Zeynep Kaya", row(people, 0, R.id.textViewPeopleFullName));

        // Clicking a person switches the pager to page 2 (Messages) and also starts the detail
        // screen, which is then built from the started intent.
        people.performItemClick(null, 0, 0);
        assertEquals(2, FragmentMenu1.pager.getCurrentItem());
        Activity chat = Robolectric.buildActivity(ActivityMessageDetail.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Zeynep Kaya", ((TextView) chat.findViewById(R.id.textViewTobBarTitle)).getText().toString());
    }

    @Test
    public void conversationsShowTheLatestMessagePerPartnerAndTheUnreadBadge() {
        // Two senders write to account 1 before the app starts, so the first fetch counts two
        // unread messages.
        send(2, 1, "Hello Ali");
        send(4, 1, "Are you at the keynote?");
        storeAccount(1, "Ali", "Yilmaz", "ali@example.com");
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // The badge shows the total unread across all partners: one from each sender gives "2".
        waitUntil("the first messages", () -> badge().equals("2"));
        // A later message, fetched when the Messages tab is created.
        nextSecond();
        send(2, 1, "Coffee at the booth?");
        tab(2);
        // After the later message, sender 2 has two unread and sender 4 has one, so the badge
        // becomes 2 + 1 = "3", while the list keeps one row per partner.
        waitUntil("the conversations", () -> list(home) != null && badge().equals("3"));
        assertEquals(2, list(home).getCount());
        // A row holds the partner's name, their latest message and their own unread count. The
        // newer partner sorts first, because "Coffee at the booth?" is the most recent message.
        assertEquals(List.of("Zeynep Kaya", "Coffee at the booth?", "2"), conversation(list(home), 0));
        assertEquals(List.of("John Smith", "Are you at the keynote?", "1"), conversation(list(home), 1));
    }

    @Test
    public void conversationShowsTheHistoryMarksItReadAndSendsThroughParse() throws Exception {
        send(2, 1, "Hello Ali");
        storeAccount(1, "Ali", "Yilmaz", "ali@example.com");
        // The returning-user start signs in to Parse and opens the home screen.
        ActivityController<ActivityWelcome> welcome = Robolectric.buildActivity(ActivityWelcome.class).setup();
        // The welcome screen starts home only after its Parse sign-in completes, so the test polls
        // for the next started intent.
        waitUntil("the home screen", () -> shadowOf(welcome.get()).peekNextStartedActivity() != null);
        ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class, shadowOf(welcome.get()).getNextStartedActivity()).setup();
        waitUntil("the first message", () -> badge().equals("1"));
        // The second message must fall in a later whole second than the first so that its stored
        // time orders it as the latest.
        nextSecond();
        send(2, 1, "Coffee at the booth?");
        tab(2);
        waitUntil("the conversation", () -> list(home.get()) != null && badge().equals("2"));
        assertEquals(1, list(home.get()).getCount());

        // Opening the conversation starts ActivityMessageDetail. Building it from the intent home
        // started carries over the partner that was clicked.
        list(home.get()).performItemClick(null, 0, 0);
        ActivityController<ActivityMessageDetail> chat = Robolectric.buildActivity(ActivityMessageDetail.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        ListView history = (ListView) chat.get().findViewById(R.id.listViewMessageDetail);
        assertEquals(2, history.getCount());
        assertEquals("Hello Ali", row(history, 0, R.id.textViewMessageTo));
        assertEquals("Coffee at the booth?", row(history, 1, R.id.textViewMessageTo));
        // Showing the history marks both messages read, so the badge's number view is gone and
        // badge() returns "".
        assertEquals("", badge());

        // An empty text is refused: no row, and nothing sent (the one push below is the reply's).
        TextView text = (TextView) chat.get().findViewById(R.id.editTextMessageText);
        chat.get().findViewById(R.id.buttonMesageGonder).performClick();
        // The count is still 2, so the empty send added no row.
        assertEquals(2, history.getCount());
        // This waits for a new second so that the reply's stored time is later than "Coffee at the
        // booth?" and it sorts as the newest message.
        nextSecond();
        text.setText("See you at 3");
        chat.get().findViewById(R.id.buttonMesageGonder).performClick();
        // Own messages are shown in the textViewMessageFrom view, incoming ones in
        // textViewMessageTo. The text field is cleared after a send.
        assertEquals("See you at 3", row(history, 2, R.id.textViewMessageFrom));
        assertEquals("", text.getText().toString());
        // The push is sent asynchronously, so this polls the server's record of pushes until one
        // with a where clause appears. Index 0 is that push, because nothing else was sent.
        waitUntil("the push", () -> get("/__stub/pushes").contains("where"));
        JSONObject push = new JSONArray(get("/__stub/pushes")).getJSONObject(0);
        // The push targets the partner's installation by its visitor_id_installation, here 2. The
        // alert is the sender's first name, a colon, then the text.
        assertEquals("{\"visitor_id_installation\":2}", push.getJSONObject("where").toString());
        assertEquals("Ali:See you at 3", push.getJSONObject("data").optString("alert"));

        // Back on the list: the reply is the latest message and nothing is unread.
        chat.get().onBackPressed();
        // Going back refreshes the list: the reply becomes the subtitle, and the badge column is
        // "" because nothing is unread.
        assertEquals(List.of("Zeynep Kaya", "See you at 3", ""), conversation(list(home.get()), 0));

        // Zeynep's account, with no screen open, gets the push as Parse's push service delivers it: fetched, stored, notified.
        chat.pause().stop().destroy();
        home.pause().stop().destroy();
        // Switching the stored account to visitor 2 makes the phone the receiver of the push.
        storeAccount(2, "Zeynep", "Kaya", "zeynep@example.com");
        // Only the push's data object is delivered, because that is what the app's receiver reads
        // from the com.parse.Data extra.
        deliver(push.getJSONObject("data"));
        waitUntil("the notification", () -> notifications().length == 1);
        assertEquals("Ali:See you at 3", notifications()[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Receiving the push also stored the message locally, giving one row in the app's SQLite
        // database.
        assertEquals(1, new MySQLiteHelper(RuntimeEnvironment.getApplication()).getMessageCount());
    }

    @Test
    public void pushesRefreshTheOpenMessagesOrShowANotification() throws Exception {
        storeAccount(2, "Zeynep", "Kaya", "zeynep@example.com");
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        tab(2);
        waitUntil("the messages tab", () -> list(home) != null);
        // The tab's own startup requests finish first, so any later change to the list comes from
        // the push.
        waitForTheAppsRequests();

        // Ali's app posts the message and pushes it (the data his app sends); the open list refreshes, no notification.
        send(1, 2, "See you at 3");
        // The payload has the fields the sending app puts in its push. With the Messages list
        // open, the receiver refreshes the list instead of notifying.
        deliver(new JSONObject().put("alert", "Ali:See you at 3").put("badge", "Increment").put("sound", "default")
                .put("message_text", "See you at 3").put("sender_id", 1));
        waitUntil("the new conversation", () -> list(home).getCount() == 1);
        assertEquals(List.of("Ali Yilmaz", "See you at 3", "1"), conversation(list(home), 0));
        assertEquals("1", badge());
        // No notification means the open list took the push.
        assertEquals(0, notifications().length);

        // A push without sender_id only shows its alert.
        deliver(new JSONObject().put("alert", "The keynote starts in 10 minutes"));
        waitUntil("the notification", () -> notifications().length == 1);
        // A notification for an alert-only push uses "Event App" as its title and the alert as its
        // text.
        assertEquals("Event App", notifications()[0].extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("The keynote starts in 10 minutes", notifications()[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void homeRebuiltByTheDrawerGetsThePushesAndItsSearchFieldKeepsOneWatcher() throws Exception {
        storeAccount(2, "Zeynep", "Kaya", "zeynep@example.com");
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        tab(2);
        waitUntil("the messages tab", () -> list(home) != null);
        // The watcher count on the static search field is recorded before the tabs are rebuilt.
        int watchers = shadowOf(ActivityHome.editTextSearch).getWatchers().size();
        // The drawer's Home entry puts new tabs in place of these.
        home.onNavigationDrawerItemSelected(0);
        ShadowLooper.idleMainLooper();
        waitForTheAppsRequests();
        ShadowLooper.idleMainLooper();
        // An equal count shows that the rebuilt tabs did not add a second TextWatcher to the
        // shared field.
        assertEquals(watchers, shadowOf(ActivityHome.editTextSearch).getWatchers().size());

        send(1, 2, "See you at 3");
        deliver(new JSONObject().put("alert", "Ali:See you at 3").put("sender_id", 1));
        // badge() reads FragmentMenu1.indicator, so this passes only if the push reached the new
        // tabs.
        waitUntil("the badge of the new tabs", () -> badge().equals("1"));
    }

    /** Waits until the clock is in a new second: the app stores a message's time in whole seconds. */
    private static void nextSecond() {
        // Whole seconds from the clock: at 12.9 s, s is 12, and the wait ends once the clock
        // reaches 13.0 s.
        long s = System.currentTimeMillis() / 1000;
        waitUntil("a new second", () -> System.currentTimeMillis() / 1000 > s);
    }

    /** Clicks a tab of the home screen's indicator. */
    private static void tab(int i) {
        ((ViewGroup) FragmentMenu1.indicator.getChildAt(0)).getChildAt(i).performClick();
    }

    /** The number the indicator shows on the messages tab, or "". */
    private static String badge() {
        // Reads the indicator's strip, then tab 2 (Messages), then its first child. A second child
        // inside that is the badge's text view.
        ViewGroup top = (ViewGroup) ((ViewGroup) ((ViewGroup) FragmentMenu1.indicator.getChildAt(0)).getChildAt(2)).getChildAt(0);
        return top.getChildCount() > 1 ? ((TextView) top.getChildAt(1)).getText().toString() : "";
    }

    /**
     * The helper returns null until the Messages list exists and has an adapter, so the waitUntil
     * conditions can poll it safely.
     */
    private static ListView list(Activity a) {
        ListView l = (ListView) a.findViewById(R.id.listViewMessageVisitor);
        return l != null && l.getAdapter() != null ? l : null;
    }

    private static List<String> conversation(ListView list, int i) {
        // The three fields are name, latest message and unread count. A hidden badge gives "", as
        // row() does.
        return List.of(row(list, i, R.id.textViewPeopleFullName), row(list, i, R.id.textViewPeopleSubTitle), row(list, i, R.id.textViewBadgeNumber));
    }

    /** A row's text as the user sees it ("" when hidden). */
    private static String row(ListView list, int i, int id) {
        // getView with a null convertView builds a new row from the adapter's current data, so the
        // check does not depend on which rows are laid out on screen.
        TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static void deliver(JSONObject data) {
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast uses Parse's receive action, limited to this app's package, with the JSON
        // string in com.parse.Data, as Parse's push service hands it to the app.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data", data.toString()));
    }

    private static Notification[] notifications() {
        NotificationManager m = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow keeps every notification posted through the manager. These are returned as an
        // array for counting and indexing.
        return shadowOf(m).getAllNotifications().toArray(new Notification[0]);
    }

    /** What the sender's app posts to insert_message.php. */
    private static void send(int from, int to, String text) {
        // JSONObject.quote escapes the text into a JSON string literal. The server must answer
        // success 1, or the test fails here instead of later.
        assertEquals(1, ask("insert_message.php", "{\"sender_id\":" + from + ",\"receiver_id\":" + to + ",\"message_text\":" + JSONObject.quote(text) + "}").optInt("success"));
    }
}
