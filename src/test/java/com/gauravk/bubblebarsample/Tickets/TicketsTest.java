/*
 * Drives the Tickets tab, the tickets list screen and the ticket details under Robolectric,
 * against a backend whose state the tests can read and edit directly. Each test resets the backend
 * data, the tab's static ticket list and the offline ticket store, then signs in. Screens are
 * opened by clicking real rows and building the activity named by the intent the click started.
 * The online load also fills the offline store, and that is what lets the checks after goOffline
 * find the same tickets. Every read or edit of the backend state is made while holding the lock on
 * that state object.
 */
package com.gauravk.bubblebarsample.Tickets;

import static com.gauravk.bubblebarsample.AppTestSupport.goOffline;
import static com.gauravk.bubblebarsample.AppTestSupport.qrText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.AppTestSupport;
import com.gauravk.bubblebarsample.AppTestSupport.Result;
import com.gauravk.bubblebarsample.OfflineFunctions.DBOperations.TicketsQueryImplementation;
import com.gauravk.bubblebarsample.OfflineFunctions.model.AppTickets;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.backend.BackendState;
import com.gauravk.bubblebarsample.fragment.TicketsFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The Tickets tab online and offline, the ticket details (QR code, calendar, check-in, video) and sharing. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    static {
        // Starts the backend once, when the class loads, before any test or @Before step needs its
        // address.
        AppTestSupport.backend();
    }

    private final TicketsQueryImplementation store = new TicketsQueryImplementation();

    @Before
    public void freshStart() {
        // freshBackend resets the backend's data. The static ticket list must be cleared too,
        // because it outlives each test and would otherwise put the previous test's rows into the
        // tab.
        AppTestSupport.freshBackend();
        TicketsFragment.ticketsListArrayList.clear();
        // Emptying the store means store counts and offline reads see only tickets loaded during
        // the current test.
        store.deleteAllTickets(new Result<>());
    }

    private List<AppTickets> storedTickets() {
        Result<List<AppTickets>> read = new Result<>();
        store.readAllTickets(read);
        // The failure field is not checked here; the value is returned exactly as the store filled
        // it.
        return read.value;
    }

    /** The Tickets tab (bottom bar position 3) as the bottom bar shows it. */
    private static View ticketsTab() {
        return AppTestSupport.homeTab(3, TicketsFragment.class);
    }

    private static View row(RecyclerView list, int position) {
        // Waits until the adapter holds more than position items, so asking for row 1 needs at
        // least two tickets. It then idles the main looper briefly so posted binding work runs.
        AppTestSupport.waitUntil("the ticket rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A tall exact measure and layout makes the list create view holders for its first rows;
        // findViewHolderForAdapterPosition only finds rows that have been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent next() {
        // Robolectric records every activity start on the application; this takes the next one off
        // that queue, so each intent can be read only once.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The details screen of the first ticket of the tab. */
    private static TicketDetailsActivity firstTicketDetails() {
        RecyclerView list = ticketsTab().findViewById(R.id.tickets_list_rc);
        row(list, 0).findViewById(R.id.btn_tickets).performClick();
        Intent details = next();
        assertEquals(TicketDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen is built with the click's own intent, so whatever the row put into it
        // reaches the activity.
        return Robolectric.buildActivity(TicketDetailsActivity.class, details).setup().get();
    }

    private static JsonObject backendTicket(String reference) {
        BackendState state = AppTestSupport.backend().state();
        // The match is returned as a deep copy taken under the state's lock, so the caller gets a
        // snapshot and cannot change the backend's data through it.
        synchronized (state) {
            for (JsonObject t : state.tickets) {
                if (reference.equals(t.get("private_reference_number").getAsString())) {
                    return t.deepCopy();
                }
            }
        }
        // A missing reference fails the test instead of returning null.
        throw new AssertionError("no ticket " + reference);
    }

    @Test
    public void theTabListsTheUsersTicketsAndATicketSeenOnlineIsThereOffline() {
        AppTestSupport.signIn();
        RecyclerView list = ticketsTab().findViewById(R.id.tickets_list_rc);
        assertEquals("Summer Race Day", ((TextView) row(list, 0).findViewById(R.id.tv_event_name)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        // Two tickets in the store right after the online load show that the load saves them for
        // offline use.
        assertEquals(2, storedTickets().size());

        // the app started again without a network: the tab reads the store, and a ticket opens
        TicketsFragment.ticketsListArrayList.clear();
        goOffline();
        list = ticketsTab().findViewById(R.id.tickets_list_rc);
        // Without a network the tab uses the offline adapter, which reads the two stored tickets,
        // so the details opened below come from the store.
        assertTrue(list.getAdapter() instanceof OFFTicketsListAdapter);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.btn_tickets).performClick();
        TicketDetailsActivity details = Robolectric.buildActivity(TicketDetailsActivity.class, next()).setup().get();
        assertEquals("Summer Race Day", ((TextView) details.findViewById(R.id.tv_event_name)).getText().toString());
        assertEquals("TKT-7F3A9C", ((TextView) details.findViewById(R.id.tvQRNum)).getText().toString());
        assertEquals("Check In", ((TextView) details.findViewById(R.id.tv_ticket_checkin)).getText().toString());
    }

    @Test
    public void withNoTicketsTheTabShowsItsNoDataTextOnlineAndOffline() {
        AppTestSupport.signIn("staff@example.org", "secret2");
        View tab = ticketsTab();
        // This user has no tickets, so the tab shows its no-data text once the request answers.
        // Offline the store is also empty after freshStart, so the text is still visible.
        AppTestSupport.waitUntil("the no-data text", () -> tab.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);

        goOffline();
        assertEquals(View.VISIBLE, ticketsTab().findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void theDetailsShowTheTicketItsQrCodeAndAddItToTheCalendarAndOpenTheVideo() throws Exception {
        AppTestSupport.signIn();
        // Permissions are granted before the screen opens, so it does not ask for them and the
        // calendar insert can go through.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        TicketDetailsActivity details = firstTicketDetails();
        assertEquals("Adult Grandstand", ((TextView) details.findViewById(R.id.tv_ticket_type)).getText().toString());
        assertEquals("Grandstand", ((TextView) details.findViewById(R.id.tv_event_facility)).getText().toString());
        assertEquals("A3", ((TextView) details.findViewById(R.id.tv_event_seat)).getText().toString());
        assertEquals("12 Jul 2030", ((TextView) details.findViewById(R.id.tv_event_date)).getText().toString());
        // The QR image must carry the ticket's private reference as its text, not merely be
        // present.
        assertEquals("TKT-7F3A9C", qrText(details.findViewById(R.id.iv_qr_code)));
        AppTestSupport.assertReadable(details.findViewById(R.id.ticket_layout));

        details.findViewById(R.id.tv_add_calendar).performClick();
        assertEquals("Event added to Calendar Successfully", ShadowToast.getTextOfLatestToast());
        // The event is read from Robolectric's record of content resolver inserts; the first
        // insert must be the calendar event.
        android.content.ContentValues event = Shadows.shadowOf(details.getContentResolver())
                .getInsertStatements().get(0).getContentValues();
        assertEquals("Summer Race Day", event.getAsString(CalendarContract.Events.TITLE));
        // The start is read in the default time zone, so the stored millis must match the ticket's
        // local 13:00; a time-zone shift would show as a different hour.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals("the ticket's 13:00", "13:00", String.format("%02d:%02d", start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)));
        assertNull("a one-off event", event.getAsString(CalendarContract.Events.RRULE));

        assertEquals("Watch live", ((TextView) details.findViewById(R.id.tvFreeText)).getText().toString());
        details.findViewById(R.id.tvFreeText).performClick();
        Intent video = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(VideoStreamActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", video.getStringExtra("video_url"));
    }

    /**
     * Opens the PIN dialog, types the PIN and submits. The dialog is taken as the latest one
     * shown, so it has to be the one this click just opened.
     */
    private static void checkIn(Activity details, String pin) {
        details.findViewById(R.id.tv_ticket_checkin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etCode)).setText(pin);
        dialog.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void checkInWithTheEventsPinMarksTheTicketArrived() {
        AppTestSupport.signIn();
        TicketDetailsActivity details = firstTicketDetails();
        checkIn(details, "1234");
        TextView button = details.findViewById(R.id.tv_ticket_checkin);
        // The button turns disabled once the backend accepts the PIN, which marks the end of the
        // request; its text then shows today's date, as dd-MM-yyyy, from the test machine's clock.
        AppTestSupport.waitUntil("the check-in", () -> !button.isEnabled());
        assertEquals("Checked In: " + new SimpleDateFormat("dd-MM-yyyy").format(new Date()), button.getText().toString());
        assertEquals("1", backendTicket("TKT-7F3A9C").get("has_arrived").getAsString());
    }

    @Test
    public void aWrongOrEmptyPinIsRefusedAndASecondCheckInShowsTheFirstArrival() {
        AppTestSupport.signIn();
        TicketDetailsActivity details = firstTicketDetails();
        // A second details screen for the same ticket is opened before any check-in, so it still
        // offers Check In when it is used later.
        TicketDetailsActivity elsewhere = firstTicketDetails();
        TextView button = details.findViewById(R.id.tv_ticket_checkin);
        checkIn(details, "  ");
        // A blank PIN is refused at once, with no wait, so it is checked on the device. The
        // backend's refusal of 9999 arrives later as Invalid PIN, and the two spellings tell the
        // paths apart.
        assertEquals("Invalid Pin", ShadowToast.getTextOfLatestToast());
        checkIn(details, "9999");
        AppTestSupport.waitUntil("the answer", () -> "Invalid PIN".equals(ShadowToast.getTextOfLatestToast()));
        // After both refusals the button stays usable and the backend still records the ticket as
        // not arrived.
        assertTrue(button.isEnabled());
        assertEquals("0", backendTicket("TKT-7F3A9C").get("has_arrived").getAsString());

        // checked in on one screen; the other, opened before, gets the already-checked-in answer
        checkIn(details, "1234");
        AppTestSupport.waitUntil("the check-in", () -> !button.isEnabled());
        TextView other = elsewhere.findViewById(R.id.tv_ticket_checkin);
        checkIn(elsewhere, "1234");
        AppTestSupport.waitUntil("the second check-in", () -> !other.isEnabled());
        // The second screen must show the first arrival: arrival_time holds a date and a time
        // separated by a space, and only the part before the first space is compared.
        String arrival = backendTicket("TKT-7F3A9C").get("arrival_time").getAsString();
        assertEquals("Checked In: " + arrival.split(" ")[0], other.getText().toString());
    }

    @Test
    public void aTicketIsSharedWithItsOrderReference() {
        AppTestSupport.signIn();
        RecyclerView list = ticketsTab().findViewById(R.id.tickets_list_rc);
        row(list, 0).findViewById(R.id.iv_share_ticket).performClick();
        Intent share = next();
        assertEquals(ShareTicketActivity.class.getName(), share.getComponent().getClassName());
        ShareTicketActivity screen = Robolectric.buildActivity(ShareTicketActivity.class, share).setup().get();
        screen.findViewById(R.id.btn_share).performClick();
        Intent chooser = Shadows.shadowOf(screen).getNextStartedActivity();
        // The share button starts a chooser whose EXTRA_INTENT holds the send intent; the text of
        // that intent must contain the order reference.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("RR-000021"));
    }

    @Test
    public void theTicketsListScreenWorksLikeTheTab() {
        AppTestSupport.signIn();
        TicketsListActivity screen = Robolectric.buildActivity(TicketsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TicketsListActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.tickets_list_rc);
        // Row 1 is the second ticket, so this screen is checked against a different ticket than
        // the tab tests use.
        row(list, 1).findViewById(R.id.btn_tickets).performClick();
        TicketDetailsActivity details = Robolectric.buildActivity(TicketDetailsActivity.class,
                Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("Autumn Jazz Evening", ((TextView) details.findViewById(R.id.tv_event_name)).getText().toString());
        // The list screen fills the offline store just as the tab does.
        assertEquals(2, storedTickets().size());
    }

    @Test
    public void withoutCalendarAccessTheDetailsAskForReadAndWriteAndAddNothing() {
        AppTestSupport.signIn();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        TicketDetailsActivity details = firstTicketDetails();
        List<String> asked = new ArrayList<>();
        // Robolectric records a permission request as a started activity that carries the names
        // extra. The loop drains every started intent and collects all the names asked for;
        // intents without the extra add nothing.
        for (Intent i; (i = Shadows.shadowOf(details).getNextStartedActivity()) != null; ) {
            String[] names = i.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            asked.addAll(Arrays.asList(names == null ? new String[0] : names));
        }
        assertTrue(asked.toString(), asked.contains(android.Manifest.permission.WRITE_CALENDAR));

        details.findViewById(R.id.tv_add_calendar).performClick();
        // With access denied, tapping add writes nothing to the calendar provider and shows no
        // success toast.
        assertTrue(Shadows.shadowOf(details.getContentResolver()).getInsertStatements().isEmpty());
        assertNotEquals("Event added to Calendar Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledRowShowsItsOwnTicketsColourAndLogo() {
        // Before sign-in the second ticket's event image is blanked in the backend, so that ticket
        // has no logo of its own.
        BackendState state = AppTestSupport.backend().state();
        synchronized (state) {
            for (JsonObject t : state.tickets) {
                if ("Autumn Jazz Evening".equals(t.get("event_title").getAsString())) {
                    t.addProperty("event_type_image", "");
                }
            }
        }
        AppTestSupport.signIn();
        RecyclerView list = ticketsTab().findViewById(R.id.tickets_list_rc);
        // Row 0's holder, already bound to the first ticket, is rebound to position 1, as
        // scrolling would recycle it. The checks require the bind to reset the background, text
        // colour and logo rather than keep the first ticket's.
        TicketsListAdapter.TicketsListViewHolder holder = (TicketsListAdapter.TicketsListViewHolder) list.getChildViewHolder(row(list, 0));
        ((TicketsListAdapter) list.getAdapter()).bindViewHolder(holder, 1);
        TextView name = holder.itemView.findViewById(R.id.tv_event_name);
        assertEquals("Autumn Jazz Evening", name.getText().toString());
        assertNull("no colour of its own", holder.itemView.findViewById(R.id.item_layout).getBackground());
        assertEquals(list.getContext().getColor(R.color.text_primary), name.getCurrentTextColor());
        ImageView logo = holder.itemView.findViewById(R.id.iv_event_logo);
        assertEquals(R.drawable.placeholder_image, Shadows.shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theTicketsListScreenClosesItsSpinnerWhenTheRequestFails() {
        AppTestSupport.signIn();
        // The service URL is a static field, so it is swapped for a failing one and put back in
        // finally; later tests in the same JVM then use the working address.
        String service = AppUtils.TICKETS_LIST_SERVICE;
        AppUtils.TICKETS_LIST_SERVICE = AppTestSupport.failingUrl();
        try {
            Robolectric.buildActivity(TicketsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), TicketsListActivity.class)).setup();
            AppTestSupport.waitUntil("the failure", () -> "Error. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
            // Besides showing the error toast, the screen must have closed its loading spinner.
            assertFalse(AppTestSupport.spinnerShowing());
        } finally {
            AppUtils.TICKETS_LIST_SERVICE = service;
        }
    }

    @Test
    public void theTicketsTabAndListKeepOneRequestQueueAndStopItWhenClosed() {
        AppTestSupport.signIn();
        // volleyThreads counts live request-queue threads; taking the list screen through its full
        // lifecycle to destroy must bring the count back to where it started.
        long before = AppTestSupport.volleyThreads();
        Robolectric.buildActivity(TicketsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), TicketsListActivity.class))
                .setup().pause().stop().destroy();
        AppTestSupport.waitUntil("the list screen's queue to stop", () -> AppTestSupport.volleyThreads() <= before);

        View view = ticketsTab();
        TicketsFragment tab = FragmentManager.findFragment(view);
        long open = AppTestSupport.volleyThreads();
        // Making the tab visible three times triggers repeated loads; an unchanged thread count
        // shows that none of them started a new queue.
        for (int i = 0; i < 3; i++) {
            tab.setUserVisibleHint(true);
        }
        assertEquals("each load goes through the same queue", open, AppTestSupport.volleyThreads());
        tab.getParentFragmentManager().beginTransaction().remove(tab).commitNow();
        // Removing the tab must stop its queue, dropping the count by at least four threads from
        // the value taken while the tab was open.
        AppTestSupport.waitUntil("the tab's queue to stop", () -> AppTestSupport.volleyThreads() <= open - 4);
    }
}
