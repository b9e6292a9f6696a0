/*
 * Shows one conference session's details and lets the attendee rate it, write a note, mark it as a
 * favourite and add it to an itinerary. onCreate reads the session and attendee ids from the
 * arguments and the event id from shared preferences, then opens the database adapters that every
 * later step reads from. onCreateView binds the views, restores saved rating, note, favourite and
 * itinerary state from local tables, and fills the text from the session row. Each user action
 * writes its local table and, for rating, note and favourite, also sends the change through Utils
 * or AgendaDetailFragment.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.rcog.R;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.FavouriteDBAdapter;
import com.quaverix.rcog.storage.ItineraryDBAdapter2;
import com.quaverix.rcog.storage.RatingNoteDBAdapter;
import com.quaverix.rcog.storage.SessionDBAdapter;
import com.quaverix.rcog.storage.SpeakerDBAdapter;
import com.quaverix.rcog.util.Utils;

import java.util.ArrayList;

/**
 * The adapters opened in onCreate stay open until onDestroy, so every listener may use them while
 * the view exists; the itinerary adapter is the exception and is opened and closed around each
 * use.
 */
public class SessionDetailFragment extends Fragment {

    private Context mContext;
    private String selectedEventId;
    private String selectedAttendeeId;
    private String selectedSessionId;

    /**
     * Tag values stored on the calendar icon; the click handler compares the tag against
     * addedToCalendar to decide whether to add or remove, so setupCalendarIcon must set one before
     * any click.
     */
    private String noAddedToCalendar = "addToCalendar";
    private String addedToCalendar = "addedToCalendar";

    /**
     * Sentinel meaning no note has been loaded or typed yet; while noteValue still equals it,
     * losing focus neither submits nor touches the note table.
     */
    private String noteValue = "com.quaverix.isEmptyValue";

    private FavouriteDBAdapter favouriteDB;
    private SessionDBAdapter sessionDB;
    private SpeakerDBAdapter speakerDB;
    private RatingNoteDBAdapter ratingNoteDB;
    private EventDBAdapter eventDB;

    private TextView textViewSessionDetailTitle;

    private TextView textViewSessionDetailStartTime;

    private TextView textViewSessionDetailEndTime;

    private TextView textViewSessionDetailVenue;

    private TextView textViewSessionDetailDescription;

    private ImageView imageViewAddToCalendar;

    private TextView textViewShowMore;

    private ImageView sessionFavouriteIcon;

    private ImageView sessionRating1;

    private ImageView sessionRating2;

    private ImageView sessionRating3;

    private ImageView sessionRating4;

    private ImageView sessionRating5;

    private EditText sessionNote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application-level base context, used for database adapters, toasts and resources so they
        // do not hold the activity itself.
        mContext = getActivity().getBaseContext();

        Bundle args = getArguments();
        // Both ids come from the fragment arguments under these keys; a missing key yields null,
        // which then reaches every lookup by session id.
        selectedSessionId = args.getString("com.quaverix.event.selectedSessionId");
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");

        // The preferences file name and the key are the same string resource; an absent event id
        // falls back to "", which is stored with new favourite, rating, note and itinerary rows.
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = sharedPref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");

