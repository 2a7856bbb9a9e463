/*
 * Keeps the signed-in user's profile in one private SharedPreferences file named by TAG, so the
 * values outlive both this object and the process. Each setter writes its key with a synchronous
 * commit and then copies the value into the matching field. Each getter reads the key again and
 * overwrites the field, so the fields only cache the last value seen. parseJSONObject sends a
 * server response through the setters, and logout resets most keys and ends the Parse session.
 * Every call needs an Activity, or a Context for one getId overload, to reach the preferences.
 */
package com.brisaro.eventapple.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.brisaro.eventapple.helper.Util;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccount {

	/**
	 * TAG is the preferences file name that every getter and setter uses; changing it leaves
	 * previously saved values unreachable.
	 */
	private static final String TAG = "Jeybo";
	/**
	 * These fields mirror stored keys and are not the source of truth, since each getter reloads
	 * its value from preferences.
	 */
	private int id;
	private String name;
	private String surname;
	private String email;
	private String phone;
	private String date_of_birth;
	private int connect_type;
	private String social_app_id;
	private String password;
	/**
	 * device_info is never persisted; getDevice_info rebuilds it from Build values on every call.
	 */
	private String device_info;
	private String gender;
	private String image;
	private String company;
	private String position;
	/**
	 * abbr defaults to "EN" when unset, while the other strings default to "".
	 */
	private String abbr;

	/**
	 * Resets id and connect_type to -1, the same value their getters return when the key is
	 * absent, and the profile strings to "", so later reads look like no user was ever stored;
	 * abbr is not among the reset keys. The preferences are cleared before the Parse session ends
	 * and before the activity finishes, so the values are already gone when the activity closes.
	 */
	public void logout(Activity activity) {
		this.setId(activity, -1);
		this.setCompany(activity,"");
		this.setPosition(activity,"");
		this.setName(activity, "");
		this.setSurname(activity, "");
		this.setEmail(activity, "");
		this.setPhone(activity, "");
		this.setDate_of_birth(activity, "");
		this.setConnect_type(activity, -1);
		this.setSocial_app_id(activity, "");
		this.setPassword(activity, "");
		this.setGender(activity, "");
		this.setImage(activity, "");

		// ParseUser.logOut clears the cached Parse user on this device.
		ParseUser.logOut();
		// Passes a count of 0 to the Util badge helper.
		Util.setBadgeSamsung(activity, 0);

		// finish ends only the activity passed in; other activities in the back stack remain.
		activity.finish();

	}

	/**
	 * Copies only keys that are present and not JSON null. isNull is true for both a missing key
	 * and an explicit null, so absent fields keep whatever was stored before, for example from an
	 * earlier account. company, position, password and abbr are never read here. getInt also
	 * accepts numeric strings such as "12" but throws JSONException on non-numeric text, which
	 * stops the remaining keys after the earlier ones were already committed.
	 */
	public MyAccount parseJSONObject(Activity activity,JSONObject jObject)
			throws JSONException {

		if (!jObject.isNull("id"))
			this.setId(activity, jObject.getInt("id"));
		if (!jObject.isNull("name"))
			this.setName(activity, jObject.getString("name"));
		if (!jObject.isNull("surname"))
			this.setSurname(activity, jObject.getString("surname"));
		if (!jObject.isNull("email"))
			this.setEmail(activity, jObject.getString("email"));
		if (!jObject.isNull("phone"))
			this.setPhone(activity, jObject.getString("phone"));
		if (!jObject.isNull("social_app_id"))
			this.setSocial_app_id(activity, jObject.getString("social_app_id"));
		if (!jObject.isNull("connect_type"))
			this.setConnect_type(activity, jObject.getInt("connect_type"));
		if (!jObject.isNull("gender"))
			this.setGender(activity, jObject.getString("gender"));
		if (!jObject.isNull("date_of_birth"))
			this.setDate_of_birth(activity, jObject.getString("date_of_birth"));
		if (!jObject.isNull("image"))
			this.setImage(activity, jObject.getString("image"));

		// Returns this so the call can be chained.
		return this;

	}

	/**
	 * The space is a char, but the left operand is a String, so it joins as text; with name "Ana"
	 * and an empty surname the result is "Ana " with a trailing space.
	 */
	public String getFullName(Activity activity) {
		return getName(activity) + ' ' + getSurname(activity);
	}

	/**
	 * Reads the key on every call, so a value written through another MyAccount instance shows up
	 * here; returns "" when the key was never set.
	 */
	public String getEmail(Activity activity) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		email = prefSettings.getString("email", "");

		return email;
	}

	/**
	 * Like every setter here, it opens an editor, puts one key, commits it synchronously and only
	 * then updates the field.
	 */
	public void setEmail(Activity activity, String email) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefSettings.edit();

		editor.putString("email", email);

		editor.commit();

		this.email = email;

	}

	/**
	 * Returns -1 when no id is stored, which is also the value logout writes, so -1 means no
	 * signed-in user in both cases.
	 */
	public int getId(Activity activity) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		id = prefSettings.getInt("id", -1);

		return id;
	}

	/**
	 * Same lookup as the Activity overload, for callers that hold only a Context.
	 */
	public int getId(Context context) {

		SharedPreferences prefSettings = context.getSharedPreferences(
				TAG, context.MODE_PRIVATE);

		id = prefSettings.getInt("id", -1);

		return id;
	}
	/**
	 * commit writes to disk on the calling thread before returning, so the next getId call sees
	 * the new value.
	 */
	public void setId(Activity activity, int id) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefSettings.edit();

		editor.putInt("id", id);

		editor.commit();

		this.id = id;

	}

	public String getName(Activity activity) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		name = prefSettings.getString("name", "");

		return name;
	}

	public void setName(Activity activity, String name) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefSettings.edit();

		editor.putString("name", name);

		editor.commit();

		this.name = name;

	}

	public String getSurname(Activity activity) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		surname = prefSettings.getString("surname", "");

		return surname;
	}

	public void setSurname(Activity activity, String surname) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefSettings.edit();

		editor.putString("surname", surname);

		editor.commit();

		this.surname = surname;

	}

	public String getPhone(Activity activity) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		phone = prefSettings.getString("phone", "");

		return phone;
	}

	public void setPhone(Activity activity, String phone) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefSettings.edit();

		editor.putString("phone", phone);

		editor.commit();

		this.phone = phone;

	}

	public String getDate_of_birth(Activity activity) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		date_of_birth = prefSettings.getString("date_of_birth", "");

		return date_of_birth;
	}

	public void setDate_of_birth(Activity activity, String date_of_birth) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefSettings.edit();

		editor.putString("date_of_birth", date_of_birth);

		editor.commit();

		this.date_of_birth = date_of_birth;

	}

	/**
	 * Returns -1 when the key is absent, matching the value logout writes.
	 */
	public int getConnect_type(Activity activity) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		connect_type = prefSettings.getInt("connect_type", -1);

		return connect_type;
	}

	public void setConnect_type(Activity activity, int connect_type) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefSettings.edit();

		editor.putInt("connect_type", connect_type);

		editor.commit();

		this.connect_type = connect_type;

	}

	public String getSocial_app_id(Activity activity) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		social_app_id = prefSettings.getString("social_app_id", "");

		return social_app_id;
	}

	public void setSocial_app_id(Activity activity, String social_app_id) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefSettings.edit();

		editor.putString("social_app_id", social_app_id);

		editor.commit();

		this.social_app_id = social_app_id;

	}

	public String getPassword(Activity activity) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		password = prefSettings.getString("password", "");

		return password;
	}

	public void setPassword(Activity activity, String password) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefSettings.edit();

		editor.putString("password", password);

		editor.commit();

		this.password = password;

	}

	/**
	 * With release "10", brand "acme" and model "X1", this returns "Android 10 , acme X1", with a
	 * space before the comma as written.
	 */
	public String getDevice_info() {

		String _RELEASE = android.os.Build.VERSION.RELEASE;
		String _MODEL = android.os.Build.MODEL;
		String _BRAND = android.os.Build.BRAND;

		device_info = "Android " + _RELEASE + " , " + _BRAND + " " + _MODEL;

		return device_info;

	}

	public String getGender(Activity activity) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		gender = prefSettings.getString("gender", "");

		return gender;
	}

	public void setGender(Activity activity, String gender) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefSettings.edit();

		editor.putString("gender", gender);

		editor.commit();

		this.gender = gender;

	}

	public String getImage(Activity activity) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		image = prefSettings.getString("image", "");

		return image;
	}

	public void setImage(Activity activity, String image) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefSettings.edit();

		editor.putString("image", image);

		editor.commit();

		this.image = image;

	}
	public String getCompany(Activity activity) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		company = prefSettings.getString("company", "");

		return company;
	}

	public void setCompany(Activity activity, String company) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefSettings.edit();

		editor.putString("company", company);

		editor.commit();

		this.company = company;

	}

	public String getPosition(Activity activity) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		position = prefSettings.getString("position", "");

		return position;
	}

	public void setPosition(Activity activity, String position) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefSettings.edit();

		editor.putString("position", position);

		editor.commit();

		this.position = position;

	}

	/**
	 * Returns "EN" when no abbr was saved, and logout does not reset this key, so the value
	 * survives sign-out.
	 */
	public String getAbbr(Activity activity) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		abbr = prefSettings.getString("abbr", "EN");

		return abbr;
	}

	public void setAbbr(Activity activity, String abbr) {

		SharedPreferences prefSettings = activity.getSharedPreferences(
				TAG, activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefSettings.edit();

		editor.putString("abbr", abbr);

		editor.commit();

		this.abbr = abbr;

	}
}
