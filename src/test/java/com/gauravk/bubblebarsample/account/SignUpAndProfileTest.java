/*
 * Exercises the account screens against the test backend, which is reset before each test. The
 * tests cover sign-up's field checks and its offline postcode search, and a full registration with
 * a country choice and a postcode address look-up that ends in a working log-in. They also cover
 * profile updates from UserProfileActivity and from the profile tab. Results are checked in three
 * places: toasts and spinners on screen, the backend's stored users read under its state lock, and
 * the session that AppTestSupport exposes. The failure test swaps AppUtils' static update URL and
 * restores it in a finally block, so later tests see the real endpoint.
 */
package com.gauravk.bubblebarsample.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.gauravk.bubblebarsample.AppTestSupport;
import com.gauravk.bubblebarsample.LandingActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.backend.BackendState;
import com.gauravk.bubblebarsample.fragment.ProfileFragment;
import com.gauravk.bubblebarsample.profile.UserProfileActivity;
import com.gauravk.bubblebarsample.signup.SignUpActivity;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up (its checks, the country picker, the postcode look-up, register) and the profile update. */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndProfileTest {

    @Before
    public void freshBackend() {
        AppTestSupport.freshBackend();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reaches sign-up the way a user does. It runs the launcher through start, taps Sign up on the
     * landing screen, and builds SignUpActivity from the intent that tap started.
     */
    private SignUpActivity openSignUp() {
        AppTestSupport.start();
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.tv_sign_up).performClick();
        return Robolectric.buildActivity(SignUpActivity.class,
                shadowOf(landing).getNextStartedActivity()).setup().get();
    }

    private static BackendState.User user(String email) {
        BackendState state = AppTestSupport.backend().state();
        // The backend's state is shared with the code that serves requests, so it is read while
        // holding that same object's lock.
        synchronized (state) {
            return state.userByEmail(email);
        }
    }

    @Test
    public void signUpWithAFieldLeftEmptyOrWithoutNetworkIsRefused() {
        SignUpActivity signUp = openSignUp();
        type(signUp, R.id.et_first_name, "Ann");
        type(signUp, R.id.et_last_name, "Lee");
        // Only the names are filled in, so the email check refuses first and the screen stays
        // open.
        signUp.findViewById(R.id.btn_register).performClick();
        assertEquals("Enter Email", ShadowToast.getTextOfLatestToast());
        assertTrue(!signUp.isFinishing());

        AppTestSupport.goOffline();
        type(signUp, R.id.et_postcode, "SW1A 2AA");
        // Offline, the postcode search stops before any request: it shows the connection toast and
        // leaves no spinner showing.
        signUp.findViewById(R.id.tv_find_address).performClick();
        assertEquals("Check your Internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(AppTestSupport.spinnerShowing());
    }

    @Test
    public void aNewMemberSignsUpWithAFoundAddressAndCanLogIn() {
        SignUpActivity signUp = openSignUp();
        type(signUp, R.id.et_first_name, "Ann");
        type(signUp, R.id.et_last_name, "Lee");
        type(signUp, R.id.et_email, "ann@example.org");
        type(signUp, R.id.et_password, "pass55");
        type(signUp, R.id.et_confirm_password, "pass55");
        type(signUp, R.id.et_mobile, "07700900123");

        signUp.findViewById(R.id.tv_select_country).performClick();
        AlertDialog countries = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter names = countries.getListView().getAdapter();
        // Finds the row index of United Kingdom by scanning the names in the country dialog's
        // list.
        int uk = 0;
        while (!"United Kingdom".equals(names.getItem(uk))) {
            uk++;
        }
        shadowOf(countries).clickOnItem(uk);

        type(signUp, R.id.et_postcode, "sw1a 2aa");
        signUp.findViewById(R.id.tv_find_address).performClick();
        View card = signUp.findViewById(R.id.location_card);
        AppTestSupport.waitUntil("the addresses", () -> card.getVisibility() == View.VISIBLE);
        MaterialBetterSpinner addresses = signUp.findViewById(R.id.location_spinner);
        assertEquals("10 Downing Street", addresses.getAdapter().getItem(0));
        // A one-element array gives the anonymous observer a flag it can set and the lambda below
        // can read, since both may only capture effectively final variables.
        boolean[] told = {false};
        addresses.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        // A search with another postcode must refresh the same spinner's adapter, which the
        // observer reports through onChanged.
        type(signUp, R.id.et_postcode, "M1 1AE");
        signUp.findViewById(R.id.tv_find_address).performClick();
        AppTestSupport.waitUntil("the spinner to hear of the new addresses", () -> told[0]);
        assertEquals("1 Paddock Lane", addresses.getAdapter().getItem(0));
        type(signUp, R.id.et_postcode, "sw1a 2aa");
        signUp.findViewById(R.id.tv_find_address).performClick();
        // Searching the first postcode again must replace the other postcode's addresses, leaving
        // its two rows.
        AppTestSupport.waitUntil("the addresses again", () -> addresses.getAdapter().getCount() == 2);
        // Calls the spinner's click listener directly with position 1, picking the second address;
        // the stored address line checked below shows that this choice was kept.
        addresses.getOnItemClickListener().onItemClick(null, null, 1, 1);

        ((CheckBox) signUp.findViewById(R.id.ch_termsconds)).setChecked(true);
        signUp.findViewById(R.id.btn_register).performClick();
        // A successful registration finishes the sign-up screen and returns to the landing screen.
        AppTestSupport.waitUntil("the registration", signUp::isFinishing);
        assertEquals(LandingActivity.class.getName(),
                shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());

        // The stored user must hold the chosen country, the second address and its city, and the
        // new password must work for a fresh log-in.
        BackendState.User ann = user("ann@example.org");
        assertEquals("United Kingdom", ann.country);
        assertEquals("11 Downing Street", ann.addressLine1);
        assertEquals("LONDON", ann.city);
        assertEquals("Ann", AppTestSupport.signIn("ann@example.org", "pass55").getFirstName());
    }

    @Test
    public void theProfileUpdateReachesTheBackendAndTheSession() {
        AppTestSupport.signIn();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals("member@example.org", ((EditText) profile.findViewById(R.id.et_emailid)).getText().toString());
        type(profile, R.id.et_firstname, "Morgan");
        type(profile, R.id.et_cityname, "York");
        type(profile, R.id.et_emailid, "morgan@example.org");
        profile.findViewById(R.id.tv_update_profile).performClick();
        // Waiting on the session's first name shows that the update's answer has been saved
        // locally; the city and email are then checked beside it.
        AppTestSupport.waitUntil("the update", () -> "Morgan".equals(AppTestSupport.session().getFirstName()));

        assertEquals("York", AppTestSupport.session().getUserCity());
        assertEquals("morgan@example.org", AppTestSupport.session().getEmail());
        BackendState.User member = user("morgan@example.org");
        assertEquals("Morgan", member.firstName);
        assertEquals("York", member.city);
        // The password is unchanged, so log-in now works with the new email.
        assertEquals("Morgan", AppTestSupport.signIn("morgan@example.org", "secret1").getFirstName());
    }

    /** The profile tab hosted as its home screen hosts it, in an activity that can be destroyed. */
    private static ActivityController<FragmentActivity> profileTab() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow adds the fragment synchronously, so its views can be found as soon as this
        // returns.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProfileFragment()).commitNow();
        return host;
    }

    @Test
    public void aProfileUpdateThatFailsOrFindsNoNetworkClosesItsSpinner() {
        AppTestSupport.signIn();
        String service = AppUtils.UPDATE_PROFILE_SERVICE;
        // Points the update at AppTestSupport's failing URL; the spinner must close and the server
        // error toast must show.
        AppUtils.UPDATE_PROFILE_SERVICE = AppTestSupport.failingUrl();
        try {
            profileTab().get().findViewById(R.id.tv_update_profile).performClick();
            AppTestSupport.waitUntil("the failure", () -> !AppTestSupport.spinnerShowing());
            assertEquals("Server is not responding. Try Again", ShadowToast.getTextOfLatestToast());
        } finally {
            AppUtils.UPDATE_PROFILE_SERVICE = service;
        }

        ActivityController<FragmentActivity> left = profileTab();
        type(left.get(), R.id.et_firstname, "Morgan");
        left.get().findViewById(R.id.tv_update_profile).performClick();
        // The host is destroyed while its request is in flight. The update must still reach the
        // backend, and the one-second wait after that gives the late answer time to reach the
        // destroyed tab before the test goes on.
        left.destroy();
        AppTestSupport.waitUntil("the update", () -> "Morgan".equals(user("member@example.org").firstName));
        long end = System.currentTimeMillis() + 1000;
        AppTestSupport.waitUntil("the answer to reach the closed tab", () -> System.currentTimeMillis() > end);

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // The screen and the tab are both built before going offline. Each update tap must then
        // leave no spinner, and the activity's tap must also show the connection toast.
        FragmentActivity tab = profileTab().get();
        AppTestSupport.goOffline();
        profile.findViewById(R.id.tv_update_profile).performClick();
        assertEquals("Check your Internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(AppTestSupport.spinnerShowing());
        tab.findViewById(R.id.tv_update_profile).performClick();
        assertFalse(AppTestSupport.spinnerShowing());
    }
}
