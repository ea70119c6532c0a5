/*
 * Robolectric tests for the shop tab and the screens behind it: merchandise categories,
 * sub-categories and package lists, the bar's buy-now path through location, facility and table
 * pickers, and pre-order event lists. Each test resets the backend and signs in, builds activities
 * directly, clicks their views and follows each started intent with follow. It checks the backend
 * cart through cart(). Failure paths swap an AppUtils service URL for failingUrl and restore it in
 * finally, or call goOffline, then check the toast and that spinnerShowing is false. Request-queue
 * tests compare volleyThreads before and after repeated resumes or picks, and wait for the count
 * to fall once a screen is destroyed. row, adapterSize, follow and cart are also used by
 * CheckoutTest.
 */
package com.gauravk.bubblebarsample.shopping;

import static com.gauravk.bubblebarsample.AppTestSupport.backend;
import static com.gauravk.bubblebarsample.AppTestSupport.failingUrl;
import static com.gauravk.bubblebarsample.AppTestSupport.freshBackend;
import static com.gauravk.bubblebarsample.AppTestSupport.goOffline;
import static com.gauravk.bubblebarsample.AppTestSupport.session;
import static com.gauravk.bubblebarsample.AppTestSupport.signIn;
import static com.gauravk.bubblebarsample.AppTestSupport.spinnerShowing;
import static com.gauravk.bubblebarsample.AppTestSupport.volleyThreads;
import static com.gauravk.bubblebarsample.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.backend.BackendState;
import com.gauravk.bubblebarsample.barCounter.EventListActivity;
import com.gauravk.bubblebarsample.barCounter.LocationActivity;
import com.gauravk.bubblebarsample.barCounter.StockMenuActivity;
import com.gauravk.bubblebarsample.barCounter.packages.CatPackagesActivity;
import com.gauravk.bubblebarsample.barCounter.packages.PackagesListActivity;
import com.gauravk.bubblebarsample.fragment.ShopFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.IntSupplier;

