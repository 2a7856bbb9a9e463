/*
 * Fetches sessions from get_nearby_sessions.php for the current beacon id, center id and account
 * abbr, and shows them in a swipe-to-refresh list. onCreateView reads event_id and center_id from
 * the arguments set by newInstance and starts readJsonAsynTask. Its callback parses the reply into
 * sessions, and setUpAdapter puts a new AdapterNearbyActivity over that list. Tapping a row opens
 * that session's detail fragment in containerTab1 and adds it to the back stack. The text_info
 * view appears when the reply has no sessions, is not a success or cannot be parsed.
 */
package com.brisaro.eventapple;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brisaro.eventapple.helper.JsonReadTaskBase;
import com.brisaro.eventapple.helper.JsonReadTaskListener;
import com.brisaro.eventapple.helper.MyFragment;
import com.brisaro.eventapple.helper.Util;
import com.brisaro.eventapple.model.MyAccount;
import com.brisaro.eventapple.model.Session;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FragmentEventNearbyActivity extends Fragment implements MyFragment, SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    /**
     * Static, so one value is shared by every instance. It is read while each request is built, so
     * it must hold the wanted beacon before readJsonAsynTask or onRefresh runs; it defaults to 0.
     */
    public static int indoorpin_beacon_id;

    /**
     * Holds the most recently started request; each load replaces it.
     */
    private JsonReadTaskBase jsonReadTaskBase;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listViewNearbyActivity;
    private TextView text_info;

    private ArrayList<Session> sessions;
    private AdapterNearbyActivity adapter;
    private int event_id, center_id;

    public FragmentEventNearbyActivity() {
    }

    /**
     * onCreateView reads both ids from these arguments; without them getArguments() is null and
     * the read throws.
     */
    public static FragmentEventNearbyActivity newInstance(int event_id, int center_id) {
        FragmentEventNearbyActivity fragment = new FragmentEventNearbyActivity();

        Bundle args = new Bundle();
        args.putInt("event_id", event_id);
        args.putInt("center_id", center_id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_nearby_activity, container,
                false);

        event_id = this.getArguments().getInt("event_id");
        center_id = this.getArguments().getInt("center_id");

        listViewNearbyActivity = (ListView) rootView.findViewById(R.id.listViewNearbyActivity);
        listViewNearbyActivity.setOnItemClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        text_info = (TextView) rootView.findViewById(R.id.text_info);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // Spinner offset as in the other list fragments: from 200 px above the top down to a ninth
        // of the screen height, for example 1280 / 9 = 142 px.
        swipeRefreshLayout.setProgressViewOffset(false, -200, height / 9);

        // Started only after every view it touches has been assigned above.
        readJsonAsynTask();
        return rootView;
    }


    @Override
    public void onRefresh() {
        readJsonAsynTask();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // sessions backs the current adapter, so position picks the tapped Session.
        getFragmentManager().beginTransaction().replace(R.id.containerTab1,
                FragmentEventAgendaDetail.newInstance(sessions.get(position).getId()),
                "FragmentEventAgendaDetail").addToBackStack(null).commit();
    }


    @Override
    public void readJsonAsynTask() {
        // Switched on here and cleared inside the reply callback.
        swipeRefreshLayout.setRefreshing(true);

        try {
            JSONObject json = new JSONObject();
            json.put("indoorpin_beacon_id", indoorpin_beacon_id);
            json.put("center_id", center_id);
            // The body carries the static beacon id, this fragment's center id and the abbr from
            // MyAccount.
            json.put("abbr", new MyAccount().getAbbr(getActivity()));

            // Read nearby sessions from remote server
            jsonReadTaskBase = new JsonReadTaskBase(json);
            jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener() {
                @Override
                public void successCallBack(String jsonResult) {
                    // Cleared before parsing, so the indicator stops whether or not the reply can
                    // be read.
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        int success = jsonObject.getInt("success");
                        // A fresh list per reply; it stays empty when success is not 1.
                        sessions = new ArrayList<Session>();

                        if (success == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("sessions");
                            // An empty "sessions" array shows the info text, a non-empty one hides
                            // it.
                            if (jsonArray.length() > 0) {
                                text_info.setVisibility(View.GONE);
                            } else {
                                text_info.setVisibility(View.VISIBLE);
                            }
                            for (int i = 0; i < jsonArray.length(); i++)
                                sessions.add(new Session().parseJsonObject(jsonArray.getJSONObject(i)));
                        } else {
                            // A non-success reply leaves the list empty and shows the info text.
                            text_info.setVisibility(View.VISIBLE);
                        }
                        setUpAdapter();

                    } catch (Exception e) {
                        // On a parse failure the info text is shown and the adapter from any
                        // earlier load is kept.
                        text_info.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The base URL string resource plus "get_nearby_sessions.php".
            jsonReadTaskBase.execute(this.getResources().getString(R.string.lk_web_service_url_base) + "get_nearby_sessions.php");
        } catch (Exception e) {
        }
    }

    @Override
    public void setUpAdapter() {
        // Each load builds a new adapter over the new list rather than updating the old one.
        adapter = new AdapterNearbyActivity(getActivity(), this, R.id.listViewMyAgenda, sessions);
        listViewNearbyActivity.setAdapter(adapter);
    }

    /**
     * Binds one Session per row, showing its title, time span and speakers, with the same
     * view-recycling scheme as the agenda adapter.
     */
    private static class AdapterNearbyActivity extends ArrayAdapter<Session> {
        private final ArrayList<Session> list;
        private ViewHolder holder;
        private Activity activity;
        private FragmentEventNearbyActivity fragmentEventNearbyActivity;

        public AdapterNearbyActivity(Activity activity, FragmentEventNearbyActivity fragmentEventNearbyActivity, int textViewResourceId,
                                     ArrayList<Session> list) {
            super(activity, textViewResourceId, list);
            this.list = list;
            this.activity = activity;
            this.fragmentEventNearbyActivity = fragmentEventNearbyActivity;
        }

        public static class ViewHolder {
            TextView textViewMyAgendaTitle, textViewMyAgendaSpeakers, textViewSessionClock;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A new row is inflated only when no recycled view is offered; its child views are
            // cached in a holder stored as the view's tag.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_nearby_activity, null);
                holder = new ViewHolder();
                holder.textViewMyAgendaTitle = (TextView) v.findViewById(R.id.textViewMyAgendaTitle);
                holder.textViewMyAgendaSpeakers = (TextView) v.findViewById(R.id.textViewMyAgendaSpeakers);
                holder.textViewSessionClock = (TextView) v.findViewById(R.id.textViewSessionClock);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();

            }

            Session session = list.get(position);
            // The title is set as returned by the session, with no fallback for a missing value.
            holder.textViewMyAgendaTitle.setText(session.getSession_text().getTitle());
            // Start and end times are each formatted by Util.toTimeString and joined with a
            // hyphen.
            holder.textViewSessionClock.setText(Util.toTimeString(session.getStart_time()) + "-" + Util.toTimeString(session.getEnd_time()));
            holder.textViewMyAgendaSpeakers.setText(Util.toSpeakerString(session.getSession_speakers()));
            // Title uses the regular face; speakers and clock use the light face.
            holder.textViewMyAgendaTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bentonsans-regular.ttf"));
            holder.textViewMyAgendaSpeakers.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bentonsans_light.ttf"));
            holder.textViewSessionClock.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bentonsans_light.ttf"));
            return v;
        }

    }
}
