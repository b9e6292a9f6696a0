/*
 * Shows an event's floor plans and lets the user find booths, highlight a tapped booth with its
 * exhibitors, and draw an animated walking path between two booths. onCreate loads floors,
 * exhibitors, booths, cells and location beacons from the local databases into lists and maps.
 * onCreateView picks the floor to show and wires the spinners, tap handling and navigation panel.
 * onResume registers the compass, beacon ranging and a local broadcast receiver for
 * HttpRequestService results, and onPause undoes them. floorPlanUrl, currentFloorPlan and the
 * floor's actual width and height must be set together before any drawing, because every helper
 * converts floor units to pixels as bitmap size over actual size.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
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
import com.quaverix.rcog.storage.FloorPlanDBAdapter;
import com.quaverix.rcog.storage.IBeaconsDBAdapter;
import com.quaverix.rcog.util.ImageLoader;
import com.quaverix.rcog.util.PathFinder;
import com.quaverix.rcog.view.TouchImageView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens to the orientation sensor, so the navigation arrow can be turned to the compass
 * heading kept in azimuth.
 */
public class FloorPlanFragment extends Fragment implements SensorEventListener {
    //Context
    private Context mContext;

    //Member for Google Analytics
    private Tracker mTracker;

    //Drawn Member
    public ImageLoader imageLoader;

    //Member Variable
    private int boothPinXPos;
    /**
     * Together with boothPinXPos, this comes from the fragment arguments in floor-plan units. The
     * value -1 for both means no booth pin was asked for, so onCreateView shows the exhibitor and
     * booth spinners instead of calling drawPin.
     */
    private int boothPinYPos;
    /**
     * Id of the floor the argument pin belongs to; onCreateView shows that floor first when it
     * matches a loaded floor plan.
     */
    private String boothPinFloorPlanId;
    private String floorPlanUrl;
    private String selectedEventId;
    private String selectedEventAttendeeId;
    /**
     * Pixel size of the last bitmap passed to a drawing helper. Each getCombined* call overwrites
     * it, and drawPin and drawPinWithPos divide by it to get the zoom focus as a fraction.
     */
    private int floorPlanWidth;
    private int floorPlanHeight;
    /**
     * Floor size in floor-plan units, parsed from currentFloorPlan. Helpers map units to pixels by
     * multiplying with bitmap width over this value, e.g. a 2000 px wide image of a floor 100
     * units wide gives 20 px per unit, so x 35 lands at 700 px.
     */
    private float floorPlanActualWidth;
    private float floorPlanActualHeight;
    /**
     * Pixel position of the last pin, set by getCombinedBitmap, getCombinedBitmapWithPos-style
     * helpers and getCombinedPosBitmap; the pin methods use it as the zoom focus.
     */
    private float pinActualXPos;
    private float pinActualYPos;
    /**
     * Orientation sensor; values[0] of its events becomes azimuth in onSensorChanged.
     */
    private Sensor mCompass;

    private SensorManager mSensorManager;
    private String androidDeviceId;
    /**
     * Stays the text "null" until getIbeaconsPos finds a location beacon with both major and minor
     * set, and the last such row wins. UUID.fromString throws IllegalArgumentException on text
     * that isn't a UUID, and onServiceReady catches it, so no region is ranged then.
     */
    String uuidToMonitor = "null";
    /**
     * Replaced with a new manager on each startBeaconsRanging call; onPause disconnects whichever
     * one is current, and it stays null below API 18.
     */
    private static BeaconManager beaconManager;
    /**
     * Set only once the ranging service is ready, so onPause checks it for null before stopping.
     */
    Region reagionForRanging;

    /**
     * Touch position in view coordinates from the last ACTION_UP. The click listener reads these
     * because an OnClickListener receives no coordinates.
     */
    private float clickedXPos;
    private float clickedYPos;
    /**
     * Booth last tapped on the map; startSearch passes it to the search activity.
     */
    LocalVariable.boothObj selectedBoothObj;

    /**
     * Start and end of a route. startNav needs both; checkIsBooth sets the end to the tapped booth
     * and clears the start.
     */
    LocalVariable.boothObj startingBoothObj;
    LocalVariable.boothObj endingBoothObj;
    /**
     * Created in the constructor and bound to that thread's looper; it runs the path animation and
     * is the one whose callbacks are removed.
     */
    private Handler handler;
    /**
     * The path animation step; it re-posts itself, so it runs until removeCallbacks is called with
     * it.
     */
    private Runnable runnable;

    /**
     * Last drawn base image with beacons, a pin or a booth overlay, kept so later drawing can
     * layer on top of it.
     */
    Bitmap bitmapWithBeacons;

    //Receiver
    IntentFilter mGetDeviceCoordinateIntentFilter;
    /**
     * Each filter matches one action that HttpRequestService broadcasts; all four are registered
     * on the same receiver.
     */
    IntentFilter mCalculateDeviceCoordinateIntentFilter;
    IntentFilter mGetBeaconAnalyticIntentFilter;
    /**
     * Created lazily in onResume and reused on later resumes.
     */
    ResponseReceiver mResponseReceiver;
    IntentFilter mGetFloorPlanBlockedCell;

    //Only beacons of this type are used to show the user position on the floor plan
    final String beaconTypeLocation = "location";

    //Database Helper Member
    IBeaconsDBAdapter beaconDB;
    EventDBAdapter eventDB;
    ExhibitorDBAdapter exhibitorDB;
    BoothDBAdapter boothDB;
    /**
     * Sorted by CompareOrder in getFloorPlan; a floor's index here is also its options menu item
     * id.
     */
    ArrayList<LocalVariable.FloorPlanObj> floorPlanObjs = new ArrayList<>();

    //Data Helper Member
    ArrayList<LocalVariable.beaconObj> beaconObjs = new ArrayList<>();
    /**
     * beaconObjsToMonitor and beaconObjsIdToMonitor are parallel lists: the index of a beacon's
     * major text in the id list finds the same beacon in this one. With two beacons sharing a
     * major, indexOf always returns the first.
     */
    ArrayList<LocalVariable.beaconObj> beaconObjsToMonitor = new ArrayList<>();
    ArrayList<String> beaconObjsIdToMonitor = new ArrayList<>();
    /**
     * Display names in the same sorted order as floorPlanObjs, so menu item i opens
     * floorPlanObjs.get(i).
     */
    List<String> floorPlanName = new ArrayList<>();


    //UI Member
    ImageView positionMarker;
    Bitmap resizePin;
    /**
     * Looked up only when a floor plan exists, so it stays null on the empty-floor path.
     */
    TouchImageView imageViewFloorPlanTouch;
    Spinner exhibitorSpinner;
    Spinner boothSpinner;

    // Layout view for floor plan
    TextView textViewEmptyFloorPlan;

    // Layout view for bottom view
    RelativeLayout bottomRelativeLayout;
    TextView boothNameTextView;
    ImageView bottomViewCloseIcon;
    ListView listViewExhibitorName;

    //Layout view for bottom view navigation
    EditText editTextStartPoint;
    EditText editTextEndPoint;
    ImageView imageViewSwap;
    ImageView imageViewStartNav;


    //Animation member
    Animation animationBottomUp;
    Animation animationBottomDown;

    /**
     * The literal text "null" that database rows hold for missing values; all checks compare with
     * equals against it.
     */
    final String nullItem = "null";
    /**
     * exhibitorObjs and exhibitorName line up by index; onCreateView appends one hint caption to
     * exhibitorName only.
     */
    ArrayList<LocalVariable.exhibitorObj> exhibitorObjs = new ArrayList<>();
    /**
     * One entry per booth with usable cells, holding the centre and cell bounds in floor units and
     * its floor id.
     */
    ArrayList<LocalVariable.exhibitorBoothObj> boothObjs = new ArrayList<>();
    ArrayList<String> exhibitorName = new ArrayList<>();
    /**
     * Booth captions for the current exhibitor; the booth spinner's listener indexes into
     * whichever list is current.
     */
    ArrayList<String> boothNumber = new ArrayList<>();
    HashMap<String, String> boothBeaconMap = new HashMap<>();
    /**
     * Total number of analytics records and per-beacon record counts, filled by ResponseReceiver
     * and turned into shares by the heat map drawing.
     */
    double totalBeaconAnalyticData = 0;
    HashMap<String, Integer> beaconDataCount = new HashMap<>();

    /**
     * Key is a cell's "x_y" text, value the booth owning it. A cell listed by two booths keeps the
     * one read later.
     */
    HashMap<String, LocalVariable.boothObj> cellBoothRelationship = new HashMap<>();

    /**
     * Cells of each booth, keyed by booth number, so a repeated booth number keeps only the last
     * booth's cells.
     */
    HashMap<String, ArrayList<floorPlanCellObj>> boothCellRelatioship = new HashMap<>();

    /**
     * Cells a path may not cross, as "x_y" text. boothNonWalkableCell holds only the booth cells;
     * getBlockCell rebuilds nonWalkableCell from it plus the current floor's blocked cells.
     */
    ArrayList<String> nonWalkableCell = new ArrayList<>();
    ArrayList<String> boothNonWalkableCell = new ArrayList<>();

    /**
     * Image of the shown floor, used to turn a tap into floor units; null while the image can't be
     * loaded.
     */
    Bitmap currentFloorPlanBitmap;
    LocalVariable.FloorPlanObj currentFloorPlan;

    /**
     * Compass heading in whole degrees, read each time an arrow is drawn.
     */
    float azimuth = 0;

    private final int interval = 100;

