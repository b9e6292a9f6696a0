/*
 * Shows one abstract's details and lets the user rate it with five stars, keep a note, mark it as
 * a favourite, add or remove it from the itinerary, and browse its attachments. onCreate reads the
 * abstract and attendee ids from the arguments and the event id from shared preferences, then
 * opens three database adapters that stay open until onDestroy. onCreateView binds the views,
 * restores the stored rating, note, favourite and itinerary state, and fills the text fields from
 * the abstract's row. Each user action writes the local row and, for rating, note and favourite,
 * also passes the change to Utils or AgendaDetailFragment. The itinerary icon's tag holds the
 * current added or removed state that the toggle reads.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.AbstractDBAdapter;
import com.quaverix.rcog.storage.FavouriteDBAdapter;
import com.quaverix.rcog.storage.ItineraryDBAdapter2;
import com.quaverix.rcog.storage.RatingNoteDBAdapter;
import com.quaverix.rcog.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Expects arguments carrying the abstract and attendee ids, and reads the static
 * EventDetailActivity.themeColor and selectedEventAttendeeId fields when its views are built and
 * when the user acts.
 */
public class AbstractDetailFragment extends Fragment {

    /**
     * Bundle key read in onCreateView to restore which layout the attachment list uses.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the grid layout is chosen.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Tag values stored on addItineraryIcon; addRemoveItinerary decides between adding and
     * removing from the tag, not from the drawable shown.
     */
    private static String removedItinerary = "removedItinerary";
    private static String addedItinerary = "addedItinerary";
    /**
     * Key for every database lookup and every submission made by this fragment.
     */
    private String selectedAbstractId;
    private String selectedEventId;
    /**
     * Comes from the arguments and is used only when inserting the itinerary row; rating, note and
     * favourite submissions use EventDetailActivity.selectedEventAttendeeId instead.
     */
    private String selectedAttendeeId;
    private TextView textViewAbstractTheme;
    private TextView textViewAbstractTopic;
    private TextView textViewAbstractCode;
    private TextView textViewRequiredEquipment;
    private TextView textViewKeywords;
    private TextView textViewAbstractStartTime;
    private TextView textViewAbstractEndTime;
    private TextView textViewAbstractVenue;
    private TextView textViewAbstractTitle;

    private ImageView abstractRating1;
    private ImageView abstractRating2;
    private ImageView abstractRating3;
    private ImageView abstractRating4;
    private ImageView abstractRating5;
    private EditText abstractNote;
    /**
     * Holds this marker until setupNote loads a stored note or the text watcher sees an edit;
     * while it is unchanged, the focus-loss handler submits nothing. An empty string is different:
     * it means the field was cleared, and it leads to deleting the stored note row.
     */
    private String noteValue = "com.quaverix.isEmptyValue";
    private ImageView favouriteIcon;
    private ImageView addItineraryIcon;
    private AbstractDBAdapter abstractDB;
    private FavouriteDBAdapter favouriteDB;
    private RatingNoteDBAdapter ratingNoteDB;
    /**
     * A single listener shared by all five stars. It is built here in onCreate so it already
     * exists when onCreateView attaches it to each star.
     */
    private View.OnClickListener ratingListener;
    private Context mContext;

