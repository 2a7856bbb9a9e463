/*
 * Loads the sponsors of one event from the web service and shows them in an expandable list
 * grouped by sponsor type, with one group per distinct type text. newInstance stores the event id
 * in the arguments, and onCreateView reads it and starts the request. The callback rebuilds
 * sponsors, and setUpAdapter turns it into the header list and the type-to-sponsors map.
 * AdapterSponsor and the child click handler both index those same two structures. The error text
 * appears when the request's response cannot be parsed or holds no sponsors.
 */
package com.brisaro.eventapple;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisaro.eventapple.helper.JsonReadTaskBase;
import com.brisaro.eventapple.helper.JsonReadTaskListener;
import com.brisaro.eventapple.model.MyAccount;
import com.brisaro.eventapple.model.Sponsor;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSponsor extends Fragment{
	private ExpandableListView expandableListViewSponsor;
	/**
	 * Maps each sponsor type text to its sponsors, in response order. Every key is also an entry
	 * of listHeaderType.
	 */
	public HashMap<String,ArrayList<Sponsor>> listDataChildSponsor;
	/**
	 * Group titles in order of first appearance; a group position indexes this list.
	 */
	private ArrayList<String> listHeaderType; 
	private ArrayList<Sponsor> sponsors;
	private JsonReadTaskBase jsonReadTaskBase;
	private TextView textViewSponsorError;
	private int event_id;
	/**
	 * The event id travels in the arguments bundle, which Android keeps when the fragment is
	 * recreated, instead of in a field.
	 */
	public static FragmentSponsor newInstance(int event_id){
		FragmentSponsor fragment = new FragmentSponsor();
		Bundle args = new Bundle();
		args.putInt("event_id", event_id);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sponsor, container, false);
		// getArguments() is only non-null when the fragment was made through newInstance.
		event_id = getArguments().getInt("event_id");
		expandableListViewSponsor = (ExpandableListView)rootView.findViewById(R.id.expandableListViewSponsor);
		textViewSponsorError = (TextView)rootView.findViewById(R.id.textViewSponsorError);
		textViewSponsorError.setVisibility(View.GONE);
		textViewSponsorError.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/bentonsans_lightitalic.ttf"));
		readJsonAsynTask();
		
		expandableListViewSponsor.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition,
					long id) {
				
				// The group position picks the type title, the child position picks the sponsor
				// within it, and the sponsor's company is handed over through the static
				// FragmentSponsorDetail.company field before the detail fragment is created.
				FragmentSponsorDetail.company = listDataChildSponsor.get(listHeaderType.get(groupPosition)).get(childPosition).getCompany();

				// Adding to the back stack lets Back return to this list. Returning true marks the
				// click as handled.
				getFragmentManager().beginTransaction().replace(R.id.containerTab1,new FragmentSponsorDetail(),"FragmentSponsorDetail").addToBackStack(null).commit();
				
				return true;
			}
		});
		
		return rootView;
	}

	private void readJsonAsynTask() {
		try{
			JSONObject json = new JSONObject();
			// The request sends the event id and the abbr value stored by MyAccount.
			json.put("event_id", event_id);
			json.put("abbr", new MyAccount().getAbbr(getActivity()));
			jsonReadTaskBase = new JsonReadTaskBase(json);
			jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener() {
				
				@Override
				public void successCallBack(String jsonResult) {
					try{
						JSONObject jsonObject = new JSONObject(jsonResult);
						int success  = jsonObject.getInt("success");
						// Rebuilt on every response. A success value other than 1 leaves it empty,
						// and setUpAdapter then shows the error text.
						sponsors = new ArrayList<Sponsor>();
						if(success==1){
								JSONArray jsonArray = jsonObject.getJSONArray("sponsors");
								for(int i=0;i<jsonArray.length();i++){
									sponsors.add(new Sponsor().parseJsonObject(jsonArray.getJSONObject(i)));
								}
						}
						setUpAdapter();
					}catch(Exception ex){
						// Any parse failure, including a missing "success" key or a sponsor
						// without a type, shows the error text instead of the list.
						textViewSponsorError.setVisibility(View.VISIBLE);
					}
				}
			});
			jsonReadTaskBase.execute(getResources().getString(R.string.lk_web_service_url_base)+"get_event_sponsor.php");
		}catch(Exception ex){
			
		}
		
	}

	/**
	 * Rebuilds the grouping from scratch. For example, types Gold, Silver, Gold give headers
	 * [Gold, Silver], with two sponsors under Gold and one under Silver. Every sponsor needs a
	 * non-null type and type text.
	 */
	private void setUpAdapter() {
		listHeaderType = new ArrayList<String>();
		listDataChildSponsor = new HashMap<String,ArrayList<Sponsor>>();
		
		if(sponsors.size()<=0){
			textViewSponsorError.setVisibility(View.VISIBLE);
		}
		for(int i=0;i<sponsors.size();i++){
			if(!listHeaderType.contains(sponsors.get(i).getSponsor_type().getSponsor_type_text().getType())){
				listHeaderType.add(sponsors.get(i).getSponsor_type().getSponsor_type_text().getType());
				listDataChildSponsor.put(sponsors.get(i).getSponsor_type().getSponsor_type_text().getType(), new ArrayList<Sponsor>());
			}
			listDataChildSponsor.get(sponsors.get(i).getSponsor_type().getSponsor_type_text().getType()).add(sponsors.get(i));
		}
		AdapterSponsor adapter = new AdapterSponsor(getActivity(),listHeaderType,listDataChildSponsor);
		expandableListViewSponsor.setAdapter(adapter);
	}
	
	/**
	 * Reads the header list and map it was given, not copies, so they must not change while the
	 * adapter is in use.
	 */
	public static class AdapterSponsor extends BaseExpandableListAdapter{

		/**
		 * The application context is used for inflating rows and for Picasso, while activity
		 * supplies the assets for fonts.
		 */
		private Context _context;
		private List<String> _listDataHeader; // header titles
		// child data in format of header title, child title
		private HashMap<String, ArrayList<Sponsor>> _listDataChild;
		private Activity activity;
		public AdapterSponsor(Activity activity,ArrayList<String> listDataHeader,HashMap<String, ArrayList<Sponsor>> listChildData) {
			this._context = activity.getApplicationContext();
			this.activity = activity;
			this._listDataHeader = listDataHeader;
			this._listDataChild = listChildData;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosititon) {
			// The header at groupPosition is the map key, and childPosititon indexes that type's
			// list.
			return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are just positions, which fits hasStableIds returning false.
			return childPosition;
		}

		public static class ViewHolder{
			ImageView imageViewSponsorChildIcon;
			TextView textViewSponsorChildTitle;
		}
		@Override
		public View getChildView(int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and tagged with their holder; recycled rows reuse the tag.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.item_sponsor_child_layout, null);
				holder = new ViewHolder();
				holder.textViewSponsorChildTitle = (TextView)convertView.findViewById(R.id.textViewSponsorChildTitle);
				holder.imageViewSponsorChildIcon = (ImageView)convertView.findViewById(R.id.imageViewSponsorChildIcon);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			Sponsor _child = (Sponsor) getChild(groupPosition, childPosition);
			holder.textViewSponsorChildTitle.setText(_child.getCompany().getName());
			holder.textViewSponsorChildTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(),"fonts/bentonsans_light.ttf"));
			// The logo is loaded with no placeholder or error image.
			Picasso.with(_context).load(_child.getCompany().getLogo()).into(holder.imageViewSponsorChildIcon);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this._listDataHeader.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this._listDataHeader.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public static class ViewHolder2{
			TextView textViewSponsorGroupTitle;
		}
		@SuppressLint("DefaultLocale")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			ViewHolder2 holder;
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.item_sponsor_group_layout, null);
				holder = new ViewHolder2();
				holder.textViewSponsorGroupTitle = (TextView)convertView.findViewById(R.id.textViewSponsorGroupTitle);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder2)convertView.getTag();
			}
			
			String headerTitle = (String) getGroup(groupPosition);
			holder.textViewSponsorGroupTitle.setText(headerTitle);
			holder.textViewSponsorGroupTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(),"fonts/bentonsans-regular.ttf"));
			return convertView;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			
			super.registerDataSetObserver(observer);
		}
		
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
}
