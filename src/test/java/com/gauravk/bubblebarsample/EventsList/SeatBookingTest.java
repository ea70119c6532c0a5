package com.gauravk.bubblebarsample.EventsList;

import static com.gauravk.bubblebarsample.AppTestSupport.waitUntil;
import static com.gauravk.bubblebarsample.EventsList.EventsTest.next;
import static com.gauravk.bubblebarsample.EventsList.EventsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.AppTestSupport;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.backend.BackendState;
import com.gauravk.bubblebarsample.model.SeatDetailModel;
import com.gauravk.bubblebarsample.shopping.cartfunction.CartListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Seat picking for an event with seats, a package per seat, and the seats put in the cart. */
@RunWith(RobolectricTestRunner.class)
public class SeatBookingTest {

    static {
        // As in EventsTest, the backend's address must be set before the app's classes read it.
        AppTestSupport.backend();
    }

    private BackendState state;

    @Before
    public void setUp() {
        // Only reseeds the backend. Each test signs in the user it needs, and one test signs in
        // two users in turn.
        state = AppTestSupport.freshBackend().state();
    }

    private static void signIn(String email, String password) {
        AppTestSupport.signIn(email, password);
        // Drains the intents that signing in started, so next() sees only what the test opens.
        while (next() != null) {
            // drop what signing in started
        }
    }

    /** The Grandstand's seat picker as the event details open it; seats A1..A4, B1..B4 are positions 0..7. */
    private SeatPickerActivity picker() {
        // These are the same extras the event details send for facility 201.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SeatPickerActivity.class)
                .putExtra("target_facility", "201").putExtra("isFromEventDetail", true);
        SeatPickerActivity screen = Robolectric.buildActivity(SeatPickerActivity.class, i).setup().get();
        TextView name = screen.findViewById(R.id.tvFacilityName);
        // The facility name appears once the seats answer is handled, which marks the grid as
        // ready.
        waitUntil("the seats", () -> name.getText().toString().equals("Grandstand"));
        return screen;
    }

    private static View seat(SeatPickerActivity screen, int position) {
        // Lays the grid out through EventsTest.row, then takes the seat's tvSeat view. That view
        // takes the clicks and shows whether the seat is enabled.
        return row(screen.findViewById(R.id.recyclerView), position).findViewById(R.id.tvSeat);
    }

    private static String selected(SeatPickerActivity screen) {
        return ((TextView) screen.findViewById(R.id.tvSelected)).getText().toString();
    }

    /**
     * Each session seat becomes facility/seat, followed by " sent" once the backend has taken it,
     * for example "201/A1 sent". A null list from the session counts as empty.
     */
    private static List<String> stored() {
        List<String> seats = new ArrayList<>();
        List<SeatDetailModel> list = AppTestSupport.session().getSelectedSeat();
        for (SeatDetailModel s : list == null ? new ArrayList<SeatDetailModel>() : list) {
            seats.add(s.getEventId() + "/" + s.getSeat_num() + (s.isSent() ? " sent" : ""));
        }
        return seats;
    }

    /** Picks the seats at those positions, Next, and the first package for each seat on the packages screen. */
    private SeatPackageActivity seatsWithPackages(int... positions) {
        SeatPickerActivity screen = picker();
        for (int p : positions) {
            seat(screen, p).performClick();
        }
        screen.findViewById(R.id.btnNext).performClick();
        // Next only starts an intent, which is built into the packages screen here.
        Intent packages = next();
        assertEquals(SeatPackageActivity.class.getName(), packages.getComponent().getClassName());
        SeatPackageActivity pack = Robolectric.buildActivity(SeatPackageActivity.class, packages).setup().get();
        View picker = pack.findViewById(R.id.clNumberPicker);
        for (int i = 0; i < positions.length; i++) {
            // Row 0 of the packages list is the facility, and its nested list holds the picked
            // seats, one row each.
            RecyclerView seats = row(pack.findViewById(R.id.recyclerView), 0).findViewById(R.id.recyclerView);
            row(seats, i).performClick();
            // Each check advances the looper clock by one second until the number picker for that
            // seat's packages is shown.
            waitUntil("the seat's packages", () -> {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return picker.getVisibility() == View.VISIBLE;
            });
            assertEquals("the hidden package is left out", 1, ((NumberPicker) pack.findViewById(R.id.packagePicker)).getMaxValue());
            pack.findViewById(R.id.btnDone).performClick();
        }
        return pack;
    }

