/*
 * Robolectric tests for the drawer's order history and per-order receipts, run against the
 * AppTestSupport backend. Orders are written straight into BackendState with order() and then read
 * back through the UI. openFromTheDrawer goes through the home screen's navigation menu, the way a
 * user would. The receipt helper opens OrderReceipt directly, with or without an order id.
 * Failures are checked by toast text and by the spinner being closed.
 */
package com.gauravk.bubblebarsample.orderhistory;

import static com.gauravk.bubblebarsample.AppTestSupport.backend;
import static com.gauravk.bubblebarsample.AppTestSupport.freshBackend;
import static com.gauravk.bubblebarsample.AppTestSupport.session;
import static com.gauravk.bubblebarsample.AppTestSupport.signIn;
import static com.gauravk.bubblebarsample.AppTestSupport.spinnerShowing;
import static com.gauravk.bubblebarsample.AppTestSupport.waitUntil;
import static com.gauravk.bubblebarsample.shopping.ShopTest.adapterSize;
import static com.gauravk.bubblebarsample.shopping.ShopTest.follow;
import static com.gauravk.bubblebarsample.shopping.ShopTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.backend.BackendState;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import org.json.JSONObject;

/** The drawer's order history: the user's orders newest first, a receipt per order, and no orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    static {
        backend();
    }

    @Before
    public void setUp() {
        freshBackend();
        // Every test runs as the default signed-in user, so session().getUserId() names the owner
        // of the orders these tests add.
        signIn();
    }

    private static OrderHistory openFromTheDrawer() {
        // Builds the home screen and drains the started-activity queue, so that follow() then
        // finds the activity the drawer launches and not one queued by sign-in.
        BottomBarActivity home = Robolectric.buildActivity(BottomBarActivity.class).setup().get();
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the log-in opened
        }
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawermenuOrders, 0);
        // follow() takes the next started intent and builds the named activity from it.
        return follow(home, OrderHistory.class);
    }

    /**
     * Adds an order directly to backend state under its lock. The reference is "RR-1000" plus the
     * id, so id "8" gives "RR-10008". The total is parsed from a string into BigDecimal, so
     * "40.00" keeps its two decimal places.
     */
    private static void order(String id, String userId, String date, String total) {
        BackendState state = backend().state();
        synchronized (state) {
            BackendState.Order o = new BackendState.Order();
            o.id = id;
            o.userId = userId;
            o.reference = "RR-1000" + id;
            o.date = date;
            o.total = new BigDecimal(total);
            o.status = "Paid";
            o.type = "merchandise";
            o.event = "Club Shop";
            state.orders.add(o);
        }
    }

    @Test
    public void ordersShowNewestFirstAndOpenTheirReceipt() {
        order("7", session().getUserId(), "2030-01-02T10:00:00.000000Z", "12.50");
        order("8", session().getUserId(), "2030-03-04T10:00:00.000000Z", "40.00");
        // This order belongs to another user, so the list must hold only the two orders of the
        // signed-in user.
        order("9", "someone else", "2030-05-06T10:00:00.000000Z", "99.00");
        OrderHistory history = openFromTheDrawer();
        waitUntil("the orders", () -> adapterSize(history, R.id.recyclerView) == 2);
        // Order 8 has the later date of the two, so newest-first puts it at row 0 with its
        // reference and total.
        View newest = row(history.findViewById(R.id.recyclerView), 0);
        assertEquals("Ref. # RR-10008", ((TextView) newest.findViewById(R.id.tvRef)).getText().toString());
        assertEquals("£ 40.00", ((TextView) newest.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals(View.GONE, history.findViewById(R.id.tv_error_message).getVisibility());

        // Its receipt: the URL from the backend, the PDF fetched over https into the PDF view.
        newest.performClick();
        OrderReceipt receipt = follow(history, OrderReceipt.class);
        TextView pdf = receipt.findViewById(R.id.pdfv);
        // The PDF view reports the loaded document as text, and one page marks a finished fetch.
        waitUntil("the receipt", () -> pdf.getText().toString().equals("PDF: 1 page(s)"));
    }

    private static OrderReceipt receipt(String orderId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderReceipt.class);
        // A null id leaves out the order_id extra entirely rather than putting a null value.
        if (orderId != null) {
            i.putExtra("order_id", orderId);
        }
        return Robolectric.buildActivity(OrderReceipt.class, i).setup().get();
    }

    @Test
    public void receiptsTheServerCannotGiveOrGivesOverPlainHttpCloseTheSpinnerAndSaySo() throws Exception {
        order("7", session().getUserId(), "2030-01-02T10:00:00.000000Z", "12.50");
        order("8", session().getUserId(), "2030-03-04T10:00:00.000000Z", "40.00");
        synchronized (backend().state()) {   // a reference the receipt file can't be named after: the download is a 404
            // orders.get(1) is order 8, the second one added.
            backend().state().orders.get(1).reference = "RR/10008";
        }
        receipt("8");
        waitUntil("the failed download", () -> "Error. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinnerShowing());
        // Order 99 does not exist, so the backend's answer produces a not-found toast, and the
        // spinner must close here too.
        receipt("99");
        waitUntil("the unknown order", () -> "Order not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinnerShowing());

        // A receipt URL given relative to the web root, which the stand-in serves over plain http.
        ShadowToast.reset();
        // Calls the receipt callback directly with a relative receipt_url, skipping the order
        // lookup; with no order_id the screen has no order to look up.
        receipt(null).receiptCallback.onSuccess(new JSONObject().put("receipt_url", "static/receipt_RR-10007.pdf"));
        waitUntil("the refused download", () -> ShadowToast.showedToast("Error. Please try again later."));
    }

    @Test
    public void noOrdersShowsTheMessage() {
        OrderHistory history = openFromTheDrawer();
        waitUntil("the answer", () -> history.findViewById(R.id.tv_error_message).getVisibility() == View.VISIBLE);
        // With no orders, the error message shows and the list stays empty.
        assertEquals(0, adapterSize(history, R.id.recyclerView));
    }
}
