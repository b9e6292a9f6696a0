/*
 * Shows one exhibitor's stored details, such as description, contact fields, logo, attachments and
 * appointment state, and lets the user rate, annotate and favourite the exhibitor and request an
 * appointment. onCreate reads the exhibitor, attendee and event ids, opens the local database
 * adapters, builds the star-click listener and registers a local broadcast receiver. onCreateView
 * then loads the disabled-module list before assignData fills the views, and restores the rating,
 * note and favourite state from local rows. Rating, note and favourite changes are written locally
 * and also sent out through Utils or AgendaDetailFragment helpers. An appointment request goes
 * through HttpRequestService, and its reply returns as a broadcast that ResponseReceiver handles.
 */
package com.quaverix.rcog.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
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
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.BoothDBAdapter;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.ExhibitorDBAdapter;
import com.quaverix.rcog.storage.FavouriteDBAdapter;
import com.quaverix.rcog.storage.RatingNoteDBAdapter;
import com.quaverix.rcog.util.ImageLoader;
import com.quaverix.rcog.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the exhibitor's database adapters from onCreate to onDestroy. Every adapter
 * field is non-null only between openDB and closeDB.
 */
public class ExhibitorDetailFragment extends Fragment
{
    /**
     * Column count used when the attachment list is switched to a grid layout.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Bundle key under which the attachment list's layout manager type is restored in
     * onCreateView.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so appointment replies
     * reach the fragment for its whole lifetime and not only while it is visible.
     */
    ResponseReceiver mResponseReceiver;
    private EventDBAdapter eventDB;
    private ExhibitorDBAdapter exhibitorDB;
    private FavouriteDBAdapter favouriteDB;
    private BoothDBAdapter boothDB;
    private Context mContext;
    private RatingNoteDBAdapter ratingNoteDB;
    private ImageLoader imageLoader;
    private ImageView imageViewExhibitorDetailLogo;
    private TextView textViewMainTitle;
    private TextView textViewDescription;
    private TextView textViewShowMore;

    private CardView cardViewDetail;
    private TextView textViewDetailCountry;
    private TextView textViewDetailAddress;
    private TextView textViewDetailPostalCode;
    private TextView textViewDetailPhone;
    private TextView textViewDetailFax;
    private TextView textViewDetailEmail;



    private ImageView exhibitorRating1;
    private ImageView exhibitorRating2;
    private ImageView exhibitorRating3;
    private ImageView exhibitorRating4;
    private ImageView exhibitorRating5;
    private View.OnClickListener ratingListener;
    private EditText exhibitorNote;
    /**
     * Holds the latest note text. While it still equals this marker, the note was neither loaded
     * from the database nor edited, so losing focus sends and stores nothing.
     */
    private String noteValue = "com.quaverix.isEmptyValue";
    private ImageView exhibitorFavouriteIcon;
    private CardView cardViewAttachment;
    private RecyclerView recyclerViewAttachment;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Kept in step with mLayoutManager by setAttachmentRecyclerViewLayoutManager, which sets it in
     * every branch.
     */
    private LayoutManagerType mCurrentLayoutManagerType;

    /*Alertdialog variable*/
    LinearLayout linearLayoutAppointment;
    TextView textViewMakeAppointment;
    String appointmentDateTime = "null";
    /**
     * The builder and dialog are first created in onCreate and then replaced each time the
     * appointment prompt opens. setupAlertDialog and ResponseReceiver always act on the most
     * recent dialog.
     */
    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;
    EditText appointmentMessage;
    String selectedAttendeeId;

    /**
     * Read from the shared preferences file whose name and key are the same string resource. It is
     * empty when nothing was stored, and it tags every rating, note and favourite row written
     * here.
     */
    private String selectedEventId;
    private String selectedExhibitorId;
    /**
     * Filled by getDisableModule with column 2 of each disabled-module row for the event.
     * assignData checks it, so it must be loaded before assignData runs.
     */
    private ArrayList<String> disableExhibitorModule = new ArrayList<>();
    private Tracker mTracker;