    /**
     * Replaced on each call to setAttachmentRecyclerViewLayoutManager; mCurrentLayoutManagerType
     * records which kind it is.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    private LayoutManagerType mCurrentLayoutManagerType;
    private CardView cardViewAttachment;
    private RecyclerView recyclerViewAttachment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context kept for the fragment's lifetime; the database adapters, toasts and
        // submissions all use it.
        this.mContext = getActivity().getApplicationContext();
        setHasOptionsMenu(true);
        Bundle b = getArguments();
        // getArguments must return a bundle here, otherwise the getString call fails with a null
        // reference.
        selectedAbstractId = b.getString("com.quaverix.event.selectedAbstractId");
        selectedAttendeeId =
                b.getString("com.quaverix.event.selectedAttendeeId");
        // The shared-preferences file name and the key inside it are the same string resource.
        SharedPreferences sharedPref = mContext
                .getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), 0);
        selectedEventId = sharedPref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");

        // Must run before onCreateView, because the setup methods called there query these
        // adapters.
        openDB();

        ratingListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ratingValue = "0";
                // Each star must carry one of these tags. Any other tag leaves ratingValue at "0"
                // and redraws nothing, yet the submission and the local write below still run with
                // "0".
                switch (v.getTag().toString()) {
                    case "abstract_rate_star_1":
                        setupRating("1");
                        ratingValue = "1";
                        break;
                    case "abstract_rate_star_2":
                        setupRating("2");
                        ratingValue = "2";
                        break;
                    case "abstract_rate_star_3":
                        setupRating("3");
                        ratingValue = "3";
                        break;
                    case "abstract_rate_star_4":
                        setupRating("4");
                        ratingValue = "4";
                        break;
                    case "abstract_rate_star_5":
                        setupRating("5");
                        ratingValue = "5";
                        break;
                }

                // The same helper carries notes under the field name "note_string"; here the field
                // is "rating_rate".
                Utils.SubmitRatings(mContext, "abstract", selectedAbstractId, EventDetailActivity.selectedEventAttendeeId, "rating_rate", ratingValue);
                // Update-or-insert: if a rating row already exists, it is updated through its
                // first column (its row id); otherwise a new row is inserted. So this path keeps
                // one rating row per abstract.
                Cursor cursor = ratingNoteDB.getAbstractRatingRowByAbstractId(selectedAbstractId);
                if (cursor.moveToFirst()) {
                    ratingNoteDB.updateAbstractRatingRow(cursor.getLong(0), selectedAbstractId, ratingValue, selectedEventId);
                } else {
                    ratingNoteDB.insertAbstractRatingRow(selectedAbstractId, ratingValue, selectedEventId);
                }
                cursor.close();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.abstract_detail_fragment, container, false);

        textViewAbstractTitle = (TextView) rootView.findViewById(R.id.abstract_detail_main_title_tv);
        textViewAbstractTheme = (TextView) rootView.findViewById(R.id.abstract_detail_theme_tv);
        textViewAbstractTopic = (TextView) rootView.findViewById(R.id.abstract_detail_topic_tv);
        textViewAbstractCode = (TextView) rootView.findViewById(R.id.abstract_detail_abstract_code_tv);
        textViewKeywords = (TextView) rootView.findViewById(R.id.abstract_detail_keywords_tv);
        textViewRequiredEquipment =
                (TextView) rootView.findViewById(R.id.abstract_detail_required_equipment_tv);
        textViewAbstractStartTime = (TextView) rootView.findViewById(R.id.abstract_detail_start_time_tv);
        textViewAbstractEndTime = (TextView) rootView.findViewById(R.id.abstract_detail_end_time_tv);
        textViewAbstractVenue = (TextView) rootView.findViewById(R.id.abstract_detail_venue_tv);

        addItineraryIcon = (ImageView) rootView.findViewById(R.id.abstract_detail_add_itinerary);
        // Starts in the removed state; assignItinerary switches it to added if an itinerary row
        // already exists.
        addItineraryIcon.setTag(removedItinerary);
        // The literal string "null" means no theme colour is set. Any other value goes to
        // Color.parseColor, which throws IllegalArgumentException on text it cannot parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            addItineraryIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        abstractRating1 = (ImageView) rootView.findViewById(R.id.abstract_rate_star_1);
        abstractRating1.setOnClickListener(ratingListener);
        abstractRating2 = (ImageView) rootView.findViewById(R.id.abstract_rate_star_2);
        abstractRating2.setOnClickListener(ratingListener);
        abstractRating3 = (ImageView) rootView.findViewById(R.id.abstract_rate_star_3);
        abstractRating3.setOnClickListener(ratingListener);
        abstractRating4 = (ImageView) rootView.findViewById(R.id.abstract_rate_star_4);
        abstractRating4.setOnClickListener(ratingListener);
        abstractRating5 = (ImageView) rootView.findViewById(R.id.abstract_rate_star_5);
        abstractRating5.setOnClickListener(ratingListener);

        // Restores the saved rating. It has to come after all five star views are found, since it
        // sets their images and tint.
        setupRating();

        abstractNote = (EditText) rootView.findViewById(R.id.abstract_note_edit_text);
        // The note is committed only when the field loses focus, not on each keystroke.
        abstractNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    LocalUtil.hideKeyboard(v, mContext);
                    // Skips everything while noteValue still holds the initial marker, meaning no
                    // note was loaded or typed.
                    if (!noteValue.equals("com.quaverix.isEmptyValue")) {
                        Utils.SubmitRatings(mContext, "abstract", selectedAbstractId, EventDetailActivity.selectedEventAttendeeId, "note_string", noteValue);
                        // Non-empty text is updated or inserted like the rating. Empty text is
                        // still submitted, then deletes any stored row. For example, if the user
                        // clears "see slides" and taps away, "" is sent and the local note row is
                        // removed.
                        if (!noteValue.isEmpty()) {
                            Cursor cursor = ratingNoteDB.getAbstractNoteRowByAbstractId(selectedAbstractId);
                            if (cursor.moveToFirst()) {
                                ratingNoteDB.updateAbstractNoteRow(cursor.getLong(0), selectedAbstractId, noteValue, selectedEventId);
                            } else {
                                ratingNoteDB.insertAbstractNoteRow(selectedAbstractId, noteValue, selectedEventId);
                            }
                            cursor.close();
                        } else {
                            Cursor cursor = ratingNoteDB.getAbstractNoteRowByAbstractId(selectedAbstractId);
                            if (cursor.moveToFirst()) {
                                ratingNoteDB.deleteAbstractNoteRow(cursor.getLong(0));
                            }
                            cursor.close();
                        }
                    }
                }
            }
        });
        // Registered before setupNote runs, so the setText call there also passes through
        // onTextChanged. A loaded note therefore replaces the marker and is submitted again on
        // focus loss even if it was not edited.
        abstractNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the whole current text, not just the changed range.
                noteValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setupNote();

        // Can hide addItineraryIcon, so it must run after that icon is found above.
        attachData();


        favouriteIcon = (ImageView) rootView.findViewById(R.id.abstract_detail_favourite_icon);
        favouriteIcon.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press, so releasing the finger does not also run the
            // click listener.
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(mContext, getString(R.string.long_click_favourite), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFavouriteInfo();
            }
        });
        // Shows the stored favourite state before the user can toggle it.
        assignFavourite();

        addItineraryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRemoveItinerary();
            }
        });
        // Runs after the click listener is set; it only corrects the tag and icon when a stored
        // itinerary row exists.
        assignItinerary();

        ArrayList<ImageView> imageViewArrayList = new ArrayList<>();
        ImageView imageViewRating = (ImageView) rootView.findViewById(R.id.abstract_detail_rating_image);
        imageViewArrayList.add(imageViewRating);
        ImageView imageViewAttachment = (ImageView) rootView.findViewById(R.id.abstract_detail_attachment_image);
        imageViewArrayList.add(imageViewAttachment);
        imageViewArrayList.add(favouriteIcon);
        // The rating and attachment header images and the favourite icon are tinted together with
        // the event's theme colour.
        Utils.SetupStaticImageColor(imageViewArrayList, EventDetailActivity.themeColor, mContext);

        cardViewAttachment = (CardView) rootView.findViewById(R.id.abstract_detail_attachment_card_view);
        recyclerViewAttachment =
                (RecyclerView) rootView.findViewById(R.id.abstract_detail_attachment_recycleview);
        // Temporary manager; the call below replaces it with the restored or default type.
        mLayoutManager = new LinearLayoutManager(getActivity());
        // A saved type is restored when present; with no saved state, or no value stored under the
        // key, the list falls back to linear.
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setAttachmentRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        setupAttachment();

        return rootView;
    }

    /**
     * On the first call the list has no manager yet, so the scroll position stays 0. On later
     * calls the cast works for both types, because GridLayoutManager extends LinearLayoutManager,
     * and the first fully visible item is scrolled back into view after the swap.
     */
    private void setAttachmentRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;
        if (recyclerViewAttachment.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewAttachment.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            // Any other value is handled the same as the linear case.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        }

        recyclerViewAttachment.setLayoutManager(mLayoutManager);
        recyclerViewAttachment.scrollToPosition(scrollPosition);
    }