    @Test
    public void seatsAreSelectedUnderTheRulesAndNextOpensThePackages() {
        signIn("member@example.org", "secret1");
        // a seat of another facility with the same number, and one of this facility picked earlier
        SeatDetailModel other = new SeatDetailModel();
        other.setId(9001);
        other.setSeat_num("A1");
        other.setEventId("999");
        SeatDetailModel earlier = new SeatDetailModel();
        earlier.setId(2002);
        earlier.setSeat_num("A2");
        earlier.setEventId("201");
        List<SeatDetailModel> before = new ArrayList<>();
        before.add(other);
        before.add(earlier);
        AppTestSupport.session().setSelectedSeat(before);

        SeatPickerActivity screen = picker();
        assertFalse("sold", seat(screen, 2).isEnabled());
        assertFalse("wheelchair space", seat(screen, 4).isEnabled());
        assertFalse("reserved", seat(screen, 5).isEnabled());
        // A2 shows as picked from the session, but the counter counts only picks made on this
        // screen, so it reads 0 and Next stays hidden.
        assertEquals("a seat picked earlier is shown, not counted again", "Selected: 0", selected(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.btnNext).getVisibility());

        seat(screen, 0).performClick();
        assertEquals("Selected: 1", selected(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnNext).getVisibility());
        assertTrue(stored().contains("201/A1"));
        // A second click lets A1 go. It is removed for facility 201 only, and the other two seats
        // keep their order.
        seat(screen, 0).performClick();
        assertEquals("Selected: 0", selected(screen));
        assertEquals("only this facility's A1 is let go", List.of("999/A1", "201/A2"), stored());

        // Seat 6 is members-only, and the signed-in user is a member, so the pick is taken.
        seat(screen, 6).performClick();
        assertEquals("members-only seat for a member", "Selected: 1", selected(screen));

        screen.findViewById(R.id.btnViewLegend).performClick();
        // The legend button opens a list dialog with 11 entries.
        assertEquals(11, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

        screen.findViewById(R.id.btnNext).performClick();
        assertEquals(SeatPackageActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void seatsWithPackagesGoToTheCartAndAreTakenForTheNextUser() {
        signIn("member@example.org", "secret1");
        // Picks A1 and A2 (positions 0 and 1) and a package for each, then checks out.
        seatsWithPackages(0, 1).findViewById(R.id.btnCheckout).performClick();
        Intent[] cart = new Intent[1];
        // The cart opens only after the backend's answer, so the wait keeps the first intent that
        // turns up.
        waitUntil("the cart", () -> (cart[0] = next()) != null);
        assertEquals(CartListActivity.class.getName(), cart[0].getComponent().getClassName());
        assertTrue(cart[0].getBooleanExtra("isfromSeatPackage", false));
        synchronized (state) {
            // The backend keeps carts by session id. The line's name joins the facility and
            // package names, and its seat ids 2001 and 2002 are A1 and A2.
            BackendState.Cart held = state.carts.get(AppTestSupport.session().getSessionId());
            assertEquals("Grandstand - Adult Grandstand", held.lines.get(0).packageName);
            assertTrue(held.lines.get(0).seatIds.containsAll(List.of("2001", "2002")));
            // Seat 0 (A1) now has a reserved count of 1, which is why the next user finds it
            // disabled.
            assertEquals(1, BackendState.parseInt(BackendState.str(state.find("seat_facilities", "id", "201")
                    .getAsJsonArray("seats").get(0).getAsJsonObject(), "reserved"), 0));
        }

        // another user: A1 is taken, and a members-only seat is refused to a non-member
        signIn("staff@example.org", "secret2");
        SeatPickerActivity screen = picker();
        assertFalse(seat(screen, 0).isEnabled());
        // A click on seat 6 by a non-member is refused with a toast, and the counter stays at 0.
        seat(screen, 6).performClick();
        assertEquals("This seat is only available for members.", ShadowToast.getTextOfLatestToast());
        assertEquals("Selected: 0", selected(screen));
    }

    @Test
    public void aSeatTakenMeanwhileStaysUnsentAndTheCartWaits() {
        signIn("member@example.org", "secret1");
        // A1 and B4 (positions 0 and 7) get packages. B4 is then reserved at the backend before
        // checkout.
        SeatPackageActivity pack = seatsWithPackages(0, 7);
        synchronized (state) {
            state.find("seat_facilities", "id", "201").getAsJsonArray("seats").get(7).getAsJsonObject()
                    .addProperty("reserved", 1);
        }
        pack.findViewById(R.id.btnCheckout).performClick();
        // A1 comes back marked sent while B4 stays unsent. With one seat unsent, no cart screen is
        // started.
        waitUntil("the answers", () -> stored().contains("201/A1 sent"));
        assertTrue(stored().contains("201/B4"));
        assertNull("no cart while a seat is missing", next());
    }

    @Test
    public void offlineThePickerSaysSoAndClosesItsSpinner() {
        signIn("member@example.org", "secret1");
        AppTestSupport.goOffline();
        // Offline, the picker shows the toast during setup and leaves no spinner behind.
        Robolectric.buildActivity(SeatPickerActivity.class, new Intent(RuntimeEnvironment.getApplication(), SeatPickerActivity.class)
                .putExtra("target_facility", "201").putExtra("isFromEventDetail", true)).setup();
        assertEquals("Check your Internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(AppTestSupport.spinnerShowing());
    }

    @Test
    public void aSeatLetGoIsFreeAgainWhenTheGridIsDrawnAgain() {
        signIn("member@example.org", "secret1");
        SeatPickerActivity screen = picker();
        // Selects and then lets go of A1 before the grid rebinds.
        seat(screen, 0).performClick();
        seat(screen, 0).performClick();
        // the grid binds its seats again, as when it is scrolled
        screen.seatPickerAdapter.notifyDataSetChanged();
        // After the rebind, A1 must still be free to pick: the click selects it again, the counter
        // reads 1 and the session stores it.
        seat(screen, 0).performClick();
        assertEquals("Selected: 1", selected(screen));
        assertTrue(stored().contains("201/A1"));
    }
}
