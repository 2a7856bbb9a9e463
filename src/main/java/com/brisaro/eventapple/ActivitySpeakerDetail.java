/*
 * Hosts either a speaker detail or a sponsor detail fragment under a shared top bar with a back
 * control. Callers set the static speaker or company before launch and pass an id extra. That id
 * only picks which fragment to show; the object itself comes from the static field.
 */
package com.brisaro.eventapple;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisaro.eventapple.model.Company;
import com.brisaro.eventapple.model.Speaker;
import com.splunk.mint.Mint;

public class ActivitySpeakerDetail extends FragmentActivity implements View.OnClickListener {

    /**
     * Set by the caller before launch and copied to FragmentSpeakerDetail when a speaker_id extra
     * is present.
     */
    public static Speaker speaker;
    public static Company company;
    private ImageView imageLeftDraverIcon, imageViewBackIcon;
    private LinearLayout layoutLeftDraver;
    private TextView textViewTobBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Mint.initAndStartSession(this, getResources().getString(R.string.mint_id));
        // The feature must be requested before setContentView; the action bar is then hidden.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();

        setContentView(R.layout.activity_speaker_detail);

        // controls
        imageViewBackIcon = (ImageView) findViewById(R.id.imageViewBackIcon);
        layoutLeftDraver = (LinearLayout) findViewById(R.id.layoutLeftDraver);
        imageLeftDraverIcon = (ImageView) findViewById(R.id.imageLeftDraverIcon);
        // controls - status
        imageLeftDraverIcon.setVisibility(View.GONE);
        imageViewBackIcon.setVisibility(View.VISIBLE);
        // controls - listener
        layoutLeftDraver.setOnClickListener(this);
        imageViewBackIcon.setOnClickListener(this);

        textViewTobBarTitle = (TextView) findViewById(R.id.textViewTobBarTitle);
        textViewTobBarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/bentonsans_bold.ttf"));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // -1 marks an absent extra. A speaker id wins over a company id: extras of 3 and 9
            // show the speaker fragment, a company id alone shows the sponsor fragment, and
            // neither leaves the container empty.
            int speaker_id = bundle.getInt("speaker_id", -1);
            int company_id = bundle.getInt("company_id", -1);

            if (speaker_id != -1) {
                FragmentSpeakerDetail.speaker = speaker;
                getSupportFragmentManager().beginTransaction().replace(R.id.containerSpeakerDetail, new FragmentSpeakerDetail(), "FragmentSpeakerDetail").commit();
            } else if (company_id != -1) {
                FragmentSponsorDetail.company = company;
                getSupportFragmentManager().beginTransaction().replace(R.id.containerSpeakerDetail, new FragmentSponsorDetail(), "FragmentSponsorDetail").commit();
            }

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the back icon and the drawer area just finish the activity.
        if (id == R.id.imageViewBackIcon) {
            finish();
        } else if (id == R.id.layoutLeftDraver) {
            finish();
        }
    }
}
