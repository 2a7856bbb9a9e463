/*
 * Shows the sessions of one event as an expandable list grouped by date and time slot, with a
 * search box that filters them. onCreateView reads the event id from the arguments, starts the web
 * request and attaches the tap and text listeners. The request callback parses the reply into
 * sessions, keeps that full list in sessions_tmp, and calls setUpAdapter. setUpAdapter turns
 * whatever list sessions holds into ordered group keys plus a key-to-sessions map and hands both
 * to AdapterSession, which renders them. The search and tap handlers work through static views on
 * ActivityHome, and the scroll position lives in static fields shared by every instance.
 */
package com.brisaro.eventapple;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisaro.eventapple.helper.JsonReadTaskBase;
import com.brisaro.eventapple.helper.JsonReadTaskListener;
import com.brisaro.eventapple.helper.Util;
import com.brisaro.eventapple.model.MyAccount;
import com.brisaro.eventapple.model.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentEventAgenda extends Fragment 
{	
	public FragmentEventAgenda() 
	{
	}

	/**
	 * Stores the id in the arguments Bundle, which the framework keeps when it recreates the
	 * fragment; onCreateView reads it back under the same "event_id" key.
	 */
	public static FragmentEventAgenda newInstance(int event_id)
	{
		FragmentEventAgenda fe = new FragmentEventAgenda();
		Bundle b = new Bundle();
		b.putInt("event_id", event_id);
		fe.setArguments(b);

		return fe;
	}

	private int event_id;
	private ExpandableListView expandableListViewSession;
	private ArrayList<String> listHeaderSaat;
	/**
	 * Maps each group key in listHeaderSaat to its sessions; the adapter holds these same two
	 * objects, and onChildClick indexes them with the adapter's positions, so setUpAdapter
	 * replaces both together with a new adapter.
	 */
	public HashMap<String, ArrayList<Session>> listDataChildSession;
	private JsonReadTaskBase jsonReadTaskBase;
	private ProgressBar progressBarAgenda;
	private ArrayList<Session> sessions;
	/**
	 * The full parsed list: sessions is reassigned to filtered lists, but this reference keeps the
	 * complete set that every search starts from.
	 */
	private ArrayList<Session> sessions_tmp;
	private ArrayList<Session> sessions_search;
	private AdapterSession adapter;
	/**
	 * Static, so the saved scroll position outlives this instance and is shared with any other
	 * FragmentEventAgenda; setUpAdapter reads both values and then overwrites them.
	 */
	private static int index = 0;  
	private static int top = 0; 
	private LinearLayout agenda_information_layout;
	private TextView textViewAgendaInformation;
	private TextWatcher searchWatcher;

	private RelativeLayout default_action_bar;
	private LinearLayout action_search_layout;

	/**
	 * Shows the default action bar and hides the search layout again, reversing the switch
	 * setUpAdapter makes.
	 */
	public void onBackPressed() 
	{		
		ActivityHome.default_action_bar.setVisibility(View.VISIBLE);
		ActivityHome.action_search_layout.setVisibility(View.GONE);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_event_agenda, container, false);

		// Requires creation through newInstance or other supplied arguments, since the id is read
		// only from there.
		event_id = getArguments().getInt("event_id");

		expandableListViewSession = (ExpandableListView)rootView.findViewById(R.id.expandableListViewSession);
		agenda_information_layout = (LinearLayout)rootView.findViewById(R.id.agenda_information_layout);
		textViewAgendaInformation = (TextView)rootView.findViewById(R.id.textViewAgendaInformation);
		progressBarAgenda = (ProgressBar)rootView.findViewById(R.id.progressBarAgenda);

		Typeface tf3 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/bentonsans_lightitalic.ttf");
		textViewAgendaInformation.setTypeface(tf3);

		
		
		// The request runs in the background and its result arrives later through the callback, so
		// the list stays empty until then.
		readJsonAsynTask();

		expandableListViewSession.setOnChildClickListener( new ExpandableListView.OnChildClickListener() 
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) 
			{
				// Resolved in the groups the user tapped, before clearing the search rebuilds them.
				Session session = listDataChildSession.get(listHeaderSaat.get(groupPosition)).get(childPosition);

				ActivityHome.editTextSearch.setText("");
				Util.klavyeYokEt(getActivity(), ActivityHome.editTextSearch);

				// The detail fragment replaces this one in containerTab1 and the transaction joins
				// the back stack, so Back returns here; leaving destroys this view, which removes
				// the search watcher.
				getFragmentManager().beginTransaction()
				.replace(R.id.containerTab1, FragmentEventAgendaDetail.newInstance(session.getId()),"FragmentEventAgendaDetail")
				.addToBackStack(null).commit();

				return true;
			}
		});

		// Each keystroke filters the full list from scratch, so deleting characters widens the
		// result again. The watcher goes with this view (onDestroyView).
		ActivityHome.editTextSearch.addTextChangedListener(searchWatcher = new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				try
				{
					// If the load has not finished, sessions_tmp is still null, so size() throws
					// and the catch below leaves the screen unchanged.
					sessions = sessions_tmp;
					sessions_search =  new ArrayList<Session>();

					String search_text = "";
					for (int i = 0; i < sessions.size(); i++) 
					{
						// Title and description are joined without a separator, so a match may
						// span the end of the title and the start of the description; both sides
						// are lowercased, so the test ignores case.
						search_text = sessions.get(i).getSession_text().getTitle()+sessions.get(i).getSession_text().getDescription();

						if (search_text.toLowerCase().contains(s.toString().toLowerCase())) 
						{
							sessions_search.add(sessions.get(i));
						}
					}
					sessions = sessions_search;
					setUpAdapter();		

					// The information layout appears only when no session matched the query.
					if (sessions_search.size() != 0) 
						agenda_information_layout.setVisibility(View.GONE);
					else
						agenda_information_layout.setVisibility(View.VISIBLE);
					
					// An empty query already matches every session because contains("") is true;
					// this branch also calls klavyeYokEt and rebuilds from sessions_tmp a second
					// time.
					if (s.length() == 0) 
					{
						Util.klavyeYokEt(getActivity(), ActivityHome.editTextSearch);
						sessions = sessions_tmp;
						setUpAdapter();	
					}
				}catch (Exception e) 
				{
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{
			}
			@Override
			public void afterTextChanged(Editable s) 
			{
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// editTextSearch is static on ActivityHome and outlives this view, so without removal the
		// watcher of a destroyed view would keep rebuilding its list on every keystroke.
		ActivityHome.editTextSearch.removeTextChangedListener(searchWatcher);
	}

	private void readJsonAsynTask() 
	{
		try 
		{
			JSONObject json=new JSONObject();
			// Request body is the event id plus the abbr value from MyAccount; the reply is
			// handled in successCallBack.
			json.put("event_id" , event_id);
			json.put("abbr",new MyAccount().getAbbr(getActivity()));

			jsonReadTaskBase = new JsonReadTaskBase(json);
			jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener() 
			{
				@Override
				public void successCallBack(String jsonResult) 
				{
					try 
					{
						JSONObject jsonObject = new JSONObject(jsonResult);
						// A success value other than 1, a missing key or unparsable JSON all end
						// the same way: the progress bar hides and the information layout shows.
						if(jsonObject.getInt("success") == 1) 
						{
							sessions = new ArrayList<Session>();

							JSONArray jsonArray = jsonObject.getJSONArray("sessions");
							for (int i = 0; i < jsonArray.length(); i++) 
							{
								sessions.add(new Session().parseJsonObject(jsonArray.getJSONObject(i)));
							}

							// Both fields now point to the same list; later searches reassign
							// sessions but never modify this list, so sessions_tmp stays the
							// complete set.
							sessions_tmp = sessions;

							setUpAdapter();	 		
						} 
						else
						{
							progressBarAgenda.setVisibility(View.GONE);
							agenda_information_layout.setVisibility(View.VISIBLE);
							
						}
					} 
					catch (Exception e) 
					{
						progressBarAgenda.setVisibility(View.GONE);
						agenda_information_layout.setVisibility(View.VISIBLE);
					}
				}
			});
			// The endpoint URL is the base string resource followed by the script name.
			jsonReadTaskBase.execute(getResources().getString(R.string.lk_web_service_url_base)+"get_event_session_all.php");
		} 
		catch (Exception e) 
		{
		}
	}

	/**
	 * Groups the current sessions list in its existing order: a new group starts whenever a
	 * session's key (date , start - end) differs from the previous session's, so equal keys merge
	 * only when adjacent. Example: slots X, X, Y give two groups, the first with two sessions.
	 * date_count counts date changes along the way, so dates A, A, B give 2 and A, B, A give 3.
	 */
	private void setUpAdapter() 
	{
		try 
		{
			listHeaderSaat = new ArrayList<String>();
			listDataChildSession = new HashMap<String,ArrayList<Session>>();

			String session_saat="";
			String session_date="";
			int date_count=0;
			for (int i = 0; i < sessions.size(); i++) 
			{
				String tmp=Util.toDateString(sessions.get(i).getDate())+ 
						" , " + Util.toTimeString(sessions.get(i).getStart_time())+ 
						" - "+Util.toTimeString(sessions.get(i).getEnd_time());

				if (!session_date.equals(Util.toDateString(sessions.get(i).getDate())))
				{
					session_date = Util.toDateString(sessions.get(i).getDate());
					date_count++;
				}


				if (!tmp.equals(session_saat)) 
				{
					session_saat = 
							Util.toDateString(sessions.get(i).getDate())+ 
							" , " + Util.toTimeString(sessions.get(i).getStart_time())+ 
							" - "+Util.toTimeString(sessions.get(i).getEnd_time());
					listHeaderSaat.add(session_saat);
					listDataChildSession.put(session_saat, new ArrayList<Session>());
				}
				// session_saat holds the key of the group just opened or continued, so each
				// session joins the current group.
				listDataChildSession.get(session_saat).add(sessions.get(i));
			}

			// date_count tells the adapter whether headers need the date: above 1 it shows date
			// and time, otherwise only the time.
			adapter = new  AdapterSession(getActivity(), date_count, listHeaderSaat,listDataChildSession);
			progressBarAgenda.setVisibility(View.GONE);
			expandableListViewSession.setAdapter(adapter);
		} 
		catch (Exception e) 
		{
		}
		// restore the saved scroll position, then remember the current one
		expandableListViewSession.setSelectionFromTop(index, top);
		// After restoring, the current first visible position and that row's top offset minus
		// padding are saved for the next rebuild; with no child view yet the offset falls back to
		// 0.
		index = expandableListViewSession.getFirstVisiblePosition();
		View v = expandableListViewSession.getChildAt(0);
		top = (v == null) ? 0 : (v.getTop() - expandableListViewSession.getPaddingTop());


		// Every rebuild, including one per search keystroke, switches the activity to the search
		// layout and focuses the search box; onBackPressed reverses the bar switch.
		ActivityHome.default_action_bar.setVisibility(View.GONE);
		ActivityHome.action_search_layout.setVisibility(View.VISIBLE);
		ActivityHome.editTextSearch.requestFocus();

	}




	/**
	 * Renders the group keys as headers and each group's sessions as rows, reading the header list
	 * and map it was given; ids are plain positions, so they change whenever setUpAdapter builds
	 * new data.
	 */
	public static class AdapterSession extends BaseExpandableListAdapter
	{
		private Activity activity;
		private Context _context;
		private List<String> _listDataHeader;
		private HashMap<String, ArrayList<Session>> _listDataChild;
		private int date_count;

		public AdapterSession(Activity activity,int date_count,ArrayList<String> listDataHeader,HashMap<String, ArrayList<Session>> listChildData) 
		{
			// The application context is used only to get the layout inflater; the activity is
			// kept for assets and for Util.getTurkishFormatter.
			this._context = activity.getApplicationContext();
			this.activity = activity;


			this._listDataHeader = listDataHeader;
			this._listDataChild = listChildData;
			this.date_count = date_count;
		}

		@Override
		public Object getChild(int groupPosition, int childPosititon) 
		{
			return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) 
		{
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// Rows are recycled: a view is inflated and its TextViews cached in a ViewHolder tag
			// only when convertView is null; otherwise the cached holder is reused and its texts
			// overwritten.
			if (convertView == null) 
			{
				convertView = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_session_child_layout, null);
				holder = new ViewHolder();

				holder.textViewSessionChildTitle = (TextView)convertView.findViewById(R.id.textViewSessionChildTitle);
				holder.textViewSessionChildDescription = (TextView)convertView.findViewById(R.id.textViewSessionChildDescription);
				holder.textViewSessionChildSpeakers = (TextView)convertView.findViewById(R.id.textViewSessionChildSpeakers);

				convertView.setTag(holder);
			} 
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			Session session = (Session)getChild(groupPosition, childPosition);

			
			
			holder.textViewSessionChildTitle.setText(session.getSession_text().getTitle());
			// The second line shows the session's hall title, not its description.
			holder.textViewSessionChildDescription.setText(session.getEvent_hall().getEvent_hall_text().getTitle());
			holder.textViewSessionChildSpeakers.setText(Util.toSpeakerString(session.getSession_speakers()));
			
			
			
			Typeface tf1 = Typeface.createFromAsset(activity.getAssets(),"fonts/bentonsans-regular.ttf"); 
			holder.textViewSessionChildTitle.setTypeface(tf1);  
			
			Typeface tf6 = Typeface.createFromAsset(activity.getAssets(),"fonts/bentonsans_light.ttf"); 
			holder.textViewSessionChildDescription.setTypeface(tf6);  
			holder.textViewSessionChildSpeakers.setTypeface(tf6);  
			
			
			
			
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) 
		{
			return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) 
		{
			return this._listDataHeader.get(groupPosition);
		}

		@Override
		public int getGroupCount() 
		{
			return this._listDataHeader.size();
		}

		@Override
		public long getGroupId(int groupPosition) 
		{
			return groupPosition;
		}



		@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
		{
			ViewHolder2 holder2;
			if (convertView == null) 
			{
				convertView = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_session_group_layout, null);
				holder2 = new ViewHolder2();
				
				holder2.textViewSession = (TextView)convertView.findViewById(R.id.textViewSession);
				
				convertView.setTag(holder2);
			} 
			else 
			{
				holder2 = (ViewHolder2) convertView.getTag();
			}
			
			String headerTitle = (String) getGroup(groupPosition);
			// Header keys look like "date , 10:00 - 11:00"; splitting on the comma gives the date
			// part and, after trim, "10:00 - 11:00". With several dates the date part is parsed
			// with the yyyy-MM-dd pattern and formatted above the time; if that throws, no text is
			// set on this pass.
			if(date_count>1)
			{
				try 
				{
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					Date date = sdf.parse(headerTitle.split(",")[0].trim());
					
					holder2.textViewSession.setText(Util.getTurkishFormatter(activity,date) + "\n" + headerTitle.split(",")[1].trim());
					
				} 
				catch (Exception e) 
				{
				}
			}
			else
			{
				
				// With a single date only the time range is shown, for example "10:00 - 11:00".
				holder2.textViewSession.setText(headerTitle.split(",")[1].trim());
			}
			
			Typeface tf = Typeface.createFromAsset(activity.getAssets(),"fonts/bentonsans-regular.ttf"); 
			holder2.textViewSession.setTypeface(tf);  
			
			
			return convertView;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) 
		{
			super.registerDataSetObserver(observer);
		}

		@Override
		public boolean hasStableIds() 
		{
			// False because ids are positions, which shift when the list is rebuilt or filtered.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) 
		{
			return true;
		}	

		
		/**
		 * Caches the three TextViews of a session row so recycled rows skip findViewById.
		 */
		public static class ViewHolder 
		{
			TextView textViewSessionChildTitle;
			TextView textViewSessionChildDescription;
			TextView textViewSessionChildSpeakers;
			
		}
		
		/**
		 * Caches the header TextView of a group row.
		 */
		public static class ViewHolder2 
		{
			TextView textViewSession;
		}
		
		
	}


}
