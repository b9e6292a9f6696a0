/*
 * Lists chat groups by title in a RecyclerView. The constructor stores the group list in a static
 * field that getItemCount and onBindViewHolder read, and each row is a card built by
 * MainViewHolder.
 */
package com.quaverix.rcog.activity;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.util.List;

public class FirebaseChattingMainAdapter extends RecyclerView.Adapter<FirebaseChattingMainAdapter.MainViewHolder> {

    /**
     * Static, so every instance shares one list, and each new adapter replaces the list used by
     * all earlier ones.
     */
    private static List<LocalVariable.firebaseGroupClass> mGroupObjs;

    FirebaseChattingMainAdapter(List<LocalVariable.firebaseGroupClass> mGroupObjs){
        FirebaseChattingMainAdapter.mGroupObjs = mGroupObjs;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return mGroupObjs!=null? mGroupObjs.size() : 0;
    }


    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.firebase_chatting_main_adapter, parent, false);
        MainViewHolder pvh=new MainViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        // Each row shows only the group's title, taken from the list at the same position.
        holder.groupName.setText(mGroupObjs.get(position).group_title);
    }

    @Override
    public void onViewAttachedToWindow(MainViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    public static class MainViewHolder extends RecyclerView.ViewHolder{

        final TextView groupName;
        final CardView cardView;

        public MainViewHolder(View itemView) {
            super(itemView);
            groupName = (TextView) itemView.findViewById(R.id.firebase_chatting_main_group_title);
            cardView = (CardView) itemView.findViewById(R.id.firebase_chatting_main_card_view);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

    }
}
