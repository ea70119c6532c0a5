/*
 * Robolectric tests for push messages and the campaign questions and device token upload that
 * follow from them. pushNotificationAndFollowIt hands a RemoteMessage to
 * MyFirebaseMessagingService and returns the intent behind the resulting notification. Tests start
 * BottomBarActivity with that intent or with a plain one. Question dialogs are then awaited by
 * their page label and answered through their buttons. Outcomes are checked in backend state under
 * its lock, in the locally stored questions read through CampaignQuestQueryImplementation, in the
 * session's campaign id, and in log tags.
 */
package com.gauravk.bubblebarsample.push;

import static com.gauravk.bubblebarsample.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.gauravk.bubblebarsample.AppTestSupport;
import com.gauravk.bubblebarsample.AppTestSupport.Result;
import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.OfflineFunctions.DBOperations.CampaignQuestQueryImplementation;
import com.gauravk.bubblebarsample.OfflineFunctions.model.CampaignQuestions;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.backend.BackendState;
import com.gauravk.bubblebarsample.service.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Push messages, the campaign questions they bring, the answers, and the device token upload. */
@RunWith(RobolectricTestRunner.class)
public class PushCampaignTest {

    /**
     * The signed-in session, reused for the user id, email and campaign id, and to swap in a
     * different API token.
     */
    private SessionManager session;

    @Before
    public void signedInWithNoStoredQuestions() {
        AppTestSupport.freshBackend();
        session = AppTestSupport.signIn();
        // Clears locally stored campaign questions so that no test inherits questions left by
        // another; the Result only receives the callback.
        new CampaignQuestQueryImplementation().deleteAllQuest(new Result<>());
    }

    private static List<CampaignQuestions> storedQuestions() {
        Result<List<CampaignQuestions>> read = new Result<>();
        new CampaignQuestQueryImplementation().readAllQuest(read);
        // A null value after the read is turned into an empty list, so callers can always call
        // size().
        return read.value == null ? new ArrayList<>() : read.value;
    }

    /** The message as the push service hands it over: a notification and the campaign in its data. */
    private static Intent pushNotificationAndFollowIt() {
        return pushNotificationAndFollowIt("1");
    }

