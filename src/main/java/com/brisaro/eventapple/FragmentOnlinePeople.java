/*
 * Fetches the list of online visitors from the web service, shows it in a swipe-to-refresh list,
 * filters it from the activity's shared search field, and passes a tapped visitor on to the
 * messages screen. readJsonAsynTask fills the static list_tmp with the full result and calls
 * setUpAdapter, which shows whatever list points to. The search watcher narrows list_tmp into
 * list_search and points list at it. onRefresh clears list first, so the next response is shown
 * unfiltered. onItemClick reads list, so positions always match the rows currently shown.
 */
package com.brisaro.eventapple;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisaro.eventapple.helper.CircleTransform;
import com.brisaro.eventapple.helper.JsonReadTaskBase;
import com.brisaro.eventapple.helper.JsonReadTaskListener;
import com.brisaro.eventapple.helper.MyFragment;
import com.brisaro.eventapple.helper.Util;
import com.brisaro.eventapple.model.MyAccount;
import com.brisaro.eventapple.model.Visitor;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentOnlinePeople extends Fragment implements MyFragment,SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener{



	/**
	 * Rows shown right now: either the full list_tmp or the latest search result.
	 */
	private ListView listViewOnlinePeople;
	private ArrayList<Visitor> list;
	private ArrayList<Visitor> list_search;
	private AdapterOnlinePeople adapter;
	private LinearLayout linerLayoutOnlinePeopleInformation;
	/**
	 * Full, unfiltered result of the last response. It is static, so every instance of this
	 * fragment shares it and it outlives the view. Each response replaces it with a new list.
	 */
	public static ArrayList<Visitor> list_tmp;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextWatcher searchWatcher;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_online_people, container, false);

		listViewOnlinePeople = (ListView)rootView.findViewById(R.id.listViewOnlinePeople);
		listViewOnlinePeople.setOnItemClickListener(FragmentOnlinePeople.this);
		swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(FragmentOnlinePeople.this);
		linerLayoutOnlinePeopleInformation = (LinearLayout)rootView.findViewById(R.id.linerLayoutOnlinePeopleInformation);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int height = size.y;
		// The spinner starts 200 px above the top and settles at a ninth of the screen height; on
		// a 1920 px tall display that is 1920/9 = 213 px, with integer division.
		swipeRefreshLayout.setProgressViewOffset(false,-200,height/9);
		readJsonAsynTask();
		
		// Attached to the activity's shared search field, so typing there filters this list, until
		// onDestroyView takes it off.
		ActivityHome.editTextSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The spinner is only shown while this method runs and is turned off again at the
				// end, even after an exception.
				swipeRefreshLayout.setRefreshing(true);
				// Filter visitors by name, surname, company and position
				try{
					list_search = new ArrayList<Visitor>();
					for(int i=0;i<list_tmp.size();i++){
						// Name, surname, company and position are joined with spaces and compared
						// in upper case, so "acme" matches a company "ACME Ltd". If list_tmp is
						// still null because no response has arrived, the exception is caught and
						// the shown list stays as it was.
						String search_text = list_tmp.get(i).getName() + " " +list_tmp.get(i).getSurname() + " " + list_tmp.get(i).getCompany() + " " + list_tmp.get(i).getPosition();
						if(search_text.toUpperCase().contains(s.toString().toUpperCase())){
							list_search.add(list_tmp.get(i));
						}
					}
					list = list_search;
					setUpAdapter();
					if(list_search.size() > 0){
					
					}
					// An empty query already matches every visitor through contains(""). This
					// branch also calls Util.klavyeYokEt on the search field and points list back
					// at list_tmp itself rather than at the copy.
					if(s.length()==0){
						Util.klavyeYokEt(getActivity(), ActivityHome.editTextSearch);
						list = list_tmp;
						setUpAdapter();
					}
				
				}catch(Exception ex){
				}
				swipeRefreshLayout.setRefreshing(false);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// editTextSearch is a static field of ActivityHome and outlives this view, so the watcher
		// must come off here. Otherwise it keeps calling setUpAdapter on views that were
		// destroyed.
		ActivityHome.editTextSearch.removeTextChangedListener(searchWatcher);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(getFragmentManager().findFragmentByTag("FragmentMessages")!=null){
			FragmentMessages fragmentMessages = (FragmentMessages) this.getFragmentManager().findFragmentByTag("FragmentMessages");
			// position indexes list, the same list the adapter was built from, so it picks the
			// right visitor even while a search is active.
			fragmentMessages.onItemPeopleListener(list.get(position));
		}
		// The pager moves to page 2 whether or not a FragmentMessages was found.
		FragmentMenu1.pager.setCurrentItem(2);
	}
	
	/**
	 * Builds one row per visitor from the list it was given; it keeps that reference and does not
	 * copy the list.
	 */
	public static class AdapterOnlinePeople extends ArrayAdapter<Visitor> {

		private final ArrayList<Visitor> list;	
		private Activity activity;
		private ViewHolder holder;
		

		public AdapterOnlinePeople(Activity activity, int textViewResourceId,ArrayList<Visitor> list) {
			super(activity, textViewResourceId, list);
			this.list = list;
			this.activity = activity;	
		}

		private int selectedPos = -1;

		public void setSelectedPosition(int pos) {
			selectedPos = pos;
			notifyDataSetChanged();
		}

		public int getSelectedPosition() {
			return selectedPos;
		}
	

		public static class ViewHolder{
			TextView textViewPeopleFullName;
			TextView textViewPeopleSubTitle;
			ImageView imageViewPeoplePicture;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated from item_people and tagged with a ViewHolder. Recycled rows
			// reuse their tag, so findViewById runs only once per row view.
			View v = convertView;
			if (v == null) {
				LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = layoutInflater.inflate(R.layout.item_people, null);
				holder = new ViewHolder();
				
				holder.textViewPeopleFullName= (TextView) v.findViewById(R.id.textViewPeopleFullName);
				holder.textViewPeopleSubTitle= (TextView) v.findViewById(R.id.textViewPeopleSubTitle);
				holder.imageViewPeoplePicture = (ImageView) v.findViewById(R.id.imageViewPeoplePicture);
				v.setTag(holder);
				
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			Visitor visitor = list.get(position);
			// A null surname gives just the name, for example "Ana". Otherwise the two are joined
			// with a space.
			holder.textViewPeopleFullName.setText(visitor.getName()+ (visitor.getSurname() == null ? "" : " " +visitor.getSurname()));
			String c="";
			String p="";
			if(visitor.getCompany()==null)c="";else c=visitor.getCompany();
			if(visitor.getPosition()==null)p="";else p=visitor.getPosition();
			
			// The subtitle appears only when the company is non-empty, for example "Acme | " when
			// the position is null. Without a company it is blanked, even if a position exists.
			if(c.length()>0){
				holder.textViewPeopleSubTitle.setText(c+" | "+p);
			}else{
				holder.textViewPeopleSubTitle.setText("");
			}
			holder.textViewPeopleFullName.setTypeface(Typeface.createFromAsset(activity.getAssets(),"fonts/bentonsans_regular.otf"));
			holder.textViewPeopleSubTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(),"fonts/bentonsans_lightitalic.ttf"));
		
			// The placeholder and the error image are both the profile icon, and the loaded image
			// goes through CircleTransform.
			Picasso.with(activity).load(visitor.getImage())
			.placeholder(R.drawable.icon_profile)
			.error(R.drawable.icon_profile)
			.transform(new CircleTransform())
			.into(holder.imageViewPeoplePicture);
			
			return v;
		}

	}


	@Override
	public void readJsonAsynTask() {
		// The spinner stays on until successCallBack runs; that callback turns it off before
		// parsing, so a bad response does not leave it spinning.
		swipeRefreshLayout.setRefreshing(true);
		try{
			MyAccount myAccount = new MyAccount();
			myAccount.getId(getActivity());
			JSONObject json = new JSONObject();
			// The request body carries only the application id. The MyAccount call above does not
			// contribute a value.
			json.put("application_id", getResources().getString(R.string.lk_application_id));
			JsonReadTaskBase jsonReadTaskBase = new JsonReadTaskBase(json);
			jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener() {
				
				@Override
				public void successCallBack(String jsonResult) {
					swipeRefreshLayout.setRefreshing(false);
					try{
						JSONObject jsonObject = new JSONObject(jsonResult);
						int success = jsonObject.getInt("success");
						list_tmp= new ArrayList<Visitor>();
						// Any success value other than 1 leaves list_tmp empty, so setUpAdapter
						// shows the information layout.
						if(success==1){
							JSONArray jsonArray = jsonObject.getJSONArray("visitors");
							for(int i =0;i<jsonArray.length();i++){
								Visitor v = new Visitor().parseJsonObject(jsonArray.getJSONObject(i));
								list_tmp.add(v);
							}
						}
						// list only follows the new list_tmp if it is null, as it is on first load
						// or after onRefresh; otherwise the old list stays on screen.
						setUpAdapter();
					}catch(Exception ex){
					}
				}
			});
			jsonReadTaskBase.execute(getResources().getString(R.string.lk_web_service_url_base)+"get_online_visitors.php");
		}catch(Exception ex){
		}
	}

	@Override
	public void setUpAdapter() {
		// The first call after creation or refresh falls back to list_tmp, and creates an empty
		// one if no response has been parsed yet.
		if(list==null){
			if(list_tmp==null){
				list_tmp = new ArrayList<Visitor>();
			}
			list = list_tmp;
		}
		
		// The information layout stands in for the list when it is empty and is hidden otherwise.
		if(list.size()>0){
			linerLayoutOnlinePeopleInformation.setVisibility(View.GONE);
		}else{
			linerLayoutOnlinePeopleInformation.setVisibility(View.VISIBLE);
		}
		
		// A new adapter is built on every call; the rows come from item_people in getView.
		adapter = new AdapterOnlinePeople(getActivity(), R.id.listViewOnlinePeople, list);
		listViewOnlinePeople.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		// Dropping list makes setUpAdapter pick up the freshly fetched list_tmp instead of an
		// earlier search result.
		list=null;
		readJsonAsynTask();
	}
	


}
