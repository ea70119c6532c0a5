/*
 * The home screen: a five-page ViewPager kept in step both ways with a bubble bottom bar, and a
 * side drawer that opens other screens or logs out. It also runs a campaign questionnaire: a
 * campaign id from the launch intent leads getNotifQuest to fetch questions, getQuestCallback
 * replaces the local store with them, and getNotifLocal reads them back into questionList.
 * displayNotifQuest then shows one dialog per question, and saveAnswer stores each answer. Once
 * the answer count reaches the question count, getNotifLocal builds the answer JSON for
 * submitAnswer, and answerCallBack clears the store on success. NotifCampaignId, questionList and
 * answerList are the state these steps share, while a main-thread Handler re-sends the push token
 * every minute until onDestroy.
 */
package com.gauravk.bubblebarsample;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.gauravk.bubblebarsample.EventsList.EventsListActivity;
import com.gauravk.bubblebarsample.Maps.MapsActivity;
import com.gauravk.bubblebarsample.OfflineFunctions.DBOperations.CampaignQuestQueryImplementation;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryContract;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryResponse;
import com.gauravk.bubblebarsample.OfflineFunctions.model.CampaignQuestions;
import com.gauravk.bubblebarsample.PrivacyPolicy.PrivacyPolicyActivity;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.aboutUs.AboutUsActivity;
import com.gauravk.bubblebarsample.adapters.ScreenSlidePagerAdapter;
import com.gauravk.bubblebarsample.api.PostHandler;
import com.gauravk.bubblebarsample.api.RequestCallback;
import com.gauravk.bubblebarsample.fragment.EventsFragment;
import com.gauravk.bubblebarsample.fragment.HomeFragment;
import com.gauravk.bubblebarsample.fragment.MemberCardsFragment;
import com.gauravk.bubblebarsample.fragment.ScreenSlidePageFragment;
import com.gauravk.bubblebarsample.fragment.ShopFragment;
import com.gauravk.bubblebarsample.fragment.TicketsFragment;
import com.gauravk.bubblebarsample.homePage.ArticlesAdapter;
import com.gauravk.bubblebarsample.imageGallery.ImageGalleryActivity;
import com.gauravk.bubblebarsample.memberCards.MemberCardActivity;
import com.gauravk.bubblebarsample.model.NotificationAnswer;
import com.gauravk.bubblebarsample.news.NewsActivity;
import com.gauravk.bubblebarsample.orderhistory.OrderHistory;
import com.gauravk.bubblebarsample.profile.UserProfileActivity;
import com.gauravk.bubblebarsample.raceCard.RaceCardActivity;
import com.gauravk.bubblebarsample.videoGallery.VideoGalleryActivity;
import com.gauravk.bubblenavigation.BubbleNavigationLinearView;
import com.gauravk.bubblenavigation.BubbleToggleView;
import com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the slide click listener and the ViewPagerEx page listener for the image
 * slider, separate from the anonymous listeners attached to the main ViewPager.
 */
