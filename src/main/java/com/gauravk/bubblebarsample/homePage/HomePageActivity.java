/*
 * Hosts the main screen. A ViewPager holds five tabs, in index order Shop, Home, Events, Tickets
 * and Profile. A TabLayout with custom tab views sits over it, and a navigation drawer shows the
 * user's name and email and links to other screens. The "position" extra picks the first tab
 * shown, with 0 as the default. Tab selection changes pass the tab index and its icon, given as
 * the drawable resource id in string form, to ViewPageAdapter, which restyles the tab views. Back
 * closes an open drawer; otherwise it finishes this screen and brings up the device home screen.
 */
package com.gauravk.bubblebarsample.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.gauravk.bubblebarsample.EventsList.EventsListActivity;
import com.gauravk.bubblebarsample.Maps.MapsActivity;
import com.gauravk.bubblebarsample.PrivacyPolicy.PrivacyPolicyActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.aboutUs.AboutUsActivity;
import com.gauravk.bubblebarsample.fragment.EventsFragment;
import com.gauravk.bubblebarsample.fragment.HomeFragment;
import com.gauravk.bubblebarsample.fragment.ProfileFragment;
import com.gauravk.bubblebarsample.fragment.ShopFragment;
import com.gauravk.bubblebarsample.fragment.TicketsFragment;
import com.gauravk.bubblebarsample.imageGallery.ImageGalleryActivity;
import com.gauravk.bubblebarsample.login.LoginActivity;
import com.gauravk.bubblebarsample.news.NewsActivity;
import com.gauravk.bubblebarsample.videoGallery.VideoGalleryActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

