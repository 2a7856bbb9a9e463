/*
 * Shows one campaign as a full-screen popup whose views are all built in code. onCreate reads a
 * JSON campaign and a notification flag from the intent, fills in the title, image, description
 * and action button, and styles them from the campaign's template fields. Any exception while
 * parsing or styling is swallowed, so the steps after it are skipped but the screen still appears.
 * The button opens the campaign's action URL. Dragging the root layout down past a threshold
 * animates it off screen and finishes the activity. onStart and onStop set IndoorPinSDK.bind from
 * the flag.
 */
package com.brisaro.indoorpin.sdk;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisaro.indoorpin.sdk.delegate.ImageBackBitmap;
import com.brisaro.indoorpin.sdk.helper.IndoorPinUtil;
import com.brisaro.indoorpin.sdk.model.IndoorPinCampaign;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONObject;

public class PopupKampanya extends Activity implements OnClickListener, ImageBackBitmap,OnTouchListener{
	private ImageView img_campaign_image;
	private TextView txt_campaign_title,txt_campaign_description;
	private LinearLayout txt_campaign_description_bgcolor,dialog_campaign_layout;
	private Button btn_campaign_action;
	/**
	 * Static, so it outlives this activity and holds the last campaign parsed. onClick reads its
	 * action URL. If the JSON string itself fails to parse, this keeps the previous popup's
	 * campaign.
	 */
	public static IndoorPinCampaign kurbiCampaign;
	/**
	 * Read from the "flag_notification" extra and defaults to 0 when the extra is missing. Only
	 * the value 1 makes onStart and onStop set IndoorPinSDK.bind to false.
	 */
	private int flag_notification = 0;

	private	RelativeLayout baseLayout;
	private Activity activity;
	@SuppressLint("ResourceAsColor") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseLayout = new RelativeLayout(this);
		activity = this;
		// Creating new Layout Parameters
		LayoutParams layoutparams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		baseLayout.setLayoutParams(layoutparams);
		
		//ekranın boyutu elde ediliyor
		Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

