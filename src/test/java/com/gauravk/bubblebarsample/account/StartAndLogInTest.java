/*
 * Covers the launcher's routing, the log-in form and log-out from the drawer, against a test
 * backend reset before each test. The launch helper runs the launcher through AppTestSupport.start
 * and returns the intent it started next. Tests read where the app routes from that intent and
 * read the stored state through the session AppTestSupport exposes.
 */
package com.gauravk.bubblebarsample.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.gauravk.bubblebarsample.AppTestSupport;
import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.LandingActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.SplashActivity;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The launcher's two routes, the log-in form, and log out from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLogInTest {

    @Before
    public void freshBackend() {
        AppTestSupport.freshBackend();
        // appLogoBitmap is static, so clearing it here means the launcher test's not-null check
        // proves a load made in that test.
        AppUtils.appLogoBitmap = null;
    }

    private Intent launch() {
        return shadowOf(AppTestSupport.start()).getNextStartedActivity();
    }

    @Test
    public void launcherLoadsTheSettingsThenOpensLogInOrHome() {
        Intent next = launch();
        SessionManager session = AppTestSupport.session();
        // Before routing, the launcher stores the organisation's theme colours and id in the
        // session and loads the logo.
        assertEquals("#1E5AA8", session.getThemeCode());
        assertEquals("#F5A623", session.getSecondThemeCode());
        assertEquals("#263238", session.getThemeTextCode());
        assertEquals("1", session.getOrgId());
        assertNotNull(AppUtils.appLogoBitmap);
        // Without a log-in the launcher routes to the landing screen; after signIn the same launch
        // goes straight to home.
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());

        AppTestSupport.signIn();
        assertEquals(BottomBarActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void logInChecksThePasswordAndStoresTheUser() {
        launch();
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        ((EditText) landing.findViewById(R.id.et_email)).setText("member@example.org");
        ((EditText) landing.findViewById(R.id.et_password)).setText("wrong1");
        landing.findViewById(R.id.btn_login).performClick();
        // A wrong password ends in the refusal toast and leaves the session logged out.
        AppTestSupport.waitUntil("the refusal", () -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppTestSupport.session().isLoggedIn());

        ((EditText) landing.findViewById(R.id.et_password)).setText("secret1");
        landing.findViewById(R.id.btn_login).performClick();
        // On success the landing screen finishes, and the session holds the user id, email, a
        // non-empty API token and the first name.
        AppTestSupport.waitUntil("the log-in", landing::isFinishing);
        SessionManager session = AppTestSupport.session();
        assertTrue(session.isLoggedIn());
        assertEquals("1", session.getUserId());
        assertEquals("member@example.org", session.getEmail());
        assertFalse(session.getApiToken().isEmpty());
        assertFalse(session.getFirstName().isEmpty());
        assertEquals(BottomBarActivity.class.getName(),
                shadowOf(landing).getNextStartedActivity().getComponent().getClassName());

        // the older home screen's log-in screen hands over to the same form
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(LandingActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutClearsTheLogInAndReturnsThroughTheLauncher() {
        AppTestSupport.signIn();
        BottomBarActivity home = Robolectric.buildActivity(BottomBarActivity.class).setup().get();
        com.google.android.material.navigation.NavigationView drawer = home.findViewById(R.id.navigation_view);
        // Log-out from the drawer completes without any wait: the session is cleared, home
        // finishes and the splash screen is started.
        drawer.getMenu().performIdentifierAction(R.id.drawer_logout, 0);

        assertFalse(AppTestSupport.session().isLoggedIn());
        assertTrue(home.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A new launch routes to the landing screen again, showing that the log-out was saved.
        assertEquals(LandingActivity.class.getName(), launch().getComponent().getClassName());
    }
}
