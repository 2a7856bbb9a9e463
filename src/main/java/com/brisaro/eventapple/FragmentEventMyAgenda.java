/*
 * Shows the visitor's saved sessions for one event in a swipe-to-refresh list, and lets each row
 * remove its session from that agenda on the server. onCreateView reads the event id from the
 * arguments set by newInstance, wires the views and starts readJsonAsynTask. The reply is parsed
 * into the sessions field, and setUpAdapter builds a fresh AdapterMyAgenda over that list. The
 * adapter keeps a reference back to the fragment, so a confirmed delete can call remove on the
 * shared list and then setUpAdapter again. Tapping a row replaces the tab container with the
 * detail fragment for that session and adds the change to the back stack.
 */
package com.brisaro.eventapple;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class FragmentEventMyAgenda extends Fragment implements MyFragment, SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    /**
     * Event whose agenda is fetched; copied from the arguments in onCreateView and sent with every
     * request.
     */
    private int event_id;

    private ProgressBar progressBarMyAgenda;
    private TextView textViewMyAgendaError;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listViewMyAgenda;
    /**
     * Holds the sessions from the latest parsed reply and is null until then. The same list object
     * is handed to the adapter, so removing an entry here changes what the list view shows.
     */
    private ArrayList<Session> sessions;
    private AdapterMyAgenda adapter;

    public FragmentEventMyAgenda() {
    }

    /**
     * Use this to create the fragment: onCreateView reads "event_id" from these arguments. A
     * fragment built with the plain constructor has no arguments, so getArguments() returns null
     * and that read throws.
     */
    public static FragmentEventMyAgenda newInstance(int event_id) {
        FragmentEventMyAgenda fragment = new FragmentEventMyAgenda();

        Bundle args = new Bundle();
        args.putInt("event_id", event_id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myagenda, container,
                false);

        // Re-read on every view creation, so the id survives the fragment being recreated from its
        // saved arguments.
        event_id = this.getArguments().getInt("event_id");

        progressBarMyAgenda = (ProgressBar) rootView.findViewById(R.id.progressBarMyAgenda);
        listViewMyAgenda = (ListView) rootView.findViewById(R.id.listViewMyAgenda);
        listViewMyAgenda.setOnItemClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        textViewMyAgendaError = (TextView) rootView.findViewById(R.id.textViewMyAgendaError);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // The refresh spinner starts 200 px above the top and settles at a ninth of the screen
        // height; on a 1920 px tall display it stops at 1920 / 9 = 213 px.
        swipeRefreshLayout.setProgressViewOffset(false, -200, height / 9);

        // The first load starts as soon as the views exist, so the progress bar, swipe layout and
        // error text must be assigned above this call.
        readJsonAsynTask();
        textViewMyAgendaError.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans-regular.ttf"));
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // sessions is the adapter's list, so position maps straight to the tapped Session; the
        // detail fragment takes this one's place in containerTab1 and Back returns here.
        getFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.containerTab1,
                        FragmentEventAgendaDetail.newInstance(sessions
                                .get(position).getId()),
                        "FragmentEventAgendaDetail").addToBackStack(null)
                .commit();
    }

    @Override
    public void onRefresh() {
        readJsonAsynTask();
    }

    @Override
    public void readJsonAsynTask() {
        // The swipe indicator is switched on here and off again at the end of this method, once
        // the request has been started, not when its reply is handled.
        swipeRefreshLayout.setRefreshing(true);

        try {
            progressBarMyAgenda.setVisibility(View.VISIBLE);

            JSONObject json = new JSONObject();
            // The request body pairs the visitor id from MyAccount with this fragment's event id.
            json.put("visitor_id", new MyAccount().getId(getActivity()));
            json.put("event_id", event_id);

            // Read the visitor's agenda from remote server
            JsonReadTaskBase jsonReadTaskBase = new JsonReadTaskBase(json);
            jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener() {

                @Override
                public void successCallBack(String jsonResult) {

                    try {
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        int success = jsonObject.getInt("success");
                        // Each reply gets a fresh list; if success is not 1 it stays empty, and
                        // setUpAdapter then shows the error text as the empty-state message.
                        sessions = new ArrayList<Session>();

                        if (success == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("agendas");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                sessions.add(new Session().parseJsonObject(jsonArray.getJSONObject(i)));
                            }
                        }

                        setUpAdapter();
                    } catch (Exception e) {
                        // A malformed reply or a missing key lands here: the progress bar is
                        // hidden and the error text shown, while the adapter from any earlier load
                        // stays in place.
                        progressBarMyAgenda.setVisibility(View.GONE);
                        textViewMyAgendaError.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The endpoint is the base URL string resource with "get_agenda_all.php" appended.
            jsonReadTaskBase.execute(this.getResources().getString(R.string.lk_web_service_url_base) + "get_agenda_all.php");
        } catch (Exception e) {
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setUpAdapter() {

        // Called only after sessions has been filled or shrunk. It builds a new adapter each time
        // rather than updating the old one, and the error text doubles as the message for an empty
        // list.
        progressBarMyAgenda.setVisibility(View.GONE);
        adapter = new AdapterMyAgenda(getActivity(),
                FragmentEventMyAgenda.this, R.id.listViewMyAgenda, sessions);
        listViewMyAgenda.setAdapter(adapter);
        if (sessions.size() > 0) {
            textViewMyAgendaError.setVisibility(View.GONE);
        } else {
            textViewMyAgendaError.setVisibility(View.VISIBLE);
        }
    }

    private void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Called by the adapter after the server confirms a delete. The index must lie in 0..size-1,
     * otherwise ArrayList throws.
     */
    final void remove(int index) {
        sessions.remove(index);
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds one Session per row and runs the delete button's server call. It keeps the fragment so
     * that a confirmed delete can update the fragment's list and adapter.
     */
    static class AdapterMyAgenda extends ArrayAdapter<Session> {
        private final ArrayList<Session> list;
        /**
         * Reassigned on every getView call, so it only refers to the row currently being bound.
         */
        private ViewHolder holder;
        Activity activity;
        FragmentEventMyAgenda fragmentEventMyAgenda;

        public AdapterMyAgenda(Activity activity,
                               FragmentEventMyAgenda fragmentEventMyAgenda, int textViewResourceId,
                               ArrayList<Session> list) {
            super(activity, textViewResourceId, list);
            this.list = list;
            this.activity = activity;
            this.fragmentEventMyAgenda = fragmentEventMyAgenda;
        }

        public static class ViewHolder {
            TextView textViewMyAgendaTitle, textViewMyAgendaSpeakers;
            Button deleteSession;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A row is inflated only when no recycled view is offered; the holder caches its child
            // views in the view's tag so rebinding skips findViewById.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_myagenda, null);
                holder = new ViewHolder();
                holder.textViewMyAgendaTitle = (TextView) v.findViewById(R.id.textViewMyAgendaTitle);
                holder.textViewMyAgendaSpeakers = (TextView) v.findViewById(R.id.textViewMyAgendaSpeakers);
                holder.deleteSession = (Button) v.findViewById(R.id.deleteSession);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            final Session session = list.get(position);
            // A null title is shown as blank so a recycled row does not keep the previous
            // session's title.
            if (session.getSession_text().getTitle() != null) {
                holder.textViewMyAgendaTitle.setText(session
                        .getSession_text().getTitle());
            } else {
                holder.textViewMyAgendaTitle.setText("");
            }

            holder.textViewMyAgendaSpeakers.setText(Util.toSpeakerString(session.getSession_speakers()));
            // The listener is set on every bind because a recycled row's button would otherwise
            // still delete the session it showed before; setOnClickListener replaces the old
            // listener.
            holder.deleteSession.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("visitor_id", new MyAccount().getId(activity));
                        // The delete request names the visitor and the captured session's id.
                        json.put("session_id", session.getId());

                        // Delete the session from the visitor's agenda on remote server
                        JsonReadTaskBase jsonReadTaskBase = new JsonReadTaskBase(json);
                        jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener() {

                            @Override
                            public void successCallBack(String jsonResult) {

                                try {
                                    JSONObject jsonObject = new JSONObject(jsonResult);
                                    int success = jsonObject.getInt("success");

                                    // Only a reply with success equal to 1 changes the list; any
                                    // other reply leaves the row in place.
                                    if (success == 1) {
                                        // The row's position may have changed since it was bound.
                                        fragmentEventMyAgenda.remove(fragmentEventMyAgenda.sessions.indexOf(session));
                                        // Rebuilding the adapter re-runs the empty check, so
                                        // deleting the last session shows the error text.
                                        fragmentEventMyAgenda.setUpAdapter();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // The delete endpoint is the same base URL with "delete_agenda.php"
                        // appended.
                        jsonReadTaskBase.execute(activity.getResources().getString(R.string.lk_web_service_url_base) + "delete_agenda.php");
                    } catch (Exception e) {
                    }
                }
            });

            // Title in the regular face, speakers in the light face, both loaded from assets on
            // each bind.
            holder.textViewMyAgendaTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bentonsans-regular.ttf"));
            holder.textViewMyAgendaSpeakers.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bentonsans_light.ttf"));
            return v;
        }
    }
}
