/*
 * Shows the leaderboard for the event held in the static event_id, one row per entry with the
 * visitor's circular profile picture, full name and total score. onCreateView wires a
 * swipe-to-refresh list and starts readJsonAsynTask. Its callback parses the "leaderboard" array
 * into leaderBoards and calls setUpAdapter to show them through a new AdapterLeaderBoard. Pulling
 * down repeats the same request.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisaro.eventapple.helper.CircleTransform;
import com.brisaro.eventapple.helper.JsonReadTaskBase;
import com.brisaro.eventapple.helper.JsonReadTaskListener;
import com.brisaro.eventapple.helper.MyFragment;
import com.brisaro.eventapple.model.LeaderBoard;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentGameLeaderBoard extends Fragment implements MyFragment, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listViewLeaderBoard;
    private ArrayList<LeaderBoard> leaderBoards;
    private AdapterLeaderBoard adapter;
    /**
     * Static and not taken from arguments, so it must be set before the view is created; every
     * request reads its current value, which defaults to 0.
     */
    public static int event_id;

    public FragmentGameLeaderBoard() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leader_board, container,
                false);

        listViewLeaderBoard = (ListView) rootView.findViewById(R.id.listViewLeaderBoard);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        // Spinner travels from 200 px above the top to a ninth of the screen height, such as 2400
        // / 9 = 266 px.
        swipeRefreshLayout.setProgressViewOffset(false, -200, height / 9);

        // The first load starts once the list and swipe layout are assigned.
        readJsonAsynTask();

        return rootView;
    }

    @Override
    public void onRefresh() {
        readJsonAsynTask();
    }

    @Override
    public void readJsonAsynTask() {

        // Turned on here and cleared inside the reply callback.
        swipeRefreshLayout.setRefreshing(true);

        try {
            JSONObject json = new JSONObject();
            // The event id is the only field the server receives.
            json.put("event_id", event_id);

            // Read the leaderboard from remote server
            JsonReadTaskBase jsonReadTaskBase = new JsonReadTaskBase(json);
            jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener() {
                @Override
                public void successCallBack(String jsonResult) {

                    // Cleared before parsing, so a reply that fails to parse still stops the
                    // indicator.
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        int success = jsonObject.getInt("success");
                        // A fresh list per reply; if success is not 1 it stays empty and the list
                        // shows no rows.
                        leaderBoards = new ArrayList<LeaderBoard>();

                        if (success == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("leaderboard");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                leaderBoards.add(new LeaderBoard().parseJsonObject(jsonArray.getJSONObject(i)));
                            }
                        }

                        // Any parse failure skips this, leaving the previous adapter on screen.
                        setUpAdapter();
                    } catch (Exception e) {
                    }
                }
            });
            // The base URL string resource plus "get_leaderboard.php".
            jsonReadTaskBase.execute(this.getResources().getString(R.string.lk_web_service_url_base) + "get_leaderboard.php");
        } catch (Exception e) {
        }
    }

    @Override
    public void setUpAdapter() {
        // A new adapter over the list just built replaces the old one.
        adapter = new AdapterLeaderBoard(getActivity(), R.id.listViewLeaderBoard, leaderBoards);
        listViewLeaderBoard.setAdapter(adapter);
    }

    private static class AdapterLeaderBoard extends ArrayAdapter<LeaderBoard> {
        private final ArrayList<LeaderBoard> list;
        /**
         * Reassigned on every getView call to the holder of the row being bound.
         */
        private ViewHolder holder;
        private Activity activity;

        public AdapterLeaderBoard(Activity activity, int textViewResourceId,
                                  ArrayList<LeaderBoard> list) {
            super(activity, textViewResourceId, list);
            this.list = list;
            this.activity = activity;
        }

        public static class ViewHolder {
            ImageView imageViewProfilePicture;
            TextView textViewFullName, textViewTotalScore;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Rows are inflated once and then recycled, with child views cached in a holder stored
            // as the view's tag.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_leaderboard, null);
                holder = new ViewHolder();
                holder.textViewFullName = (TextView) v.findViewById(R.id.textViewFullName);
                holder.textViewTotalScore = (TextView) v.findViewById(R.id.textViewTotalScore);
                holder.imageViewProfilePicture = (ImageView) v.findViewById(R.id.imageViewProfilePicture);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            LeaderBoard leaderBoard = list.get(position);
            // Name and surname joined by a single space.
            holder.textViewFullName.setText(leaderBoard.getVisitor().getName() + " " + leaderBoard.getVisitor().getSurname());
            // Concatenating with an empty string turns the total into text; a bare int passed to
            // setText would be taken as a string resource id.
            holder.textViewTotalScore.setText(leaderBoard.getTotal() + "");

            // getContext() is the activity given to the adapter. Picasso loads the visitor's
            // image, applies CircleTransform and cancels any earlier request for the same
            // ImageView, so a recycled row does not show an old picture.
            Picasso.with(getContext())
                    .load(leaderBoard.getVisitor().getImage())
                    .transform(new CircleTransform())
                    .into(holder.imageViewProfilePicture);

            // Name in the regular face and score in the light face, loaded from assets.
            holder.textViewFullName.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bentonsans-regular.ttf"));
            holder.textViewTotalScore.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bentonsans_light.ttf"));
            return v;
        }
    }
}
