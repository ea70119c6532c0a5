/*
 * Binds a grid of seats to a RecyclerView. Each seat is coloured from its own fill, or from the
 * legend entry whose name matches its restriction, and full or restricted seats are greyed out or
 * disabled. A tap is checked against the signed-in user's type and membership from SessionManager
 * before updateSeat toggles the seat between the "selected" legend colour and its base colour.
 * Each toggle is reported to the OnItemClickListener with status "" on select or "removed" on
 * deselect, so the caller keeps the running selection. The seat model's selected flag is only read
 * here, when a row is bound.
 */
package com.gauravk.bubblebarsample.EventsList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.model.SeatDetailModel;
import com.gauravk.bubblebarsample.model.SeatLegendModel;

import java.util.ArrayList;
import java.util.List;

public class SeatPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    OnItemClickListener onItemClickListener;
    List<SeatDetailModel> seatDetailModelList = new ArrayList<>();
    List<SeatLegendModel> seatLegendModelList = new ArrayList<>();
    /**
     * Replaced on every bind; the click handlers read this field at tap time, so they use the most
     * recently created instance.
     */
    SessionManager sessionManager;

    public interface OnItemClickListener {
        /**
         * status is "" when the seat becomes selected and "removed" when it is deselected.
         */
        void onItemClick(SeatDetailModel seatDetailModel,String status);
    }

    public SeatPickerAdapter(Context context, List<SeatDetailModel> seatDetailModels, List<SeatLegendModel> seatLegendModelList,OnItemClickListener onItemClickListener) {
        this.context = context;
        this.seatDetailModelList = seatDetailModels;
        this.seatLegendModelList = seatLegendModelList;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_seat_picker, viewGroup, false);
        return new MyHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final SeatDetailModel seatDetailModel = seatDetailModelList.get(position);
        final MyHolder myHolder = (MyHolder) holder;
        sessionManager = new SessionManager(context);
        // The colouring below runs once per legend entry; with an empty legend list no background
        // is set and the full-seat check is skipped.
        for (SeatLegendModel seatLegendModel : seatLegendModelList) {
            if (seatDetailModel.getRestriction().equalsIgnoreCase("")) {
                // A four-character fill such as "#abc" is padded to "#abc000" so Color.parseColor
                // receives six hex digits.
                if (seatDetailModel.getOrigFill().length()==4){
                    myHolder.tvSeat.setBackgroundColor(Color.parseColor(seatDetailModel.getOrigFill()+"000"));
                } else
                myHolder.tvSeat.setBackgroundColor(Color.parseColor(seatDetailModel.getOrigFill()));
            } else {
                if (seatDetailModel.getRestriction().equalsIgnoreCase(seatLegendModel.getName())) {
                    myHolder.tvSeat.setBackgroundColor(Color.parseColor(seatLegendModel.getColor()));
                }
            }
            // Sold out or fully reserved seats are greyed out and cannot be picked
            if ((seatDetailModel.getReserved() >= seatDetailModel.getCapacity()) || (seatDetailModel.getSold() >= seatDetailModel.getCapacity())){
                // This follows the colour step in every pass, so a full seat ends up grey
                // whichever legend entry matched; for example capacity 10 with sold 10 greys it
                // even when reserved is 0.
                myHolder.tvSeat.setBackgroundColor(context.getResources().getColor(R.color.grey_picker));
                myHolder.tvSeat.setEnabled(false);
            }
        }
        // These restrictions disable the seat but keep their legend colour; a disabled view does
        // not fire the click listener set below.
        if (seatDetailModel.getRestriction().equalsIgnoreCase("blocked")||
                seatDetailModel.getRestriction().equalsIgnoreCase("not_available")||seatDetailModel.getRestriction().equalsIgnoreCase("reserved")
        ||seatDetailModel.getRestriction().equalsIgnoreCase("disabled_seating")){
            myHolder.tvSeat.setEnabled(false);
        }

        // Re-applies a stored selection when the view is bound: the seat is painted in the
        // "selected" legend colour without reporting it to the listener again.
        if(seatDetailModel.isSelected()) {
            Log.v("getSeat_name",seatDetailModel.getSeat_name());
            for (SeatLegendModel seatLegendModel : seatLegendModelList) {
                if (seatLegendModel.getName().equalsIgnoreCase("selected")) myHolder.tvSeat.setBackgroundColor(Color.parseColor(seatLegendModel.getColor()));
            }
        }
        myHolder.tvSeat.setText(seatDetailModel.getSeat_num());
        myHolder.tvSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // admin_only needs user type Admin and members_only needs a nonzero membership
                // value; otherwise a toast explains why and the seat is left as it is.
                if (seatDetailModel.getRestriction().equalsIgnoreCase("admin_only")){
                    if (!(sessionManager.getUserType().equalsIgnoreCase("Admin"))){
                        Toast.makeText(context,"This seat is only available through the box office.",Toast.LENGTH_SHORT).show();
                    } else
                        updateSeat(seatDetailModel, myHolder);
                } else if (seatDetailModel.getRestriction().equalsIgnoreCase("members_only")) {
                    // getIsMember is parsed as an integer, so it must hold a number such as "0" or
                    // "1".
                    if ((Integer.parseInt(sessionManager.getIsMember())==0)) {

                        Toast.makeText(context,"This seat is only available for members.",Toast.LENGTH_SHORT).show();
                    } else
                        updateSeat(seatDetailModel, myHolder);
                } else {
                    updateSeat(seatDetailModel, myHolder);
                }
            }
        });

    }

    // Toggles the seat between its "selected" legend colour and its original colour
    private void updateSeat(SeatDetailModel seatDetailModel, MyHolder myHolder) {
        // The current colour is read back from the view: opaque red 0xFFFF0000 becomes "ffff0000",
        // dropping the two alpha digits gives "#ff0000", and that is compared with the legend
        // colour ignoring case. The cast expects the ColorDrawable that setBackgroundColor leaves
        // on the view.
        final String hexColor = "#"+Integer.toHexString(((ColorDrawable) myHolder.tvSeat.getBackground()).getColor()).substring(2);
        Log.v("hexColor",hexColor);
        for (SeatLegendModel seatLegendModel : seatLegendModelList) {
            if (seatLegendModel.getName().equalsIgnoreCase("selected")) {
                // Already in the selected colour: restore the base colour the same way
                // onBindViewHolder does, then report the removal.
                if (seatLegendModel.getColor().equalsIgnoreCase(hexColor)) {
                    for (SeatLegendModel seatModel : seatLegendModelList) {
                        if (seatDetailModel.getRestriction().equalsIgnoreCase("")) {
                            if (seatDetailModel.getOrigFill().length()==4){
                                myHolder.tvSeat.setBackgroundColor(Color.parseColor(seatDetailModel.getOrigFill()+"000"));
                            } else
                            myHolder.tvSeat.setBackgroundColor(Color.parseColor(seatDetailModel.getOrigFill()));
                        } else {

                            if (seatDetailModel.getRestriction().equalsIgnoreCase(seatModel.getName())) {
                                myHolder.tvSeat.setBackgroundColor(Color.parseColor(seatModel.getColor()));

                            }
                        }
                    }

                    onItemClickListener.onItemClick(seatDetailModel,"removed");
                } else {
                    // Not yet selected: paint it in the selected colour and report a selection
                    // with an empty status.
                    myHolder.tvSeat.setBackgroundColor(Color.parseColor(seatLegendModel.getColor()));
                    onItemClickListener.onItemClick(seatDetailModel,"");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return seatDetailModelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView only reuses a
        // holder for the same position.
        return position;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView tvSeat;

        public MyHolder(@NonNull View itemView) {
            super(itemView);

            tvSeat = itemView.findViewById(R.id.tvSeat);
        }
    }
}
