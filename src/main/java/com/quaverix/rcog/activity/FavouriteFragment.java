/*
 * Shows the current event's favourites of one kind in a RecyclerView: agenda items merged with
 * sessions, speakers, exhibitors, sessions or abstracts. onCreate reads the event id from shared
 * preferences and reads the kind and attendee id from the fragment arguments. It then opens the
 * six database adapters, which stay open until onDestroy. onCreateView picks a linear or grid
 * layout manager and calls setAdapterToRecycleView. That method reads the event's favourite ids,
 * looks up each item's row, builds model objects, sorts them and attaches the matching adapter or
 * an empty message. onPause stores the selected kind in shared preferences, and onResume reports a
 * screen view.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.AbstractDBAdapter;
import com.quaverix.rcog.storage.AgendaDBAdapter;
import com.quaverix.rcog.storage.ExhibitorDBAdapter;
import com.quaverix.rcog.storage.FavouriteDBAdapter;
import com.quaverix.rcog.storage.SessionDBAdapter;
import com.quaverix.rcog.storage.SpeakerDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An arguments bundle must be set before onCreate runs, because onCreate reads the "type" and
 * attendee id entries straight from it.
 */
public class FavouriteFragment extends Fragment {
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView favouriteRecyclerView;
    /**
     * Written to the saved-state bundle in onSaveInstanceState and read back in onCreateView, so a
     * recreated view keeps its grid or linear choice.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    int selectedPos = 0;
    /**
     * One adapter per table, created and opened in openDB from onCreate and closed in closeDB from
     * onDestroy, so they stay usable across every view recreation in between.
     */
    AgendaDBAdapter agendaDB;
    SpeakerDBAdapter speakerDB;
    ExhibitorDBAdapter exhibitorDB;
    FavouriteDBAdapter favouriteDB;
    SessionDBAdapter sessionDB;
    AbstractDBAdapter abstractDB;

    /**
     * Number of columns used only when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Shown with a formatted message when the chosen list is empty and hidden otherwise.
     */
    private TextView textViewEmptyFavouriteList;
    /**
     * Read from shared preferences in onCreate, and empty if never stored; every favourites query
     * in setAdapterToRecycleView filters on it.
     */
    private String selectedEventId;
    private String selectedAttendeeId;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Uses the literal text "null" as a sentinel for no selection; onCreateView builds a list only
     * when the value differs from it, and onPause saves whatever it holds.
     */
    private String selectedFavouriteType = "null";

    /**
     * Copied from EventDetailActivity when the fragment is constructed; setAdapterToRecycleView
     * compares the selected kind with these five values to choose a branch, and each also fills
     * its empty-list message.
     */
    private final String agenda = EventDetailActivity.agendaPos;
    private final String speaker =EventDetailActivity.speakerPos;
    private final String exhibitor = EventDetailActivity.exhibitorPos;
    private final String session = EventDetailActivity.sessionPos;
    private final String abstractFragment = EventDetailActivity.abstractPos;

