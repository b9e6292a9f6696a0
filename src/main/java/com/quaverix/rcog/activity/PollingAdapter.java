/*
 * Shows each poll as a card with a round badge coloured by status, its title and a private marker
 * when it has an access code. Tapping a card opens PollingDetailFragment in the host's
 * event_detail_fragment_container, either at once or, for coded polls, after a dialog accepts the
 * exact code. The event and attendee ids are static, so every holder sends whatever the most
 * recently built adapter stored. animateTo reshapes the adapter's own list into a new one by
 * removals, then additions, then moves, notifying RecyclerView at each step.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.util.ArrayList;
import java.util.List;

class PollingAdapter extends RecyclerView.Adapter<PollingAdapter.PollingViewHolder> {

    /**
     * Static and shared by all instances: each constructor call overwrites them, and click
     * handlers read them at tap time, not at bind time.
     */
    private static String selectedEventId;
    private static String selectedAttendeeId;
    private Activity activity;
    /**
     * The adapter's private copy; view holders get this same reference, so getAdapterPosition
     * indexes into it.
     */
    private List<LocalVariable.pollingObj> mPollingObjs;

    private static List<LocalVariable.pollingObj> originalObjs;

    @Override
    public int getItemCount() {
        return (mPollingObjs != null) ? mPollingObjs.size() : 0;
    }

    PollingAdapter(List<LocalVariable.pollingObj> pollingObjs, String eventId, String attendeeId, Activity activity) {
        // Copying lets the fragment keep its full list while search filtering edits only this one.
        mPollingObjs = new ArrayList<>(pollingObjs);
        selectedAttendeeId = attendeeId;
        selectedEventId = eventId;
        this.activity = activity;
    }


    static class PollingViewHolder extends RecyclerView.ViewHolder {
        final TextView pollingTitle;
        final ImageView pollingImage;
        final TextView pollingPrivate;
        final CardView cardView;
        final Context mContext;

        /**
         * Keeps the shared list rather than a bound item, so a click looks up whatever sits at the
         * holder's current position, which stays right after animateTo removes or moves rows.
         */
        PollingViewHolder(View itemView, final List<LocalVariable.pollingObj> mPollingObjs, final Activity activity) {
            super(itemView);
            mContext = itemView.getContext();

            pollingTitle = (TextView) itemView.findViewById(R.id.polling_title);
            pollingImage = (ImageView) itemView.findViewById(R.id.polling_image);
            pollingPrivate = (TextView) itemView.findViewById(R.id.polling_private);
            cardView = (CardView) itemView.findViewById(R.id.polling_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pollingId = mPollingObjs.get(getAdapterPosition()).id;
                    String pollingAccessCode = mPollingObjs.get(getAdapterPosition()).accessCode;

                    // The literal text "null" marks a poll without an access code, which opens
                    // directly; any other value is the code the user must type.
                    if (pollingAccessCode.equals("null")){
                        Fragment pollingDetailFragment = new PollingDetailFragment();
                        Bundle args = new Bundle();
                        args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                        args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                        args.putString("polling_id", pollingId);
                        // Reuses the two keys PollingFragment reads its ids from, plus polling_id;
                        // the back stack entry lets Back return to this list.
                        pollingDetailFragment.setArguments(args);
                        ((Activity) mContext).getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, pollingDetailFragment).addToBackStack(null).commit();
                    }
                    else {
                        showPopUpForAccessCode(pollingAccessCode, mContext, activity, pollingId);
                    }
                }
            });
        }
    }

    @Override
    public PollingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {


        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.polling_adapter, viewGroup, false);

        return new PollingViewHolder(v, mPollingObjs, activity);
    }

    @Override
    public void onBindViewHolder(PollingViewHolder personalViewHolder, int position) {

        // Example: "#2 Quiz" gives badge text "2", since '#' fails the pattern.
        String firstCharInString = getTitleFirstChar(mPollingObjs.get(position).title);
        // color depends on the polling status
        int colorCode = getColorCode(mPollingObjs.get(position).status, personalViewHolder.mContext);

        TextDrawable drawable = TextDrawable.builder().buildRound(firstCharInString, colorCode);

        //setting the image at the specified location
        personalViewHolder.pollingImage.setImageDrawable(drawable);

        personalViewHolder.pollingTitle.setText(mPollingObjs.get(position).title);

        // Both branches set visibility because a recycled holder keeps the previous row's state.
        if (!mPollingObjs.get(position).accessCode.equals("null")) {
            personalViewHolder.pollingPrivate.setVisibility(View.VISIBLE);
        }
        else{
            personalViewHolder.pollingPrivate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewAttachedToWindow(PollingViewHolder personalViewHolder) {
        super.onViewAttachedToWindow(personalViewHolder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        originalObjs = mPollingObjs;
    }

    /**
     * Returns the first ASCII letter or digit, case kept; "ébc" gives "b", and a title with none,
     * or an empty title, gives "".
     */
    private String getTitleFirstChar(String title) {
        String firstChar = "";
        for (int i = 0; i < title.length(); i++) {
            if (String.valueOf(title.charAt(i)).matches("[a-zA-Z0-9]")) {
                firstChar = String.valueOf(title.charAt(i));
                break;
            }
        }
        return firstChar;
    }

    /**
     * Only the exact status "open" is green; every other value, other casings included, is red.
     */
    private int getColorCode(String status, Context mContext) {
        // predefined colors
        if (status.equals("open")) {
            return ContextCompat.getColor(mContext, R.color.forest_green);
        } else {
            return ContextCompat.getColor(mContext, R.color.red);
        }
    }

    private LocalVariable.pollingObj removeItem(int position) {
        final LocalVariable.pollingObj pollingObj = mPollingObjs.remove(position);
        notifyItemRemoved(position);
        return pollingObj;
    }


    private void addItem(int position, LocalVariable.pollingObj pollingObj) {
        mPollingObjs.add(position, pollingObj);
        notifyItemInserted(position);
    }

    /**
     * Remove, then insert into the shrunken list: [A,B,C] moving 0 to 2 gives [B,C,A], matching
     * notifyItemMoved(0, 2).
     */
    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable.pollingObj pollingObj = mPollingObjs.remove(fromPosition);
        mPollingObjs.add(toPosition, pollingObj);
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * Current [A,B,C], target [C,A]: removal drops B giving [A,C]; nothing is added; the move pass
     * takes C from 1 to 0, giving [C,A]. Membership uses contains and indexOf, so it rests on
     * pollingObj equality.
     */
    public void animateTo(List<LocalVariable.pollingObj> pollingObjs) {
        applyAndAnimateRemovals(pollingObjs);
        applyAndAnimateAdditions(pollingObjs);
        applyAndAnimateMovedItems(pollingObjs);
    }

    private void applyAndAnimateRemovals(List<LocalVariable.pollingObj> newPollingObj) {
        // Walks from the end so each removal leaves the indexes still to visit unshifted.
        for (int i = mPollingObjs.size() - 1; i >= 0; i--) {
            final LocalVariable.pollingObj pollingObj = mPollingObjs.get(i);
            if (!newPollingObj.contains(pollingObj)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable.pollingObj> newPollingObj) {
        // Inserting at i is in range because every target item before i is already present by
        // then.
        for (int i = 0, count = newPollingObj.size(); i < count; i++) {
            final LocalVariable.pollingObj pollingObj = newPollingObj.get(i);
            if (!mPollingObjs.contains(pollingObj)) {
                addItem(i, pollingObj);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable.pollingObj> newPollingObj) {
        // Settles positions from the last backwards; when both lists hold the same items, the
        // sought item lies at or before toPosition, so moves never disturb the settled tail.
        for (int toPosition = newPollingObj.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.pollingObj pollingObj = newPollingObj.get(toPosition);
            final int fromPosition = mPollingObjs.indexOf(pollingObj);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }


    /**
     * The positive button gets a no-op listener in the builder and its real one after show(),
     * because getButton returns null before showing and a view listener keeps the dialog open on a
     * wrong code.
     */
    private static void showPopUpForAccessCode(final String accessCode, final Context mContext, final Activity activity, final String pollingId) {

        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.popup_forget_pwd_layout, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setView(promptsView);


        final TextView textViewCaption = (TextView) promptsView.findViewById(R.id.forget_pwd_caption);
        final EditText editTextAccessCode = (EditText) promptsView.findViewById(R.id.forget_pwd_edit_text);

        textViewCaption.setText(mContext.getString(R.string.access_code_caption));
        editTextAccessCode.setHint(mContext.getString(R.string.access_code));

        // set dialog message
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //nothing there... handle on custom listening below
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exact, case-sensitive match; on success the dialog closes before the
                        // same fragment swap as the direct path.
                        if (editTextAccessCode.getText().toString().equals(accessCode)) {

                            alertDialog.dismiss();

                            Fragment pollingDetailFragment = new PollingDetailFragment();
                            Bundle args = new Bundle();
                            args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                            args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                            args.putString("polling_id", pollingId);
                            pollingDetailFragment.setArguments(args);
                            ((Activity) mContext).getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, pollingDetailFragment).addToBackStack(null).commit();

                        } else {
                            // The dialog stays open so the user can retry.
                            Toast.makeText(mContext, mContext.getString(R.string.error_access_code), Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }


}
