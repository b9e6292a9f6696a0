/*
 * Renders each itinerary entry as a list row with a coloured round marker, a title, times and a
 * type label, picking the title text and marker colour from the entry's type string. Rows for
 * social matching requests that the current attendee received get a tap action. The tap opens a
 * dialog showing the requester's details with approve and reject buttons. Approve sets selection
 * to 1 and reject sets it to 2, and the button passes that value and the entry to the callback
 * stored by setCallback. The adapter keeps the list it is given and redraws when setRefresh hands
 * it a list.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.util.ImageLoaderRound;

import java.util.List;

class ItineraryAdapter extends ArrayAdapter<LocalVariable.myItineraryObj2> {
    /**
     * Receives the approve or reject decision from the dialog; it stays null until setCallback is
     * called.
     */
    ItineraryFragmentInterface itineraryFragmentInterface;
    /**
     * 0 while a dialog is open, 1 after approve, 2 after reject.
     */
    int selection = 0;
    /**
     * Compared with each entry's requesterId to tell whether the viewer sent or received a
     * matching request.
     */
    private final String attendeeId;
    Context mContext;
    private List<LocalVariable.myItineraryObj2> itineraryObj2s;
    private Activity activity;

    /**
     * getView inflates its own row layout, so the layout id given to the superclass is not used
     * for rows here; the row count still comes from the list given to the superclass.
     */
    ItineraryAdapter(Context context, List<LocalVariable.myItineraryObj2> itineraryObj2s, String attendeeId, Activity activity) {
        super(context, R.layout.match_making_time_slot_adapter, itineraryObj2s);
        mContext = context;
        this.itineraryObj2s = itineraryObj2s;
        this.attendeeId = attendeeId;
        this.activity = activity;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no listener or text
        // carries over from a recycled row.
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        rowView = inflater.inflate(R.layout.itinerary_adapter, parent, false);
        rowView.getContext();
        final TextView title = (TextView) rowView.findViewById(R.id.itinerary_title_text_view);
        TextView startTime = (TextView) rowView.findViewById(R.id.itinerary_adapter_start_time);
        TextView endTime = (TextView) rowView.findViewById(R.id.itinerary_adapter_end_time);
        TextView type = (TextView) rowView.findViewById(R.id.itinerary_adapter_type);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.itinerary_icon);
        RelativeLayout layout = (RelativeLayout) rowView.findViewById(R.id.itinerary_adapter_main_layout);
        // Types are matched exactly and case-sensitively; a type that matches none of these
        // branches gets no title or marker, but still gets its times and type from the block after
        // the chain, and a null type throws on equals.
        if (itineraryObj2s.get(position).type.equals("agenda")) {
            title.setText(itineraryObj2s.get(position).typeTitle);
            // buildRound with empty text gives a plain coloured circle, so only the colour marks
            // the entry type.
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound("", ContextCompat.getColor(mContext, R.color.color_module_agenda));
            imageView.setImageDrawable(drawable);
            // Non-social rows keep no tap action.
            layout.setOnClickListener(null);
        } else if (itineraryObj2s.get(position).type.equals("session")) {
            title.setText(itineraryObj2s.get(position).typeTitle);
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound("", ContextCompat.getColor(mContext, R.color.color_module_session));
            imageView.setImageDrawable(drawable);
            layout.setOnClickListener(null);
        } else if (itineraryObj2s.get(position).type.equals("abstract")) {
            title.setText(itineraryObj2s.get(position).typeTitle);
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound("", ContextCompat.getColor(mContext, R.color.color_module_abstract));
            imageView.setImageDrawable(drawable);
            layout.setOnClickListener(null);
        } else if (itineraryObj2s.get(position).type.equals("Free Text")) {
            // Free Text entries show their text field instead of typeTitle.
            title.setText(itineraryObj2s.get(position).text);
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound("", ContextCompat.getColor(mContext, R.color.color_module_free_text));
            imageView.setImageDrawable(drawable);
            layout.setOnClickListener(null);
        } else if (itineraryObj2s.get(position).type.equals("Match Making")) {
            // When the viewer is the requester the title names the receiver; otherwise it names
            // the requester.
            if (itineraryObj2s.get(position).requesterId.equals(attendeeId)) {
                title.setText(mContext.getString(R.string.requester_message, itineraryObj2s.get(position).receiverName));
            } else {
                title.setText(mContext.getString(R.string.receiver_message, itineraryObj2s.get(position).requesterName));
            }
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound("", ContextCompat.getColor(mContext, R.color.color_module_bus_matching));
            imageView.setImageDrawable(drawable);
            layout.setOnClickListener(null);
        } else if (itineraryObj2s.get(position).type.equals("Social Matching")) {
            // Social Matching rows use the end-time view as a bold status label instead of showing
            // an end time.
            endTime.setTypeface(endTime.getTypeface(), Typeface.BOLD);
            if (itineraryObj2s.get(position).requesterId.equals(attendeeId)) {
                title.setText(mContext.getString(R.string.requester_message, itineraryObj2s.get(position).receiverName));
                layout.setOnClickListener(null);
                // Any makingType other than "pending" is shown as accepted; rejected entries never
                // reach this point, because the fragment removes them from the list before it
                // refreshes.
                if (itineraryObj2s.get(position).makingType.equals("pending")) {
                    endTime.setText(mContext.getString(R.string.waiting_for_approval));
                    endTime.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                } else {
                    endTime.setText(mContext.getString(R.string.accepted));
                    endTime.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                }
            } else {
                title.setText(mContext.getString(R.string.receiver_message, itineraryObj2s.get(position).requesterName));
                // Only the receiver of a request can act on it; a tap resets selection to 0 before
                // the dialog opens.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selection = 0;
                        showSocialMatchingDialog(itineraryObj2s.get(position));
                    }
                });
                if (itineraryObj2s.get(position).makingType.equals("pending")) {
                    endTime.setText(mContext.getString(R.string.click_to_decide));
                    endTime.setTextColor(ContextCompat.getColor(mContext, R.color.red_focused));
                } else {
                    endTime.setText(mContext.getString(R.string.accepted));
                    endTime.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                }
            }
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound("", ContextCompat.getColor(mContext, R.color.color_module_social_matching));
            imageView.setImageDrawable(drawable);
            // Start time and type are set here because the block after the chain skips Social
            // Matching rows.
            startTime.setText(itineraryObj2s.get(position).startTime);
            type.setText(itineraryObj2s.get(position).type);
        }
        // For every other type, including unmatched ones, the end time is shown as text and the
        // typeface is set back to normal.
        if (!itineraryObj2s.get(position).type.equals("Social Matching")) {
            startTime.setText(itineraryObj2s.get(position).startTime);
            endTime.setText(itineraryObj2s.get(position).endTime);
            type.setText(itineraryObj2s.get(position).type);
            endTime.setTypeface(endTime.getTypeface(), Typeface.NORMAL);
        }
        return rowView;
    }

    /**
     * Must be called before any dialog button is tapped; the fragment calls it right after
     * building the adapter.
     */
    void setCallback(ItineraryFragmentInterface itineraryFragmentInterface) {
        this.itineraryFragmentInterface = itineraryFragmentInterface;
    }

    /**
     * Replaces the list that getView reads and redraws the rows.
     */
    public void setRefresh(List<LocalVariable.myItineraryObj2> itineraryObj2s) {
        this.itineraryObj2s = itineraryObj2s;
        notifyDataSetChanged();
    }

    /**
     * Uses the activity, not mContext, to inflate the view and build the dialog, because an
     * AlertDialog needs an activity context to show.
     */
    private void showSocialMatchingDialog(final LocalVariable.myItineraryObj2 obj) {
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.pop_social_matching_attendee_detail_old, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);
        TextView textViewName, textViewPosition, textViewCompany, textViewEmail, textViewCountry, textViewMessge, textViewBadge;
        ImageView imageViewPhoto;
        ImageLoaderRound imageLoaderRound;
        EditText editText;
        LinearLayout sendLayout, approveLayout, rejectLayout, approveRejectLayout;
        View divider;
        divider = promptsView.findViewById(R.id.pop_social_divider);
        textViewName = (TextView) promptsView.findViewById(R.id.attendee_name_text_view);
        textViewPosition = (TextView) promptsView.findViewById(R.id.attendee_position_text_view);
        textViewCompany = (TextView) promptsView.findViewById(R.id.attendee_company_text_view);
        textViewEmail = (TextView) promptsView.findViewById(R.id.attendee_email_text_view);
        textViewCountry = (TextView) promptsView.findViewById(R.id.attendee_country_text_view);
        textViewMessge = (TextView) promptsView.findViewById(R.id.attendee_message_text_view);
        imageViewPhoto = (ImageView) promptsView.findViewById(R.id.attendee_photo_image_view);
        imageLoaderRound = new ImageLoaderRound(mContext);
        editText = (EditText) promptsView.findViewById(R.id.pop_social_matching_message_editText);
        sendLayout = (LinearLayout) promptsView.findViewById(R.id.pop_social_matching_send_layout);
        textViewBadge = (TextView) promptsView.findViewById(R.id.attendee_badge_text_view);
        approveRejectLayout = (LinearLayout) promptsView.findViewById(R.id.pop_social_matching_approve_reject_layout);
        approveLayout = (LinearLayout) promptsView.findViewById(R.id.pop_social_matching_approve_layout);
        rejectLayout = (LinearLayout) promptsView.findViewById(R.id.pop_social_matching_reject_layout);
        // Only the requester details and the approve and reject controls are shown; the send
        // controls, message field, badge, email, company and position are hidden.
        sendLayout.setVisibility(View.GONE);
        approveRejectLayout.setVisibility(View.VISIBLE);
        textViewBadge.setVisibility(View.GONE);
        textViewMessge.setVisibility(View.VISIBLE);
        textViewEmail.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        textViewName.setText(obj.requesterName);
        textViewCompany.setVisibility(View.GONE);
        textViewPosition.setVisibility(View.GONE);
        // The literal string "null" marks a missing value, so these checks compare against it; a
        // real null here would throw.
        if (obj.requesterCountry.equals("null")) {
            textViewCountry.setVisibility(View.GONE);
        } else {
            textViewCountry.setVisibility(View.VISIBLE);
            textViewCountry.setText(obj.requesterCountry);
        }
        if (obj.requesterMessage.equals("null")) {
            textViewMessge.setVisibility(View.GONE);
        } else {
            textViewMessge.setVisibility(View.VISIBLE);
            textViewMessge.setText(obj.requesterMessage);
        }
        // With no photo, the requester's initials are drawn on a grey circle: for example a first
        // name of "  ab " and a last name of "cd" give "ac", and two blank names give an empty
        // circle.
        if (obj.requesterPhoto.equals("null")) {
            String nameShortForm = "";
            String trimedFirstName = obj.requesterFirstName.trim();
            String trimedLastName = obj.requesterLastName.trim();
            if (trimedFirstName.length() > 0) {
                nameShortForm = trimedFirstName.substring(0, 1);
            }
            if (trimedLastName.length() > 0) {
                nameShortForm += trimedLastName.substring(0, 1);
            }
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(nameShortForm, ContextCompat.getColor(mContext, R.color.grey));
            imageViewPhoto.setImageDrawable(drawable);
        } else {
            imageLoaderRound.DisplayImage(obj.requesterPhoto, imageViewPhoto, 512);
        }
        //Background color
        if (!EventDetailActivity.themeColor.equals("null")) {
            sendLayout.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
        } else {
            sendLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
        }
        alertDialogBuilder.setCancelable(true);
        // The listeners are attached after the dialog is created so each handler can reach the
        // final alertDialog and dismiss it once the choice is passed on.
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        approveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 means approve; the fragment maps 1 to "accepted" and every other value to
                // "rejected".
                selection = 1;
                itineraryFragmentInterface.submitSocialMatchingStatusInterface(selection, obj);
                alertDialog.dismiss();
            }
        });
        rejectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 2 means reject; the fragment later removes this entry from the list once the
                // server confirms.
                selection = 2;
                itineraryFragmentInterface.submitSocialMatchingStatusInterface(selection , obj);
                alertDialog.dismiss();
            }
        });
    }
}