    /**
     * Bundle key under which the layout manager type is serialized and restored.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    private Context mContext;
    private Tracker mTracker;

    /**
     * The framework recreates fragments through a public no-argument constructor, so all input
     * arrives through the arguments bundle instead.
     */
    public FavouriteFragment() {  }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the shared preferences and database adapters used later, including in onPause
        // and closeDB.
        mContext = getActivity().getBaseContext();
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // The preference file name and the key inside it come from the same string resource.
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                getString(R.string.quaverix_com_miceapp_selectedEventId), mContext.MODE_PRIVATE);
        selectedEventId = sharedPref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");

        //RECEIVE DATA FROM ARGUMENTS
        final Bundle args = getArguments();
        // Expected to equal one of the five kind values copied from EventDetailActivity, or the
        // "null" sentinel.
        selectedFavouriteType = args.getString("type");
        // Only the abstract branch uses this, passing it to AbstractAdapter.
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");

         // Databases are opened here, before onCreateView, because setAdapterToRecycleView queries
         // them while the view is being built.
         openDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savebundleInstanceState) {
        View rootView = inflater.inflate(R.layout.favourite_list_view, container, false);

        textViewEmptyFavouriteList = (TextView) rootView.findViewById(R.id.empty_favourite_list_tv);

        //CREATE RECYCLE VIEW
        favouriteRecyclerView = (RecyclerView) rootView.findViewById(R.id.favourite_recycle_view);
        // Placeholder only; setRecyclerViewLayoutManager below replaces it and is what actually
        // attaches a manager to the RecyclerView.
        mLayoutManager = new LinearLayoutManager(getActivity());

        // A non-null bundle means the view is being recreated, so the previous linear or grid
        // choice is reused.
        if (savebundleInstanceState != null) {
            // Restore state
            mCurrentLayoutManagerType = (LayoutManagerType) savebundleInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }

        // Set default layout manager if none restored
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        // On first creation the RecyclerView has no manager yet, so the scroll position carried
        // over is 0.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);


        // The comparison is with the "null" text sentinel, not a Java null; when it matches, the
        // list stays without an adapter.
        if(!selectedFavouriteType.equals("null") ) {
            setAdapterToRecycleView(selectedFavouriteType);
        }
        return  rootView;
    }


    @Override
    public void onPause() {
        super.onPause();

        // As in onCreate, the file name and the key share one string resource.
        SharedPreferences selectedSpinnerItem = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_favSelectedSpinner),
                mContext.MODE_PRIVATE);
        SharedPreferences.Editor selectedSpinnerItemEditor = selectedSpinnerItem.edit();

        //SAVE SELECTED SPINNER
        selectedSpinnerItemEditor.putString(getString(R.string.quaverix_com_miceapp_favSelectedSpinner),
                selectedFavouriteType);
        // apply writes to disk in the background, so the pause does not wait on storage.
        selectedSpinnerItemEditor.apply();
    }


    @Override
    public void onResume(){
        super.onResume();
        // Reported on every resume, so returning to the fragment counts as a new screen view.
        mTracker.setScreenName("FavouriteFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Swaps the layout manager while keeping the user near the same item. It reads the first fully
     * visible position from the old manager, installs a new grid or linear manager, records the
     * choice in mCurrentLayoutManagerType and scrolls back to that position.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (favouriteRecyclerView.getLayoutManager() != null) {
            // The cast holds for both choices because GridLayoutManager extends
            // LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) favouriteRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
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
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        // The new manager must be attached before scrollToPosition, which acts through the
        // RecyclerView's current manager.
        favouriteRecyclerView.setLayoutManager(mLayoutManager);
        favouriteRecyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Saving the type here lets onCreateView restore it after the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    //LOCAL DATABASES
    private void openDB() {
        // Each adapter is opened right after it is created; closeDB closes all six.
        agendaDB = new AgendaDBAdapter(mContext);
        agendaDB.open();
        speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();
        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();
        favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();
        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
        abstractDB = new AbstractDBAdapter(mContext);
        abstractDB.open();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with openDB in onCreate, so the adapters stay open for the fragment's whole
        // lifetime and not just while its view exists.
        closeDB();
    }

    private void closeDB() {
        agendaDB.close();
        speakerDB.close();
        exhibitorDB.close();
        favouriteDB.close();
        sessionDB.close();
        abstractDB.close();
    }

    //SET RECYCLEVIEW FAVOURITE
    private void setAdapterToRecycleView(String selection){
        // The agenda kind shows favourite agenda items and favourite sessions together in one
        // list.
        if (selection.equals(agenda)) {
            //arraylists
            ArrayList<LocalVariable.noteAgendaSessionObj> agendaSessionObjs = new ArrayList<LocalVariable.noteAgendaSessionObj>();

            //agenda value
            String agendaId ="";
            String agendaTitle="";
            String agendaStartTime="";
            String agendaEndTime ="";
            String agendaVenue="";
            // Every agenda entry carries the text "null" as its color code.
            String agendaColorCode = "null";
            // These type tags let the shared adapter tell agenda entries from session entries in
            // the mixed list.
            String agendaType="agenda";

            //session value
            String sessionId ="";
            String sessionTitle="";
            String sessionStartTime="";
            String sessionEndTime ="";
            String sessionVenue="";
            String sessionColorCode="";
            String sessionType="session";

            //AGENDA for-each loop
            Cursor favAgendaCursor = favouriteDB.getAgendaFavRowByEventId(selectedEventId);
            if (favAgendaCursor.moveToFirst()) {
                do {
                    // Column 1 of a favourite row holds the referenced item's id.
                    String tempAgendaId = favAgendaCursor.getString(1);
                    Cursor agendaCursor = agendaDB.getAgendaRowByAgendaId(tempAgendaId);
                    //Get Data From Agenda
                    agendaId = tempAgendaId;
                    agendaTitle = agendaCursor.getString(2);
                    // Start and end times are stored as text and reformatted by LocalUtil before
                    // display.
                    agendaStartTime = (LocalUtil.parseDateToddMMyyyyHHmm(agendaCursor.getString(5)));
                    agendaEndTime = (LocalUtil.parseDateToddMMyyyyHHmm(agendaCursor.getString(6)));
                    agendaVenue = agendaCursor.getString(4);


                    //Add Data To AgendaSessionObject
                    agendaSessionObjs.add(new LocalVariable.noteAgendaSessionObj(agendaId,
                                    agendaType,
                                    agendaTitle,
                                    agendaStartTime,
                                    agendaEndTime,
                                    agendaVenue,
                                    agendaColorCode
                            )
                    );
                    // Each lookup cursor is closed inside the loop, so only one is open at a time
                    // beside the favourites cursor.
                    agendaCursor.close();
                } while (favAgendaCursor.moveToNext());
            }
            favAgendaCursor.close();

            //SESSION for-each loop
            Cursor favSessionCursor = favouriteDB.getSessionFavRowByEventId(selectedEventId);
            if (favSessionCursor.moveToFirst()){
                do{
                    String tempSessionId = favSessionCursor.getString(1);
                    Cursor sessionCursor = sessionDB.getSessionRowBySessionId(tempSessionId);

                    // A favourite whose session row is missing adds no entry, but its cursor is
                    // still closed below.
                    if(sessionCursor.moveToFirst()){
                        //Get Data From Session
                        sessionId = tempSessionId;
                        sessionTitle = sessionCursor.getString(2);
                        sessionStartTime =  (LocalUtil.parseDateToddMMyyyyHHmm(sessionCursor.getString(5)));
                        sessionEndTime = (LocalUtil.parseDateToddMMyyyyHHmm(sessionCursor.getString(6)));
                        sessionVenue = sessionCursor.getString(4);
                        sessionColorCode = sessionCursor.getString(3);

                        //Add Data To AgendaSessionObject
                        agendaSessionObjs.add(new LocalVariable.noteAgendaSessionObj(
                                        sessionId,
                                        sessionType,
                                        sessionTitle,
                                        sessionStartTime,
                                        sessionEndTime,
                                        sessionVenue,
                                        agendaColorCode
                                )
                        );
                    }
                    sessionCursor.close();
                }while(favSessionCursor.moveToNext());
            }
            favSessionCursor.close();


            //SORT getTimeStamp
            Collections.sort(agendaSessionObjs, new LocalVariable.noteAgendaSessionObj.CompareTimeStamp(false));

            AgendaSessionFavAdapter agendaSessionFavAdapter = new AgendaSessionFavAdapter(agendaSessionObjs);
            favouriteRecyclerView.setAdapter(agendaSessionFavAdapter);

            //CHECK IF ARRAYLIST EMPTY OR NOT
            if(agendaSessionObjs.size()>0){
                textViewEmptyFavouriteList.setVisibility(View.GONE);
            }else{
                // The kind's name, lowercased here, fills the placeholder in the shared empty
                // message, while the other kinds pass their name unchanged.
                textViewEmptyFavouriteList.setText(getResources().getString(R.string.empty_general_message,
                                agenda.toLowerCase()));
                textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
            }
        }else if (selection.equals(speaker)) {
            ArrayList<LocalVariable.speakerObj> speakerObjs = new ArrayList<LocalVariable.speakerObj>();

            String speakerFirstName="";
            String speakerMiddleName="";
            String speakerLastName="";
            String speakerFullName ="";
            String speakerCompanyName = "";
            String speakerPosition="";
            long speakerId=0;
            String speakerThumbnailPath="";

            // Same pattern as the agenda loop, but column 1 of the favourite row is read as a long
            // speaker id.
            Cursor favSpeakerCursor = favouriteDB.getSpeakerFavRowByEventId(selectedEventId);
            if (favSpeakerCursor.moveToFirst()){
                do{
                    Cursor speakerCursor = speakerDB.getSpeakerRowBySpeakerId(favSpeakerCursor.getLong(1));

                    // Reset on each pass because the variable lives outside the loop and is built
                    // by appending.
                    speakerFullName ="";
                    speakerId=speakerCursor.getLong(1);
                    speakerFirstName = speakerCursor.getString(9);
                    String speakerSalutation = speakerCursor.getString(8);

                    speakerMiddleName =speakerCursor.getString(10);
                    speakerLastName =speakerCursor.getString(11);

                    // Parts equal to "" or to the text "null" are left out, and every part after
                    // the salutation gets a leading space. For salutation "Dr", first "Ann",
                    // middle "null" and last "Lee" this yields "Dr Ann Lee"; with an empty
                    // salutation the same speaker becomes " Ann Lee".
                    if (!speakerSalutation.equals("")&&!speakerSalutation.equals("null")) {
                        speakerFullName = speakerFullName + speakerSalutation;
                    }
                    if (!speakerFirstName.equals("")&&!speakerFirstName.equals("null")) {
                        speakerFullName = speakerFullName + " " +speakerFirstName;
                    }
                    if (!speakerMiddleName.equals("")&&!speakerMiddleName.equals("null")) {
                        speakerFullName = speakerFullName + " " +speakerMiddleName;
                    }
                    if (!speakerLastName.equals("")&&!speakerLastName.equals("null")) {
                        speakerFullName = speakerFullName + " " +speakerLastName;
                    }

                    // Columns 15, 18 and 24 of the speaker row give company, position and
                    // thumbnail path.
                    speakerCompanyName = speakerCursor.getString(15);
                    speakerPosition = speakerCursor.getString(18);
                    speakerThumbnailPath = speakerCursor.getString(24);

                    speakerObjs.add(
                            new LocalVariable.speakerObj(speakerFirstName,
                                    speakerMiddleName,
                                    speakerLastName,
                                    speakerFullName,
                                    speakerCompanyName,
                                    speakerPosition,
                                    speakerId,
                                    speakerThumbnailPath
                            )
                    );
                    speakerCursor.close();
                }while(favSpeakerCursor.moveToNext());
            }
            favSpeakerCursor.close();

            //SPEAKER FIRST NAME SORTING
            Collections.sort(speakerObjs, new LocalVariable.speakerObj.CompareFirstName(false));

            //SET ADAPTER
            SpeakerAdapter speakerAdapter = new SpeakerAdapter(speakerObjs,selectedEventId);
            favouriteRecyclerView.setAdapter(speakerAdapter);

            //CHECK IF ARRAYLIST EMPTY OR NOT
            if(speakerObjs.size()>0){
                textViewEmptyFavouriteList.setVisibility(View.GONE);
            }else{
                textViewEmptyFavouriteList.setText(getResources().getString(R.string.empty_general_message,
                        speaker));
                textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
            }

        } else if (selection.equals(exhibitor)) {
            //EXHIBITOR
            ArrayList<LocalVariable.exhibitorObj> exhibitorObjs = new ArrayList<LocalVariable.exhibitorObj>();

            //SET VALUE INTO EXHIBITOROBJ
            String exhibitorCompanyName = "";
            String exhibitorCompanyDescription = "";
            String exhibitorCompanyId = "";
            String exhibitorLogo = "";
            String exhibitorAppointmentDateTime = "";
            String exhibitorTypeName = "";
            String exhibitorTypeId = "";
            String exhibitorTypeOrder = "";

            // Exhibitor ids from the favourite rows are read as strings and looked up one row at a
            // time.
            Cursor favExhibitorCursor = favouriteDB.getExhibitorFavRowByEventId(selectedEventId);
            if (favExhibitorCursor.moveToFirst()){
                do{
                    String tempExhibitorId = favExhibitorCursor.getString(1);
                    Cursor exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(tempExhibitorId);

                    //Get Data From Exhibitor
                    exhibitorCompanyName = exhibitorCursor.getString(2);
                    exhibitorCompanyDescription = exhibitorCursor.getString(3);
                    exhibitorCompanyId = exhibitorCursor.getString(1);
                    exhibitorLogo = exhibitorCursor.getString(4);
                    // Column 11 is passed through as stored, without the LocalUtil reformatting
                    // used for agenda and session times.
                    exhibitorAppointmentDateTime = exhibitorCursor.getString(11);

                    //Get Type Data
                    exhibitorTypeName = exhibitorCursor.getString(13);
                    exhibitorTypeId = exhibitorCursor.getString(14);
                    exhibitorTypeOrder = exhibitorCursor.getString(15);

                    // Only the first eight constructor values come from the exhibitor row; the
                    // remaining eight are the text "null".
                    exhibitorObjs.add(
                            new LocalVariable.exhibitorObj(exhibitorCompanyName,
                                    exhibitorCompanyDescription,
                                    exhibitorCompanyId,
                                    exhibitorLogo,
                                    exhibitorAppointmentDateTime,
                                    exhibitorTypeName,
                                    exhibitorTypeId,
                                    exhibitorTypeOrder,
                                    "null","null","null",
                                    "null","null","null",
                                    "null","null")
                    );
                    exhibitorCursor.close();
                }while(favExhibitorCursor.moveToNext());
            }
            favExhibitorCursor.close();

            //SORT EXHIBITOR
            Collections.sort(exhibitorObjs, new LocalVariable.exhibitorObj.CompareExhibitorName(false));

            //SET Adapter
            ExhibitorAdapterOri exhibitorAdapter = new ExhibitorAdapterOri(exhibitorObjs,mContext);
            favouriteRecyclerView.setAdapter(exhibitorAdapter);

            //CHECK IF ARRAYLIST EMPTY OR NOT
            if(exhibitorObjs.size()>0){
                textViewEmptyFavouriteList.setVisibility(View.GONE);
            }else{
                textViewEmptyFavouriteList.setText(getResources().getString(R.string.empty_general_message,
                        exhibitor));
                textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
            }

        } else if (selection.equals(session)) {
            //SESSION
            ArrayList<LocalVariable.sessionObj> sessionObjs = new ArrayList<LocalVariable.sessionObj>();
            String sessionName = "";
            String sessionId = "";
            String sessionStartDateTime = "";
            String sessionEndDateTime = "";
            String sessionVenue = "";
            String sessionDescription = "";
            String sessionColorCode = "";
            String sessionEnableQA = "";
            String sessionPaperSubmission = "";
            String sessionPaperSubmissionHeader = "";
            String sessionPrerequisiteMessage = "";

            // The same favourite session query as in the agenda branch, but here sessions are
            // listed alone with more of their columns.
            Cursor favSessionCursor = favouriteDB.getSessionFavRowByEventId(selectedEventId);
            if (favSessionCursor.moveToFirst()){
                do{
                    String tempSessionId = favSessionCursor.getString(1);
                    Cursor sessionCursor = sessionDB.getSessionRowBySessionId(tempSessionId);

                    if(sessionCursor.moveToFirst()){
                        //Get Data From Session
                        sessionName = sessionCursor.getString(2);
                        sessionId = tempSessionId;
                        sessionStartDateTime = LocalUtil.parseDateToddMMyyyyHHmm(sessionCursor.getString(5));
                        sessionEndDateTime = LocalUtil.parseDateToddMMyyyyHHmm(sessionCursor.getString(6));
                        sessionVenue = sessionCursor.getString(4);
                        sessionDescription = sessionCursor.getString(3);
                        // In this branch, column 3 is read as the description and column 9 as the
                        // color code.
                        sessionColorCode = sessionCursor.getString(9);
                        sessionEnableQA = sessionCursor.getString(10);
                        sessionPaperSubmission = sessionCursor.getString(8);
                        sessionPaperSubmissionHeader = sessionCursor.getString(7);
                        // No prerequisite column is read, so every session gets the text "null".
                        sessionPrerequisiteMessage = "null";

                        //Add Data To SessionObject
                        sessionObjs.add(
                                new LocalVariable.sessionObj(
                                        sessionName,
                                        sessionId,
                                        sessionStartDateTime,
                                        sessionEndDateTime,
                                        sessionVenue,
                                        sessionDescription,
                                        sessionColorCode,
                                        sessionEnableQA,
                                        sessionPaperSubmission,
                                        sessionPaperSubmissionHeader,
                                        sessionPrerequisiteMessage
                                )
                        );
                    }
                    sessionCursor.close();
                }while(favSessionCursor.moveToNext());
            }
            favSessionCursor.close();


            //SORT SESSION
            Collections.sort(sessionObjs, new LocalVariable.sessionObj.CompareTimeStamp(false));

            //SET Adapter
            SessionFavAdapter sessionAdapter = new SessionFavAdapter(sessionObjs);
            favouriteRecyclerView.setAdapter(sessionAdapter);

            //CHECK IF ARRAYLIST EMPTY OR NOT
            if(sessionObjs.size()>0){
                textViewEmptyFavouriteList.setVisibility(View.GONE);
            }else{
                textViewEmptyFavouriteList.setText(getResources().getString(R.string.empty_general_message,
                        session));
                textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
            }

        } else if (selection.equals(abstractFragment)) {
            //Abstract
            ArrayList<LocalVariable.AbstractObj> abstractObjs = new ArrayList<>();
            String abstractId = "";
            String abstractTitle = "";
            String abstractTopicId = "";
            String abstractTopicTitle = "";
            String abstractThemeId = "";
            String abstractThemeTitle = "";
            String abstractType = "";
            String abstractKeywords = "";
            String mainAuthor = "";
            String coAuthor = "";
            String presenting_author = "";
            String abstractStartDateTime = "";
            String abstractEndDateTime = "";
            String abstractVenue = "";
            String abstractTimeStamp = "";
            String abstractEventId = "";
            String abstractCode = "";
            String abstractPresentationEquipment = "";
            String abstractAttachment = "";
            String abstractAbstractTitleWithoutSymbol = "";

            Cursor favAbstractCursor = favouriteDB.getAbstractFavRowByEventId(selectedEventId);
            if (favAbstractCursor.moveToFirst()){
                do{
                    // Abstract ids are read as strings from column 1 of the favourite row.
                    String tempAbstractId = favAbstractCursor.getString(1);
                    Cursor abstractCursor = abstractDB.getAbstractByAbstractId(tempAbstractId);

                    if(abstractCursor.moveToFirst()){
                        //Get Data From Abstract
                        abstractId = tempAbstractId;
                        abstractTitle = abstractCursor.getString(2);
                        abstractTopicId = abstractCursor.getString(3);
                        abstractTopicTitle = abstractCursor.getString(4);
                        // The symbol-free title comes from AbstractFragment.removeSymbol and is
                        // stored beside the full title.
                        abstractAbstractTitleWithoutSymbol = AbstractFragment.removeSymbol(abstractTitle);
                        abstractThemeId = abstractCursor.getString(5);
                        abstractThemeTitle = abstractCursor.getString(6);
                        abstractType = abstractCursor.getString(7);
                        abstractKeywords = abstractCursor.getString(8);
                        mainAuthor = abstractCursor.getString(9);
                        coAuthor = abstractCursor.getString(10);
                        presenting_author = abstractCursor.getString(11);
                        abstractStartDateTime =  LocalUtil.parseDateToddMMyyyyHHmm(abstractCursor.getString(13));
                        abstractEndDateTime =  LocalUtil.parseDateToddMMyyyyHHmm(abstractCursor.getString(14));
                        abstractVenue = abstractCursor.getString(15);
                        // The time stamp reuses the formatted start time instead of reading a
                        // separate column.
                        abstractTimeStamp = abstractStartDateTime;
                        // The event id comes from the current selection, not from the abstract
                        // row.
                        abstractEventId = selectedEventId;
                        abstractCode = abstractCursor.getString(16);
                        abstractPresentationEquipment = abstractCursor.getString(17);
                        abstractAttachment = abstractCursor.getString(18);

                        //Add Data To Abstract object
                        abstractObjs.add(
                                new LocalVariable.AbstractObj(
                                        abstractId,
                                        abstractTitle,
                                        abstractAbstractTitleWithoutSymbol,
                                        abstractTopicId,
                                        abstractTopicTitle,
                                        abstractThemeId,
                                        abstractThemeTitle,
                                        abstractType,
                                        abstractKeywords,
                                        mainAuthor,
                                        coAuthor,
                                        presenting_author,
                                        abstractStartDateTime,
                                        abstractEndDateTime,
                                        abstractVenue,
                                        abstractTimeStamp,
                                        abstractEventId,
                                        abstractCode,
                                        abstractPresentationEquipment,
                                        abstractAttachment
                                )
                        );
                    }
                    // Closed whether or not a matching abstract row was found.
                    abstractCursor.close();
                }while(favAbstractCursor.moveToNext());
            }
            favAbstractCursor.close();

            //SORT ABSTRACT BY TITLE
            Collections.sort(abstractObjs, new LocalVariable.AbstractObj.CompareAbstractTitle(false));

            //Load Abstract ListView
            AbstractAdapter abstractAdapter = new AbstractAdapter(
                    abstractObjs,
                    3,
                    selectedAttendeeId,selectedEventId
            );
            favouriteRecyclerView.setAdapter(abstractAdapter);

            //CHECK IF ARRAYLIST EMPTY OR NOT
            if(abstractObjs.size()>0){
                textViewEmptyFavouriteList.setVisibility(View.GONE);
            }else{
                // The kind's name is passed without lowercasing, as in the speaker, exhibitor and
                // session branches.
                textViewEmptyFavouriteList.setText(getResources().getString(R.string.empty_general_message,
                        abstractFragment));
                textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
            }
        }
    }
}
