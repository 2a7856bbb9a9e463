/*
 * Shows one speaker's photo, name, title and biography, taken from the static speaker field, which
 * the caller must set before this fragment builds its view.
 */
package com.brisaro.eventapple;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisaro.eventapple.model.Speaker;
import com.squareup.picasso.Picasso;

public class FragmentSpeakerDetail extends Fragment {
	/**
	 * Read without a null check in onCreateView, so it must be set before the fragment is shown,
	 * or creating the view throws.
	 */
	public static Speaker speaker;
	private ImageView imageViewSpeakerPicture;
	private TextView textViewSpeakerFullName;
	private TextView textViewSpeakerTitle;
	private TextView textViewSpeakerDescription;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_speaker_detail, container, false);
		imageViewSpeakerPicture = (ImageView)rootView.findViewById(R.id.imageViewSpeakerPicture);
		textViewSpeakerFullName = (TextView)rootView.findViewById(R.id.textViewSpeakerFullName);
		textViewSpeakerTitle = (TextView)rootView.findViewById(R.id.textViewSpeakerTitle);
		textViewSpeakerDescription = (TextView)rootView.findViewById(R.id.textViewSpeakerDescription);
		// A null image URL skips the load, so the image view keeps whatever the layout gives it. A
		// URL that fails to load shows the blank profile square.
		if(speaker.getImage()!=null){
			Picasso.with(getActivity()).load(speaker.getImage())
			.placeholder(R.drawable.com_facebook_profile_picture_blank_square)
			.error(R.drawable.com_facebook_profile_picture_blank_square)
			.into(imageViewSpeakerPicture);
		}
		
		textViewSpeakerFullName.setText(speaker.getFull_name());
		textViewSpeakerTitle.setText(speaker.getTitle());
		// The biography comes from the nested speaker-text object, which must be non-null here.
		textViewSpeakerDescription.setText(speaker.getSpeaker_text().getBiography());
		textViewSpeakerFullName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/proximanova_bold.otf"));
		textViewSpeakerTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/bentonsans-regular.ttf"));
		textViewSpeakerDescription.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/bentonsans_bookitalic.ttf"));
		return rootView;
	}

}