    /**
     * The handler must exist before any lifecycle method runs, since onDestroyView and
     * checkIsBooth use it.
     */
    public FloorPlanFragment() {
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: openDB must run before every database read below, and all lists must
        // be filled before onCreateView reads them.
        super.onCreate(savedInstanceState);

        //Initiate Context
        mContext = getActivity().getBaseContext();

        //imageloader
        imageLoader = new ImageLoader(mContext.getApplicationContext());

        //Initiate instance for Analytics Tracker
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        //Get Data From Bundle
        Bundle arg = getArguments();

        // The pin values come from the arguments, so the fragment needs an arguments bundle;
        // missing int keys read as 0.
        boothPinXPos = arg.getInt("com.quaverix.event.BOOTH_PIN_X_POS");
        boothPinYPos = arg.getInt("com.quaverix.event.BOOTH_PIN_Y_POS");
        boothPinFloorPlanId = arg.getString("com.quaverix.event.BOOTH_FLOOR_PLAN_ID");
        selectedEventAttendeeId = arg.getString("com.quaverix.event.selectedAttendeeId");

        //Get Data From SharedPref
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        // Falls back to an empty id when no event was stored, which makes every event query below
        // match nothing.
        selectedEventId = sharedPref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");

        //Open DB For Further Usage
        openDB();

        // The device id is sent with each coordinate request so the server can tell devices apart.
        androidDeviceId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        //get the attendee id of the selected event from db
        selectedEventAttendeeId = getEventAttendeeId(selectedEventId);

        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // For this sensor type, values[0] is the azimuth in degrees.
        mCompass = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // Must precede onCreateView, as attachFloorPlan draws beacons whenever beaconObjs is not
        // empty.
        getIbeaconsPos();

        //Intent filters for the coordinate, analytic and blocked cell broadcasts
        mGetDeviceCoordinateIntentFilter = new IntentFilter("com.quaverix.event.GET_DEVICE_COORDINATE");
        mCalculateDeviceCoordinateIntentFilter = new IntentFilter("com.quaverix.event.CALCULATE_DEVICE_COORDINATE");
        mGetBeaconAnalyticIntentFilter = new IntentFilter("com.quaverix.event.GET_BEACONS_ANALYTIC");
        mGetFloorPlanBlockedCell = new IntentFilter("com.quaverix.event.GET_FLOOR_PLAN_BLOCKED_CELL");

        // Exhibitors and their booths feed the spinners; the floors and cells loaded next feed the
        // map, taps and path finding.
        getExhibitorList(selectedEventId);

        getFloorPlan(selectedEventId);

        getCellInfo(selectedEventId);

        //Set the Animation
        animationBottomUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
        animationBottomDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);