@SuppressWarnings("FieldCanBeLocal")
public class BottomBarActivity extends AppCompatActivity implements
        BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    /**
     * Page index asked for by the launch intent's "position" extra, with 0 meaning the first page.
     * A non-zero value that onCreate does not reset is applied once by the next onPageSelected and
     * then set back to 0.
     */
    private int startPosition = 0;
    Toolbar toolbar;
    private SliderLayout mDemoSlider;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    ActionBarDrawerToggle actionBarDrawerToggle;
    TextView tv_user_fullname;
    private SliderLayout sliderLayout;
    /**
     * Volley queue, created anew on every getArticlesList call.
     */
    private RequestQueue queue;
    /**
     * Compared in onRequestPermissionsResult; being public and static, any class can pass the same
     * value when it asks for the permission.
     */
    public static int REQUEST_CODE_LOCATION = 1;
    private ImageView iv_app_logo;
    private RecyclerView articals_rv;
    private ArticlesAdapter articlesAdapter;
    private SessionManager sessionManager;
    /**
     * In-memory copy of the stored campaign questions, refilled by getNotifLocal.
     * displayNotifQuest reads it by page index, and its size is the count answerList has to reach
     * before answers are submitted.
     */
    List<CampaignQuestions> questionList = new ArrayList<>();
    QueryContract.CampaignQuestQuery campaignQuestQuery;
    /**
     * Answers given through the dialogs of this instance. Only its size is compared with
     * questionList, and it is emptied after a successful submit, so a new instance starts at zero.
     */
    List<NotificationAnswer> answerList = new ArrayList<>();
    /**
     * Campaign whose questions are fetched and answered; 0 means none is known yet, in which case
     * getNotifLocal takes the id from the first stored row.
     */
    private int NotifCampaignId = 0;
    /**
     * Created in updateDeviceId on the main thread and driving the repeating token upload;
     * onDestroy uses it to stop that loop.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage_activity);
        // Both are created before the intent is read, because getNotifQuest and getNotifLocal,
        // which may run further down, depend on them.
        sessionManager = new SessionManager(this);
        campaignQuestQuery = new CampaignQuestQueryImplementation();

        Bundle bundleIn = getIntent().getExtras();
        if (bundleIn != null) {
            // getInt returns 0 when "position" is absent, which selects the first page.
            startPosition = bundleIn.getInt("position");
        }

        // False when the extra is absent, so an ordinary launch takes the non-notification path.
        Boolean isFromNotif = getIntent().getBooleanExtra("isFromNotif", false);

        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();

            Log.d("FirebaseMsg_Bundle", bundle.toString());
            // When isFromNotif is false, campaign_id can still arrive as an extra, for example
            // when Firebase places a data message's keys in the launch intent. In that case the
            // questions are fetched here, and getNotifLocal runs only once they are stored.
            if (!isFromNotif) {
                if (bundle.getString("campaign_id") != null) {
                    // campaign_id must be a decimal integer string, for example "42" gives 42;
                    // anything else makes Integer.parseInt throw NumberFormatException.
                    NotifCampaignId = Integer.parseInt(bundle.getString("campaign_id"));
                    getNotifQuest();
                }
            }

            Log.d("FirebaseMsg_Bundle", "getIntent_ getNotif");

        }

        iv_app_logo = findViewById(R.id.iv_app_logo);
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);
        l_item_search = findViewById(R.id.l_item_search);
        l_item_home = findViewById(R.id.l_item_home);
        l_item_profile_list = findViewById(R.id.l_item_profile_list);
        l_item_notification = findViewById(R.id.l_item_notification);
        l_item_shop = findViewById(R.id.l_item_shop);

        toolbar = findViewById(R.id.toolbar);
        // The toolbar has to become the support action bar here, before getSupportActionBar is
        // used below and in populateNavigationDrawer.
        setSupportActionBar(toolbar);

        toolbar.setTitle(" ");
        getSupportActionBar().setTitle("Home");

        // setup action bar color
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
                Color.parseColor(sessionManager.getThemeCode())));

        List<ScreenSlidePageFragment> fragmentList = new ArrayList<>();
        fragmentList.add(ScreenSlidePageFragment.newInstance(getString(R.string.home), R.color.red_inactive));
        fragmentList.add(ScreenSlidePageFragment.newInstance(getString(R.string.shop), R.color.green_inactive));
        fragmentList.add(ScreenSlidePageFragment.newInstance(getString(R.string.tickets), R.color.blue_inactive));
        fragmentList.add(ScreenSlidePageFragment.newInstance(getString(R.string.mCards), R.color.blue_grey_inactive));
        fragmentList.add(ScreenSlidePageFragment.newInstance(getString(R.string.profile), R.color.purple_inactive));

        new ScreenSlidePagerAdapter(fragmentList, getSupportFragmentManager());


        bubbleNavigationLinearView = findViewById(R.id.bottom_navigation_view_linear);
        bubbleNavigationLinearView.setTypeface(Typeface.createFromAsset(getAssets(), "rubik.ttf"));

        viewPager = findViewById(R.id.view_pager);
        // The adapter must be attached before setCurrentItem, or there would be no pages to
        // select.
        setupViewPager(viewPager);
        viewPager.setOffscreenPageLimit(0);

        // set the position of viewpager
        if (startPosition != 0) {
            // This runs before the page-change listener is attached further down, so the bubble
            // bar is not told about this jump; the chain below marks the matching toggle directly
            // instead.
            viewPager.setCurrentItem(startPosition);
        }

        // set active indicator
        if (startPosition == 0) {
            // Index to toggle: 0 home, 1 shop, 2 profile_list, 3 search, 4 notification. Every
            // handled case resets startPosition to 0, so later onPageSelected calls mirror the
            // pager; a value outside 0 to 4 is left in place for the listener below.
            l_item_home.setInitialState(true);
            startPosition = 0;
        } else if (startPosition == 1) {
            l_item_shop.setInitialState(true);
            startPosition = 0;
        } else if (startPosition == 2) {
            l_item_profile_list.setInitialState(true);
            startPosition = 0;
        } else if (startPosition == 3) {
            l_item_search.setInitialState(true);
            startPosition = 0;
        } else if (startPosition == 4) {
            l_item_notification.setInitialState(true);
            startPosition = 0;
        }


        // Keeps the bottom bar in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // This method will be invoked when the current page is scrolled
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Called when a new page becomes selected.
            @Override
            public void onPageSelected(int position) {
                // With startPosition back at 0 the bar follows the selected page. Otherwise the
                // first selection highlights the item at startPosition instead, once, and from
                // then on the page position is used.
                if (startPosition == 0) {
                    bubbleNavigationLinearView.setCurrentActiveItem(position);
                } else {
                    bubbleNavigationLinearView.setCurrentActiveItem(startPosition);
                    startPosition=0;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The other direction: tapping a bar item smooth-scrolls the pager to that index, and the
        // resulting onPageSelected marks the same item active.
        bubbleNavigationLinearView.setNavigationChangeListener(new BubbleNavigationChangeListener() {
            @Override
            public void onNavigationChanged(View view, int position) {
                viewPager.setCurrentItem(position, true);
            }
        });

        // Must follow setSupportActionBar, since the drawer toggle and the home-as-up settings
        // work on the support action bar.
        populateNavigationDrawer();

        // isFromNotif can only be true when the intent has extras, so getExtras() is not null
        // here. If the earlier non-notification branch already set NotifCampaignId, neither branch
        // runs, so the questions are not fetched twice.
        if (isFromNotif && getIntent().getExtras().getString("campaign_id") != null) {
            // A notification without a campaign_id goes to the branch below instead.
            NotifCampaignId = Integer.parseInt(getIntent().getExtras().getString("campaign_id"));
            getNotifQuest();
        } else if (NotifCampaignId == 0) {
            // Without a campaign to fetch, any questions stored earlier are shown again, or
            // submitted if they were all answered in this instance.
            getNotifLocal();
        }

        Log.d("FirebaseMsg_Bundle", NotifCampaignId + " - " + isFromNotif);

        // Starts the repeating token upload last, after the screen is built.
        updateDeviceId();
    }

    /**
     * The Handler is created while onCreate runs on the main thread, so the posted runnable and
     * each later repeat run on the main looper.
     */
    private void updateDeviceId() {
        handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed token fetch only skips this round; the repost below still
                        // schedules the next attempt.
                        if (!task.isSuccessful()) {
                            Log.w("FirebaseInstanceId", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String mToken = task.getResult().getToken();
                        Log.d("FirebaseInstanceId", "Instance ID token received");

                        // The token goes out with the e-mail stored in the session; with no
                        // network updateDevice drops it, and the next round is a minute later.
                        updateDevice(mToken, sessionManager.getEmail());

                    }
                });
                // The runnable re-posts itself on the main thread, so the token is fetched and
                // sent right away and then every 60000 ms (one minute) until onDestroy.
                handler.postDelayed(this, 60000);
            }
        });

    }

    private void updateDevice(String mToken, String email) {
        // Offline rounds are skipped without any message; nothing is queued for later.
        if (AppUtils.isNetworkAvailable(BottomBarActivity.this)) {
            new PostHandler().updateDeviceId(deviceIdCallback, email, mToken);
        }
    }

    /**
     * The result of the device update is only logged, with no retry or screen change.
     */
    RequestCallback deviceIdCallback = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            Log.w("deviceIdCallback", response.toString());
        }

        @Override
        public void onSuccess(JSONArray response) {

        }

        @Override
        public void onError(String error) {
            Log.w("deviceIdCallback", error);
        }
    };

    /**
     * Reads every stored question and decides what comes next. With rows present and as many
     * answers in answerList as rows, it submits; otherwise it opens the first question dialog. For
     * example, 3 rows with 3 answers lead to submitAnswer, and 3 rows with 0 answers, as in a
     * fresh instance, open question 1 of 3.
     */
    private void getNotifLocal() {

        campaignQuestQuery.readAllQuest(new QueryResponse<List<CampaignQuestions>>() {
            @Override
            public void onSuccess(List<CampaignQuestions> storedQuestions) {
                Log.v("LocalQuest_realAllQuest", storedQuestions.toString());
                // The list is replaced rather than appended to, so repeated reads never duplicate
                // questions.
                questionList.clear();
                questionList.addAll(storedQuestions);
                if (NotifCampaignId == 0) NotifCampaignId = storedQuestions.get(0).getCampaignId(); // opened without a campaign id: the stored rows hold it

                JSONObject jObjAns = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                if (questionList.size() > 0) {
                    // The answers sent are read from the stored rows through isAnswered(), not
                    // from answerList, which serves only as a count here.
                    if (answerList.size() == questionList.size()) {

                        for (int i = 0; i < storedQuestions.size(); i++) {
                            JSONObject jObjQuest = new JSONObject();

                            int questid = storedQuestions.get(i).getQuestId();

                            String answer = storedQuestions.get(i).isAnswered();

                            try {
                                jObjQuest.put("question_id", questid);
                                jObjQuest.put("answer", answer);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jsonArray.put(jObjQuest);
                        }

                        try {
                            // Payload shape, for example
                            // {"user_id":5,"campaign_id":12,"answers":[{"question_id":1,"answer":"Yes"}]};
                            // the session user id must be numeric text or Integer.parseInt throws
                            // NumberFormatException.
                            jObjAns.put("user_id", Integer.parseInt(sessionManager.getUserId()));
                            jObjAns.put("campaign_id", NotifCampaignId);
                            jObjAns.put("answers", jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //submitAnswer
                        submitAnswer(jObjAns.toString());

                    } else {
                        // Always starts at the first question, even when some rows already hold
                        // answers; each dialog opens the next one in turn.
                        displayNotifQuest(0);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                Log.v("LocalQuest_realAllQuest", error);
            }
        });
    }

    private void submitAnswer(String answers) {
        Log.v("NotifAnswer", answers.toString());

        // Sends the JSON text with the session API token; the outcome arrives in answerCallBack.
        new PostHandler().sendNotifAns(answerCallBack, sessionManager.getApiToken(), answers);
    }

    /**
     * Only error_code 0 ends the campaign: answers are forgotten, the stored rows and the session
     * campaign id are deleted, and the server's "error" text is shown as the message. Any other
     * code changes nothing, so the rows and answers stay for a later attempt, and a network error
     * is shown as a toast.
     */
    RequestCallback answerCallBack = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            Log.v("answerCallBack", response.toString());

            try {
                int code = response.getInt("error_code");
                String message = response.getString("error");

                if (code == 0) {
                    answerList.clear();
                    // The delete result is ignored in both outcomes; the UI moves on regardless.
                    campaignQuestQuery.deleteAllQuest(new QueryResponse<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {

                        }

                        @Override
                        public void onFailure(String error) {

                        }
                    });

                    sessionManager.deleteCampaignId();

                    Toast.makeText(BottomBarActivity.this, message, Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(JSONArray response) {

        }

        @Override
        public void onError(String error) {
            Log.v("answerCallBack", error);
            Toast.makeText(BottomBarActivity.this, error, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * NotifCampaignId must be set before this call. Offline, only a toast appears: nothing is
     * stored and getNotifLocal is not reached, so no questions are shown this time.
     */
    private void getNotifQuest() {
        if (AppUtils.isNetworkAvailable(BottomBarActivity.this)) {
            new PostHandler().getNotifQuest(getQuestCallback,
                    sessionManager.getApiToken(),
                    String.valueOf(NotifCampaignId),
                    sessionManager.getUserId());
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the question list for NotifCampaignId. On error_code 0 it replaces every stored row
     * with the new questions and then shows them through getNotifLocal; otherwise it shows the
     * server's message and leaves the store untouched.
     */
    RequestCallback getQuestCallback = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            Log.v("getQuestCallback", response.toString());

            try {
                // getString turns a numeric code into text, so both 0 and "0" from the server pass
                // the parseInt check below.
                String code = response.getString("error_code");
                String message = response.getString("error");

                if (Integer.parseInt(code) == 0) {

                    // Old rows are deleted first, so only this campaign's questions remain in the
                    // store.
                    campaignQuestQuery.deleteAllQuest(new QueryResponse<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            Log.v("LocalQuest_deleteByID", String.valueOf(aBoolean));
                        }

                        @Override
                        public void onFailure(String error) {
                            Log.v("LocalQuest_deleteByID", error);
                        }
                    });

                    JSONArray jsonArray_camp = response.getJSONArray("campaign_questions");

                    for (int i = 0; i < jsonArray_camp.length(); i++) {
                        JSONObject jsonObject = jsonArray_camp.getJSONObject(i);

                        String questAdd = jsonObject.getString("question_text");
                        String questLink = jsonObject.getString("link");
                        String linkLabel = jsonObject.getString("link_label");
                        // A JSON null link or label comes back from getString as the text "null",
                        // which displayNotifQuest tests for; for example "Enjoy it?" with a null
                        // link and label is stored as "Enjoy it?---null---null".
                        questAdd = questAdd + "---" + questLink + "---" + linkLabel;

                        // Each stored question starts with an empty answer, and saveAnswer later
                        // fills that answer in.
                        CampaignQuestions question = new CampaignQuestions(NotifCampaignId,
                                jsonObject.getInt("question_id"),
                                questAdd,
                                jsonObject.getString("button_one"),
                                jsonObject.getString("button_two"),
                                "");

                        campaignQuestQuery.createQuest(question, new QueryResponse<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                Log.v("LocalQuest_createQuest", String.valueOf(aBoolean));
                            }

                            @Override
                            public void onFailure(String error) {
                                Log.v("LocalQuest_createQuest", error);
                            }
                        });
                    }
                    // Reads the rows back to fill questionList; with no answers yet in this
                    // instance this opens the first question.
                    getNotifLocal();

                } else {
                    // The server's "error" field carries the message shown to the user for any
                    // non-zero code.
                    Toast.makeText(BottomBarActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(JSONArray response) {

        }

        @Override
        public void onError(String error) {
            Log.v("getQuestCallback", error);
            Toast.makeText(BottomBarActivity.this, error, Toast.LENGTH_SHORT).show();
        }
    };

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    private void displayNotifQuest(int pos) {
        final Dialog dialog = new Dialog(this);
        // Neither the back key nor a touch outside closes the dialog, so only the two answer
        // buttons end it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.item_notif_quest);

        TextView tvQuest = dialog.findViewById(R.id.tvQuest);
        TextView tvNumPage = dialog.findViewById(R.id.tvNumPage);
        Button btnOne = dialog.findViewById(R.id.btnOne);
        Button btnTwo = dialog.findViewById(R.id.btnTwo);
        ConstraintLayout clOne = dialog.findViewById(R.id.clOne);
        ConstraintLayout clTwo = dialog.findViewById(R.id.clTwo);

        // Both panels use the session theme colors, which must be strings Color.parseColor
        // accepts, such as "#3F51B5".
        clOne.setBackgroundColor(Color.parseColor(sessionManager.getSecondThemeCode()));
        clTwo.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));

        // pageNum is 1-based; for example pos 1 of 4 questions shows "2/4".
        int pageNum = pos + 1;
        tvNumPage.setText(pageNum + "/" + String.valueOf(questionList.size()));


        // stored question format: text---link---link label
        String storedQuest = questionList.get(pos).getQuest();
        String[] separated = storedQuest.split("---", -1);
        String questText;
        String link;
        String linkLabel;

        // A link is shown only when the second part is not the literal string "null". The limit -1
        // keeps trailing empty parts, so an empty label still gives a third part.
        if (!separated[1].equalsIgnoreCase("null")) {
            questText = separated[0];
            link = separated[1];
            linkLabel = separated[2];
            // The link becomes an HTML anchor, and LinkMovementMethod below makes it tappable
            // inside the TextView.
            tvQuest.setText(Html.fromHtml(questText + "\n" + "<a href=\"" + link + "\">" + linkLabel + "</a>"));
            tvQuest.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            questText = separated[0];
            tvQuest.setText(String.valueOf(questText));
        }


        btnOne.setText(questionList.get(pos).getBtnOne());
        btnTwo.setText(questionList.get(pos).getBtnTwo());


        Log.v("pageNUm", String.valueOf(pageNum));
        // The recorded answer is this button's text. On any page but the last, the next dialog
        // opens before saving and this one closes. With 3 questions, pos 0 and 1 chain forward; at
        // pos 2 (pageNum 3) nothing opens, and saveAnswer brings answerList to 3, which triggers
        // submission.
        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageNum <= questionList.size()) {
                    int questID;
                    String btnClicked;
                    if (pageNum == questionList.size()) {
                        questID = questionList.get(pos).getQuestId();
                        btnClicked = questionList.get(pos).getBtnOne();
                    } else {
                        questID = questionList.get(pos).getQuestId();
                        btnClicked = questionList.get(pos).getBtnOne();
                        displayNotifQuest(pos + 1);
                    }

                    saveAnswer(NotifCampaignId, questID, btnClicked, questionList.get(pos));
                }
                dialog.dismiss();
            }
        });
        // Same flow as the first button, but the second button's text is recorded as the answer.
        btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageNum <= questionList.size()) {
                    int questID;
                    String btnClicked;
                    if (pageNum == questionList.size()) {
                        questID = questionList.get(pos).getQuestId();
                        btnClicked = questionList.get(pos).getBtnTwo();
                    } else {
                        questID = questionList.get(pos).getQuestId();
                        btnClicked = questionList.get(pos).getBtnTwo();
                        displayNotifQuest(pos + 1);
                    }

                    saveAnswer(NotifCampaignId, questID, btnClicked, questionList.get(pos));
                }
                dialog.dismiss();
            }
        });
        // A transparent window background means only the layout's own background is drawn, without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Set after show(); the width is 90% of the screen, for example 1080 px gives 972 px, and
        // the height follows the content.
        dialog.getWindow().setLayout((int) (AppUtils.getScreenWidth(this) * 0.9),
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Each call adds exactly one entry to answerList and rewrites the stored row with the chosen button text as its answer.
     */
    private void saveAnswer(int campaignId, int questID, String answer, CampaignQuestions campaignQuestionMod) {
        Log.v("QuestAnswered", campaignId + "-" + questID + "-" + answer);

        // One entry per tap; answering the same question twice would count twice toward the total.
        NotificationAnswer ansPack = new NotificationAnswer();
        ansPack.setCampId(campaignId);
        ansPack.setQuestId(questID);
        ansPack.setAnswer(answer);
        answerList.add(ansPack);

        String questText = campaignQuestionMod.getQuest();
        String btnOne = campaignQuestionMod.getBtnOne();
        String btnTwo = campaignQuestionMod.getBtnTwo();
        // A new row is built from the original question's fields with only the answer replaced,
        // then written over the stored one.
        CampaignQuestions campaignQuestions = new CampaignQuestions(campaignId, questID, questText, btnOne, btnTwo, answer);
        // The update outcome is only logged; a failed write still counts toward answerList.
        campaignQuestQuery.updateQuest(campaignQuestions, new QueryResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Log.v("LocalQuest_updateQuest", String.valueOf(aBoolean));
            }

            @Override
            public void onFailure(String error) {
                Log.v("LocalQuest_updateQuest", "message");
            }
        });

        // When the count reaches the number of questions, for example the 3rd answer out of 3,
        // getNotifLocal rereads the rows and submits them.
        if (answerList.size() == questionList.size()) {
            getNotifLocal();
        }

        Log.v("AnswerList", campaignQuestions.toString());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a denied location request matters here: it ends in an uncaught RuntimeException. An
        // empty grantResults, as when the request is interrupted, does not throw.
        if (requestCode == REQUEST_CODE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException("Location services are required in order to " +
                        "connect to a reader.");
            }
        }
    }

    /**
     * Static, so the list outlives this activity and other classes can read it; each response
     * empties it before parsing.
     */
    public static ArrayList<HashMap<String, String>> articlesListArrayList = new ArrayList<>();

    /**
     * Posts to the articles service and, when the reply carries a list, fills
     * articlesListArrayList and attaches a new ArticlesAdapter. Offline, it shows a toast and
     * sends nothing.
     */
    private void getArticlesList() {
        if (AppUtils.isNetworkAvailable(this)) {
            queue = Volley.newRequestQueue(this);
            Log.v("ticketsListURL", "= " + AppUtils.ARTICLES_LIST_SERVICE);
            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    AppUtils.ARTICLES_LIST_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The progress dialog is dismissed first, so it closes for every
                                // reply that arrives, whatever its code.
                                dismissPb();
                                articlesListArrayList.clear();
                                JSONObject jsonObject = new JSONObject(response);
                                Log.v("articleslistResponse", "= " + jsonObject.toString());
                                int errorCode = jsonObject.getInt("error_code");
                                // Only error_code 14 is treated as carrying article_list; with any
                                // other code the "error" text is shown and the list stays empty.
                                if (errorCode == 14) {
                                    JSONArray jsonArray_article = jsonObject.getJSONArray("article_list");
                                    for (int i = 0; i < jsonArray_article.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray_article.getJSONObject(i);
                                        HashMap<String, String> article = new HashMap<String, String>();
                                        article.put("title", jsonObject1.getString("title"));
                                        article.put("description", jsonObject1.getString("description"));
                                        article.put("button_name", jsonObject1.getString("button_name"));
                                        article.put("button_link", jsonObject1.getString("button_link"));
                                        article.put("headline_image", jsonObject1.getString("headline_image"));
                                        article.put("main_image", jsonObject1.getString("main_image"));
                                        articlesListArrayList.add(article);
                                    }
                                    // A new adapter is attached on each successful reply rather
                                    // than refreshing an existing one.
                                    articlesAdapter = new ArticlesAdapter(BottomBarActivity.this);
                                    articals_rv.setAdapter(articlesAdapter);
                                    articlesAdapter.notifyDataSetChanged();
                                    Toast.makeText(BottomBarActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(BottomBarActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            System.out.println("response" + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    System.out.println("params" + params);
                    return params;
                }
            };
            // Each attempt waits up to 10000 ms, with Volley's default retry count and backoff
            // multiplier.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(postRequest);
        } else {
            Toast.makeText(this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the image slider with four remote images, each captioned with its key, and sets its
     * transition, indicator and timing.
     */
    private void slidersMethod() {
        //Slider
        HashMap<String, String> url_maps = new HashMap<String, String>();
        url_maps.put("1", "https://images.sample-host.example/assets/images/gallery/1-33--gCQxYf1ivd.png");
        url_maps.put("2", "https://images.sample-host.example/assets/images/gallery/1-37--d9i73slowM.png");
        url_maps.put("3", "https://images.sample-host.example/assets/images/gallery/1-37--ZLDwJ2rkmt.png");
        url_maps.put("4", "https://images.sample-host.example/assets/images/gallery/1-37--yH8bjNtTR7.png");

        HashMap<String, Integer> file_maps = new HashMap<String, Integer>();
        file_maps.put("Hannibal", R.drawable.app_icon);
        file_maps.put("Big Bang Theory", R.drawable.app_icon);
        file_maps.put("House of Cards", R.drawable.app_icon);
        file_maps.put("Game of Thrones", R.drawable.app_icon);

        // HashMap key order is unspecified, so the slides may not appear in the order 1 to 4.
        for (String name : url_maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(BottomBarActivity.this);
            textSliderView
                    .description(name)
                    .image(url_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(BottomBarActivity.this);

            //add your extra information
            textSliderView.bundle(new Bundle());
            // The "extra" value holds the slide's key, which onSliderClick reads back.
            textSliderView.getBundle()
                    .putString("extra", name);

            mDemoSlider.addSlider(textSliderView);
        }
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays for 4000 ms, that is 4 seconds, before the slider moves on.
        mDemoSlider.setDuration(4000);
        // Registers this activity, so the slider's page changes reach onPageSelected further down,
        // which only logs them.
        mDemoSlider.addOnPageChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the token upload loop started by updateDeviceId.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Shows the key stored in the slide's bundle, for example "3".
        Toast.makeText(this, slider.getBundle().get("extra") + "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d("Slider Demo", "Page Changed: " + position);
    }

    /**
     * Page order is Home, Shop, Events, Tickets, MemberCards, and these indices 0 to 4 are the
     * positions the bottom bar listener passes to setCurrentItem.
     */
    private void setupViewPager(ViewPager viewPager) {
        BottomBarActivity.ViewPagerAdapter adapter = new BottomBarActivity.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new HomeFragment());
        ShopFragment.newInstance();
        adapter.addFragment(new ShopFragment());
        EventsFragment.newInstance();
        adapter.addFragment(new EventsFragment());
        adapter.addFragment(new TicketsFragment());
        adapter.addFragment(new MemberCardsFragment());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // This method will be invoked when the current page is scrolled
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Called when a new page becomes selected.
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Holds the page fragments in insertion order; addFragment must be called for each page before
     * the adapter is set on the pager.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            // With this behavior only the visible page's fragment reaches the resumed state, while
            // other loaded pages stay started.
            super(manager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added for that index, so the pager reuses the same fragment
            // objects rather than building new ones.
            return mFragmentList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // The inherited result keeps existing pages in place when the data set changes.
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }


        /**
         * The list index becomes the page index, so the order of these calls sets the page order.
         */
        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }

    }

    ViewPager viewPager;
    BubbleNavigationLinearView bubbleNavigationLinearView;

    /**
     * Marked active in onCreate according to the launch position.
     */
    BubbleToggleView l_item_home;
    BubbleToggleView l_item_shop;
    BubbleToggleView l_item_search;
    BubbleToggleView l_item_profile_list;
    BubbleToggleView l_item_notification;

    /**
     * Styles and fills the drawer header, routes drawer menu taps, and connects the hamburger
     * toggle to the action bar; it needs the support action bar from onCreate.
     */
    private void populateNavigationDrawer() {
        drawerLayout = findViewById(R.id.drawer);
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setItemIconTintList(null); //To disable default icon tint of drawer
        // The session theme code must be a color string Color.parseColor accepts; otherwise it
        // throws IllegalArgumentException.
        navigationView.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));

        View headerView = navigationView.getHeaderView(0);
        navigationView.getMenu();
        headerView.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));

        tv_user_fullname = headerView.findViewById(R.id.tv_user_fullname);
        String user_first_name = sessionManager.getFirstName();
        String user_last_name = sessionManager.getLastName();
        String user_email = sessionManager.getEmail();
        // The header shows the full name on one line and the e-mail on the next, for example
        // "First Last" above the address.
        tv_user_fullname.setText(user_first_name + " " + user_last_name + "\n" + user_email);


        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // This method will trigger on item Click of navigation menu

                //Checking if the item is in checked state or not, if not make it in checked state
                if (menuItem.isChecked()) menuItem.setChecked(false);
                else menuItem.setChecked(true);

                //Handles item selection
                drawerLayout.closeDrawers();

                // Every case closes the drawer before acting and returns true, marking the tap as
                // handled.
                switch (menuItem.getItemId()) {
                    case R.id.drawer_videos:
                        Intent videoGalery = new Intent(BottomBarActivity.this, VideoGalleryActivity.class);
                        startActivity(videoGalery);
                        return true;

                    case R.id.drawer_gallery:
                        Intent imageActivity = new Intent(BottomBarActivity.this, ImageGalleryActivity.class);
                        startActivity(imageActivity);
                        return true;

                    case R.id.drawer_staff_card:
                        Intent intentStaffCard = new Intent(BottomBarActivity.this, MemberCardActivity.class);
                        // Passed as the string "1", not a boolean, for MemberCardActivity to read.
                        intentStaffCard.putExtra("isFromStaff", "1");
                        startActivity(intentStaffCard);
                        return true;

                    case R.id.drawer_race_card:
                        Intent intentRaceCard = new Intent(BottomBarActivity.this, RaceCardActivity.class);
                        startActivity(intentRaceCard);
                        return true;

                    case R.id.drawer_maps:
                        Intent intentMaps = new Intent(BottomBarActivity.this, MapsActivity.class);
                        startActivity(intentMaps);
                        return true;

                    case R.id.drawer_profile:
                        Intent intentProfile = new Intent(BottomBarActivity.this, UserProfileActivity.class);
                        startActivity(intentProfile);
                        return true;

                    case R.id.drawer_aboutus:
                        Intent intentAboutus = new Intent(BottomBarActivity.this, AboutUsActivity.class);
                        startActivity(intentAboutus);
                        return true;

                    case R.id.drawer_privacy_policy:
                        Intent intentPrivacyPolicy = new Intent(BottomBarActivity.this, PrivacyPolicyActivity.class);
                        startActivity(intentPrivacyPolicy);
                        return true;

                    case R.id.drawer_logout:
                        // Logout clears the session parts one by one: fingerprint login is set to
                        // "Disabled", and the login, token, answer pack and selected seat are
                        // deleted.
                        sessionManager.setFingerprintLogin("Disabled");
                        sessionManager.deleteLogin();
                        sessionManager.deleteToken();
                        sessionManager.deleteAnsPack();
                        sessionManager.deleteSelectedSeat();

                        // deleteInstanceId is a blocking call that may throw IOException, so it
                        // runs on its own thread; a failure is only printed.
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FirebaseInstanceId.getInstance().deleteInstanceId();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        t.start();

                        Intent logOutIntent = new Intent(BottomBarActivity.this, SplashActivity.class);
                        startActivity(logOutIntent);
                        // finish() takes this activity off the back stack, so Back from the splash
                        // screen does not return to it.
                        finish();

                        return true;

                    case R.id.drawer_events:
                        Intent eventsList = new Intent(BottomBarActivity.this, EventsListActivity.class);
                        startActivity(eventsList);
                        return true;

                    case R.id.drawer_news:
                        Intent newsIntent = new Intent(BottomBarActivity.this, NewsActivity.class);
                        startActivity(newsIntent);
                        return true;

                    case R.id.drawermenuOrders:
                        Intent intent = new Intent(BottomBarActivity.this, OrderHistory.class);
                        startActivity(intent);
                        return true;

                    default:
                        // Any menu id not listed above only shows a toast.
                        Toast.makeText(getApplicationContext(), "Somethings Wrong", Toast.LENGTH_SHORT).show();
                        return true;
                }
            }
        });
        // Initializing Drawer Layout and ActionBarToggle
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Code here will be triggered once the drawer closes as we don't want anything to happen so we leave this blank
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Code here will be triggered once the drawer open as we don't want anything to happen so we leave this blank

                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
        actionBarDrawerToggle.syncState();

        // Without the home button shown, the hamburger icon would have nowhere to appear.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first Back press; only a closed drawer lets Back leave the
        // screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            // After the normal Back handling, the launcher home screen is started in a new task,
            // so the app goes to the background.
            Intent a = new Intent(Intent.ACTION_MAIN);
            a.addCategory(Intent.CATEGORY_HOME);
            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(a);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap to open or close the drawer; any other item goes
        // to the default handling.
        if (actionBarDrawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }


    public void dismissPb() {
        // Dismisses the progress dialog held statically in TTUtils; getArticlesList calls this
        // when a reply arrives.
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        // Opens the progress dialog through TTUtils with this activity as its context.
        TTUtils.showProgressDialog(this, true);
    }

    public void showToast(String msg) {
        // A short toast with the given text, for callers that only have this activity.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


}
