/*
 * Registers a visitor by e-mail. The form is checked, then the four values are stored in MyAccount
 * with connect type 1. The whole account is posted as JSON, and a reply with success 1 leads to a
 * Parse sign-up and log-in under a user name built from the returned id. A successful log-in tags
 * the Parse installation with that id, stores the id and replaces the current activity with
 * ActivityHome. One progress dialog spans the web call and both Parse calls, and each outcome
 * dismisses it.
 */
package com.brisaro.eventapple;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brisaro.eventapple.helper.JsonReadTaskBase;
import com.brisaro.eventapple.helper.JsonReadTaskListener;
import com.brisaro.eventapple.helper.Util;
import com.brisaro.eventapple.model.MyAccount;
import com.brisaro.indoorpin.sdk.helper.IndoorPinUtil;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import org.json.JSONObject;

/**
 * E-mail registration: the visitor is sent to visitor_connect.php with connect_type 1 and the
 * password, then signed in to Parse as the social flows do. The sign-in button opens
 * FragmentEmailSignIn for registered visitors.
 */
public class FragmentEmailRegister extends Fragment implements View.OnClickListener {

    /**
     * Bound in onCreateView; onClick reads them, so it relies on the view having been created.
     */
    private EditText editTextEmailRegisterName, editTextEmailRegisterSurname, editTextEmailRegisterEmail, editTextEmailRegisterPassword;
    private Button buttonEmailRegister, buttonEmailRegisterSignIn;

    /**
     * Shown when a request starts and dismissed on every outcome: a failed log-in, a success other
     * than 1, a bad reply or an error while sending.
     */
    private ProgressDialog progress;

    /**
     * Values are written with a context and read back through the getters, so the payload also
     * carries what MyAccount returns for fields this form never sets, such as company or gender.
     */
    private MyAccount myAccount;

