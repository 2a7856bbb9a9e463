/*
 * Shows the details of one agenda session and lets the visitor rate it, add it to their agenda,
 * open the list of visitors who added it, and open a speaker or company page. onCreateView binds
 * the views and sends a JSON request to get_event_session.php. Its callback fills the session and
 * visitors fields and then calls setUpAdapter to fill the views. The rating listener, the
 * add-to-agenda button and the speaker labels all read session, so they act on the loaded data.
 * The visitor list and the chosen speaker or company are handed to the next screen through static
 * fields, not Intent extras, before that activity starts.
 */
package com.brisaro.eventapple;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brisaro.eventapple.helper.JsonReadTaskBase;
import com.brisaro.eventapple.helper.JsonReadTaskListener;
import com.brisaro.eventapple.helper.Util;
import com.brisaro.eventapple.model.Company;
import com.brisaro.eventapple.model.MyAccount;
import com.brisaro.eventapple.model.Session;
import com.brisaro.eventapple.model.SessionSpeaker;
import com.brisaro.eventapple.model.Speaker;
import com.brisaro.eventapple.model.Visitor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick serves the add button, the visitors layout and every speaker label built in
 * setUpAdapter, told apart first by view id and then by tag.
 */
public class FragmentEventAgendaDetail extends Fragment implements View.OnClickListener{

	private RatingBar ratingBarSession;
	private LinearLayout ratingBarSessionLayout;
	private TextView textViewRatinBarSession,textViewRationBarTitle;
	private TextView textViewSessionDetailTitle,textViewSessionDetailDescription ;
	private TextView textViewSessionDetailTime,textViewSessionDetailHall,textViewAddToAgendaVisitors;
	private LinearLayout layoutAddToAgendaVisitors,textViewSessionDetailSpeakerLayout  ;
	private Button buttonAddAgenda;
	/**
	 * Read back from the fragment arguments in onCreateView and sent as "id" in the load request.
	 */
	private int session_id;
	/**
	 * Stays null until the load callback gets a response whose success field is 1.
	 */
	private Session session;
	/**
	 * Replaced with a new list on every parsed load response, so it is empty rather than null when
	 * success is not 1.
	 */
	private ArrayList<Visitor> visitors;
	/**
	 * Holds only the load task; the rating and add-to-agenda requests use their own local tasks.
	 */
	private JsonReadTaskBase jsonReadTaskBase;
	
	
	/**
	 * Stores the id in the arguments Bundle under "session_id", the key onCreateView reads, so the
	 * framework keeps it when it recreates the fragment.
	 */
	public static FragmentEventAgendaDetail newInstance(int session_id) {
		FragmentEventAgendaDetail fragment = new FragmentEventAgendaDetail();
	    Bundle args = new Bundle();
	    args.putInt("session_id", session_id);
	    fragment.setArguments(args);
	    return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_event_agenda_detail, container, false);
		// Shows the default action bar and hides the search bar through static views held by
		// ActivityHome.
		ActivityHome.default_action_bar.setVisibility(View.VISIBLE);
		ActivityHome.action_search_layout.setVisibility(View.GONE);
		session_id=getArguments().getInt("session_id");
		
		ratingBarSession=(RatingBar) rootView.findViewById(R.id.ratingBarSession);
		ratingBarSessionLayout=(LinearLayout) rootView.findViewById(R.id.ratingBarSessionLayout);
		// This resource flag sets only the starting visibility; setUpAdapter later sets it again
		// from the session date alone.
		if(getResources().getBoolean(R.bool.lk_session_rating_visibility)){
			ratingBarSessionLayout.setVisibility(View.VISIBLE);
		}else{
			ratingBarSessionLayout.setVisibility(View.GONE);
		}
		textViewRatinBarSession=(TextView) rootView.findViewById(R.id.textViewRatinBarSession);
		textViewRationBarTitle=(TextView) rootView.findViewById(R.id.textViewRationBarTitle);
		textViewAddToAgendaVisitors=(TextView) rootView.findViewById(R.id.textViewAddToAgendaVisitors);
		
