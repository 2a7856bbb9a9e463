/*
 * Runs the app's entry screen and decides between a saved session and a fresh login. A stored
 * account id of -1 means nobody has logged in, so the login choices in FragmentWelcome are shown.
 * Any other id is used to sign up and then log in a Parse user whose name is a resource prefix
 * plus that id; the id is then tagged on the Parse installation and ActivityHome is opened. On the
 * Facebook path, FragmentWelcome copies the profile into MyAccount and sends it to
 * visitor_connect.php, then runs the same Parse sign-up and login with the id the server returns.
 * The static progress dialog and the callbackManager are shared between the button handlers and
 * the asynchronous callbacks.
 */
package com.brisaro.eventapple;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.brisaro.eventapple.helper.JsonReadTaskBase;
import com.brisaro.eventapple.helper.JsonReadTaskListener;
import com.brisaro.eventapple.helper.Util;
import com.brisaro.eventapple.model.MyAccount;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.splunk.mint.Mint;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ActivityWelcome extends FragmentActivity {

	/**
	 * Only hidden on this screen; nothing else here uses it.
	 */
	private ImageView imageLeftDraverIcon;
	/**
	 * Holds this activity so the anonymous Parse callbacks below can use it as a Context.
	 */
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts the crash-reporting session, using an id read from string resources, before any
		// other setup runs.
		Mint.initAndStartSession(ActivityWelcome.this, getResources().getString(R.string.mint_id));

		// requestFeature must come before setContentView, because Android throws once content has
		// been added; the action bar is then hidden straight away.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		this.getActionBar().hide();
		setContentView(R.layout.activity_welcome);
		// getDisplayLanguage() names the language in the default locale, so a Turkish default
		// locale returns "Türkçe" and stores "TR". Every other locale stores "EN".
		if (Locale
				.getDefault()
				.getDisplayLanguage()
				.equals("Türkçe")) {
			new MyAccount().setAbbr(ActivityWelcome.this, "TR");
		} else {
			new MyAccount().setAbbr(ActivityWelcome.this, "EN");
		}
		activity = this;
		imageLeftDraverIcon = (ImageView) findViewById(R.id.imageLeftDraverIcon);
		imageLeftDraverIcon.setVisibility(View.GONE);

		// Parse Initialize
		try {
			// Any exception from Parse setup or from saving the installation is caught and
			// dropped, so the screen still loads.
			Parse.initialize(ActivityWelcome.this,
					getResources().getString(R.string.lk_parse_app_id),
					getResources().getString(R.string.lk_parse_client_key));
			ParseInstallation.getCurrentInstallation().saveInBackground();
		} catch (Exception e) {

		}
		final MyAccount myAccount = new MyAccount();
		// -1 is the "no stored account" value, so the login choices are shown.
		if (myAccount.getId(this) == -1) {

			getSupportFragmentManager().beginTransaction()
					.add(R.id.containerWelcome, new FragmentWelcome()).commit();

		} else {

			final int account_id = myAccount.getId(ActivityWelcome.this);
			ParseUser user = new ParseUser();
			user.setUsername(getResources().getString(R.string.lk_parse_username)
					+ account_id);
			user.setPassword(getResources().getString(R.string.lk_parse_password));
			user.setEmail(myAccount.getEmail(activity));
			
			// The sign-up result e is not checked, and login runs in either case. An account
			// created on an earlier run therefore still logs in with the same name and password.
			user.signUpInBackground(new SignUpCallback() {
				
				@Override
				public void done(ParseException e) {
						
						ParseUser.logInInBackground(getResources().getString(R.string.lk_parse_username)
								+ account_id,
								getResources().getString(R.string.lk_parse_password),
								new LogInCallback() {
									@Override
									public void done(ParseUser parseUser,
											ParseException loginException) {
										// A null user means login failed; a toast is shown and the
										// screen falls back to the welcome fragment.
										if (parseUser != null) {
											ParseInstallation installation = ParseInstallation
											.getCurrentInstallation();
											// Tags the push installation with the account id so it
											// can be linked to this visitor.
											installation.put("visitor_id_installation",
													account_id);
											installation.saveInBackground();
											
											myAccount.setId(activity, account_id);
											startActivity(new Intent(activity, ActivityHome.class));
										} else {
											
											Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();

											getSupportFragmentManager().beginTransaction()
											.add(R.id.containerWelcome, new FragmentWelcome()).commit();
											
										}
									}
								});
						
					
				}
			});
			
		}

	}


	/**
	 * Login-choice screen with Facebook, LinkedIn and email options. Facebook login is handled
	 * entirely inside this fragment through callbackManager.
	 */
	public static class FragmentWelcome extends Fragment implements
			View.OnClickListener {

		/**
		 * Static, so one dialog is shared by every instance. Only the LinkedIn click creates it,
		 * so every dismissal checks for null first.
		 */
		public static ProgressDialog progress;

		private Button btnLinkedinLogin, btnEmailLogin;
		private LoginButton loginButton;
		private CallbackManager callbackManager;

		public FragmentWelcome() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// onCreate runs before onCreateView, so the SDK and callbackManager already exist when
			// the LoginButton is set up there.
			FacebookSdk.sdkInitialize(getActivity());
			callbackManager = CallbackManager.Factory.create();
		}

		@Override
		public void onSaveInstanceState(Bundle savedState) {
			super.onSaveInstanceState(savedState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_activity_welcome, container, false);

			btnLinkedinLogin = (Button) rootView
					.findViewById(R.id.btnLinkedinLogin);
			btnEmailLogin = (Button) rootView.findViewById(R.id.btnEmailLogin);
			loginButton = (LoginButton) rootView
					.findViewById(R.id.login_button);

			btnLinkedinLogin.setTypeface(Typeface.createFromAsset(getActivity()
					.getAssets(), "fonts/bentonsans-regular.ttf"));
			btnEmailLogin.setTypeface(Typeface.createFromAsset(getActivity()
					.getAssets(), "fonts/bentonsans-regular.ttf"));
			loginButton.setTypeface(Typeface.createFromAsset(getActivity()
					.getAssets(), "fonts/bentonsans-regular.ttf"));

			btnLinkedinLogin.setOnClickListener(this);
			btnEmailLogin.setOnClickListener(this);

			// Sends the login result to this fragment's onActivityResult, which passes it on to
			// callbackManager.
			loginButton.setFragment(this);
			// Birthday and email are requested here so the profile request below can return them.
			loginButton.setReadPermissions(Arrays.asList("email",
					"user_birthday", "public_profile"));

			loginButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);

			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});

			loginButton.registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							GraphRequest request = GraphRequest
									.newMeRequest(loginResult.getAccessToken(),
											new GraphRequest.GraphJSONObjectCallback() {
												@Override
												public void onCompleted(
														final JSONObject object,
														GraphResponse response) {
													
													Log.v("AppDebug",
															"json -> "
																	+ response
																			.toString());
													try {
														final MyAccount myAccount = new MyAccount();
														// getString throws if a key is absent, for example
														// when no email is granted. That throw skips to the
														// outer catch, which shows the exception in a toast.
														String id = object
																.getString("id");
														String name = object
																.getString("name");
														String email = object
																.getString("email");
														String gender = "";
														// Gender and birthday are optional; a missing or
														// null value stays "".
														if (!object
																.isNull("gender")) {
															gender = object.getString("gender");
														}
														String birthday = "";
														if (!object
																.isNull("birthday")) {
															birthday = object.getString("birthday");
														}
														// Only the first two words are kept: "A B C" stores
														// name "A" and surname "B". A single word "A" is
														// stored as both name and surname.
														if (name.split(" ").length >= 2) {
															myAccount.setName(getActivity(), name
																	.split(" ")[0]);
															myAccount.setSurname(getActivity(), name
																	.split(" ")[1]);
														} else {
															myAccount.setName(getActivity(), name
																	.split(" ")[0]);
															myAccount.setSurname(getActivity(), name
																	.split(" ")[0]);
														}

														// This path always stores connect type 3 and uses
														// the Facebook id as the social app id.
														myAccount.setConnect_type(getActivity(), 3);
														myAccount.setSocial_app_id(getActivity(),
																"" + id);

														// The image is the Graph picture address built from
														// the Facebook id, in large size.
														myAccount.setImage(getActivity(),
																"https://graph.facebook.com/"
																		+ id
																		+ "/picture?type=large");

														myAccount.setEmail(getActivity(), email);
														myAccount.setPhone(getActivity(), "");
														// Converts the Graph date format to ISO:
														// "03/15/1990" becomes "1990-03-15". An empty or
														// unparseable value is stored as "".
														if (birthday
																.equals("")) {
															myAccount.setDate_of_birth(
																	getActivity(), "");
														} else {
															String oldstring = birthday;
															try {
																Date date = new SimpleDateFormat(
																		"MM/dd/yyyy")
																		.parse(oldstring);
																String newstring = new SimpleDateFormat(
																		"yyyy-MM-dd")
																		.format(date);
																myAccount
																		.setDate_of_birth(
																				getActivity(),
																				newstring);
															} catch (Exception e) {
																myAccount
																		.setDate_of_birth(
																				getActivity(),
																				"");
															}

														}

														// Any value other than "female", including an empty
														// one, is stored as "M".
														if (gender
																.equals("female")) {
															myAccount.setGender(getActivity(), "F");
														} else {
															myAccount.setGender(getActivity(), "M");
														}

														// Clears the SDK login once the profile has been
														// copied, so the next press of the button starts a
														// new login.
														LoginManager.getInstance()
																.logOut();
														try {
															// The body mixes the values just stored with the
															// company and position MyAccount already held.
															// Password, phone and registration date are sent
															// empty.
															JSONObject json = new JSONObject();

															json.put(
																	"company",
																	myAccount
																			.getCompany(getActivity()));
															json.put(
																	"position",
																	myAccount
																			.getPosition(getActivity()));
															json.put(
																	"name",
																	myAccount
																			.getName(getActivity()));
															json.put(
																	"surname",
																	myAccount
																			.getSurname(getActivity()));
															json.put(
																	"image",
																	myAccount
																			.getImage(getActivity()));
															json.put(
																	"email",
																	myAccount
																			.getEmail(getActivity()));
															json.put(
																	"gender",
																	myAccount
																			.getGender(getActivity()));
															json.put(
																	"date_of_birth",
																	myAccount
																			.getDate_of_birth(getActivity()));
															json.put(
																	"date_of_registration",
																	"");
															json.put(
																	"device_info",
																	Util.getDeviceInformation());
															json.put(
																	"password",
																	"");
															json.put(
																	"connect_type",
																	""
																			+ myAccount
																					.getConnect_type(getActivity()));
															json.put(
																	"social_app_id",
																	myAccount
																			.getSocial_app_id(getActivity()));
															json.put(
																	"phone",
																	"");
															json.put(
																	"application_id",
																	""
																			+ getResources()
																					.getString(
																							R.string.lk_application_id));

															// Sends the JSON to the base URL plus
															// visitor_connect.php; the reply text arrives in
															// successCallBack.
															JsonReadTaskBase t = new JsonReadTaskBase(
																	json);
															t.setJsonReadTaskListener(new JsonReadTaskListener() {

																@Override
																public void successCallBack(
																		String result) {
																	try {
																		JSONObject jo = new JSONObject(
																				result);
																		int success = jo
																				.getInt("success");

																		// success == 1 carries the server's account id,
																		// which becomes the Parse name suffix and the stored
																		// MyAccount id. Any other value only closes the
																		// dialog and shows a toast.
																		if (success == 1) {
																			final int account_id = jo
																					.getInt("id");
																			ParseUser user = new ParseUser();
																			user.setUsername(getResources().getString(R.string.lk_parse_username)
																					+ account_id);
																			user.setPassword(getResources().getString(R.string.lk_parse_password));
																			user.setEmail(myAccount.getEmail(getActivity()));
																			
																			// Same sign-up-then-login sequence as
																			// ActivityWelcome.onCreate, with the sign-up error
																			// also ignored here.
																			user.signUpInBackground(new SignUpCallback() {
																				
																				@Override
																				public void done(ParseException e) {

																					ParseUser.logInInBackground(getResources().getString(R.string.lk_parse_username)
																							+ account_id,
																							getResources().getString(R.string.lk_parse_password),
																							new LogInCallback() {
																								@Override
																								public void done(ParseUser parseUser,
																										ParseException loginException) {
																									if (parseUser != null) {
																										ParseInstallation installation = ParseInstallation
																										.getCurrentInstallation();
																										installation.put("visitor_id_installation",
																												account_id);
																										installation.saveInBackground();

																										myAccount.setId(getActivity(), account_id);
																										// Only the LinkedIn button creates the dialog, so on
																										// this path it may be null.
																										if (progress != null) {
																											progress.dismiss();
																										}
																										startActivity(new Intent(getActivity(), ActivityHome.class));
																									} else {
																										if (progress != null) {
																											progress.dismiss();
																										}
																										Toast.makeText(getActivity(), loginException.toString(), Toast.LENGTH_LONG).show();
																									}
																								}
																							});
																					
																				}
																			});
																			

																		} else {
																			
																			if (progress != null) {
																				progress.dismiss();
																			}
																			Toast.makeText(getActivity(), "error : success 0", Toast.LENGTH_SHORT).show();
																		}
																	} catch (Exception e) {
																		// A parse failure in the reply is only logged, after
																		// the dialog is closed.
																		if (progress != null) {
																			progress.dismiss();
																		}
																		Log.d("AppDebug", e
																				.toString());
																	}
																}
															});
															t.execute(getResources()
																	.getString(
																			R.string.lk_web_service_url_base)
																	+ "visitor_connect.php");
														} catch (Exception e) {
															if (progress != null) {
																progress.dismiss();
															}
															Toast.makeText(
																	getActivity(),
																	e.toString(),
																	Toast.LENGTH_LONG)
																	.show();
														}

													} catch (Exception e) {
														if (progress != null) {
															progress.dismiss();
														}
														Toast.makeText(
																getActivity(),
																e.toString(),
																Toast.LENGTH_LONG)
																.show();
													}
												}
											});
							Bundle parameters = new Bundle();
							// Sets the profile fields the callback reads; without it the me
							// request returns a default field set.
							parameters.putString("fields",
									"id,name,email,gender, birthday");
							request.setParameters(parameters);
							request.executeAsync();
						}

						@Override
						public void onCancel() {
							if (progress != null) {
								progress.dismiss();
							}
							Toast.makeText(getActivity(), "error cancel", Toast.LENGTH_LONG)
									.show();
						}

						@Override
						public void onError(FacebookException e) {
							if (progress != null) {
								progress.dismiss();
							}

							Toast.makeText(getActivity(), e.toString(),
									Toast.LENGTH_LONG).show();
						}
					});

			return rootView;
		}

		@Override
		public void onClick(View v) {
			// Dispatches for the two plain buttons only; the Facebook button is handled through
			// registerCallback.
			switch (v.getId()) {
			case R.id.btnLinkedinLogin:
				// The dialog is kept in the static field before ActivityLinkedin starts, so code
				// outside this click can dismiss it.
				progress = ProgressDialog.show(getActivity(), null, "Login...",
						true);
				startActivity(new Intent(getActivity().getApplicationContext(),
						ActivityLinkedin.class));
				break;
			case R.id.btnEmailLogin:
				// Replaces this fragment with the email form and adds it to the back stack, so
				// Back returns to the login choices.
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.containerWelcome,
								new FragmentEmailRegister(), "FragmentEmailRegister")
						.addToBackStack(null).commit();
				break;
			}
		}

		@Override
		public void onActivityResult(int requestCode, int responseCode,
				Intent data) {
			super.onActivityResult(requestCode, responseCode, data);
			// Without this forwarding, the FacebookCallback registered in onCreateView would never
			// be called.
			callbackManager.onActivityResult(requestCode, responseCode, data);
		}
	}
}
