/*
 * Shows chat users as cards with a name, a round photo and a checkbox, and keeps
 * FirebaseChattingMainFragment.selectedUserList and its actionButtonCreateGroupChat in step with
 * those checkboxes. The user list, context and image loader are static, so every adapter instance
 * and every holder share them. Each new holder rebuilds the loader. Binding relies on a holder
 * already existing, which holds because RecyclerView calls onCreateViewHolder before
 * onBindViewHolder. A tap on a card flips its checkbox, and the checkbox listener then adds or
 * removes that user.
 */
package com.quaverix.rcog.activity;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.util.ImageLoaderRound;

import java.util.List;

public class FirebaseChattingUserAdapter extends RecyclerView.Adapter<FirebaseChattingUserAdapter.ViewHolder>{

    /**
     * Static, so building a second adapter replaces the list that every existing holder reads
     * through getAdapterPosition.
     */
    private static List<LocalVariable.firebaseUserClass> mUserObjs;
    private static Context mContext;
    private static ImageLoaderRound imageLoader;
    FirebaseChattingUserAdapter(List<LocalVariable.firebaseUserClass> firebaseUserObjs) {

        mUserObjs = firebaseUserObjs;

    }

    @Override
    public int getItemCount() {
        return (null != mUserObjs ? mUserObjs.size() : 0);
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.pop_contact_cv, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder personalViewHolder, int i) {

        personalViewHolder.contactName.setText(mUserObjs.get(i).full_name);
        // A recycled row shows this user's own choice.
        personalViewHolder.checkBox.setChecked(FirebaseChattingMainFragment.selectedUserList.contains(mUserObjs.get(i)));
        // The default icon is set before any photo load, so a recycled row does not keep the
        // previous user's picture when this user has none.
        personalViewHolder.imageViewIcon.setImageResource(R.drawable.contact_name);
        // A photo URL stored as the literal text "null" is treated like a missing one and leaves
        // the default icon in place.
        if(mUserObjs.get(i).photo_URL != null && !"null".equals(mUserObjs.get(i).photo_URL))
            imageLoader.DisplayImage(mUserObjs.get(i).photo_URL, personalViewHolder.imageViewIcon, 100);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {

        super.onViewAttachedToWindow(holder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView contactName;
        final CardView cardView;
        final ImageView imageViewIcon;
        final CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext().getApplicationContext();
            imageLoader = new ImageLoaderRound(mContext.getApplicationContext());
            contactName = (TextView) itemView.findViewById(R.id.QB_pop_contact_name);
            cardView = (CardView) itemView.findViewById(R.id.QB_pop_contact_cv);
            imageViewIcon = (ImageView) itemView.findViewById(R.id.QB_pop_contact_icon);
            checkBox = (CheckBox) itemView.findViewById(R.id.QB_pop_checkbox);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(checkBox.isChecked()){
                        // The contains check keeps the shared selection list free of duplicates if
                        // the same user is checked again.
                        if(!FirebaseChattingMainFragment.selectedUserList.contains(mUserObjs.get(getAdapterPosition())))
                            FirebaseChattingMainFragment.selectedUserList.add(mUserObjs.get(getAdapterPosition()));
                        FirebaseChattingMainFragment.actionButtonCreateGroupChat.setEnabled(true);
                    } else {
                        if(FirebaseChattingMainFragment.selectedUserList.contains(mUserObjs.get(getAdapterPosition()))){
                            FirebaseChattingMainFragment.selectedUserList.remove(mUserObjs.get(getAdapterPosition()));
                        }
                        // The group-chat button is turned off only once the last selected user is
                        // removed, and any checked box turns it back on.
                        if(FirebaseChattingMainFragment.selectedUserList.size() == 0)
                            FirebaseChattingMainFragment.actionButtonCreateGroupChat.setEnabled(false);
                    }
                }


            });

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Changing the checkbox here fires its change listener, so card taps and box
                    // taps share one selection path.
                    if(checkBox.isChecked())
                        checkBox.setChecked(false);
                    else
                        checkBox.setChecked(true);
                }
            });
        }
    }
}