    /**
     * Column 18 holds a JSON array of objects with id, filename, filetype and path_of_file. For
     * example, an array with one object yields one attachment row. The literal "null" or malformed
     * JSON hides the whole attachment card. An empty array "[]" sets an empty adapter and leaves
     * the card visible.
     */
    private void setupAttachment() {
        ArrayList<LocalVariable.attachmentObj> attachmentObjArrayList = new ArrayList<>();
        String filePathString =
                abstractDB.getAbstractByAbstractId(selectedAbstractId).getString(18);
        if (!filePathString.equals("null")) {
            try {
                JSONArray filePathJSONArray = new JSONArray(filePathString);
                for (int jsonCount = 0; jsonCount < filePathJSONArray.length(); jsonCount++) {
                    attachmentObjArrayList.add(new LocalVariable.attachmentObj(
                            filePathJSONArray.getJSONObject(jsonCount).getString("id"),
                            filePathJSONArray.getJSONObject(jsonCount).getString("filename"),
                            filePathJSONArray.getJSONObject(jsonCount).getString("filetype"),
                            filePathJSONArray.getJSONObject(jsonCount).getString("path_of_file")));
                }
                // The "abstract" argument tells the adapter which kind of item the attachments
                // belong to.
                AttachmentAdapter attachmentAdapter = new AttachmentAdapter(attachmentObjArrayList, "abstract");
                recyclerViewAttachment.setAdapter(attachmentAdapter);

            } catch (JSONException e) {
                cardViewAttachment.setVisibility(View.GONE);
            }
        } else {
            cardViewAttachment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Closes the adapters opened in onCreate, pairing the two lifecycle calls.
        super.onDestroy();
        closeDB();
    }

    /**
     * The three adapters are created and opened together; closeDB closes them in the same order.
     */
    private void openDB() {
        favouriteDB = new FavouriteDBAdapter(mContext);
        ratingNoteDB = new RatingNoteDBAdapter(mContext);
        abstractDB = new AbstractDBAdapter(mContext);
        favouriteDB.open();
        ratingNoteDB.open();
        abstractDB.open();
    }

    private void closeDB() {
        favouriteDB.close();
        ratingNoteDB.close();
        abstractDB.close();
    }

    /**
     * Column 3 of the rating row holds the stars as text "1" to "5", and these are redrawn with
     * setupRating. A stored value outside that range matches no case, so the stars keep their
     * inflated images and get no tint. With no row, "0" is passed, which changes no image but
     * still applies the tint.
     */
    private void setupRating() {
        Cursor cursor =
                ratingNoteDB.getAbstractRatingRowByAbstractId(selectedAbstractId);
        if (cursor.moveToFirst()) {
            String ratingValue = cursor.getString(3);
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
            }
        } else {
            setupRating("0");
        }
        cursor.close();
    }

