/*
 * Covers every way into the app from the welcome screen under Robolectric: a returning account,
 * e-mail registration and sign-in, Facebook and LinkedIn. Each helper builds a fresh
 * ActivityWelcome and idles the main looper between clicks so that each form is shown before it is
 * filled in. Successful paths end in assertSignedIn, which checks the started ActivityHome, the
 * stored account id and the Parse installation on the server. Failing paths check the toast text
 * and that no account id (-1) was stored.
 */
package com.brisaro.eventapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;

import com.brisaro.eventapple.model.MyAccount;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric applies shadows only to classes it instruments. Listing com.facebook lets
 * ShadowGraphRequest replace the SDK's connection factory.
 */
@Config(shadows = WelcomeTest.ShadowGraphRequest.class, instrumentedPackages = "com.facebook")
public class WelcomeTest extends AppTestCase {

    @Test
    public void newUserSeesTheThreeSignInButtons() {
        ActivityWelcome activity = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        // Idling runs the tasks the welcome screen posted, so its buttons are laid out with their
        // final text.
        ShadowLooper.idleMainLooper();
        assertEquals("Sign in with LinkedIn", ((TextView) activity.findViewById(R.id.btnLinkedinLogin)).getText().toString());
        assertEquals("Sign in with e-mail", ((TextView) activity.findViewById(R.id.btnEmailLogin)).getText().toString());
        assertEquals("Log in with Facebook", ((TextView) activity.findViewById(R.id.login_button)).getText().toString());
    }

    @Test
    public void returningUserIsSignedInToParseAndOpensHome() throws Exception {
        storeAccount(2, "Zeynep", "Kaya", "zeynep@example.com"); // visitor_2 already exists at Parse: the sign-up fails
        Robolectric.buildActivity(ActivityWelcome.class).setup();
        assertSignedIn(2);
    }

    @Test
    public void emailRegistrationCreatesTheVisitorAndOpensHome() throws Exception {
        register("Mehmet", "Celik", "mehmet@example.com", "mehmet123");
        // The server gives the newly registered visitor id 5.
        assertSignedIn(5);
        // The login web service now accepts the new e-mail and password, which shows the server
        // record was created.
        assertTrue(get("/ws/visitor_login.php?email=mehmet@example.com&password=mehmet123").contains("\"name\":\"Mehmet\""));
    }

    @Test
    public void emailRegistrationRefusesAnEmptyFieldAndAMalformedEmail() throws Exception {
        register("Mehmet", "", "mehmet@example.com", "mehmet123");
        assertEquals("Please fill in all the fields.", ShadowToast.getTextOfLatestToast());
        register("Mehmet", "Celik", "mehmet@example", "mehmet123");
        assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
        // Validation stops before any request, so no progress dialog was ever shown and nothing
        // reached the visitors list checked below.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(get("/ws/get_online_visitors.php?application_id=1").contains("Mehmet"));
    }

    @Test
    public void emailSignInOpensHome() throws Exception {
        signIn("ali@example.com", "ali12345");
        assertSignedIn(1);
    }

    @Test
    public void emailSignInShowsWhatIsWrong() throws Exception {
        signIn("", "ali12345");
        assertEquals("Please enter your e-mail address.", ShadowToast.getTextOfLatestToast());
        signIn("ali@example.com", "");
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
        signIn("ali@example.com", "wrong");
        // The wrong password is judged by the server, so its toast arrives asynchronously and is
        // polled for. An id of -1 means no account was stored.
        waitUntil("the server's answer", () -> "E-mail or password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, new MyAccount().getId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void emailSignInEndsItsWaitWhenParseOrTheServerFails() throws Exception {
        // Ali's Parse password was changed elsewhere: the web service signs him in, Parse refuses him.
        post("/parse/classes/_User/pu1", "{\"_method\":\"PUT\",\"password\":\"changed\"}");
        // The web service accepts these credentials, but Parse does not, because the password was
        // changed there.
        signIn("ali@example.com", "ali12345");
        waitUntil("Parse's answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Invalid username/password"));
        // Even after a failure the progress dialog must be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The refused sign-in left Ali's record on the phone, which would start as his return; this start is a new one.
        RuntimeEnvironment.getApplication().getSharedPreferences("Jeybo", 0).edit().clear().commit();
        // With the login service down, the error toast starts with "error : ", and the dialog must
        // close in this case too.
        down("/ws/visitor_login.php");
        signIn("ali@example.com", "ali12345");
        waitUntil("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("error : "));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void facebookSignInCreatesTheVisitorAndOpensHome() throws Exception {
        // After the token is accepted, the profile behind it is stored as account 5 with its first
        // name.
        ActivityWelcome activity = facebookSignIn("fb-token-mehmet");
        assertSignedIn(5);
        assertEquals("Mehmet", new MyAccount().getName(activity));
    }

    @Test
    public void facebookSignInWithATokenGraphRefusesShowsTheError() throws Exception {
        ActivityWelcome activity = facebookSignIn("fb-token-expired");
        waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        // When the Graph call fails, no activity is started and no account id is stored.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(-1, new MyAccount().getId(activity));
    }

    @Test
    public void linkedinSignInCreatesTheVisitorAndOpensHome() throws Exception {
        ActivityWelcome activity = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The LinkedIn button opens ActivityLinkedin. Building that screen alone completes the
        // sign-in and stores the profile's company.
        activity.findViewById(R.id.btnLinkedinLogin).performClick();
        Intent linkedin = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityLinkedin.class.getName(), linkedin.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ActivityLinkedin.class, linkedin).setup().get();
        assertSignedIn(5);
        assertEquals("Beacon Labs", new MyAccount().getCompany(screen));
    }