    public FragmentEmailRegister() {

        myAccount = new MyAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Not attached here, because the fragment manager adds the returned view to the container.
        View rootView = inflater.inflate(R.layout.fragment_email_register, container, false);

        editTextEmailRegisterName = (EditText) rootView.findViewById(R.id.editTextEmailRegisterName);
        editTextEmailRegisterSurname = (EditText) rootView.findViewById(R.id.editTextEmailRegisterSurname);
        editTextEmailRegisterEmail = (EditText) rootView.findViewById(R.id.editTextEmailRegisterEmail);
        editTextEmailRegisterPassword = (EditText) rootView.findViewById(R.id.editTextEmailRegisterPassword);

        buttonEmailRegister = (Button) rootView.findViewById(R.id.buttonEmailRegister);
        buttonEmailRegister.setOnClickListener(this);
        buttonEmailRegisterSignIn = (Button) rootView.findViewById(R.id.buttonEmailRegisterSignIn);
        buttonEmailRegisterSignIn.setOnClickListener(this);

        // The font is loaded from the assets on each onCreateView and applied to all four fields
        // and both buttons.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans-regular.ttf");
        editTextEmailRegisterName.setTypeface(typeface);
        editTextEmailRegisterSurname.setTypeface(typeface);
        editTextEmailRegisterEmail.setTypeface(typeface);
        editTextEmailRegisterPassword.setTypeface(typeface);
        buttonEmailRegister.setTypeface(typeface);
        buttonEmailRegisterSignIn.setTypeface(typeface);

        return rootView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.buttonEmailRegisterSignIn:

                // The back-stack entry lets Back return to this form from the sign-in screen.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.containerWelcome, new FragmentEmailSignIn(), "FragmentEmailSignIn")
                        .addToBackStack(null).commit();
                break;

            case R.id.buttonEmailRegister:

                String name = editTextEmailRegisterName.getText().toString();
                String surname = editTextEmailRegisterSurname.getText().toString();
                String email = editTextEmailRegisterEmail.getText().toString();
                String password = editTextEmailRegisterPassword.getText().toString();

                // Empty fields are reported first (error_1), then a malformed address (error_6).
                // Only an exactly empty string fails, so a field holding just spaces passes.
                if (name.equals("") || surname.equals("") || email.equals("") || password.equals("")) {

                    Toast.makeText(getActivity(), getString(R.string.error_1), Toast.LENGTH_LONG).show();

                } else if (!IndoorPinUtil.isEmailValid(email)) {

                    Toast.makeText(getActivity(), getString(R.string.error_6), Toast.LENGTH_LONG).show();

                } else {

                    // Stored before the request, so these values stay in MyAccount even when
                    // registration fails.
                    myAccount.setName(getActivity(), name);
                    myAccount.setSurname(getActivity(), surname);
                    myAccount.setEmail(getActivity(), email);
                    myAccount.setPassword(getActivity(), password);
                    myAccount.setConnect_type(getActivity(), 1);

                    progress = ProgressDialog.show(getActivity(), null, getString(R.string.sign_in), true);

                    try {

                        JSONObject json = new JSONObject();
                        json.put("company", myAccount.getCompany(getActivity()));
                        json.put("position", myAccount.getPosition(getActivity()));
                        json.put("name", myAccount.getName(getActivity()));
                        json.put("surname", myAccount.getSurname(getActivity()));
                        json.put("image", myAccount.getImage(getActivity()));
                        json.put("email", myAccount.getEmail(getActivity()));
                        json.put("gender", myAccount.getGender(getActivity()));
                        json.put("date_of_birth", myAccount.getDate_of_birth(getActivity()));
                        json.put("date_of_registration", "");
                        json.put("device_info", Util.getDeviceInformation());
                        json.put("password", myAccount.getPassword(getActivity()));
                        // Sent as text, e.g. the int 1 becomes "1".
                        json.put("connect_type", myAccount.getConnect_type(getActivity()) + "");
                        json.put("social_app_id", myAccount.getSocial_app_id(getActivity()));
                        json.put("phone", "");
                        json.put("application_id", getResources().getString(R.string.lk_application_id) + "");

                        JsonReadTaskBase jsonReadTaskBase = new JsonReadTaskBase(json);
                        jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener() {
                            @Override
                            public void successCallBack(String jsonResult) {

                                try {

                                    JSONObject jsonObject = new JSONObject(jsonResult);

                                    // A reply without "success" or "id" makes getInt throw; the
                                    // catch below then dismisses the dialog.
                                    if (jsonObject.getInt("success") == 1) {

                                        // Final so the nested Parse callbacks can read it.
                                        final int account_id = jsonObject.getInt("id");

                                        ParseUser user = new ParseUser();
                                        // The user name is the resource prefix followed by the
                                        // server id, e.g. id 42 gives the prefix plus "42". Every
                                        // user gets the same resource password, so the log-in
                                        // below can rebuild both from the id alone.
                                        user.setUsername(getResources().getString(R.string.lk_parse_username) + account_id);
                                        user.setPassword(getResources().getString(R.string.lk_parse_password));
                                        user.setEmail(myAccount.getEmail(getActivity()));
                                        user.signUpInBackground(new SignUpCallback() {
                                            @Override
                                            public void done(ParseException e) {

                                                // The log-in follows whatever the sign-up gave.
                                                ParseUser.logInInBackground(getResources().getString(R.string.lk_parse_username) + account_id, getResources().getString(R.string.lk_parse_password), new LogInCallback() {
                                                    @Override
                                                    public void done(ParseUser user, ParseException e) {

                                                        // Dismissed before branching, so both outcomes close
                                                        // the dialog.
                                                        progress.dismiss();

                                                        if (user != null) {

                                                            // The installation is tagged with the visitor id and
                                                            // saved in the background without waiting for the
                                                            // result.
                                                            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                                                            installation.put("visitor_id_installation", account_id);
                                                            installation.saveInBackground();

                                                            // The id is stored only once the Parse log-in has
                                                            // succeeded.
                                                            myAccount.setId(getActivity(), account_id);

                                                            // Finishing first takes the welcome screen off the
                                                            // back stack, so Back from the home screen does not
                                                            // return to it.
                                                            getActivity().finish();
                                                            startActivity(new Intent(getActivity(), ActivityHome.class));
                                                        } else {
                                                            // A null user comes with the Parse error, whose text
                                                            // is shown.
                                                            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                            }
                                        });

                                    } else {
                                        // The server answered but reported a success value other
                                        // than 1.
                                        progress.dismiss();
                                        Toast.makeText(getActivity(), "error : success 0", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    // This also covers an empty reply, since new JSONObject("")
                                    // throws a JSONException; the base task hands over "" when the
                                    // request fails.
                                    progress.dismiss();
                                    Toast.makeText(getActivity(), "error : " + e, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // The request runs asynchronously against the base URL plus
                        // "visitor_connect.php"; the listener above receives the reply.
                        jsonReadTaskBase.execute(getResources().getString(R.string.lk_web_service_url_base) + "visitor_connect.php");

                    } catch (Exception e) {
                        // Any failure while building or starting the request closes the dialog and
                        // shows the exception text.
                        progress.dismiss();
                        Toast.makeText(getActivity(), "error : " + e, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

}