public class HomePageActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ViewPager viewPager;
    Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPageAdapter adapter;
    private TextView txt_title;
    private SessionManager sessionManager;
    ActionBarDrawerToggle actionBarDrawerToggle;
    TextView tv_user_fullname;
    /**
     * Index of the tab shown first. onCreate sets it from the extras, and setupViewPager uses it
     * for the current page and the initial selected styling.
     */
    private int position = 0;
    /**
     * Icon of the tab being restyled, as String.valueOf of a drawable resource id. This is the
     * form ViewPageAdapter's tab methods take.
     */
    private String image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_activity);
        // getExtras is null when the activity is started with no extras, and getInt gives 0 for a
        // missing key. In both cases the pager opens on Shop.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            position = extras.getInt("position");
        }
        // init runs after setContentView because every step in it looks up views from this layout.
        init();
    }

    private void init() {
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);

        // sessionManager must exist before populateNavigationDrawer, which reads the user's names
        // and email from it.
        sessionManager = new SessionManager(HomePageActivity.this);
        toolbar = findViewById(R.id.home_toolbar);

        setSupportActionBar(toolbar);
        // Both titles are blanked so the toolbar shows no title text over the tabs.
        toolbar.setTitle(" ");
        getSupportActionBar().setTitle("");
        // TabLayout is linked to the pager before the pager has an adapter. setAdapter inside
        // setupViewPager then fills the tabs, so getTabAt finds them there.
        tabLayout.setupWithViewPager(viewPager);
        setupViewPager(viewPager);

        // Maps each tab index to its icon the same way setupViewPager does: 0 shop, 1 home, 2
        // events, 3 tickets, 4 profile. An index outside 0 to 4 would reuse whatever image was set
        // last.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                   image = String.valueOf(R.drawable.ic_shop);
                } else if (tab.getPosition() == 1) {
                    image = String.valueOf(R.drawable.home_icon);
                }
                else if (tab.getPosition() == 2) {
                     image = String.valueOf(R.drawable.drawer_events_icon);
                }
                else if (tab.getPosition() == 3) {
                   image = String.valueOf(R.drawable.tickets_icon);
                }
                else if (tab.getPosition() == 4) {
                   image = String.valueOf(R.drawable.profile_icon);
                }
                // For example, selecting the Events tab calls SetOnSelectView with index 2 and the
                // string of R.drawable.drawer_events_icon.
                adapter.SetOnSelectView(tabLayout,tab.getPosition(),image);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                      image = String.valueOf(R.drawable.ic_shop);
                } else if (tab.getPosition() == 1) {
                     image = String.valueOf(R.drawable.home_icon);
                }
                else if (tab.getPosition() == 2) {
                     image = String.valueOf(R.drawable.drawer_events_icon);
                }
                else if (tab.getPosition() == 3) {
                     image = String.valueOf(R.drawable.tickets_icon);
                }
                else if (tab.getPosition() == 4) {
                     image = String.valueOf(R.drawable.profile_icon);
                }
                // The tab losing selection gets the same icon. ViewPageAdapter decides how the
                // unselected style differs.
                adapter.SetUnSelectView(tabLayout,tab.getPosition(),image);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The drawer is set up last, once the toolbar is the support action bar, because the
        // drawer toggle and the home button settings act on that action bar.
        populateNavigationDrawer();
    }

    private void populateNavigationDrawer() {

        drawerLayout=findViewById(R.id.drawer);
        navigationView=findViewById(R.id.navigation_view);
        // A null tint list makes the drawer show menu icons in their own colours instead of one
        // tint.
        navigationView.setItemIconTintList(null);
        View headerView = navigationView.getHeaderView(0);
        navigationView.getMenu();
        tv_user_fullname=headerView.findViewById(R.id.tv_user_fullname);
        String firstName=sessionManager.getFirstName();
        String lastName=sessionManager.getLastName();
        String email=sessionManager.getEmail();
        // The header shows two lines: first and last name joined by a space, then the email.
        tv_user_fullname.setText(firstName+" "+lastName+ "\n" + email);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The drawer is closed before the chosen item is handled, so it is already shut
                // when the user comes back to this screen.
                drawerLayout.closeDrawers();

                int id=item.getItemId();
                // Each known item starts its screen and returns true to mark the tap as handled.
                switch (id) {
                    case R.id.drawer_events:
                        Intent eventIntent = new Intent(HomePageActivity.this, EventsListActivity.class);
                        startActivity(eventIntent);
                        return true;

                    case R.id.drawer_videos:
                        Intent videoIntent = new Intent(HomePageActivity.this, VideoGalleryActivity.class);
                        startActivity(videoIntent);
                        return true;

                    case R.id.drawer_gallery:
                        Intent galleryIntent = new Intent(HomePageActivity.this, ImageGalleryActivity.class);
                        startActivity(galleryIntent);
                        return true;
                    case R.id.drawer_aboutus:
                        Intent intent = new Intent(HomePageActivity.this, AboutUsActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.drawer_news:
                        Intent newsIntent = new Intent(HomePageActivity.this, NewsActivity.class);
                        startActivity(newsIntent);
                        return true;
                    case R.id.drawer_privacy_policy:
                        Intent privacyPolicyIntent = new Intent(HomePageActivity.this, PrivacyPolicyActivity.class);
                        startActivity(privacyPolicyIntent);
                        return true;
                    // Logout sets the fingerprint login flag to "Disabled" and opens
                    // LoginActivity. It then finishes this activity so Back from login does not
                    // return here.
                    case R.id.drawer_logout:
                        sessionManager.setFingerprintLogin("Disabled");
                        Intent logoutIntent = new Intent(HomePageActivity.this, LoginActivity.class);
                        startActivity(logoutIntent);
                        finish();
                        return true;
                    case R.id.drawer_maps:
                        Intent mapsIntent = new Intent(HomePageActivity.this, MapsActivity.class);
                        startActivity(mapsIntent);
                        return true;

                    // An unknown item id shows a toast and still returns true.
                    default:
                        Toast.makeText(getApplicationContext(), "Somethings Wrong", Toast.LENGTH_SHORT).show();
                        return true;
                }
            }
        });

        // The two string resources describe the open and close actions for accessibility. The
        // overridden callbacks only call super.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open,R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // Registering the toggle as a drawer listener lets its icon follow the drawer while it
        // slides, and syncState matches the icon to the drawer's current state.
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
        actionBarDrawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle handles the home button tap by opening or closing the drawer. Only taps it
        // does not consume reach the default handling.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, Back only closes it and returns, leaving the activity in
        // place.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // After the default Back handling finishes this activity, an ACTION_MAIN intent with
        // CATEGORY_HOME and FLAG_ACTIVITY_NEW_TASK brings up the device home screen.
        super.onBackPressed();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
    }

    /**
     * The order of addFragment calls fixes the tab indices 0 to 4. The icon mappings in the tab
     * listeners and below assume this order.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPageAdapter(getSupportFragmentManager(), getApplicationContext());
        adapter.addFragment(new ShopFragment(), getString(R.string.shop));
        adapter.addFragment(new HomeFragment(), getString(R.string.home));
        adapter.addFragment(new EventsFragment(), getString(R.string.events));
        adapter.addFragment(new TicketsFragment(), getString(R.string.tickets));
        adapter.addFragment(new ProfileFragment(), getString(R.string.profile));

        viewPager.setAdapter(adapter);
        // The start page comes from the extra. For example, position 1 opens on Home.
        viewPager.setCurrentItem(position);

        // getTabAt returns the tabs that TabLayout created from the adapter when setAdapter was
        // called. Each tab is given a custom view with its title and icon.
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (i == 0) {
                tab.setCustomView(adapter.getTabView(getString(R.string.shop), String.valueOf(R.drawable.ic_shop)));
            }else if (i == 1) {
                tab.setCustomView(adapter.getTabView(getString(R.string.home), String.valueOf(R.drawable.home_icon)));
            }else if (i == 2) {
                tab.setCustomView(adapter.getTabView(getString(R.string.events), String.valueOf(R.drawable.drawer_events_icon)));
            }else if (i == 3) {
                tab.setCustomView(adapter.getTabView(getString(R.string.tickets), String.valueOf(R.drawable.tickets_icon)));
            }else if (i == 4) {
                tab.setCustomView(adapter.getTabView(getString(R.string.profile), String.valueOf(R.drawable.profile_icon)));
            }
        }
        // This runs from init before the tab listener is registered, so the starting tab never
        // reaches onTabSelected. Its selected style is applied here directly.
        if(position == 0){
            image = String.valueOf(R.drawable.ic_shop);
        }   else if(position == 1){
            image = String.valueOf(R.drawable.home_icon);
        }  else if(position == 2){
            image = String.valueOf(R.drawable.drawer_events_icon);
        }   else if(position == 3){
            image = String.valueOf(R.drawable.tickets_icon);
        }  else if(position == 4){
            image = String.valueOf(R.drawable.profile_icon);
        }
        // For example, a start position of 3 marks the Tickets tab as selected with
        // R.drawable.tickets_icon.
        adapter.SetOnSelectView(tabLayout,position,image);
    }
}
