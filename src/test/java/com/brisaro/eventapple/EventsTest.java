/*
 * Drives ActivityHome's event tab through Robolectric. Each test stores a signed-in account,
 * builds the activity and runs the main looper until server answers fill the event list. It then
 * taps through the event home menu into the agenda, session detail, my agenda, sponsors and links.
 * Assertions read view text and the intents the activity starts, and some check the server's
 * stored state afterwards through ask. Views are found with waitFor because fragments and adapters
 * appear only once background requests finish. The home field is set by start and shared by the
 * helpers.
 */
package com.brisaro.eventapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Tab 1 of ActivityHome: the events, an event's home, its agenda, sessions, speakers, my agenda, sponsors and links. */
public class EventsTest extends AppTestCase {

    /**
     * Set by start. waitFor, tap's callers and the assertions all look views up through it, so
     * start must run first in each test.
     */
    private ActivityHome home;

    /** A signed-in visitor starts the app's home screen, as the sign-in does, and waits for the event list. */
    private ListView start(int id, String name, String surname) {
        storeAccount(id, name, surname, name.toLowerCase() + "@example.com");
        // setup() runs create, start, resume and visible, so the request for events is already
        // under way when get() returns.
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        ListView events = home.findViewById(R.id.listViewEvents);
        // The list is filled by a background request. Until the adapter holds exactly two events
        // the loop keeps waiting, and after 15 seconds it fails the test.
        waitUntil("the event list", () -> events.getAdapter() != null && events.getAdapter().getCount() == 2);
        return events;
    }

    /** Taps an event of the list; the event home opens with its menu groups expanded. */
    private ExpandableListView openEvent(int position) {
        // Always signs in as visitor 1, so every test that uses openEvent sees that visitor's
        // ratings and agenda.
        ListView events = start(1, "Ali", "Yilmaz");
        // A null view is passed. Position and id are both the row index.
        events.performItemClick(null, position, position);
        // The event home appears inside the same activity, so its menu is looked up on home.
        return (ExpandableListView) waitFor(R.id.listViewEventHome);
    }

    /** Taps a row of an expandable list: a group (child -1) opens or closes, a child runs its click. */
    private static void tap(ExpandableListView list, int group, int child) {
        // Flat positions shift as groups expand, so the packed position is converted when the tap
        // happens. For example, tap(list, 2, 0) with group 0 expanded to two children and group 1
        // to three gives flat row 8: rows 0–2 and 3–6 belong to those groups, and 7 is group 2's
        // header.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group) : ExpandableListView.getPackedPositionForChild(group, child);
        list.performItemClick(null, list.getFlatListPosition(packed), 0);
    }

    private static String childText(ExpandableListView list, int group, int child, int id) {
        // Builds a fresh child view from the adapter instead of reading an on-screen row, so text
        // can be read even from a collapsed group.
        return text(list.getExpandableListAdapter().getChildView(group, child, false, null, list), id);
    }

