/*
 * Robolectric tests that drive checkout from a filled cart to a paid order, against the test
 * backend that AppTestSupport provides. Each test resets the backend, signs in, drops the
 * activities the log-in started and fixes the session id. It then seeds the cart with add, a
 * direct HTTP post. It opens CartListActivity through openCart and taps through the question,
 * verify and payment screens. Assertions check screen text and toasts, and check the backend's
 * BackendState under a lock on that object. payForAScarf is the path to a filled payment form that
 * both payment tests share, and ApprovingGateway replaces Gateway.directRequest only where a test
 * names it in @Config.
 */
package com.gauravk.bubblebarsample.shopping;

import static com.gauravk.bubblebarsample.AppTestSupport.backend;
import static com.gauravk.bubblebarsample.AppTestSupport.failingUrl;
import static com.gauravk.bubblebarsample.AppTestSupport.freshBackend;
import static com.gauravk.bubblebarsample.AppTestSupport.goOffline;
import static com.gauravk.bubblebarsample.AppTestSupport.session;
import static com.gauravk.bubblebarsample.AppTestSupport.signIn;
import static com.gauravk.bubblebarsample.AppTestSupport.spinnerShowing;
import static com.gauravk.bubblebarsample.AppTestSupport.waitUntil;
import static com.gauravk.bubblebarsample.shopping.ShopTest.adapterSize;
import static com.gauravk.bubblebarsample.shopping.ShopTest.cart;
import static com.gauravk.bubblebarsample.shopping.ShopTest.follow;
import static com.gauravk.bubblebarsample.shopping.ShopTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.cardform.view.CardForm;
import com.cardstream.payment.Gateway;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.backend.BackendState;
import com.gauravk.bubblebarsample.barCounter.packages.PackagesListActivity;
import com.gauravk.bubblebarsample.shopping.cartfunction.CartListActivity;
import com.gauravk.bubblebarsample.shopping.cartfunction.PackageQuestionActivity;
import com.gauravk.bubblebarsample.shopping.payment.PaymentActivity;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** The cart, package questions, verify, payment through the gateway stand-in and the order it makes. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    static {
        // Calls backend() once when the class loads, so whatever it prepares exists before the
        // first setUp runs.
        backend();
    }

    @Before
    public void setUp() {
        freshBackend();
        signIn();
        // getNextStartedActivity removes one queued intent per call, so this empty loop drains
        // every start the sign-in queued; later checks then see only the activities the test
        // itself starts.
        while (org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the home screen the log-in opened
        }
        // This id must equal the session_id written into add's request body; otherwise add would
        // fill one cart while the screens load another.
        session().setSessionId("424242");
    }

    /** Test code only: the gateway approving every payment, with an auth code and a transaction id. */
    @Implements(Gateway.class)
    public static class ApprovingGateway {
        /**
         * Static, so the count runs on across calls and tests; each call increments it once, so
         * one response's auth code and transaction id carry the same number, e.g. the first call
         * gives AUTHCODE:000001 and TX-APPROVED-1.
         */
        private static final AtomicLong counter = new AtomicLong();

        @Implementation
        public Map<String, String> directRequest(Map<String, String> request) {
            Map<String, String> response = new HashMap<>();
            response.put("responseCode", "0");
            // %06d pads with zeros to six digits, so 1 becomes 000001 and 123 becomes 000123.
            response.put("responseMessage", String.format("AUTHCODE:%06d", counter.incrementAndGet()));
            response.put("state", "captured");
            // get() reads the value the line above just incremented, so it matches the auth code
            // when calls do not overlap.
            response.put("transactionID", "TX-APPROVED-" + counter.get());
            return response;
        }
    }

    /** Puts a package in the session's cart as the packages screens' add-to-cart call does. */
    static void add(String inventoryId, int qty) throws Exception {
        // The form body is built by hand: only the API token is URL-encoded, while the inventory
        // id and quantity go in exactly as passed.
        String body = "session_id=424242&package_id=" + inventoryId + "&package_qty=" + qty + "&api_token="
                + URLEncoder.encode(session().getApiToken(), "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(backend().baseUrl() + "add_to_cart").openConnection();
        // setDoOutput makes the connection send the body, as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream completes the request; the test fails here unless the reply
        // text contains "error_code":0, so a refused add stops the test at the seeding step.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"error_code\":0"));
    }

    static CartListActivity openCart() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CartListActivity.class);
        i.putExtra("isfromNoSub", true);
        // setup() runs the activity through create, start and resume, which starts the cart load.
        CartListActivity cart = Robolectric.buildActivity(CartListActivity.class, i).setup().get();
        // Both views fill only once the cart's answer is shown; an empty cart still gives "0" and
        // "£0.00", so the wait also ends for an empty cart.
        waitUntil("the cart", () -> !((TextView) cart.findViewById(R.id.tv_cart_count)).getText().toString().isEmpty()
                && !((TextView) cart.findViewById(R.id.tvGtotal)).getText().toString().isEmpty());
        return cart;
    }

    static String text(android.app.Activity a, int id) {
        // Casts the view to TextView, so an id of any other kind of view throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void cartShowsItsLinesAndTotalsChangesDeliveryAndDeletesALine() throws Exception {
        // The backend cart now holds one scarf and, after the next line, two tour passes; the
        // count asserted below is 2 lines, not 3 units.
        add("805", 1);   // scarf £12 + £2 VAT, delivery options
        add("806", 2);   // tour passes 2 x £10
        CartListActivity cart = openCart();
        assertEquals("2", text(cart, R.id.tv_cart_count));
        // The grand total asserted here is £34.50; choosing standard delivery later adds £2.50 to
        // make £37.00.
        assertEquals("£34.50", text(cart, R.id.tvGtotal));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.btn_pay).getVisibility());
        RecyclerView lines = cart.findViewById(R.id.cart_items_rc);
        View scarf = row(lines, 0);
        assertEquals("DELIVER TO : COLLECT", ((TextView) scarf.findViewById(R.id.tvDelivery)).getText().toString());

        // Tapping the scarf's delivery row opens the picker panel; idling the main looper runs the
        // UI work that the tap posted.
        scarf.findViewById(R.id.llDel).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.clNumberPicker).getVisibility());
        assertEquals("SELECT DELIVERY MODE: CLUB SCARF", text(cart, R.id.tvPack));
        ((NumberPicker) cart.findViewById(R.id.packagePicker)).setValue(1);   // collect, standard, next day
        // Done sends the option that setValue(1) chose in the picker; the total then rises by the
        // £2.50 shipping, £34.50 + £2.50 = £37.00, and the panel title hides again.
        cart.findViewById(R.id.btnDone).performClick();
        waitUntil("the standard delivery", () -> text(cart, R.id.tvGtotal).equals("£37.00"));
        assertEquals("£2.50", text(cart, R.id.tvShipValue));
        assertFalse(cart.findViewById(R.id.tvPack).isShown());

        // Row 1 holds the tour passes, so deleting it leaves only 805x1 in the backend; the count
        // on screen changes only after the cart reloads.
        row(lines, 1).findViewById(R.id.btn_delete).performClick();
        waitUntil("the line gone", () -> cart().equals("805x1"));
        waitUntil("the reload", () -> text(cart, R.id.tv_cart_count).equals("1"));
    }

    @Test
    public void emptyCartOffersNoCheckout() {
        // No add here, so the cart is empty and the pay button must be GONE.
        CartListActivity cart = openCart();
        assertEquals("0", text(cart, R.id.tv_cart_count));
        assertEquals("£0.00", text(cart, R.id.tvGtotal));
        assertEquals(View.GONE, cart.findViewById(R.id.btn_pay).getVisibility());
    }

    @Test
    public void refusedVerifyStaysOnTheCartWithTheTotalIntact() throws Exception {
        // Stock is lowered only after the cart has loaded, so the screen still holds quantity 2
        // while the backend allows 1.
        add("805", 2);
        CartListActivity cart = openCart();
        BackendState state = backend().state();
        synchronized (state) {
            state.find("packages", "package_inventory_id", "805").addProperty("package_quantity", "1");
        }
        // Two taps show that a second attempt after a refusal is refused the same way, and that
        // the session's order total is left at 28.50 each time.
        for (int tap = 0; tap < 2; tap++) {
            cart.findViewById(R.id.btn_pay).performClick();
            waitUntil("the refusal", () -> "Only 1 Club Scarf left".equals(ShadowToast.getTextOfLatestToast()));
            // Clearing the latest toast makes the next pass wait for a new refusal instead of
            // matching this one.
            ShadowToast.reset();
            assertEquals("28.50", session().getOrderTotal());
        }
        // No question or payment screen was started from the cart.
        assertEquals(null, org.robolectric.Shadows.shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void mandatoryQuestionsMustBeAnsweredBeforeVerifyAndPayment() {
        BackendState state = backend().state();
        synchronized (state) {   // the scarf asks for an optional gift message
            // input_fields is itself a JSON string that holds an array, so it is escaped twice;
            // is_mandatory 0 makes the gift message optional.
            state.find("packages", "package_inventory_id", "805").add("questions", JsonParser.parseString(
                    "[{\"id\": \"902\", \"question_title\": \"Gift message\", \"input_fields\": \"[\\\"message\\\"]\", \"is_mandatory\": 0}]"));
        }
        session().setEventId("104");
        session().setSubCatId("601");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PackagesActivity.class);
        i.putExtra("isDropDown", false);
        PackagesActivity shirts = Robolectric.buildActivity(PackagesActivity.class, i).setup().get();
        waitUntil("the T-shirts", () -> adapterSize(shirts, R.id.packages_rc) == 1);
        row(shirts.findViewById(R.id.packages_rc), 0).findViewById(R.id.btn_add_to_cart).performClick();
        // Waits until the T-shirt's question set is stored before the scarf is added, so the
        // stored size of 2 below counts one set from each package.
        waitUntil("the question stored", () -> session().getPackageAnsQuest() != null);
        // The souvenir list takes its event and category from these session values.
        session().setStockProEventId("104");
        session().setCatId("504");
        PackagesListActivity souvenirs = Robolectric.buildActivity(PackagesListActivity.class).setup().get();
        waitUntil("the souvenirs", () -> adapterSize(souvenirs, R.id.packages_rc) == 2);
        row(souvenirs.findViewById(R.id.packages_rc), 0).findViewById(R.id.btn_add_to_cart).performClick();
        waitUntil("the scarf's question stored", () -> session().getPackageAnsQuest().size() == 2);

        CartListActivity cart = openCart();
        // With question sets stored, Pay leads to PackageQuestionActivity instead of straight to
        // payment.
        cart.findViewById(R.id.btn_pay).performClick();
        PackageQuestionActivity questions = follow(cart, PackageQuestionActivity.class);
        // Next with no answers at all must be refused with the mandatory-fields toast.
        questions.findViewById(R.id.btnNext).performClick();
        assertEquals("Please answer all mandatory fields.", ShadowToast.getTextOfLatestToast());

        // The gift message alone leaves the T-shirt's question unanswered.
        RecyclerView packages = questions.findViewById(R.id.recyclerView);
        // Row 1 of the question list is the scarf and row 0 the T-shirt, following the order in
        // which the two were added.
        RecyclerView scarf = row(packages, 1).findViewById(R.id.recyclerViewQuest);
        ((EditText) ((ViewGroup) row(scarf, 0).findViewById(R.id.llAns)).getChildAt(0)).setText("Happy birthday");
        // Reset so the assertion below reads the toast from this tap, not from the earlier one.
        ShadowToast.reset();
        questions.findViewById(R.id.btnNext).performClick();
        assertEquals("Please answer all mandatory fields.", ShadowToast.getTextOfLatestToast());
        // Shown again (the list refreshed), the question keeps its one field and its text.
        scarf.getAdapter().notifyDataSetChanged();
        // After rebinding, the answer area still holds exactly one field with the typed text, so a
        // refresh neither adds a second field nor clears the answer.
        ViewGroup message = row(scarf, 0).findViewById(R.id.llAns);
        assertEquals(1, message.getChildCount());
        assertEquals("Happy birthday", ((EditText) message.getChildAt(0)).getText().toString());

        // The T-shirt's question has two fields; both are filled before Next.
        View question = row(row(packages, 0).findViewById(R.id.recyclerViewQuest), 0);
        ViewGroup fields = question.findViewById(R.id.llAns);
        ((EditText) fields.getChildAt(0)).setText("L");
        ((EditText) fields.getChildAt(1)).setText("SMITH");
        questions.findViewById(R.id.btnNext).performClick();
        // Verify answers asynchronously, so the test peeks, which leaves the intent queued, until
        // a start appears, then takes it with getNextStartedActivity.
        waitUntil("the payment screen", () -> org.robolectric.Shadows.shadowOf(questions).peekNextStartedActivity() != null);
        Intent pay = org.robolectric.Shadows.shadowOf(questions).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("answerObject"), pay.getStringExtra("answerObject").contains("SMITH"));
        assertTrue(pay.getStringExtra("answerObject"), pay.getStringExtra("answerObject").contains("Happy birthday"));
        // The order total is 18.50 + 14.00 = 32.50, from one T-shirt and one scarf.
        assertEquals("32.50", pay.getStringExtra("totalOrder"));   // T-shirt 18.50 and scarf 14.00
    }

    @Test
    public void cartClosesItsSpinnerWhenARemovalFailsOrTheDeviceIsOffline() throws Exception {
        add("805", 1);
        CartListActivity cart = openCart();
        RecyclerView lines = cart.findViewById(R.id.cart_items_rc);
        String remove = AppUtils.REMOVE_CART_ITEMS_SERVICE;
        // The static service URL is swapped for a failing one and put back in finally, so later
        // tests get the real endpoint even if an assertion here fails.
        AppUtils.REMOVE_CART_ITEMS_SERVICE = failingUrl();
        try {
            row(lines, 0).findViewById(R.id.btn_delete).performClick();
            waitUntil("the error message", () -> "Error. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(spinnerShowing());
        } finally {
            AppUtils.REMOVE_CART_ITEMS_SERVICE = remove;
        }
        // Offline, the delete tap must not leave a spinner up, and the backend cart keeps 805x1
        // because the removal never reached it.
        goOffline();
        row(lines, 0).findViewById(R.id.btn_delete).performClick();
        assertFalse(spinnerShowing());
        // A second cart screen opened offline without the isfromNoSub extra must not leave a
        // spinner either.
        Robolectric.buildActivity(CartListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CartListActivity.class)).setup();
        assertFalse(spinnerShowing());   // back on the cart while offline
        assertEquals("805x1", cart());
    }

    /** Checkout of a scarf (no questions) to the payment screen, card form filled and terms ticked. */
    static PaymentActivity payForAScarf() throws Exception {
        // Seeds the scarf, opens the cart and waits until verify has started the next screen
        // before following it.
        add("805", 1);
        CartListActivity cart = openCart();
        cart.findViewById(R.id.btn_pay).performClick();
        waitUntil("the verify", () -> org.robolectric.Shadows.shadowOf(cart).peekNextStartedActivity() != null);
        PaymentActivity pay = follow(cart, PaymentActivity.class);
        // Buy with an empty card form is refused with a toast; idling then runs the UI work that
        // tap posted before the form is filled.
        pay.findViewById(R.id.btnBuy).performClick();
        assertEquals("Please complete the form", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        CardForm form = pay.findViewById(R.id.card_form);
        form.getCardEditText().setText("4111111111111111");
        form.getExpirationDateEditText().setText("1230");
        form.getCvvEditText().setText("123");
        // performClick toggles the checkbox from unticked to ticked; the method returns without
        // pressing Buy, so each caller makes that tap.
        pay.findViewById(R.id.cb_termscondition).performClick();
        return pay;
    }

    @Test
    public void declinedPaymentLeavesTheCartAndLetsTheUserTryAgain() throws Exception {
        // This test installs no gateway shadow and expects the decline toast; Buy stays enabled
        // for another try, and neither the cart nor the order list changes.
        PaymentActivity pay = payForAScarf();
        pay.findViewById(R.id.btnBuy).performClick();
        waitUntil("the decline", () -> "Card Declined".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.findViewById(R.id.btnBuy).isEnabled());
        assertEquals(View.GONE, pay.findViewById(R.id.success_layout).getVisibility());
        assertEquals("805x1", cart());
        assertTrue(backend().state().orders.isEmpty());
    }

    /**
     * instrumentedPackages lets Robolectric apply ApprovingGateway to Gateway, which lives in
     * com.cardstream.payment.
     */
    @Test
    @Config(instrumentedPackages = "com.cardstream.payment", shadows = ApprovingGateway.class)
    public void approvedPaymentMakesTheOrderItsTicketsAndEmptiesTheCart() throws Exception {
        // The passes are added before payForAScarf adds the scarf, so the total is the same £34.50
        // as in the first test without any delivery change.
        add("806", 2);   // two tour passes: tickets
        int ticketsBefore = backend().state().tickets.size();
        PaymentActivity pay = payForAScarf();
        pay.findViewById(R.id.btnBuy).performClick();
        waitUntil("the order", () -> pay.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE);
        assertEquals("£34.50", text(pay, R.id.tv_amount));
        // After success the session id is blank and the stored question answers are null, so the
        // next purchase starts a new cart.
        assertEquals("", session().getSessionId());
        assertEquals(null, session().getPackageAnsQuest());
        BackendState state = backend().state();
        synchronized (state) {
            assertEquals(1, state.orders.size());
            // BigDecimal.equals also compares scale, so the stored total has to carry two decimal
            // places to equal 34.50.
            assertEquals(new java.math.BigDecimal("34.50"), state.orders.get(0).total);
            assertFalse(state.orders.get(0).transactionId.isEmpty());
            assertEquals(2, state.orders.get(0).lines.size());
            // Only the two tour passes produce tickets, so the ticket count grows by exactly 2.
            assertEquals(ticketsBefore + 2, state.tickets.size());
            assertTrue(state.carts.isEmpty());
        }
    }
}
