/*
 * Drives the signed-in home screen under Robolectric. Taps on the five bubble-bar items must move
 * the ViewPager, and paging from code must light the matching item. Tabs that the pager drops must
 * fetch their lists again when they come back, and each drawer item must start its own activity.
 * Every test first signs in through AppTestSupport and then builds a fully set-up
 * BottomBarActivity. The rows helper finds a tab's fragment and counts the rows in its list.
 */
package com.gauravk.bubblebarsample.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gauravk.bubblebarsample.AppTestSupport;
import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.EventsList.EventsListActivity;
import com.gauravk.bubblebarsample.Maps.MapsActivity;
import com.gauravk.bubblebarsample.PrivacyPolicy.PrivacyPolicyActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.aboutUs.AboutUsActivity;
import com.gauravk.bubblebarsample.fragment.EventsFragment;
import com.gauravk.bubblebarsample.fragment.MemberCardsFragment;
import com.gauravk.bubblebarsample.fragment.ShopFragment;
import com.gauravk.bubblebarsample.fragment.TicketsFragment;
import com.gauravk.bubblebarsample.imageGallery.ImageGalleryActivity;
import com.gauravk.bubblebarsample.memberCards.MemberCardActivity;
import com.gauravk.bubblebarsample.news.NewsActivity;
import com.gauravk.bubblebarsample.orderhistory.OrderHistory;
import com.gauravk.bubblebarsample.profile.UserProfileActivity;
import com.gauravk.bubblebarsample.raceCard.RaceCardActivity;
import com.gauravk.bubblebarsample.videoGallery.VideoGalleryActivity;
import com.gauravk.bubblenavigation.BubbleNavigationLinearView;
import com.gauravk.bubblenavigation.BubbleToggleView;
import com.google.android.material.navigation.NavigationView;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen: the bubble bar and the pager move together over the five tabs; each drawer item opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {

    @Test
    public void theBarAndThePagerFollowEachOther() {
        AppTestSupport.signIn();
        BottomBarActivity home = Robolectric.buildActivity(BottomBarActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        BubbleNavigationLinearView bar = home.findViewById(R.id.bottom_navigation_view_linear);
        int[] items = {R.id.l_item_home, R.id.l_item_shop, R.id.l_item_profile_list, R.id.l_item_search,
                R.id.l_item_notification};
        assertEquals(5, pager.getAdapter().getCount());

        // Tabs are tapped from last to first, so each tap moves the pager away from where the
        // previous step left it and every assertion checks a real change.
        for (int tab = 4; tab >= 0; tab--) {
            home.findViewById(items[tab]).performClick();
            assertEquals(tab, pager.getCurrentItem());
        }
        // Setting the page from code checks the other direction: the bar must follow the pager,
        // activating the search item and deactivating home.
        pager.setCurrentItem(3);
        assertTrue(((BubbleToggleView) bar.findViewById(R.id.l_item_search)).isActivated());
        assertTrue(!((BubbleToggleView) bar.findViewById(R.id.l_item_home)).isActivated());
    }

    /** How many rows the tab of that type shows now, 0 while it has no view or no list. */
    private static int rows(BottomBarActivity home, Class<? extends Fragment> type, int listId) {
        // Returns the count from the first fragment of the given type that has a view. A fragment
        // without a view is skipped, so a tab whose view the pager has destroyed reads 0.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(listId);
                return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            }
        }
        return 0;
    }

    @Test
    public void tabsThePagerLetGoLoadAgainWhenTheyComeBack() {
        AppTestSupport.signIn();
        BottomBarActivity home = Robolectric.buildActivity(BottomBarActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        // Tabs 1 and 4 are each visited twice with other tabs in between. Tab 0 is visited but not
        // checked.
        int[] order = {1, 4, 1, 3, 0, 2, 4};
        // Index 0 stands for the Home tab, which has no entry: its class is null and its list id
        // is 0, and the tab > 0 guard below skips it.
        Class<? extends Fragment>[] tabs = new Class[]{null, ShopFragment.class, EventsFragment.class, TicketsFragment.class, MemberCardsFragment.class};
        int[] lists = {0, R.id.stock_events_rc, R.id.events_list_rc, R.id.tickets_list_rc, R.id.member_cards_rc};
        for (int i = 0; i < order.length; i++) {
            // From the second pass on, each tab was let go by the pager and is added again, with nothing kept to show.
            ShopFragment.stockEventsListArrayList.clear();
            EventsFragment.upcomingEventsListArrayList.clear();
            TicketsFragment.ticketsListArrayList.clear();
            MemberCardsFragment.memberCardsArrayList.clear();
            int tab = order[i];
            // Paging without animation switches at once, so the wait below only has to cover the
            // tab's own load.
            pager.setCurrentItem(tab, false);
            if (tab > 0) {
                // Waits until the tab's list has at least one row. Because the static lists were
                // just cleared, a tab that did not reload keeps the count at 0, and the label
                // names the tab and step of the wait that never succeeds.
                AppTestSupport.waitUntil("the rows of tab " + tab + " at step " + i, () -> rows(home, tabs[tab], lists[tab]) > 0);
            }
        }
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        AppTestSupport.signIn();
        BottomBarActivity home = Robolectric.buildActivity(BottomBarActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        // Each pair is a drawer menu id and the activity class that item must start.
        Object[][] items = {
                {R.id.drawer_videos, VideoGalleryActivity.class}, {R.id.drawer_gallery, ImageGalleryActivity.class},
                {R.id.drawer_staff_card, MemberCardActivity.class}, {R.id.drawer_race_card, RaceCardActivity.class},
                {R.id.drawer_maps, MapsActivity.class}, {R.id.drawer_profile, UserProfileActivity.class},
                {R.id.drawer_aboutus, AboutUsActivity.class}, {R.id.drawer_privacy_policy, PrivacyPolicyActivity.class},
                {R.id.drawer_events, EventsListActivity.class}, {R.id.drawer_news, NewsActivity.class},
                {R.id.drawermenuOrders, OrderHistory.class}};
        for (Object[] item : items) {
            // performIdentifierAction runs the menu item's selection handling as a tap would,
            // without opening the drawer.
            drawer.getMenu().performIdentifierAction((Integer) item[0], 0);
            // getNextStartedActivity pops the oldest start Robolectric has recorded, so each pass
            // reads the intent its own item produced.
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), opened.getComponent().getClassName());
            // Only the staff card item must also carry the isFromStaff extra, as the string "1".
            if (item[1] == MemberCardActivity.class) {
                assertEquals("1", opened.getStringExtra("isFromStaff"));
            }
        }
    }
}
