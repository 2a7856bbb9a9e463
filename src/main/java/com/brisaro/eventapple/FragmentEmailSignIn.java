/*
 * Runs email sign-in for the app, first against its own web service and then against Parse. When
 * the button is pressed, the email and password are checked for content and saved in a MyAccount.
 * They are then posted as JSON to the visitor_login endpoint through JsonReadTaskBase. If that
 * reply reports success, the visitor object is parsed into the account, and a Parse user built
 * from the account id is signed up and then logged in. The installation is tagged with that id,
 * and the hosting activity is replaced by ActivityHome. A single ProgressDialog field spans the
 * nested callbacks and is dismissed on the login, server-error and parse-error paths.
 */
package com.brisaro.eventapple;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brisaro.eventapple.helper.JsonReadTaskBase;
import com.brisaro.eventapple.helper.JsonReadTaskListener;
import com.brisaro.eventapple.model.MyAccount;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import org.json.JSONObject;

public class FragmentEmailSignIn extends Fragment implements View.OnClickListener {

    /**
     * Email and password fields, looked up once in onCreateView and read again on every click.
     */
    private EditText editTextEmailSignInEmail, editTextEmailSignInPassword;
    private Button buttonEmailSignIn;

    /**
     * Assigned just before the request starts; the nested Parse and web callbacks dismiss this
     * same dialog later, so they rely on the field rather than a local variable.
     */
    private ProgressDialog progress;

    /**
     * Created once per fragment instance, in the constructor. Its getters and setters all take the
     * activity, so they can only be used while the fragment is attached.
     */
    private MyAccount myAccount;

    public FragmentEmailSignIn() {

        myAccount = new MyAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_email_signin, container, false);

        buttonEmailSignIn = (Button) rootView.findViewById(R.id.buttonEmailSignIn);
        buttonEmailSignIn.setOnClickListener(this);

        editTextEmailSignInEmail = (EditText) rootView.findViewById(R.id.editTextEmailSignInEmail);
        editTextEmailSignInPassword = (EditText) rootView.findViewById(R.id.editTextEmailSignInPassword);

        // The same asset font is loaded separately for the button and both text fields.
        buttonEmailSignIn.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans-regular.ttf"));
        editTextEmailSignInPassword.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans-regular.ttf"));
        editTextEmailSignInEmail.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans-regular.ttf"));

        return rootView;
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.buttonEmailSignIn:

                // An empty email stops processing before anything is stored or sent.
                if (editTextEmailSignInEmail.getText().toString().equals("")) {

                    Toast.makeText(getActivity(), getString(R.string.error_4), Toast.LENGTH_LONG).show();

                } else {

                    // Email and password are saved into the account before the password is
                    // validated, so a rejected attempt still overwrites the stored values.
                    myAccount.setEmail(getActivity(), editTextEmailSignInEmail.getText().toString());
                    myAccount.setPassword(getActivity(), editTextEmailSignInPassword.getText().toString());

                    // A password equal to the literal "Date Of Birth" is rejected exactly as an
                    // empty one is.
                    if (editTextEmailSignInPassword.getText().toString().equals("") || editTextEmailSignInPassword.getText().toString().equals("Date Of Birth")) {

                        Toast.makeText(getActivity(), getString(R.string.error_5), Toast.LENGTH_LONG).show();

                    } else {

                        try {

                            // An indeterminate dialog with no title; it stays visible until one of
                            // the callbacks dismisses it.
                            progress = ProgressDialog.show(getActivity(), null, getString(R.string.sign_in), true);

                            // The connect type is recorded as 1 before the request is sent,
                            // whatever the request's outcome.
                            myAccount.setConnect_type(getActivity(), 1);

                            // The request body reads email and password back from the account
                            // rather than from the text fields.
                            JSONObject json = new JSONObject();
                            json.put("email", myAccount.getEmail(getActivity()));
                            json.put("password", myAccount.getPassword(getActivity()));

                            JsonReadTaskBase jsonReadTaskBase = new JsonReadTaskBase(json);
                            jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener() {
                                @Override
                                public void successCallBack(String jsonResult) {

                                    try {

                                        JSONObject jsonObject = new JSONObject(jsonResult);
                                        // A missing "success" key makes getInt throw, which lands
                                        // in the catch below and dismisses the dialog.
                                        int success = jsonObject.getInt("success");

                                        if (success == 1) {

                                            // The "visitor" object must be parsed before getId,
                                            // since the id read next comes from this parsed data.
                                            myAccount.parseJSONObject(getActivity(), jsonObject.getJSONObject("visitor"));

                                            // Declared final so the anonymous Parse callbacks can
                                            // capture it.
                                            final int account_id = myAccount.getId(getActivity());

                                            ParseUser user = new ParseUser();
                                            // The username is a string resource prefix followed by
                                            // the numeric account id; for example, id 42 gives the
                                            // prefix plus "42". The password comes from one
                                            // resource, so every account shares it.
                                            user.setUsername(getResources().getString(R.string.lk_parse_username) + account_id);
                                            user.setPassword(getResources().getString(R.string.lk_parse_password));
                                            user.setEmail(myAccount.getEmail(getActivity()));
                                            user.signUpInBackground(new SignUpCallback() {
                                                @Override
                                                public void done(ParseException e) {

                                                    // Sign-up fails for existing users; log in regardless
                                                    if (e != null)
                                                        Log.d("JohnDoe", e.toString());


                                                    // The login reuses the username and password just
                                                    // used for sign-up. It runs after sign-up completes,
                                                    // whether or not sign-up succeeded.
                                                    ParseUser.logInInBackground(getResources().getString(R.string.lk_parse_username) + account_id, getResources().getString(R.string.lk_parse_password), new LogInCallback() {
                                                        @Override
                                                        public void done(ParseUser user, ParseException e) {

                                                            if (user != null) {

                                                                ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                                                                // Stores the account id on this device's
                                                                // installation, saved in the background without
                                                                // waiting for the result.
                                                                installation.put("visitor_id_installation", account_id);
                                                                installation.saveInBackground();

                                                                // Writes the same id back into the account after the
                                                                // Parse login succeeds.
                                                                myAccount.setId(getActivity(), account_id);

                                                                progress.dismiss();

                                                                // The current activity is finished as ActivityHome
                                                                // is started, so Back does not return to the sign-in
                                                                // screen.
                                                                getActivity().finish();
                                                                startActivity(new Intent(getActivity(), ActivityHome.class));
                                                            } else {
                                                                progress.dismiss();
                                                                // On a failed login the Parse exception text is
                                                                // shown; this branch assumes e is non-null whenever
                                                                // user is null.
                                                                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    });
                                                }
                                            });

                                        } else {

                                            progress.dismiss();
                                            // For a non-success reply, the server's "error" string
                                            // is shown.
                                            Toast.makeText(getActivity(), "" + jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                                        }

                                    } catch (Exception e) {
                                        // Covers malformed JSON, missing keys and any failure from
                                        // parsing the visitor, so the dialog is not left showing.
                                        Log.d("JohnDoe", e.toString());
                                        progress.dismiss();
                                        Toast.makeText(getActivity(), "error : " + e, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            // The endpoint URL is the base URL resource with "visitor_login.php"
                            // appended.
                            jsonReadTaskBase.execute(getResources().getString(R.string.lk_web_service_url_base) + "visitor_login.php");

                        } catch (Exception e) {
                        }
                    }
                }
                // Only the sign-in button is handled; clicks from any other view fall through the
                // switch.
                break;
        }
    }

}
