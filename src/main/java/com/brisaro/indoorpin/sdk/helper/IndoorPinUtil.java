/*
 * Static helpers shared across the SDK: a connectivity check, email validation, sending the user
 * to the home screen, a device description, screen size, and image loading through Universal Image
 * Loader. Customer id, API key, application id and UUIDs are kept in the SharedPreferences file
 * named by TAG. Each setter writes the static field and commits to preferences. Each getter
 * reloads the value from preferences and overwrites the field, so preferences, not the fields, are
 * where the values actually live.
 */
package com.brisaro.indoorpin.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LargestLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IndoorPinUtil {
	/**
	 * Also names the SharedPreferences file, so changing it makes stored settings unreachable.
	 */
	public static String TAG = "IndoorPin";
	public static final String HOME_URL = "http://service.example/ws/";	
	public static final String FLOOR_PHOTO_URL = "https://storage.example/floors/";
	private static String customer_id;
	private static String api_key;
	private static int application_id;
	private static String uuids;
	/**
	 * Returns true only when an active network exists and reports itself connected. Needs the
	 * ACCESS_NETWORK_STATE permission.
	 */
	public static boolean isInternet(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) 
		{
			return true; 
		} 
		else 
		{
			return false; 
		}
	}	
	public static boolean isEmailValid(String email) {
		boolean isValid = false;
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	/**
	 * Starts the launcher's home screen in a new task. The calling activity is not finished.
	 */
	public static void cikis(Activity activity){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Package-private version of getDevice_information, with the same "Android <release> , <brand>
	 * <model>" format.
	 */
	static String getDeviceInformation()
	{
	       String _RELEASE = Build.VERSION.RELEASE;
	       String _MODEL = Build.MODEL;
	       String _BRAND = Build.BRAND;
	       return ("Android " + _RELEASE + " , " + _BRAND + " " + _MODEL);
	}
	public static String getUuids(Context context)
	{
		  SharedPreferences prefSettings  = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		  uuids = prefSettings.getString("uuids","");
		  return uuids;
	}
	public static void setUuids(Context context, String uuids)
	{
		IndoorPinUtil.uuids = uuids;
		SharedPreferences prefSettings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefSettings.edit();
		editor.putString("uuids", uuids);
		// commit writes synchronously. Its success result is ignored.
		editor.commit();
	}

	public static String getCustomer_id(Context context) 
	{
	  SharedPreferences prefSettings  = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	  customer_id = prefSettings.getString("customer_id", "");
	  return customer_id;
	}
	public static void setCustomer_id(Context context,String customer_id) 
	{
	  IndoorPinUtil.customer_id = customer_id;
	  SharedPreferences prefSettings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	  SharedPreferences.Editor editor = prefSettings.edit();
	  editor.putString("customer_id", customer_id);
	  editor.commit();
	}
	public static String getApi_key(Context context) 
	{
	  SharedPreferences prefSettings  = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	  api_key = prefSettings.getString("api_key",""); 
	  return api_key;
	}
	public static void setApi_key(Context context, String api_key)
	{
	  IndoorPinUtil.api_key = api_key;
	  SharedPreferences prefSettings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	  SharedPreferences.Editor editor = prefSettings.edit();
	  editor.putString("api_key", api_key);
	  editor.commit();
	}
	public static int getApplication_id(Context context)
	{
	  SharedPreferences prefSettings  = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	  // Returns -1 when no application id has ever been stored.
	  application_id = prefSettings.getInt("application_id",-1);
	  return application_id ;
	}
	public static void setApplication_id(Context context, int application_id) 	
	{
	  IndoorPinUtil.application_id = application_id;
	  SharedPreferences prefSettings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	  SharedPreferences.Editor editor = prefSettings.edit();
	  editor.putInt("application_id", application_id);
	  editor.commit();
	}
	
	public static String getDevice_information()
	{
	       String _RELEASE = Build.VERSION.RELEASE;
	       String _MODEL = Build.MODEL;
	       String _BRAND = Build.BRAND;
	       return ("Android " + _RELEASE + " , " + _BRAND + " " + _MODEL);
	}

	public static int getDimensionWidth(Activity activity)
	{
		 // Display.getSize gives the app-usable size in pixels, which may leave out system bars.
		 Display display = activity.getWindowManager().getDefaultDisplay(); 
         Point size = new Point();
         display.getSize(size);
         return size.x;
	}
	public static int getDimensionHeight(Activity activity)
	{
		 Display display = activity.getWindowManager().getDefaultDisplay(); 
         Point size = new Point();
         display.getSize(size);
         return size.y;
	}
	/**
	 * Builds a fresh loader configuration on every call, but UIL's init only takes effect on the
	 * first call. Later calls keep the first configuration and log a warning.
	 */
	public static void universalImageView(Context context,String url,ImageView imageview,ImageLoadingListener imageLoadingListener)
	{
		File cacheDir = StorageUtils.getCacheDirectory(context);
		BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
		resizeOptions.inSampleSize = 1;
		resizeOptions.inScaled = true;

		// Clears the view before each load, caches on disk, scales exactly, decodes as RGB_565 (2
		// bytes per pixel, no alpha), follows EXIF orientation and fades in over 300 ms.
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300)).build();

		//Universal image loader
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(10000, 10000)
				.discCacheExtraOptions(10000, 10000, null)
				.taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
				.taskExecutorForCachedImages(AsyncTask.THREAD_POOL_EXECUTOR)
				.threadPoolSize(3).threadPriority(Thread.MAX_PRIORITY)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LargestLimitedMemoryCache(50 * 1024 * 1024))
				.memoryCacheSize(50 * 1024 * 1024).memoryCacheSizePercentage(13)
				.discCache(new UnlimitedDiskCache(cacheDir))
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(1000)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context))
				.defaultDisplayImageOptions(imageOptions);

		// Three threads at maximum priority take tasks first-in first-out, with 50 MB memory and
		// disk limits and at most 1000 cached files.
		ImageLoaderConfiguration config = builder.build();

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		// A null listener picks the overload without a listener.
		if(imageLoadingListener==null)
		{
			imageLoader.displayImage(url, imageview,imageOptions);
		}else
		{
			imageLoader.displayImage(url, imageview,imageOptions,imageLoadingListener);
		}

	}
}
