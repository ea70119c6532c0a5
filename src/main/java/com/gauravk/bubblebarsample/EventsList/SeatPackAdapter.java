/*
 * Lists seat packages. Each row shows a package name over a nested RecyclerView of its seats,
 * built with SeatPackageAdapter. The outer adapter acts as the click listener for every inner
 * adapter: a tapped seat's SeatDetailModel is pushed into the activity-scoped PackageSeatVM, and
 * observers of getSeatDetail receive it there.
 */
package com.gauravk.bubblebarsample.EventsList;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.model.PackageSeatModel;
import com.gauravk.bubblebarsample.model.SeatDetailModel;

import java.util.ArrayList;
import java.util.List;

public class SeatPackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SeatPackageAdapter.OnItemClickListener {
    List<PackageSeatModel> packageSeatModelList = new ArrayList<>();
    Context context;
    SeatPackageAdapter seatPackageAdapter;
    /**
     * Fetched from the activity on each bind, so onItemClick needs at least one row to have been
     * bound. Every fetch returns the same instance for that activity.
     */
    PackageSeatVM packageSeatVM;
    public SeatPackAdapter(Context context, List<PackageSeatModel> packageSeatModelList) {
        this.context = context;
        this.packageSeatModelList = packageSeatModelList;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_seat_package, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        // The cast needs the adapter's context to be a FragmentActivity; any other context throws
        // ClassCastException.
        packageSeatVM = ViewModelProviders.of((FragmentActivity) context).get(PackageSeatVM.class);
        myHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        PackageSeatModel packageSeatModel=packageSeatModelList.get(position);
        myHolder.tvHeader.setText(packageSeatModel.getPackageName());
        // A new inner adapter and layout manager are made on every bind, and the field keeps only
        // the latest adapter.
        seatPackageAdapter = new SeatPackageAdapter(context, packageSeatModel.getSeatDetailModelList(),this);
        myHolder.recyclerView.setAdapter(seatPackageAdapter);

    }

    @Override
    public int getItemCount() {
        Log.v("onValueChange",String.valueOf(packageSeatModelList.size()));
        return packageSeatModelList.size();
    }

    @Override
    public void onItemClick(SeatDetailModel seatDetailModel) {
        packageSeatVM.setSeatDetail(seatDetailModel);

    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each row its own type, so RecyclerView never
        // reuses a holder across positions. For example, a holder made for row 2 can only be
        // rebound to row 2.
        return position;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView tvHeader;
        RecyclerView recyclerView;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tvHeader);
            recyclerView = itemView.findViewById(R.id.recyclerView);
        }
    }
}