    /**
     * Fills the first N stars and leaves the rest as outlines; for "3", stars 1 to 3 are filled
     * and 4 and 5 are outlines. "0" or any unknown value changes no image.
     */
    private void setupRating(String itemValue) {
        switch (itemValue) {
            case "1":
                abstractRating1.setImageResource(R.drawable.star_filled);
                abstractRating2.setImageResource(R.drawable.star);
                abstractRating3.setImageResource(R.drawable.star);
                abstractRating4.setImageResource(R.drawable.star);
                abstractRating5.setImageResource(R.drawable.star);
                break;
            case "2":
                abstractRating1.setImageResource(R.drawable.star_filled);
                abstractRating2.setImageResource(R.drawable.star_filled);
                abstractRating3.setImageResource(R.drawable.star);
                abstractRating4.setImageResource(R.drawable.star);
                abstractRating5.setImageResource(R.drawable.star);
                break;
            case "3":
                abstractRating1.setImageResource(R.drawable.star_filled);
                abstractRating2.setImageResource(R.drawable.star_filled);
                abstractRating3.setImageResource(R.drawable.star_filled);
                abstractRating4.setImageResource(R.drawable.star);
                abstractRating5.setImageResource(R.drawable.star);
                break;
            case "4":
                abstractRating1.setImageResource(R.drawable.star_filled);
                abstractRating2.setImageResource(R.drawable.star_filled);
                abstractRating3.setImageResource(R.drawable.star_filled);
                abstractRating4.setImageResource(R.drawable.star_filled);
                abstractRating5.setImageResource(R.drawable.star);
                break;
            case "5":
                abstractRating1.setImageResource(R.drawable.star_filled);
                abstractRating2.setImageResource(R.drawable.star_filled);
                abstractRating3.setImageResource(R.drawable.star_filled);
                abstractRating4.setImageResource(R.drawable.star_filled);
                abstractRating5.setImageResource(R.drawable.star_filled);
                break;
        }
        // The tint is reapplied after every redraw, under the same "null" rule used for the
        // itinerary icon.
        if (!EventDetailActivity.themeColor.equals("null")) {
            abstractRating1.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            abstractRating2.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            abstractRating3.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            abstractRating4.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            abstractRating5.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * Opens its own ItineraryDBAdapter2 for this one query and closes it again. If no row exists,
     * the removed tag set in onCreateView stays.
     */
    private void assignItinerary() {
        ItineraryDBAdapter2 itineraryDBAdapter2 =
                new ItineraryDBAdapter2(mContext);
        itineraryDBAdapter2.open();
        Cursor cursor = itineraryDBAdapter2.getAbstractByAbstractId(selectedAbstractId);
        if (cursor.moveToFirst()) {
            addItineraryIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add_filled));
            addItineraryIcon.setTag(addedItinerary);
        }
        cursor.close();
        itineraryDBAdapter2.close();
    }