		//visitor
		layoutAddToAgendaVisitors=(LinearLayout) rootView.findViewById(R.id.layoutAddToAgendaVisitors);
		layoutAddToAgendaVisitors.setOnClickListener(this);
		if(getResources().getBoolean(R.bool.lk_session_add_to_agenda_visitor_visibilty)){
			layoutAddToAgendaVisitors.setVisibility(View.VISIBLE);
		}else{
			layoutAddToAgendaVisitors.setVisibility(View.GONE);
		}
		
		
		textViewSessionDetailTime=(TextView) rootView.findViewById(R.id.textViewSessionDetailTime);
		textViewSessionDetailHall=(TextView) rootView.findViewById(R.id.textViewSessionDetailHall);
		textViewSessionDetailTitle=(TextView) rootView.findViewById(R.id.textViewSessionDetailTitle);
		textViewSessionDetailSpeakerLayout=(LinearLayout) rootView.findViewById(R.id.textViewSessionDetailSpeakerLayout);
		
		textViewSessionDetailDescription=(TextView) rootView.findViewById(R.id.textViewSessionDetailDescription);
		buttonAddAgenda=(Button) rootView.findViewById(R.id.buttonAddAgenda);
		buttonAddAgenda.setOnClickListener(this);
		// All views must be found before this call, because the response callback writes into them
		// through setUpAdapter.
		readJsonAsynTask();
		
		
		// Each call loads a fresh Typeface from the app's assets.
		textViewRationBarTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/bentonsans-regular.ttf"));
		textViewSessionDetailTime.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/bentonsans-regular.ttf"));
		textViewSessionDetailHall.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/bentonsans-regular.ttf"));
		textViewSessionDetailTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/bentonsans_bold.ttf"));
		textViewAddToAgendaVisitors.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/bentonsans_bold.ttf"));
		textViewSessionDetailDescription.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/bentonsans_light.ttf"));
		
		
		ratingBarSession.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Only the user's own tap is a vote; the stored rating set on load is not.
				if (!fromUser) {
					return;
				}
				try{
	    			JSONObject json=new JSONObject();
	    			json.put("session_id", session.getId());
	    			json.put("visitor_id",  new MyAccount().getId(getActivity()));
	    			// Rounds the vote down to whole stars and redraws the bar, e.g. 3.5 becomes 3.
	    			// That redraw fires this listener again with fromUser false, which the check
	    			// above ignores.
	    			ratingBar.setRating((int)rating);
	    			json.put("point", (int)rating);
		    		JsonReadTaskBase jsonReadTaskBase = new JsonReadTaskBase(json);
		    		jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener(){
						public void successCallBack(String result) {
							try{
		    					JSONObject jsonObject = new JSONObject(result);
		    					if(jsonObject.getInt("success")==1){
		    						// Shows the server's new total in parentheses, e.g. 4.2
		    						// becomes "(4.2)"; a failed or unparsable reply leaves the old
		    						// text.
		    						double total_rating=jsonObject.getDouble("total_rating");
		    						textViewRatinBarSession.setText("("+total_rating+")");
		    						
		    					}
		    				}catch(Exception e){}
		    			}
		    		});
		    		jsonReadTaskBase.execute(new String[]{getResources().getString(R.string.lk_web_service_url_base)+"insert_session_rating.php"});
		    	}catch(Exception e){}
			}
		});
		
		
		
		 return rootView;
	  }
	


	
	@SuppressLint("ResourceAsColor")
	private void setUpAdapter(){
		
		// With 3 visitors the label reads "3" followed by the second message string; with none it
		// shows the other message.
		if(visitors.size()>0){
			textViewAddToAgendaVisitors.setText(""+visitors.size()+getResources().getString(R.string.message_ad_to_agenda_visitor_number_2));
		}else
		textViewAddToAgendaVisitors.setText(getResources().getString(R.string.message_ad_to_agenda_visitor_number));
		
		textViewSessionDetailTitle.setText(session.getSession_text().getTitle());
		textViewSessionDetailDescription.setText(session.getSession_text().getDescription());
		textViewSessionDetailTime.setText(Util.toTimeString(session.getStart_time())+" - "+Util.toTimeString(session.getEnd_time()));
		textViewSessionDetailHall.setText(session.getEvent_hall().getEvent_hall_text().getTitle());
		
		
		// Both branches build the same clickable labels. A non-null company wins over the speaker,
		// and each tag is the entry's 1-based position that onClick turns back into an index.
		ArrayList<SessionSpeaker> list=session.getSession_speakers();
		if(list.size()==1){
			if(list.get(0).getCompany()!=null){
				Company company=list.get(0).getCompany();
				TextView txt=new TextView(getActivity());
				txt.setTag("1");
				txt.setOnClickListener(FragmentEventAgendaDetail.this);
				txt.setText(company.getName());
				txt.setBackgroundColor(Color.LTGRAY);
				txt.setPadding(3, 3, 3, 3);
				textViewSessionDetailSpeakerLayout.addView(txt);
			}else{
				Speaker speaker=list.get(0).getSpeaker();
				TextView txt=new TextView(getActivity());
				txt.setTag("1");
				txt.setOnClickListener(FragmentEventAgendaDetail.this);
				txt.setText(speaker.getFull_name());
				txt.setBackgroundColor(Color.LTGRAY);
				txt.setPadding(3, 3, 3, 3);
				textViewSessionDetailSpeakerLayout.addView(txt);
			}
		}else{
			for(int i=0;i< list.size();i++){
				if(list.get(i).getCompany()!=null){
					Company company=list.get(i).getCompany();
					TextView txt=new TextView(getActivity());
					txt.setTag(""+(i+1));
					txt.setOnClickListener(FragmentEventAgendaDetail.this);
					txt.setText(company.getName());
					txt.setBackgroundColor(Color.LTGRAY);
					txt.setPadding(3, 3, 3, 3);
					textViewSessionDetailSpeakerLayout.addView(txt);
				}else{
					Speaker speaker=list.get(i).getSpeaker();
					TextView txt=new TextView(getActivity());
					txt.setTag(""+(i+1));
					txt.setOnClickListener(FragmentEventAgendaDetail.this);
					txt.setText(speaker.getFull_name());
					txt.setBackgroundColor(Color.LTGRAY);
					txt.setPadding(3, 3, 3, 3);
					textViewSessionDetailSpeakerLayout.addView(txt);
				}
				// Adds a " & " label between entries but not after the last, e.g. three speakers
				// read "A & B & C". Separators have no tag or listener.
				if(i!= (list.size()-1)){
					TextView txt=new TextView(getActivity());
					txt.setText(" & ");
					txt.setPadding(3, 3, 3, 3);
					textViewSessionDetailSpeakerLayout.addView(txt);
				}
			}
		}
		
		// my_point and total_point were copied onto session in the load callback.
		ratingBarSession.setRating((float)session.getMy_point());
		textViewRatinBarSession.setText("("+session.getTotal_point()+")");
		
		// Compares calendar days as yyyy-MM-dd strings in the device time zone, so the rating row
		// shows only on the session's own day, whatever the hour.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");  
		String now = formatter.format(new Date());
		String session_date = formatter.format(session.getDate());
		if(now.equals(session_date)){
			ratingBarSessionLayout.setVisibility(View.VISIBLE);
			
		}else{
			ratingBarSessionLayout.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Sends the session id with the visitor's id and abbr from MyAccount. The reply is parsed on
	 * callback, and any exception while building or parsing is dropped.
	 */
	private void readJsonAsynTask(){
    	try{
    		JSONObject json=new JSONObject();
    		json.put("id", session_id);
    		json.put("visitor_id",  new MyAccount().getId(getActivity()));
    		json.put("abbr",  new MyAccount().getAbbr(getActivity()));
    		jsonReadTaskBase = new JsonReadTaskBase(json);
    		jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener(){
				public void successCallBack(String result) {
					try{
    					JSONObject jsonObject = new JSONObject(result);
    					// Reset before the success check, so visitors is non-null after any reply
    					// that parses as JSON.
    					visitors=new ArrayList<Visitor>();
    					if(jsonObject.getInt("success")==1){
    						session=new Session().parseJsonObject(jsonObject.getJSONObject("session"));
    						JSONArray jsonArray=jsonObject.getJSONArray("visitors");
    						for(int i=0;i<jsonArray.length();i++){
    							visitors.add(new Visitor().parseJsonObject(jsonArray.getJSONObject(i)));
    						}
    						// Both scores are top-level fields of the reply. They are stored on
    						// session so setUpAdapter can read them from there.
    						double my_point=jsonObject.getDouble("my_point");
    						double total_point=jsonObject.getDouble("total_point");
    						session.setMy_point(my_point);
    						session.setTotal_point(total_point);
    					}
    					// Runs after every reply that parses, whether or not success is 1.
    					setUpAdapter();
    				}catch(Exception e){}
    			}
    		});
    		jsonReadTaskBase.execute(new String[]{getResources().getString(R.string.lk_web_service_url_base)+"get_event_session.php"});
    	}catch(Exception e){}
    }


	@Override
	public void onClick(View v) {
		// Speaker labels built in code have no view id set, so they fall through to the tag branch
		// below.
		int id=v.getId();
		if(id==R.id.buttonAddAgenda){
			try{
    			JSONObject json=new JSONObject();
    			json.put("session_id", session.getId());
    			json.put("visitor_id", new MyAccount().getId(getActivity()));
	    		JsonReadTaskBase jsonReadTaskBase = new JsonReadTaskBase(json);
	    		jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener(){
					public void successCallBack(String result) {
						try{
	    					JSONObject jsonObject = new JSONObject(result);
	    					if(jsonObject.getInt("success")==1){
	    						// Only a success of 1 shows a toast; any other reply does nothing
	    						// visible.
	    						Toast.makeText(getActivity(), "success", Toast.LENGTH_SHORT).show();
	    					}
	    				}catch(Exception e){}
	    			}
	    		});
	    		jsonReadTaskBase.execute(new String[]{getResources().getString(R.string.lk_web_service_url_base)+"insert_agenda.php"});
	    	}catch(Exception e){}
			
		}else if(id==R.id.layoutAddToAgendaVisitors){
			// visitors stays null until the session data has been loaded
			if(visitors!=null && visitors.size()>0){
				// The list is handed over through a static field of FragmentAddToAgendaVisitors
				// instead of an Intent extra, and must be set before the activity starts.
				FragmentAddToAgendaVisitors.visitors=visitors;
				startActivity(new Intent(getActivity(), ActivityAddToAgendaVisitors.class));
			}
			
		}else{
			// Tags run from "1" to n, so tag-1 indexes session_speakers, e.g. tag "2" opens the
			// second entry.
			int tag=Integer.parseInt((String)v.getTag());
			if(tag!=0){
				// A non-zero company_id opens the detail screen with the company object in a
				// static field and its id as an extra. Otherwise the speaker is passed the same
				// way.
				if(session.getSession_speakers().get(tag-1).getCompany_id()!=0){
					int company_id=session.getSession_speakers().get(tag-1).getCompany_id();
					ActivitySpeakerDetail.company=session.getSession_speakers().get(tag-1).getCompany();
					Intent intent=new Intent(getActivity(),ActivitySpeakerDetail.class);
					intent.putExtra("company_id", company_id);
					startActivity(intent);
				}else{
					int speaker_id=session.getSession_speakers().get(tag-1).getSpeaker_id();
					ActivitySpeakerDetail.speaker=session.getSession_speakers().get(tag-1).getSpeaker();
					Intent intent=new Intent(getActivity(),ActivitySpeakerDetail.class);
					intent.putExtra("speaker_id", speaker_id);
					startActivity(intent);
				}
			}
		}
	}
}