		// The minimum size is the screen size less 100 px, so a 1080x1920 screen gives at least
		// 980x1820.
		baseLayout.setMinimumHeight(height-100);
		baseLayout.setMinimumWidth(width-100);

        
        //Dialoğu oluşturacak ana linear layout oluşturuluyor.
		LayoutParams dialog_campaign_layout_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout dialog_campaign_layout = new LinearLayout(this);
		dialog_campaign_layout.setOrientation(LinearLayout.VERTICAL);
		dialog_campaign_layout.setGravity(Gravity.CENTER);
		dialog_campaign_layout.setLayoutParams(dialog_campaign_layout_params);
        
        
		//button layout'u
		LinearLayout btn_campaign_action_layout = new LinearLayout(this);
		btn_campaign_action_layout.setOrientation(LinearLayout.VERTICAL);
		// Button creating.
		btn_campaign_action = new Button(getApplicationContext());
		btn_campaign_action.setOnClickListener(this);
		btn_campaign_action.setGravity(Gravity.CENTER);
		btn_campaign_action.setPadding(10, 10, 10, 10);
		btn_campaign_action_layout.addView(btn_campaign_action);

		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Pins the button row to the bottom of baseLayout.
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, btn_campaign_action_layout.getId());
		
		// The dialog column is added to baseLayout later, so where the two overlap the column is
		// drawn over this row.
		baseLayout.addView(btn_campaign_action_layout,buttonLayoutParams);
        
		
		//title
		LinearLayout txt_campaign_title_layout = new LinearLayout(this);
		txt_campaign_title_layout.setOrientation(LinearLayout.VERTICAL);
		txt_campaign_title = new TextView(getApplicationContext());
		txt_campaign_title.setGravity(Gravity.CENTER);
		txt_campaign_title.setPadding(10, 10, 10, 10);
		txt_campaign_title_layout.addView(txt_campaign_title);

		RelativeLayout.LayoutParams txt_campaign_title_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		txt_campaign_title_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, txt_campaign_title_layout.getId());
		dialog_campaign_layout.addView(txt_campaign_title_layout, txt_campaign_title_params);

		//image
		LinearLayout img_campaign_image_layout = new LinearLayout(this);
		img_campaign_image = new ImageView(getApplicationContext());
		// create params for layout
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		imageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		img_campaign_image.setLayoutParams(imageLayoutParams);
		// FIT_XY stretches the bitmap to the view's bounds and ignores its aspect ratio.
		img_campaign_image.setScaleType(ScaleType.FIT_XY);
		LinearLayout.LayoutParams imageLinearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		img_campaign_image_layout.setLayoutParams(imageLinearLayoutParams);
		img_campaign_image_layout.addView(img_campaign_image);
		dialog_campaign_layout.addView(img_campaign_image_layout);

		//description
		LinearLayout txt_campaign_description_layout = new LinearLayout(this);
		txt_campaign_description = new TextView(getApplicationContext());
		LinearLayout.LayoutParams txt_campaign_description_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		txt_campaign_description.setLayoutParams(txt_campaign_description_params);
		txt_campaign_description.setGravity(Gravity.CENTER);
		txt_campaign_description.setPadding(10, 10, 10, 10);
		txt_campaign_description_layout.addView(txt_campaign_description);
		dialog_campaign_layout.addView(txt_campaign_description_layout);

		baseLayout.addView(dialog_campaign_layout);

		// With no extras, or no "json" extra, the views stay empty and unstyled but are still
		// shown.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			String json = bundle.getString("json");
			flag_notification = bundle.getInt("flag_notification",0);
			if (json != null) {
				try {
					JSONObject jsonCampaign = new JSONObject(json);

					kurbiCampaign = new IndoorPinCampaign();
					// The object returned by parseJSONObject replaces the instance created on the
					// line above.
					kurbiCampaign = kurbiCampaign.parseJSONObject(jsonCampaign);

					txt_campaign_title.setText(kurbiCampaign.getEvent_title());
					txt_campaign_description.setText(kurbiCampaign.getEvent_description());
					btn_campaign_action.setText(kurbiCampaign.getEvent_action_text());

					// The image URL is a fixed base path followed by the campaign's image name. Of
					// the four listener callbacks, only the completion callback does anything.
					IndoorPinUtil.universalImageView(getApplicationContext(), "https://storage.example/campaigns/"+kurbiCampaign.getEvent_image(),  img_campaign_image, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {}
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {}
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							try
							{
								// The height is the screen width divided by 1.2 and truncated, so
								// a 1080 px width gives a 1080x900 bitmap. That bitmap replaces
								// the one the loader displayed.
								int height = (int)(IndoorPinUtil.getDimensionWidth(activity)/1.2);

								img_campaign_image.setImageBitmap(Bitmap.createScaledBitmap(loadedImage,IndoorPinUtil.getDimensionWidth(activity),height, false));
							}
							catch (Exception e)
							{
							}

						}
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {}
					});

					Log.d("size","burdayım1");

					// If a colour string is malformed, parseRGB throws. Control then jumps to the
					// empty catch, so the remaining colours and all text sizes are not applied.
					txt_campaign_title.setTextColor(parseRGB(kurbiCampaign.getTemplate_title_txt_color())  );
					txt_campaign_description.setTextColor(parseRGB(kurbiCampaign.getTemplate_description_txt_color())  );
					btn_campaign_action.setTextColor( parseRGB(kurbiCampaign.getTemplate_button_txt_color()) );

					Log.d("size","burdayım2");
					btn_campaign_action.setBackgroundColor(parseRGB(kurbiCampaign.getTemplate_button_color()));
					txt_campaign_title_layout.setBackgroundColor(Color.WHITE);
					txt_campaign_title_layout.setBackgroundColor(parseRGB(kurbiCampaign.getTemplate_title_color()));
					img_campaign_image_layout.setBackgroundColor(Color.WHITE);
					txt_campaign_description.setBackgroundColor(parseRGB(kurbiCampaign.getTemplate_description_color()));
					// The root takes the description's background colour, so the space around the
					// column matches it.
					baseLayout.setBackgroundColor(parseRGB(kurbiCampaign.getTemplate_description_color()));

					Log.d("size","burdayım3");

					// Sizes arrive as strings and must be whole numbers. A value such as "14.5"
					// makes Integer.parseInt throw, and the sizes after it are skipped.
					// setTextSize(float) treats the value as sp.
					btn_campaign_action.setTextSize(Integer.parseInt(kurbiCampaign.getTemplate_button_size()));
					txt_campaign_title.setTextSize (Integer.parseInt(kurbiCampaign.getTemplate_title_size()));
					txt_campaign_description.setTextSize(Integer.parseInt(kurbiCampaign.getTemplate_description_size()));
				} 
				catch (Exception e1) {}
			}
		}
		// Runs whether or not the campaign parsed, so a broken payload still shows the bare
		// layout.
		setContentView(baseLayout);
		baseLayout.setOnTouchListener(this);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Strips spaces, splits on commas and uses the first three parts as red, green and blue. For
	 * example, "12, 34, 56" becomes Color.rgb(12, 34, 56). Fewer than three parts, non-numeric
	 * parts or a null string all throw, and any extra parts are ignored.
	 */
	public int parseRGB(String rgb){
		String [] renk = rgb.replace(" ","").split(",");
		int renk2 = Color.rgb(Integer.parseInt(renk[0]),Integer.parseInt(renk[1]),Integer.parseInt(renk[2]));
		return renk2;
	}
	@Override
	public void onClick(View v) {
		try
		{
			// Opens the action URL in whatever app handles ACTION_VIEW. Any failure, such as no
			// matching app or a missing campaign, is silently ignored.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(kurbiCampaign.getEvent_action_url()));
			startActivity(browserIntent);
		}
		catch(Exception e){}		
	}

	@Override
	public void imageBackBitmap(Bitmap bitmap) {
		// Sets the bitmap as given, without the width-based rescale done after a UIL load.
		img_campaign_image.setImageBitmap(bitmap);
	}
	@Override
	public void onStart(){
		super.onStart(); 
		// onStart and onStop apply the same rule, so the flag stays the same across the whole
		// visible lifetime.
		if(flag_notification==1){
			IndoorPinSDK.bind = false;
		}
		else{
			IndoorPinSDK.bind = true;
		}
	}
	@Override
	public void onStop(){
		super.onStop();
		if(flag_notification==1){
			IndoorPinSDK.bind = false;
		}
		else{
			IndoorPinSDK.bind = true;
		}
	}

	/**
	 * Height of baseLayout captured on touch-down. It is used for the close threshold and to
	 * restore the height on release.
	 */
	private int defaultViewHeight = 0;

	/**
	 * Y position of baseLayout at touch-down, which is the origin for the drag distance.
	 */
	private int baseLayoutPosition = 0;
	private int previousFingerPosition = 0;

	private boolean isScrollingUp = false;
	private boolean isScrollingDown = false;
	/**
	 * Set once the dismiss animation starts, so later move events are ignored.
	 */
	private boolean isClosing = false;
	@Override
		public boolean onTouch(View view, MotionEvent event) {
	        // Raw screen coordinates are used because the listener's own view moves during the
	        // drag, which would shift view-relative values.
	        int Y = (int) event.getRawY();  
	        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	            case MotionEvent.ACTION_DOWN:            	
	            	defaultViewHeight =baseLayout.getHeight();
	                previousFingerPosition = Y;
	                baseLayoutPosition = (int) baseLayout.getY();
	                break;

	            case MotionEvent.ACTION_UP:
		        // On release without closing, the layout snaps back to y 0 and, after a downward
		        // drag, gets its original height back.
		        if (isScrollingUp) {
		            baseLayout.setY(0);
		            isScrollingUp = false;
		        }if (isScrollingDown) {
		            baseLayout.setY(0);
		            baseLayout.getLayoutParams().height = defaultViewHeight;
		            baseLayout.requestLayout();
		            isScrollingDown = false;
		        }break;

	            case MotionEvent.ACTION_MOVE:
	            	
	            	if (!isClosing) { 
	            		int currentYPosition = (int) baseLayout.getY();
	            		// If we scroll down
	            		if (previousFingerPosition <= Y) {
	                        if (!isScrollingDown) {
	                            isScrollingDown = true;
	                        }if (Math.abs(baseLayoutPosition - currentYPosition) > defaultViewHeight / 6) {
	                        	closeDownAndDismissDialog(currentYPosition);
	                        	break;
	                        }
	                        else{ 
	            				// Moving the top down by the finger's movement while shrinking the
	            				// height by the same amount keeps the bottom edge fixed.
	            				baseLayout.setY(baseLayout.getY() + (Y - previousFingerPosition));
	            				baseLayout.getLayoutParams().height = baseLayout.getHeight() - (Y - previousFingerPosition);
	            				baseLayout.requestLayout();                           
	            			}
	            		}          		                   	                    	                		
	            		previousFingerPosition = Y;
	            	 
	            		
	            	}	            	
	            	break;
	        }
	        // Consuming every event keeps the move and up events coming to this listener.
	        return true;
	}
    public void closeDownAndDismissDialog(int currentPosition) {
        // Set before animating so onTouch stops moving the layout while it slides away.
        isClosing = true;
        Display display = getWindowManager().getDefaultDisplay(); 
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;

        // The end value, the layout height plus the screen height, is always below the visible
        // area. For example, y 210, height 1620 and screen 1920 animate to 3540 over 300 ms.
        ObjectAnimator positionAnimator = ObjectAnimator.ofFloat(baseLayout,"y", currentPosition,baseLayout.getHeight()+screenHeight);
        positionAnimator.setDuration(300);
        positionAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}
            @Override
            public void onAnimationEnd(Animator animator) {
				// Only a completed animation closes the activity. A cancelled animation leaves it
				// open.
				finish();
            }
			@Override
			public void onAnimationCancel(Animator arg0) {}
			@Override
			public void onAnimationRepeat(Animator arg0) {}
        });
        positionAnimator.start();
    }

}
