/*
 * Shows one section per ShopPackQuestModel: a header with the package name, tinted with the
 * session's second theme color, above a nested vertical RecyclerView of that package's questions.
 * Each bind builds a fresh QuestionAdapter from the model's packageQuestModelList and attaches it
 * to the inner list. Because getItemViewType returns the position, every row has its own view
 * type, so RecyclerView never reuses a holder from one position at another.
 */
package com.gauravk.bubblebarsample.shopping.cartfunction;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.model.ShopPackQuestModel;

import java.util.ArrayList;
import java.util.List;

public class PackQuestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * The empty list here is replaced in the constructor, which stores the caller's list reference
     * as given.
     */
    List<ShopPackQuestModel> shopPackQuestModelList = new ArrayList<>();
    SessionManager sessionManager;
    /**
     * Holds only the adapter created by the most recent bind; each row's inner RecyclerView keeps
     * its own.
     */
    QuestionAdapter questionAdapter;

    public PackQuestAdapter(Context context, List<ShopPackQuestModel> shopPackQuestModelList) {
        super();
        this.context = context;
        this.shopPackQuestModelList = shopPackQuestModelList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_package_question, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        sessionManager = new SessionManager(context);

        MyHolder myHolder = (MyHolder) holder;

        // A new LinearLayoutManager is set on every bind, which replaces any manager the inner
        // list already had.
        myHolder.recyclerViewQuest.setLayoutManager(new LinearLayoutManager(context));

        ShopPackQuestModel shopPackQuestModel = shopPackQuestModelList.get(position);

        // Color.parseColor throws IllegalArgumentException if the second theme code is not a valid
        // color string.
        myHolder.tvPackageName.setBackgroundColor(Color.parseColor(sessionManager.getSecondThemeCode()));
        myHolder.tvPackageName.setText(shopPackQuestModel.package_name);


        questionAdapter = new QuestionAdapter(context, shopPackQuestModel.packageQuestModelList);
        myHolder.recyclerViewQuest.setAdapter(questionAdapter);
    }

    @Override
    public int getItemCount() {
        return shopPackQuestModelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct type per position means onCreateViewHolder inflates a new row layout for each
        // index that is shown.
        return position;
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        TextView tvPackageName;

        TextView etQuestAns;

        TextView tvQuest;

        RecyclerView recyclerViewQuest;

        public MyHolder(View itemView) {
            super(itemView);
            tvPackageName = itemView.findViewById(R.id.tvPackageName);
            recyclerViewQuest = itemView.findViewById(R.id.recyclerViewQuest);
        }
    }
}
