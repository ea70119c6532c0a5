/*
 * Collects typed answers to the purchased packages' questions, checks them against each question's
 * mandatory flag, and on Next verifies the cart with the server before opening payment. onCreate
 * loads the question sets from the session and the fee strings from the launching intent. When
 * there are no questions, it forwards the fees straight to PaymentActivity and closes. Otherwise,
 * AnswerModels posted to the activity-scoped PackagesAnsM reach an observer that keeps answerSet
 * holding the latest value per field; QuestionAdapter posts one per field on every edit. A Next
 * tap regroups answerSet by package and question into the JSON array answerListArray, validates
 * it, and calls verifyCart, whose callback runs proceedPayment with that array only when
 * error_code is 0.
 */
package com.gauravk.bubblebarsample.shopping.cartfunction;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.api.PostHandler;
import com.gauravk.bubblebarsample.api.RequestCallback;
import com.gauravk.bubblebarsample.model.AnswerListModel;
import com.gauravk.bubblebarsample.model.AnswerModel;
import com.gauravk.bubblebarsample.model.PackageQuestModel;
import com.gauravk.bubblebarsample.model.ShopPackQuestModel;
import com.gauravk.bubblebarsample.shopping.payment.PaymentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageQuestionActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView iv_app_logo;
    Button btnNext;
    RecyclerView recyclerView;
    PackQuestAdapter packQuestAdapter;
    String cartPackageId, cartPackageName;
    private PackagesAnsM packagesAnsM;
    /**
     * Question sets read from the session; they feed the adapter and are walked again by the
     * mandatory check on every Next tap.
     */
    List<ShopPackQuestModel> shopPackQuestModelList = new ArrayList<>();
    List<PackageQuestModel> packageQuestModelList = new ArrayList<>();
    /**
     * Latest AnswerModel per input field, keyed by answerId, placeholder, packageId and
     * packageName; only the observer in onCreate writes it, and each Next tap reads it.
     */
    List<AnswerModel> answerSet = new ArrayList<>();
    List<AnswerListModel> answerListModelList = new ArrayList<>();
    /**
     * Rebuilt by each Next tap and read later by proceedPayment, so payment receives the array
     * from the latest tap.
     */
    JSONArray answerListArray = new JSONArray();
    private SessionManager sessionManager;

    /**
     * Fee and total strings from the launching intent, passed unchanged to PaymentActivity on both
     * the no-question path and proceedPayment.
     */
    private String subTotal = "";
    private String totalOrder = "";
    private String vatfee = "";
    private String included_fee = "";
    private String gateway_fee = "";
    private String custom_package_fee = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_question);
        sessionManager = new SessionManager(PackageQuestionActivity.this);
        shopPackQuestModelList = sessionManager.getPackageAnsQuest();

        // The activity must be launched with extras; a missing key yields null from
        // Bundle.getString, and that null is forwarded as is.
        subTotal = getIntent().getExtras().getString("subTotal");
        totalOrder = getIntent().getExtras().getString("totalOrder");
        vatfee = getIntent().getExtras().getString("vatfee");
        included_fee = getIntent().getExtras().getString("included_fee");
        gateway_fee = getIntent().getExtras().getString("gateway_fee");
        custom_package_fee = getIntent().getExtras().getString("custom_package_fee");

        // setupView runs before the empty check, so the toolbar and adapter are built even when
        // the activity forwards at once.
        setupView();

        Log.v("shopPackQuestModelList", shopPackQuestModelList.toString());

        // No questions to answer: payment opens with the fees but without an answerObject extra,
        // and finish removes this screen so back does not return to it.
        if (shopPackQuestModelList == null || shopPackQuestModelList.size() == 0) {
            shopPackQuestModelList = new ArrayList<>();
            Intent intent = new Intent(this, PaymentActivity.class);
            intent.putExtra("vatfee", vatfee);
            intent.putExtra("included_fee", included_fee);
            intent.putExtra("gateway_fee", gateway_fee);
            intent.putExtra("custom_package_fee", custom_package_fee);
            intent.putExtra("subTotal", subTotal);
            intent.putExtra("totalOrder", totalOrder);
            startActivity(intent);
            finish();
        }

        // ViewModelProviders.of(this) scopes PackagesAnsM to this activity, so code that requests
        // it with this activity as context gets the same instance, and its setAnswers calls reach
        // this observer.
        packagesAnsM = ViewModelProviders.of(this).get(PackagesAnsM.class);
        packagesAnsM.getAnswer().observe(PackageQuestionActivity.this, new Observer<AnswerModel>() {
            @Override
            public void onChanged(AnswerModel answerModel) {
                Log.v("onChanged", answerModel.toString());

                // Replace-then-append: a stored answer with the same field key is dropped and the
                // new one goes to the end. Example: typing A and then AB into field 0 of package 7
                // leaves only the AB entry. questionId is not part of the key.
                if (answerSet.size() == 0) {
                    answerSet.add(answerModel);
                } else {

                    for (int i = 0; i < answerSet.size(); i++) {
                        if (answerSet.get(i).answerId.equals(answerModel.answerId)
                                && answerSet.get(i).placeholder.equals(answerModel.placeholder)
                                && answerSet.get(i).packageId.equals(answerModel.packageId)
                                && answerSet.get(i).packageName.equals(answerModel.packageName)) {
                            answerSet.remove(i);
                        }
                    }
                    answerSet.add(answerModel);
                }

            }
        });

    }

    /**
     * Applies the session's theme colour to the action bar and the Next button, attaches the
     * adapter, and installs the Next handler that does all grouping, JSON building and validation.
     * getThemeCode must return a string Color.parseColor accepts, such as #RRGGBB.
     */
    private void setupView() {

        iv_app_logo = findViewById(R.id.iv_app_logo);
        iv_app_logo.setImageBitmap(AppUtils.appLogoBitmap);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getThemeCode())));

        btnNext = findViewById(R.id.btnNext);
        btnNext.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));


        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        packQuestAdapter = new PackQuestAdapter(PackageQuestionActivity.this, shopPackQuestModelList);
        recyclerView.setAdapter(packQuestAdapter);


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // First pass: buckets answerSet by packageName, keeping answerSet's order inside
                // each bucket.
                Map<String, List<AnswerModel>> answersByPackage = new ConcurrentHashMap<>();

                for (AnswerModel answerModel : answerSet) {
                    List<AnswerModel> list = answersByPackage.get(answerModel.packageName);
                    if (list == null) {
                        list = new ArrayList<>();
                        answersByPackage.put(answerModel.packageName, list);
                    }
                    list.add(answerModel);
                }
                Log.v("answerSet", answersByPackage.toString());

                // Group each package's answers by question id
                Map<String, Map<String, List<AnswerModel>>> answersByPackageAndQuestion = new ConcurrentHashMap<>();
                // result1 is a flag shared across all packages. At 1, the next answer whose
                // question key matches is appended to the current oldList1. A non-matching key met
                // while it is 1 starts a fresh list and drops it to 0. A key containing the
                // answer's question id raises it again.
                int result1 = 1;

                for (Map.Entry<String, List<AnswerModel>> stringListEntry : answersByPackage.entrySet()) {

                    // Restarted for each package. Trace for package P with answers a(q1), b(q1),
                    // c(q2): a finds the map empty and stores q1→[a]. b matches key q1 with the
                    // flag at 1 and joins that list, giving [a,b]. c misses key q1, so a new list
                    // [c] is started and stored under q2.
                    List<AnswerModel> oldList1 = new ArrayList<>();

                    for (AnswerModel answerModel : stringListEntry.getValue()) {
                        Map<String, List<AnswerModel>> answersByQuestion = answersByPackageAndQuestion.get(answerModel.packageName);


                        if (answersByQuestion == null) {
                            // ConcurrentHashMap lets answersByQuestion.put run while
                            // answersByQuestion's entrySet is iterated below. A HashMap would throw
                            // ConcurrentModificationException there.
                            answersByQuestion = new ConcurrentHashMap<>();
                            answersByPackageAndQuestion.put(answerModel.packageName, answersByQuestion);
                        }

                        if (answersByQuestion.size() > 0) {

                            for (Map.Entry<String, List<AnswerModel>> stringListEntry1 : answersByQuestion.entrySet()) {

                                int entryListSize = stringListEntry1.getValue().size();

                                boolean keyMatch = stringListEntry1.getKey().equalsIgnoreCase(answerModel.questionId);

                                if (keyMatch) {

                                    if (result1 == 0) {
                                        // With the flag at 0, the answer joins only when this
                                        // entry's list and oldList1 differ in size. This stops an
                                        // answer being added twice when the iteration reaches the
                                        // entry just stored for it, as with c in the trace above.
                                        if (entryListSize != oldList1.size()) {
                                            oldList1.add(answerModel);
                                            answersByQuestion.put(answerModel.questionId, oldList1);
                                        }

                                    } else {

                                        oldList1.add(answerModel);

                                        answersByQuestion.put(answerModel.questionId, oldList1);

                                    }

                                } else {

                                    if (result1 != 0) {
                                        oldList1 = new ArrayList<>();
                                        result1 = 0;
                                    }

                                    // List.contains compares with AnswerModel.equals.
                                    if (!oldList1.contains(answerModel)) {
                                        oldList1.add(answerModel);
                                        answersByQuestion.put(answerModel.questionId, oldList1);

                                    }
                                }

                                // contains is a substring test on the key, not the
                                // case-insensitive equality used for keyMatch.
                                boolean contains = stringListEntry1.getKey().contains(answerModel.questionId);
                                if (contains) {
                                    result1 = 1;
                                }
                            }
                        } else {
                            // First answer of the package: the map is still empty, so it starts
                            // the first question list.
                            oldList1.add(answerModel);
                            answersByQuestion.put(answerModel.questionId, oldList1);
                        }


                    }

                }
                Log.v("SAMPLE_RESULT", answersByPackageAndQuestion.toString());

                // Produces one AnswerListModel per package and question. get(0) cannot fail,
                // because every list is stored only after an answer was added to it. The list is
                // reassigned on each tap so that an earlier tap's entries are not counted again.
                answerListModelList = new ArrayList<>();
                for (Map.Entry<String, Map<String, List<AnswerModel>>> stringMapEntry : answersByPackageAndQuestion.entrySet()) {

                    for (Map.Entry<String, List<AnswerModel>> stringListEntry : stringMapEntry.getValue().entrySet()) {
                        AnswerListModel answerListModel = new AnswerListModel();
                        answerListModel.answers = stringListEntry.getValue();
                        answerListModel.package_id = stringListEntry.getValue().get(0).packageId;
                        answerListModel.question_id = stringListEntry.getKey();
                        answerListModel.packageName = stringListEntry.getValue().get(0).packageName;
                        answerListModelList.add(answerListModel);

                    }

                }
                Log.v("subsFinal", answerListModelList.toString());


                //Check Duplicate
                List<List<AnswerModel>> collectedAnswerLists = new ArrayList<>();
                List<List<AnswerModel>> distinctAnswerLists = new ArrayList<>();

                // For each package and question, this collects the matching answers from
                // answerSet. The same list reference is added once per answer, and
                // distinctAnswerLists keeps only entries that differ by List.equals. Every
                // collected list ends up non-empty, because each AnswerListModel came from
                // answerSet, so get(0) below is in range.
                for (AnswerListModel answerListModel : answerListModelList) {
                    List<AnswerModel> matchingAnswers = new ArrayList<>();
                    // distinctAnswerLists is reset on every pass but collectedAnswerLists is not,
                    // so the last pass rebuilds it from every list collected. Example: answerSet
                    // holds a and b under q1 and c under q2. Pass one collects [a,b] three times,
                    // pass two adds [c] three times, and distinctAnswerLists ends as [[a,b],[c]].
                    distinctAnswerLists = new ArrayList<>();
                    for (AnswerModel answerModel : answerSet) {
                        if (answerModel.packageId.equals(answerListModel.package_id)
                                && answerModel.questionId.equals(answerListModel.question_id)
                                && answerModel.packageName.equals(answerListModel.packageName)) {
                            matchingAnswers.add(answerModel);
                        }
                        collectedAnswerLists.add(matchingAnswers);
                    }

                    for (int i = 0; i < collectedAnswerLists.size(); i++) {
                        if (!distinctAnswerLists.contains(collectedAnswerLists.get(i))) {
                            distinctAnswerLists.add(collectedAnswerLists.get(i));
                        }
                    }

                }
                Log.v("DUPLICATE_MODEL", distinctAnswerLists.toString());


                List<AnswerListModel> groupedAnswers = new ArrayList<>();

                // matchCount counts matches across all entries and is never reset per entry.
                int matchCount = 0;
                for (AnswerListModel answerListModel : answerListModelList) {

                    AnswerListModel groupedModel = new AnswerListModel();
                    List<List<AnswerModel>> questionAnswerLists = new ArrayList<>();

                    // An entry takes every distinct list whose first answer has its package_id and
                    // question_id; packageName is not compared here.
                    for (int i = 0; i < distinctAnswerLists.size(); i++) {
                        if (answerListModel.package_id.equals(distinctAnswerLists.get(i).get(0).packageId)
                                && answerListModel.question_id.equals(distinctAnswerLists.get(i).get(0).questionId)) {

                            questionAnswerLists.add(distinctAnswerLists.get(i));
                            matchCount++;
                        }
                    }

                    // The first entry is always kept; later ones are kept only while the running
                    // matchCount has not passed the number of distinct lists. In the example, q1
                    // brings matchCount to 1 and is kept as the first entry; q2 brings it to 2,
                    // and 2 ≤ 2 keeps it too.
                    if (groupedAnswers.size() > 0) {

                        if (matchCount <= distinctAnswerLists.size()) {
                            groupedModel.package_id = answerListModel.package_id;
                            groupedModel.question_id = answerListModel.question_id;
                            groupedModel.newList = questionAnswerLists;
                            groupedAnswers.add(groupedModel);
                        }
                    } else {
                        groupedModel.package_id = answerListModel.package_id;
                        groupedModel.question_id = answerListModel.question_id;
                        groupedModel.newList = questionAnswerLists;
                        groupedAnswers.add(groupedModel);
                    }


                }
                Log.v("olololol", groupedAnswers.toString());

                // answerObject wraps the array under answerlist only for the log; payment receives
                // answerListArray itself.
                JSONObject answerObject = new JSONObject();
                answerListArray = new JSONArray();

                try {

                    for (AnswerListModel answerListModel : groupedAnswers) {
                        JSONObject ansListObject = new JSONObject();
                        JSONArray answersArray = new JSONArray();


                        // Each distinct list becomes an inner array of one-key objects mapping
                        // placeholder to text, giving answers such as
                        // [[{"Name":"abc"},{"Size":"L"}]].
                        for (int i = 0; i < answerListModel.newList.size(); i++) {

                            JSONArray answerFields = new JSONArray();

                            for (int i1 = 0; i1 < answerListModel.newList.get(i).size(); i1++) {
                                JSONObject ansObject = new JSONObject();
                                ansObject.put(answerListModel.newList.get(i).get(i1).placeholder,
                                        answerListModel.newList.get(i).get(i1).text);

                                answerFields.put(ansObject);
                            }

                            answersArray.put(answerFields);
                        }

                        ansListObject.put("package_id", answerListModel.package_id);
                        ansListObject.put("question_id", answerListModel.question_id);
                        ansListObject.put("answers", answersArray);

                        answerListArray.put(ansListObject);
                    }

                    answerObject.put("answerlist", answerListArray);

                } catch (JSONException e) {
                    // After a JSONException the tap still goes on to validation, and
                    // answerListArray keeps the objects put before the failure.
                    e.printStackTrace();
                }
                Log.v("PackJSON", answerObject.toString());

                Log.v("SETTER", answerSet.toString());
                Log.v("answerListArray", answerListArray.toString());

                // Typed answers pass if the field is optional (mandatory 0) or holds non-blank
                // text; any other mandatory value fails. A mandatory question with no answer at all
                // (nothing typed in its package's fields) fails too, so with nothing typed yet,
                // every question must be optional. An empty list blocks Next.
                List<Boolean> isMandatoryList = new ArrayList<>();

                if (answerSet.size() > 0) {
                    for (AnswerModel answerModel : answerSet) {
                        if (answerModel.mandatory == 1 && (!answerModel.text.trim().isEmpty())) {
                            isMandatoryList.add(true);
                        } else if (answerModel.mandatory == 0) {
                            isMandatoryList.add(true);
                        } else {
                            isMandatoryList.add(false);
                        }
                    }
                    for (ShopPackQuestModel shopPackQuestModel : shopPackQuestModelList) {
                        for (PackageQuestModel packageQuestModel : shopPackQuestModel.packageQuestModelList) {
                            boolean answered = false;
                            for (AnswerModel answerModel : answerSet) {
                                // The |= keeps answered true once any answer carries this
                                // question's package name and id, whatever its text; empty text on
                                // a mandatory answer is already caught by the per-answer checks
                                // above.
                                answered |= answerModel.packageName.equals(packageQuestModel.package_name)
                                        && answerModel.questionId.equals(packageQuestModel.id);
                            }
                            if (packageQuestModel.is_mandatory == 1 && !answered) {
                                isMandatoryList.add(false);
                            }
                        }
                    }
                } else {

                    for (ShopPackQuestModel shopPackQuestModel : shopPackQuestModelList) {
                        for (PackageQuestModel packageQuestModel : shopPackQuestModel.packageQuestModelList) {
                            if (packageQuestModel.is_mandatory == 0) {
                                isMandatoryList.add(true);
                            } else {
                                isMandatoryList.add(false);
                            }
                        }
                    }
                }



                Log.v("isMandatoryList", isMandatoryList.toString() + " - " + answerSet.size());

                if (isMandatoryList.size() == 0 || isMandatoryList.contains(false)) {
                    Toast.makeText(getApplicationContext(),
                            "Please answer all mandatory fields.", Toast.LENGTH_SHORT).show();
                } else {
                    // Passing validation does not open payment directly; the server's cart check
                    // must report error_code 0 first.
                    verifyCart();
                }

            }


        });
    }

    /**
     * Sends the same fee extras as the no-question path, plus answerListArray serialised as the
     * answerObject string. This activity is not finished, so back returns to the answers.
     */
    private void proceedPayment() {
        Intent intent = new Intent(PackageQuestionActivity.this, PaymentActivity.class);
        intent.putExtra("vatfee", vatfee);
        intent.putExtra("included_fee", included_fee);
        intent.putExtra("gateway_fee", gateway_fee);
        intent.putExtra("custom_package_fee", custom_package_fee);
        intent.putExtra("subTotal", subTotal);
        intent.putExtra("totalOrder", totalOrder);
        intent.putExtra("answerObject", answerListArray.toString());
        startActivity(intent);
    }



    /**
     * Receives the result of the request sent by verifyCart; the object and error paths both
     * dismiss the progress dialog that verifyCart showed.
     */
    RequestCallback verifyCallback = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject object) {
            Log.i("verifyCallback", object.toString());
            TTUtils.progressDialog.dismiss();
            try {
                int error_code = object.getInt("error_code");
                // error is read before error_code is tested, so a response lacking it lands in the
                // catch without opening payment, even when error_code is 0.
                String error = object.getString("error");
                if (error_code == 0) {
                    proceedPayment();
                } else {
                    Toast.makeText(PackageQuestionActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onSuccess(JSONArray array) {

        }

        @Override
        public void onError(String message) {
            TTUtils.progressDialog.dismiss();
            Toast.makeText(PackageQuestionActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Without a connection, only a toast is shown and no request is sent. Otherwise the session's
     * login, name and address fields are posted, and the result arrives in verifyCallback.
     */
    private void verifyCart() {
        if (AppUtils.isNetworkAvailable(this)) {
            TTUtils.showProgressDialog(this, true);
            PostHandler postHandler = new PostHandler();
            postHandler.shopVerifyCart(verifyCallback,
                    sessionManager.getSessionId(),
                    sessionManager.getApiToken(),
                    sessionManager.getEmail(),
                    sessionManager.getFirstName(),
                    sessionManager.getLastName(),
                    sessionManager.getUserCountry(),
                    sessionManager.getUserAddressLine(),
                    sessionManager.getUserCity(),
                    sessionManager.getUserPostcode());

        } else {
            Toast.makeText(PackageQuestionActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in setupView, closes this screen as back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
