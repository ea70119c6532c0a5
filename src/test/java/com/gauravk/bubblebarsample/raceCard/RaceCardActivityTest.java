/*
 * Robolectric tests for the race card screen, which gets a PDF URL from the backend, fetches the
 * document and shows it. Each test resets the backend and signs in, then opens RaceCardActivity
 * with open(). The tests change the organisation's race_card value, point AppUtils.baseURL at a
 * path with nothing behind it, or go offline. In every failure the static TTUtils.progressDialog
 * must end up closed and a toast must say what went wrong.
 */
package com.gauravk.bubblebarsample.raceCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.gauravk.bubblebarsample.AppTestSupport;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.backend.BackendState;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The race card from the drawer: its PDF URL from the backend, the document fetched over https and shown. */
@RunWith(RobolectricTestRunner.class)
public class RaceCardActivityTest {

    static {
        // Calls AppTestSupport.backend() once at class load, before any @Before or test runs.
        AppTestSupport.backend();
    }

    @Before
    public void signIn() {
        AppTestSupport.freshBackend();
        AppTestSupport.signIn();
    }

    private RaceCardActivity open() {
        return Robolectric.buildActivity(RaceCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RaceCardActivity.class)).setup().get();
    }

    @Test
    public void theRaceCardPdfIsFetchedOverHttpsAndShown() {
        PDFView pdf = open().findViewById(R.id.pdfv);
        AppTestSupport.waitUntil("the race card", () -> pdf.getText().length() > 0);
        // The PDF view reports the loaded document as text, and one page marks a finished fetch.
        assertEquals("PDF: 1 page(s)", pdf.getText().toString());
        assertFalse(TTUtils.progressDialog.isShowing());
    }

    @Test
    public void withoutARaceCardABackendOrANetworkTheScreenSaysSoAndClosesItsDialog() {
        BackendState state = AppTestSupport.backend().state();
        synchronized (state) {
            // An empty race_card value means the organisation has no race card.
            state.organisation().addProperty("race_card", "");
        }
        open();
        AppTestSupport.waitUntil("the answer", () -> "No race card available".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TTUtils.progressDialog.isShowing());

        String api = AppUtils.baseURL;
        // Points API calls at a path under the web root with nothing behind it, so the request
        // fails. baseURL is static, so the finally block restores it to keep it from leaking into
        // later tests.
        AppUtils.baseURL = AppTestSupport.backend().webRoot() + "nothing/";
        try {
            open();
            AppTestSupport.waitUntil("the failure", () -> !TTUtils.progressDialog.isShowing());
        } finally {
            AppUtils.baseURL = api;
        }

        AppTestSupport.goOffline();
        open();
        // The connection check happens as the screen opens, so the toast is asserted at once; its
        // wording differs from the member card screen's.
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(TTUtils.progressDialog.isShowing());
    }

    @Test
    public void aRaceCardThatCantBeFetchedClosesTheDialogAndSaysSo() {
        BackendState state = AppTestSupport.backend().state();
        // a missing document, and one at a plain http address
        for (String card : new String[]{AppTestSupport.backend().secureRoot() + "static/missing/race_card.pdf",
                AppTestSupport.backend().webRoot() + "static/race_card.pdf"}) {
            synchronized (state) {
                state.organisation().addProperty("race_card", card);
            }
            // Clears the previous pass's toast so that the wait can only be met by this URL's
            // failure.
            ShadowToast.reset();
            open();
            AppTestSupport.waitUntil("the failure", () -> "Error. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
            // The URL is the assertion message, so a failure names which of the two cases left the
            // dialog open.
            assertFalse(card, TTUtils.progressDialog.isShowing());
        }
    }
}
