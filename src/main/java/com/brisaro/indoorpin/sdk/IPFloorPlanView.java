/*
 * Shows a floor-plan image in a zoomable PinView and moves a pin to where beacon updates place the
 * user. The image comes from one of three sources: a bitmap passed in, a URL, or the first floor
 * of a JSON floor list fetched from the server. URLs are loaded through Universal Image Loader
 * into an off-screen ImageView, and the resulting bitmap goes into the PinView, which replaces the
 * progress spinner inside rootView. Callers show the layout returned by getView. Beacon updates
 * arrive through didChangeBeacon, which may load another floor and then calls yonlendir to place
 * and animate the pin. Static fields carry the PinView, last beacon, current floor id and scale
 * factor across instances.
 */
package com.brisaro.indoorpin.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.extension.PinView;
import com.brisaro.indoorpin.sdk.delegate.IndoorPinDelegate;
import com.brisaro.indoorpin.sdk.helper.IndoorPinUtil;
import com.brisaro.indoorpin.sdk.helper.JsonReadTaskBase;
import com.brisaro.indoorpin.sdk.helper.JsonReadTaskListener;
import com.brisaro.indoorpin.sdk.model.IndoorPinBeacon;
import com.brisaro.indoorpin.sdk.model.IndoorPinFloor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IPFloorPlanView extends View implements IndoorPinDelegate {
    private LinearLayout rootView;
    /**
     * Static, so each pinstart call replaces it, and every instance and beacon update then draws
     * on the most recently built PinView.
     */
    public static PinView pinView;
    /**
     * Only set here, so yonlendir always takes the 2000 ms eased branch.
     */
    private int position = 3;
    private TextView infotextview;
    /**
     * Target view for the image loader; it is never added to rootView, and the decoded bitmap is
     * taken from onLoadingComplete instead.
     */
    private ImageView tamponImage;
    private ProgressBar progressBar;

    protected static IPFloorPlanView ipNavigationView;
    /**
     * Reset to false whenever a new image or SDK start begins; set to true once yonlendir has
     * animated to a beacon.
     */
    protected static boolean isPin = false;
    /**
     * Ratio of the original image height to the loaded bitmap height, because beacon coordinates
     * are in original pixels. For example, original height 1536 and loaded height 768 give 2, so
     * beacon x 400 maps to 200.
     */
    private static float insamplesize = 1;
    /**
     * -1 marks a single image given by URL, which stops didChangeBeacon from switching floors; 0
     * means no floor list has loaded yet.
     */
    private static int floor_id = 0;
    private static int staticHeight = 0;
    /**
     * Static, so a newly built view can restore the pin from the last known beacon as soon as its
     * image is ready.
     */
    private static IndoorPinBeacon ipBeacon;

    /**
     * Start at -1 so that the first beacon with nonzero coordinates always moves the pin.
     */
    private int oldX = -1;
    private int oldY = -1;

    private int circle_id;
    private Activity activity;
    private ArrayList<IndoorPinFloor> floors = new ArrayList<IndoorPinFloor>();

    /**
     * Uses the given bitmap directly without any network call. insamplesize is not recomputed
     * here, so coordinates are divided by whatever value an earlier load left, which is 1
     * initially.
     */
    public IPFloorPlanView(Activity activity, Bitmap floor_image_bitmap, int width, int height, int circle_id) {
        super(activity.getApplicationContext());
        ipNavigationView = this;
        this.circle_id = circle_id;
        this.activity = activity;
        staticHeight = height;
        setUp();
        
        
        tamponImage = new ImageView(this.activity);
        // pinstart must run before setImage because it creates the PinView that receives the
        // bitmap.
        pinstart();
        progressBar.setVisibility(View.GONE);

        try{
            ImageSource is = ImageSource.bitmap(floor_image_bitmap);
            if (is != null) {
                pinView.setImage(is);
                rootView.removeAllViews();
                rootView.addView(pinView);

                // Replays the last known beacon onto the new image; a zero id or coordinate counts
                // as no position.
                if (ipBeacon != null && ipBeacon.getBeacon_id() != 0 && ipBeacon.getBeacon_x() != 0 && ipBeacon.getBeacon_y() != 0) {
                    PointF center = new PointF(ipBeacon.getBeacon_x() / insamplesize, ipBeacon.getBeacon_y() / insamplesize);
                    float scale = pinView.getScale();
                    pinView.setPin(center);
                    // Passing the current scale keeps the zoom level and only pans to the pin.
                    SubsamplingScaleImageView.AnimationBuilder animationBuilder = pinView.animateScaleAndCenter(scale, center);
                    if (animationBuilder != null) {
                        animationBuilder.withDuration(100).start();
                        // Applies a beacon the service left pending; didChangeBeacon then clears
                        // it, so it is applied only once.
                        if (IndoorPinService.iPinBeacon != null) {
                            didChangeBeacon(IndoorPinService.iPinBeacon);
                        }
                    }
                }
            }
        }catch (Exception ex){

        }
    }

    /**
     * With a non-empty URL this loads that single image. Otherwise it fetches the floor list for
     * the stored application id and loads the first floor's image.
     */
    public IPFloorPlanView(Activity activity, String floor_image_url, int circle_id) {
        super(activity.getApplicationContext());
        ipNavigationView = this;
        this.circle_id = circle_id;
        this.activity = activity;
        setUp();

        if (floor_image_url != null && !floor_image_url.equals("")) {
            isPin = false;
            floor_id = -1;
            imageLoadingUniversalLoader(floor_image_url);
        } else {
            JsonReadTaskBase jsonReadTaskBase = new JsonReadTaskBase();
            jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener() {
                @Override
                public void successCallBack(String jsonResult) {
                    try {
                        isPin = false;
                        JSONObject obj = new JSONObject(jsonResult);
                        JSONArray floors_array = obj.getJSONArray("floors");
                        for (int i = 0; i < floors_array.length(); i++) {
                            floors.add(new IndoorPinFloor().parseJsonObject(floors_array.getJSONObject(i)));
                        }
                        // An empty floor list makes get(0) throw, and the catch then hides the
                        // spinner with no image shown.
                        floor_id = floors.get(0).getFloor_id();
                        imageLoadingUniversalLoader(floors.get(0).getFloor_image());
                    } catch (Exception ex) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            // The application id is the one IndoorPinSDK stored after a successful
            // check_application response.
            jsonReadTaskBase.execute("http://api.floorplan.example/ws/sdk/getFloors.php?application_id=" + IndoorPinUtil.getApplication_id(activity.getApplicationContext()));
        }
    }

    /**
     * Builds rootView holding only a centered spinner; both constructors call this first because
     * later steps use rootView and progressBar.
     */
    private void setUp() {
        rootView = new LinearLayout(activity.getApplicationContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        infotextview = new TextView(activity.getApplicationContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        progressBar = new ProgressBar(activity.getApplicationContext());
        progressBar.setVisibility(View.VISIBLE);
        rootView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        rootView.addView(progressBar);
    }

    public View getView() {
        return rootView;
    }

    public void pinstart() {
        // circle_id is a drawable resource id used as the pin marker.
        Bitmap pinBitmap = BitmapFactory.decodeResource(getResources(), circle_id);
        pinView = new PinView(activity.getApplicationContext(), pinBitmap);
        pinView.setMaxScale(10);
        LinearLayout.LayoutParams parentParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pinView.setLayoutParams(parentParam);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public int sizeOf(Bitmap data) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return data.getRowBytes() * data.getHeight();
        } else {
            return data.getByteCount();
        }
    }

    public void imageLoadingUniversalLoader(String floor_image) {
        // The original image height is encoded at the end of the file name, e.g. "..._1024x768.png"
        try {
            // Trace for "plan_1024x768.png": the last "_" piece is "1024x768.png", which becomes
            // "1024x768xpng", and index 1 gives 768. On a parse failure staticHeight keeps its
            // previous value.
            staticHeight = Integer.parseInt(floor_image.split("_")[floor_image.split("_").length - 1].replace(".", "x").split("x")[1]);
        } catch (Exception ex) {
        }

        tamponImage = new ImageView(activity);
        // Until loading completes, rootView still shows the previous PinView, while beacon updates
        // already go to this new, not-yet-ready one.
        pinstart();

        // The loaded bitmap can be smaller than the original, which is why onLoadingComplete
        // derives insamplesize. RGB_565 uses two bytes per pixel, and the disk cache lets a
        // revisited floor load without downloading again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        ImageLoader.getInstance().displayImage(floor_image, tamponImage, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "Input/Output error";
                        break;
                    case DECODING_ERROR:
                        message = "Image can't be decoded";
                        break;
                    case NETWORK_DENIED:
                        message = "Downloads are denied";
                        break;
                    case OUT_OF_MEMORY:
                        message = "Out Of Memory error";
                        break;
                    case UNKNOWN:
                        message = "Unknown error";
                        break;
                }
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                try {
                    progressBar.setVisibility(View.GONE);
                    // A height of 0 means the original size is unknown, so the previous
                    // insamplesize stays in use.
                    if (staticHeight != 0) {
                        insamplesize = staticHeight / (float) loadedImage.getHeight();
                    }
                    ImageSource is = ImageSource.bitmap(loadedImage);
                    if (is != null) {
                        pinView.setImage(is);
                        rootView.removeAllViews();
                        rootView.addView(pinView);

                        if (ipBeacon != null && ipBeacon.getBeacon_id() != 0 && ipBeacon.getBeacon_x() != 0 && ipBeacon.getBeacon_y() != 0) {
                            PointF center = new PointF(ipBeacon.getBeacon_x() / insamplesize, ipBeacon.getBeacon_y() / insamplesize);
                            float scale = pinView.getScale();
                            pinView.setPin(center);
                            SubsamplingScaleImageView.AnimationBuilder animationBuilder = pinView.animateScaleAndCenter(scale, center);
                            if (animationBuilder != null) {
                                animationBuilder.withDuration(100).start();
                                if (IndoorPinService.iPinBeacon != null) {
                                    didChangeBeacon(IndoorPinService.iPinBeacon);
                                }
                            }
                        }
                    }
                }catch (Exception ex){

                }
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
            }
        });
    }

    /**
     * Delegates to IndoorPinUtil with the application context and leaves this view's state
     * untouched.
     */
    public void navigationImageLoad(Activity activity, String url, ImageView imageView, ImageLoadingListener listener) {
        IndoorPinUtil.universalImageView(activity.getApplicationContext(), url, imageView, listener);
    }

    @Override
    public void didChangeBeacon(IndoorPinBeacon pb) {
        Log.d(IndoorPinUtil.TAG, "floor_id : " + floor_id);
        ipBeacon = pb;
        IndoorPinService.iPinBeacon = null;
        // floors is empty after the bitmap constructor, so no floor switch can happen there.
        if (floor_id != -1 && floor_id != pb.getFloor_id()) {
            for (IndoorPinFloor ipFloor : floors) {
                Log.d(IndoorPinUtil.TAG, "ipFloor.getFloor_id() : " + ipFloor.getFloor_id());
                if (ipFloor.getFloor_id() == pb.getFloor_id()) {
                    floor_id = pb.getFloor_id();
                    imageLoadingUniversalLoader(ipFloor.getFloor_image());
                    break;
                }
            }
        }

        if (pb.getBeacon_id() != 0 && pb.getBeacon_x() != 0 && pb.getBeacon_y() != 0) {
            if (pb.getBeacon_x() != oldX || pb.getBeacon_y() != oldY) {
                yonlendir(pb, pb.getBeacon_x() / insamplesize, pb.getBeacon_y() / insamplesize);
            }
        }
    }

    /**
     * When the view is ready, this sets the pin, pans while keeping the scale, and records oldX
     * and oldY. Otherwise it only sets the pin, leaving oldX and oldY as they were, so a later
     * update with the same coordinates is handled again.
     */
    private void yonlendir(IndoorPinBeacon pb, float beacon_x, float beacon_y) {
        if (pinView.isReady()) {
            infotextview.setText("staticHeight:" + staticHeight + ",insamplesize:" + insamplesize + ", x:" + beacon_x + " y:" + beacon_y);
            float scale = pinView.getScale();
            PointF center = new PointF(beacon_x, beacon_y);
            pinView.setPin(center);
            SubsamplingScaleImageView.AnimationBuilder animationBuilder = pinView.animateScaleAndCenter(scale, center);
            if (position == 3) {
                // Not interruptible, so the user's gestures cannot stop the 2 s pan.
                animationBuilder.withDuration(2000).withEasing(SubsamplingScaleImageView.EASE_OUT_QUAD).withInterruptible(false).start();
            } else {
                animationBuilder.withDuration(750).start();
            }

            isPin = true;
            // The beacon's own coordinates, as didChangeBeacon compares them.
            oldX = pb.getBeacon_x();
            oldY = pb.getBeacon_y();
        } else {
            // The shown view is still setting up: it draws the pin once ready.
            pinView.setPin(new PointF(beacon_x, beacon_y));
        }
    }

}
