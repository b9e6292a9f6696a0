/*
 * Binds each attendee in its own list to a card that shows name, company, position, badge and a
 * photo or initials, tinted with the event theme colour. The favourite and archive icons call the
 * static SocialMatchingFragment methods and then change the shown list at once: a favourite flips
 * its flag and the card rebinds, while an archive removes the card. A tap on a card opens a
 * profile dialog whose send bar chains a date picker into a time picker. The picked values go to
 * the callback with the typed message, and then the dialog closes. animateTo brings the list to a
 * new one in three passes (removals, then additions, then moves), each reported with its own
 * notify call.
 */
package com.quaverix.rcog.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.util.ImageLoaderRound;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The social matching attendee list. Each card can mark the attendee as a favourite or archive
 * them; a tap opens the attendee's profile, where a message is written and the meeting request is
 * sent for a date and time picked in the date and time dialogs (through the callback's
 * submitAppointmentInterface). animateTo moves the shown list to a new one with item animations.
 */
class SocialMatchingSelectTimeAdapter extends RecyclerView.Adapter<SocialMatchingSelectTimeAdapter.SocialMatchAttendeesViewHolder> {

    /**
     * The attendee fields hold the text "true" when the attendee is a favourite or archived, and
     * "no" in attendeeReceiveRequestInSocialMatching when the attendee takes no requests.
     */
    private static final String addedItem = "true";
    /**
     * Written to attendeeFavorited when a favourite is removed.
     */
    private static final String removedItem = "false";
    private static final String noRequest = "no";

    /** A copy of the caller's list; animateTo changes it. */
    private final List<LocalVariable.SocialMatchingAttendeesObj> mSocialMatchingAttendeeObj;
    /**
     * May stay null. A picked time then sends nothing, but the dialog still closes.
     */
    private SocialMatchingInterface callback;

    SocialMatchingSelectTimeAdapter(ArrayList<LocalVariable.SocialMatchingAttendeesObj> socialMatchingAttendeesObjs) {
        // A new list holding the caller's elements. Removals and moves here leave the caller's
        // list as it was, while flag changes on the elements are seen by both lists.
        mSocialMatchingAttendeeObj = new ArrayList<>(socialMatchingAttendeesObjs);
    }

    /** Receives the meeting requests made from the profile dialog. */
    public void setCallback(SocialMatchingInterface callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return mSocialMatchingAttendeeObj.size();
    }