    private static Intent pushNotificationAndFollowIt(String campaignId) {
        Bundle message = new Bundle();
        message.putString("from", "sender");
        // The message body is put under the notification keys that RemoteMessage reads, so the
        // service sees a notification and not a data-only message.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Tell us about race day");
        // A null campaignId leaves the key out, which models a push that carries no campaign.
        if (campaignId != null) {
            message.putString("campaign_id", campaignId);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0, checks its text, and returns the intent its tap
        // would send.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Tell us about race day", shadowOf(shown).getContentText().toString());
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    /** The question dialog once it shows page n/N. */
    private static Dialog question(String page) {
        // Waits until the latest dialog is showing and its tvNumPage reads the given label, for
        // example "2/2" for the second of two questions.
        waitUntil("question " + page, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvNumPage) != null
                && page.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvNumPage)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aPushMessageNotifiesAndItsTapOpensTheHomeScreenOnTheCampaign() {
        Intent tap = pushNotificationAndFollowIt();
        assertEquals(BottomBarActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent marks that it came from a notification and carries the campaign id, here
        // "1".
        assertTrue(tap.getBooleanExtra("isFromNotif", false));
        assertEquals("1", tap.getStringExtra("campaign_id"));

        BottomBarActivity home = Robolectric.buildActivity(BottomBarActivity.class, tap).setup().get();
        // The home screen stays on pager item 0 and opens the campaign's first question.
        assertEquals(0, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("Did you enjoy the Summer Race Day?", text(question("1/2"), R.id.tvQuest));

        // a data-only message is only logged
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification posted above, so that a size of 0 reflects only the data-only
        // message.
        manager.cancelAll();
        Bundle dataOnly = new Bundle();
        dataOnly.putString("campaign_id", "1");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(dataOnly));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void aLaterPushGivesTheTapItsCampaignAndOneWithoutCampaignOpensTheHomeScreen() {
        pushNotificationAndFollowIt("1");
        // Each push builds its own tap intent, so the second carries campaign "2" and not the
        // first push's "1".
        assertEquals("2", pushNotificationAndFollowIt("2").getStringExtra("campaign_id"));

        // A push with no campaign still leads to the home screen on item 0.
        BottomBarActivity home = Robolectric.buildActivity(BottomBarActivity.class, pushNotificationAndFollowIt(null)).setup().get();
        assertEquals(0, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void questionsAreAskedAnsweredAndSentUnderTheirCampaign() {
        Robolectric.buildActivity(BottomBarActivity.class, pushNotificationAndFollowIt()).setup();
        Dialog first = question("1/2");
        assertEquals("Yes", text(first, R.id.btnOne));
        first.findViewById(R.id.btnOne).performClick();
        Dialog second = question("2/2");
        assertTrue(text(second, R.id.tvQuest).contains("See the fixtures"));
        // btnTwo on the second question is recorded as "No thanks", as the backend check below
        // shows.
        second.findViewById(R.id.btnTwo).performClick();

        waitUntil("the server's thanks", () -> "Thank you for your answers".equals(ShadowToast.getTextOfLatestToast()));
        List<BackendState.CampaignAnswer> answers;
        synchronized (AppTestSupport.backend().state()) {
            answers = AppTestSupport.backend().state().answersFor(session.getUserId(), "1");
        }
        // Answers reach the backend under campaign "1" in question order. Afterwards the local
        // questions are cleared and the session's campaign id is reset to an empty string.
        assertEquals(2, answers.size());
        assertEquals("Yes", answers.get(0).answer);
        assertEquals("No thanks", answers.get(1).answer);
        assertTrue(storedQuestions().isEmpty());
        assertEquals("", session.getCampaignId());
    }

    @Test
    public void storedQuestionsAreAskedAgainWhenOpenedWithoutACampaignAndKeepIt() {
        Robolectric.buildActivity(BottomBarActivity.class, pushNotificationAndFollowIt()).setup();
        question("1/2");
        // The two questions are stored locally while they are being asked.
        assertEquals(2, storedQuestions().size());

        // the app is opened again later, with no campaign in its intent
        Robolectric.buildActivity(BottomBarActivity.class).setup();
        question("1/2").findViewById(R.id.btnTwo).performClick();
        question("2/2").findViewById(R.id.btnOne).performClick();

        waitUntil("the server's thanks", () -> "Thank you for your answers".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (AppTestSupport.backend().state()) {
            assertEquals(2, AppTestSupport.backend().state().answersFor(session.getUserId(), "1").size());
        }
    }

    @Test
    public void openedWithACampaignButNoNotificationFlagTheQuestionsAreAskedOnce() {
        Robolectric.buildActivity(BottomBarActivity.class, pushNotificationAndFollowIt()).setup();
        question("1/2");
        // Records how many question dialogs are showing and how many question fetches have been
        // logged so far.
        long asking = askingDialogs();
        int fetched = ShadowLog.getLogsForTag("getQuestCallback").size();

        // The campaign id alone, without the notification flag, must still lead to one new fetch.
        Robolectric.buildActivity(BottomBarActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BottomBarActivity.class).putExtra("campaign_id", "1")).setup();
        waitUntil("the campaign's questions", () -> ShadowLog.getLogsForTag("getQuestCallback").size() > fetched);
        // Exactly one more question dialog is showing afterwards.
        assertEquals(asking + 1, askingDialogs());
    }

    private static long askingDialogs() {
        // Counts shown dialogs that are still showing and contain a tvNumPage label, which only
        // question dialogs carry.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.tvNumPage) != null).count();
    }

    @Test
    public void aQuestionWithALinkButNoLinkLabelIsAsked() {
        synchronized (AppTestSupport.backend().state()) {
            // Gives the second question an empty link_label so that its link is shown without a
            // label.
            AppTestSupport.backend().state().find("campaigns", "id", "1").getAsJsonArray("questions")
                    .get(1).getAsJsonObject().addProperty("link_label", "");
        }
        Robolectric.buildActivity(BottomBarActivity.class, pushNotificationAndFollowIt()).setup();
        question("1/2").findViewById(R.id.btnOne).performClick();
        assertTrue(text(question("2/2"), R.id.tvQuest).startsWith("Would you like news about next season?"));
    }

    @Test
    public void aRefusedSubmissionLeavesTheAnswersStored() {
        Robolectric.buildActivity(BottomBarActivity.class, pushNotificationAndFollowIt()).setup();
        Dialog first = question("1/2");
        // Swaps in a token the backend rejects, so the later submission fails.
        session.setApiToken("expired-token");
        first.findViewById(R.id.btnOne).performClick();
        question("2/2").findViewById(R.id.btnOne).performClick();

        waitUntil("the server's answer", () -> !ShadowLog.getLogsForTag("answerCallBack").isEmpty());
        // The rejection reaches the answer callback and is logged with "Invalid token".
        assertTrue(ShadowLog.getLogsForTag("answerCallBack").get(0).msg.contains("Invalid token"));
        List<CampaignQuestions> stored = storedQuestions();
        assertEquals(2, stored.size());
        // Both questions stay stored with their answers, for example "Yes" for the first under
        // campaign 1. The session keeps campaign "1" and the backend holds no answers.
        assertEquals("Yes", stored.get(0).isAnswered());
        assertEquals(1, stored.get(0).getCampaignId());
        assertEquals("1", session.getCampaignId());
        synchronized (AppTestSupport.backend().state()) {
            assertTrue(AppTestSupport.backend().state().answers.isEmpty());
        }
    }

    @Test
    public void theDeviceTokenIsUploadedForTheUserEveryMinuteUntilTheScreenIsClosed() {
        ActivityController<BottomBarActivity> screen = Robolectric.buildActivity(BottomBarActivity.class).setup();
        String email = session.getEmail();
        waitUntil("the token upload", () -> {
            synchronized (AppTestSupport.backend().state()) {
                // The upload is keyed by the user's email in deviceTokens.
                return AppTestSupport.backend().state().deviceTokens.containsKey(email);
            }
        });
        String first = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        synchronized (AppTestSupport.backend().state()) {
            assertEquals(first, AppTestSupport.backend().state().deviceTokens.get(email));
        }

        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (java.io.IOException e) {
            // deleteInstanceId declares a checked IOException, so it is rethrown as an
            // AssertionError that fails the test.
            throw new AssertionError(e);
        }
        // Deleting the instance id changes the token; 60 seconds of main-looper time lets the
        // once-a-minute upload run and send the renewed token.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        String renewed = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        waitUntil("the renewed token", () -> {
            synchronized (AppTestSupport.backend().state()) {
                return renewed.equals(AppTestSupport.backend().state().deviceTokens.get(email));
            }
        });

        screen.pause().stop().destroy();
        // Counts FirebaseInstanceId log entries once the screen is destroyed. Another minute plus
        // any pending tasks must add none, which shows the repeat ended with the screen.
        int fetched = ShadowLog.getLogsForTag("FirebaseInstanceId").size();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(fetched, ShadowLog.getLogsForTag("FirebaseInstanceId").size());
    }
}
