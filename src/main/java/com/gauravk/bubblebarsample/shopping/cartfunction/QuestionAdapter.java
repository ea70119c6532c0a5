/*
 * Renders one row per package question: the title, red when mandatory, and one EditText per entry
 * in the question's comma-separated input_fields. Each EditText takes its question id as its view
 * id and a "----" separated tag holding package id, field index, mandatory flag, hint and package
 * name. Every text change walks all EditTexts the adapter has created and posts one AnswerModel
 * per field to the PackagesAnsM of the context activity. That activity's observer keeps the latest
 * answer per field.
 */
package com.gauravk.bubblebarsample.shopping.cartfunction;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.model.AnswerListModel;
import com.gauravk.bubblebarsample.model.AnswerModel;
import com.gauravk.bubblebarsample.model.PackageQuestModel;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<PackageQuestModel> packageQuestModelList = new ArrayList<>();
    EditText et;
    private PackagesAnsM packagesAnsM;
    /**
     * Every EditText this adapter has created, in creation order. It is only appended to, so each
     * change reports the fields of all rows built so far.
     */
    List<EditText> allEds = new ArrayList<>();
    SessionManager sessionManager;
    List<AnswerListModel> answerListModelList = new ArrayList<>();
    List<AnswerModel> answerModelList = new ArrayList<>();

    public QuestionAdapter(Context context,  List<PackageQuestModel> packageQuestModelList) {
        this.context = context;
        this.packageQuestModelList = packageQuestModelList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_question, viewGroup, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

        sessionManager = new SessionManager(context);

        MyHolder myHolder = (MyHolder) holder;

        // The cast requires context to be a FragmentActivity; the provider returns that activity's
        // PackagesAnsM, so answers reach its observer.
        packagesAnsM= ViewModelProviders.of((FragmentActivity) context).get(PackagesAnsM.class);



        PackageQuestModel packageQuestModel = packageQuestModelList.get(i);

        myHolder.tvQuest.setText(packageQuestModel.question_title);
        // Mandatory questions (is_mandatory 1) get a red title.
        if (packageQuestModel.is_mandatory == 1) {
            myHolder.tvQuest.setTextColor(Color.RED);
        }
        String questId = packageQuestModel.id;
        String mandatory = String.valueOf(packageQuestModel.is_mandatory);
        String packId = packageQuestModel.package_id;
        String packName = packageQuestModel.package_name;

        // Split on commas; each piece then has quotes and brackets stripped below, so
        // ["Name","Size"] gives the hints Name and Size.
        String[] fieldSet = packageQuestModel.input_fields.split(",");

        // A holder rebound for its own question keeps the fields it already shows, with their
        // text; one recycled from another question drops that question's fields first. Only the
        // fields it lacks are added.
        View shown = myHolder.llAns.getChildAt(0);
        if (shown != null && (shown.getId() != Integer.parseInt(questId) || !shown.getTag().toString().startsWith(packId + "----"))) {
            myHolder.llAns.removeAllViews();
        }
        // fieldIndex starts at the current child count, so a fresh holder gets indexes 0 to
        // length-1.
        for (  int fieldIndex=myHolder.llAns.getChildCount(); fieldIndex<fieldSet.length; fieldIndex++) {

           et = new EditText(context);
            et.setBackground(context.getResources().getDrawable(R.drawable.default_background_rounded_rect));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8,10,20,10);
            et.setPadding(20,20,20,20);
            et.setLayoutParams(params);


            String hint = fieldSet[fieldIndex].replace("\"", "").replace("[", "").replace("]", "").replace(",", "");

            // dummy_field shows no hint, but the tag still records dummy_field as the placeholder
            // sent with its answer.
            if (hint.equalsIgnoreCase("dummy_field")) {
                et.setHint("");
            } else {
                et.setHint(hint);
            }

            // Example: package 7, field 0, mandatory 1, hint Name and package Gold give
            // 7----0----1----Name----Gold, which afterTextChanged splits back into five parts.
            et.setTag(packId + "----" + fieldIndex + "----" + mandatory + "----" +hint + "----" + packName);
            // questId must parse as an int. The view id is read back as questionId and compared by
            // the rebind check above.
            et.setId(Integer.parseInt(questId));
            if(et.getParent() == null){
                myHolder.llAns.addView(et);
            }

            allEds.add(et);

            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {


                   // Every change re-posts all fields, not just the edited one, so answerSet also
                   // gains empty-text entries for fields never typed in.
                   for (int i=0; i<allEds.size(); i++){

                       String answer = allEds.get(i).getText().toString();
                       String placeholder = allEds.get(i).getHint().toString();
                       String questId = String.valueOf(allEds.get(i).getId());
                       String tags[] = allEds.get(i).getTag().toString().split("----");
                       String packageId = tags[0];
                       // answerId is the field's index within its question, taken from the tag.
                       String answerId = tags[1];
                       String mandSt = tags[2];
                       String pHold = tags[3];
                       String packNm = tags[4];

                       AnswerModel answerModel = new AnswerModel();
                       answerModel.answerId = answerId;
                       answerModel.text = answer;
                       answerModel.placeholder = pHold;
                       answerModel.packageId = packageId;
                       answerModel.questionId = questId;
                       answerModel.packageName = packNm;
                       answerModel.mandatory = Integer.parseInt(mandSt);

                       packagesAnsM.setAnswers(answerModel);

                   }
                }
            });

        }


    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView pools and reuses holders separately
        // per position.
        return position;
    }

    @Override
    public int getItemCount() {
        return packageQuestModelList.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        TextView tvQuest, etQuestAns;
        LinearLayout llAns;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            tvQuest = itemView.findViewById(R.id.tvQuest);
            llAns = itemView.findViewById(R.id.llAns);
        }
    }
}
