/*
 * Signs a visitor in through LinkedIn and registers them with the app's web service and with
 * Parse. onCreate starts crash reporting and Parse, then opens the LinkedIn session. On auth
 * success the member profile is fetched and copied into MyAccount, then posted as JSON to the
 * visitor connect script. The account id the server returns is used to sign up and log in a Parse
 * user before the home screen opens. Each failure path dismisses the progress dialog held by the
 * welcome screen and shows a toast. The myAccount field carries data between these nested
 * callbacks.
 */
package com.brisaro.eventapple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.brisaro.eventapple.helper.JsonReadTaskBase;
import com.brisaro.eventapple.helper.JsonReadTaskListener;
import com.brisaro.eventapple.helper.Util;
import com.brisaro.eventapple.model.MyAccount;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISession;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.splunk.mint.Mint;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityLinkedin extends FragmentActivity {

	private Activity activity;
	/**
	 * Filled from the LinkedIn profile in onApiSuccess and read back by later callbacks to build
	 * the request and save the returned id.
	 */
	private MyAccount myAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, getResources().getString(R.string.mint_id));
		setContentView(R.layout.activity_linkedin);
		activity = this;
		try {
			// Any exception from Parse setup is caught so the LinkedIn login below still starts.
			Parse.initialize(this, getResources().getString(R.string.lk_parse_app_id), getResources().getString(R.string.lk_parse_client_key));
			ParseInstallation.getCurrentInstallation().saveInBackground();
		} catch (Exception e) {

		}
		linkedInLogin();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the LinkedIn auth screen's result to the SDK so the AuthListener given to init
		// receives its callback.
		LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
		MyAccount account = new MyAccount();
		// When the id read back is -1, the activity finishes right after handing the result on.
		if (account.getId(activity) == -1) {
			finish();
		}
	}

	// Set the desired scope for the api
	private static Scope buildScope() {
		return Scope.build(Scope.R_BASICPROFILE, Scope.W_SHARE, Scope.R_EMAILADDRESS, Scope.RW_COMPANY_ADMIN);
	}

	private void linkedInLogin() {
		LISessionManager.getInstance(getApplicationContext()).init(this, buildScope(), new AuthListener() {
			@Override
			public void onAuthSuccess() {
				setUpdateState();
				APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
				// Requests the signed-in member's profile with an explicit field selector; the
				// JSON keys read below are the camel-case forms of these fields.
				apiHelper.getRequest(getApplicationContext(), "https://api.linkedin.com/v1/people/~:(id,email-address,first-name,last-name,public-profile-url,date-of-birth,picture-url,headline,positions:(title,company:(name)))", new ApiListener() {
					@Override
					public void onApiSuccess(ApiResponse apiResponse) {
						try {

							myAccount = new MyAccount();
							// Connect type 4 is stored with the account and later sent to the
							// server as a string.
							myAccount.setConnect_type(activity, 4);

							JSONObject jsonObject = new JSONObject(apiResponse.getResponseDataAsJson().toString());
							// Each field is copied only when present and non-null, so a missing
							// one is not set here and its getter below returns whatever MyAccount
							// already holds.
							if (!jsonObject.isNull("id")) {
								myAccount.setSocial_app_id(activity, jsonObject.getString("id"));
							}

							if (!jsonObject.isNull("firstName")) {
								myAccount.setName(activity, jsonObject.getString("firstName"));
							}
							if (!jsonObject.isNull("lastName")) {
								myAccount.setSurname(activity, jsonObject.getString("lastName"));
							}
							if (!jsonObject.isNull("pictureUrl")) {
								myAccount.setImage(activity, jsonObject.getString("pictureUrl"));
							}
							if (!jsonObject.isNull("emailAddress")) {
								myAccount.setEmail(activity, jsonObject.getString("emailAddress"));
							}
							// company_name

							try {
								// If the title or the company object is missing, getString throws
								// and the catch skips the rest, so a title can be saved without a
								// company; a values array of length 0 sets neither.
								if (!jsonObject.isNull("positions")) {
									JSONObject positions = jsonObject.getJSONObject("positions");
									JSONArray position_values = positions.getJSONArray("values");
									// only the first listed position is used
									if (position_values.length() > 0) {
										JSONObject company_info = position_values.getJSONObject(0);
										myAccount.setPosition(activity, company_info.getString("title"));
										myAccount.setCompany(activity, company_info.getJSONObject("company").getString("name"));
									}
								}
							} catch (Exception e) {

							}

							try {
								// http request

								JSONObject request = new JSONObject();
								// The body is built from MyAccount's getters rather than the
								// profile JSON, with empty strings sent for registration date,
								// password and phone.
								request.put("company", myAccount.getCompany(activity));
								request.put("position", myAccount.getPosition(activity));
								request.put("name", myAccount.getName(activity));
								request.put("surname", myAccount.getSurname(activity));
								request.put("image", myAccount.getImage(activity));
								request.put("email", myAccount.getEmail(activity));
								request.put("gender", myAccount.getGender(activity));
								request.put("date_of_birth", myAccount.getDate_of_birth(activity));
								request.put("date_of_registration", "");
								request.put("device_info", Util.getDeviceInformation());
								request.put("password", "");
								// Appending an empty string sends the int connect type as a string
								// value.
								request.put("connect_type", myAccount.getConnect_type(activity) + "");
								request.put("social_app_id", myAccount.getSocial_app_id(activity));
								request.put("phone", "");
								request.put("application_id", getResources().getString(R.string.lk_application_id) + "");

								// The request body goes in here and the script URL is given at
								// execute; the listener receives the raw response text.
								JsonReadTaskBase jsonReadTaskBase = new JsonReadTaskBase(request);
								jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener() {

									@Override
									public void successCallBack(String result) {
										// get response from server after request...
										try {
											JSONObject response = new JSONObject(result);

											// Only success equal to 1 continues to the Parse step;
											// any other value, or a missing key that makes getInt
											// throw, ends in a toast.
											if (response.getInt("success") == 1) {

												final int account_id = response.getInt("id");

												// parse register

												final ParseUser parse_user = new ParseUser();
												// The Parse username is the resource prefix followed
												// by the server account id, so id 57 gives that
												// prefix then 57; all accounts share the resource
												// password.
												parse_user.setUsername("" + getResources().getString(R.string.lk_parse_username) + account_id);
												parse_user.setPassword("" + getResources().getString(R.string.lk_parse_password));

												// The error passed to done is not checked, so login
												// runs whether sign-up succeeded or failed, for
												// example when that username was created on an
												// earlier connect.
												parse_user.signUpInBackground(new SignUpCallback() {
													@Override
													public void done(ParseException e) {

														// parse login
														ParseUser.logInInBackground("" + getResources().getString(R.string.lk_parse_username) + account_id, "" + getResources().getString(R.string.lk_parse_password), new LogInCallback() {
															@Override
															public void done(ParseUser user, ParseException e) {
																// A null user means the login failed, and e then
																// carries the reason shown in the toast.
																if (user != null) {

																	// parse save installation
																	ParseInstallation installation = ParseInstallation.getCurrentInstallation();
																	// Tags this device's Parse installation with the
																	// server account id.
																	installation.put("visitor_id_installation", account_id);
																	installation.saveInBackground();

																	// save id account_id

																	myAccount.setId(activity, account_id);

																	// hide progress dialog and open home activity

																	ActivityWelcome.FragmentWelcome.progress.dismiss();

																	// Home opens only after the id is stored; this
																	// activity is not finished here.
																	ActivityLinkedin.this.startActivity(new Intent(activity, ActivityHome.class));

																} else {
																	if (ActivityWelcome.FragmentWelcome.progress != null) {
																		ActivityWelcome.FragmentWelcome.progress.dismiss();
																	}
																	Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
																}
															}
														});
													}
												});

											} else {
												ActivityWelcome.FragmentWelcome.progress.dismiss();
												Toast.makeText(activity, "error : success 0", Toast.LENGTH_SHORT).show();
											}

										} catch (Exception e) {
											ActivityWelcome.FragmentWelcome.progress.dismiss();
											Toast.makeText(activity, "error : " + e, Toast.LENGTH_SHORT).show();
										}
									}
								});
								// Runs the request against the web service base URL plus the
								// connect script name.
								jsonReadTaskBase.execute("" + getResources().getString(R.string.lk_web_service_url_base) + "visitor_connect.php");
							} catch (Exception e) {
								ActivityWelcome.FragmentWelcome.progress.dismiss();
								Toast.makeText(activity, "error : " + e, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// Reached when the profile response cannot be parsed as JSON.
							ActivityWelcome.FragmentWelcome.progress.dismiss();
							Toast.makeText(activity, "error : " + e, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onApiError(LIApiError liApiError) {
						// API and auth errors both end the flow by showing the SDK error text.
						ActivityWelcome.FragmentWelcome.progress.dismiss();
						Toast.makeText(activity, "error : " + liApiError.toString(), Toast.LENGTH_SHORT).show();
					}
				});

			}

			@Override
			public void onAuthError(LIAuthError error) {
				ActivityWelcome.FragmentWelcome.progress.dismiss();
				Toast.makeText(activity, "error : " + error.toString(), Toast.LENGTH_SHORT).show();
			}
		}, true);
	}

	private void setUpdateState() {
		LISessionManager sessionManager = LISessionManager.getInstance(getApplicationContext());
		LISession session = sessionManager.getSession();
		session.isValid();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, launches the device home screen in a new task, so the
		// user leaves the app instead of stepping back to an earlier screen.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

}