        // A 40 px arrow drawn by drawMovingPoint; it's offset by half its size there so it centres
        // on the path point.
        resizePin = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.device_position_marker), 40, 40, true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.floor_plan_fragment, container, false);
        // Enables the options menu, where onCreateOptionsMenu adds one item per floor.
        setHasOptionsMenu(true);

        // The first floor plan after sorting is shown by default, and a booth's pin on the booth's
        // floor. Without any floor plan, floorPlanUrl is "null" and only the empty message appears.
        if (floorPlanObjs.size() > 0) {
            // Defaults to the first floor; the loop keeps the last floor whose id matches the
            // pin's floor.
            int shownFloor = 0;
            for (int i = 0; i < floorPlanObjs.size(); i++) {
                if (floorPlanObjs.get(i).floorId.equals(boothPinFloorPlanId)) {
                    shownFloor = i;
                }
            }
            floorPlanUrl = floorPlanObjs.get(shownFloor).floorURL;
            currentFloorPlan = floorPlanObjs.get(shownFloor);
        } else {
            floorPlanUrl = nullItem;
        }


        textViewEmptyFloorPlan = (TextView) rootView.findViewById(R.id.empty_floor_plan_tv);
        // The message is formatted with EventDetailActivity.floorPlanPos as its argument and shown
        // only when there is no floor plan.
        textViewEmptyFloorPlan.setText(mContext.getString(R.string.empty_general_message, EventDetailActivity.floorPlanPos));
        textViewEmptyFloorPlan.setVisibility(View.GONE);

        exhibitorSpinner = (Spinner) rootView.findViewById(R.id.exhibitor_selection);
        boothSpinner = (Spinner) rootView.findViewById(R.id.booth_selection);
        boothSpinner.setVisibility(View.GONE);

        bottomRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.floor_plan_bottom_view_layout);
        boothNameTextView = (TextView) rootView.findViewById(R.id.floor_plan_bottom_booth_name);
        bottomViewCloseIcon = (ImageView) rootView.findViewById(R.id.floor_plan_bottom_view_close_icon);
        listViewExhibitorName = (ListView) rootView.findViewById(R.id.exhibitor_list_list_view);

        bottomViewCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel; the close icon does not clear the chosen start or end booth.
                bottomRelativeLayout.setAnimation(animationBottomDown);
                bottomRelativeLayout.setVisibility(View.GONE);
            }
        });

        editTextStartPoint = (EditText) rootView.findViewById(R.id.floor_plan_bottom_navi_start_edit_text);
        editTextEndPoint = (EditText) rootView.findViewById(R.id.floor_plan_bottom_navi_end_edit_text);
        imageViewSwap = (ImageView) rootView.findViewById(R.id.floor_plan_bottom_navi_swap_icon);

        imageViewSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the texts and the booth objects together, so what the fields show matches
                // what startNav uses.
                String oriStartPoint = editTextStartPoint.getText().toString();
                LocalVariable.boothObj tempBooth = startingBoothObj;

                editTextStartPoint.setText(editTextEndPoint.getText().toString());
                editTextEndPoint.setText(oriStartPoint);

                startingBoothObj = endingBoothObj;
                endingBoothObj = tempBooth;
            }
        });

        editTextStartPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 55 marks the start field and 56 the end field; onActivityResult
                // uses the code to know which booth came back.
                startSearch(55);
            }
        });

        imageViewStartNav = (ImageView) rootView.findViewById(R.id.floor_plan_bottom_navi_go_icon);
        imageViewStartNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check start point and end point
                startNav();
            }
        });


        editTextEndPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(56);
            }
        });

        if (!floorPlanUrl.equals(nullItem)) {

            // Float.parseFloat throws NumberFormatException if the stored size isn't numeric, so
            // floor rows need numeric sizes.
            floorPlanActualWidth = Float.parseFloat(currentFloorPlan.floorActualWidth);
            floorPlanActualHeight = Float.parseFloat(currentFloorPlan.floorActualHeight);

            imageViewFloorPlanTouch = (TouchImageView) rootView.findViewById(R.id.floor_plan_image);

            imageViewFloorPlanTouch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentFloorPlanBitmap != null) {
                        // Maps the stored touch point into bitmap pixels, then to floor units.
                        // E.g. pixel x 734 on a 2000 px image of a 100-unit floor gives 36.7,
                        // rounded to 37, so checkIsBooth looks up the key "37_y".
                        PointF point = imageViewFloorPlanTouch.transformCoordTouchToBitmap(clickedXPos, clickedYPos, true);
                        //transform to real floor plan coordinate
                        float xClickPos = point.x * (floorPlanActualWidth / currentFloorPlanBitmap.getWidth());
                        float yClickPos = point.y * (floorPlanActualHeight / currentFloorPlanBitmap.getHeight());

                        //check is booth
                        checkIsBooth(Math.round(xClickPos), Math.round(yClickPos));
                    }
                }
            });

            imageViewFloorPlanTouch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the lift-off point is kept, since that is where a click ends.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        clickedXPos = event.getX();
                        clickedYPos = event.getY();
                    }

                    // Returning false leaves the event to the view's own zoom handling and to the
                    // click listener.
                    return false;
                }
            });

            // With no pin requested, the exhibitor and booth spinners drive which booth is pinned.
            if (boothPinYPos == -1 && boothPinXPos == -1) {
                attachFloorPlan();

                if (exhibitorName.size() > 0) {

                    // The last adapter item is a hint: getCount reports one fewer, so the dropdown
                    // never lists it, yet setSelection(getCount()) shows it. With 3 exhibitors
                    // plus the caption, getCount is 3 and index 3 is the caption.
                    ArrayAdapter<String> exhibitorAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, exhibitorName) {
                        @NonNull
                        @Override
                        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);

                            // Shows the hint's text when the spinner's selected view is at the
                            // hidden index.
                            if (position == getCount()) {
                                ((TextView) v.findViewById(android.R.id.text1)).setText(getItem(getCount()));
                            }

                            return v;
                        }

                        @Override
                        public int getCount() {
                            return super.getCount() - 1; // you dont display last item. It is used as hint.
                        }

                    };

                    exhibitorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Adds the hint only when it is not there yet; once appended, exhibitorName is
                    // one longer than exhibitorObjs, so a second onCreateView adds none.
                    if (exhibitorName.size() == exhibitorObjs.size()) {
                        exhibitorAdapter.add(mContext.getString(R.string.floor_plan_default_exhibitor_caption));
                    }

                    exhibitorSpinner.setAdapter(exhibitorAdapter);

                    // Starts with the hint shown rather than a real exhibitor.
                    exhibitorSpinner.setSelection(exhibitorAdapter.getCount());

                    boothSpinner.setVisibility(View.GONE);

                } else {
                    exhibitorSpinner.setVisibility(View.GONE);
                    boothSpinner.setVisibility(View.GONE);
                }

                exhibitorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Starts empty, so choosing the hint leaves the booth spinner with no
                        // items.
                        ArrayAdapter<String> boothAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item);

                        // Positions past the last exhibitor are the hint.
                        if (position <= exhibitorObjs.size() - 1) {
                            String exhibitorId = exhibitorObjs.get(position).exhibitorId;
                            // A new list is assigned rather than cleared, and the booth listener
                            // reads the field, so it always sees this exhibitor's captions.
                            boothNumber = new ArrayList<>();
                            for (int i = 0; i < boothObjs.size(); i++) {
                                if (boothObjs.get(i).exhibitorId.equals(exhibitorId)) {
                                    // The booth listener gets the number back with substring(7),
                                    // so this caption must put the number after exactly seven
                                    // characters.
                                    boothNumber.add(mContext.getString(R.string.floor_plan_default_booth_caption, boothObjs.get(i).boothNumber));
                                }
                            }

                            if (boothNumber.size() > 0) {
                                boothAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item, boothNumber);
                                boothSpinner.setAdapter(boothAdapter);
                                boothSpinner.setVisibility(View.VISIBLE);
                            } else {
                                boothSpinner.setVisibility(View.GONE);
                                // An exhibitor without booths just shows the plain floor.
                                attachFloorPlan();
                            }

                        } else {
                            boothSpinner.setAdapter(boothAdapter);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Pre-fills the booth spinner with the first exhibitor's booths while the
                // exhibitor spinner shows the hint.
                if (exhibitorObjs.size() > 0) {
                    String exhibitorId = exhibitorObjs.get(0).exhibitorId;

                    for (int i = 0; i < boothObjs.size(); i++) {
                        if (boothObjs.get(i).exhibitorId.equals(exhibitorId)) {
                            boothNumber.add(mContext.getString(R.string.floor_plan_default_booth_caption, boothObjs.get(i).boothNumber));
                        }
                    }

                    if (boothNumber.size() > 0) {
                        ArrayAdapter<String> boothAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item, boothNumber);
                        boothSpinner.setAdapter(boothAdapter);
                        boothSpinner.setVisibility(View.VISIBLE);

                        for (int i = 0; i < boothObjs.size(); i++) {
                            if (boothNumber.size() != 0 && boothObjs.get(i).boothNumber.equals(boothNumber.get(0))) {
                                setupFloorPlan(boothObjs.get(i).floorPlanId);

                                drawPinWithPos(boothObjs.get(i).boothXpos, boothObjs.get(i).boothYpos);
                                break;
                            }
                        }

                    } else {
                        boothSpinner.setVisibility(View.GONE);
                        attachFloorPlan();
                    }
                } else {
                    boothSpinner.setVisibility(View.GONE);
                    attachFloorPlan();
                }

                boothSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Drops the seven-character caption prefix to compare with raw booth
                        // numbers; the first booth with that number wins.
                        String selectedboothNumber = boothNumber.get(position);

                        for (int i = 0; i < boothObjs.size(); i++) {
                            if (boothObjs.get(i).boothNumber.equals(selectedboothNumber.substring(7))) {
                                // Switches to the booth's floor first, so the pin is drawn on the
                                // right image with that floor's size.
                                setupFloorPlan(boothObjs.get(i).floorPlanId);
                                drawPinWithPos(boothObjs.get(i).boothXpos, boothObjs.get(i).boothYpos);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } else {
                // A pin was requested, so the spinners are hidden and the pin from the arguments
                // is drawn and zoomed to.
                exhibitorSpinner.setVisibility(View.GONE);
                boothSpinner.setVisibility(View.GONE);
                drawPin();
            }
        } else {
            textViewEmptyFloorPlan.setVisibility(View.VISIBLE);
        }

        positionMarker = new ImageView(mContext);
        positionMarker.setLayoutParams(new LinearLayout.LayoutParams(36, 36));
        // Both results come back as broadcasts that ResponseReceiver handles while it is
        // registered.
        getBeaconsAnalytic();
        getBlockedCellFromServer();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 55 && resultCode == Activity.RESULT_OK) {
            // The search activity returns the chosen booth as a Serializable extra named
            // "selectedBooth".
            startingBoothObj = (LocalVariable.boothObj) data.getSerializableExtra("selectedBooth");
            editTextStartPoint.setText(startingBoothObj.boothNumber);
        } else if (requestCode == 56 && resultCode == Activity.RESULT_OK) {
            endingBoothObj = (LocalVariable.boothObj) data.getSerializableExtra("selectedBooth");
            editTextEndPoint.setText(endingBoothObj.boothNumber);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the adapters opened in onCreate, so no database read may follow onDestroy.
        closeDB();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the self-posting path animation, which would otherwise keep drawing into this
        // view.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName("FloorPlanFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Registered here and unregistered in onPause, so the heading only updates while the
        // screen is visible.
        mSensorManager.registerListener(this, mCompass, SensorManager.SENSOR_DELAY_NORMAL);

        // Bluetooth Low Energy, which beacon ranging needs, is available from API 18.
        if (Build.VERSION.SDK_INT >= 18) {
            startBeaconsRanging();
        }

        // Both branches register the same four filters; the first resume only creates the receiver
        // first.
        if (mResponseReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetDeviceCoordinateIntentFilter);
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mCalculateDeviceCoordinateIntentFilter);
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetBeaconAnalyticIntentFilter);
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetFloorPlanBlockedCell);

        } else {
            mResponseReceiver = new ResponseReceiver();
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetDeviceCoordinateIntentFilter);
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mCalculateDeviceCoordinateIntentFilter);
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetBeaconAnalyticIntentFilter);
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetFloorPlanBlockedCell);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ranging stops before the manager disconnects; the region is null if the service never
        // became ready.
        if (reagionForRanging != null) {
            beaconManager.stopRanging(reagionForRanging);
        }
        if (beaconManager != null) {
            beaconManager.disconnect();
        }

        // Pairs with the registration in onResume, so broadcasts arriving while paused are not
        // handled.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
        mSensorManager.unregisterListener(this, mCompass);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_floor_plan, menu);

        // Each floor item gets its list index as id, which onOptionsItemSelected uses to find the
        // floor.
        for (int i = 0; i < floorPlanName.size(); i++) {
            menu.add(0, i, 0, floorPlanName.get(i));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The item id is used directly as an index into floorPlanObjs.
        int itemId = item.getItemId();

        floorPlanUrl = floorPlanObjs.get(itemId).floorURL;
        currentFloorPlan = floorPlanObjs.get(itemId);

        if (!floorPlanUrl.equals(nullItem)) {

            // Size, URL and currentFloorPlan change together before attachFloorPlan draws, since
            // its scaling reads all of them.
            floorPlanActualWidth = Float.parseFloat(floorPlanObjs.get(itemId).floorActualWidth);
            floorPlanActualHeight = Float.parseFloat(floorPlanObjs.get(itemId).floorActualHeight);

            // Resets the zoom so the new floor starts fully visible, and hides the panel of a
            // booth on the old floor.
            imageViewFloorPlanTouch.resetZoom();
            attachFloorPlan();

            if (bottomRelativeLayout != null) {
                bottomRelativeLayout.setVisibility(View.GONE);
            }
        }

        return true;
    }

    //Part of Lifecycle
    private void openDB() {
        // Each adapter is opened once here and closed together in closeDB.
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();

        beaconDB = new IBeaconsDBAdapter(mContext);
        beaconDB.open();

        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();

        boothDB = new BoothDBAdapter(mContext);
        boothDB.open();
    }

    private void closeDB() {
        eventDB.close();
        beaconDB.close();
        exhibitorDB.close();
        boothDB.close();
    }

    /**
     * Shows currentFloorPlan, with beacon icons when any location beacon exists, and caches its
     * bitmap for click mapping.
     */
    private void attachFloorPlan() {

        //check blocked cell on floor plan before show
        getBlockCell(currentFloorPlan.floorId);

        //normal usage, check if showing beacon enabled
        if (beaconObjs.size() > 0) {
            drwFloorPlanWithBeacons();
        } else {
            // With no location beacon, the image is loaded straight into the view.
            imageViewFloorPlanTouch.setTag("floorPlan");
            imageLoader.DisplayImage(floorPlanUrl, imageViewFloorPlanTouch, 4096, mContext);
        }

        // This is null only if the image cannot be loaded. The click handler checks for that
        // before converting coordinates.
        currentFloorPlanBitmap = imageLoader.getImageBitmap(floorPlanUrl);
    }

    /**
     * Draws the argument pin on the plain floor image and zooms 3x onto it; the focus is the pin's
     * pixel position over the image size, e.g. 700 px of 2000 gives 0.35.
     */
    private void drawPin() {

        Bitmap floorPlan = imageLoader.getImageBitmap(floorPlanUrl);
        // A 40×40 marker; getCombinedBitmap draws it 20 px left and 40 px up so its bottom centre
        // touches the point.
        Bitmap resizePin = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.booth_mark), 40, 40, true);
        Bitmap combineBitmap = getCombinedBitmap(floorPlan, resizePin);

        imageViewFloorPlanTouch.setImageBitmap(combineBitmap);

        float zoomXPos = pinActualXPos / floorPlanWidth;
        float zoomYPos = pinActualYPos / floorPlanHeight;

        imageViewFloorPlanTouch.setZoom(3f, zoomXPos, zoomYPos);
    }

    /**
     * Like drawPin, but at a given booth position in floor units and with a closer 7x zoom.
     */
    private void drawPinWithPos(float xPos, float yPos) {
        Bitmap floorPlan = imageLoader.getImageBitmap(floorPlanUrl);
        Bitmap resizePin = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.booth_mark), 40, 40, true);

        Bitmap combineBitmap = getCombinedBitmap(floorPlan, resizePin, xPos, yPos);
        // Kept as the base image so later layers keep the pin.
        bitmapWithBeacons = combineBitmap;
        imageViewFloorPlanTouch.setImageBitmap(combineBitmap);

        float zoomXPos = pinActualXPos / floorPlanWidth;
        float zoomYPos = pinActualYPos / floorPlanHeight;

        imageViewFloorPlanTouch.setZoom(7f, zoomXPos, zoomYPos);
    }

    private void drawFloorPlanWithHeatMap() {
        Bitmap floorPlan = imageLoader.getImageBitmap(floorPlanUrl);


        Bitmap combineBitmap = getCombinedBitmapWithColorOverlayCircle(floorPlan);
        bitmapWithBeacons = combineBitmap;
        imageViewFloorPlanTouch.setImageBitmap(combineBitmap);

    }

    /**
     * Copies floorPlan and draws pin at the argument booth position. floorPlanWidth is an int but
     * the actual width is a float, so the ratio is float division, e.g. 2000/100 = 20 and pin x 35
     * becomes 700. Returns null if creating the bitmap throws an Exception.
     */
    public Bitmap getCombinedBitmap(Bitmap floorPlan, Bitmap pin) {

        Bitmap drawnBitmap = null;

        floorPlanWidth = floorPlan.getWidth();
        floorPlanHeight = floorPlan.getHeight();

        pinActualXPos = (float) boothPinXPos * (floorPlanWidth / floorPlanActualWidth);
        pinActualYPos = (float) boothPinYPos * (floorPlanHeight / floorPlanActualHeight);

        try {
            drawnBitmap = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(drawnBitmap);

            canvas.drawBitmap(floorPlan, 0f, 0f, null);
            // Shifts the 40 px pin half its width left and its full height up, so its tip is on
            // the point.
            canvas.drawBitmap(pin, pinActualXPos - 20, pinActualYPos - 40, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawnBitmap;

    }

    /**
     * Same as the two-argument version but at xPos, yPos in floor units; it sets pinActualXPos and
     * pinActualYPos, not the argument pin fields.
     */
    public Bitmap getCombinedBitmap(Bitmap floorPlan, Bitmap pin, float xPos, float yPos) {

        Bitmap drawnBitmap = null;

        floorPlanWidth = floorPlan.getWidth();
        floorPlanHeight = floorPlan.getHeight();

        pinActualXPos = (float) floorPlanWidth / floorPlanActualWidth * xPos;
        pinActualYPos = (float) floorPlanHeight / floorPlanActualHeight * yPos;


        try {
            drawnBitmap = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(drawnBitmap);

            canvas.drawBitmap(floorPlan, 0f, 0f, null);
            canvas.drawBitmap(pin, pinActualXPos - 20, pinActualYPos - 40, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawnBitmap;

    }

    /**
     * Colours booths by each beacon's share of analytics records. Shares of 0.16 and up get level
     * 1, 0.13 to 0.16 level 2, 0.07 to 0.13 level 3, above 0 level 4; e.g. 7 of 50 records is
     * 0.14, level 2. A share of 0 is skipped.
     */
    public Bitmap getCombinedBitmapWithColorOverlayCircle(Bitmap floorPlan) {

        Bitmap drawnBitmap = null;

        floorPlanWidth = floorPlan.getWidth();
        floorPlanHeight = floorPlan.getHeight();

        // A throwaway canvas so the drawing below has one even if the copy fails; drawnBitmap
        // stays null then.
        Canvas canvas = new Canvas();

        try {
            drawnBitmap = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(drawnBitmap);
            canvas.drawBitmap(floorPlan, 0f, 0f, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        double highIntensityPercentage = 0.16;
        double medIntensityPercentage = 0.13;
        double lowIntensityPercentage = 0.07;
        double veryLowIntensityPercentage = 0;

        Iterator iter = beaconDataCount.keySet().iterator();

        while (iter.hasNext()) {
            String beaconId = iter.next().toString();
            int beaconCount = beaconDataCount.get(beaconId);

            double percentage = (float) beaconCount / totalBeaconAnalyticData;

            int value = 0;

            //high: 16%, med-high: 13%, low: 7%, very low: 0%
            if (percentage >= highIntensityPercentage) {
                value = 1;
            } else if (percentage >= medIntensityPercentage && percentage < highIntensityPercentage) {
                value = 2;
            } else if (percentage >= lowIntensityPercentage && percentage < medIntensityPercentage) {
                value = 3;
            } else if (percentage > veryLowIntensityPercentage && percentage < lowIntensityPercentage) {
                value = 4;
            } else {
                continue;
            }

            // Only beacons mapped to a booth get circles, drawn at that booth's centre.
            if (boothBeaconMap.containsKey(beaconId)) {
                String boothId = boothBeaconMap.get(beaconId);
                for (int i = 0; i < boothObjs.size(); i++) {

                    int actualXMinPos = 0;
                    int actualXMaxPos = 0;
                    int actualYMinPos = 0;
                    int actualYMaxPos = 0;

                    int actualXPos;
                    int actualYPos;

                    if (boothObjs.get(i).boothId.equals(boothId)) {

                        actualXMinPos = Math.round(boothObjs.get(i).boothStartXPos * (floorPlanWidth / floorPlanActualWidth));
                        actualXMaxPos = Math.round(boothObjs.get(i).boothEndXPos * (floorPlanWidth / floorPlanActualWidth));
                        actualYMinPos = Math.round(boothObjs.get(i).boothStartYPos * (floorPlanWidth / floorPlanActualWidth));
                        actualYMaxPos = Math.round(boothObjs.get(i).boothEndYPos * (floorPlanWidth / floorPlanActualWidth));

                        actualXPos = Math.round(boothObjs.get(i).boothXpos * (floorPlanWidth / floorPlanActualWidth));
                        actualYPos = Math.round(boothObjs.get(i).boothYpos * (floorPlanHeight / floorPlanActualHeight));

                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);

                        // Higher levels draw more and wider rings; each ring is drawn at alpha 90
                        // on top of the wider ones, so the centre is the most opaque.
                        switch (value) {
                            case 1:
                                //high
                                //blue
                                paint.setColor(Color.BLUE);
                                paint.setAlpha(90);
                                canvas.drawCircle(actualXPos, actualYPos, 250, paint);

                                //green
                                paint.setColor(Color.GREEN);
                                paint.setAlpha(90);
                                canvas.drawCircle(actualXPos, actualYPos, 160, paint);

                                //yellow
                                paint.setColor(Color.YELLOW);
                                paint.setAlpha(90);
                                canvas.drawCircle(actualXPos, actualYPos, 90, paint);

                                //red
                                paint.setColor(Color.RED);
                                paint.setAlpha(90);
                                canvas.drawCircle(actualXPos, actualYPos, 40, paint);


                                break;
                            case 2:

                                paint.setColor(Color.BLUE);
                                paint.setAlpha(90);
                                canvas.drawCircle(actualXPos, actualYPos, 200, paint);

                                //green
                                paint.setColor(Color.GREEN);
                                paint.setAlpha(90);
                                canvas.drawCircle(actualXPos, actualYPos, 90, paint);

                                //yellow
                                paint.setColor(Color.YELLOW);
                                paint.setAlpha(90);
                                canvas.drawCircle(actualXPos, actualYPos, 60, paint);
                                break;
                            case 3:

                                paint.setColor(Color.BLUE);
                                paint.setAlpha(90);
                                canvas.drawCircle(actualXPos, actualYPos, 150, paint);

                                //green
                                paint.setColor(Color.GREEN);
                                paint.setAlpha(90);
                                canvas.drawCircle(actualXPos, actualYPos, 70, paint);
                                break;
                            case 4:
                                paint.setColor(Color.BLUE);
                                paint.setAlpha(90);
                                canvas.drawCircle(actualXPos, actualYPos, 130, paint);
                                break;
                        }

                        //only the first matching booth is drawn
                        break;
                    }
                }
            }

        }

        return drawnBitmap;

    }

    /**
     * Copies floorPlan and fills the booth's cell bounds with translucent red. Bounds are scaled
     * like the pin, e.g. start x 30 and end x 40 at 20 px per unit cover 600 to 800 px. Only the
     * first booth with that id is painted; an unknown id returns the plain copy.
     */
    public Bitmap getCombinedBitmapWithColorOverlay(Bitmap floorPlan, String boothId) {

        Bitmap drawnBitmap = null;

        floorPlanWidth = floorPlan.getWidth();
        floorPlanHeight = floorPlan.getHeight();

        Canvas canvas = new Canvas();

        try {
            drawnBitmap = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.ARGB_8888);

            canvas = new Canvas(drawnBitmap);
            canvas.drawBitmap(floorPlan, 0f, 0f, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < boothObjs.size(); i++) {

            int actualXMinPos = 0;
            int actualXMaxPos = 0;
            int actualYMinPos = 0;
            int actualYMaxPos = 0;

            if (boothObjs.get(i).boothId.equals(boothId)) {

                actualXMinPos = Math.round(boothObjs.get(i).boothStartXPos * (floorPlanWidth / floorPlanActualWidth));
                actualXMaxPos = Math.round(boothObjs.get(i).boothEndXPos * (floorPlanWidth / floorPlanActualWidth));
                actualYMinPos = Math.round(boothObjs.get(i).boothStartYPos * (floorPlanHeight / floorPlanActualHeight));
                actualYMaxPos = Math.round(boothObjs.get(i).boothEndYPos * (floorPlanHeight / floorPlanActualHeight));

                Paint paint = new Paint();
                Rect rect = new Rect(actualXMinPos, actualYMinPos, actualXMaxPos, actualYMaxPos);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.RED);
                paint.setAlpha(90);
                canvas.drawRect(rect, paint);


                break;
            }

        }


        return drawnBitmap;
    }

    /**
     * Adds one beacon icon to a copy of floorPlan; drwFloorPlanWithBeacons calls it per beacon,
     * feeding each result into the next call.
     */
    public Bitmap CombinedBitmap(Bitmap floorPlan, Bitmap beacon, float beaconXPos, float beaconYPos) {

        Bitmap drawnBitmap = null;

        floorPlanWidth = floorPlan.getWidth();
        floorPlanHeight = floorPlan.getHeight();

        float beaconActualXPos = beaconXPos * (floorPlanWidth / floorPlanActualWidth);
        float beaconActualYPos = beaconYPos * (floorPlanHeight / floorPlanActualHeight);


        // A beacon below the floor's bottom is pulled onto the last row first, so the edge shift
        // below can bring it into view.
        if (beaconActualYPos > floorPlanHeight) {
            beaconActualYPos = (float) floorPlanHeight;
        }

        try {
            drawnBitmap = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(drawnBitmap);

            canvas.drawBitmap(floorPlan, 0f, 0f, null);

            // Near the bottom or right edge, the icon is shifted by its own size, 40×54 from
            // drwFloorPlanWithBeacons, so it stays on the bitmap.
            if (floorPlanHeight - beaconActualYPos < 54) {
                beaconActualYPos -= 54;
            }

            if (floorPlanWidth - beaconActualXPos < 40) {
                beaconActualXPos -= 40;
            }

            canvas.drawBitmap(beacon, beaconActualXPos, beaconActualYPos, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawnBitmap;


    }

    /**
     * Draws the device marker turned to the current heading; it's offset +20, +40 from the point,
     * unlike the booth pin's -20, -40.
     */
    public Bitmap getCombinedPosBitmap(Bitmap floorPlan, Bitmap pin, float xPos, float yPos) {

        Bitmap drawnBitmap = null;

        floorPlanWidth = floorPlan.getWidth();
        floorPlanHeight = floorPlan.getHeight();

        pinActualXPos = (float) floorPlanWidth / floorPlanActualWidth * xPos;
        pinActualYPos = (float) floorPlanHeight / floorPlanActualHeight * yPos;

        // Rotating makes the bitmap the size of the turned marker's bounding box, e.g. about 57 px
        // square at 45 degrees for a 40 px marker.
        Bitmap rotatedBitmap = rotateArrow(azimuth, pin);

        try {
            drawnBitmap = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(drawnBitmap);

            canvas.drawBitmap(floorPlan, 0f, 0f, null);
            canvas.drawBitmap(rotatedBitmap, pinActualXPos + 20, pinActualYPos + 40, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawnBitmap;

    }

    /**
     * Reads the event's beacon rows and keeps only those whose type is "location". Each is added
     * to beaconObjs; those whose major and minor are not "null" also go into the two monitor
     * lists.
     */
    private void getIbeaconsPos() {
        beaconObjs = new ArrayList<>();
        Cursor cursor = beaconDB.getBeaconRowByEventId(selectedEventId);

        if (cursor.moveToFirst()) {
            do {


                String beaconType = cursor.getString(5);

                if (beaconType.equals(beaconTypeLocation)) {
                    String id = cursor.getString(2);
                    String backgroundMonitoring = cursor.getString(3);
                    String requiredDistance = cursor.getString(4);
                    String beaconTypeUnused = cursor.getString(5);
                    String uuid = cursor.getString(6);
                    String major = cursor.getString(7);
                    String minor = cursor.getString(8);
                    String coX = cursor.getString(9);
                    String coY = cursor.getString(10);
                    String notificationId = cursor.getString(11);
                    String notificationTitle = cursor.getString(12);
                    String notificationDetail = cursor.getString(13);
                    String notificationAction = cursor.getString(14);
                    String attendeeId = cursor.getString(15);
                    String attendeeFullname = cursor.getString(16);
                    Long sendTime = cursor.getLong(17);
                    String status = cursor.getString(18);
                    String totalToPush = cursor.getString(19);
                    String interval = cursor.getString(21);
                    String intervalType = cursor.getString(20);
                    String totalHasPushed = cursor.getString(22);
                    String eventID = cursor.getString(1);


                    if (beaconTypeUnused.equals(beaconTypeLocation) && !major.equals(nullItem) && !minor.equals(nullItem)) {
                        // Ranging uses a single UUID, so with several location beacons the last
                        // row's UUID is monitored.
                        uuidToMonitor = uuid;

                        beaconObjsToMonitor.add(new LocalVariable.beaconObj(id, backgroundMonitoring, requiredDistance, beaconTypeUnused, uuid,
                                major, minor, coX, coY, notificationId, notificationTitle, notificationDetail, notificationAction, attendeeId, attendeeFullname,
                                sendTime, status, totalToPush, interval, intervalType, totalHasPushed, eventID));

                        // Seen beacons are matched by major alone, stored as text to compare with
                        // String.valueOf of the ranged major.
                        beaconObjsIdToMonitor.add(major);
                    }

                    beaconObjs.add(new LocalVariable.beaconObj(id, backgroundMonitoring, requiredDistance, beaconTypeUnused, uuid,
                            major, minor, coX, coY, notificationId, notificationTitle, notificationDetail, notificationAction, attendeeId, attendeeFullname,
                            sendTime, status, totalToPush, interval, intervalType, totalHasPushed, eventID));
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

    }

    /**
     * Draws every location beacon onto the shown floor image; each beacon costs a full bitmap
     * copy. Coordinates must parse as floats, or parseFloat throws NumberFormatException.
     */
    public void drwFloorPlanWithBeacons() {

        Bitmap floorPlan = imageLoader.getImageBitmap(floorPlanUrl);
        Bitmap resizedBeacon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.estimote_beacons),
                40, 54, true);

        for (int i = 0; i < beaconObjs.size(); i++) {
            float xPos = Float.parseFloat(beaconObjs.get(i).beacon_co_x);
            float yPos = Float.parseFloat(beaconObjs.get(i).beacon_co_y);
            floorPlan = CombinedBitmap(floorPlan, resizedBeacon, xPos, yPos);
        }

        // Kept as the base so a later marker is drawn over the beacons.
        bitmapWithBeacons = floorPlan;

        imageViewFloorPlanTouch.setImageBitmap(floorPlan);

    }


    /**
     * Ranges the monitored UUID with one-second scans and no pause between them. Each round of
     * results asks the server for the device's coordinate and, when three or more known beacons
     * are seen, sends their ids and distances for the server to compute one.
     */
    private void startBeaconsRanging() {
        beaconManager = new BeaconManager(mContext);

        beaconManager.setForegroundScanPeriod(TimeUnit.SECONDS.toMillis(1), 0);

        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                try {
                    // Major and minor are null, so any beacon with this UUID is reported.
                    reagionForRanging = new Region("id", UUID.fromString(uuidToMonitor), null, null);
                    beaconManager.startRanging(reagionForRanging);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        beaconManager.setRangingListener(new BeaconManager.RangingListener() {
            @Override
            public void onBeaconsDiscovered(Region region, List<Beacon> list) {

                // Sent on every ranging callback, even when no beacon was found.
                GetDeviceCoordinate(selectedEventAttendeeId, androidDeviceId);

                if (list.size() > 0) {

                    String beaconsIdString = "";
                    String beaconsAccuracy = "";

                    int beaconsCount = 0;

                    for (int i = 0; i < list.size(); i++) {

                        if (beaconObjsIdToMonitor.contains(String.valueOf(list.get(i).getMajor()))) {

                            String beaconId = "";

                            int index = beaconObjsIdToMonitor.indexOf(String.valueOf(list.get(i).getMajor()));
                            beaconId = beaconObjsToMonitor.get(index).beacon_id;

                            int txPower = list.get(i).getMeasuredPower();
                            double rssi = list.get(i).getRssi();

                            // Distance is estimated from measured power and RSSI, then rounded to
                            // two places for the request.
                            double accuracy = calculateAccuracy(txPower, rssi);

                            accuracy = round(accuracy, 2);

                            // Ids and distances are joined with "_" in the same order, e.g.
                            // "A_B_C" with "1.2_3.45_0.8", so the server can pair them by
                            // position.
                            beaconsIdString += beaconId + "_";
                            beaconsAccuracy += accuracy + "_";

                            beaconsCount++;
                        }
                    }

                    if (!beaconsIdString.equals("")) {
                        // Removes the trailing "_" left by the loop.
                        beaconsIdString = beaconsIdString.substring(0, beaconsIdString.length() - 1);
                    }

                    if (!beaconsAccuracy.equals("")) {
                        beaconsAccuracy = beaconsAccuracy.substring(0, beaconsAccuracy.length() - 1);
                    }

                    // Fewer than three matched beacons sends no coordinate request.
                    if (beaconsCount >= 3) {
                        SubmitUserCoordinate(selectedEventAttendeeId, androidDeviceId, beaconsIdString, beaconsAccuracy);
                    }

                }
            }
        });
    }


    private void drawPinMarker(float xPos, float yPos) {
        Bitmap floorPlan;

        if (bitmapWithBeacons == null) {
            floorPlan = imageLoader.getImageBitmap(floorPlanUrl);
        } else {
            floorPlan = bitmapWithBeacons;
        }

        Bitmap resizePin = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.device_position_marker), 40, 40, true);

        Bitmap combineBitmap = getCombinedPosBitmap(floorPlan, resizePin, xPos, yPos);
        imageViewFloorPlanTouch.setImageBitmap(combineBitmap);
    }

    //Estimates the distance to a beacon from its measured power and RSSI
    protected static double calculateAccuracy(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0; // if we cannot determine accuracy, return -1.
        }

        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        } else {
            double accuracy = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
            return accuracy;
        }
    }


    /**
     * Computes sqrt(10^((tx - rssi)/10)), the same as 10^((tx - rssi)/20); e.g. tx -59 and rssi
     * -79 differ by 20 dB, giving 10.
     */
    protected static double getRange(int txCalibratedPower, double rssi) {

        //Peformed logarithm methods to get the range
        double ratio_db = txCalibratedPower - rssi;
        double ratio_liner = Math.pow(10, ratio_db / 10);
        double range = Math.sqrt(ratio_liner);
        return range;
    }

    /**
     * Reads column 10 of the event's first row; no row gives "".
     */
    private String getEventAttendeeId(String selectedEventId) {
        String selectedEventAttendeeId = "";

        Cursor cursor = eventDB.getRowByEventId(selectedEventId);

        if (cursor.moveToFirst()) {
            selectedEventAttendeeId = cursor.getString(10);
        }

        cursor.close();

        return selectedEventAttendeeId;
    }


    /**
     * Asks HttpRequestService for this device's coordinate; nothing is sent without a network.
     */
    private void GetDeviceCoordinate(String selectedEventAttendeeId, String androidDeviceId) {

        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent mGetDeviceCoordinateIntent = new Intent(mContext, HttpRequestService.class);
            mGetDeviceCoordinateIntent.setAction("get_device_coordinate");
            mGetDeviceCoordinateIntent.putExtra("event_attendee_id", selectedEventAttendeeId);
            mGetDeviceCoordinateIntent.putExtra("device_asid", androidDeviceId);
            mContext.startService(mGetDeviceCoordinateIntent);
        }
    }


    /**
     * Sends the matched beacon ids and their distances, as the "_"-joined texts from ranging, to
     * have the server compute the device's position.
     */
    private void SubmitUserCoordinate(String selectedEventAttendeeId, String androidDeviceId, String beaconsIdString, String beaconsAccuracy) {

        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent mSubmitUserCoordinateIntent = new Intent(mContext, HttpRequestService.class);
            mSubmitUserCoordinateIntent.setAction("calculate_user_coordinate");
            mSubmitUserCoordinateIntent.putExtra("event_attendee_id", selectedEventAttendeeId);
            mSubmitUserCoordinateIntent.putExtra("device_asid", androidDeviceId);
            mSubmitUserCoordinateIntent.putExtra("ibeacons", beaconsIdString);
            mSubmitUserCoordinateIntent.putExtra("ibeacon_ranges", beaconsAccuracy);

            Log.e("beacons ramnge", beaconsAccuracy);

            mContext.startService(mSubmitUserCoordinateIntent);
        }
    }

    /**
     * BigDecimal takes the exact binary value of the double before HALF_UP rounding, so 1.005,
     * stored just below 1.005, rounds to 1.0 rather than 1.01.
     */
    private static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Stored in whole degrees; the next arrow drawn uses it, so a turn shows on the next
        // animation step.
        azimuth = Math.round(event.values[0]);
    }

    /**
     * Returns a new bitmap of pin turned by angle degrees about its origin, filtered for smooth
     * edges.
     */
    private Bitmap rotateArrow(float angle, Bitmap pin) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        return Bitmap.createBitmap(pin, 0, 0, pin.getWidth(), pin.getHeight(), matrix, true);

    }

    /**
     * Loads each exhibitor linked to the event, then each of its booths. A booth's centre is the
     * midpoint of its first and last cell after the x and then the y sort, with integer division,
     * e.g. x 10 to 12 and y 4 to 5 give (11, 4). Booths with unreadable cell JSON, no cells or
     * "null" end x are left out.
     */
    private void getExhibitorList(String selectedEventId) {

        exhibitorObjs = new ArrayList<>();
        boothObjs = new ArrayList<>();

        //Get all data join with event id
        Cursor cursor = exhibitorDB.getExhibitorEventRowByEventId(selectedEventId);

        if (cursor.moveToFirst()) {
            do {
                String exhibitorId = cursor.getString(1);

                //get exhibitor object from exhibitor ids
                Cursor exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorId);

                if (exhibitorCursor.moveToFirst()) {
                    do {
                        //Get all data from cursor
                        String companyName = exhibitorCursor.getString(2);
                        String companyDescription = exhibitorCursor.getString(3);
                        String companyId = exhibitorCursor.getString(1);
                        String companyLogo = exhibitorCursor.getString(4);
                        String appointmentDateTime = exhibitorCursor.getString(11);
                        String type = exhibitorCursor.getString(13);
                        String typeId = exhibitorCursor.getString(14);
                        String typeOrder = exhibitorCursor.getString(15);

                        //Store into exhibitorObj
                        exhibitorObjs.add(new LocalVariable.exhibitorObj(companyName, companyDescription,
                                companyId, companyLogo, appointmentDateTime, type, typeId, typeOrder,
                                "null", "null", "null", "null", "null", "null", "null", "null"));

                        // Unlike the two lists above, exhibitorName is not reset here; the hint
                        // check in onCreateView depends on it being one longer after the caption
                        // is added.
                        exhibitorName.add(companyName);


                        //Get booth Object from company Id
                        Cursor boothCursor = boothDB.getBoothByExhibitorId(companyId);

                        if (boothCursor.moveToFirst()) {
                            do {

                                ArrayList<LocalVariable.cellObj> cellObjs = new ArrayList<>();

                                String boothId = boothCursor.getString(1);
                                String boothNumber = boothCursor.getString(4);
                                String boothCells = boothCursor.getString(9);
                                String boothFloorPlanId = boothCursor.getString(10);

                                //Get all cells.
                                JSONArray cellsArray = null;
                                try {
                                    cellsArray = new JSONArray(boothCells);
                                    for (int i = 0; i < cellsArray.length(); i++) {
                                        String cellId = cellsArray.getJSONObject(i).getString("id");
                                        String xPos = cellsArray.getJSONObject(i).getString("x");
                                        String yPos = cellsArray.getJSONObject(i).getString("y");
                                        String cellType = cellsArray.getJSONObject(i).getString("type");

                                        //write into cell object
                                        cellObjs.add(new LocalVariable.cellObj(cellId, xPos, yPos, cellType));
                                    }

                                    //sort it by xPos
                                    Collections.sort(cellObjs, new LocalVariable.cellObj.CompareXPos(false));

                                    if (cellObjs.size() > 0 && !cellObjs.get(0).xPos.equals("null") && !cellObjs.get(cellObjs.size() - 1).xPos.equals("null")) {

                                        //get Min and Max xPos
                                        int xMinPos = Integer.parseInt(cellObjs.get(0).xPos);
                                        int xMaxPos = Integer.parseInt(cellObjs.get(cellObjs.size() - 1).xPos);
                                        int boothXPos = (xMinPos + xMaxPos) / 2;

                                        //sort it by yPos
                                        Collections.sort(cellObjs, new LocalVariable.cellObj.CompareYPos(false));

                                        //get Min and Max yPos
                                        int yMinPos = Integer.parseInt(cellObjs.get(0).yPos);
                                        int yMaxPos = Integer.parseInt(cellObjs.get(cellObjs.size() - 1).yPos);
                                        int boothYPos = (yMinPos + yMaxPos) / 2;

                                        //Store into exhibitorBoothObj
                                        boothObjs.add(new LocalVariable.exhibitorBoothObj(companyId, boothId, boothNumber,
                                                boothXPos, boothYPos, xMinPos, xMaxPos, yMinPos, yMaxPos, boothFloorPlanId));
                                    }


                                } catch (JSONException e) {
                                }
                            } while (boothCursor.moveToNext());
                        }
                        boothCursor.close();

                    } while (exhibitorCursor.moveToNext());
                }
                exhibitorCursor.close();

            }while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Requests the event's beacon analytics records, only when a network is available;
     * ResponseReceiver counts them.
     */
    public void getBeaconsAnalytic() {
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent mGetBeaconsAnalyticIntent = new Intent(mContext, HttpRequestService.class);
            mGetBeaconsAnalyticIntent.setAction("get_ibeacon_statistics");
            mGetBeaconsAnalyticIntent.putExtra("event_id", selectedEventId);
            mContext.startService(mGetBeaconsAnalyticIntent);
        }
    }

    /**
     * Handles the four HttpRequestService broadcasts; each carries its JSON text under the same
     * extra key.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals("com.quaverix.event.GET_DEVICE_COORDINATE")) {

                intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

            } else if (intent.getAction().equals("com.quaverix.event.CALCULATE_DEVICE_COORDINATE")) {
                intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

            } else if (intent.getAction().equals("com.quaverix.event.GET_BEACONS_ANALYTIC")) {
                // Counts records per ibeaconID and stores the array length as the total, e.g.
                // records A, B, A, C give A:2, B:1, C:1 and a total of 4, so A's share is 0.5.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {
                    JSONObject object = new JSONObject(result);

                    try {
                        JSONArray dataArray = object.getJSONArray("data");

                        for (int i = 0; i < dataArray.length(); i++) {
                            String beaconId = dataArray.getJSONObject(i).getString("ibeaconID");

                            if (beaconDataCount.containsKey(beaconId)) {
                                int count = beaconDataCount.get(beaconId);
                                count++;

                                beaconDataCount.put(beaconId, count);
                            } else {
                                beaconDataCount.put(beaconId, 1);
                            }
                        }

                        totalBeaconAnalyticData = dataArray.length();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals("com.quaverix.event.GET_FLOOR_PLAN_BLOCKED_CELL")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                // Saves the downloaded cells, then reloads the shown floor's walls from the
                // database.
                storeBlockedCell(result);
                // the walls of the floor shown count from the next path on
                if (currentFloorPlan != null) {
                    getBlockCell(currentFloorPlan.floorId);
                }

            }

        }
    }

    /**
     * Appends the event's floors to floorPlanObjs, sorts them with CompareOrder and then builds
     * floorPlanName in that sorted order, keeping both lists aligned for the menu.
     */
    public void getFloorPlan(String eventId) {

        FloorPlanDBAdapter floorPlanDBAdapter = new FloorPlanDBAdapter(mContext);
        floorPlanDBAdapter.open();

        Cursor cursor = floorPlanDBAdapter.getFloorPlanByEventId(eventId);

        if (cursor.moveToFirst()) {

            do {
                floorPlanObjs.add(new LocalVariable.FloorPlanObj(cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7)));

            } while (cursor.moveToNext());
        }
        cursor.close();

        floorPlanDBAdapter.close();

        if (floorPlanObjs.size() > 0) {
            Collections.sort(floorPlanObjs, new LocalVariable.FloorPlanObj.CompareOrder(false));

            for (int i = 0; i < floorPlanObjs.size(); i++) {
                floorPlanName.add(floorPlanObjs.get(i).floorDisplayName);
            }

        }

    }

    /**
     * For each booth of the event, picks its navigation point with getBoothPoint and maps every
     * cell with a real id, as "x_y", to the booth. Cells of type "nonwalkable" become walls. The
     * final snapshot into boothNonWalkableCell is what getBlockCell starts from on each floor
     * change.
     */
    public void getCellInfo(String selectedEventId) {
        BoothDBAdapter boothDBAdapter = new BoothDBAdapter(mContext);
        boothDBAdapter.open();

        Cursor cursor = boothDBAdapter.getBoothByEventId(selectedEventId);

        if (cursor.moveToFirst()) {
            do {

                ArrayList<floorPlanCellObj> cellObjs = new ArrayList<>();

                String boothId = cursor.getString(1);
                String boothNumber = cursor.getString(4);
                String boothCells = cursor.getString(9);
                String floorPlanId = cursor.getString(10);

                // getBoothPoint gives (0, 0) when the booth has no walkable cell, so such booths
                // route from the grid origin.
                Point point = getBoothPoint(cursor.getString(9));

                LocalVariable.boothObj boothObj = new LocalVariable.boothObj(boothId, boothNumber,
                        point.x, point.y, floorPlanId, "null", "null",
                        "null", "null", "null", "null", "null", "null");

                //Get all cells.
                JSONArray cellsArray = null;
                try {
                    cellsArray = new JSONArray(boothCells);
                    for (int i = 0; i < cellsArray.length(); i++) {
                        String cellId = cellsArray.getJSONObject(i).getString("id");
                        String cellType = cellsArray.getJSONObject(i).getString("type");

                        // Cells whose id is the text "null" are left out of every map and wall
                        // list.
                        if (cellId.equals("null")) {
                            continue;
                        }

                        int xPos = Integer.valueOf(cellsArray.getJSONObject(i).getString("x"));
                        int yPos = Integer.valueOf(cellsArray.getJSONObject(i).getString("y"));

                        //write into cell object
                        String pos = cellsArray.getJSONObject(i).getString("x") + "_" + cellsArray.getJSONObject(i).getString("y");

                        cellObjs.add(new floorPlanCellObj(xPos, yPos));
                        cellBoothRelationship.put(pos, boothObj);

                        if (cellType.equals("nonwalkable")) {
                            nonWalkableCell.add(cellsArray.getJSONObject(i).getString("x") + "_" + cellsArray.getJSONObject(i).getString("y"));
                        }

                    }

                    boothCellRelatioship.put(boothNumber, cellObjs);
                } catch (JSONException e) {
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
        boothNonWalkableCell.addAll(nonWalkableCell);
        boothDBAdapter.close();
    }

    /**
     * Finds the booth owning the tapped cell, e.g. floor units (37, 12) give the key "37_12". A
     * booth on another floor is ignored. Otherwise the animation stops, the booth becomes the
     * route's end with the start cleared, its overlay is drawn and its panel opens.
     */
    public void checkIsBooth(int xPos, int yPos) {

        String pos = String.valueOf(xPos) + "_" + String.valueOf(yPos);
        if (cellBoothRelationship.containsKey(pos)) {
            LocalVariable.boothObj booth = cellBoothRelationship.get(pos);

            if (booth.floorPlanId.equals(currentFloorPlan.floorId)) {
                handler.removeCallbacks(runnable);
                selectedBoothObj = booth;
                // The start is cleared so a route must pick a new start for the new end.
                startingBoothObj = null;
                editTextStartPoint.setText("");
                endingBoothObj = booth;

                Bitmap floorPlan = imageLoader.getImageBitmap(floorPlanUrl);
                Bitmap combineBitmap = getCombinedBitmapWithColorOverlay(floorPlan, booth.boothId);
                // The overlay replaces the base image, so later drawing keeps the highlight.
                bitmapWithBeacons = combineBitmap;
                imageViewFloorPlanTouch.setImageBitmap(combineBitmap);
                setupBottomView(booth);
            }
        }
    }

    /**
     * Lists every exhibitor on rows sharing this booth id, puts the booth number in the panel and
     * the end field, and opens exhibitor details on tap. The details fragment replaces the event
     * detail container and is added to the back stack.
     */
    public void setupBottomView(LocalVariable.boothObj boothObj) {

        // A local list, separate from the field, that the item click listener captures, so
        // positions match the adapter built from it.
        final ArrayList<LocalVariable.exhibitorObj> exhibitorObjs = new ArrayList<>();
        BoothDBAdapter boothDBAdapter = new BoothDBAdapter(mContext);
        boothDBAdapter.open();

        ExhibitorDBAdapter exhibitorDBAdapter = new ExhibitorDBAdapter(mContext);
        exhibitorDBAdapter.open();

        Cursor cursor = boothDBAdapter.getBoothByBoothId(boothObj.boothId);

        if (cursor.moveToFirst()) {
            do {
                String exhibitorId = cursor.getString(2);

                Cursor cursorExhibitor = exhibitorDBAdapter.getExhibitorRowByExhibitorId(exhibitorId);

                if (cursorExhibitor.moveToFirst()) {

                    //Add into exhibitor object
                    exhibitorObjs.add(new LocalVariable.exhibitorObj(cursorExhibitor.getString(2), cursorExhibitor.getString(3), cursorExhibitor.getString(1),
                            cursorExhibitor.getString(4), cursorExhibitor.getString(11), cursorExhibitor.getString(13),
                            cursorExhibitor.getString(14), cursorExhibitor.getString(15), "null", "null", "null", "null",
                            "null", "null", "null", "null"));
                }
                cursorExhibitor.close();

            } while (cursor.moveToNext());
        }

        cursor.close();
        exhibitorDBAdapter.close();
        boothDBAdapter.close();


        boothNameTextView.setText(boothObj.boothNumber);

        editTextEndPoint.setText(boothObj.boothNumber);

        if (exhibitorObjs.size() > 0) {
            listViewExhibitorName.setAdapter(new FloorPlanBottomViewExhibitorAdapter(mContext, exhibitorObjs));

            listViewExhibitorName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selectedExhibitorId = exhibitorObjs.get(position).exhibitorId;

                    //Redirect user to exhibitor detail page
                    Fragment exhibitorDetailFragment = new ExhibitorDetailFragment();
                    Bundle argsForExhibitorDetail = new Bundle();
                    argsForExhibitorDetail.putString("com.quaverix.event.selectedExhibitorId", selectedExhibitorId);
                    argsForExhibitorDetail.putString("attendee_id", selectedEventAttendeeId);
                    argsForExhibitorDetail.putString("exhibitorAppointmentDateTime", exhibitorObjs.get(position).exhibitorAppointmentTime);
                    exhibitorDetailFragment.setArguments(argsForExhibitorDetail);
                    getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, exhibitorDetailFragment).addToBackStack(null).commit();

                }
            });


        }

        // Plays the slide-in only when the panel was hidden, so tapping another booth doesn't
        // replay it.
        if (bottomRelativeLayout.getVisibility() == View.GONE) {
            bottomRelativeLayout.startAnimation(animationBottomUp);
            bottomRelativeLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Switches to the first floor with this id. Its URL and currentFloorPlan are set first; when
     * the URL is "null", nothing is redrawn and the size fields keep the old floor's values.
     */
    public void setupFloorPlan(String floorPlanId) {
        for (int i = 0; i < floorPlanObjs.size(); i++) {

            if (floorPlanObjs.get(i).floorId.equals(floorPlanId)) {
                floorPlanUrl = floorPlanObjs.get(i).floorURL;
                currentFloorPlan = floorPlanObjs.get(i);

                if (!floorPlanUrl.equals(nullItem)) {

                    floorPlanActualWidth = Float.parseFloat(floorPlanObjs.get(i).floorActualWidth);
                    floorPlanActualHeight = Float.parseFloat(floorPlanObjs.get(i).floorActualHeight);

                    imageViewFloorPlanTouch.resetZoom();
                    attachFloorPlan();

                    if (bottomRelativeLayout != null) {
                        bottomRelativeLayout.setVisibility(View.GONE);
                    }
                }
                break;
            }
        }

    }

    /**
     * Integer cell coordinates used only to pick a booth's navigation point.
     */
    public static class cellObj implements Serializable {
        public int x;
        public int y;

        public cellObj(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public static class CompareXPos implements Comparator<cellObj> {
            private int mod = 1;

            public CompareXPos(boolean desc) {
                if (desc) mod = -1;
            }

            @Override
            public int compare(cellObj arg0, cellObj arg1) {
                // Ascending by x unless built with desc true. It compares by subtraction, so
                // coordinates must stay well inside int range or the difference wraps.
                return mod == -1 ? arg1.x - arg0.x : (mod * arg0.x) - arg1.x;
            }
        }
    }

    /**
     * Rewinds cursor and returns column 0 of the first row whose column 1 equals blockedCellId, or
     * -1 if none does. Each call scans from the start, so n cells cost n full scans.
     */
    public static int checkBlockedCell(Cursor cursor, String blockedCellId) {
        int result = -1;

        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(blockedCellId)) {
                    result = cursor.getInt(0);
                    break;
                }

            } while (cursor.moveToNext());
        }

        return result;
    }

    /**
     * Rebuilds nonWalkableCell as the booth walls plus this floor's stored blocked cells, so walls
     * from another floor never remain.
     */
    private void getBlockCell(String currentFloorPlanId) {

        FloorPlanDBAdapter floorPlanDBAdapter = new FloorPlanDBAdapter(mContext);
        floorPlanDBAdapter.open();

        nonWalkableCell.clear();
        nonWalkableCell.addAll(boothNonWalkableCell);

        Cursor cursor = floorPlanDBAdapter.getBlockedCellByFloorPlanId(currentFloorPlanId);
        if (cursor.moveToFirst()) {
            do {

                //Store into non-walkable cell
                nonWalkableCell.add(cursor.getString(4) + "_" + cursor.getString(5));

            } while (cursor.moveToNext());
        }
        cursor.close();
        floorPlanDBAdapter.close();
    }

    public static class floorPlanCellObj {
        public int xPos;
        public int yPos;

        public floorPlanCellObj(int xPos, int yPos) {
            this.xPos = xPos;
            this.yPos = yPos;
        }
    }

    /**
     * Inserts each downloaded cell, or updates its row when checkBlockedCell finds its id. An
     * empty array opens no database; a JSON error stops the loop, keeping cells already written.
     */
    private void storeBlockedCell(String result) {
        try {
            JSONObject resultObj = new JSONObject(result);
            JSONArray dataArray = resultObj.getJSONArray("data");


            if (dataArray.length() > 0) {
                //database helper
                FloorPlanDBAdapter floorPlanDBAdapter = new FloorPlanDBAdapter(mContext);
                floorPlanDBAdapter.open();

                Cursor cursor = floorPlanDBAdapter.getAllBlockedCellRows();


                for (int i = 0; i < dataArray.length(); i++) {
                    //Get Cell Id
                    String cellId = dataArray.getJSONObject(i).getString("id");
                    String floorPlanId = dataArray.getJSONObject(i).getString("event_floor_plan_id");
                    String xPos = dataArray.getJSONObject(i).getString("x");
                    String yPos = dataArray.getJSONObject(i).getString("y");

                    // The row id from column 0, or -1 when the cell is new.
                    long checkBlockResult = checkBlockedCell(cursor, cellId);

                    //insert blocked cell to database
                    if (checkBlockResult == -1) {
                        floorPlanDBAdapter.insertBlockedCellRow(cellId,
                                floorPlanId, selectedEventId, xPos, yPos);
                    } else {
                        floorPlanDBAdapter.updateBlockedCellRow(checkBlockResult, cellId,
                                floorPlanId, selectedEventId, xPos, yPos);
                    }

                }
                cursor.close();
                floorPlanDBAdapter.close();

            }
        } catch (JSONException e) {
        }

    }

    /**
     * Copies floorPlan and marks each path point, scaled from floor units to pixels, as a 10 px
     * dot. It also sets floorPlanHeight, which drawMovingPoint reads for the same bitmap.
     */
    public Bitmap drawBitMapWithRoadPath(Bitmap floorPlan, ArrayList<Point> points) {

        Bitmap drawnBitmap = null;

        floorPlanWidth = floorPlan.getWidth();
        floorPlanHeight = floorPlan.getHeight();

        Canvas canvas = new Canvas();

        try {
            drawnBitmap = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(drawnBitmap);
            canvas.drawBitmap(floorPlan, 0f, 0f, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(mContext, R.color.red_focused));
        paint.setStrokeWidth(10);

        for (int i = 0; i < points.size(); i++) {

            float xPoint = (float) points.get(i).x * (floorPlanWidth / floorPlanActualWidth);
            float yPoint = (float) points.get(i).y * (floorPlanHeight / floorPlanActualHeight);

            canvas.drawPoint(xPoint, yPoint, paint);
        }

        return drawnBitmap;
    }

    /**
     * Asks the service for the event's blocked cells; the reply reaches storeBlockedCell via
     * ResponseReceiver.
     */
    private void getBlockedCellFromServer() {
        Intent getBlockedIntentIntent = new Intent(mContext, HttpRequestService.class);
        getBlockedIntentIntent.setAction("get_event_floorplan_blocked_cells");
        getBlockedIntentIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(getBlockedIntentIntent);

    }

    /**
     * Opens the booth search for the start or end field; the request code tells onActivityResult
     * which one was chosen.
     */
    private void startSearch(int startActivityCode) {
        Intent intentStartNavigation = new Intent(mContext, FloorPlanNavigationSubActivity.class);
        intentStartNavigation.putExtra("selectedBooth", selectedBoothObj);
        intentStartNavigation.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        startActivityForResult(intentStartNavigation, startActivityCode);
    }

    /**
     * Needs both a start and an end booth. The path runs between their navigation points on the
     * floor's grid and avoids nonWalkableCell.
     */
    private void startNav() {

        // Stops any running animation before a new path replaces it.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }

        if (startingBoothObj != null && endingBoothObj != null) {
            //constructing the finder computes the path read below; its tile map is the floor's
            //grid, one tile per cell, as the booth points are in cells
            new PathFinder(new Point(startingBoothObj.boothXpos, startingBoothObj.boothYpos),
                    new Point(endingBoothObj.boothXpos, endingBoothObj.boothYpos),
                    Bitmap.createBitmap(Math.round(floorPlanActualWidth), Math.round(floorPlanActualHeight), Bitmap.Config.ALPHA_8), nonWalkableCell);

            // An empty path means no route was found.
            ArrayList<Point> roadPath = PathFinder.getFinalRoadPath();


            if (roadPath.size() > 0) {

                Bitmap floorPlan = imageLoader.getImageBitmap(floorPlanUrl);

                // The path is drawn on the plain floor image, without beacon icons or the booth
                // overlay.
                Bitmap combineBitmap = drawBitMapWithRoadPath(floorPlan, roadPath);

                imageViewFloorPlanTouch.setImageBitmap(combineBitmap);

                drawMovingPoint(combineBitmap, roadPath);

            } else {
                Toast.makeText(mContext, "Path not found", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.floor_plan_navi_empty_start_end_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This animates the arrow along roadPath from the last index down to index 0 and then
     * restarts, one step every 100 ms. It stops only when removeCallbacks runs in startNav,
     * checkIsBooth or onDestroyView.
     */
    private void drawMovingPoint(final Bitmap floorPlan, final ArrayList<Point> roadPath) {
        runnable = new Runnable() {
            // Starts at the size so the first run steps to the last index; with 5 points it draws
            // 4, 3, 2, 1, 0, then resets to 5 and goes on with 4.
            int i = roadPath.size();

            public void run() {

                i--;
                Bitmap drawnBitmap = null;

                // Only the width is refreshed; the height still holds the value
                // drawBitMapWithRoadPath set for this same bitmap.
                floorPlanWidth = floorPlan.getWidth();
                float xPoint = (float) roadPath.get(i).x * (floorPlanWidth / floorPlanActualWidth);
                float yPoint = (float) roadPath.get(i).y * (floorPlanHeight / floorPlanActualHeight);

                Bitmap rotatedBitmap = rotateArrow(azimuth, resizePin);


                try {
                    drawnBitmap = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(drawnBitmap);

                    canvas.drawBitmap(floorPlan, 0f, 0f, null);
                    // Offsets the 40 px arrow by half its size to centre it on the point.
                    canvas.drawBitmap(rotatedBitmap, xPoint - 20, yPoint - 20, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                imageViewFloorPlanTouch.setImageBitmap(drawnBitmap);

                // Reset after drawing index 0, so the next run draws the last point again.
                if (i == 0) {
                    i = roadPath.size();
                }

                // Re-posts itself every 100 ms; startNav, checkIsBooth and onDestroyView remove
                // it.
                handler.postDelayed(runnable, 100);//start over again
            }
        };

        runnable.run();//start it first time

    }

    /**
     * Picks the walkable cell with the smallest x; Collections.sort is stable, so ties keep JSON
     * order, e.g. (5,9), (3,7), (3,2) give (3,7). A JSON error keeps the cells read so far, and no
     * walkable cell gives (0, 0).
     */
    private Point getBoothPoint(String cellString) {
        Point point = new Point(0, 0);
        List<cellObj> cellList = new ArrayList<cellObj>();

        try {
            JSONArray cellArray = new JSONArray(cellString);
            for (int i = 0; i < cellArray.length(); i++) {
                if (cellArray.getJSONObject(i).getString("type").equals("walkable")) {
                    cellList.add(new cellObj(cellArray.getJSONObject(i).getInt("x"), cellArray.getJSONObject(i).getInt("y")));
                }


            }
        } catch (JSONException e) {

        }

        if (cellList.size() > 0) {
            Collections.sort(cellList, new cellObj.CompareXPos(false));
            point.set(cellList.get(0).x, cellList.get(0).y);
        }

        return point;
    }

}
