/*
 * Checks the Home tab and the drawer's content screens as a signed-in user reaches them. Lists and
 * slides load from the test backend, taps open detail screens, and booking or reading links open
 * in the in-app web view. Failures and missing network must close the spinner with a toast. Each
 * test starts from a fresh backend and a set-up home screen. follow turns the next recorded start
 * into a running activity of the expected class. loadedList waits for a list's rows and lays the
 * list out so its rows can be tapped.
 */
package com.gauravk.bubblebarsample.content;

import static com.gauravk.bubblebarsample.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.gauravk.bubblebarsample.AppTestSupport;
import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.EventsList.BookTicketsActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.aboutUs.AboutUsActivity;
import com.gauravk.bubblebarsample.fragment.HomeFragment;
import com.gauravk.bubblebarsample.homePage.ArticleDetailsActivity;
import com.gauravk.bubblebarsample.news.NewsDetailsActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Home tab and the drawer's content screens, reached as the user reaches them from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    private BottomBarActivity home;

    @Before
    public void signedInAtHome() {
        AppTestSupport.freshBackend();
        AppTestSupport.signIn();
        home = Robolectric.buildActivity(BottomBarActivity.class).setup().get();
        // Clears starts recorded while home was built, so a test's first follow reads the intent
        // that its own tap produced.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Starts the activity a tap has asked for, with the intent it was given. */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Checks the class of the recorded start before building it, so a wrong route fails here
        // rather than later.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private <T extends Activity> T fromDrawer(int item, Class<T> expected) {
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(item, 0);
        return follow(home, expected);
    }

    private static RecyclerView loadedList(Activity screen, int id, int rows) {
        RecyclerView list = screen.findViewById(id);
        // Waits for the exact row count rather than any rows, so a test can index rows knowing the
        // full list has arrived.
        waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // A RecyclerView only creates view holders for laid-out children. Measuring it and laying
        // it out at a fixed large size makes the rows that tests tap exist, so
        // findViewHolderForAdapterPosition returns them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    @Test
    public void homeTabShowsSlidesAndArticlesAndAnArticleBooksThroughItsLink() {
        RecyclerView articles = loadedList(home, R.id.articals_rv, 3);
        ViewPagerEx slides = home.findViewById(R.id.daimajia_slider_viewpager);
        // The slider wraps its adapter in an infinite one, and getRealCount gives the number of
        // actual slides.
        waitUntil("the slides", () -> ((InfinitePagerAdapter) slides.getAdapter()).getRealCount() == 3);

        AppTestSupport.assertReadable(articles);
        articles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_article_title).performClick();
        ArticleDetailsActivity article = follow(home, ArticleDetailsActivity.class);
        assertEquals("Summer Race Day tickets on sale",
                ((TextView) article.findViewById(R.id.tv_article_title)).getText().toString());
        TextView book = article.findViewById(R.id.btn_book_now);
        assertEquals("Book now", book.getText().toString());
        book.performClick();
        WebView page = follow(article, BookTicketsActivity.class).findViewById(R.id.book_tickets_webview);
        // The booking web view must load the first article's link.
        assertEquals("https://example.org/events/101", shadowOf(page).getLastLoadedUrl());

        // back from the article returns to the Home tab
        article.onBackPressed();
        // Back from the article starts home afresh, and home must open on page 0, the Home tab.
        BottomBarActivity back = follow(article, BottomBarActivity.class);
        assertEquals(0, ((ViewPager) back.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void theHomeTabLeftBeforeItsAnswersComesBackAndKeepsOneRequestQueue() {
        ActivityController<BottomBarActivity> screen;
        ViewPager pager;
        synchronized (AppTestSupport.backend().state()) { // the answers come after the user has moved to another tab
            AppTestSupport.backend().state().seed.remove("home_images"); // its answer is a refusal, shown as a toast
            screen = Robolectric.buildActivity(BottomBarActivity.class).setup();
            pager = screen.get().findViewById(R.id.view_pager);
            pager.setCurrentItem(4, false);
        }
        // The two-second wait lets the delayed answers reach the Home tab while it is off screen;
        // coming back to it must still show its three articles.
        long answered = System.currentTimeMillis() + 2000;
        waitUntil("the answers to the Home tab", () -> System.currentTimeMillis() > answered);
        pager.setCurrentItem(0, false);
        loadedList(screen.get(), R.id.articals_rv, 3);

        // each time the tab becomes visible it fetches again, on the queue it already has
        long threads = AppTestSupport.volleyThreads();
        // Keeps the last HomeFragment found among the screen's fragments.
        HomeFragment tab = null;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            tab = f instanceof HomeFragment ? (HomeFragment) f : tab;
        }
        for (int i = 0; i < 3; i++) {
            // Three visibility changes must each fetch without adding threads beyond the count
            // taken before them.
            tab.setUserVisibleHint(true);
        }
        assertTrue(AppTestSupport.volleyThreads() <= threads);
        screen.pause().stop().destroy();
        // After destroy, the thread count must fall at least four below the earlier total, showing
        // that the Home tab's queue stopped its threads.
        waitUntil("the Home tab's queue to stop", () -> AppTestSupport.volleyThreads() <= threads - 4);
    }

    @Test
    public void contentScreensCloseTheirSpinnerWhenTheRequestFailsOrTheDeviceIsOffline() {
        String news = AppUtils.NEWS_LIST_SERVICE, images = AppUtils.IMAGES_LIST_SERVICE, policy = AppUtils.PRIVACY_POLICIES_SERVICE;
        Class<?>[] screens = {com.gauravk.bubblebarsample.news.NewsActivity.class,
                com.gauravk.bubblebarsample.imageGallery.ImageGalleryActivity.class,
                com.gauravk.bubblebarsample.PrivacyPolicy.PrivacyPolicyActivity.class};
        int[] items = {R.id.drawer_news, R.id.drawer_gallery, R.id.drawer_privacy_policy};
        try {
            // All three list endpoints point at the failing URL together, and the finally block
            // puts them back so other tests use the real ones.
            AppUtils.NEWS_LIST_SERVICE = AppUtils.IMAGES_LIST_SERVICE = AppUtils.PRIVACY_POLICIES_SERVICE = AppTestSupport.failingUrl();
            for (int i = 0; i < items.length; i++) {
                fromDrawer(items[i], screens[i].asSubclass(Activity.class));
                waitUntil("the spinner to close", () -> !AppTestSupport.spinnerShowing());
                assertEquals("Error. Please try again later.", ShadowToast.getTextOfLatestToast());
            }
        } finally {
            AppUtils.NEWS_LIST_SERVICE = news;
            AppUtils.IMAGES_LIST_SERVICE = images;
            AppUtils.PRIVACY_POLICIES_SERVICE = policy;
        }

        AppTestSupport.goOffline();
        // Offline, the map screen is opened first and then the three list screens. None of them
        // may leave a spinner showing, and the last toast must be the connection message.
        fromDrawer(R.id.drawer_maps, com.gauravk.bubblebarsample.Maps.MapsActivity.class);
        for (int i = 0; i < items.length; i++) {
            fromDrawer(items[i], screens[i].asSubclass(Activity.class));
        }
        assertFalse(AppTestSupport.spinnerShowing());
        assertEquals("Check your Internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anArticleWithoutALinkSaysSoAndOpensNothing() {
        RecyclerView articles = loadedList(home, R.id.articals_rv, 3);
        // The second article is opened through its whole row layout rather than its title; it has
        // no booking link.
        articles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_article).performClick();
        ArticleDetailsActivity article = follow(home, ArticleDetailsActivity.class);
        article.findViewById(R.id.btn_book_now).performClick();
        assertEquals("No Link for booking", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(article).getNextStartedActivity());
    }

    @Test
    public void newsListDetailsAndTheirBookLink() {
        Activity news = fromDrawer(R.id.drawer_news, com.gauravk.bubblebarsample.news.NewsActivity.class);
        RecyclerView list = loadedList(news, R.id.news_list_rc, 2);
        assertEquals("News found", ShadowToast.getTextOfLatestToast());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.news_layout).performClick();
        NewsDetailsActivity details = follow(news, NewsDetailsActivity.class);
        details.findViewById(R.id.tv_read_more).performClick();
        WebView page = follow(details, BookTicketsActivity.class).findViewById(R.id.book_tickets_webview);
        assertEquals("https://example.org/news/1", shadowOf(page).getLastLoadedUrl());

        // The second news item has no link: its Read more tap shows a toast and starts nothing.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.news_layout).performClick();
        details = follow(news, NewsDetailsActivity.class);
        details.findViewById(R.id.tv_read_more).performClick();
        assertEquals("No Link", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void imageGalleryZoomsAnImageAndCloses() {
        Activity gallery = fromDrawer(R.id.drawer_gallery, com.gauravk.bubblebarsample.imageGallery.ImageGalleryActivity.class);
        RecyclerView grid = loadedList(gallery, R.id.images_lisr_rv, 3);
        // Tapping the third image opens a dialog holding the zoomed image, and its close button
        // dismisses the dialog.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_gallery_image).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        assertTrue(zoom.findViewById(R.id.iv_zoom_image) != null);
        zoom.findViewById(R.id.btnClose).performClick();
        assertFalse(zoom.isShowing());
    }

    @Test
    public void videoGalleryPlaysAVideoAndExplainsOneWithoutUrl() {
        Activity videos = fromDrawer(R.id.drawer_videos, com.gauravk.bubblebarsample.videoGallery.VideoGalleryActivity.class);
        RecyclerView list = loadedList(videos, R.id.video_list_rc, 2);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_watch_video).performClick();
        Activity player = follow(videos, com.gauravk.bubblebarsample.videoGallery.YoutubeActivity.class);
        // The player's videoView must show the id taken from the first video's URL.
        assertEquals("YouTube video: dQw4w9WgXcQ",
                ((TextView) player.findViewById(R.id.videoView)).getText().toString());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_watch_video).performClick();
        // The second video has no URL: nothing starts, and a dialog shows the no-trailer message.
        assertNull(shadowOf(videos).getNextStartedActivity());
        assertEquals(videos.getString(R.string.notrailerurl),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void privacyPolicyAndMapLoadTheirDocumentsOrShowTheServersRefusal() {
        // The web root is the backend's base URL with a trailing api/ removed. Both documents load
        // through the Google Docs viewer URL with the file's address after url=.
        String root = AppTestSupport.backend().baseUrl().replaceAll("api/$", "");
        Activity policy = fromDrawer(R.id.drawer_privacy_policy, com.gauravk.bubblebarsample.PrivacyPolicy.PrivacyPolicyActivity.class);
        waitUntil("the policy", () -> "Privacy policy found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("https://docs.google.com/viewer?url=" + root + "static/privacy_policy.pdf",
                shadowOf((WebView) policy.findViewById(R.id.privacywebview)).getLastLoadedUrl());

        Activity map = fromDrawer(R.id.drawer_maps, com.gauravk.bubblebarsample.Maps.MapsActivity.class);
        waitUntil("the map", () -> "Map found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("https://docs.google.com/viewer?url=" + root + "static/venue_map.pdf",
                shadowOf((WebView) map.findViewById(R.id.webview)).getLastLoadedUrl());

        // Removing the organisation's map under the backend lock makes the next map request come
        // back refused, so the web view loads nothing.
        synchronized (AppTestSupport.backend().state()) {
            AppTestSupport.backend().state().organisation().remove("map");
        }
        map = fromDrawer(R.id.drawer_maps, com.gauravk.bubblebarsample.Maps.MapsActivity.class);
        waitUntil("the refusal", () -> "No map found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf((WebView) map.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aboutUsShowsTheOrganisationsText() {
        AboutUsActivity about = fromDrawer(R.id.drawer_aboutus, AboutUsActivity.class);
        // About Us shows the about_us string resource, and that text view must pass the
        // readability check.
        assertEquals(about.getString(R.string.about_us),
                ((TextView) about.findViewById(R.id.tv_about_us)).getText().toString());
        AppTestSupport.assertReadable(about.findViewById(R.id.tv_about_us));
    }
}
