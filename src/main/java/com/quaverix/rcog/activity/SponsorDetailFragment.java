/*
 * Shows the detail page for one sponsor of one event, using the sponsor and event ids passed in
 * the fragment arguments. onCreate opens the sponsor and event database adapters, and onDestroy
 * closes them, so every query in between runs on open adapters. onCreateView binds the views and
 * tints the icons, then loads the event's disabled-module list before filling the sponsor fields,
 * because the field code reads that list. It then gives the attachment RecyclerView its layout
 * manager before parsing the attachment JSON into an adapter. onResume reports a screen view to
 * the analytics tracker each time the fragment is shown.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.EventSponsorDBAdapter;
import com.quaverix.rcog.util.ImageLoader;
import com.quaverix.rcog.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SponsorDetailFragment extends Fragment {
    private ImageView imageViewSponsorLogo, imageViewAttachment;
    /**
     * Column text equal to the literal "null", or equal to the empty string, counts as a missing
     * value, so that view is hidden or left empty.
     */
    private static final String nullItem = "null", emptyItem = "";
    private TextView textViewSponsorName, textViewSponsorAddress,
            textViewPostalCode, textViewCountry, textViewPhoneNumber,
            textViewFax, textViewEmail, textViewWebsite;
    private ImageLoader imageLoader;
    private Context mContext;
    private EventSponsorDBAdapter sponsorDB;
    private EventDBAdapter eventDB;
    private String selectedSponsorId, selectedEventId;
    private CardView cardViewSponsorDetail, cardViewAttachment;
    /**
     * Filled by getDisableModule from column 2 of the event's disabled-module rows. It is
     * initialised once per instance, so each further onCreateView appends the same ids again;
     * contains() is unaffected by the duplicates.
     */
    private ArrayList<String> disableSponsorModule = new ArrayList<>();
    private TextView textViewSponsorDescription;
    private Tracker mTracker;
    private RecyclerView recyclerViewAttachment;
    private TextView textViewShowMore;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Null until onCreateView sets it, either from the saved state or to the linear default.
     */
    private LayoutManagerType mCurrentLayoutManagerType;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private enum LayoutManagerType { GRID_LAYOUT_MANAGER, LINEAR_LAYOUT_MANAGER }
    /**
     * Number of columns used only when the grid layout type is chosen.
     */
    private static final int SPAN_COUNT = 2;

    public SponsorDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This base context is shared by the image loader, both database adapters and the string
        // lookups, so an activity must already be attached here.
        mContext = getActivity().getBaseContext();
        imageLoader = new ImageLoader(mContext.getApplicationContext());
        setHasOptionsMenu(true);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The arguments must be present and carry both id keys; a missing bundle throws
        // NullPointerException, and a missing key leaves the id null for the queries.
        Bundle args = getArguments();
        selectedSponsorId = args.getString("com.quaverix.event.selectedSponsorId");
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");

        // Opened here rather than in onCreateView so that assignData, getDisableModule and
        // setupAttachment can query at once; closeDB in onDestroy is the matching release.
        openDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate
                (R.layout.sponsor_detail_fragment, container, false);
        imageViewSponsorLogo = (ImageView) rootView.findViewById
                (R.id.sponsor_detail_logo);
        textViewSponsorName = (TextView) rootView.findViewById
                (R.id.sponsor_main_title_tv);
        textViewSponsorDescription = (TextView) rootView.findViewById
                (R.id.sponsor_description_tv);

        cardViewSponsorDetail = (CardView) rootView.findViewById
                (R.id.sponsor_detail_info_cv);
        textViewSponsorAddress = (TextView) rootView.findViewById
                (R.id.sponsor_detail_address_tv);
        textViewPostalCode = (TextView) rootView.findViewById
                (R.id.sponsor_detail_postal_code_tv);
        textViewCountry = (TextView) rootView.findViewById
                (R.id.sponsor_detail_country_tv);
        textViewPhoneNumber = (TextView) rootView.findViewById
                (R.id.sponsor_detail_phone_tv);
        textViewFax = (TextView) rootView.findViewById
                (R.id.sponsor_detail_fax_tv);
        textViewEmail = (TextView) rootView.findViewById
                (R.id.sponsor_detail_email_tv);
        textViewWebsite = (TextView) rootView.findViewById
                (R.id.sponsor_detail_website_tv);
        textViewShowMore = (TextView) rootView.findViewById
                (R.id.exhibitor_company_profile_sohw_more_text_view);

        // The theme colour is compared with the "null" text sentinel only; any other value goes to
        // Color.parseColor, which throws IllegalArgumentException if it cannot parse it.
        if (!EventDetailActivity.themeColor.equals("null")) {
            textViewPhoneNumber.setLinkTextColor(Color.parseColor
                    (EventDetailActivity.themeColor));
            textViewFax.setLinkTextColor(Color.parseColor
                    (EventDetailActivity.themeColor));
            textViewEmail.setLinkTextColor(Color.parseColor
                    (EventDetailActivity.themeColor));
            textViewWebsite.setLinkTextColor(Color.parseColor
                    (EventDetailActivity.themeColor));
        }

        // Setup image color
        ArrayList<ImageView> imageViewArrayList = new ArrayList<>();
        ImageView imageViewDescription = (ImageView) rootView.findViewById
                (R.id.sponsor_detail_description_image);
        imageViewArrayList.add(imageViewDescription);
        ImageView imageViewExhibitorDetail = (ImageView) rootView.findViewById
                (R.id.sponsor_detail_exhibitor_detail_image);
        imageViewArrayList.add(imageViewExhibitorDetail);
        Utils.SetupStaticImageColor(imageViewArrayList, EventDetailActivity.themeColor,
                mContext);
        // Must run before assignData, which checks disableSponsorModule to decide whether to hide
        // the contact card.
        getDisableModule();
        assignData();

        cardViewAttachment = (CardView) rootView.findViewById
                (R.id.sponsor_detail_attachment_card_view);
        recyclerViewAttachment = (RecyclerView) rootView.findViewById
                (R.id.sponsor_detail_attachment_recycleview);
        mLayoutManager = new LinearLayoutManager(getActivity());
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // With no saved state, or no stored type, the list starts linear.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        // The layout manager is set before setupAttachment attaches the adapter, so the
        // RecyclerView can lay out its rows.
        setAttachmentRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        setupAttachment();

        return rootView;
    }

    /**
     * Set RecyclerView's LayoutManager
     **/
    private void setAttachmentRecyclerViewLayoutManager
    (LayoutManagerType layoutManagerType) {
        // Stays 0 on the first call from onCreateView, because the RecyclerView has no layout
        // manager yet.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewAttachment.getLayoutManager() != null) {
            // The cast covers both types because GridLayoutManager extends LinearLayoutManager; if
            // no item is fully visible the result is RecyclerView.NO_POSITION (-1).
            scrollPosition = ((LinearLayoutManager) recyclerViewAttachment
                    .getLayoutManager()).findFirstCompletelyVisibleItemPosition();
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
            // Any type other than grid falls back to a linear list and records it as linear.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerViewAttachment.setLayoutManager(mLayoutManager);
        // Restores the position read from the old manager, so switching between grid and linear
        // keeps the first fully visible item in view.
        recyclerViewAttachment.scrollToPosition(scrollPosition);
    }

    /**
     * Setup the attachment list of the sponsor
     */
    private void setupAttachment() {
        ArrayList<LocalVariable.attachmentObj> attachmentObjs = new ArrayList<>();
        // Column 18 holds the attachments as JSON array text. It is read and the cursor closed
        // before parsing, so the cursor is never left open if parsing fails.
        Cursor sponsorCursor = sponsorDB.getSponsorBySponsorId(selectedSponsorId);
        String attachments = sponsorCursor.getString(18);
        sponsorCursor.close();
        // Text "[]" passes this check and produces an adapter with no items, while the card stays
        // visible; only the "null" text hides it here.
        if (!attachments.equals(nullItem)) {
            JSONArray attachmentArray;
            try {
                attachmentArray = new JSONArray(attachments);
                // Each element must have the id, filename, filetype and path_of_file keys. One
                // missing key throws JSONException, which hides the whole card and drops the
                // entries parsed so far.
                for (int i = 0; i < attachmentArray.length(); i++) {
                    attachmentObjs.add(new LocalVariable.attachmentObj
                            (attachmentArray.getJSONObject(i).getString("id"),
                                    attachmentArray.getJSONObject(i).getString("filename"),
                                    attachmentArray.getJSONObject(i).getString("filetype"),
                                    attachmentArray.getJSONObject(i).getString
                                            ("path_of_file")));
                }
                AttachmentAdapter attachmentAdapter =
                        new AttachmentAdapter(attachmentObjs, "sponsor");
                recyclerViewAttachment.setAdapter(attachmentAdapter);
            } catch (JSONException e) {
                cardViewAttachment.setVisibility(View.GONE);
            }
        } else {
            cardViewAttachment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapters stay open across view recreation and are released only when the fragment
        // itself is destroyed.
        closeDB();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set screen name.
        mTracker.setScreenName("SponsorDetailFragment");
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Open database for reading data from database
     */
    private void openDB() {
        sponsorDB = new EventSponsorDBAdapter(mContext);
        sponsorDB.open();
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

    /**
     * Close database
     */
    private void closeDB() {
        sponsorDB.close();
        eventDB.close();
    }

    /**
     * Assign data to view of sponsor detail
     */
    private void assignData() {
        Cursor sponsorCursor = sponsorDB.getSponsorBySponsorId(selectedSponsorId);
        // If no row matches the sponsor id, no view is filled or hidden and each keeps its state
        // from the layout, except the show-more label, which stays visible but has no click
        // handler.
        if (sponsorCursor.moveToFirst()) {
            imageLoader.DisplayImage(sponsorCursor.getString
                    (13), imageViewSponsorLogo, 100, mContext);
            textViewSponsorName.setText(sponsorCursor.getString(2));

            // The collapsed state is recognised only by a height of exactly 250. A first click on
            // a description collapsed by the code below expands it to WRAP_CONTENT and shows the
            // show-less text; the next click restores 250.
            textViewShowMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewGroup.LayoutParams vc = textViewSponsorDescription
                            .getLayoutParams();
                    if (vc.height == 250) {
                        vc.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        textViewShowMore.setText(mContext.getString(R.string.show_less));
                    } else {
                        vc.height = 250;
                        textViewShowMore.setText(mContext.getString(R.string.show_more));
                    }
                    textViewSponsorDescription.setLayoutParams(vc);
                }
            });
            if (!sponsorCursor.getString(3).equals(nullItem)
                    && !sponsorCursor.getString(3).equals(emptyItem)) {
                textViewSponsorDescription.setText
                        (Html.fromHtml(sponsorCursor.getString(3)));
                // Both measure specs are 0, which is UNSPECIFIED mode, so the height is taken
                // without the parent's width limit. For example, a measured height of 200 exceeds
                // 137, so the view is fixed at 250 and show-more stays visible; a height of 100
                // hides show-more and leaves the height unchanged.
                textViewSponsorDescription.measure(0,0);
                if (textViewSponsorDescription.getMeasuredHeight()>137) {
                    ViewGroup.LayoutParams vc = textViewSponsorDescription
                            .getLayoutParams();
                    vc.height = 250;
                    textViewSponsorDescription.setLayoutParams(vc);
                } else
                    textViewShowMore.setVisibility(View.GONE);
            }
            else {
                textViewSponsorDescription.setText
                        (mContext.getString(R.string.empty_string));
                textViewShowMore.setVisibility(View.GONE);
            }

            // When the event's disabled-module list contains "65", the whole contact card is
            // hidden and none of its fields are filled.
            if (disableSponsorModule.contains("65")) {
                cardViewSponsorDetail.setVisibility(View.GONE);
            } else {
                // Joins columns 4, 5 and 6, each with a leading space after the first. For
                // example, with column 4 missing and column 5 set to "B", the address is " B",
                // which is not empty and is shown with its leading space.
                String address = "";
                if (!sponsorCursor.getString(4).equals(nullItem)
                        && !sponsorCursor.getString(4).equals(emptyItem)) {
                    address = sponsorCursor.getString(4);
                }
                if (!sponsorCursor.getString(5).equals(nullItem)
                        && !sponsorCursor.getString(5).equals(emptyItem)) {
                    address += " " + sponsorCursor.getString(5);
                }

                if (!sponsorCursor.getString(6).equals(nullItem)
                        && !sponsorCursor.getString(6).equals(emptyItem)) {
                    address += " " + sponsorCursor.getString(6);
                }

                if (address.equals(emptyItem))
                    textViewSponsorAddress.setVisibility(View.GONE);
                else
                    textViewSponsorAddress.setText(getString
                            (R.string.sponsor_detail_address, address));

                // The remaining fields follow one rule: column 8 is the postal code, 7 the
                // country, 11 the phone, 12 the fax, 10 the email and 9 the website. Each is put
                // into its formatted resource string, or its view is hidden when the text is
                // "null" or empty.
                if (!sponsorCursor.getString(8).equals(nullItem)
                        && !sponsorCursor.getString(8).equals(emptyItem)) {
                    textViewPostalCode.setText(getString
                            (R.string.sponsor_detail_postal_code,
                                    sponsorCursor.getString(8)));
                } else {
                    textViewPostalCode.setVisibility(View.GONE);
                }

                if (!sponsorCursor.getString(7).equals(nullItem)
                        && !sponsorCursor.getString(7).equals(emptyItem)) {
                    textViewCountry.setText(getString
                            (R.string.sponsor_detail_country,
                                    sponsorCursor.getString(7)));
                } else {
                    textViewCountry.setVisibility(View.GONE);
                }

                if (!sponsorCursor.getString(11).equals(nullItem)
                        && !sponsorCursor.getString(11).equals(emptyItem)) {
                    textViewPhoneNumber.setText(getString
                            (R.string.sponsor_detail_phone_number,
                                    sponsorCursor.getString(11)));
                } else {
                    textViewPhoneNumber.setVisibility(View.GONE);
                }

                if (!sponsorCursor.getString(12).equals(nullItem)
                        && !sponsorCursor.getString(12).equals(emptyItem)) {
                    textViewFax.setText(getString
                            (R.string.sponsor_detail_fax, sponsorCursor.getString(12)));
                } else {
                    textViewFax.setVisibility(View.GONE);
                }

                if (!sponsorCursor.getString(10).equals(nullItem)
                        && !sponsorCursor.getString(10).equals(emptyItem)) {
                    textViewEmail.setText(getString
                            (R.string.sponsor_detail_email,
                                    sponsorCursor.getString(10)));
                } else {
                    textViewEmail.setVisibility(View.GONE);
                }

                if (!sponsorCursor.getString(9).equals(nullItem)
                        && !sponsorCursor.getString(9).equals(emptyItem)) {
                    textViewWebsite.setText(getString
                            (R.string.sponsor_detail_website,
                                    sponsorCursor.getString(9)));
                } else {
                    textViewWebsite.setVisibility(View.GONE);
                }
            }
        }
        // Closed whether or not a row was found.
        sponsorCursor.close();
    }

    /**
     * Get disable module of current event and store it in an array list
     */
    private void getDisableModule() {
        Cursor cursor = eventDB.getDisableModuleRowByEventId(selectedEventId);
        // An event with no disabled-module rows leaves the list unchanged, so no card is hidden.
        if (cursor.moveToFirst()) {
            do {
                disableSponsorModule.add(cursor.getString(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
