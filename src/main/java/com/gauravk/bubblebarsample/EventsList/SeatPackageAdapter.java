/*
 * RecyclerView adapter that shows one row per seat. Each row shows the seat number and either the
 * chosen package and price or a "Select a Package" prompt. Row colours come from the
 * SessionManager theme codes. Tapping a row passes that seat to the OnItemClickListener given to
 * the constructor.
 */
package com.gauravk.bubblebarsample.EventsList;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.model.SeatDetailModel;

import java.util.ArrayList;
import java.util.List;

public class SeatPackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this list with the caller's, so the caller must notify the adapter
     * after changing it.
     */
    List<SeatDetailModel> seatDetailModelList = new ArrayList<>();
    Context context;
    OnItemClickListener onItemClickListener;
    SessionManager sessionManager;

    public SeatPackageAdapter(Context context, List<SeatDetailModel> seatDetailModelList, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.seatDetailModelList = seatDetailModelList;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seat_package, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final SeatDetailModel seatDetailModel = seatDetailModelList.get(position);
        MyHolder viewHolder = (MyHolder) holder;

        // A new SessionManager is created on every bind, so theme changes show up on the next
        // bind.
        sessionManager = new SessionManager(context);
        viewHolder.tvSeat.setBackgroundColor(Color.parseColor(sessionManager.getSecondThemeCode()));
        viewHolder.tvSeat.setText(seatDetailModel.getSeat_num());
        // The package name must be non-null; an empty name means no package has been chosen yet.
        if(!seatDetailModel.getPackageName().isEmpty()){
            viewHolder.clHead.setBackgroundColor(Color.parseColor(sessionManager.getThemeCode()));
            viewHolder.tvPackage.setText(seatDetailModel.getPackageName()+"\n£"+seatDetailModel.getPackagePrice());
            viewHolder.tvPackage.setTextColor(Color.WHITE);
        }else{
            viewHolder.clHead.setBackgroundColor(Color.LTGRAY);
            viewHolder.tvPackage.setText("Select a Package");
            viewHolder.tvPackage.setTextColor(Color.BLACK);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seat is captured when the row is bound, so a tap reports the seat shown at
                // that time.
                onItemClickListener.onItemClick(seatDetailModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return seatDetailModelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a row view is never reused for a different
        // position. onCreateViewHolder ignores the type and inflates the same layout for every
        // row.
        return position;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView tvSeat, tvPackage;
        ConstraintLayout clHead;

        public MyHolder(View itemView) {
            super(itemView);
            clHead = itemView.findViewById(R.id.clHead);
            tvSeat = itemView.findViewById(R.id.tvSeat);
            tvPackage = itemView.findViewById(R.id.tvPackage);

        }
    }

    /**
     * Implemented by the adapter's owner to react to a tapped seat.
     */
    public interface OnItemClickListener{
        void onItemClick(SeatDetailModel seatDetailModel);
    }
}
