/*
 * Lists event centers fetched from the get_event_centers endpoint and opens the detail screen for
 * a tapped row. The request carries the application id and the account's abbr, and a swipe gesture
 * repeats it. Parsed events are kept in event_array. When the view is recreated, for example on
 * return from the back stack, the fragment rebinds that list instead of fetching again. A tap
 * builds a FragmentEventHome from the tapped event's center, stores the event in that class's
 * static field, and replaces containerTab1 with it on the back stack. AdapterEvent renders each
 * event as a single multi-line text block plus an image.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisaro.eventapple.helper.JsonReadTaskBase;
import com.brisaro.eventapple.helper.JsonReadTaskListener;
import com.brisaro.eventapple.helper.Util;
import com.brisaro.eventapple.model.Event;
import com.brisaro.eventapple.model.MyAccount;
import com.brisaro.indoorpin.sdk.helper.IndoorPinUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEvent extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private JsonReadTaskBase jsonReadTaskBase;
    private ListView listViewEvents;
    /**
     * Null until the first reply arrives. Each reply replaces it with a new list, even before
     * success is checked.
     */
    private ArrayList<Event> event_array;
    private AdapterEvent adapter;

    private FragmentEventHome fragmentEventHome;

    private SwipeRefreshLayout swipeRefreshLayout;

    public FragmentEvent() {
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_event, container, false);

        listViewEvents = (ListView) rootView.findViewById(R.id.listViewEvents);
        listViewEvents.setOnItemClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The screen height sets the spinner's resting offset. It starts at -200 px, above the top
        // edge, and stops at one ninth of the height; a 1920 px tall display gives 213.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize( size );
        int height = size.y;

        swipeRefreshLayout.setProgressViewOffset(false, -200, height / 9);

        // A null list means nothing has been fetched yet. Otherwise the list survives the view
        // being destroyed, so it is only rebound to the new ListView.
        if (event_array == null) {

            readJsonAsynTask();

        } else {

            setUpAdapter();
        }

        return rootView;
    }

    @Override
    public void onRefresh() {

        readJsonAsynTask();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list position indexes event_array directly, which assumes the adapter is bound to
        // the same list that is current in the field.
        fragmentEventHome = FragmentEventHome.newInstance(event_array.get(position).getCenter().getAddress(),event_array.get(position).getCenter().getLat(), event_array.get(position).getCenter().getLon());

        // The tapped event is stored in the static field before the transaction is committed.
        FragmentEventHome.event = event_array.get(position);

        // Only the transaction is guarded by this if; addToBackStack lets Back restore this list.
        if(FragmentEventHome.event != null)
        getFragmentManager().beginTransaction().replace(R.id.containerTab1, fragmentEventHome, "FragmentEventHome").addToBackStack(null).commit();
    }


    private void readJsonAsynTask() {

        // The spinner is turned on here, and every outcome of the callback turns it off again.
        swipeRefreshLayout.setRefreshing(true);

        JSONObject json = new JSONObject();
        try {
            // A JSONException is swallowed, so the request is still sent with whatever fields were
            // added.
            json.put("application_id", getResources().getString(R.string.lk_application_id));
            // A fresh MyAccount is used only to read the abbr through the activity.
            json.put("abbr", new MyAccount().getAbbr(getActivity()));
        } catch (JSONException e) {
        }

        jsonReadTaskBase = new JsonReadTaskBase(json);
        jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener() {
            @Override
            public void successCallBack(String jsonResult) {

                try {

                    JSONObject jsonObject = new JSONObject(jsonResult);
                    int success = jsonObject.getInt("success");

                    event_array = new ArrayList<Event>();

                    if (success == 1) {

                        JSONArray jsonArray = jsonObject.getJSONArray("event_array");

                        // Each element is parsed into an Event in server order, so list positions
                        // match the array.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonCenterObject = jsonArray.getJSONObject(i);
                            event_array.add(new Event().parseJsonObject(jsonCenterObject));
                        }

                        // The adapter is rebuilt only on success. After a non-success reply the
                        // ListView keeps its previous adapter.
                        setUpAdapter();
                        swipeRefreshLayout.setRefreshing(false);

                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

        });
        jsonReadTaskBase.execute(getResources().getString(R.string.lk_web_service_url_base) + "get_event_centers.php");
    }

    private void setUpAdapter() {

        // The list view id is passed as the text resource; the overridden getView builds every
        // row, so ArrayAdapter never uses it.
        adapter = new AdapterEvent(getActivity(), R.id.listViewEvents, event_array);
        listViewEvents.setAdapter(adapter);
    }

    public static class AdapterEvent extends ArrayAdapter<Event> {

        private ArrayList<Event> list;
        private Activity activity;

        /**
         * -1 means no row is selected; setSelectedPosition stores the position and triggers a
         * redraw.
         */
        private int selectedPos = -1;

        public AdapterEvent(Activity context, int textViewResourceId, ArrayList<Event> list) {

            super(context, textViewResourceId, list);
            this.list = list;
            this.activity = context;
        }

        public void setSelectedPosition(int pos) {

            selectedPos = pos;

            notifyDataSetChanged();
        }

        public int getSelectedPosition() {
            return selectedPos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ViewHolder holder = null;

            // Holder pattern: a row is inflated and its children are looked up once, then the
            // views are cached in the tag for recycled rows.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_event, null);
                holder = new ViewHolder();
                holder.textViewEventTitle = (TextView) v.findViewById(R.id.textViewEventTitle);
                holder.imageViewEventImage = (ImageView) v.findViewById(R.id.imageViewEventImage);

                v.setTag(holder);

            } else {

                holder = (ViewHolder) v.getTag();
            }

            final Event event = list.get(position);

            try {

                // Title, description, start date, center name, address and tag are joined on
                // separate lines. Each is skipped when null or empty, except the center name,
                // which is always appended; so a title and tag with nothing else give
                // "title\ncenter\ntag".
                String temp = "";

                if (event.getEvent_text().getTitle() != null && !event.getEvent_text().getTitle().equals(""))
                    temp += event.getEvent_text().getTitle();

                if (event.getEvent_text().getDescription() != null && !event.getEvent_text().getDescription().equals(""))
                    temp += "\n" + event.getEvent_text().getDescription();

                if (event.getStart_date() != null && !event.getStart_date().equals("")) {

                    // The start date must match yyyy-MM-dd. A parse failure throws into the catch
                    // below and skips setText, so a recycled row keeps its previous text.
                    temp += "\n" + Util.getTurkishFormatter(activity, new SimpleDateFormat("yyyy-MM-dd").parse(event.getStart_date()));
                }

                temp += "\n" + event.getCenter().getCenter_text().getName();

                if (event.getCenter().getAddress() != null && !event.getCenter().getAddress().equals(""))
                    temp += "\n" + event.getCenter().getAddress();

                if (event.getTag() != null && !event.getTag().equals(""))
                    temp += "\n" + event.getTag();

                holder.textViewEventTitle.setText(temp);

            } catch (Exception e) {
            }

            // The bold font is loaded from assets again on every getView call.
            holder.textViewEventTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bentonsans_bold.ttf"));

            // The event's image is loaded into the row's ImageView by IndoorPinUtil, with null
            // passed as the last argument.
            IndoorPinUtil.universalImageView(activity, event.getImage(), holder.imageViewEventImage, null);

            return v;
        }

        public static class ViewHolder {

            TextView textViewEventTitle;
            ImageView imageViewEventImage;
        }
    }
}
