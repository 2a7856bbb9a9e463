package com.brisaro.eventapple.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brisaro.eventapple.ActivityWelcome;
import com.brisaro.eventapple.model.MyAccount;
import com.brisaro.eventapple.model.SessionSpeaker;
import com.brisaro.indoorpin.sdk.helper.IndoorPinUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: date and time texts, the keyboard, the language, the
 * launcher badge.
 */
@SuppressLint("SimpleDateFormat")
public class Util {

	/**
	 * The day as yyyy-MM-dd. The agenda headers are parsed back with this pattern.
	 */
	public static String toDateString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * The time of day as HH:mm. It holds no comma, because the agenda headers are split on ",".
	 */
	public static String toTimeString(Date date) {
		return new SimpleDateFormat("HH:mm").format(date);
	}

	/**
	 * The company name, or else the speaker's full name, of each entry, joined by " & " as on the
	 * session detail screen.
	 */
	public static String toSpeakerString(ArrayList<SessionSpeaker> session_speakers) {
		String speakers = "";
		for (int i = 0; i < session_speakers.size(); i++) {
			if (i > 0)
				speakers += " & ";
			if (session_speakers.get(i).getCompany() != null)
				speakers += session_speakers.get(i).getCompany().getName();
			else
				speakers += session_speakers.get(i).getSpeaker().getFull_name();
		}
		return speakers;
	}

	/**
	 * The long date in the language of the stored abbreviation, e.g. "5 Mayıs 2016 Perşembe" for
	 * TR and "5 May 2016 Thursday" for EN.
	 */
	public static String getTurkishFormatter(Activity activity, Date date) {
		Locale locale = new Locale(new MyAccount().getAbbr(activity).toLowerCase());
		return new SimpleDateFormat("d MMMM yyyy EEEE", locale).format(date);
	}

	/**
	 * Hides the soft keyboard opened for the window of the given view.
	 */
	public static void klavyeYokEt(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Sets the locale of the app, e.g. "tr". Screens made after this use the new language.
	 */
	@SuppressWarnings("deprecation")
	public static void setLan(Activity activity, String lang) {
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = activity.getBaseContext().getResources().getConfiguration();
		config.locale = locale;
		activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
	}

	public static String getDeviceInformation() {
		return IndoorPinUtil.getDevice_information();
	}

	/**
	 * Sets the unread count on the app icon of the Samsung launcher; 0 clears it.
	 */
	public static void setBadgeSamsung(Context context, int count) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", ActivityWelcome.class.getName());
		context.sendBroadcast(intent);
	}

	/**
	 * Once the view is laid out, a text longer than maxLine lines is cut to maxLine lines ending
	 * in expandText; a tap on expandText shows the whole text again.
	 */
	public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {
		final CharSequence text = tv.getText();
		tv.post(new Runnable() {
			@Override
			public void run() {
				if (!viewMore || tv.getLayout() == null || tv.getLineCount() <= maxLine)
					return;
				int end = Math.max(0, tv.getLayout().getLineEnd(maxLine - 1) - expandText.length() - 1);
				SpannableStringBuilder ssb = new SpannableStringBuilder(text.subSequence(0, end)).append(" ").append(expandText);
				ssb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						tv.setText(text);
					}
				}, ssb.length() - expandText.length(), ssb.length(), 0);
				tv.setText(ssb);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}
		});
	}

}