    @Override
    public SocialMatchAttendeesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the RecyclerView to get its layout params, but not attached, because
        // RecyclerView attaches it itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.social_matching_cv, viewGroup, false);
        return new SocialMatchAttendeesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SocialMatchAttendeesViewHolder holder, int position) {
        LocalVariable.SocialMatchingAttendeesObj obj = mSocialMatchingAttendeeObj.get(position);

        holder.attendeeFullName.setText(obj.attendeeFullName);
        // "null" marks a missing value; both branches set visibility because holders are reused.
        if (obj.attendeeCompanyName.equals("null")) {
            holder.linearLayoutCompany.setVisibility(View.GONE);
        } else {
            holder.linearLayoutCompany.setVisibility(View.VISIBLE);
            holder.attendeeCompany.setText(obj.attendeeCompanyName);
        }
        if (obj.attendeePosition.equals("null")) {
            holder.linearLayoutPosition.setVisibility(View.GONE);
        } else {
            holder.linearLayoutPosition.setVisibility(View.VISIBLE);
            holder.attendeePosition.setText(obj.attendeePosition);
        }
        // The card asks the image loader for size 100, and the dialog asks for 512.
        showPhoto(obj, holder.attendeePhoto, holder.imageLoaderRound, 100, holder.mContext);

        // The theme colour, or forest green when themeColor is "null". The archive icon always
        // takes this colour.
        int themeColor = getThemeColor(holder.mContext);
        // The position and department icons are tinted only when the event has a theme colour, and
        // otherwise keep the tint from the layout.
        if (!EventDetailActivity.themeColor.equals("null")) {
            holder.imageViewPosition.setColorFilter(themeColor);
            holder.imageViewDepartment.setColorFilter(themeColor);
        }

        // With no badge, the name gets a 10 dp bottom margin; when a badge shows, the margin is 0
        // dp.
        if (obj.badgeName.equals("null")) {
            holder.attendeeBadge.setVisibility(View.GONE);
            setBottomMargin(holder.attendeeFullName, 10, holder.mContext);
        } else {
            holder.attendeeBadge.setVisibility(View.VISIBLE);
            holder.attendeeBadge.setText(obj.badgeName);
            setBottomMargin(holder.attendeeFullName, 0, holder.mContext);
        }

        // Both icons are made visible on every bind, and the favourite image follows the flag, so
        // a reused holder never keeps another attendee's state.
        holder.imageViewFavourite.setVisibility(View.VISIBLE);
        holder.imageViewFavourite.setImageResource(isFavourite(obj) ? R.drawable.favourite_added : R.drawable.favourite_removed);
        holder.imageViewArchive.setVisibility(View.VISIBLE);
        holder.imageViewArchive.setColorFilter(themeColor);
    }

    private static boolean isFavourite(LocalVariable.SocialMatchingAttendeesObj obj) {
        // Case is ignored, so "TRUE" counts as a favourite, and a null flag gives false.
        return addedItem.equalsIgnoreCase(obj.attendeeFavorited);
    }

    /**
     * Returns a packed ARGB int, as setColorFilter and setBackgroundColor expect.
     */
    private static int getThemeColor(Context context) {
        // Any value other than "null" goes to Color.parseColor, which accepts forms such as
        // "#RRGGBB" and throws on any other text.
        if (!EventDetailActivity.themeColor.equals("null")) {
            return Color.parseColor(EventDetailActivity.themeColor);
        }
        return ContextCompat.getColor(context, R.color.forest_green);
    }

    /** The photo, or the initials in a grey circle when there is none ("null"). */
    private static void showPhoto(LocalVariable.SocialMatchingAttendeesObj obj, ImageView imageView, ImageLoaderRound imageLoaderRound, int size, Context context) {
        // Initials are the first letters of the trimmed first and last names, skipping empty or
        // "null" parts. For example, "Anna " and "Lee" give "AL", and two empty names give an
        // empty grey circle.
        if (obj.attendeePhoto.equals("null")) {
            String nameShortForm = "";
            String trimedFirstName = obj.attendeeFirstName.trim();
            String trimedLastName = obj.attendeeLastName.trim();
            if (trimedFirstName.length() > 0 && !trimedFirstName.equals("null")) {
                nameShortForm = trimedFirstName.substring(0, 1);
            }
            if (trimedLastName.length() > 0 && !trimedLastName.equals("null")) {
                nameShortForm = nameShortForm + trimedLastName.substring(0, 1);
            }
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(nameShortForm, ContextCompat.getColor(context, R.color.grey));
            imageView.setImageDrawable(drawable);
        } else {
            imageLoaderRound.DisplayImage(obj.attendeePhoto, imageView, size);
        }
    }

    /** The view's parent is a LinearLayout in both layouts this is used for. */
    private static void setBottomMargin(View view, int dp, Context context) {
        // The new params replace the view's existing ones, so any width, height, weight or other
        // margins it had give way to wrap content and a bottom margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Converts dp to pixels for the screen: 10 dp at a density of 2.0 gives 20 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        params.setMargins(0, 0, 0, px);
        view.setLayoutParams(params);
    }

    // holds the views of one attendee card
    class SocialMatchAttendeesViewHolder extends RecyclerView.ViewHolder {
        final ImageView attendeePhoto;
        final TextView attendeeFullName, attendeeCompany, attendeePosition, attendeeBadge;
        final CardView cardView;
        final ImageView imageViewPosition, imageViewDepartment, imageViewFavourite, imageViewArchive;
        final LinearLayout linearLayoutCompany, linearLayoutPosition;
        final Context mContext;
        final ImageLoaderRound imageLoaderRound;

        SocialMatchAttendeesViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            // Each holder gets its own ImageLoaderRound on the item view's context.
            imageLoaderRound = new ImageLoaderRound(mContext);
            attendeePhoto = (ImageView) itemView.findViewById(R.id.social_matching_attendee_photo);
            attendeeFullName = (TextView) itemView.findViewById(R.id.social_matching_attendee_full_name);
            attendeeCompany = (TextView) itemView.findViewById(R.id.social_matching_attendee_comapny);
            attendeePosition = (TextView) itemView.findViewById(R.id.social_matching_attendee_position);
            cardView = (CardView) itemView.findViewById(R.id.social_matching_cv);
            imageViewDepartment = (ImageView) itemView.findViewById(R.id.matching_main_department_image);
            imageViewPosition = (ImageView) itemView.findViewById(R.id.matching_main_position_image);
            attendeeBadge = (TextView) itemView.findViewById(R.id.social_matching_attendee_badge);
            linearLayoutCompany = (LinearLayout) itemView.findViewById(R.id.social_matching_company_layout);
            linearLayoutPosition = (LinearLayout) itemView.findViewById(R.id.social_matching_list_position_layout);
            imageViewFavourite = (ImageView) itemView.findViewById(R.id.social_matching_favourite_icon);
            imageViewArchive = (ImageView) itemView.findViewById(R.id.social_matching_archive_icon);

            // Listeners are set once per holder and read the position when clicked, because the
            // holder is rebound to other rows over time.
            imageViewFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    // NO_POSITION occurs when the item has been removed but the layout has not
                    // caught up yet; the click is then dropped.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Offline, no server call and no flag change are made; only a toast shows.
                    if (!LocalUtil.isNetworkAvailable(mContext)) {
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The fragment's receiver shows whether the server took the change.
                    LocalVariable.SocialMatchingAttendeesObj obj = mSocialMatchingAttendeeObj.get(pos);
                    if (isFavourite(obj)) {
                        // The flag is flipped right after the call, without waiting for the
                        // server, and notifyItemChanged rebinds the card so the icon swaps.
                        SocialMatchingFragment.removeSocialMatchingFavourite(obj.attendeeId, mContext);
                        obj.attendeeFavorited = removedItem;
                    } else {
                        SocialMatchingFragment.addSocialMatchingFavourite(obj.attendeeId, mContext);
                        obj.attendeeFavorited = addedItem;
                    }
                    notifyItemChanged(pos);
                }
            });

            imageViewArchive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same position and network checks as the favourite icon.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (!LocalUtil.isNetworkAvailable(mContext)) {
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An archived attendee leaves the list; the archive screen lists them.
                    LocalVariable.SocialMatchingAttendeesObj obj = mSocialMatchingAttendeeObj.get(pos);
                    // The attendee is archived and taken out of this list at once. removeItem
                    // notifies the removal so the card animates away.
                    SocialMatchingFragment.AddSocialMatchingArchive(obj.attendeeId, mContext);
                    // The flag also lands on the caller's object, because the list shares its
                    // elements.
                    obj.attendeeArchived = addedItem;
                    removeItem(pos);
                }
            });

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        showAttendeeDetail(mSocialMatchingAttendeeObj.get(pos));
                    }
                }
            });
        }

        /**
         * The attendee's profile with a message field; the send bar asks for the date, then the
         * time, and hands them with the message to the callback.
         */
        private void showAttendeeDetail(final LocalVariable.SocialMatchingAttendeesObj obj) {
            // Inflated with no parent, because the dialog supplies the window.
            View promptsView = LayoutInflater.from(mContext).inflate(R.layout.pop_social_matching_attendee_detail_old, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setView(promptsView);
            TextView textViewName = (TextView) promptsView.findViewById(R.id.attendee_name_text_view);
            TextView textViewPosition = (TextView) promptsView.findViewById(R.id.attendee_position_text_view);
            TextView textViewCompany = (TextView) promptsView.findViewById(R.id.attendee_company_text_view);
            TextView textViewCountry = (TextView) promptsView.findViewById(R.id.attendee_country_text_view);
            TextView textViewEmail = (TextView) promptsView.findViewById(R.id.attendee_email_text_view);
            TextView textViewBadge = (TextView) promptsView.findViewById(R.id.attendee_badge_text_view);
            ImageView imageViewPhoto = (ImageView) promptsView.findViewById(R.id.attendee_photo_image_view);
            final EditText editText = (EditText) promptsView.findViewById(R.id.pop_social_matching_message_editText);
            LinearLayout sendLayout = (LinearLayout) promptsView.findViewById(R.id.pop_social_matching_send_layout);

            textViewName.setText(obj.attendeeFullName);
            showText(textViewPosition, obj.attendeePosition);
            showText(textViewCompany, obj.attendeeCompanyName);
            showText(textViewCountry, obj.country);
            showText(textViewEmail, obj.attendeeEmail);
            showText(textViewBadge, obj.badgeName);
            showPhoto(obj, imageViewPhoto, imageLoaderRound, 512, mContext);
            sendLayout.setBackgroundColor(getThemeColor(mContext));

            // An attendee who takes no meeting requests shows the profile only.
            if (noRequest.equalsIgnoreCase(obj.attendeeReceiveRequestInSocialMatching)) {
                editText.setVisibility(View.GONE);
                sendLayout.setVisibility(View.GONE);
            }

            // Back closes the dialog with nothing sent.
            alertDialogBuilder.setCancelable(true);
            // The dialog object is kept so the time picker can dismiss it once the request has
            // been handed on.
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            sendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (LocalUtil.isNetworkAvailable(mContext)) {
                        // The message is read when the send bar is tapped and is passed along the
                        // picker chain.
                        selectDate(obj, editText.getText().toString(), alertDialog);
                    } else {
                        // The dialog stays open and keeps the typed message.
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /** Today or later; the month given on is 0-based, as in Calendar. */
        private void selectDate(final LocalVariable.SocialMatchingAttendeesObj obj, final String message, final AlertDialog detailDialog) {
            // The picker opens on today's date.
            final Calendar calendar = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    selectTime(obj, message, detailDialog, year, month, day);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // The minimum is one second before now, so every day before today is blocked, while
            // today, the preset day, stays selectable.
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 1000);
            datePickerDialog.show();
        }

        /**
         * Builds the time picker once the date is set. Year, month and day pass through untouched.
         */
        private void selectTime(final LocalVariable.SocialMatchingAttendeesObj obj, final String message, final AlertDialog detailDialog,
                                final int year, final int month, final int day) {
            Calendar calendar = Calendar.getInstance();
            // Opens on the current hour and minute, following the device's 12 or 24 hour setting.
            // The hour arrives as 0 to 23 either way.
            TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    // The callback gets the raw picker values, and the profile dialog closes even
                    // when there is no callback.
                    if (callback != null) {
                        callback.submitAppointmentInterface(year, month, day, hour, minute, obj, message);
                    }
                    detailDialog.dismiss();
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(mContext));
            timePickerDialog.show();
        }

        private void showText(TextView textView, String value) {
            // Hidden for null, the text "null" or whitespace only.
            if (value == null || value.equals("null") || value.trim().length() == 0) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(value);
            }
        }
    }

    // Routine for animated list
    private LocalVariable.SocialMatchingAttendeesObj removeItem(int position) {
        // Returns the removed element. Each change is notified at its own index so RecyclerView
        // can animate it.
        final LocalVariable.SocialMatchingAttendeesObj model = mSocialMatchingAttendeeObj.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, LocalVariable.SocialMatchingAttendeesObj model) {
        mSocialMatchingAttendeeObj.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable.SocialMatchingAttendeesObj model = mSocialMatchingAttendeeObj.remove(fromPosition);
        mSocialMatchingAttendeeObj.add(toPosition, model);
        // Removing and then adding at toPosition matches what notifyItemMoved reports.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Shows attObj: removes what it lacks, adds what is new and moves the rest into its order.
     */
    public void animateTo(List<LocalVariable.SocialMatchingAttendeesObj> attObj) {
        // The order matters: after the removals, every element left is also in attObj, which keeps
        // the insert and move indices in range.
        applyAndAnimateRemovals(attObj);
        applyAndAnimateAdditions(attObj);
        applyAndAnimateMovedItems(attObj);
    }

    private void applyAndAnimateRemovals(List<LocalVariable.SocialMatchingAttendeesObj> newAttendeeObj) {
        // Walks from the end, so removing index i never shifts an index still to be checked.
        for (int i = mSocialMatchingAttendeeObj.size() - 1; i >= 0; i--) {
            // contains and indexOf in these passes go by the element class's equals.
            if (!newAttendeeObj.contains(mSocialMatchingAttendeeObj.get(i))) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable.SocialMatchingAttendeesObj> newAttendeeObj) {
        for (int i = 0, count = newAttendeeObj.size(); i < count; i++) {
            final LocalVariable.SocialMatchingAttendeesObj attendeeObj = newAttendeeObj.get(i);
            if (!mSocialMatchingAttendeeObj.contains(attendeeObj)) {
                // Inserts at the element's index in attObj. With current [A, C] and new [A, B, C],
                // B is missing at i = 1 and goes in at 1, giving [A, B, C]. Every earlier element
                // of attObj is already present, so i never exceeds the list size.
                addItem(i, attendeeObj);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable.SocialMatchingAttendeesObj> newAttendeeObj) {
        // Fills positions from the end. With current [B, A] and new [A, B], position 1 finds B at
        // 0 and moves it to 1, giving [A, B]; position 0 then finds A already in place.
        for (int toPosition = newAttendeeObj.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.SocialMatchingAttendeesObj attendeeObj = newAttendeeObj.get(toPosition);
            final int fromPosition = mSocialMatchingAttendeeObj.indexOf(attendeeObj);
            // An element not found (fromPosition -1) is skipped.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