    private View waitFor(int id) {
        // Using the resource entry name makes a timeout message name the view that never appeared.
        waitUntil("view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), () -> home.findViewById(id) != null);
        return home.findViewById(id);
    }

    private Intent nextStarted(Activity activity) {
        // Each call takes the intent off Robolectric's queue, so a later call sees the next
        // started activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails with a clear message when nothing was started, instead of a NullPointerException
        // further on.
        assertNotNull("an activity was started", intent);
        return intent;
    }

    @Test
    public void eventListShowsTheEventsAndPullToRefreshReloadsThem() throws Exception {
        ListView events = start(1, "Ali", "Yilmaz");
        // The row joins title, description, date, venue, address and hashtag with newlines.
        // today() is used because the first event's date is the current day.
        assertEquals("Mobile Summit\nTwo days of talks and workshops on mobile apps.\n" + today() + "\nIstanbul Congress Center\nHarbiye, Darulbedai Cd. No:3, Istanbul\n#mobilesummit",
                text(events.getAdapter().getView(0, null, events), R.id.textViewEventTitle));
        assertTrue(text(events.getAdapter().getView(1, null, events), R.id.textViewEventTitle).startsWith("Cloud Days\n"));

        // The visitor has since picked Turkish. A pull down the list shows the spinner; once the spinner has settled the
        // layout calls its refresh listener (Robolectric never ends that view animation, so the test makes the call).
        RuntimeEnvironment.getApplication().getSharedPreferences("Jeybo", 0).edit().putString("abbr", "TR").commit();
        // The gesture goes to the list's parent, the SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) events.getParent();
        long t = SystemClock.uptimeMillis();
        // A down at y=10 followed by moves in 20-pixel steps to y=410 is a 400-pixel pull. That is
        // long enough for the layout to begin refreshing, which isRefreshing confirms after the
        // up.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 410; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
        assertTrue(swipe.isRefreshing());
        // mListener is the support library's private field. If a library update renames it,
        // getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Refreshing ends only when the reload's answer arrives, so this wait covers the whole
        // round trip.
        waitUntil("the reloaded list", () -> !swipe.isRefreshing());
        // The Turkish title shows that the reload sent the abbreviation stored just before, not
        // the one stored at start.
        assertTrue(text(events.getAdapter().getView(0, null, events), R.id.textViewEventTitle).startsWith("Mobil Zirvesi\n"));
    }

    @Test
    public void eventHomeShowsTheEventAndItsPicture() {
        ExpandableListView menu = openEvent(0);
        // The detail header keeps the description, date, address and hashtag, but leaves out the
        // title and venue that the list row shows.
        assertEquals("Two days of talks and workshops on mobile apps.\n" + today() + "\nHarbiye, Darulbedai Cd. No:3, Istanbul\n#mobilesummit",
                text(home, R.id.textViewEventDetailTitle));
        // The menu has three groups. For the first event, group 2 has Website at child 2, with
        // Register at 1.
        assertEquals(3, menu.getExpandableListAdapter().getGroupCount());
        assertEquals("Agenda", childText(menu, 0, 0, R.id.textEventChildTitle));
        assertEquals("Website", childText(menu, 2, 2, R.id.textEventChildTitle));

        // The header image starts a separate photo activity. The test builds that activity from
        // the started intent itself.
        home.findViewById(R.id.layout_header_image).performClick();
        Intent photo = nextStarted(home);
        assertEquals(ActivityPhotoView.class.getName(), photo.getComponent().getClassName());
        ActivityPhotoView view = Robolectric.buildActivity(ActivityPhotoView.class, photo).setup().get();
        waitUntil("the picture", () -> ((ImageView) view.findViewById(R.id.imagePhotoView)).getDrawable() != null);
        // An intrinsic width of 1200 checks that the served image itself was decoded into the
        // view.
        assertEquals(1200, ((ImageView) view.findViewById(R.id.imagePhotoView)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void agendaIsGroupedByTimeSlotAndTheSearchFieldFiltersIt() {
        // Group 0, child 0 of the event menu is Agenda.
        tap(openEvent(0), 0, 0);
        ExpandableListView agenda = (ExpandableListView) waitFor(R.id.expandableListViewSession);
        waitUntil("the sessions", () -> agenda.getExpandableListAdapter() != null);
        ExpandableListAdapter slots = agenda.getExpandableListAdapter();
        // Sessions are grouped by time slot: two slots here, the first holding two sessions.
        assertEquals(2, slots.getGroupCount());
        // The unfiltered slot header puts the date line above the time range.
        assertEquals(today() + "\n09:30 - 10:30", text(slots.getGroupView(0, false, null, agenda), R.id.textViewSession));
        assertEquals(2, slots.getChildrenCount(0));
        tap(agenda, 1, -1);
        assertEquals("Panel: mobile payments", childText(agenda, 1, 1, R.id.textViewSessionChildTitle));
        assertEquals("Workshop Room", childText(agenda, 1, 1, R.id.textViewSessionChildDescription));
        assertEquals("Beacon Labs & Elif Arslan", childText(agenda, 1, 1, R.id.textViewSessionChildSpeakers));
        // action_search_layout and editTextSearch are static fields of ActivityHome, so the
        // agenda's search bar is reached without a view lookup.
        assertEquals(View.VISIBLE, ActivityHome.action_search_layout.getVisibility());

        // The upper-case query still matches, so the filter ignores case. The second slot is
        // dropped although its panel's hall contains the word, so halls are not searched.
        ActivityHome.editTextSearch.setText("WORKSHOP");
        assertEquals(1, agenda.getExpandableListAdapter().getGroupCount());
        // In the filtered list the slot header shows only the time range, without the date line.
        assertEquals("09:30 - 10:30", text(agenda.getExpandableListAdapter().getGroupView(0, false, null, agenda), R.id.textViewSession));
        assertEquals("Android workshop", childText(agenda, 0, 0, R.id.textViewSessionChildTitle));
        assertEquals(View.GONE, home.findViewById(R.id.agenda_information_layout).getVisibility());

        // Nothing matches although a session is titled "Opening keynote": the plural does not
        // occur in it, so matching is by substring.
        ActivityHome.editTextSearch.setText("keynotes");
        assertEquals(0, agenda.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.agenda_information_layout).getVisibility());
        assertEquals("No sessions found.", text(home, R.id.textViewAgendaInformation));

        // Clearing the field brings back both slots and hides the message.
        ActivityHome.editTextSearch.setText("");
        assertEquals(2, agenda.getExpandableListAdapter().getGroupCount());
        assertEquals(View.GONE, home.findViewById(R.id.agenda_information_layout).getVisibility());

        // A session tapped in the filtered list opens; back on the agenda, the search field has one watcher of it, as before.
        int watchers = shadowOf(ActivityHome.editTextSearch).getWatchers().size();
        ActivityHome.editTextSearch.setText("WORKSHOP");
        // After filtering, the workshop's slot is group 0. It is expanded first because
        // getFlatListPosition counts only the children of expanded groups.
        tap(agenda, 0, -1);
        tap(agenda, 0, 0);
        waitUntil("the session", () -> home.findViewById(R.id.textViewSessionDetailTitle) != null
                && text(home, R.id.textViewSessionDetailTitle).equals("Android workshop"));
        // Back returns from the session detail to the agenda inside the same activity.
        home.onBackPressed();
        waitFor(R.id.expandableListViewSession);
        // Equal counts show that returning to the agenda added no second watcher to the shared
        // static field.
        assertEquals(watchers, shadowOf(ActivityHome.editTextSearch).getWatchers().size());
    }

    /** Opens the agenda of the first event and a session of it: group and child as listed. */
    private View openSession(int group, int child) {
        tap(openEvent(0), 0, 0);
        ExpandableListView agenda = (ExpandableListView) waitFor(R.id.expandableListViewSession);
        waitUntil("the sessions", () -> agenda.getExpandableListAdapter() != null);
        // The group must be expanded before its child is tapped, or the child has no flat
        // position.
        tap(agenda, group, -1);
        tap(agenda, group, child);
        // The speaker layout exists before it is filled. Waiting for children makes the helper
        // return only after the session's answer has added rows.
        View detail = waitFor(R.id.textViewSessionDetailSpeakerLayout);
        waitUntil("the session", () -> ((ViewGroup) detail).getChildCount() > 0);
        return detail;
    }

    @Test
    public void sessionDetailRatesAddsToMyAgendaAndListsWhoAddedIt() throws Exception {
        // Group 0, child 0 is the opening session of the first slot, which falls on today.
        ViewGroup speakers = (ViewGroup) openSession(0, 0);
        assertEquals("09:30 - 10:30", text(home, R.id.textViewSessionDetailTime));
        assertEquals("Main Hall", text(home, R.id.textViewSessionDetailHall));
        assertEquals("Opening keynote", text(home, R.id.textViewSessionDetailTitle));
        assertEquals("Elif Arslan", ((TextView) speakers.getChildAt(0)).getText().toString());
        // The average is shown in parentheses with one decimal.
        assertEquals("(4.5)", text(home, R.id.textViewRatinBarSession));
        // The rating bar is shown for a session on today's date. The other-day test below expects
        // it gone.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ratingBarSessionLayout).getVisibility());

        // A tap on the middle of the third star.
        RatingBar bar = home.findViewById(R.id.ratingBarSession);
        // x is the midpoint of the track between the paddings, which the assertion below expects
        // to set a rating of 3.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.5f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(3f, bar.getRating(), 0);
        // The text changes only after the app receives the answer to its vote, so this wait covers
        // the request.
        waitUntil("the new average", () -> text(home, R.id.textViewRatinBarSession).equals("(4.0)"));
        // Reads the session back from the server as visitor 1, so the vote is checked in the
        // stored data and not only in the bar.
        assertEquals(3, ask("get_event_session.php", "{\"id\":1,\"visitor_id\":1}").getInt("my_point"));

        home.findViewById(R.id.buttonAddAgenda).performClick();
        // Waiting for the toast makes sure the add request has finished before the server is asked
        // for the agenda.
        waitUntil("the confirmation", () -> "success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ask("get_agenda_all.php", "{\"visitor_id\":1,\"event_id\":1}").getJSONArray("agendas").getJSONObject(0).getInt("id"));

        assertEquals("2 visitor(s) added this session to their agenda", text(home, R.id.textViewAddToAgendaVisitors));
        home.findViewById(R.id.layoutAddToAgendaVisitors).performClick();
        Intent intent = nextStarted(home);
        // The visitors activity is built from the started intent, which must carry enough for it
        // to list both visitors.
        ActivityAddToAgendaVisitors visitors = Robolectric.buildActivity(ActivityAddToAgendaVisitors.class, intent).setup().get();
        ListView list = visitors.findViewById(R.id.listViewAddToAgendaVisitors);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Zeynep Kaya", text(list.getAdapter().getView(0, null, list), R.id.textViewPeopleFullName));
        // The subtitle joins two values with " | ".
        assertEquals("Acme Mobile | Tester", text(list.getAdapter().getView(1, null, list), R.id.textViewPeopleSubTitle));
    }

    @Test
    public void theVisitorsStoredRatingIsShownAndNotSentAgain() throws Exception {
        // A rating of 4 is stored for visitor 1 before the session opens, so the screen must show
        // that value.
        ask("insert_session_rating.php", "{\"session_id\":1,\"visitor_id\":1,\"point\":4}");
        openSession(0, 0);
        assertEquals(4f, ((RatingBar) home.findViewById(R.id.ratingBarSession)).getRating(), 0);
        // Waits for every request the app has queued, so a late rating call would already be in
        // the log. split gives one more piece than there are occurrences, so 2 pieces means a
        // single call.
        waitForTheAppsRequests();
        // the one vote is the visitor's own, sent above
        assertEquals(requests(), 2, requests().split("insert_session_rating").length);
    }

    @Test
    public void aSpeakerAndACompanyOfTheSessionOpenTheirDetails() throws Exception {
        // The second session's layout has three children: a speaker row at 0 and a company row at
        // 2, and both are clickable.
        ViewGroup speakers = (ViewGroup) openSession(0, 1);
        assertEquals(3, speakers.getChildCount());
        assertEquals("Mark Stone", ((TextView) speakers.getChildAt(0)).getText().toString());
        assertEquals("Acme Mobile", ((TextView) speakers.getChildAt(2)).getText().toString());

        speakers.getChildAt(0).performClick();
        // A speaker row opens ActivitySpeakerDetail with the speaker's name, title and biography.
        Activity speaker = Robolectric.buildActivity(ActivitySpeakerDetail.class, nextStarted(home)).setup().get();
        assertEquals("Mark Stone", text(speaker, R.id.textViewSpeakerFullName));
        assertEquals("Engineer, Beacon Labs", text(speaker, R.id.textViewSpeakerTitle));
        assertEquals("Mark works on beacons and indoor maps.", text(speaker, R.id.textViewSpeakerDescription));

        speakers.getChildAt(2).performClick();
        Intent open = nextStarted(home);
        // The controller is kept so the same instance can later be paused, stopped and have its
        // state saved.
        ActivityController<ActivitySpeakerDetail> company = Robolectric.buildActivity(ActivitySpeakerDetail.class, open).setup();
        assertEquals("Acme Mobile", text(company.get(), R.id.textViewSponsorName));
        assertEquals("info@acme.example", text(company.get(), R.id.textViewSponsorEmail));
        assertEquals("Levent, Istanbul", text(company.get(), R.id.textViewSponsorAdress));

        // The process is killed in the background; a new one restores the screen from its saved state.
        Bundle saved = new Bundle();
        // Pause and stop run before saveInstanceState, in the platform's lifecycle order.
        company.pause().stop().saveInstanceState(saved);
        // Clearing the static company fields of both classes removes what a live process would
        // still hold, so the new screen must rebuild from the Bundle alone.
        ActivitySpeakerDetail.company = null;
        FragmentSponsorDetail.company = null;
        // setup(saved) creates the activity with the saved state, as a restarted process does.
        Activity restored = Robolectric.buildActivity(ActivitySpeakerDetail.class, open).setup(saved).get();
        assertEquals("Acme Mobile", text(restored, R.id.textViewSponsorName));
    }

    @Test
    public void myAgendaListsTheVisitorsSessionsAndDeletes() throws Exception {
        // Visitor 4 has two sessions in event 1's agenda. The openEvent tests use visitor 1
        // instead.
        ListView events = start(4, "John", "Smith");
        events.performItemClick(null, 0, 0);
        // Menu group 0, child 1 is My agenda.
        tap((ExpandableListView) waitFor(R.id.listViewEventHome), 0, 1);
        ListView mine = (ListView) waitFor(R.id.listViewMyAgenda);
        // getChildCount counts laid-out rows, so this wait also covers the list being drawn.
        waitUntil("the two rows", () -> mine.getChildCount() == 2);
        assertEquals("Opening keynote", text(mine.getChildAt(0), R.id.textViewMyAgendaTitle));
        assertEquals("Mark Stone", text(mine.getChildAt(1), R.id.textViewMyAgendaSpeakers));
        assertEquals(View.GONE, home.findViewById(R.id.textViewMyAgendaError).getVisibility());

        // Deleting the first row leaves the other session. The server's agenda for visitor 4 then
        // begins with session id 3.
        mine.getChildAt(0).findViewById(R.id.deleteSession).performClick();
        waitUntil("one row", () -> mine.getChildCount() == 1);
        assertEquals("Indoor positioning with beacons", text(mine.getChildAt(0), R.id.textViewMyAgendaTitle));
        assertEquals(3, ask("get_agenda_all.php", "{\"visitor_id\":4,\"event_id\":1}").getJSONArray("agendas").getJSONObject(0).getInt("id"));

        mine.getChildAt(0).findViewById(R.id.deleteSession).performClick();
        // When the last row goes, the list shows the empty text instead.
        waitUntil("the empty text", () -> home.findViewById(R.id.textViewMyAgendaError).getVisibility() == View.VISIBLE);
        assertEquals("Your agenda is empty.", text(home, R.id.textViewMyAgendaError));
        assertEquals(0, ask("get_agenda_all.php", "{\"visitor_id\":4,\"event_id\":1}").getJSONArray("agendas").length());
    }

    @Test
    public void twoDeletesTappedTogetherRemoveBothSessions() throws Exception {
        ListView events = start(4, "John", "Smith");
        events.performItemClick(null, 0, 0);
        tap((ExpandableListView) waitFor(R.id.listViewEventHome), 0, 1);
        ListView mine = (ListView) waitFor(R.id.listViewMyAgenda);
        waitUntil("the two rows", () -> mine.getChildCount() == 2);
        // Both deletes are clicked before any answer returns, while the second row is still at
        // position 1. Both must reach the server.
        mine.getChildAt(0).findViewById(R.id.deleteSession).performClick();
        mine.getChildAt(1).findViewById(R.id.deleteSession).performClick();
        waitUntil("the empty text", () -> home.findViewById(R.id.textViewMyAgendaError).getVisibility() == View.VISIBLE);
        assertEquals(0, ask("get_agenda_all.php", "{\"visitor_id\":4,\"event_id\":1}").getJSONArray("agendas").length());
    }

    @Test
    public void sponsorsWhileTheServerIsDownShowTheErrorText() {
        // From here the server answers the sponsor script with 503, so the fragment's request
        // fails.
        down("/ws/get_event_sponsor.php");
        // Group 2, child 0 of the event menu is Sponsors.
        tap(openEvent(0), 2, 0);
        waitUntil("the error text", () -> home.findViewById(R.id.textViewSponsorError).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sponsorsAreGroupedByTypeAndTheDetailOpensWebMailAndPhone() {
        tap(openEvent(0), 2, 0);
        ExpandableListView sponsors = (ExpandableListView) waitFor(R.id.expandableListViewSponsor);
        waitUntil("the sponsors", () -> sponsors.getExpandableListAdapter() != null);
        // Sponsors are grouped by type into two groups.
        assertEquals(2, sponsors.getExpandableListAdapter().getGroupCount());
        assertEquals("Gold sponsors", text(sponsors.getExpandableListAdapter().getGroupView(0, false, null, sponsors), R.id.textViewSponsorGroupTitle));
        assertEquals("Beacon Labs", childText(sponsors, 1, 0, R.id.textViewSponsorChildTitle));
        // Expanded first, since getFlatListPosition counts only the children of expanded groups.
        tap(sponsors, 0, -1);
        tap(sponsors, 0, 0);
        View detail = waitFor(R.id.textViewSponsorName);
        assertEquals("Acme Mobile", ((TextView) detail).getText().toString());

        // Each contact line starts its own intent: a web view, a chooser wrapping ACTION_SEND, and
        // a call.
        home.findViewById(R.id.textViewSponsorWebPage).performClick();
        Intent web = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://company.example/acme", web.getDataString());
        home.findViewById(R.id.textViewSponsorEmail).performClick();
        // The mail intent arrives inside a chooser, so the send intent is read from EXTRA_INTENT.
        Intent mail = nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        home.findViewById(R.id.textViewSponsorPhone).performClick();
        Intent call = nextStarted(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+902125550101", call.getDataString());
    }

    @Test
    public void mapRegisterWebsiteAndLogoFireTheirIntents() {
        ExpandableListView menu = openEvent(0);
        // Menu group 0, child 2 starts navigation to the event's coordinates.
        tap(menu, 0, 2);
        assertEquals("google.navigation:q=41.0445,28.9877", nextStarted(home).getDataString());
        tap(menu, 2, 1);
        assertEquals("http://company.example/summit/register", nextStarted(home).getDataString());
        tap(menu, 2, 2);
        assertEquals("http://company.example/summit", nextStarted(home).getDataString());
        // The top bar's logo opens a fixed link.
        home.findViewById(R.id.imageViewTobBarBrisaro).performClick();
        assertEquals("http://company.example", nextStarted(home).getDataString());

        // An event with no register URL has no Register row: its Website row is the second one.
        home.onBackPressed();
        // Back returns to the event list, which is found again through waitFor.
        ListView events = (ListView) waitFor(R.id.listViewEvents);
        events.performItemClick(null, 1, 1);
        ExpandableListView other = (ExpandableListView) waitFor(R.id.listViewEventHome);
        // The second event has no register URL, so group 2 has only two rows and Website moves up
        // to index 1.
        assertEquals(2, other.getExpandableListAdapter().getChildrenCount(2));
        assertEquals("Website", childText(other, 2, 1, R.id.textEventChildTitle));
        tap(other, 2, 1);
        assertEquals("http://company.example/cloud", nextStarted(home).getDataString());

        // On a phone with no browser nothing opens, and the screen stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that nothing resolves. The test passes only if the app handles that, starts nothing and
        // keeps the menu shown.
        tap(other, 2, 1);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(other.isShown());
    }

    @Test
    public void aSessionOfAnotherDayHidesTheRatingAndNoVisitorsOpenNothing() {
        // Group 1, child 1 is the panel in the second time slot, a session on another day.
        openSession(1, 1);
        assertEquals("Panel: mobile payments", text(home, R.id.textViewSessionDetailTitle));
        // The rating bar layout is hidden for a session that is not on today.
        assertEquals(View.GONE, home.findViewById(R.id.ratingBarSessionLayout).getVisibility());
        assertEquals("No visitor has added this session to their agenda yet.", text(home, R.id.textViewAddToAgendaVisitors));
        home.findViewById(R.id.layoutAddToAgendaVisitors).performClick();
        // With no visitors listed, the tap starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The first event's day as the app writes it: it runs today. */
    private static String today() {
        // The pattern gives the day without a leading zero, the full month name, a four-digit year
        // and the weekday name. Locale.ENGLISH keeps it the same whatever the device locale.
        return new SimpleDateFormat("d MMMM yyyy EEEE", Locale.ENGLISH).format(new Date());
    }

    /**
     * An overload of AppTestCase's View-based text, for an Activity root.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