/** The shop tab, merchandise (categories, sub-categories, packages) and the bar (buy now and pre-order). */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    static {
        // Calls backend() once when the class loads, so whatever it prepares exists before the
        // first setUp runs.
        backend();
    }

    @Before
    public void setUp() {
        freshBackend();
        signIn();
    }

    /** The row view at that adapter position, after laying the list out (scrolled to it). */
    public static View row(RecyclerView rc, int position) {
        // Scrolling, then measuring and laying out at a fixed 1080 by 1920, makes the list create
        // a view holder for the position; findViewHolderForAdapterPosition returns null for a
        // position that has none, and the call below would then throw NullPointerException.
        rc.scrollToPosition(position);
        rc.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rc.layout(0, 0, 1080, 1920);
        return rc.findViewHolderForAdapterPosition(position).itemView;
    }

    public static int adapterSize(Activity a, int id) {
        RecyclerView rc = a.findViewById(id);
        // A list with no adapter counts as 0, so waits can poll a screen whose load has not
        // answered yet.
        return rc.getAdapter() == null ? 0 : rc.getAdapter().getItemCount();
    }

    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // followed once; the next screen is built from the same intent, which keeps its extras.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup() runs the new activity through create, start and resume, so its own loads begin
        // before it is returned.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The cart line quantities of the session's cart on the backend, e.g. "804x1 805x2". */
    static String cart() {
        // Reads under the state lock; a session with no cart on the backend gives an empty string
        // instead of throwing.
        BackendState state = backend().state();
        synchronized (state) {
            BackendState.Cart c = state.carts.get(session().getSessionId());
            StringBuilder sb = new StringBuilder();
            for (BackendState.CartLine l : c == null ? java.util.List.<BackendState.CartLine>of() : c.lines) {
                sb.append(sb.length() == 0 ? "" : " ").append(l.packageId).append('x').append(l.qty);
            }
            return sb.toString();
        }
    }

    static void waitFor(String what, IntSupplier size, int atLeast) {
        // Passes once the size reaches atLeast, so a longer list also satisfies the wait.
        waitUntil(what, () -> size.getAsInt() >= atLeast);
    }

    @Test
    public void shopTabStoresThePaymentSettingsAndOpensBarAndMerchandise() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BottomBarActivity.class);
        // Position 1 opens the home screen on the shop tab, which loads the stock events.
        i.putExtra("position", 1);
        BottomBarActivity home = Robolectric.buildActivity(BottomBarActivity.class, i).setup().get();
        RecyclerView events = home.findViewById(R.id.stock_events_rc);
        waitUntil("the stock events", () -> events.getAdapter() != null && events.getAdapter().getItemCount() == 3);
        // The payment settings arrive with a later answer, so the test waits for the key before
        // reading it and the merchant id.
        waitUntil("the default settings", () -> !session().getCsKey().isEmpty());
        assertEquals("Circle4Take40Idea", session().getCsKey());
        assertEquals("100856", AppUtils.merchentID);

        row(events, 1).findViewById(R.id.stock_event_id).performClick();   // the club shop
        // Only the target class of this intent is checked; taking it off the queue lets follow
        // below find the start made by the second tap.
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        row(events, 0).findViewById(R.id.stock_event_id).performClick();   // the members' bar
        StockMenuActivity menu = follow(home, StockMenuActivity.class);
        assertEquals("103", session().getStockProEventId());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.buynow_card).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.preorder_card).getVisibility());
    }

    @Test
    public void merchandiseCategoriesLeadToSubCategoriesOrPackagesAndAddToTheCart() {
        session().setEventId("104");
        session().setStockType("merchandise");
        // The session id starts empty; cart() looks the cart up by the session's id, so the cart
        // waits below pass only once the session holds the id of the cart that the add filled.
        session().setSessionId("");
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        waitFor("the categories", () -> adapterSize(categories, R.id.category_rc), 2);

        // Clothing has a sub-category: its packages come through "See more".
        row(categories.findViewById(R.id.category_rc), 0).findViewById(R.id.iv_category_image).performClick();
        SubCategoryActivity subs = follow(categories, SubCategoryActivity.class);
        waitFor("the sub-categories", () -> adapterSize(subs, R.id.sub_category_rc), 1);
        row(subs.findViewById(R.id.sub_category_rc), 0).findViewById(R.id.btn_see_more).performClick();
        PackagesActivity tshirts = follow(subs, PackagesActivity.class);
        waitFor("the T-shirts", () -> adapterSize(tshirts, R.id.packages_rc), 1);
        View shirt = row(tshirts.findViewById(R.id.packages_rc), 0);
        // Each plus tap raises the card's count by one, here from 1 to 2, and add-to-cart sends
        // that count.
        shirt.findViewById(R.id.iv_add_item).performClick();
        assertEquals("2", ((TextView) shirt.findViewById(R.id.tv_item_count)).getText().toString());
        shirt.findViewById(R.id.btn_add_to_cart).performClick();
        waitUntil("the T-shirts in the cart", () -> cart().equals("804x2"));
        // One set of questions is stored per unit added.
        waitUntil("the T-shirt questions", () -> session().getPackageAnsQuest() != null
                && session().getPackageAnsQuest().size() == 2);

        // Souvenirs has none: the sub-category screen hands straight on to the packages.
        row(categories.findViewById(R.id.category_rc), 1).findViewById(R.id.iv_category_image).performClick();
        // Souvenirs has no sub-category, so this screen finishes itself and starts the package
        // list; the test waits for it to finish before following the start.
        SubCategoryActivity none = follow(categories, SubCategoryActivity.class);
        waitUntil("the hand-on", () -> none.isFinishing());
        PackagesListActivity souvenirs = follow(none, PackagesListActivity.class);
        waitFor("the souvenirs", () -> adapterSize(souvenirs, R.id.packages_rc), 2);
        row(souvenirs.findViewById(R.id.packages_rc), 0).findViewById(R.id.btn_add_to_cart).performClick();
        waitUntil("the scarf in the cart", () -> cart().equals("804x2 805x1"));
        // The badge counts cart lines, 804 and 805, not units.
        waitUntil("the badge", () -> ((TextView) souvenirs.findViewById(R.id.tv_cart_count)).getText().toString().equals("2"));
    }

    @Test
    public void merchandiseScreensCloseTheirSpinnerAndSaySoWhenARequestFailsOrTheDeviceIsOffline() {
        session().setEventId("104");
        session().setCatId("503");
        session().setSubCatId("601");
        List<Class<? extends Activity>> screens = List.of(CategoryActivity.class, SubCategoryActivity.class, PackagesActivity.class);
        // The three real URLs are saved first and all restored in finally, so a failure in any
        // screen leaves later tests unaffected.
        String categories = AppUtils.GET_CATEGORIES_SERVICE, subCategories = AppUtils.GET_SUB_CATEGORIES_SERVICE,
                packages = AppUtils.GET_PACKAGES_SERVICE;
        // The chained assignment points all three services at the same failing URL, so each
        // screen's first request fails.
        AppUtils.GET_CATEGORIES_SERVICE = AppUtils.GET_SUB_CATEGORIES_SERVICE = AppUtils.GET_PACKAGES_SERVICE = failingUrl();
        try {
            for (Class<? extends Activity> screen : screens) {
                // Reset per screen, so the toast from the screen before cannot satisfy this
                // screen's wait.
                ShadowToast.reset();
                Robolectric.buildActivity(screen).setup();
                waitUntil(screen.getSimpleName() + "'s error message",
                        () -> "Error. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(screen.getSimpleName() + " keeps its spinner", spinnerShowing());
            }
        } finally {
            AppUtils.GET_CATEGORIES_SERVICE = categories;
            AppUtils.GET_SUB_CATEGORIES_SERVICE = subCategories;
            AppUtils.GET_PACKAGES_SERVICE = packages;
        }
        // Offline only the spinner is checked; each screen is built fresh.
        goOffline();
        for (Class<? extends Activity> screen : screens) {
            Robolectric.buildActivity(screen).setup();
            assertFalse(screen.getSimpleName() + " keeps its spinner offline", spinnerShowing());
        }
    }

    @Test
    public void shopTabKeepsOneRequestQueueAndARecycledCardShowsItsOwnPicture() {
        BackendState state = backend().state();
        synchronized (state) {
            // Event 105 gets no picture, so the card bound to it later must show no bitmap.
            state.find("stock_events", "event_id", "105").addProperty("event_image", "");
        }
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ShopFragment shop = new ShopFragment();
        // The fragment is hosted in a plain AppCompatActivity, and commitNow attaches it before
        // its view is read.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commitNow();
        RecyclerView events = shop.getView().findViewById(R.id.stock_events_rc);
        waitUntil("the stock events", () -> events.getAdapter() != null && events.getAdapter().getItemCount() == 3);
        // Thread count taken after the first load, so the three pause and resume rounds below must
        // not add queue threads.
        long threads = volleyThreads();
        for (int i = 0; i < 3; i++) {
            // The adapter is captured before each resume; the wait compares by identity, so it
            // passes once the reload installs a new adapter.
            RecyclerView.Adapter<?> shown = events.getAdapter();
            host.pause().resume();
            waitUntil("the events reloaded", () -> events.getAdapter() != shown);
        }
        assertEquals(threads, volleyThreads());

        // The members' bar card, bound again to the grandstand bar, which has no picture.
        StockEventsAdapter.StockEventsViewHolder card = (StockEventsAdapter.StockEventsViewHolder)
                events.getChildViewHolder(row(events, 0));
        // Waits for row 0's picture to load first, otherwise the check after rebinding would pass
        // with no picture ever shown.
        waitUntil("the bar's picture", () -> card.iv_stock_event_image.getDrawable() instanceof BitmapDrawable);
        ((StockEventsAdapter) events.getAdapter()).onBindViewHolder(card, 2);
        // Runs the main-looper work the rebinding posted before the drawable is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(card.iv_stock_event_image.getDrawable() instanceof BitmapDrawable);

        host.pause().stop().destroy();
        // Destroying the host must stop the fragment's queue, so the thread count falls below the
        // earlier level.
        waitUntil("the queue stopped", () -> volleyThreads() < threads);
    }

    @Test
    public void subCategoriesReloadOnEachResumeOnOneRequestQueueStoppedWhenTheScreenCloses() {
        session().setEventId("104");
        session().setCatId("503");
        // The sub-category screen reads the event and category set on the session just above.
        ActivityController<SubCategoryActivity> screen = Robolectric.buildActivity(SubCategoryActivity.class).setup();
        waitFor("the sub-categories", () -> adapterSize(screen.get(), R.id.sub_category_rc), 1);
        long threads = volleyThreads();
        for (int i = 0; i < 3; i++) {
            screen.pause().resume();
            // The spinner closing marks the end of each reload, so the thread count is compared
            // only after all three.
            waitUntil("the reload", () -> !spinnerShowing());
        }
        assertEquals(threads, volleyThreads());
        screen.pause().stop().destroy();
        waitUntil("the queue stopped", () -> volleyThreads() < threads);
    }

    /** The bar menu of event 103, with table booking and pre-order on, as the Shop tab opens it. */
    private static StockMenuActivity barMenu() {
        // Both ids are set to 103, so the menu and the screens it opens work on the same bar.
        session().setEventId("103");
        session().setStockProEventId("103");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StockMenuActivity.class);
        // The flags are passed as the strings "true", not as booleans.
        i.putExtra("enable_table_booking", "true");
        i.putExtra("enable_pre_order", "true");
        return Robolectric.buildActivity(StockMenuActivity.class, i).setup().get();
    }

    @Test
    public void barBuyNowGoesThroughTheTableToTheCategoriesAndAddsEachCardsOwnQuantity() {
        StockMenuActivity menu = barMenu();
        menu.findViewById(R.id.iv_buynow).performClick();
        LocationActivity location = follow(menu, LocationActivity.class);
        // Proceed stays hidden until a table has been picked.
        assertEquals(View.GONE, location.findViewById(R.id.btn_proceed).getVisibility());
        waitUntil("the locations", () -> !LocationActivity.locationListArrayList.isEmpty());
        // Each pick takes the first entry; the facility and table cards appear only after each
        // choice loads the next list.
        pick(location, R.id.location_spinner);
        waitUntil("the facilities", () -> location.findViewById(R.id.facility_card).getVisibility() == View.VISIBLE);
        pick(location, R.id.facility_spinner);
        waitUntil("the tables", () -> location.findViewById(R.id.table_card).getVisibility() == View.VISIBLE);
        pick(location, R.id.table_spinner);
        // The first table of the first facility gives table id 421.
        assertEquals("421", session().getTableId());
        location.findViewById(R.id.btn_proceed).performClick();

        CatPackagesActivity bar = follow(location, CatPackagesActivity.class);
        waitFor("the drinks on the first category", () -> adapterSize(bar, R.id.packages_rc), 2);
        assertEquals("Drinks", ((TextView) bar.findViewById(R.id.tv_category_name)).getText().toString());
        RecyclerView drinks = bar.findViewById(R.id.packages_rc);
        // The wine row is captured before the ale's count changes, as the test's own comment says,
        // and it adds a single unit.
        View wine = row(drinks, 1);   // bound before the ale's count goes up
        View ale = row(drinks, 0);
        // Two plus taps take the ale's count from 1 to 3, so the cart then reads 801x3.
        ale.findViewById(R.id.iv_add_item).performClick();
        ale.findViewById(R.id.iv_add_item).performClick();
        ale.findViewById(R.id.btn_add_to_cart).performClick();
        waitUntil("three ales", () -> cart().equals("801x3"));
        wine.findViewById(R.id.btn_add_to_cart).performClick();
        waitUntil("one wine", () -> cart().equals("801x3 802x1"));
        waitUntil("Checkout", () -> bar.findViewById(R.id.btn_checkout).getVisibility() == View.VISIBLE);
        bar.findViewById(R.id.btn_checkout).performClick();
        follow(bar, com.gauravk.bubblebarsample.shopping.cartfunction.CartListActivity.class);
    }

    @Test
    public void preOrderKeepsTheChosenEventForItsCategories() {
        StockMenuActivity menu = barMenu();
        menu.findViewById(R.id.iv_preorder).performClick();
        EventListActivity events = follow(menu, EventListActivity.class);
        waitFor("the pre-order events", () -> adapterSize(events, R.id.events_rc), 2);
        // The order of the two events is not assumed; the index of event 105 is found from the
        // first entry of the static list.
        int grandstand = EventListActivity.eventsListArrayList.get(0).get("event_id").equals("105") ? 0 : 1;
        row(events.findViewById(R.id.events_rc), grandstand).findViewById(R.id.iv_event_image).performClick();
        CatPackagesActivity bar = follow(events, CatPackagesActivity.class);
        // Opening the chosen event must store its id as the stock-pro event id for the category
        // screens that follow.
        assertEquals("105", session().getStockProEventId());
        waitFor("the grandstand drinks", () -> adapterSize(bar, R.id.categories_rc), 1);
        assertEquals("Race Day Drinks", ((TextView) bar.findViewById(R.id.tv_category_name)).getText().toString());
        row(bar.findViewById(R.id.categories_rc), 0).findViewById(R.id.iv_category_image).performClick();
        PackagesListActivity champagne = follow(bar, PackagesListActivity.class);
        waitFor("the champagne", () -> adapterSize(champagne, R.id.packages_rc), 1);
        assertTrue(PackagesListActivity.packageListArrayList.get(0).get("package_name").contains("Champagne"));
    }

    @Test
    public void preOrderEventsDropAnEarlierVisitsRowsAndCloseTheSpinnerOnAnErrorCodeOrOffline() {
        BackendState state = backend().state();
        // Every event loses its picture first, so only the list answer, not an image load, can lay
        // the list out again.
        synchronized (state) {   // events without a picture: only the answer can lay the list out again
            for (JsonElement e : state.array("stock_events")) {
                e.getAsJsonObject().addProperty("event_image", "");
            }
        }
        Robolectric.buildActivity(EventListActivity.class).setup();
        // The first visit fills the static list with both events and closes its spinner.
        waitUntil("the first visit's events", () -> EventListActivity.eventsListArrayList.size() == 2 && !spinnerShowing());
        EventListActivity none;
        synchronized (state) {   // the answer waits until the earlier visit's rows are on screen
            // Removes index 1 before index 0, since removing 0 first would shift the other entry
            // to 0 and leave index 1 out of range.
            state.array("order_events").remove(1);
            state.array("order_events").remove(0);
            none = Robolectric.buildActivity(EventListActivity.class).setup().get();
            // Lays the new screen out while the lock is held; row throws unless position 0 has a
            // holder, so this also asserts that a row from the first visit is on screen before the
            // empty answer arrives.
            row(none.findViewById(R.id.events_rc), 0);
        }
        waitUntil("no events", () -> "No Events Available".equals(ShadowToast.getTextOfLatestToast()));
        // Once the empty answer is shown, no child rows may remain from the earlier visit.
        assertEquals("rows left from the earlier visit", 0, ((RecyclerView) none.findViewById(R.id.events_rc)).getChildCount());

        // An organisation id the backend refuses gives its error text as a toast, and the spinner
        // must close.
        session().setOrgId("999");
        Robolectric.buildActivity(EventListActivity.class).setup();
        waitUntil("the refusal", () -> "Unknown organisation".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinnerShowing());

        goOffline();
        Robolectric.buildActivity(EventListActivity.class).setup();
        // The offline toast is checked without waiting, so the screen shows it during setup.
        assertEquals("Check your Internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(spinnerShowing());
    }

    @Test
    public void barTableIsPickedAgainAfterANewLocationOrFacilityAndTheSpinnerClosesOnAFailureOrOffline() {
        session().setEventId("103");
        ActivityController<LocationActivity> screen = Robolectric.buildActivity(LocationActivity.class).setup();
        LocationActivity location = screen.get();
        View tables = location.findViewById(R.id.table_card);
        View proceed = location.findViewById(R.id.btn_proceed);
        waitUntil("the locations", () -> !spinnerShowing());
        // Counted after the first load, so each later pick must reuse this screen's queue instead
        // of adding threads.
        long threads = volleyThreads();
        pick(location, R.id.location_spinner);
        waitUntil("the facilities", () -> !spinnerShowing());
        pick(location, R.id.facility_spinner);
        waitUntil("the tables", () -> !spinnerShowing());
        pick(location, R.id.table_spinner);
        assertEquals(View.VISIBLE, proceed.getVisibility());

        // Picking a location again hides the table card and Proceed until a facility and then a
        // table are picked again.
        pick(location, R.id.location_spinner);
        waitUntil("the location's facilities again", () -> !spinnerShowing());
        assertEquals(View.GONE, tables.getVisibility());
        assertEquals(View.GONE, proceed.getVisibility());
        pick(location, R.id.facility_spinner);
        waitUntil("the facility's tables again", () -> !spinnerShowing());
        // With a new facility the tables come back, but Proceed stays hidden until a table is
        // picked.
        assertEquals(View.VISIBLE, tables.getVisibility());
        assertEquals(View.GONE, proceed.getVisibility());
        assertTrue("a request queue per pick", volleyThreads() <= threads);

        String tablesUrl = AppUtils.GET_TABLE_LIST_SERVICE;
        // Only the table service fails, so picking a facility must close the spinner and show the
        // error toast; the URL is restored in finally.
        AppUtils.GET_TABLE_LIST_SERVICE = failingUrl();
        try {
            pick(location, R.id.facility_spinner);
            waitUntil("the failed tables", () -> !spinnerShowing());
            assertEquals("Error. Please try again later.", ShadowToast.getTextOfLatestToast());
        } finally {
            AppUtils.GET_TABLE_LIST_SERVICE = tablesUrl;
        }

        // Offline, a pick and a fresh location screen must both leave no spinner.
        goOffline();
        pick(location, R.id.location_spinner);
        assertFalse(spinnerShowing());
        Robolectric.buildActivity(LocationActivity.class).setup();
        assertFalse(spinnerShowing());
        long running = volleyThreads();
        screen.pause().stop().destroy();
        // Destroying the first screen must stop its queue, so the count falls below the value
        // taken just before.
        waitUntil("the screen's request queue stopped", () -> volleyThreads() < running);
    }

    @Test
    public void barCardsAddTheirOwnPackageAfterAnotherCategoryWasOpened() {
        session().setStockProEventId("103");
        // The session id starts empty, so the ale's add starts the cart that cart() then reads.
        session().setSessionId("");
        CatPackagesActivity bar = Robolectric.buildActivity(CatPackagesActivity.class).setup().get();
        waitFor("the drinks", () -> adapterSize(bar, R.id.packages_rc), 2);
        // The ale's view is captured before another category opens, so the tap below goes to the
        // first screen's card.
        View ale = row(bar.findViewById(R.id.packages_rc), 0);
        row(bar.findViewById(R.id.categories_rc), 1).findViewById(R.id.iv_category_image).performClick();   // Snacks
        PackagesListActivity snacks = follow(bar, PackagesListActivity.class);
        waitFor("the snacks", () -> adapterSize(snacks, R.id.packages_rc), 1);
        // Closing Snacks returns to the bar; the ale card must still add package 801, not the
        // snack.
        snacks.finish();
        ale.findViewById(R.id.btn_add_to_cart).performClick();
        waitUntil("an ale", () -> !cart().isEmpty());
        assertEquals("801x1", cart());
    }

    @Test
    public void barPackageScreensCloseTheSpinnerOnAFailureOrOfflineAndKeepOneRequestQueue() {
        session().setStockProEventId("103");
        session().setCatId("502");
        ActivityController<CatPackagesActivity> barScreen = Robolectric.buildActivity(CatPackagesActivity.class).setup();
        waitFor("the drinks", () -> adapterSize(barScreen.get(), R.id.packages_rc), 2);
        View ale = row(barScreen.get().findViewById(R.id.packages_rc), 0);
        ActivityController<PackagesListActivity> listScreen = Robolectric.buildActivity(PackagesListActivity.class).setup();
        // The list screen reads the category set to 502 on the session above, and the test waits
        // for its one package with the spinner closed.
        waitUntil("the snacks", () -> adapterSize(listScreen.get(), R.id.packages_rc) == 1 && !spinnerShowing());
        View crisps = row(listScreen.get().findViewById(R.id.packages_rc), 0);
        // Counted with both screens loaded, so failing adds must not create a queue per tap.
        long threads = volleyThreads();

        // All three URLs are saved before any swap, so finally restores them even if a failure
        // comes midway.
        String[] urls = {AppUtils.ADD_TO_CART_SERVICE, AppUtils.GET_CAT_PACKAGES_SERVICE, AppUtils.GET_CART_ITEMS_SERVICE};
        try {
            AppUtils.ADD_TO_CART_SERVICE = failingUrl();
            for (View add : new View[]{ale, crisps}) {
                ShadowToast.reset();
                add.findViewById(R.id.btn_add_to_cart).performClick();
                waitUntil("the failed add", () -> !spinnerShowing());
                assertEquals("Error. Please try again later.", ShadowToast.getTextOfLatestToast());
            }
            assertTrue("a request queue per add", volleyThreads() <= threads);
            // Package and cart-item loads now fail too, so a fresh list screen must show the error
            // toast and close its spinner.
            AppUtils.GET_CAT_PACKAGES_SERVICE = failingUrl();
            AppUtils.GET_CART_ITEMS_SERVICE = failingUrl();
            ShadowToast.reset();
            Robolectric.buildActivity(PackagesListActivity.class).setup();
            waitUntil("the failed packages", () -> !spinnerShowing());
            assertEquals("Error. Please try again later.", ShadowToast.getTextOfLatestToast());
        } finally {
            AppUtils.ADD_TO_CART_SERVICE = urls[0];
            AppUtils.GET_CAT_PACKAGES_SERVICE = urls[1];
            AppUtils.GET_CART_ITEMS_SERVICE = urls[2];
        }

        goOffline();
        // Offline adds from both captured cards must leave no spinner, as must fresh bar and list
        // screens.
        for (View add : new View[]{ale, crisps}) {
            add.findViewById(R.id.btn_add_to_cart).performClick();
            assertFalse(spinnerShowing());
        }
        Robolectric.buildActivity(CatPackagesActivity.class).setup();
        assertFalse(spinnerShowing());
        Robolectric.buildActivity(PackagesListActivity.class).setup();
        assertFalse(spinnerShowing());
        long running = volleyThreads();
        barScreen.pause().stop().destroy();
        listScreen.pause().stop().destroy();
        // The wait needs the thread count to fall by more than four from the value taken just
        // before the two screens are destroyed.
        waitUntil("the screens' request queues stopped", () -> volleyThreads() < running - 4);
    }

    @Test
    public void barPackageQuestionsStayWithThePackageTheyWereAskedFor() throws InterruptedException {
        session().setStockProEventId("104");
        session().setCatId("504");
        session().setSessionId("");
        BackendState state = backend().state();
        synchronized (state) {
            for (String id : new String[]{"705", "706"}) {
                // Gives packages 705 and 706 one optional question each, with ids 9705 and 9706
                // built from the package id.
                state.find("packages", "package_id", id).add("questions", JsonParser.parseString(
                        "[{\"id\": \"9" + id + "\", \"question_title\": \"Name\", \"input_fields\": \"[]\", \"is_mandatory\": 0}]"));
            }
        }
        PackagesListActivity souvenirs = Robolectric.buildActivity(PackagesListActivity.class).setup().get();
        waitFor("the souvenirs", () -> adapterSize(souvenirs, R.id.packages_rc), 2);
        View scarf = row(souvenirs.findViewById(R.id.packages_rc), 0);
        View tour = row(souvenirs.findViewById(R.id.packages_rc), 1);
        scarf.findViewById(R.id.btn_add_to_cart).performClick();
        // Sleeps in 10 ms steps for at most 1500 rounds, about 15 s, until the backend cart holds
        // the scarf; the loop ends either way and does not wait for the screen to handle the
        // answer.
        for (int i = 0; i < 1500 && cart().isEmpty(); i++) {
            Thread.sleep(10);   // the backend has the scarf; the screen hasn't seen its answer yet
        }
        synchronized (state) {   // the scarf's questions are answered only after the tour pass is added
            // Both the badge wait and the tour tap happen while the state lock is held, so the
            // tour's add is made before its answer can come back; each stored question set must
            // still name its own package.
            waitUntil("the scarf in the cart", () -> ((TextView) souvenirs.findViewById(R.id.tv_cart_count)).getText().toString().equals("1"));
            tour.findViewById(R.id.btn_add_to_cart).performClick();
        }
        waitUntil("both packages' questions", () -> session().getPackageAnsQuest() != null && session().getPackageAnsQuest().size() == 2);
        // A TreeSet sorts the entries, so the assertion does not depend on the order in which the
        // sets were stored.
        java.util.Set<String> asked = new java.util.TreeSet<>();
        for (com.gauravk.bubblebarsample.model.ShopPackQuestModel m : session().getPackageAnsQuest()) {
            asked.add(m.packageId + " " + m.package_name + " " + m.package_inventory_id + "x" + m.quantity);
        }
        assertEquals("[705 Club Scarf 805x1, 706 Stable Tour Pass 806x1]", asked.toString());
    }

    /** Picks the first entry of a spinner as a tap on its drop-down does. */
    private static void pick(Activity a, int spinnerId) {
        // Calls the drop-down's click listener directly with position 0 and null parent and view,
        // so it picks the first entry; a listener that needed those arguments would fail here.
        AutoCompleteTextView spinner = a.findViewById(spinnerId);
        spinner.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }
}
