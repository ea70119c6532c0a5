package com.gauravk.bubblebarsample.EventsList;

import static com.gauravk.bubblebarsample.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.AppTestSupport;
import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.backend.BackendState;
import com.gauravk.bubblebarsample.fragment.EventsFragment;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The Events tab, the drawer's events list, the event details and the waiting queue. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    static {
        // Runs when the class loads, ahead of any test, so the "backend.url" property is set
        // before the app's classes first read it. freshBackend later restarts on the same port, so
        // that address stays valid.
        AppTestSupport.backend();
    }

    /**
     * The backend's live data. The backend locks this same object while it answers, as the last
     * test relies on, so edits go inside synchronized (state) and no answer sees a half-changed
     * list.
     */
    private BackendState state;
    /**
     * Controller of the Events tab last opened by eventsTab(), kept so a test can pause, resume or
     * destroy that same screen. It is null until eventsTab runs in the test.
     */
    private ActivityController<BottomBarActivity> home;

    /**
     * Reseeds the backend for every test, not once per class, then signs in the seeded member.
     * isFromQ and the fragment's upcoming list are static, so they would keep what the previous
     * test left in them unless cleared here.
     */
    @Before
    public void setUp() {
        state = AppTestSupport.freshBackend().state();
        AppTestSupport.signIn();
        AppUtils.isFromQ = false;
        EventsFragment.upcomingEventsListArrayList.clear();
        // getNextStartedActivity removes each intent it returns. Draining here means next() later
        // returns only the screens the test itself opens.
        while (next() != null) {
            // drop what signing in started
        }
    }

    /**
     * Returns started intents oldest first, one per call, and null once none are left.
     * SeatBookingTest uses it too.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The row at that position, after laying the list out as the screen would. */
    static View row(RecyclerView list, int position) {
        // Nothing lays the list out under Robolectric, so it has no holders until it is measured
        // and laid out at a fixed 1080 by 4000. A position that doesn't fit in that height has no
        // holder, and reading its itemView then throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * An id that names a view other than a TextView fails here with ClassCastException.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The Events tab of the home screen, opened the way other screens return to it (position 2). */
    private View eventsTab() {
        // Position 2 is the extra that makes the home screen start on the Events tab.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BottomBarActivity.class).putExtra("position", 2);
        // setup takes the activity through create, start and resume, which attaches the tab's
        // fragment. home keeps the controller for later lifecycle steps.
        home = Robolectric.buildActivity(BottomBarActivity.class, i).setup();
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            // The first EventsFragment found is taken. If the bottom bar made none, the test fails
            // below with an AssertionError.
            if (f instanceof EventsFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Events tab");
    }

    /**
     * With keepBarAndMerchandise true, every event except the bar and merchandise ones is removed;
     * with false, every event is. The backend's lock is held for the whole loop.
     */
    private void removeEvents(boolean keepBarAndMerchandise) {
        synchronized (state) {
            JsonArray events = state.array("events");
            // Runs from the end so that removing index i doesn't shift the entries still to check.
            // For example, with four events, removing index 3 and then 2 leaves 0 and 1 in place.
            for (int i = events.size() - 1; i >= 0; i--) {
                String type = BackendState.str(events.get(i).getAsJsonObject(), "event_type");
                if (!keepBarAndMerchandise || !(type.equals("bar") || type.equals("merchandise"))) {
                    events.remove(i);
                }
            }
        }
    }

    @Test
    public void eventsTabListsUpcomingEventsAndTheDetailsBookSeatsOrTheLink() {
        // Event 102 gets app_book_now "1" too, yet the second half of the test sees it book
        // through its link. So the flag alone doesn't send an event to the seat picker.
        synchronized (state) {
            state.find("events", "event_id", "102").addProperty("app_book_now", "1");
        }
        RecyclerView list = eventsTab().findViewById(R.id.events_list_rc);
        // The adapter is set only once the answer has been handled, so its presence marks the list
        // as ready.
        waitUntil("the events", () -> list.getAdapter() != null);
        assertEquals("bar and merchandise events are left out", 2, list.getAdapter().getItemCount());
        assertEquals("Summer Race Day", text(row(list, 0), R.id.tv_event_name));

        row(list, 0).findViewById(R.id.item_layout).performClick();
        // The click only starts an intent. Building the details screen from that intent shows what
        // the row passed on.
        ComingEventDetailsActivity details = Robolectric.buildActivity(ComingEventDetailsActivity.class, next()).setup().get();
        assertEquals("Summer Race Day", text(details.getWindow().getDecorView(), R.id.tv_event_title));
        assertEquals("Riverside Racecourse", text(details.getWindow().getDecorView(), R.id.tv_event_venue));
        details.findViewById(R.id.btn_book_now).performClick();
        Intent seats = next();
        assertEquals(SeatPickerActivity.class.getName(), seats.getComponent().getClassName());
        // 201 is the Grandstand facility in which SeatBookingTest books seats.
        assertEquals("201", seats.getStringExtra("target_facility"));
        assertTrue(seats.getBooleanExtra("isFromEventDetail", false));

        // an event without seats books through its link
        row(list, 1).findViewById(R.id.item_layout).performClick();
        details = Robolectric.buildActivity(ComingEventDetailsActivity.class, next()).setup().get();
        details.findViewById(R.id.btn_book_now).performClick();
        Intent book = next();
        assertEquals(BookTicketsActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("https://example.org/events/102", book.getStringExtra("EventURL"));
    }

    @Test
    public void noDataTextWhenOnlyBarAndMerchandiseOrNoEventsAreLeft() {
        // With only bar and merchandise events left, the tab filters everything out, so it shows
        // zero rows and its no-data text.
        removeEvents(true);
        View tab = eventsTab();
        RecyclerView list = tab.findViewById(R.id.events_list_rc);
        waitUntil("the events", () -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tvNoData).getVisibility());

        // Then, with no events at all, the drawer list reports it by toast rather than by a
        // no-data view.
        removeEvents(false);
        Robolectric.buildActivity(EventsListActivity.class).setup();
        waitUntil("the drawer's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No upcoming events", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerListShowsTheEventsItLoaded() {
        // The drawer's list also leaves out bar and merchandise events, leaving the same two rows.
        EventsListActivity drawer = Robolectric.buildActivity(EventsListActivity.class).setup().get();
        RecyclerView list = drawer.findViewById(R.id.events_list_rc);
        waitUntil("the events", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Autumn Jazz Evening", text(row(list, 1), R.id.tv_event_name));

        row(list, 0).findViewById(R.id.item_layout).performClick();
        // The row passes the venue, facility and booking flag to the details screen as string
        // extras.
        Intent details = next();
        assertEquals("Riverside Racecourse", details.getStringExtra("EventVenue"));
        assertEquals("201", details.getStringExtra("target_facility"));
        assertEquals("1", details.getStringExtra("app_book_now"));
    }

    @Test
    public void queueAnswerOpensTheQueueWhichPollsUntilLetThrough() {
        // With the queue on, the events request is answered with a place in the queue, so the tab
        // opens the queue screen instead of showing the list.
        state.queueEnabled = true;
        View tab = eventsTab();
        // The tab stores the queue id in the session when that answer arrives, so a non-empty id
        // marks that it has been handled.
        waitUntil("the queue answer", () -> !AppTestSupport.session().getQueueId().isEmpty());
        Intent queue = next();
        assertEquals(QueueActivity.class.getName(), queue.getComponent().getClassName());
        assertTrue(queue.getStringExtra("q_text").contains("You are in the queue"));

        QueueActivity screen = Robolectric.buildActivity(QueueActivity.class, queue).setup().get();
        TextView counter = screen.findViewById(R.id.tvCounter);
        // The first poll puts the device at place 2.
        waitUntil("the first poll", () -> counter.getText().toString().equals("QUEUE # 2"));
        // Each check moves the main looper's clock on by one second so the screen's timed polls
        // come due. The screen finishes itself once the backend lets the device through.
        waitUntil("the device's turn", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return screen.isFinishing();
        });
        assertFalse(AppUtils.isFromQ);

        // back on the tab, the list is fetched again with the queue id, which now lets the device through
        home.pause().resume();
        RecyclerView list = tab.findViewById(R.id.events_list_rc);
        waitUntil("the events", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aRecycledRowShowsItsOwnEventsPicture() {
        // Event 102 loses its picture, so binding it must fall back to the layout's placeholder.
        synchronized (state) {
            state.find("events", "event_id", "102").addProperty("event_image", "");
        }
        EventsListActivity drawer = Robolectric.buildActivity(EventsListActivity.class).setup().get();
        RecyclerView list = drawer.findViewById(R.id.events_list_rc);
        waitUntil("the events", () -> list.getAdapter() != null);
        // Row 0's holder, already bound to the first event, is bound again to position 1 as a
        // recycled row would be. It must not keep the picture from its earlier binding.
        ComingEventsAdapter.ComingEventsViewHolder holder = (ComingEventsAdapter.ComingEventsViewHolder) list.getChildViewHolder(row(list, 0));
        ((ComingEventsAdapter) list.getAdapter()).bindViewHolder(holder, 1);
        assertEquals("Autumn Jazz Evening", text(holder.itemView, R.id.tv_event_name));
        ImageView image = holder.itemView.findViewById(R.id.iv_event_image);
        assertEquals("the layout's own picture, not the previous event's", R.drawable.placeholder_image,
                shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theDrawersListClosesItsSpinnerWhenTheRequestFailsOrTheDeviceIsOffline() {
        // The service address is a static that later tests also read, so the real one is put back
        // in finally even when an assertion fails.
        String service = AppUtils.UPCOMING_EVENT_LIST_SERVICE;
        AppUtils.UPCOMING_EVENT_LIST_SERVICE = AppTestSupport.failingUrl();
        try {
            Robolectric.buildActivity(EventsListActivity.class).setup();
            // A 404 from the backend must end in the error toast with the spinner closed.
            waitUntil("the failure", () -> "Error. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(AppTestSupport.spinnerShowing());
        } finally {
            AppUtils.UPCOMING_EVENT_LIST_SERVICE = service;
        }

        AppTestSupport.goOffline();
        // Offline, the toast is checked right after setup without any wait, so the screen reports
        // the missing network while it starts.
        Robolectric.buildActivity(EventsListActivity.class).setup();
        assertEquals("Check your Internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(AppTestSupport.spinnerShowing());
    }

    @Test
    public void theEventsTabAndListKeepOneRequestQueueAndStopItWhenClosed() {
        // Counting before opening the screen means threads left running by other screens don't
        // count against this one.
        long before = AppTestSupport.volleyThreads();
        Robolectric.buildActivity(EventsListActivity.class).setup().pause().stop().destroy();
        waitUntil("the drawer list's queue to stop", () -> AppTestSupport.volleyThreads() <= before);

        RecyclerView list = eventsTab().findViewById(R.id.events_list_rc);
        waitUntil("the events", () -> list.getAdapter() != null);
        // Counted once the tab's queue is running. Three pause and resume rounds each fetch again,
        // and an unchanged count shows that no new queue was made.
        long open = AppTestSupport.volleyThreads();
        for (int i = 0; i < 3; i++) {
            home.pause().resume();
        }
        assertEquals("each resume fetches through the same queue", open, AppTestSupport.volleyThreads());
        home.pause().stop().destroy();
        // Volley's default queue runs four network dispatcher threads, so destroying the tab must
        // end at least four. For example, with 9 open, the wait holds until 5 or fewer remain.
        waitUntil("the tab's queue to stop", () -> AppTestSupport.volleyThreads() <= open - 4);
    }

    /** Waits without running the main looper, so nothing the screens were sent reaches them yet. */
    private static void waitHoldingTheScreens(String what, BooleanSupplier condition) throws InterruptedException {
        // Unlike waitUntil, this never idles the main looper, so answers posted to the screens
        // stay queued until the test runs them.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("Timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void anAnswerArrivingAfterTheTabWasLeftIsDropped() throws InterruptedException {
        state.queueEnabled = true;
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EventsFragment tab = new EventsFragment();
        // While the test holds the state's lock, the backend's handler blocks in handleApi. The
        // request has arrived, but its answer can't be sent yet.
        synchronized (state) {
            // the backend answers once the test lets go of its state: the tab is left before that
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
            // A thread BLOCKED with handleApi on its stack is the backend waiting for the lock,
            // which shows the tab's request reached it.
            waitHoldingTheScreens("the tab's request at the backend", () -> Thread.getAllStackTraces().entrySet().stream()
                    .anyMatch(t -> t.getKey().getState() == Thread.State.BLOCKED
                            && Arrays.stream(t.getValue()).anyMatch(f -> f.getMethodName().equals("handleApi"))));
            // The tab is removed and the looper idled before the lock is let go, so the answer can
            // only arrive after the tab is gone.
            host.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
            ShadowLooper.idleMainLooper();
        }
        // Once the answer has been posted, the main looper is no longer idle. Running it then must
        // neither save a queue id nor open the queue screen.
        waitHoldingTheScreens("the answer", () -> !shadowOf(Looper.getMainLooper()).isIdle());
        ShadowLooper.idleMainLooper();
        assertTrue(AppTestSupport.session().getQueueId().isEmpty());
        assertNull(next());
    }
}