    /**
     * Collects the ids and the analytics tracker, opens the databases, builds the rating listener
     * and registers the receiver. This must happen before onCreateView, because those views use
     * the adapters and the listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Base and application contexts are used for the image loader, databases and toasts, so
        // they do not hold the activity itself.
        mContext = getActivity().getBaseContext();
        imageLoader = new ImageLoader(mContext.getApplicationContext());

        setHasOptionsMenu(true);
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The arguments bundle is expected to be present. The exhibitor id keys every database
        // lookup and remote call in this fragment.
        Bundle args = getArguments();
        selectedExhibitorId = args.getString("com.quaverix.event.selectedExhibitorId");
        selectedAttendeeId = args.getString("attendee_id");
        appointmentDateTime = args.getString("exhibitorAppointmentDateTime");

        SharedPreferences sharedPref = mContext.getSharedPreferences
                (getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = sharedPref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");

        // Opens the adapters before the listeners below, which query ratingNoteDB whenever a star
        // is clicked.
        openDB();

        // Every star shares one listener and is told apart by its view tag. For example, tag
        // "exhibitor_rate_star_3" fills stars 1 to 3 and stores "3". A tag matching no case leaves
        // the images unchanged but still submits "0".
        ratingListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String ratingValue = "0";
                switch (view.getTag().toString())
                {
                    case "exhibitor_rate_star_1":
                        setupRating("1");
                        ratingValue = "1";
                        break;
                    case "exhibitor_rate_star_2":
                        setupRating("2");
                        ratingValue = "2";
                        break;
                    case "exhibitor_rate_star_3":
                        setupRating("3");
                        ratingValue = "3";
                        break;
                    case "exhibitor_rate_star_4":
                        setupRating("4");
                        ratingValue = "4";
                        break;
                    case "exhibitor_rate_star_5":
                        setupRating("5");
                        ratingValue = "5";
                        break;
                }

                // The rating is sent under the attendee id from EventDetailActivity, not the
                // selectedAttendeeId argument used for appointments.
                Utils.SubmitRatings(mContext,"exhibitor",selectedExhibitorId,EventDetailActivity.selectedEventAttendeeId,"rating_rate",ratingValue);

                // Upsert keeps at most one local rating row per exhibitor. An existing row, with
                // its id in column 0, is updated. Otherwise a new row is inserted.
                Cursor ratingCursor = ratingNoteDB.getExhibitorRatingRowByExhibitorId(selectedExhibitorId);
                if (ratingCursor.moveToFirst())
                    ratingNoteDB.updateExhibitorRatingRow
                            (ratingCursor.getLong(0),selectedExhibitorId,ratingValue,selectedEventId);
                else
                    ratingNoteDB.insertExhibitorRatingRow(selectedExhibitorId,ratingValue,selectedEventId);
                ratingCursor.close();
            }
        };

        IntentFilter mStatusIntentFilter;
        mStatusIntentFilter = new IntentFilter("com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT");
        mResponseReceiver = new ResponseReceiver();
        // Uses the same action string that submitAppointment puts on its service intent, so the
        // service's reply broadcast is routed to ResponseReceiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);

        // Creates a dialog up front so the field is non-null before the appointment prompt has
        // ever been shown.
        alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialog = alertDialogBuilder.create();

    }

    /**
     * Chooses how the attachment RecyclerView lays out its items. Linear is the default whenever
     * no saved type exists.
     */
    private enum LayoutManagerType
    {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Binds every view, then fills them from the database in a required order: disabled modules,
     * then details, then rating, note, favourite and attachments. Each step needs the views it
     * touches to be found first.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.exhibitor_detail_fragment, container, false);
        imageViewExhibitorDetailLogo = (ImageView) rootView.findViewById(R.id.exhibitor_detail_logo);
        textViewMainTitle = (TextView) rootView.findViewById(R.id.exh_main_title_tv);
        textViewDescription = (TextView) rootView.findViewById(R.id.exh_description_tv);
        cardViewDetail = (CardView) rootView.findViewById(R.id.exh_detail_info_cv);
        textViewDetailCountry = (TextView) rootView.findViewById(R.id.exh_detail_country_tv);
        textViewDetailAddress = (TextView) rootView.findViewById(R.id.exh_detail_address_tv);
        textViewDetailPostalCode = (TextView) rootView.findViewById(R.id.exh_detail_postal_code_tv);
        textViewDetailPhone = (TextView) rootView.findViewById(R.id.exh_detail_phone_tv);
        textViewDetailFax = (TextView) rootView.findViewById(R.id.exh_detail_fax_tv);
        textViewDetailEmail = (TextView) rootView.findViewById(R.id.exh_detail_email_tv);
        linearLayoutAppointment = (LinearLayout) rootView.findViewById(R.id.exh_main_appointment_layout);
        textViewMakeAppointment = (TextView) rootView.findViewById(R.id.exh_detail_appointment_text_view);