    /**
     * The icon, tag and toast change only when the database call reports success, so a failed add
     * or remove leaves the view in its previous state.
     */
    private void addRemoveItinerary() {
        if (addItineraryIcon.getTag().toString().equals(addedItinerary)) {
            if (removeItineraryFromDB()) {
                addItineraryIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add));
                addItineraryIcon.setTag(removedItinerary);
                Toast.makeText(mContext, mContext.getString(R.string.
                        abstract_removed_from_itinerary), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (addItineraryToDB()) {
                addItineraryIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add_filled));
                addItineraryIcon.setTag(addedItinerary);
                Toast.makeText(mContext, mContext.getString(R.string.
                        abstract_added_to_itinerary), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns whatever the adapter's delete reports, using a separate adapter opened and closed
     * around the call.
     */
    private boolean removeItineraryFromDB() {
        boolean successRemoved = false;
        ItineraryDBAdapter2 itineraryDBAdapter2 =
                new ItineraryDBAdapter2(mContext);
        itineraryDBAdapter2.open();
        successRemoved =
                itineraryDBAdapter2.deleteAbstractByAbstractId(selectedAbstractId);
        itineraryDBAdapter2.close();
        return successRemoved;
    }

    /**
     * Copies the abstract's code (16), title (2), start (13), end (14) and venue (15) columns,
     * plus the attendee id, into a new itinerary row. A return value of -1 from the insert counts
     * as failure. If the abstract row is missing, nothing is inserted and false is returned.
     */
    private boolean addItineraryToDB() {
        boolean successAdded = false;
        Cursor abstractCursor = abstractDB.getAbstractByAbstractId(selectedAbstractId);
        if (abstractCursor.moveToFirst()) {
            ItineraryDBAdapter2 itineraryDBAdapter2 =
                    new ItineraryDBAdapter2(mContext);
            itineraryDBAdapter2.open();
            if (itineraryDBAdapter2.insertAbstractRow(selectedAbstractId,
                    abstractCursor.getString(16), abstractCursor.getString(2),
                    abstractCursor.getString(13), abstractCursor.getString(14),
                    abstractCursor.getString(15), selectedAttendeeId) != -1) {
                successAdded = true;
            }
            itineraryDBAdapter2.close();
        }
        abstractCursor.close();
        return successAdded;
    }

    /**
     * Column 3 of the note row holds the note text. With no row, the field stays empty and
     * noteValue keeps its marker.
     */
    private void setupNote() {
        Cursor cursor =
                ratingNoteDB.getAbstractNoteRowByAbstractId(selectedAbstractId);
        if (cursor.moveToFirst()) {
            noteValue = cursor.getString(3);
            abstractNote.setText(noteValue);
        }
        cursor.close();
    }

    /**
     * Toggles on whether a favourite row exists: zero rows adds a row and submits "add"; otherwise
     * it deletes the row and submits "remove". The icon changes before the database write.
     */
    private void saveFavouriteInfo() {
        Cursor getFavouriteCursor =
                favouriteDB.getAbstractFavRowByAbstractId(selectedAbstractId);
        if (getFavouriteCursor.getCount() == 0) {
            favouriteIcon.setImageResource(R.drawable.favourite_added);
            favouriteDB.insertAbstractFavRow(selectedAbstractId, selectedEventId);
            AgendaDetailFragment.submitFavoriteInfo("add", "abstract", selectedAbstractId, EventDetailActivity.selectedEventAttendeeId, mContext);
        } else {
            favouriteIcon.setImageResource(R.drawable.favourite_removed);
            favouriteDB.deleteAbstractFavRowByAbstractId(selectedAbstractId);
            AgendaDetailFragment.submitFavoriteInfo("remove", "abstract", selectedAbstractId, EventDetailActivity.selectedEventAttendeeId, mContext);
        }
        getFavouriteCursor.close();
    }

    /**
     * Shows the favourite state without changing it, then tints the icon unless themeColor is
     * "null".
     */
    private void assignFavourite() {
        Cursor getFavouriteCursor =
                favouriteDB.getAbstractFavRowByAbstractId(selectedAbstractId);
        if (getFavouriteCursor.getCount() == 0) {
            favouriteIcon.setImageResource(R.drawable.favourite_removed);
        } else {
            favouriteIcon.setImageResource(R.drawable.favourite_added);
        }
        getFavouriteCursor.close();
        if (!EventDetailActivity.themeColor.equals("null")) {
            favouriteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * Maps the abstract row's columns onto the text views: 2 title, 6 theme, 4 topic, 16 code, 8
     * keywords, 17 equipment flag, 13 start, 14 end, 15 venue. The literal "null" marks an absent
     * value and hides the matching view. If the row is missing, every field keeps its layout
     * default.
     */
    private void attachData() {
        Cursor abstractCursor = abstractDB.getAbstractByAbstractId(selectedAbstractId);
        if (abstractCursor.moveToFirst()) {
            textViewAbstractTitle.setText(abstractCursor.getString(2));
            textViewAbstractTheme.setText(mContext.getString(R.string.
                    abstract_theme_caption, abstractCursor.getString(6)));
            textViewAbstractTopic.setText(mContext.getString(R.string.
                    abstract_topic_caption, abstractCursor.getString(4)));
            textViewAbstractCode.setText(getString(R.string.abstract_code_caption, abstractCursor.getString(16)));

            // Keywords are hidden both when empty and when "null".
            if (!abstractCursor.getString(8).equals("") && !abstractCursor.getString(8).equals("null")) {
                textViewKeywords.setText(getString(R.string.abstract_keyword_caption, abstractCursor.getString(8)));
            } else {
                textViewKeywords.setVisibility(View.GONE);
            }
            // Only the exact strings "true" and "false" map to the yes and no captions; any other
            // value hides the line.
            if (abstractCursor.getString(17).equals("true")) {
                textViewRequiredEquipment.setText(getString(R.string.abstract_required_equipment, getString(R.string.abstract_yes_replacement)));
            } else if (abstractCursor.getString(17).equals("false")) {
                textViewRequiredEquipment.setText(getString(R.string.abstract_required_equipment, getString(R.string.abstract_no_replacement)));
            } else {
                textViewRequiredEquipment.setVisibility(View.GONE);
            }
            if (abstractCursor.getString(13).equals("null")) {
                textViewAbstractStartTime.setVisibility(View.GONE);
            } else {
                // The stored date text is passed through LocalUtil.parseDateToddMMyyyyHHmm before
                // it is shown.
                textViewAbstractStartTime.setText(getString(R.string.abstract_start_time_title, LocalUtil.parseDateToddMMyyyyHHmm(abstractCursor.getString(13))));
            }
            if (abstractCursor.getString(14).equals("null")) {
                textViewAbstractEndTime.setVisibility(View.GONE);
            } else {
                textViewAbstractEndTime.setText(getString(R.string.abstract_end_time_title, LocalUtil.parseDateToddMMyyyyHHmm(abstractCursor.getString(14))));
            }
            if (abstractCursor.getString(15).equals("null")) {
                textViewAbstractVenue.setVisibility(View.GONE);
            } else {
                textViewAbstractVenue.setText(getString(R.string.abstract_venue_title, abstractCursor.getString(15)));
            }
            // With either time missing the itinerary toggle is hidden, so such an abstract cannot
            // be added to the itinerary from this screen.
            if (abstractCursor.getString(13).equals("null") || abstractCursor.getString(14).equals("null")) {
                addItineraryIcon.setVisibility(View.GONE);
            }
        }
        abstractCursor.close();
    }

    /**
     * Serializable through the saved-state bundle under KEY_LAYOUT_MANAGER, as every Java enum is.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

}