    /** From the welcome screen's Facebook button: the Facebook app signs the user in with that token, FacebookActivity hands back its result. */
    private static ActivityWelcome facebookSignIn(String accessToken) throws Exception {
        ActivityWelcome activity = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.login_button).performClick();
        // Facebook's login button starts FacebookActivity. Its "request" extra is needed to build
        // a result the SDK will accept.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        Parcelable request = login.getParcelableExtra("request");
        // The token uses the app id from resources and the three permissions the app asks for.
        AccessToken token = new AccessToken(accessToken, activity.getString(R.string.facebook_app_id), "10150000000000005",
                Arrays.asList("email", "user_birthday", "public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null, null);
        // createTokenResult is not public, so it is found by reflection and made accessible.
        Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        // receiveResult passes the result to the activity's onActivityResult, under the extra key
        // the SDK reads, as FacebookActivity would return it.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token)));
        return activity;
    }

    /** From the welcome screen's e-mail button, fills in and sends the register form. */
    private static void register(String name, String surname, String email, String password) {
        ActivityWelcome activity = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The e-mail button switches the screen to the register form, and the idle lets that form
        // appear before its fields are looked up.
        activity.findViewById(R.id.btnEmailLogin).performClick();
        ShadowLooper.idleMainLooper();
        ((TextView) activity.findViewById(R.id.editTextEmailRegisterName)).setText(name);
        ((TextView) activity.findViewById(R.id.editTextEmailRegisterSurname)).setText(surname);
        ((TextView) activity.findViewById(R.id.editTextEmailRegisterEmail)).setText(email);
        ((TextView) activity.findViewById(R.id.editTextEmailRegisterPassword)).setText(password);
        activity.findViewById(R.id.buttonEmailRegister).performClick();
    }

    /** From the register screen's sign-in button, fills in and sends the sign-in form. */
    private static void signIn(String email, String password) {
        ActivityWelcome activity = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnEmailLogin).performClick();
        ShadowLooper.idleMainLooper();
        // The sign-in form is reached from the register form's sign-in button, and is idled in the
        // same way.
        activity.findViewById(R.id.buttonEmailRegisterSignIn).performClick();
        ShadowLooper.idleMainLooper();
        ((TextView) activity.findViewById(R.id.editTextEmailSignInEmail)).setText(email);
        ((TextView) activity.findViewById(R.id.editTextEmailSignInPassword)).setText(password);
        activity.findViewById(R.id.buttonEmailSignIn).performClick();
    }

    /** Every sign-in ends alike: ActivityHome started, the account id stored, the Parse installation tagged with it. */
    private static void assertSignedIn(int id) throws Exception {
        // A one-element array lets the lambda keep the intent it polled for.
        Intent[] next = new Intent[1];
        // The application's shadow sees activities started from any context, whichever screen
        // finished the sign-in.
        waitUntil("ActivityHome", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ActivityHome.class.getName(), next[0].getComponent().getClassName());
        assertEquals(id, new MyAccount().getId(RuntimeEnvironment.getApplication()));
        // The where clause is URL-encoded JSON matching the installation tagged with this
        // visitor's id.
        String where = URLEncoder.encode("{\"visitor_id_installation\":" + id + "}", "UTF-8");
        waitUntil("the installation of visitor " + id, () -> get("/parse/classes/_Installation?where=" + where).contains("objectId"));
    }

    /**
     * The host's part: Android's HttpURLConnection sends a GET without a body in chunked streaming mode, which Facebook's
     * requests set; the JDK's turns it into a POST or fails. So here they are made without that mode.
     */
    @Implements(GraphRequest.class)
    public static class ShadowGraphRequest {
        @Implementation
        protected static HttpURLConnection createConnection(URL url) throws IOException {
            // The connection is returned in the default mode, with the streaming mode the SDK
            // would otherwise set left off.
            return (HttpURLConnection) url.openConnection();
        }
    }
}