        // themeColor uses the string "null" to mean no theme. Any other value is passed to
        // Color.parseColor, so it must be a colour string that parseColor accepts.
        if (!EventDetailActivity.themeColor.equals("null"))
        {
            textViewDetailPhone.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
            textViewDetailFax.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
            textViewDetailEmail.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
        }

        textViewShowMore = (TextView) rootView.findViewById(R.id.exh_description_show_more_text_view);
        // Must precede assignData, which hides the detail card based on the list this fills.
        getDisableModule();
        assignData();

        // Each star gets the shared listener from onCreate. setupRating() then paints the stored
        // value, so the stars have to be bound first.
        exhibitorRating1 = (ImageView) rootView.findViewById(R.id.exhibitor_rate_star_1);
        exhibitorRating1.setOnClickListener(ratingListener);
        exhibitorRating2 = (ImageView) rootView.findViewById(R.id.exhibitor_rate_star_2);
        exhibitorRating2.setOnClickListener(ratingListener);
        exhibitorRating3 = (ImageView) rootView.findViewById(R.id.exhibitor_rate_star_3);
        exhibitorRating3.setOnClickListener(ratingListener);
        exhibitorRating4 = (ImageView) rootView.findViewById(R.id.exhibitor_rate_star_4);
        exhibitorRating4.setOnClickListener(ratingListener);
        exhibitorRating5 = (ImageView) rootView.findViewById(R.id.exhibitor_rate_star_5);
        exhibitorRating5.setOnClickListener(ratingListener);
        setupRating();

