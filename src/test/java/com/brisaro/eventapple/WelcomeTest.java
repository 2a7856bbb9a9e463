package com.brisaro.eventapple;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class WelcomeTest extends AppTestCase {

    @Test
    public void newUserSeesTheThreeSignInButtons() {
        ActivityWelcome activity = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Sign in with LinkedIn", ((TextView) activity.findViewById(R.id.btnLinkedinLogin)).getText().toString());
        assertEquals("Sign in with e-mail", ((TextView) activity.findViewById(R.id.btnEmailLogin)).getText().toString());
        assertEquals("Log in with Facebook", ((TextView) activity.findViewById(R.id.login_button)).getText().toString());
    }
}
