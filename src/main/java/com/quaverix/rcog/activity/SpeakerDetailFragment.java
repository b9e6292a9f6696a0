/*
 * Shows one speaker's details for a selected event and keeps the user's rating, note and favourite
 * for that speaker. onCreate reads the speaker and event ids from the arguments and opens four
 * database adapters, which stay open until onDestroy. onCreateView binds the views and fills them
 * in a set order: stored stars, stored note, file list layout, disabled module ids, profile
 * fields, file list, then favourite icon. Star taps, note focus loss and favourite clicks each
 * write a local row and pass the change on to Utils.SubmitRatings or
 * AgendaDetailFragment.submitFavoriteInfo. The static EventDetailActivity.themeColor tints stars,
 * icons, links and the note highlight.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.FavouriteDBAdapter;
import com.quaverix.rcog.storage.RatingNoteDBAdapter;
import com.quaverix.rcog.storage.SpeakerDBAdapter;
import com.quaverix.rcog.util.ImageLoader;
import com.quaverix.rcog.util.Utils;

import java.util.ArrayList;

public class SpeakerDetailFragment extends Fragment {
    private static final int SPAN_COUNT = 2;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Shared by all five star views. The view's tag picks a value from "1" to "5", the stars are
     * repainted, the value is submitted, and then the local rating row is updated or inserted. An
     * unmatched tag leaves ratingValue at "0" and the stars unchanged, but "0" is still submitted
     * and stored.
     */
    private final View.OnClickListener ratingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String ratingValue = "0";
            // getTag() is dereferenced directly, so every view given this listener needs a tag,
            // and the tag must exactly match one of these strings to count.
            switch (v.getTag().toString()) {
                case "speaker_rate_star_1":
                    setupRating("1");
                    ratingValue = "1";
                    break;
                case "speaker_rate_star_2":
                    setupRating("2");
                    ratingValue = "2";
                    break;
                case "speaker_rate_star_3":
                    setupRating("3");
                    ratingValue = "3";
                    break;
                case "speaker_rate_star_4":
                    setupRating("4");
                    ratingValue = "4";
                    break;
                case "speaker_rate_star_5":
                    setupRating("5");
                    ratingValue = "5";
                    break;
                default:
                    break;
            }

            // The remote submission comes before the local write, so it is sent whether or not a
            // local row exists yet.
            Utils.SubmitRatings(mContext, "speaker", String.valueOf(selectedSpeakerId), EventDetailActivity.selectedEventAttendeeId, "rating_rate", ratingValue);
            // Upsert pattern: column 0 of an existing row holds its row id for the update, and an
            // empty cursor means the row is inserted instead. This keeps one rating row per
            // speaker from this screen.
            Cursor ratingCursor = ratingNoteDB.getSpeakerRatingRowBySpeakerId(selectedSpeakerId);
            if (ratingCursor.moveToFirst()) {
                ratingNoteDB.updateSpeakerRatingRow(ratingCursor.getLong(0), selectedSpeakerId, ratingValue, selectedEventId);
            } else {
                ratingNoteDB.insertSpeakerRatingRow(selectedSpeakerId, ratingValue, selectedEventId);
            }
            // Closed on both branches because the cursor is opened before the branch.
            ratingCursor.close();

        }
    };
    private LinearLayout positionMainLayout;
    private LinearLayout companyMainLayout;
    private CardView PresentationFileCardView;
    private CardView cardViewSpeakerDetailInfo;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Restored from the saved state in onCreateView and written back in onSaveInstanceState, so
     * the file list keeps its linear or grid form across recreation.
     */
    private LayoutManagerType mCurrentLayoutManagerType;
    private RecyclerView speakerFileRecycleView;
    private Context mContext;
    private SpeakerDBAdapter speakerDB;
    private FavouriteDBAdapter favouriteDB;
    private RatingNoteDBAdapter ratingNoteDB;
    private ImageLoader imageLoader;
    /**
     * Filled in onCreate from a Bundle long; a missing key gives 0, which is then used for every
     * query and submission.
     */
    private Long selectedSpeakerId;
    private String selectedEventId;
    private ImageView imageViewSpeakerDetailPhoto;
    private TextView textViewSpeakerDetailMainName;
    private TextView textViewSpeakerDetailMainCompany;
    private TextView textViewSpeakerDetailMainPosition;
    private TextView textViewSpeakerDetailBio;
    private TextView textViewShowMore;
    private TextView textViewSpeakerCompanyName;
    private TextView textViewSpeakerCompanyAddress;
    private TextView textViewSpeakerCompanySubIndustry;
    private TextView textViewSpeakerDetailInfoEmail;
    private TextView textViewSpeakerDetailInfoHomeNumber;
    private TextView textViewSpeakerDetailInfoWorkNumber;
    private TextView textViewSpeakerDetailInfoMobileNumber;
    private TextView textViewSpeakerDetailInfoFax;
    private ImageView speakerRating1;
    private ImageView speakerRating2;
    private ImageView speakerRating3;
    private ImageView speakerRating4;
    private ImageView speakerRating5;
    private EditText speakerNote;
    /**
     * Sentinel that marks the note as untouched. It changes only when setupNote loads a stored
     * note or the text watcher sees an edit. Until then, losing focus submits and stores nothing.
     */
    private String noteValue = "com.quaverix.isEmptyValue";
    private ImageView speakerFavouriteIcon;
    /**
     * Filled by getDisableSpeakerModule before assignData, which checks it to hide company and
     * contact fields.
     */
    private ArrayList<String> disableModuleList = new ArrayList<>();
    private EventDBAdapter eventDB;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This one context is used for the adapters, toasts, strings, keyboard hiding and
        // submissions on this screen.
        mContext = getActivity().getBaseContext();
        imageLoader = new ImageLoader(mContext.getApplicationContext());
        setHasOptionsMenu(true);
        //Analytic
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle holding both keys.
        Bundle args = getArguments();
        selectedSpeakerId = args.getLong("com.quaverix.event.selectedSpeakerId");
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");

        // Opened in onCreate so every adapter exists before onCreateView queries it; closeDB in
        // onDestroy releases them.
        openDB();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.speaker_detail_fragment, container, false);

        imageViewSpeakerDetailPhoto = (ImageView) rootView.findViewById(R.id.speaker_detail_photo);
        textViewSpeakerDetailMainName = (TextView) rootView.findViewById(R.id.speaker_detail_main_name_tv);
        textViewSpeakerDetailMainCompany = (TextView) rootView.findViewById(R.id.speaker_detail_main_company_tv);
        textViewSpeakerDetailMainPosition = (TextView) rootView.findViewById(R.id.speaker_detail_main_position_tv);
        textViewSpeakerDetailBio = (TextView) rootView.findViewById(R.id.speaker_detail_bio_bio_tv);
        textViewShowMore = (TextView) rootView.findViewById(R.id.speaker_detail_show_more_text_view);
        textViewSpeakerCompanyName = (TextView) rootView.findViewById(R.id.speaker_detail_company_name_tv);
        textViewSpeakerCompanyAddress = (TextView) rootView.findViewById(R.id.speaker_detail_company_address_tv);
        textViewSpeakerCompanySubIndustry = (TextView) rootView.findViewById(R.id.speaker_detail_company_sub_industry_tv);
        cardViewSpeakerDetailInfo = (CardView) rootView.findViewById(R.id.speaker_detail_info_cv);
        textViewSpeakerDetailInfoEmail = (TextView) rootView.findViewById(R.id.speaker_detail_info_email_tv);
        textViewSpeakerDetailInfoHomeNumber = (TextView) rootView.findViewById(R.id.speaker_detail_info_home_number_tv);
        textViewSpeakerDetailInfoWorkNumber = (TextView) rootView.findViewById(R.id.speaker_detail_info_work_number_tv);
        textViewSpeakerDetailInfoMobileNumber = (TextView) rootView.findViewById(R.id.speaker_detail_info_mobile_number_tv);
        textViewSpeakerDetailInfoFax = (TextView) rootView.findViewById(R.id.speaker_detail_info_fax_tv);
        positionMainLayout = (LinearLayout) rootView.findViewById(R.id.speaker_detail_main_position_layout);
        companyMainLayout = (LinearLayout) rootView.findViewById(R.id.speaker_detail_main_company_layout);

        // The five contact fields are collected so Utils.SetupLinkTextColor can apply the theme
        // colour to all of them in one call.
        ArrayList<TextView> textViewArrayList = new ArrayList<>();
        textViewArrayList.add(textViewSpeakerDetailInfoEmail);
        textViewArrayList.add(textViewSpeakerDetailInfoHomeNumber);
        textViewArrayList.add(textViewSpeakerDetailInfoWorkNumber);
        textViewArrayList.add(textViewSpeakerDetailInfoMobileNumber);
        textViewArrayList.add(textViewSpeakerDetailInfoFax);
        Utils.SetupLinkTextColor(textViewArrayList, EventDetailActivity.themeColor);

        PresentationFileCardView = (CardView) rootView.findViewById(R.id.speaker_detail_file_cv);


        speakerRating1 = (ImageView) rootView.findViewById(R.id.speaker_rate_star_1);
        speakerRating1.setOnClickListener(ratingListener);
        speakerRating2 = (ImageView) rootView.findViewById(R.id.speaker_rate_star_2);
        speakerRating2.setOnClickListener(ratingListener);
        speakerRating3 = (ImageView) rootView.findViewById(R.id.speaker_rate_star_3);
        speakerRating3.setOnClickListener(ratingListener);
        speakerRating4 = (ImageView) rootView.findViewById(R.id.speaker_rate_star_4);
        speakerRating4.setOnClickListener(ratingListener);
        speakerRating5 = (ImageView) rootView.findViewById(R.id.speaker_rate_star_5);
        speakerRating5.setOnClickListener(ratingListener);
        // Runs only after all five star fields are bound, because it repaints each of them from
        // the stored rating.
        setupRating();

        speakerNote = (EditText) rootView.findViewById(R.id.speaker_note_edit_text);
        // On focus loss the keyboard is hidden. If the note was loaded or edited, it is submitted
        // as "note_string". A non-empty note updates or inserts the local note row; an empty note
        // deletes the existing row. For example, clearing a saved note sets noteValue to "",
        // submits "", and removes the row.
        speakerNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    LocalUtil.hideKeyboard(v, mContext);
                    if(!noteValue.equals("com.quaverix.isEmptyValue")){
                        //Send note data patched to server
                        Utils.SubmitRatings(mContext, "speaker", String.valueOf(selectedSpeakerId), EventDetailActivity.selectedEventAttendeeId, "note_string", noteValue);
                        if (!noteValue.isEmpty()) {
                            Cursor noteCursor = ratingNoteDB.getSpeakerNoteRowBySpeakerId(selectedSpeakerId);
                            if (noteCursor.moveToFirst()) {
                                ratingNoteDB.updateSpeakerNoteRow(noteCursor.getLong(0), selectedSpeakerId, noteValue, selectedEventId);
                            } else {
                                ratingNoteDB.insertSpeakerNoteRow(selectedSpeakerId, noteValue, selectedEventId);
                            }
                            noteCursor.close();
                        }else{
                            Cursor noteCursor = ratingNoteDB.getSpeakerNoteRowBySpeakerId(selectedSpeakerId);
                            if (noteCursor.moveToFirst()) {
                                ratingNoteDB.deleteSpeakerNoteRow(noteCursor.getLong(0));
                            }
                            noteCursor.close();
                        }
                    }
                }
            }
        });
        // Only onTextChanged does work: it mirrors every edit into noteValue, which the focus
        // listener reads when focus is lost.
        speakerNote.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                noteValue = s.toString();
            }
        });
        // Called after the watcher is attached, so noteValue and the text box start from the same
        // stored note.
        setupNote();

        speakerFileRecycleView = (RecyclerView) rootView.findViewById(R.id.speaker_detail_file_rv);
        // This manager is replaced straight away by setSpeakerFileRecyclerViewLayoutManager, which
        // builds a new one for the chosen type.
        mLayoutManager = new LinearLayoutManager(getActivity());
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        // The linear layout is the default on first creation, or when the saved state has no type.
        if (mCurrentLayoutManagerType == null) mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        setSpeakerFileRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // Must come before assignData, which hides company and contact views when the disabled
        // list contains "63".
        getDisableSpeakerModule();

        assignData();
        assignFile();

        //Favourite feature
        speakerFavouriteIcon = (ImageView) rootView.findViewById(R.id.speaker_detail_favourite_icon);
        // A long press only shows a hint toast; toggling is left to the click listener below.
        speakerFavouriteIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast tst = Toast.makeText(mContext, getString(R.string.long_click_favourite), Toast.LENGTH_SHORT);
                tst.show();
                // Returning true consumes the long press, so releasing after the hint does not
                // run the click listener or toggle the favourite.
                return true;
            }
        });
        // Toggles on whether a favourite row exists. A count of 0 means insert, show the added
        // icon and submit "add". Any row means delete every row for this speaker id, show the
        // removed icon and submit "remove". The icon is set before the database call.
        speakerFavouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cursor getFavouriteCursor = favouriteDB.getSpeakerFavRowBySpeakerId(selectedSpeakerId);
                if (getFavouriteCursor.getCount() == 0) {
                    speakerFavouriteIcon.setImageResource(R.drawable.favourite_added);
                    favouriteDB.insertSpeakerFavRow(selectedSpeakerId, selectedEventId);
                    Toast.makeText(mContext, getResources().getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
                    AgendaDetailFragment.submitFavoriteInfo("add", "speaker", String.valueOf(selectedSpeakerId), EventDetailActivity.selectedEventAttendeeId, mContext);
                } else {
                    speakerFavouriteIcon.setImageResource(R.drawable.favourite_removed);
                    favouriteDB.deleteSpeakerFavRowBySpeakerId(selectedSpeakerId);
                    Toast.makeText(mContext, getResources().getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
                    AgendaDetailFragment.submitFavoriteInfo("remove", "speaker", String.valueOf(selectedSpeakerId), EventDetailActivity.selectedEventAttendeeId, mContext);
                }
                getFavouriteCursor.close();
            }
        });
        // Sets the starting icon from the stored state, after the click listener is attached, and
        // applies the theme tint.
        assignFavourite();

        // Gathers the section icons and the favourite icon so Utils.SetupStaticImageColor can tint
        // them all with the theme colour.
        ArrayList<ImageView> imageViews = new ArrayList<>();

        ImageView ImageViewPosition = (ImageView) rootView.findViewById(R.id.speaker_detail_position_image);
        imageViews.add(ImageViewPosition);
        ImageView ImageViewCompany = (ImageView) rootView.findViewById(R.id.speaker_detail_company_image);
        imageViews.add(ImageViewCompany);
        ImageView ImageViewBio = (ImageView) rootView.findViewById(R.id.speaker_detail_bio_image);
        imageViews.add(ImageViewBio);
        ImageView ImageViewCompanyInfo = (ImageView) rootView.findViewById(R.id.speaker_detail_company_info_image);
        imageViews.add(ImageViewCompanyInfo);
        ImageView ImageViewPersonalInfo = (ImageView) rootView.findViewById(R.id.speaker_detail_personal_info_image);
        imageViews.add(ImageViewPersonalInfo);
        ImageView ImageViewPresentation = (ImageView) rootView.findViewById(R.id.speaker_detail_presentation_image);
        imageViews.add(ImageViewPresentation);
        ImageView ImageViewRatings = (ImageView) rootView.findViewById(R.id.speaker_detail_rating_image);
        imageViews.add(ImageViewRatings);
        imageViews.add(speakerFavouriteIcon);

        Utils.SetupStaticImageColor(imageViews, EventDetailActivity.themeColor, mContext);

        return rootView;
    }

    /**
     * Swaps the file list's layout manager but keeps the scroll position. The current first fully
     * visible item is read before the swap and scrolled back to afterwards. The cast works for
     * both types because GridLayoutManager extends LinearLayoutManager. With no manager set yet,
     * the list returns to position 0.
     */
    private void setSpeakerFileRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (speakerFileRecycleView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) speakerFileRecycleView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // SPAN_COUNT gives a two-column grid.
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        // Setting the new manager before scrollToPosition lets the restored position apply to the
        // new layout.
        speakerFileRecycleView.setLayoutManager(mLayoutManager);
        speakerFileRecycleView.scrollToPosition(scrollPosition);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores only the layout manager type; onCreateView reads it back under
        // KEY_LAYOUT_MANAGER.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    /**
     * Sends a screen-view hit under a fixed screen name each time the fragment resumes, not only
     * on first display.
     */
    @Override
    public void onResume() {
        super.onResume();

        //SEND SCREEN NAME
        mTracker.setScreenName("SpeakerDetailFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Closes the adapters opened in onCreate. Listeners that run after this point would query
     * closed adapters.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeDB();
    }

    /**
     * Adds the detail-page menu items on top of whatever the superclass adds.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_detail_page, menu);


    }

    /**
     * Returns true for every item, so each selection counts as handled and nothing else acts on
     * it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Each adapter is created with the same context and opened right away; closeDB closes the same
     * four.
     */
    private void openDB() {
        speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();
        favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();
        ratingNoteDB = new RatingNoteDBAdapter(mContext);
        ratingNoteDB.open();
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

    private void closeDB() {
        speakerDB.close();
        favouriteDB.close();
        ratingNoteDB.close();
        eventDB.close();
    }

    /**
     * Reads the speaker row by fixed column index: 8 to 11 name parts, 14 bio, 15 company, 16
     * address, 17 industry, 18 position, 19 to 23 contact fields, 24 photo. The text "null" and
     * the empty string both mean a field is absent. An absent field hides its view instead of
     * showing blank text.
     */
    private void assignData() {
        Cursor speakerCursor = speakerDB.getSpeakerRowBySpeakerId(selectedSpeakerId);
        String fullName = "";
        String salutation = speakerCursor.getString(8);
        String firstName = speakerCursor.getString(9);
        String middleName = speakerCursor.getString(10);
        String lastName = speakerCursor.getString(11);
        // Builds the name by appending each present part after a space. For salutation "Dr", first
        // "X", middle "null" and last "Y" this gives "Dr X Y". With no salutation the result
        // starts with a space, as in " X Y".
        if (!salutation.equals("") && !salutation.equals("null")) fullName = salutation;
        if (!firstName.equals("") && !firstName.equals("null")) fullName = fullName + " " + firstName;
        if (!middleName.equals("") && !middleName.equals("null")) fullName = fullName + " " + middleName;
        if (!lastName.equals("") && !lastName.equals("null")) fullName = fullName + " " + lastName;
        textViewSpeakerDetailMainName.setText(fullName);

        // An absent company or position hides the whole header row, including its icon layout, not
        // just the text.
        if (!speakerCursor.getString(15).equals("null") && !speakerCursor.getString(15).equals("")) {
            textViewSpeakerDetailMainCompany.setText(speakerCursor.getString(15));
        } else {
            companyMainLayout.setVisibility(View.GONE);
        }

        if (!speakerCursor.getString(18).equals("null") && !speakerCursor.getString(18).equals("")) {
            textViewSpeakerDetailMainPosition.setText(speakerCursor.getString(18));
        } else {
            positionMainLayout.setVisibility(View.GONE);
        }

        // Toggles the bio between a 250-pixel clip and full height. An exact height of 250 counts
        // as collapsed, so it expands to WRAP_CONTENT and the label becomes "show less". Any other
        // height collapses it back to 250.
        textViewShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup.LayoutParams layoutParams = textViewSpeakerDetailBio.getLayoutParams();
                if (layoutParams.height == 250) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    textViewShowMore.setText(mContext.getString(R.string.show_less));
                } else {
                    layoutParams.height = 250;
                    textViewShowMore.setText(mContext.getString(R.string.show_more));
                }
                textViewSpeakerDetailBio.setLayoutParams(layoutParams);
            }
        });
        // The bio is stored as HTML and rendered through Html.fromHtml.
        if (!speakerCursor.getString(14).equals("null") && !speakerCursor.getString(14).equals("")) {
            textViewSpeakerDetailBio.setText(Html.fromHtml(speakerCursor.getString(14)));

            // The bio's real height is known only after layout, so a one-shot global layout
            // listener makes the choice. Taller than 250 pixels means clip to 250 and keep "show
            // more". Otherwise "show more" is hidden. The listener removes itself, so it does not
            // re-clip the bio after the user expands it.
            ViewTreeObserver vto = textViewSpeakerDetailBio.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (textViewSpeakerDetailBio.getHeight() > 250) {
                        ViewGroup.LayoutParams layoutParams = textViewSpeakerDetailBio.getLayoutParams();
                        layoutParams.height = 250;
                        textViewSpeakerDetailBio.setLayoutParams(layoutParams);
                    } else {
                        textViewShowMore.setVisibility(View.GONE);
                    }
                    textViewSpeakerDetailBio.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        } else {
            // With no bio there is nothing to expand, so the toggle is hidden as well.
            textViewSpeakerDetailBio.setText(getResources().getString(R.string.empty_string));
            textViewShowMore.setVisibility(View.GONE);
        }
        // The same "63" check runs before each company field. When it is present, the company
        // name, address and industry are hidden, and so is the whole contact card.
        if (disableModuleList.contains("63")) {
            textViewSpeakerCompanyName.setVisibility(View.GONE);
        } else {
            if (!speakerCursor.getString(15).equals("null") && !speakerCursor.getString(15).equals("")) {
                textViewSpeakerCompanyName.setText(getResources().getString(R.string.speaker_comapny_name, speakerCursor.getString(15)));
            } else {
                textViewSpeakerCompanyName.setVisibility(View.GONE);
            }
        }
        if (disableModuleList.contains("63")) {
            textViewSpeakerCompanyAddress.setVisibility(View.GONE);
        } else {
            if (!speakerCursor.getString(16).equals("null") && !speakerCursor.getString(16).equals("")) {
                textViewSpeakerCompanyAddress.setText(getResources().getString(R.string.speaker_company_address, speakerCursor.getString(16)));
            } else {
                textViewSpeakerCompanyAddress.setVisibility(View.GONE);
            }
        }
        if (disableModuleList.contains("63")) {
            textViewSpeakerCompanySubIndustry.setVisibility(View.GONE);
        } else {
            if (!speakerCursor.getString(17).equals("null") && !speakerCursor.getString(17).equals("")) {
                textViewSpeakerCompanySubIndustry.setText(getResources().getString(R.string.speaker_company_industry, speakerCursor.getString(17)));
            } else {
                textViewSpeakerCompanySubIndustry.setVisibility(View.GONE);
            }
        }
        // Only the card is hidden on this branch, which also hides the five contact views inside
        // it without changing them one by one.
        if (disableModuleList.contains("63")) {
            cardViewSpeakerDetailInfo.setVisibility(View.GONE);
        } else {
            if (!speakerCursor.getString(19).equals("null") && !speakerCursor.getString(19).equals("")) {
                textViewSpeakerDetailInfoEmail.setText(getResources().getString(R.string.speaker_personal_email, speakerCursor.getString(19)));
            } else {
                textViewSpeakerDetailInfoEmail.setVisibility(View.GONE);
            }
            if (!speakerCursor.getString(20).equals("null") && !speakerCursor.getString(20).equals("")) {
                textViewSpeakerDetailInfoHomeNumber.setText(getResources().getString(R.string.speaker_personal_home_number, speakerCursor.getString(20)));
            } else {
                textViewSpeakerDetailInfoHomeNumber.setVisibility(View.GONE);
            }
            if (!speakerCursor.getString(21).equals("null") && !speakerCursor.getString(21).equals("")) {
                textViewSpeakerDetailInfoWorkNumber.setText(getResources().getString(R.string.speaker_personal_work_number, speakerCursor.getString(21)));
            } else {
                textViewSpeakerDetailInfoWorkNumber.setVisibility(View.GONE);
            }
            if (!speakerCursor.getString(22).equals("null") && !speakerCursor.getString(22).equals("")) {
                textViewSpeakerDetailInfoMobileNumber.setText(getResources().getString(R.string.speaker_personal_mobile_number, speakerCursor.getString(22)));
            } else {
                textViewSpeakerDetailInfoMobileNumber.setVisibility(View.GONE);
            }
            if (!speakerCursor.getString(23).equals("null") && !speakerCursor.getString(23).equals("")) {
                textViewSpeakerDetailInfoFax.setText(getResources().getString(R.string.speaker_personal_fax, speakerCursor.getString(23)));
            } else {
                textViewSpeakerDetailInfoFax.setVisibility(View.GONE);
            }
        }

        // The photo from column 24 loads through the shared ImageLoader; the cursor is closed only
        // after its last read.
        imageLoader.DisplayImage(speakerCursor.getString(24), imageViewSpeakerDetailPhoto, 100, mContext);
        speakerCursor.close();
    }

    /**
     * Builds one file object per speaker file row, using column 2 as the id, 3 as the attachment
     * and 4 as the title. The file type is the text after the last dot: "slides.pdf" gives "pdf".
     * With no dot, lastIndexOf returns -1 and the whole string is kept.
     */
    private void assignFile() {

        ArrayList<LocalVariable.speakerFileObj> speakerFileObjs = new ArrayList<>();

        Cursor newSpeakerFileCursor = speakerDB.getSpeakerFileBySpeakerId(selectedSpeakerId);
        if (newSpeakerFileCursor.moveToFirst()) {
            do {

                String fileP_id = newSpeakerFileCursor.getString(2);
                String fileAttach = newSpeakerFileCursor.getString(3);
                String fileTitle = newSpeakerFileCursor.getString(4);
                String fileType = fileAttach.substring(fileAttach.lastIndexOf(".") + 1);

                LocalVariable.speakerFileObj rowSpeakerFileObj = new LocalVariable.speakerFileObj(fileP_id, selectedSpeakerId, fileTitle, fileAttach, fileType);
                speakerFileObjs.add(rowSpeakerFileObj);
            } while (newSpeakerFileCursor.moveToNext());
        }
        newSpeakerFileCursor.close();
        // A new adapter is set every time this runs, so the list shows exactly the rows just read.
        SpeakerFileAdapter mSpeakerFileAdapter = new SpeakerFileAdapter(speakerFileObjs);
        speakerFileRecycleView.setAdapter(mSpeakerFileAdapter);

        // The presentation card is shown only when at least one file row exists.
        if (speakerFileObjs.size() == 0) {
            PresentationFileCardView.setVisibility(View.GONE);
        } else {
            PresentationFileCardView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fills stars from the left up to the given value: "3" fills stars 1 to 3 and empties 4 and 5.
     * Any other value, including "0", leaves the images as they are. In every case each star then
     * gets the theme tint, unless the theme colour is the text "null". Color.parseColor needs a
     * parsable colour string.
     */
    private void setupRating(String ratingValue) {
        switch (ratingValue) {
            case "1":
                speakerRating1.setImageResource(R.drawable.star_filled);
                speakerRating2.setImageResource(R.drawable.star);
                speakerRating3.setImageResource(R.drawable.star);
                speakerRating4.setImageResource(R.drawable.star);
                speakerRating5.setImageResource(R.drawable.star);
                break;
            case "2":
                speakerRating1.setImageResource(R.drawable.star_filled);
                speakerRating2.setImageResource(R.drawable.star_filled);
                speakerRating3.setImageResource(R.drawable.star);
                speakerRating4.setImageResource(R.drawable.star);
                speakerRating5.setImageResource(R.drawable.star);
                break;
            case "3":
                speakerRating1.setImageResource(R.drawable.star_filled);
                speakerRating2.setImageResource(R.drawable.star_filled);
                speakerRating3.setImageResource(R.drawable.star_filled);
                speakerRating4.setImageResource(R.drawable.star);
                speakerRating5.setImageResource(R.drawable.star);
                break;
            case "4":
                speakerRating1.setImageResource(R.drawable.star_filled);
                speakerRating2.setImageResource(R.drawable.star_filled);
                speakerRating3.setImageResource(R.drawable.star_filled);
                speakerRating4.setImageResource(R.drawable.star_filled);
                speakerRating5.setImageResource(R.drawable.star);
                break;
            case "5":
                speakerRating1.setImageResource(R.drawable.star_filled);
                speakerRating2.setImageResource(R.drawable.star_filled);
                speakerRating3.setImageResource(R.drawable.star_filled);
                speakerRating4.setImageResource(R.drawable.star_filled);
                speakerRating5.setImageResource(R.drawable.star_filled);
                break;
            default:
                break;
        }
        if (!EventDetailActivity.themeColor.equals("null")) {

            speakerRating1.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            speakerRating2.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            speakerRating3.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            speakerRating4.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            speakerRating5.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * Restores the stars from column 3 of the stored rating row. A stored value outside "1" to "5"
     * leaves the layout's stars untouched and skips the tint. With no row it calls
     * setupRating("0"), which only applies the tint.
     */
    private void setupRating() {
        Cursor ratingCursor = ratingNoteDB.getSpeakerRatingRowBySpeakerId(selectedSpeakerId);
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
     * Loads a stored note from column 3 into both noteValue and the text box. This takes noteValue
     * off the sentinel, so a later focus loss resubmits it even without edits. The theme colour is
     * used for the text selection highlight.
     */
    private void setupNote() {
        Cursor noteCursor = ratingNoteDB.getSpeakerNoteRowBySpeakerId(selectedSpeakerId);
        if (noteCursor.moveToFirst()) {
            noteValue = noteCursor.getString(3);
            speakerNote.setText(noteValue);
        }
        if (!EventDetailActivity.themeColor.equals("null")) {
            speakerNote.setHighlightColor(Color.parseColor(EventDetailActivity.themeColor));
        }
        noteCursor.close();
    }

    /**
     * Matches the click toggle: no favourite row shows the removed icon, and any row shows the
     * added icon.
     */
    private void assignFavourite() {
        Cursor getFavouriteCursor = favouriteDB.getSpeakerFavRowBySpeakerId(selectedSpeakerId);
        if (getFavouriteCursor.getCount() == 0) {
            speakerFavouriteIcon.setImageResource(R.drawable.favourite_removed);
        } else {
            speakerFavouriteIcon.setImageResource(R.drawable.favourite_added);
        }
        getFavouriteCursor.close();

        if (!EventDetailActivity.themeColor.equals("null")) {
            speakerFavouriteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * Collects column 2 of every disabled-module row for this event. It appends without clearing,
     * so a recreated view adds duplicates, which does not affect the contains checks in
     * assignData.
     */
    private void getDisableSpeakerModule() {
        Cursor cursor = eventDB.getDisableModuleRowByEventId(selectedEventId);
        if (cursor.moveToFirst()) {
            do {
                String moduleId = cursor.getString(2);
                disableModuleList.add(moduleId);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

}
