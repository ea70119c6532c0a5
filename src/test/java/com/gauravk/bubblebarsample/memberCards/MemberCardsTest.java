/*
 * Robolectric tests for the member cards tab, the member card screen and the staff card screen,
 * all run against the backend that AppTestSupport sets up. Before each test, freshStart resets
 * that backend and empties the fragment's static card list. The test then signs in and reaches a
 * screen through cardsTab or open. Loading is asynchronous, so tests block on
 * AppTestSupport.waitUntil with a visible condition before asserting. Results are read from views,
 * started intents, toasts and, under a lock on its state object, the backend's stored data.
 */
package com.gauravk.bubblebarsample.memberCards;

import static com.gauravk.bubblebarsample.AppTestSupport.goOffline;
import static com.gauravk.bubblebarsample.AppTestSupport.qrText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.AppTestSupport;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Tickets.VideoStreamActivity;
import com.gauravk.bubblebarsample.backend.BackendState;
import com.gauravk.bubblebarsample.fragment.MemberCardsFragment;
import com.gauravk.bubblebarsample.staffCard.StaffCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The member cards tab, a member card (QR code, photo upload, video), the staff card from the drawer and StaffCardActivity. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardsTest {

    static {
        // Calls AppTestSupport.backend() once at class load, ahead of every @Before and test, so
        // whatever it sets up happens before freshBackend first runs.
        AppTestSupport.backend();
    }

    @Before
    public void freshStart() {
        AppTestSupport.freshBackend();
        // memberCardsArrayList is static, so cards loaded by an earlier test would otherwise stay
        // in it and break the item-count check of exactly 1.
        MemberCardsFragment.memberCardsArrayList.clear();
    }

    private static View cardsTab() {
        // Returns the root view of the home screen tab at index 4, the fifth tab, which is
        // expected to be a MemberCardsFragment.
        return AppTestSupport.homeTab(4, MemberCardsFragment.class);
    }

    /**
     * Extras come as key, value pairs: ("memberCardID", "1001", "memberID", "5001") runs the loop
     * at i = 0 and i = 2 and stops at 4. A trailing key with no value is skipped by the i + 1 <
     * length test. setup() takes the activity through create, start and resume before it is
     * returned.
     */
    private static MemberCardActivity open(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberCardActivity.class);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(MemberCardActivity.class, intent).setup().get();
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the calling test.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitForCard(Activity a) {
        // ticket_layout turns visible only once the card has loaded; on a failed load it stays
        // GONE, as anUnknownCardOrNoNetworkIsReported checks.
        AppTestSupport.waitUntil("the card", () -> a.findViewById(R.id.ticket_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theTabListsTheUsersCardsAndATapOpensTheCard() {
        AppTestSupport.signIn();
        RecyclerView list = cardsTab().findViewById(R.id.member_cards_rc);
        AppTestSupport.waitUntil("the cards", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Lets work posted to the main looper during the load run before the list is sized.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A RecyclerView with no measure and layout binds no view holders, so
        // findViewHolderForAdapterPosition(0) would return null without these two calls.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Package : Annual Membership 2030", ((TextView) row.findViewById(R.id.tv_package_name)).getText().toString());
        assertEquals("Card Number : 4821", ((TextView) row.findViewById(R.id.tv_scecret_code)).getText().toString());
        row.findViewById(R.id.card_layout).performClick();
        // Tapping a row starts MemberCardActivity, passing the card and member ids as string
        // extras that open() can replay.
        Intent card = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MemberCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("1001", card.getStringExtra("memberCardID"));
        assertEquals("5001", card.getStringExtra("memberID"));
    }

    @Test
    public void withoutCardsOrNetworkTheTabSaysSo() {
        // The staff account has no member cards, so the tab shows its error layout instead of a
        // list.
        AppTestSupport.signIn("staff@example.org", "secret2");
        View tab = cardsTab();
        AppTestSupport.waitUntil("the message", () -> tab.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals("You have no member cards", ((TextView) tab.findViewById(R.id.tv_error_message)).getText().toString());

        goOffline();
        // The connection check happens as the tab opens, so the toast is asserted at once with no
        // waitUntil.
        cardsTab();
        assertEquals("Check your Internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberCardShowsItsDetailsQrCodeAndVideo() throws Exception {
        AppTestSupport.signIn();
        MemberCardActivity card = open("memberCardID", "1001", "memberID", "5001");
        waitForCard(card);
        assertEquals("Mia Member", text(card, R.id.tv_name));
        assertEquals("M1001", text(card, R.id.tv_membership_number));
        assertEquals("Annual Membership 2030", text(card, R.id.tv_package));
        assertEquals("4821", text(card, R.id.tv_secret_code));
        assertEquals("Grandstand", text(card, R.id.tv_event_facility));
        // The QR text is built as kind:membership number:card id, here MEMBER, M1001 and 1001.
        assertEquals("MEMBER:M1001:1001", qrText(card.findViewById(R.id.iv_qr_code)));
        assertEquals("Members' parade", text(card, R.id.tvClickMe));
        AppTestSupport.assertReadable(card.findViewById(R.id.ticket_layout));
        card.findViewById(R.id.tvClickMe).performClick();
        Intent video = Shadows.shadowOf(card).getNextStartedActivity();
        assertEquals(VideoStreamActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=M1001parade", video.getStringExtra("video_url"));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploadedAndShownOnTheCard() {
        AppTestSupport.signIn();
        MemberCardActivity card = open("memberCardID", "1001", "memberID", "5001");
        waitForCard(card);
        card.findViewById(R.id.btnUpload).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the chooser dialog is the camera choice, which the next line confirms by its
        // ACTION_IMAGE_CAPTURE action.
        choose.getListView().performItemClick(null, 1, 1);
        Intent camera = Shadows.shadowOf(card).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Feeds back a 40 by 30 red bitmap under the "data" extra as the camera's result. The
        // positive button of the dialog that follows confirms the upload.
        Shadows.shadowOf(card).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("the upload", () -> "Photo uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));

        BackendState state = AppTestSupport.backend().state();
        // The lock on the state object keeps this read from overlapping the backend's own access
        // to it.
        synchronized (state) {
            String url = state.find("member_cards", "member_card_id", "1001").get("image_url").getAsString();
            // The stored upload is keyed by the last path segment of the card's image_url.
            byte[] stored = state.uploads.get(url.substring(url.lastIndexOf('/') + 1));
            // Bytes are signed in Java, so each is masked with 0xFF before comparing: a stored
            // byte of -1 becomes 255, which equals 0xFF.
            assertTrue((stored[0] & 0xFF) == 0xFF && (stored[1] & 0xFF) == 0xD8);
        }
        // A fresh screen for the same card must load the uploaded photo into imgPhoto as a
        // BitmapDrawable.
        MemberCardActivity again = open("memberCardID", "1001", "memberID", "5001");
        ImageView shown = again.findViewById(R.id.imgPhoto);
        AppTestSupport.waitUntil("the photo", () -> shown.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void anUnknownCardOrNoNetworkIsReported() {
        AppTestSupport.signIn();
        // memberID 9999 matches no card, so the screen reports it by toast and keeps the card
        // hidden.
        MemberCardActivity card = open("memberCardID", "1001", "memberID", "9999");
        AppTestSupport.waitUntil("the answer", () -> "Member card not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, card.findViewById(R.id.ticket_layout).getVisibility());

        goOffline();
        open("memberCardID", "1001", "memberID", "5001");
        assertEquals("Check your Internet connection", ShadowToast.getTextOfLatestToast());
        // The offline path must not leave the loading spinner up.
        assertFalse(AppTestSupport.spinnerShowing());
    }

    @Test
    public void theTabFetchesThroughOneRequestQueueThatStopsWithItsScreen() {
        AppTestSupport.signIn();
        // Counts Volley threads before the fragment exists, so any threads it starts can be told
        // apart.
        long before = AppTestSupport.volleyThreads();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        MemberCardsFragment tab = new MemberCardsFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The visible hint is set twice. Only one queue's threads may be left to stop after
        // destroy, so a repeated hint must not leave a second queue running.
        tab.setUserVisibleHint(true);
        tab.setUserVisibleHint(true);
        RecyclerView list = tab.getView().findViewById(R.id.member_cards_rc);
        AppTestSupport.waitUntil("the cards", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        host.destroy();
        // After the host is destroyed, the thread count must fall back to at most its starting
        // value.
        AppTestSupport.waitUntil("the tab's Volley threads to stop", () -> AppTestSupport.volleyThreads() <= before);
    }

    @Test
    public void staffModeFromTheDrawerShowsTheStaffCardWithoutPhoto() throws Exception {
        AppTestSupport.signIn("staff@example.org", "secret2");
        // isFromStaff set to "1" with no card or member id switches the screen to the signed-in
        // user's staff card.
        MemberCardActivity card = open("isFromStaff", "1");
        // The name field fills once the staff card arrives; an empty name means it has not loaded
        // yet.
        AppTestSupport.waitUntil("the staff card", () -> !text(card, R.id.tv_name).isEmpty());
        assertEquals("Sam Staff", text(card, R.id.tv_name));
        assertEquals("S2001", text(card, R.id.tv_membership_number));
        assertEquals("STAFF:S2001:1101", qrText(card.findViewById(R.id.iv_qr_code)));
        // Staff mode hides photo upload, the video link and the event facility.
        assertEquals(View.GONE, card.findViewById(R.id.btnUpload).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.tvClickMe).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.tv_event_facility).getVisibility());
    }

    @Test
    public void aMemberWithoutAStaffCardIsTold() {
        AppTestSupport.signIn();
        MemberCardActivity card = open("isFromStaff", "1");
        // A member account has no staff card, so a toast reports it and the card layout stays
        // GONE.
        AppTestSupport.waitUntil("the answer", () -> "You have no staff card".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, card.findViewById(R.id.ticket_layout).getVisibility());
    }

    @Test
    public void theStaffCardScreenShowsTheStaffCard() throws Exception {
        AppTestSupport.signIn("staff@example.org", "secret2");
        StaffCardActivity staff = Robolectric.buildActivity(StaffCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StaffCardActivity.class)).setup().get();
        assertEquals("STAFF:S2001:1101", qrText(staff.findViewById(R.id.iv_qr_code)));
        // This screen prefixes the name with "Name : ", unlike the bare name that
        // MemberCardActivity shows.
        assertEquals("Name : Sam Staff", text(staff, R.id.tv_name));
        assertEquals("9034", text(staff, R.id.tv_secret_code));
    }
}
