/*
 * Shows one sponsor's name, logo, website, email, phone and address from the shared static
 * company, and turns the website, email and phone fields into links that start other apps.
 * onCreateView fills the views. onSaveInstanceState writes the company into the bundle under the
 * key "company", and the next onCreateView reads it back from that same key, so the two keys must
 * stay equal. onClick reads the text shown in the views rather than the company fields, so what
 * the user sees is what gets opened, mailed or dialed.
 */
package com.brisaro.eventapple;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisaro.eventapple.model.Company;
import com.squareup.picasso.Picasso;

/**
 * The fragment is its own click listener, and onClick tells the three clickable fields apart by
 * view id.
 */
public class FragmentSponsorDetail extends Fragment implements View.OnClickListener
{		
	/**
	 * Must be set before this fragment creates its view. A fragment that the system restores takes
	 * it back from its saved state.
	 */
	public static Company company;
		
	/**
	 * These are kept as fields so that onClick can read the current text of the views after
	 * onCreateView returns.
	 */
	private TextView textViewSponsorName,
	textViewSponsorWebPage,
	textViewSponsorEmail,
	textViewSponsorPhone,
	textViewSponsorAdress;
	
	private ImageView imageViewSponsorPicture;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState ) { 
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_sponsor_detail, container, false); 
		// Restoring from the bundle overwrites whatever the static field holds at that moment, so
		// a rebuilt fragment shows the sponsor it showed before.
		if (savedInstanceState != null) {
			company = (Company) savedInstanceState.getSerializable("company");
		}
		
		textViewSponsorName = (TextView)rootView.findViewById(R.id.textViewSponsorName);
		imageViewSponsorPicture = (ImageView)rootView.findViewById(R.id.imageViewSponsorPicture);
		textViewSponsorWebPage = (TextView)rootView.findViewById(R.id.textViewSponsorWebPage);
		textViewSponsorEmail = (TextView)rootView.findViewById(R.id.textViewSponsorEmail);
		textViewSponsorPhone = (TextView)rootView.findViewById(R.id.textViewSponsorPhone);
		textViewSponsorAdress = (TextView)rootView.findViewById(R.id.textViewSponsorAdress);
		
		textViewSponsorName.setText(company.getName());
		// Picasso fetches the logo in the background and sets it on the image view when it
		// arrives.
		Picasso.with(getActivity()).load(company.getLogo()).into(imageViewSponsorPicture);
		
		textViewSponsorWebPage.setText(company.getWebsite());
		textViewSponsorEmail.setText(company.getEmail());
		textViewSponsorPhone.setText(company.getPhone());
		textViewSponsorAdress.setText(company.getAddress());
		
		// Only these three fields get the listener, so the name and the address stay plain text.
		textViewSponsorWebPage.setOnClickListener(this);
		textViewSponsorPhone.setOnClickListener(this);
		textViewSponsorEmail.setOnClickListener(this);
		
		// Each call builds a new Typeface from the assets. The bold face marks the name and the
		// light face marks the contact lines.
		textViewSponsorName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans_bold.ttf"));
		textViewSponsorWebPage.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans_light.ttf"));
		textViewSponsorEmail.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans_light.ttf"));		
		textViewSponsorPhone.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans_light.ttf"));
		textViewSponsorAdress.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans_light.ttf"));		
		
				
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("company", company);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the three registered fields fall to default and do nothing.
		switch (v.getId()) {
		case R.id.textViewSponsorWebPage:
			Intent intentweppage=new Intent(Intent.ACTION_VIEW);
			// The shown text is parsed as given with no scheme added, unlike the phone case, which
			// prefixes "tel:".
			intentweppage.setData(Uri.parse(textViewSponsorWebPage.getText().toString()));
			startActivity(intentweppage);
			break;
		case R.id.textViewSponsorEmail:
			Intent intentemail = new Intent(android.content.Intent.ACTION_SEND);
		    // The message/rfc822 type together with the chooser offers apps that handle email.
		    // EXTRA_EMAIL takes an array, here holding the one shown address, and the subject and
		    // body are fixed text.
		    intentemail.setType("message/rfc822");
		    intentemail.putExtra(Intent.EXTRA_EMAIL, new String[]{textViewSponsorEmail.getText().toString()});
		    intentemail.putExtra(Intent.EXTRA_SUBJECT, "subject of email");
		    intentemail.putExtra(Intent.EXTRA_TEXT, "body of email");
		    // Only the email case catches ActivityNotFoundException. When no app matches, a short
		    // toast is shown instead.
		    try {
			    startActivity(Intent.createChooser(intentemail, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
			    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.textViewSponsorPhone:			
			Intent intentphone=new Intent(Intent.ACTION_CALL);
			// For example, the text "12345" gives the URI "tel:12345", and ACTION_CALL places the
			// call directly rather than opening the dialer.
			intentphone.setData(Uri.parse("tel:"+textViewSponsorPhone.getText().toString()));
			startActivity(intentphone);
			break;	
		default:
			break;
		}		
	}
	
	

}
