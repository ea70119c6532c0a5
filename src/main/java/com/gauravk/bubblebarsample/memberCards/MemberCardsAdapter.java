/*
 * Shows each member card held in MemberCardsFragment.memberCardsArrayList as a list row, and opens
 * MemberCardActivity for the tapped card. The adapter keeps no data of its own: getItemCount and
 * onBindViewHolder both read that static list of string maps, so the fragment must fill it and
 * notify the adapter before any rows appear. onCreateViewHolder inflates member_card_row_cell, and
 * the view holder caches its text views and the clickable card layout. onBindViewHolder colors the
 * texts with the session's theme text color and fills them from the map at that position.
 */
package com.gauravk.bubblebarsample.memberCards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.fragment.MemberCardsFragment;
import com.gauravk.bubblebarsample.memberCards.MemberCardActivity;

public class MemberCardsAdapter extends RecyclerView.Adapter<MemberCardsAdapter.MemberCardsViewHolder> {

    private Context context;
    /**
     * Recreated on every bind, so the theme text color is read fresh from the session each time a
     * row is shown.
     */
    SessionManager sessionManager;


    public MemberCardsAdapter(Context context) {
        this.context = context;
    }




    @NonNull
    @Override
    public MemberCardsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_card_row_cell, parent, false);
        return new MemberCardsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberCardsViewHolder holder, final int position) {
        sessionManager = new SessionManager(context);

        // getThemeTextCode must return a string that Color.parseColor accepts, such as "#RRGGBB";
        // any other text makes parseColor throw IllegalArgumentException.
        holder.tv_package_name.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        holder.tv_ticket_name.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        holder.tv_seat_name.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));
        holder.tv_scecret_code.setTextColor(Color.parseColor(sessionManager.getThemeTextCode()));

        holder.tv_package_name.setText("Package : " + MemberCardsFragment.memberCardsArrayList.get(position).get("package_name"));


        holder.tv_ticket_name.setText("Item : " + MemberCardsFragment.memberCardsArrayList.get(position).get("item_name"));

        String seat_name = MemberCardsFragment.memberCardsArrayList.get(position).get("seat_name");
        // The seat row is hidden when the value is empty or is the literal text "null". Visibility
        // is set in both branches because a recycled holder keeps whatever state the row it showed
        // before left on it.
        if(seat_name.equals("null") || seat_name.isEmpty()){
            holder.tv_seat_name.setVisibility(View.GONE);
        } else {
        holder.tv_seat_name.setVisibility(View.VISIBLE);
        }
        holder.tv_seat_name.setText("Seat : " +MemberCardsFragment.memberCardsArrayList.get(position).get("seat_name"));

        holder.tv_scecret_code.setText("Card Number : " + MemberCardsFragment.memberCardsArrayList.get(position).get("secret_code"));

        // The listener captures the bind position and reads the list again only when tapped, so it
        // sends the ids stored at that index at tap time.
        holder.card_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String memberCardId = MemberCardsFragment.memberCardsArrayList.get(position).get("member_card_id");
                String memberId = MemberCardsFragment.memberCardsArrayList.get(position).get("member_id");

                Intent intent = new Intent(context, MemberCardActivity.class);
                // MemberCardActivity has to read these same extra keys, "memberCardID" and
                // "memberID".
                intent.putExtra("memberCardID",memberCardId);
                intent.putExtra("memberID",memberId);
                context.startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the static list directly, so changing that list without notifying
        // the adapter leaves the shown rows out of step with it.
        return MemberCardsFragment.memberCardsArrayList.size();
    }

    public class MemberCardsViewHolder  extends RecyclerView.ViewHolder {
        TextView tv_package_name, tv_ticket_name, tv_seat_name, tv_scecret_code;
        ConstraintLayout card_layout;

        public MemberCardsViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_package_name = itemView.findViewById(R.id.tv_package_name);
            tv_seat_name = itemView.findViewById(R.id.tv_seat_name);
            tv_ticket_name = itemView.findViewById(R.id.tv_ticket_name);
            tv_scecret_code = itemView.findViewById(R.id.tv_scecret_code);
            card_layout = itemView.findViewById(R.id.card_layout);
        }
    }
}
