/*
 * Shows one agenda item of an event and lets the user rate it with five stars, keep a note, mark
 * it as a favourite and add it to an itinerary. onCreate reads the agenda and attendee ids from
 * the arguments and the event id from shared preferences, opens the local database adapters and
 * builds the star click listener. onCreateView then binds the views, loads the stored rating,
 * note, favourite and itinerary state, and wires the listeners, and onDestroy closes the adapters.
 * Rating, note and favourite changes go both to local tables and to the server, while itinerary
 * changes stay local.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.AgendaDBAdapter;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.FavouriteDBAdapter;
import com.quaverix.rcog.storage.ItineraryDBAdapter2;
import com.quaverix.rcog.storage.RatingNoteDBAdapter;
import com.quaverix.rcog.storage.SessionDBAdapter;
import com.quaverix.rcog.storage.SpeakerDBAdapter;
import com.quaverix.rcog.util.Utils;

import java.util.ArrayList;

public class AgendaDetailFragment extends Fragment {

    private TextView textViewAgendaDetailTitle;
    private TextView textViewAgendaDetailStartTime;
    private TextView textViewAgendaDetailEndTime;
    private TextView textViewAgendaDetailVenue;
    private TextView textViewAgendaDetailDescription;
    private TextView textViewShowMore;
    private EditText agendaNote;
    /**
     * Sentinel meaning the note has not been set since the view was created; while it holds this
     * value, losing focus sends and stores nothing. The text watcher and setupNote overwrite it
     * with real text.
     */
    private String noteValue = "com.quaverix.isEmptyValue";
    private ImageView agendaRating1;
    private ImageView agendaRating2;
    private ImageView agendaRating3;
    private ImageView agendaRating4;
    private ImageView agendaRating5;
    private ImageView favouriteIcon;
    /**
     * Shared by all five star views; it is built in onCreate and attached in onCreateView, so
     * onCreate must run first.
     */
    private View.OnClickListener ratingListener;
    private String selectedAgendaId;
    private String selectedEventId;
    private AgendaDBAdapter agendaDB;
    private ImageView addToCalender;
    private Context mContext;
    private String selectedAttendeeId;

    private SessionDBAdapter sessionDB;
    private FavouriteDBAdapter favouriteDB;
    private RatingNoteDBAdapter ratingNoteDB;
    private SpeakerDBAdapter speakerDB;

    private Tracker mTracker;

    /**
     * True when the event's disabled-module rows include "Real Time Q&A"; it is computed once in
     * onCreate.
     */
    boolean isDisable;

    ImageView imageViewStartTime;
    ImageView imageViewEndTime;
    ImageView imageViewVenue;
    ImageView imageViewDescription;
    ImageView imageViewRating;
    ViewGroup viewGroup;
    /**
     * Tag values stored on the calendar icon; the click handler compares against addedToCalendar
     * to decide between removing and adding.
     */
    final String noAddedToCalendar = "addToCalendar";
    final String addedToCalendar = "addedToCalendar";
    EventDBAdapter eventDB;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //init
        super.onCreate(savedInstanceState);

        // The database adapters, toasts and the service intent all use this application context
        // rather than the activity.
        mContext = getActivity().getApplicationContext();

        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true);

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Expects arguments carrying the agenda id and attendee id; a fragment created without
        // arguments fails on the next line.
        final Bundle args = getArguments();
        selectedAgendaId = args.getString("com.quaverix.event.selectedAgendaId");
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");

        // The same resource string is both the preferences file name and the key; an absent entry
        // yields an empty event id.
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = sharedPref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");

        // The adapters must be open before onCreateView, because setupRating, setupNote,
        // attachData and assignFavourite query them; onDestroy closes each one.
        openFavouriteDB();
        openAgendaDB();
        openSessionDB();
        openRatingNoteDB();
        openSpeakerDB();

        ratingListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ratingValue = "0";
                // The tag of the tapped star picks the rating; a tag matching none of the five
                // cases leaves the stars unchanged but still submits and stores "0".
                switch (v.getTag().toString()) {
                    case "agenda_rate_star_1":
                        setupRating("1");
                        ratingValue = "1";
                        break;
                    case "agenda_rate_star_2":
                        setupRating("2");
                        ratingValue = "2";
                        break;
                    case "agenda_rate_star_3":
                        setupRating("3");
                        ratingValue = "3";
                        break;
                    case "agenda_rate_star_4":
                        setupRating("4");
                        ratingValue = "4";
                        break;
                    case "agenda_rate_star_5":
                        setupRating("5");
                        ratingValue = "5";
                        break;
                }

                //Submit to Server
                Utils.SubmitRatings(mContext, "agenda", selectedAgendaId, EventDetailActivity.selectedEventAttendeeId, "rating_rate", ratingValue);

                //Submit to DB
                Cursor ratingCursor = ratingNoteDB.getAgendaRatingRowByAgendaId(selectedAgendaId);
                // Upsert by agenda id: an existing row is updated through its id in column 0,
                // otherwise a new row is inserted. For example, tapping the third star twice
                // leaves a single row holding "3".
                if (ratingCursor.moveToFirst()) {
                    ratingNoteDB.updateAgendaRatingRow(ratingCursor.getLong(0), selectedAgendaId, ratingValue, selectedEventId);
                } else {
                    ratingNoteDB.insertAgendaRatingRow(selectedAgendaId, ratingValue, selectedEventId);
                }
                ratingCursor.close();
            }
        };

        // The result is kept in the field; nothing else in this class reads it.
        isDisable = checkIsModuleDisable(selectedEventId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.agenda_detail_fragment, container, false);

        viewGroup = container;

        textViewAgendaDetailTitle = (TextView) rootView.findViewById(R.id.agenda_detail_main_title_tv);
        textViewAgendaDetailStartTime = (TextView) rootView.findViewById(R.id.agenda_detail_main_start_time_tv);
        textViewAgendaDetailEndTime = (TextView) rootView.findViewById(R.id.agenda_detail_main_end_time_tv);
        textViewAgendaDetailVenue = (TextView) rootView.findViewById(R.id.agenda_detail_main_venue_tv);
        textViewAgendaDetailDescription = (TextView) rootView.findViewById(R.id.agenda_detail_description_tv);
        textViewShowMore = (TextView) rootView.findViewById(R.id.agenda_detail_show_more_text_view);


        // Each star gets the shared listener, and the no-argument setupRating then paints the
        // stored rating.
        agendaRating1 = (ImageView) rootView.findViewById(R.id.agenda_rate_star_1);
        agendaRating1.setOnClickListener(ratingListener);
        agendaRating2 = (ImageView) rootView.findViewById(R.id.agenda_rate_star_2);
        agendaRating2.setOnClickListener(ratingListener);
        agendaRating3 = (ImageView) rootView.findViewById(R.id.agenda_rate_star_3);
        agendaRating3.setOnClickListener(ratingListener);
        agendaRating4 = (ImageView) rootView.findViewById(R.id.agenda_rate_star_4);
        agendaRating4.setOnClickListener(ratingListener);
        agendaRating5 = (ImageView) rootView.findViewById(R.id.agenda_rate_star_5);
        agendaRating5.setOnClickListener(ratingListener);
        setupRating();

        agendaNote = (EditText) rootView.findViewById(R.id.agenda_note_edit_text);
        agendaNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Work happens only when the field loses focus, so the note is saved once per edit
                // session rather than on every keystroke.
                if (!hasFocus) {
                    LocalUtil.hideKeyboard(v, mContext);
                    // Skipped while the sentinel is in place, that is, when no note was loaded and
                    // nothing was typed. An empty note still goes to the server so that a cleared
                    // note is reported.
                    if (!noteValue.equals("com.quaverix.isEmptyValue")) {
                        //Submit to Server
                        Utils.SubmitRatings(mContext, "agenda", selectedAgendaId, EventDetailActivity.selectedEventAttendeeId, "note_string", noteValue);

                        //Submit to DB
                        if (!noteValue.isEmpty()) {
                            // A non-empty note is upserted like the rating: the row found by
                            // agenda id is updated through column 0, or a new row is inserted.
                            Cursor noteCursor = ratingNoteDB.getAgendaNoteRowByAgendaId(selectedAgendaId);
                            if (noteCursor.moveToFirst()) {
                                ratingNoteDB.updateAgendaNoteRow(noteCursor.getLong(0), selectedAgendaId, noteValue, selectedEventId);
                            } else {
                                ratingNoteDB.insertAgendaNoteRow(selectedAgendaId, noteValue, selectedEventId);
                            }
                            noteCursor.close();
                        } else {
                            // Clearing the text removes the local note row, so setupNote later
                            // finds nothing and leaves the field empty.
                            Cursor noteCursor = ratingNoteDB.getAgendaNoteRowByAgendaId(selectedAgendaId);
                            if (noteCursor.moveToFirst()) {
                                ratingNoteDB.deleteAgendaNoteRow(noteCursor.getLong(0));
                            }
                            noteCursor.close();
                        }
                    }
                }
            }
        });

        // The watcher mirrors every edit into noteValue. It is registered before setupNote, so the
        // setText call there also passes through it.
        agendaNote.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                noteValue = s.toString();
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Loads the saved note into the field after the watcher is attached.
        setupNote();

        // Fills the title, times, venue and description before the icons are set up.
        attachData();

        favouriteIcon = (ImageView) rootView.findViewById(R.id.agenda_detail_favourite_icon);
        // A long press only shows a hint toast; the favourite toggles on a normal click.
        favouriteIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(mContext, getString(R.string.long_click_favourite), Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so releasing the finger does not also
                // run the click listener.
                return true;
            }
        });
        favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFavouriteInfo();
            }
        });
        assignFavourite();
        addToCalender = (ImageView) rootView.findViewById(R.id.agenda_detail_calender_icon);
        // The icon's current tag is the state: "addedToCalendar" removes the itinerary entry, and
        // anything else adds one.
        addToCalender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addToCalender.getTag().equals(addedToCalendar)) {
                    removeFromItinerary();
                } else {
                    addToItinerary();
                }
            }
        });
        // Sets the initial tag; the click handler calls getTag().equals, so the tag must be set
        // before the first tap.
        setupCalendarIcon();


        imageViewStartTime = (ImageView) rootView.findViewById(R.id.agenda_detail_start_time_image);
        imageViewEndTime = (ImageView) rootView.findViewById(R.id.agenda_detail_end_time_image);
        imageViewVenue = (ImageView) rootView.findViewById(R.id.agenda_detail_venue_image);
        imageViewDescription = (ImageView) rootView.findViewById(R.id.agenda_detail_description_image);
        imageViewRating = (ImageView) rootView.findViewById(R.id.agenda_detail_rating_image);


        // These icons, including the favourite and calendar icons, are tinted together by
        // Utils.SetupStaticImageColor using the activity's theme colour.
        ArrayList<ImageView> imageViewArrayList = new ArrayList<>();
        imageViewArrayList.add(imageViewStartTime);
        imageViewArrayList.add(imageViewEndTime);
        imageViewArrayList.add(imageViewVenue);
        imageViewArrayList.add(imageViewDescription);
        imageViewArrayList.add(imageViewRating);
        imageViewArrayList.add(favouriteIcon);
        imageViewArrayList.add(addToCalender);
        Utils.SetupStaticImageColor(imageViewArrayList, EventDetailActivity.themeColor, mContext);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen-view hit on every resume, not only on the first display.
        mTracker.setScreenName("AgendaDetailFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        // Closes the adapters opened in onCreate, and no later callback touches them.
        super.onDestroy();
        closeFavouriteDB();
        closeAgendaDB();
        closeSessionDB();
        closeRatingNoteDB();
        closeSpeakerDB();
    }

    /**
     * Each open method builds a fresh adapter on the application context and opens it; the
     * matching close method assumes that open already ran.
     */
    private void openFavouriteDB() {
        favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();
    }

    private void closeFavouriteDB() {
        favouriteDB.close();
    }

    private void openAgendaDB() {
        agendaDB = new AgendaDBAdapter(mContext);
        agendaDB.open();
    }

    private void closeAgendaDB() {
        agendaDB.close();
    }

    private void openSessionDB() {
        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
    }

    private void closeSessionDB() {
        sessionDB.close();
    }

    private void openRatingNoteDB() {
        ratingNoteDB = new RatingNoteDBAdapter(mContext);
        ratingNoteDB.open();
    }

    private void closeRatingNoteDB() {
        ratingNoteDB.close();
    }

    private void openSpeakerDB() {
        speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();
    }

    private void closeSpeakerDB() {
        speakerDB.close();
    }


    /**
     * Reads the agenda row by id and uses column 2 as title, 3 as HTML description, 4 as venue, 5
     * as start time and 6 as end time; the same columns are copied into the itinerary by
     * addItineraryToDB.
     */
    private void attachData() {
        Cursor agendaCursor = agendaDB.getAgendaRowByAgendaId(selectedAgendaId);
        textViewAgendaDetailTitle.setText(agendaCursor.getString(2));

        // Both the literal text "null" and an empty string count as missing, and the label is then
        // formatted with the empty_string resource instead of a parsed date.
        if (!agendaCursor.getString(5).equals("null") && !agendaCursor.getString(5).equals(""))
            textViewAgendaDetailStartTime.setText(getResources().getString(R.string.agenda_start_time, LocalUtil.parseDateToddMMyyyyHHmm(agendaCursor.getString(5))));
        else
            textViewAgendaDetailStartTime.setText(getResources().getString(R.string.agenda_start_time, getResources().getString(R.string.empty_string)));

        if (!agendaCursor.getString(6).equals("null") && !agendaCursor.getString(6).equals(""))
            textViewAgendaDetailEndTime.setText(getResources().getString(R.string.agenda_end_time, LocalUtil.parseDateToddMMyyyyHHmm(agendaCursor.getString(6))));
        else
            textViewAgendaDetailEndTime.setText(getResources().getString(R.string.agenda_end_time, getResources().getString(R.string.empty_string)));

        if (!agendaCursor.getString(4).equals("null") && !agendaCursor.getString(4).equals(""))
            textViewAgendaDetailVenue.setText(getResources().getString(R.string.agenda_venue, agendaCursor.getString(4)));
        else
            textViewAgendaDetailVenue.setText(getResources().getString(R.string.agenda_venue, getResources().getString(R.string.empty_string)));
        // Toggles the description between collapsed (250px) and full height
        textViewShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup.LayoutParams vc = textViewAgendaDetailDescription.getLayoutParams();
                // A height of exactly 250 px marks the collapsed state; tapping expands to
                // WRAP_CONTENT and shows "show less", and tapping again returns to 250 px and
                // "show more".
                if (vc.height == 250) {
                    vc.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    textViewShowMore.setText(mContext.getString(R.string.show_less));
                } else {
                    vc.height = 250;
                    textViewShowMore.setText(mContext.getString(R.string.show_more));
                }
                textViewAgendaDetailDescription.setLayoutParams(vc);
            }
        });

        if (!agendaCursor.getString(3).equals("null") && !agendaCursor.getString(3).equals("")){
            textViewAgendaDetailDescription.setText(Html.fromHtml(agendaCursor.getString(3)));
        ViewTreeObserver vto = textViewAgendaDetailDescription.getViewTreeObserver();
        // The full height is known only after layout, so this listener measures it on the first
        // layout pass. For example, a 600 px description is clamped to 250 px with the toggle
        // visible, while a 180 px one keeps its height and hides the toggle.
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (textViewAgendaDetailDescription.getHeight() > 250) {
                            ViewGroup.LayoutParams vc = textViewAgendaDetailDescription.getLayoutParams();
                            vc.height = 250;
                            textViewAgendaDetailDescription.setLayoutParams(vc);
                        } else {
                            textViewShowMore.setVisibility(View.GONE);
                        }
                        // Removing the listener makes the check run once; otherwise the clamped
                        // 250 px height would be measured again on later passes.
                        textViewAgendaDetailDescription.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                });
        }else{
            // With no description there is nothing to expand, so the toggle is hidden.
            textViewAgendaDetailDescription.setText(getResources().getString(R.string.empty_string));
            textViewShowMore.setVisibility(View.GONE);
        }

        agendaCursor.close();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates menu_detail_page after the base class adds its own entries.
        inflater.inflate(R.menu.menu_detail_page, menu);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every item as handled without acting on any of them.
        return true;
    }


    /**
     * Reads the stored rating from column 3 of the rating row; a missing row or a value outside
     * "1" to "5" paints as "0".
     */
    private void setupRating() {
        Cursor ratingCursor = ratingNoteDB.getAgendaRatingRowByAgendaId(selectedAgendaId);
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
                    setupRating("0");
                    break;
            }
        } else {
            setupRating("0");
        }
        ratingCursor.close();
    }

    /**
     * Loads the note text from column 3 if a row exists. Because setText passes through the
     * watcher, noteValue then holds the stored text, so a later focus loss resends it even when it
     * is unchanged.
     */
    private void setupNote() {
        Cursor noteCursor = ratingNoteDB.getAgendaNoteRowByAgendaId(selectedAgendaId);
        if (noteCursor.moveToFirst()) {
            noteValue = noteCursor.getString(3);
            agendaNote.setText(noteValue);
        }
        noteCursor.close();

    }


    /**
     * Fills the first N stars and empties the rest; "3", for example, fills stars one to three and
     * clears four and five. "0" or any other value matches no case and leaves the images as they
     * are.
     */
    private void setupRating(String ratingValue) {
        switch (ratingValue) {
            case "1":
                agendaRating1.setImageResource(R.drawable.star_filled);
                agendaRating2.setImageResource(R.drawable.star);
                agendaRating3.setImageResource(R.drawable.star);
                agendaRating4.setImageResource(R.drawable.star);
                agendaRating5.setImageResource(R.drawable.star);
                break;
            case "2":
                agendaRating1.setImageResource(R.drawable.star_filled);
                agendaRating2.setImageResource(R.drawable.star_filled);
                agendaRating3.setImageResource(R.drawable.star);
                agendaRating4.setImageResource(R.drawable.star);
                agendaRating5.setImageResource(R.drawable.star);
                break;
            case "3":
                agendaRating1.setImageResource(R.drawable.star_filled);
                agendaRating2.setImageResource(R.drawable.star_filled);
                agendaRating3.setImageResource(R.drawable.star_filled);
                agendaRating4.setImageResource(R.drawable.star);
                agendaRating5.setImageResource(R.drawable.star);
                break;
            case "4":
                agendaRating1.setImageResource(R.drawable.star_filled);
                agendaRating2.setImageResource(R.drawable.star_filled);
                agendaRating3.setImageResource(R.drawable.star_filled);
                agendaRating4.setImageResource(R.drawable.star_filled);
                agendaRating5.setImageResource(R.drawable.star);
                break;
            case "5":
                agendaRating1.setImageResource(R.drawable.star_filled);
                agendaRating2.setImageResource(R.drawable.star_filled);
                agendaRating3.setImageResource(R.drawable.star_filled);
                agendaRating4.setImageResource(R.drawable.star_filled);
                agendaRating5.setImageResource(R.drawable.star_filled);
                break;
        }
        // The text "null" means no theme colour; any other value must be a colour string
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        if(!EventDetailActivity.themeColor.equals("null")){
            agendaRating1.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            agendaRating2.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            agendaRating3.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            agendaRating4.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            agendaRating5.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * Any favourite row for this agenda shows the "added" icon, and zero rows shows "removed".
     */
    private void assignFavourite() {
        Cursor getFavouriteCursor = favouriteDB.getAgendaFavRowByAgendaId(selectedAgendaId);
        if (getFavouriteCursor.getCount() == 0) {
            favouriteIcon.setImageResource(R.drawable.favourite_removed);
        } else {
            favouriteIcon.setImageResource(R.drawable.favourite_added);
        }
        getFavouriteCursor.close();
        if(!EventDetailActivity.themeColor.equals("null"))
            favouriteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
    }

    /**
     * Toggles based on the row count read before any change: with no row it animates to "added",
     * inserts a row, shows a toast and sends "add"; otherwise it deletes the row and sends
     * "remove".
     */
    private void saveFavouriteInfo() {
        Cursor getFavouriteCursor = favouriteDB.getAgendaFavRowByAgendaId(selectedAgendaId);
        if (getFavouriteCursor.getCount() == 0) {
            Utils.ImageViewAnimatedChange(mContext, favouriteIcon, ContextCompat.getDrawable(mContext, R.drawable.favourite_added));
            favouriteDB.insertAgendaFavRow(selectedAgendaId, selectedEventId);
            Toast.makeText(mContext, getResources().getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
            submitFavoriteInfo("add", "agenda", selectedAgendaId, EventDetailActivity.selectedEventAttendeeId, mContext);
        } else {
            Utils.ImageViewAnimatedChange(mContext, favouriteIcon, ContextCompat.getDrawable(mContext, R.drawable.favourite_removed));
            favouriteDB.deleteAgendaFavRowByAgendaId(selectedAgendaId);
            Toast.makeText(mContext, getResources().getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
            submitFavoriteInfo("remove", "agenda", selectedAgendaId, EventDetailActivity.selectedEventAttendeeId, mContext);
        }
        getFavouriteCursor.close();
    }


    /**
     * Opens its own ItineraryDBAdapter2 for this one lookup and closes it afterwards. It sets both
     * the icon and the tag that the click handler depends on.
     */
    private void setupCalendarIcon() {
        ItineraryDBAdapter2 itineraryDBAdapter2 = new ItineraryDBAdapter2(mContext);
        itineraryDBAdapter2.open();
        Cursor cursor = itineraryDBAdapter2.getAgendaByAgendaId(selectedAgendaId);
        if (cursor.moveToFirst()) {
            addToCalender.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.added_calendar));
            addToCalender.setTag(addedToCalendar);
        } else {
            addToCalender.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_calendar));
            addToCalender.setTag(noAddedToCalendar);
        }
        if(!EventDetailActivity.themeColor.equals("null"))
            addToCalender.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        cursor.close();
        itineraryDBAdapter2.close();
    }

    /**
     * The icon, tag and toast change only when the delete reports success, so a failed delete
     * leaves the "added" state showing.
     */
    private void removeFromItinerary() {
        if (removeItineraryFromDB()) {
            addToCalender.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_calendar));
            addToCalender.setTag(noAddedToCalendar);
            Toast.makeText(mContext, mContext.getString(R.string.agenda_remove_from_itinerary), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean removeItineraryFromDB() {
        ItineraryDBAdapter2 itineraryDBAdapter2 = new ItineraryDBAdapter2(mContext);
        itineraryDBAdapter2.open();
        boolean successRemoved = itineraryDBAdapter2.deleteAgendaByAgendaId(selectedAgendaId);
        itineraryDBAdapter2.close();
        return successRemoved;
    }

    private void addToItinerary() {
        if (addItineraryToDB()) {
            addToCalender.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.added_calendar));
            addToCalender.setTag(addedToCalendar);
            Toast.makeText(mContext, mContext.getString(R.string.agenda_add_to_itinerary), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the title, start time, end time and venue columns of the agenda row into the
     * itinerary table. It returns false when the agenda row is missing or the insert fails.
     */
    private boolean addItineraryToDB() {
        boolean successAdded = false;

        Cursor agendaCursor = agendaDB.getAgendaRowByAgendaId(selectedAgendaId);
        if (agendaCursor.moveToFirst()) {
            ItineraryDBAdapter2 itineraryDBAdapter2 = new ItineraryDBAdapter2(mContext);
            itineraryDBAdapter2.open();
            // A return value of -1 is treated as a failed insert; any other value counts as
            // success.
            if (itineraryDBAdapter2.insertAgendaRow(selectedAgendaId,
                    selectedEventId,
                    agendaCursor.getString(2),
                    agendaCursor.getString(5),
                    agendaCursor.getString(6),
                    agendaCursor.getString(4),
                    selectedAttendeeId) != -1) {
                successAdded = true;
            }
            itineraryDBAdapter2.close();
        }
        agendaCursor.close();
        return successAdded;
    }

    /**
     * Starts HttpRequestService with the "add_remove_event_favorite" action, an "add" or "remove"
     * action, the target type and ids, and returns at once. The local favourite table has already
     * been updated by the caller.
     */
    public static void submitFavoriteInfo(String action, String type, String targetId, String attendeeId, Context mContext) {
        Intent addRemoveFavIntent = new Intent(mContext, HttpRequestService.class);
        addRemoveFavIntent.setAction("add_remove_event_favorite");
        addRemoveFavIntent.putExtra("action", action);
        addRemoveFavIntent.putExtra("type", type);
        addRemoveFavIntent.putExtra("target_id", targetId);
        addRemoveFavIntent.putExtra("attendee_id", attendeeId);
        mContext.startService(addRemoveFavIntent);
    }

    /**
     * Scans every disabled-module row of the event and stops at the first one whose column 3 is
     * exactly "Real Time Q&A"; no rows yields false. The adapter is also kept in the eventDB
     * field, and it is closed before returning.
     */
    private boolean checkIsModuleDisable(String selectedEventId) {
        boolean isDisable = false;
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        Cursor eventCursor = eventDB.getDisableModuleRowByEventId(selectedEventId);
        if (eventCursor.moveToFirst()) {
            do {
                if (eventCursor.getString(3).equals("Real Time Q&A")) {
                    isDisable = true;
                    break;
                }
            } while (eventCursor.moveToNext());
        }

        eventCursor.close();
        eventDB.close();
        return isDisable;
    }
}