        exhibitorNote = (EditText) rootView.findViewById(R.id.exhibitor_note_edit_text);
        // The note is saved only when the field loses focus, not on each keystroke. Typing only
        // updates noteValue through the TextWatcher below.
        exhibitorNote.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    LocalUtil.hideKeyboard(v,mContext);
                    // Once a note was loaded or typed, every focus loss re-sends it, even when the
                    // text did not change since the last save.
                    if (!noteValue.equals("com.quaverix.isEmptyValue"))
                    {
                        Utils.SubmitRatings(mContext,"exhibitor",selectedExhibitorId,EventDetailActivity.selectedEventAttendeeId,"note_string",noteValue);
                        // A non-empty note is upserted into the single local note row. An emptied
                        // note deletes that row instead, although the empty text is still sent
                        // remotely first.
                        if (!noteValue.isEmpty())
                        {
                            Cursor noteCursor = ratingNoteDB.getExhibitorNoteRowByExhibitorId(selectedExhibitorId);
                            if (noteCursor.moveToFirst())
                            {
                                ratingNoteDB.updateExhibitorNoteRow(noteCursor.getLong(0), selectedExhibitorId, noteValue,selectedEventId);
                            } else
                            {
                                ratingNoteDB.insertExhibitorNoteRow(selectedExhibitorId, noteValue,selectedEventId);
                            }
                            noteCursor.close();
                        } else
                        {
                            Cursor noteCursor = ratingNoteDB.getExhibitorNoteRowByExhibitorId(selectedExhibitorId);
                            if (noteCursor.moveToFirst())
                                ratingNoteDB.deleteExhibitorNoteRow(noteCursor.getLong(0));
                            noteCursor.close();
                        }
                    }
                }
            }
        });
        // Registered before setupNote, so the setText there also passes through onTextChanged and
        // sets noteValue to the loaded text.
        exhibitorNote.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Captures the full current text on each change. The focus listener above reads
                // this copy rather than the EditText.
                noteValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        // Loads any saved note into the field and into noteValue.
        setupNote();

        exhibitorFavouriteIcon = (ImageView) rootView.findViewById(R.id.exhibitor_detail_favourite_icon);
        exhibitorFavouriteIcon.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                Toast.makeText(mContext, getString(R.string.long_click_favourite), Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so the click listener below does not
                // also run when the finger lifts.
                return true;
            }
        });
        // The local favourite table decides the toggle. With no row the exhibitor is added,
        // otherwise removed. The icon, local row and remote submit all change together.
        exhibitorFavouriteIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Cursor getFavouriteCursor = favouriteDB.
                        getExhibitorFavRowByExhibitorId(selectedExhibitorId);
                if (getFavouriteCursor.getCount() == 0)
                {
                    exhibitorFavouriteIcon.setImageResource(R.drawable.favourite_added);
                    favouriteDB.insertExhibitorFavRow(selectedExhibitorId, selectedEventId);
                    Toast.makeText(mContext, getResources().getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
                    // Remote sync uses the shared AgendaDetailFragment helper with "add" or
                    // "remove" and the entity type "exhibitor".
                    AgendaDetailFragment.submitFavoriteInfo("add","exhibitor",selectedExhibitorId,
                            EventDetailActivity.selectedEventAttendeeId,mContext);
                }
                else
                {
                    exhibitorFavouriteIcon.setImageResource(R.drawable.favourite_removed);
                    favouriteDB.deleteExhibitorFavRowByExhibitorId(selectedExhibitorId);
                    Toast.makeText(mContext, getResources().getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
                    AgendaDetailFragment.submitFavoriteInfo("remove","exhibitor",selectedExhibitorId,
                            EventDetailActivity.selectedEventAttendeeId,mContext);
                }
                getFavouriteCursor.close();
            }
        });
        // Paints the icon from the stored row before the user can toggle it.
        setupFavourite();

        cardViewAttachment = (CardView) rootView.findViewById(R.id.exhibitor_detail_attachment_card_view);
        recyclerViewAttachment = (RecyclerView) rootView.findViewById(R.id.exhibitor_detail_attachment_recycleview);

        // Placeholder only. setAttachmentRecyclerViewLayoutManager below replaces it with a
        // manager built from the chosen type.
        mLayoutManager = new LinearLayoutManager(getActivity());

        // A saved state can carry a previously chosen type. When it carries none, or on first
        // creation, the type stays null and falls back to linear below.
        if (savedInstanceState != null)
        {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null)
        {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setAttachmentRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        setupAttachment();

        // Collects the section icons and the favourite icon so they can be tinted with the event's
        // theme colour in one call.
        ArrayList<ImageView> imageViewArrayList = new ArrayList<ImageView>();
        ImageView imageViewDescription = (ImageView) rootView.findViewById(R.id.exhibitor_detail_description_image);
        imageViewArrayList.add(imageViewDescription);
        ImageView imageViewExhibitorDetail = (ImageView) rootView.findViewById(R.id.exhibitor_detail_exhibitor_detail_image);
        imageViewArrayList.add(imageViewExhibitorDetail);
        ImageView imageViewRating = (ImageView) rootView.findViewById(R.id.exhibitor_detail_rating_image);
        imageViewArrayList.add(imageViewRating);
        ImageView imageViewAppointment = (ImageView) rootView.findViewById(R.id.exhibitor_detail_appointment_image_view);
        imageViewArrayList.add(imageViewAppointment);
        ImageView imageViewAttachment = (ImageView) rootView.findViewById(R.id.exhibitor_detail_attachment_image);
        imageViewArrayList.add(imageViewAttachment);
        imageViewArrayList.add(exhibitorFavouriteIcon);
        Utils.SetupStaticImageColor(imageViewArrayList, EventDetailActivity.themeColor, mContext);
        return rootView;
    }

    /**
     * Swaps the attachment list's layout manager while keeping the user's place. GridLayoutManager
     * extends LinearLayoutManager, so the cast works for either type.
     */
    private void setAttachmentRecyclerViewLayoutManager(LayoutManagerType layoutManagerType)
    {
        // Stays 0 on the first call, when the RecyclerView has no manager yet, so the list starts
        // at the top.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewAttachment.getLayoutManager() != null)
        {
            // Can be RecyclerView.NO_POSITION, which is -1, when no item is fully visible.
            scrollPosition = ((LinearLayoutManager) recyclerViewAttachment.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType)
        {
            case GRID_LAYOUT_MANAGER:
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
        // The manager must be attached before scrollToPosition, because the RecyclerView hands the
        // scroll on to its current manager.
        recyclerViewAttachment.setLayoutManager(mLayoutManager);
        recyclerViewAttachment.scrollToPosition(scrollPosition);
    }

    /**
     * Builds the attachment list from the exhibitor row. The card is hidden when there is no
     * attachment text or when it fails to parse.
     */
    private void setupAttachment()
    {
        ArrayList<LocalVariable.attachmentObj> attachmentObjs = new ArrayList<LocalVariable.attachmentObj>();
        Cursor exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(selectedExhibitorId);
        // Column 12 is read only when the query returned rows. Otherwise the "null" marker is
        // used, which hides the card.
        String attachments = exhibitorCursor.getCount() > 0 ? exhibitorCursor.getString(12) : "null";
        exhibitorCursor.close();
        if (!attachments.equals("null"))
        {
            try
            {
                // Each element must have id, filename, filetype and path_of_file. A missing key
                // throws JSONException, which hides the whole card rather than showing a partial
                // list.
                JSONArray attachmentArray = new JSONArray(attachments);

                for (int i =0; i <attachmentArray.length();i++)
                {
                    attachmentObjs.add(new LocalVariable.attachmentObj
                            (
                                    attachmentArray.getJSONObject(i).getString("id"),
                                    attachmentArray.getJSONObject(i).getString("filename"),
                                    attachmentArray.getJSONObject(i).getString("filetype"),
                                    attachmentArray.getJSONObject(i).getString("path_of_file")
                            ));
                }

                // The adapter is set only after every element has parsed, so a failure never
                // leaves half-built data attached.
                AttachmentAdapter attachmentAdapter = new AttachmentAdapter(attachmentObjs,"exhibitor");
                recyclerViewAttachment.setAdapter(attachmentAdapter);
            }
            catch (JSONException e)
            {
                cardViewAttachment.setVisibility(View.GONE);
            }
        }
        else
        {
            cardViewAttachment.setVisibility(View.GONE);
        }
    }

    /**
     * Reports a screen view each time the fragment resumes, not only when it is first created.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        mTracker.setScreenName("ExhibitorDetailFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Closes the adapters opened in onCreate and removes the receiver. After this, an appointment
     * reply no longer reaches this fragment.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_detail_page, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
    }

    /**
     * Reports every menu item as handled without taking any action for it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return true;
    }

    /**
     * Opens the adapters in a fixed order. Only the booth adapter's failure is caught and logged,
     * so the other adapters still open.
     */
    private void openDB()
    {
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();
        favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();
        ratingNoteDB = new RatingNoteDBAdapter(mContext);
        ratingNoteDB.open();
        try
        {
            boothDB = new BoothDBAdapter(mContext);
            boothDB.open();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Closes the adapters opened by openDB. It must run only after openDB, since every field is
     * used without a null check.
     */
    private void closeDB()
    {
        eventDB.close();
        exhibitorDB.close();
        favouriteDB.close();
        ratingNoteDB.close();
        boothDB.close();
    }

    /**
     * Fills the title, description, contact card, appointment line and logo from one exhibitor
     * row. Columns used: 2 title, 3 description, 4 logo, 5 to 10 contact fields, 11 appointment.
     * The string "null" or "" marks a field with no value.
     */
    private void assignData()
    {
        Cursor exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(selectedExhibitorId);
        // An exhibitor not stored yet (an ad can link to it before the list is fetched) leaves
        // the layout's defaults, as the sponsor detail page does.
        if (exhibitorCursor.getCount() == 0) {
            exhibitorCursor.close();
            return;
        }

        // Once the row exists, its columns are read straight away with no null checks.
        textViewMainTitle.setText(exhibitorCursor.getString(2));


        // Toggles the description between a fixed 250 px height and its full height. For example,
        // at 250 the first click sets WRAP_CONTENT and the text "show less", and the next click
        // returns it to 250 with "show more".
        textViewShowMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewGroup.LayoutParams vc = textViewDescription.getLayoutParams();

                if (vc.height == 250)
                {
                    vc.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    textViewShowMore.setText(mContext.getString(R.string.show_less));
                }
                else
                {
                    vc.height = 250;
                    textViewShowMore.setText(mContext.getString(R.string.show_more));
                }

                textViewDescription.setLayoutParams(vc);

            }
        });
        // An empty description shows the empty-string resource and hides the toggle, since there
        // is nothing to expand.
        if (exhibitorCursor.getString(3).equals("null")||exhibitorCursor.getString(3).equals(""))
        {
            textViewDescription.setText(getResources().getString(R.string.empty_string));
            textViewShowMore.setVisibility(View.GONE);
        }
        else
        {
            textViewDescription.setText(Html.fromHtml(exhibitorCursor.getString(3)));
            // The text height is known only after layout, so the clipping decision waits for the
            // first global layout pass.
            ViewTreeObserver vto = textViewDescription.getViewTreeObserver();

            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // A description measured at 400 px is clipped to 250 and keeps its toggle. One
                    // measured at 180 px keeps its height and hides the toggle.
                    if (textViewDescription.getHeight() > 250)
                    {
                        ViewGroup.LayoutParams vc = textViewDescription.getLayoutParams();
                        vc.height = 250;
                        textViewDescription.setLayoutParams(vc);
                    }
                    else
                    {
                        textViewShowMore.setVisibility(View.GONE);
                    }
                    // Removing the listener makes the check run once. Otherwise every later layout
                    // would clip the text again and undo an expanded state.
                    textViewDescription.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }
            });

        }

        // When the event's disabled-module list contains "64", the whole contact card is hidden.
        // Its fields are then never filled.
        if (disableExhibitorModule.contains("64"))
        {
            cardViewDetail.setVisibility(View.GONE);
        }
        else
        {
            // Each contact line is hidden separately when its column is empty, so only the lines
            // with values stay in the card.
            if (exhibitorCursor.getString(5).equals("null") || exhibitorCursor.getString(5).equals("")) {
                textViewDetailCountry.setVisibility(View.GONE);
            } else {
                textViewDetailCountry.setText(getResources().getString(R.string.exhibitor_detail_country, exhibitorCursor.getString(5)));
            }
            if (exhibitorCursor.getString(6).equals("null") || exhibitorCursor.getString(6).equals("")) {
                textViewDetailAddress.setVisibility(View.GONE);
            } else {
                textViewDetailAddress.setText(getResources().getString(R.string.exhibitor_detail_address, exhibitorCursor.getString(6)));
            }
            if (exhibitorCursor.getString(10).equals("null") || exhibitorCursor.getString(10).equals("")) {
                textViewDetailPostalCode.setVisibility(View.GONE);
            } else {
                textViewDetailPostalCode.setText(getResources().getString(R.string.exhibitor_detail_postal_code, exhibitorCursor.getString(10)));
            }
            if (exhibitorCursor.getString(7).equals("null") || exhibitorCursor.getString(7).equals("")) {
                textViewDetailPhone.setVisibility(View.GONE);
            } else {
                textViewDetailPhone.setText(getResources().getString(R.string.exhibitor_detail_phone_number, exhibitorCursor.getString(7)));
            }
            if (exhibitorCursor.getString(8).equals("null") || exhibitorCursor.getString(8).equals("")) {
                textViewDetailFax.setVisibility(View.GONE);
            } else {
                textViewDetailFax.setText(getResources().getString(R.string.exhibitor_detail_fax, exhibitorCursor.getString(8)));
            }
            if (exhibitorCursor.getString(9).equals("null") || exhibitorCursor.getString(9).equals("")) {
                textViewDetailEmail.setVisibility(View.GONE);
            } else {
                textViewDetailEmail.setText(getResources().getString(R.string.exhibitor_detail_email, exhibitorCursor.getString(9)));
            }
        }
        // Column 11 holding "null" means no appointment is stored. Only then is the prompt
        // offered, coloured with the theme or forest green, and made clickable.
        if (exhibitorCursor.getString(11).equals("null")) // ***SAVED APPOINTMENT***
        {
            textViewMakeAppointment.setText(getString(R.string.exhibitor_detail_make_appointment));
            if (!EventDetailActivity.themeColor.equals("null"))
            {
                textViewMakeAppointment.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
            }
            else
            {
                textViewMakeAppointment.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
            }
            textViewMakeAppointment.setOnClickListener(appointmentListener);
        }
        else
        {
            // With a stored value, the line shows that value and gets no click listener, so no
            // second request can be started from here.
            textViewMakeAppointment.setText(getString(R.string.exhibitor_detail_appointment_made, exhibitorCursor.getString(11)));
        }
        // Loads the logo from the URL in column 4 through ImageLoader with a size argument of 100.
        imageLoader.DisplayImage(exhibitorCursor.getString(4), imageViewExhibitorDetailLogo, 100, mContext);
        exhibitorCursor.close();
    }

    /**
     * Builds a fresh prompt each time it is clicked. The logo and description views of the shared
     * layout are hidden, leaving only the message field.
     */
    View.OnClickListener appointmentListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            LayoutInflater li = LayoutInflater.from(getActivity());

            View promptsView = li.inflate(R.layout.popup_social_matching_create_appoiment_layout, null);

            alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setView(promptsView);

            appointmentMessage = (EditText) promptsView.findViewById(R.id.create_appoinment_edit_text);
            ImageView imageView = (ImageView) promptsView.findViewById(R.id.create_appoinment_company_logo);
            imageView.setVisibility(View.GONE);
            TextView textView = (TextView) promptsView.findViewById(R.id.create_appointment_company_description);
            textView.setVisibility(View.GONE);

            // The prompt cannot be cancelled by a back press or an outside tap. It closes only
            // through Cancel or after a successful reply.
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("SEND", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {

                        }

                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });


            // show must run before getButton, since the dialog's buttons exist only after it is
            // shown.
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Replacing the positive button's click listener after show stops the dialog from
            // closing on tap. The dialog stays open for empty-message validation and while the
            // request is running.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // An empty message only shows a toast. A non-empty one is sent, and the
                    // controls stay disabled until the reply arrives.
                    if (appointmentMessage.getText().length() > 0)
                    {
                        Toast.makeText(mContext, getString(R.string.creating_appointment), Toast.LENGTH_SHORT).show();
                        submitAppointment(appointmentMessage.getText().toString());
                    }
                    else
                    {
                        Toast.makeText(mContext, getString(R.string.error_exhibitor_appointment_message_empty), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    /**
     * Hands the request to HttpRequestService under the action that ResponseReceiver listens for.
     * The result comes back only as a broadcast, not as a return value.
     */
    void submitAppointment(String message)
    {

        Intent submitAppointment = new Intent(mContext, HttpRequestService.class);
        submitAppointment.setAction("com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT");
        submitAppointment.putExtra("event_attendee_id", selectedAttendeeId);
        submitAppointment.putExtra("event_exhibitor_id", selectedExhibitorId);
        submitAppointment.putExtra("message", message);
        mContext.startService(submitAppointment);
        // Locks both buttons and the message field while the request runs, so a second SEND cannot
        // start a duplicate request. The receiver unlocks them on failure.
        setupAlertDialog(false);

    }

    /**
     * Enables or disables both dialog buttons and the message field of the current dialog
     * together.
     */
    void setupAlertDialog(boolean status)
    {
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(status);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(status);
        appointmentMessage.setEnabled(status);
    }


    /**
     * Fills stars 1 to N for a value from "1" to "5" and clears the rest. For "0" or any other
     * value no case matches, so the images keep their layout defaults while the tint is still
     * applied.
     */
    private void setupRating(String ratingValue)
    {
        switch (ratingValue)
        {
            case "1":
                exhibitorRating1.setImageResource(R.drawable.star_filled);
                exhibitorRating2.setImageResource(R.drawable.star);
                exhibitorRating3.setImageResource(R.drawable.star);
                exhibitorRating4.setImageResource(R.drawable.star);
                exhibitorRating5.setImageResource(R.drawable.star);
                break;
            case "2":
                exhibitorRating1.setImageResource(R.drawable.star_filled);
                exhibitorRating2.setImageResource(R.drawable.star_filled);
                exhibitorRating3.setImageResource(R.drawable.star);
                exhibitorRating4.setImageResource(R.drawable.star);
                exhibitorRating5.setImageResource(R.drawable.star);
                break;
            case "3":
                exhibitorRating1.setImageResource(R.drawable.star_filled);
                exhibitorRating2.setImageResource(R.drawable.star_filled);
                exhibitorRating3.setImageResource(R.drawable.star_filled);
                exhibitorRating4.setImageResource(R.drawable.star);
                exhibitorRating5.setImageResource(R.drawable.star);
                break;
            case "4":
                exhibitorRating1.setImageResource(R.drawable.star_filled);
                exhibitorRating2.setImageResource(R.drawable.star_filled);
                exhibitorRating3.setImageResource(R.drawable.star_filled);
                exhibitorRating4.setImageResource(R.drawable.star_filled);
                exhibitorRating5.setImageResource(R.drawable.star);
                break;
            case "5":
                exhibitorRating1.setImageResource(R.drawable.star_filled);
                exhibitorRating2.setImageResource(R.drawable.star_filled);
                exhibitorRating3.setImageResource(R.drawable.star_filled);
                exhibitorRating4.setImageResource(R.drawable.star_filled);
                exhibitorRating5.setImageResource(R.drawable.star_filled);
                break;
        }

        // Tints all five stars with the theme colour whenever one is set, whichever rating was
        // drawn.
        if (!EventDetailActivity.themeColor.equals("null"))
        {
            exhibitorRating1.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            exhibitorRating2.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            exhibitorRating3.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            exhibitorRating4.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            exhibitorRating5.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

    }

    /**
     * Restores the stored rating. Column 3 of the rating row is passed on when it is "1" to "5",
     * and with no row the stars are left unfilled through "0".
     */
    private void setupRating()
    {
        Cursor ratingCursor = ratingNoteDB.getExhibitorRatingRowByExhibitorId(selectedExhibitorId);
        if (ratingCursor.moveToFirst())
        {
            // A stored value outside "1" to "5" matches no case, so nothing is repainted or
            // tinted.
            String ratingValue = ratingCursor.getString(3);
            switch (ratingValue)
            {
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
        }
        else
            setupRating("0");
        ratingCursor.close();
    }

    /**
     * Loads column 3 of any saved note row into noteValue and the field. With no row, noteValue
     * keeps its marker, so focus loss stays silent until the user types.
     */
    private void setupNote()
    {
        Cursor noteCursor = ratingNoteDB.getExhibitorNoteRowByExhibitorId(selectedExhibitorId);
        if (noteCursor.moveToFirst())
        {
            noteValue = noteCursor.getString(3);
            exhibitorNote.setText(noteValue);
        }
        noteCursor.close();
    }


    /**
     * Sets the favourite icon from whether a local favourite row exists, then applies the theme
     * tint.
     */
    private void setupFavourite()
    {
        // ***SAVED IN FAV ***
        Cursor getFavouriteCursor = favouriteDB.getExhibitorFavRowByExhibitorId(selectedExhibitorId);
        if (getFavouriteCursor.getCount() == 0)
        {
            exhibitorFavouriteIcon.setImageResource(R.drawable.favourite_removed);
        }
        else
        {
            exhibitorFavouriteIcon.setImageResource(R.drawable.favourite_added);
        }
        getFavouriteCursor.close();

        if (!EventDetailActivity.themeColor.equals("null"))
        {
            exhibitorFavouriteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * Saves the server's timestamp for this exhibitor through a separate adapter instance, opened
     * and closed within the call. Nothing is written when the exhibitor row is absent or the reply
     * has no timestamp.
     */
    void updateExhibitorAppointment(JSONObject obj)
    {
        ExhibitorDBAdapter exhibitorDBAdapter = new ExhibitorDBAdapter(mContext);
        exhibitorDBAdapter.open();

        Cursor cursor = exhibitorDBAdapter.getExhibitorRowByExhibitorId(selectedExhibitorId);
        // The row id in column 0 identifies which exhibitor row receives the appointment date.
        if (cursor.moveToFirst())
        {
            try
            {
                String dateTime = obj.getString("timestamp");
                long rowId = cursor.getLong(0);
                exhibitorDBAdapter.updateExhibitorAppointDate(rowId, dateTime);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        cursor.close();
        exhibitorDBAdapter.close();
    }


    /**
     * Handles the service's reply to an appointment request. It either completes the appointment
     * in the database and UI, or re-enables the prompt so the user can retry.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT"))
            {
                // The reply body arrives under this extra. The literal "no_network_available"
                // marks a request that could not reach the network; otherwise it is JSON text.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                if (!result.equals("no_network_available"))
                {
                    try
                    {
                        JSONObject object = new JSONObject(result);
                        try
                        {
                            JSONObject dataObj = object.getJSONObject("data");

                            // Success requires data.status to be the string "true". Any other
                            // value shows an unknown-error toast and unlocks the prompt for
                            // another try.
                            if(dataObj.getString("status").equals("true"))
                            {
                                updateExhibitorAppointment(dataObj);

                                // The stored date is written before the dialog check, so it is
                                // saved even when no dialog exists.
                                if (alertDialog!=null)
                                {
                                    alertDialog.dismiss();
                                    // The UI is updated only while the fragment is attached,
                                    // because getString and the views need a live fragment.
                                    // Otherwise only the database changes.
                                    if (isAdded())
                                    {
                                        textViewMakeAppointment.setText(getString(R.string.exhibitor_detail_appointment_made, dataObj.getString("timestamp")));
                                        textViewMakeAppointment.setTextColor(ContextCompat.getColor(mContext,R.color.grey));
                                        // Removing the click listener and greying the line keeps a
                                        // second appointment from being requested once one is
                                        // made.
                                        textViewMakeAppointment.setOnClickListener(null);
                                        Toast.makeText(mContext, getString(R.string.success_create_appointment), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                            else
                            {
                                Toast.makeText(mContext, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                                setupAlertDialog(true);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
                else
                {
                    // With no network, the prompt is unlocked again with its typed message kept,
                    // so the user can retry.
                    Toast.makeText(mContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    setupAlertDialog(true);
                }
            }
        }
    }

    /**
     * Loads the event's disabled-module identifiers from column 2 of each matching row. An empty
     * event id or no rows leaves the list empty, so nothing is hidden.
     */
    private void getDisableModule()
    {
        Cursor cursor = eventDB.getDisableModuleRowByEventId(selectedEventId);

        if (cursor.moveToFirst())
        {
            do
            {
                // Duplicate identifiers are added again as they come, which does not change the
                // result of contains.
                disableExhibitorModule.add(cursor.getString(2));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
    }


}