        // Opened here rather than in onCreateView because onCreateView's setup methods query these
        // adapters immediately.
        openDB();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.session_detail_fragment, container, false);

        textViewSessionDetailTitle = rootView.findViewById(R.id.session_detail_sessionTitle);
        textViewSessionDetailStartTime = rootView.findViewById(R.id.session_detail_start_time_tv);
        textViewSessionDetailEndTime = rootView.findViewById(R.id.session_detail_end_time_tv);
        textViewSessionDetailVenue = rootView.findViewById(R.id.session_detail_venue_tv);
        textViewSessionDetailDescription = rootView.findViewById(R.id.session_detail_description_tv);
        textViewShowMore = rootView.findViewById(R.id.session_detail_show_more_text_view);

        // All five stars share ratingListener, which tells them apart by each view's tag string,
        // not by id.
        sessionRating1 = rootView.findViewById(R.id.session_rate_star_1);
        sessionRating1.setOnClickListener(ratingListener);

        sessionRating2 = rootView.findViewById(R.id.session_rate_star_2);
        sessionRating2.setOnClickListener(ratingListener);

        sessionRating3 = rootView.findViewById(R.id.session_rate_star_3);
        sessionRating3.setOnClickListener(ratingListener);

        sessionRating4 = rootView.findViewById(R.id.session_rate_star_4);
        sessionRating4.setOnClickListener(ratingListener);

        sessionRating5 = rootView.findViewById(R.id.session_rate_star_5);
        sessionRating5.setOnClickListener(ratingListener);

        // Runs after all five stars are bound, since it may set drawables and tints on every one
        // of them.
        setupRating();


        sessionNote = rootView.findViewById(R.id.session_note_edit_text);
        // The note is saved only when the field loses focus, not on each keystroke; noteValue is
        // kept current by the TextWatcher below.
        sessionNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Cursor noteCursor;
                    LocalUtil.hideKeyboard(v, mContext);
                    // An empty noteValue means the user cleared the field, so the stored row is
                    // deleted; any other value is upserted. Either way the note is sent with
                    // Utils.SubmitRatings first.
                    if (!noteValue.equals("com.quaverix.isEmptyValue")) {
                        Utils.SubmitRatings(mContext, "session", selectedSessionId, EventDetailActivity.selectedEventAttendeeId, "note_string", noteValue);
                        if (!noteValue.isEmpty()) {
                            // Upsert: column 0 of the note row is its row id, used to update in
                            // place; with no row, a new one is inserted for this session and
                            // event.
                            noteCursor = ratingNoteDB.getSessionNoteRowBySessionId(selectedSessionId);
                            if (noteCursor.moveToFirst()) {
                                ratingNoteDB.updateSessionNoteRow(noteCursor.getLong(0), selectedSessionId, noteValue, selectedEventId);
                            } else {
                                ratingNoteDB.insertSessionNoteRow(selectedSessionId, noteValue, selectedEventId);
                            }
                            noteCursor.close();
                        } else {
                            noteCursor = ratingNoteDB.getSessionNoteRowBySessionId(selectedSessionId);
                            if (noteCursor.moveToFirst()) {
                                ratingNoteDB.deleteSessionNoteRow(noteCursor.getLong(0));
                            }
                            noteCursor.close();
                        }
                    }
                }
            }
        });

        // Only onTextChanged does work; it copies the whole current text into noteValue, replacing
        // the sentinel after the first change.
        sessionNote.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                noteValue = s.toString();
            }
        });

        // Must follow addTextChangedListener: setText inside setupNote then also fires the
        // watcher, though setupNote already assigns noteValue itself.
        setupNote();

        // Fills title, times, venue and description; it needs textViewShowMore, which is bound
        // above.
        asignData();

        sessionFavouriteIcon = rootView.findViewById(R.id.session_detail_favourite_icon);

        sessionFavouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle based on the stored row, not the icon: no favourite row means add
                // (insert, filled icon, "add" sent), otherwise delete every row for the session
                // and send "remove".
                String favCategory = "session";
                String favType;
                Cursor getFavouriteCursor = favouriteDB.getSessionFavRowBySessionId(selectedSessionId);
                if (getFavouriteCursor.getCount() == 0) {

                    sessionFavouriteIcon.setImageResource(R.drawable.favourite_added);
                    favouriteDB.insertSessionFavRow(selectedSessionId, selectedEventId);
                    Toast.makeText(mContext, getResources().getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
                    favType = "add";
                    AgendaDetailFragment.submitFavoriteInfo(favType, favCategory, selectedSessionId, EventDetailActivity.selectedEventAttendeeId, mContext);

                } else {

                    sessionFavouriteIcon.setImageResource(R.drawable.favourite_removed);
                    favouriteDB.deleteSessionFavRowBySessionId(selectedSessionId);
                    Toast.makeText(mContext, getResources().getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
                    favType = "remove";
                    AgendaDetailFragment.submitFavoriteInfo(favType, favCategory, selectedSessionId, EventDetailActivity.selectedEventAttendeeId, mContext);

                }

                getFavouriteCursor.close();
            }
        });
        // Sets the initial icon after the listener is attached; the two steps are independent but
        // both need sessionFavouriteIcon bound.
        setupFavourite();

        imageViewAddToCalendar = rootView.findViewById(R.id.session_detail_calender_icon);
        // The tag set by setupCalendarIcon, addToItinerary or removeFromItinerary is the only
        // state the click reads; a null tag here would throw.
        imageViewAddToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageViewAddToCalendar.getTag().equals(addedToCalendar)) {
                    removeFromItinerary();
                } else {
                    addToItinerary();
                }
            }
        });
        setupCalendarIcon();


        // Collects the four static icons so Utils.SetupStaticImageColor can apply the event theme
        // colour to them in one call.
        ArrayList<ImageView> imageViewArrayList = new ArrayList<>();

        ImageView imageViewDescription = rootView.findViewById(R.id.session_detail_description_image);
        imageViewArrayList.add(imageViewDescription);

        ImageView imageViewRating = rootView.findViewById(R.id.session_detail_rating_image);
        imageViewArrayList.add(imageViewRating);

        imageViewArrayList.add(imageViewAddToCalendar);

        imageViewArrayList.add(sessionFavouriteIcon);

        Utils.SetupStaticImageColor(imageViewArrayList, EventDetailActivity.themeColor, mContext);

        return rootView;
    }

    /**
     * Maps the clicked star's tag to a rating 1 to 5, redraws the stars, submits the value and
     * upserts it locally. An unmatched tag leaves ratingValue at "0", which is still submitted and
     * stored while the stars stay unchanged.
     */
    private View.OnClickListener ratingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String ratingValue = "0";
            switch (v.getTag().toString()) {
                case "session_rate_star_1":
                    setupRating("1");
                    ratingValue = "1";
                    break;
                case "session_rate_star_2":
                    setupRating("2");
                    ratingValue = "2";
                    break;
                case "session_rate_star_3":
                    setupRating("3");
                    ratingValue = "3";
                    break;
                case "session_rate_star_4":
                    setupRating("4");
                    ratingValue = "4";
                    break;
                case "session_rate_star_5":
                    setupRating("5");
                    ratingValue = "5";
                    break;
                default:
                    break;

            }
            Utils.SubmitRatings(mContext, "session", selectedSessionId, EventDetailActivity.selectedEventAttendeeId, "rating_rate", ratingValue);

            // Upsert by session id: column 0 of an existing rating row is its row id; otherwise a
            // new row is inserted with the event id.
            Cursor ratingCursor = ratingNoteDB.getSessionRatingRowBySessionId(selectedSessionId);
            if (ratingCursor.moveToFirst()) {
                ratingNoteDB.updateSessionRatingRow(ratingCursor.getLong(0), selectedSessionId, ratingValue, selectedEventId);
            } else {
                ratingNoteDB.insertSessionRatingRow(selectedSessionId, ratingValue, selectedEventId);
            }
            ratingCursor.close();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the five adapters from openDB; any listener firing after this would use closed
        // adapters.
        closeDB();
    }

    /**
     * Each adapter is built on the base context and opened at once; closeDB closes the same five
     * in the same set.
     */
    private void openDB() {
        favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();

        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();

        speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();

        ratingNoteDB = new RatingNoteDBAdapter(mContext);
        ratingNoteDB.open();

        eventDB = new EventDBAdapter(mContext);
        eventDB.open();

    }

    private void closeDB() {
        favouriteDB.close();
        sessionDB.close();
        speakerDB.close();
        ratingNoteDB.close();
        eventDB.close();

    }

    /**
     * Session row columns as used here: 2 title, 3 HTML description, 4 venue, 5 start, 6 end. A
     * value of "" or the literal text "null" shows the empty_string resource instead.
     */
    private void asignData() {

        Cursor newSessionCursor = sessionDB.getSessionRowBySessionId(selectedSessionId);

        textViewSessionDetailTitle.setText(newSessionCursor.getString(2));

        if (!newSessionCursor.getString(5).equals("null") && !newSessionCursor.getString(5).equals("")) {
            // Start time is reformatted by LocalUtil.parseDateToddMMyyyyHHmm before being placed
            // into the session_detail_start_time format string.
            textViewSessionDetailStartTime.setText(getResources().getString(R.string.session_detail_start_time, LocalUtil.parseDateToddMMyyyyHHmm(newSessionCursor.getString(5))));
        } else {
            textViewSessionDetailStartTime.setText(getResources().getString(R.string.session_detail_start_time, getResources().getString(R.string.empty_string)));
        }

        if (!newSessionCursor.getString(6).equals("null") && !newSessionCursor.getString(6).equals("")) {
            textViewSessionDetailEndTime.setText(getResources().getString(R.string.session_detail_end_time, LocalUtil.parseDateToddMMyyyyHHmm(newSessionCursor.getString(6))));
        } else {
            textViewSessionDetailEndTime.setText(getResources().getString(R.string.session_detail_end_time, getResources().getString(R.string.empty_string)));
        }

        if (!newSessionCursor.getString(4).equals("null") && !newSessionCursor.getString(4).equals("")) {
            textViewSessionDetailVenue.setText(getResources().getString(R.string.session_detail_venue, newSessionCursor.getString(4)));
        } else {
            textViewSessionDetailVenue.setText(getResources().getString(R.string.session_detail_venue, getResources().getString(R.string.empty_string)));
        }


        // Toggles the description between a fixed 250 pixel height and WRAP_CONTENT; height
        // exactly 250 is what marks the collapsed state, so the two branches must use the same
        // number.
        textViewShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup.LayoutParams vc = textViewSessionDetailDescription.getLayoutParams();

                if (vc.height == 250) {
                    vc.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    textViewShowMore.setText(mContext.getString(R.string.show_less));
                } else {
                    vc.height = 250;
                    textViewShowMore.setText(mContext.getString(R.string.show_more));
                }
                textViewSessionDetailDescription.setLayoutParams(vc);
            }
        });

        if (!newSessionCursor.getString(3).equals("null") && !newSessionCursor.getString(3).equals("")) {

            // The description is stored as HTML and rendered through Html.fromHtml, so tags in the
            // column become styled text.
            textViewSessionDetailDescription.setText(Html.fromHtml(newSessionCursor.getString(3)));

            ViewTreeObserver vto = textViewSessionDetailDescription.getViewTreeObserver();
            // Measured height is only known after layout, so the check waits for the first global
            // layout. Example: a description measuring 600 px is clamped to 250 and the toggle
            // shows; one measuring 180 px keeps its height and the toggle is hidden.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (textViewSessionDetailDescription.getHeight() > 250) {
                        ViewGroup.LayoutParams vc = textViewSessionDetailDescription.getLayoutParams();

                        vc.height = 250;
                        textViewSessionDetailDescription.setLayoutParams(vc);
                    } else {
                        textViewShowMore.setVisibility(View.GONE);
                    }
                    // Removed after the first pass, otherwise the clamp would run on every later
                    // layout and undo an expanded description.
                    textViewSessionDetailDescription.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        } else {
            textViewSessionDetailDescription.setText(getResources().getString(R.string.empty_string));
            textViewShowMore.setVisibility(View.GONE);
        }
        newSessionCursor.close();
    }

    /**
     * Fills the first N stars and empties the rest for N from "1" to "5"; any other value, such as
     * "0", changes no drawables and leaves the stars as they are. The theme tint is applied in
     * every case.
     */
    private void setupRating(String ratingValue) {
        switch (ratingValue) {
            case "1":
                sessionRating1.setImageResource(R.drawable.star_filled);
                sessionRating2.setImageResource(R.drawable.star);
                sessionRating3.setImageResource(R.drawable.star);
                sessionRating4.setImageResource(R.drawable.star);
                sessionRating5.setImageResource(R.drawable.star);
                break;
            case "2":
                sessionRating1.setImageResource(R.drawable.star_filled);
                sessionRating2.setImageResource(R.drawable.star_filled);
                sessionRating3.setImageResource(R.drawable.star);
                sessionRating4.setImageResource(R.drawable.star);
                sessionRating5.setImageResource(R.drawable.star);
                break;
            case "3":
                sessionRating1.setImageResource(R.drawable.star_filled);
                sessionRating2.setImageResource(R.drawable.star_filled);
                sessionRating3.setImageResource(R.drawable.star_filled);
                sessionRating4.setImageResource(R.drawable.star);
                sessionRating5.setImageResource(R.drawable.star);
                break;
            case "4":
                sessionRating1.setImageResource(R.drawable.star_filled);
                sessionRating2.setImageResource(R.drawable.star_filled);
                sessionRating3.setImageResource(R.drawable.star_filled);
                sessionRating4.setImageResource(R.drawable.star_filled);
                sessionRating5.setImageResource(R.drawable.star);
                break;
            case "5":
                sessionRating1.setImageResource(R.drawable.star_filled);
                sessionRating2.setImageResource(R.drawable.star_filled);
                sessionRating3.setImageResource(R.drawable.star_filled);
                sessionRating4.setImageResource(R.drawable.star_filled);
                sessionRating5.setImageResource(R.drawable.star_filled);
                break;
            default:
                break;
        }

        // The theme colour is skipped when it is the literal text "null"; otherwise
        // Color.parseColor must accept it or it throws IllegalArgumentException.
        if (!EventDetailActivity.themeColor.equals("null")) {
            sessionRating1.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            sessionRating2.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            sessionRating3.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            sessionRating4.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            sessionRating5.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * Restores the stored rating from column 3 of the rating row; values outside "1" to "5", or no
     * row at all, only apply the tint and leave the star drawables unchanged.
     */
    private void setupRating() {
        Cursor ratingCursor = ratingNoteDB.getSessionRatingRowBySessionId(selectedSessionId);
        if (ratingCursor.moveToFirst()) {
            String ratingValue = ratingCursor.getString(3);
            switch (ratingValue) {
                case "1":
                    setupRating("1");
                    break;
                case "2":
                    setupRating("2");
                    break;
                case "3":
                    setupRating("3");
                    break;
                case "4":
                    setupRating("4");
                    break;
                case "5":
                    setupRating("5");
                    break;
                default:
                    break;
            }
        } else {
            setupRating("0");
        }
        ratingCursor.close();
    }

    /**
     * Loads the stored note, if any, from column 3 into both noteValue and the field; with no row
     * the sentinel stays, so an untouched field never writes on focus loss.
     */
    private void setupNote() {
        Cursor noteCursor = ratingNoteDB.getSessionNoteRowBySessionId(selectedSessionId);
        if (noteCursor.moveToFirst()) {
            noteValue = noteCursor.getString(3);
            sessionNote.setText(noteValue);
        }
        noteCursor.close();
    }

    /**
     * The icon reflects whether any favourite row exists for this session; the click handler above
     * uses the same count test.
     */
    private void setupFavourite() {
        Cursor getFavouriteCursor = favouriteDB.getSessionFavRowBySessionId(selectedSessionId);
        if (getFavouriteCursor.getCount() == 0) {
            sessionFavouriteIcon.setImageResource(R.drawable.favourite_removed);
        } else {
            sessionFavouriteIcon.setImageResource(R.drawable.favourite_added);
        }

        getFavouriteCursor.close();

        if (!EventDetailActivity.themeColor.equals("null")) {
            sessionFavouriteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

    }


    /**
     * Uses its own short-lived itinerary adapter; a matching row marks the session as added by
     * both drawable and tag, which the click handler relies on.
     */
    private void setupCalendarIcon() {
        ItineraryDBAdapter2 itineraryDBAdapter2 = new ItineraryDBAdapter2(mContext);
        itineraryDBAdapter2.open();
        Cursor cursor = itineraryDBAdapter2.getSessionBySessionId(selectedSessionId);
        if (cursor.moveToFirst()) {
            imageViewAddToCalendar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.added_calendar));
            imageViewAddToCalendar.setTag(addedToCalendar);
        } else {
            imageViewAddToCalendar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_calendar));
            imageViewAddToCalendar.setTag(noAddedToCalendar);
        }
        cursor.close();
        itineraryDBAdapter2.close();

        if (!EventDetailActivity.themeColor.equals("null")) {
            imageViewAddToCalendar.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * The icon and tag change only when removeItineraryFromDB reports success; on failure the icon
     * stays marked as added.
     */
    private void removeFromItinerary() {
        boolean success;

        success = removeItineraryFromDB();

        if (success) {
            imageViewAddToCalendar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_calendar));
            imageViewAddToCalendar.setTag(noAddedToCalendar);
            Toast.makeText(mContext, mContext.getString(R.string.session_remove_from_itinerary), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns the adapter's result of deleting by session id, and closes the adapter before
     * returning.
     */
    private boolean removeItineraryFromDB() {
        ItineraryDBAdapter2 itineraryDBAdapter2 = new ItineraryDBAdapter2(mContext);
        itineraryDBAdapter2.open();
        boolean successRemoved;
        successRemoved = itineraryDBAdapter2.deleteSessionBySessionId(selectedSessionId);
        itineraryDBAdapter2.close();
        return successRemoved;
    }

    /**
     * Mirrors removeFromItinerary: icon, tag and toast change only when the insert succeeded.
     */
    private void addToItinerary() {
        boolean success;
        success = addItineraryToDB();
        if (success) {
            imageViewAddToCalendar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.added_calendar));
            imageViewAddToCalendar.setTag(addedToCalendar);
            Toast.makeText(mContext, mContext.getString(R.string.session_add_to_itinerary), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies title, start, end and venue from the session row (columns 2, 5, 6, 4) plus the agenda
     * id from column 2 of the agenda row into the itinerary. An insert result of -1 counts as
     * failure; a missing session row also returns false.
     */
    private boolean addItineraryToDB() {

        boolean successAdded = false;

        Cursor cursor = sessionDB.getSessionRowBySessionId(selectedSessionId);

        if (cursor.moveToFirst()) {

            Cursor cursor_agenda = sessionDB.getSessionAgendaRowBySessionId(selectedSessionId);
            String agendaId = cursor_agenda.getString(2);
            cursor_agenda.close();

            ItineraryDBAdapter2 itineraryDBAdapter2 = new ItineraryDBAdapter2(mContext);
            itineraryDBAdapter2.open();

            if (itineraryDBAdapter2.insertSessionRow(selectedSessionId, agendaId, selectedEventId, cursor.getString(2), cursor.getString(5),
                    cursor.getString(6), cursor.getString(4), selectedAttendeeId) != -1) {
                successAdded = true;
            }

            itineraryDBAdapter2.close();

        }
        cursor.close();

        return successAdded;
    }

}
