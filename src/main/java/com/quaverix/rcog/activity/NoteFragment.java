/*
 * Lists the notes the user wrote for one event, in one item category, and exports them as a
 * semicolon-separated CSV file that is offered through an email chooser. onCreate reads the event
 * id from shared preferences and the category and attendee id from the fragment arguments, then
 * opens the database adapters that onDestroy closes again. onCreateView builds the list, and
 * setAdapterToRecycleView joins each note row to its item row to fill the adapter for that
 * category. The export button leads to CreateCSV, which loads the event title into a field before
 * createCSVBody reads it, then writes the file and hands its path to SendEmailWithAttachment.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.LocalVariable.AbstractObj;
import com.quaverix.rcog.LocalVariable.agendaObj;
import com.quaverix.rcog.LocalVariable.exhibitorObj;
import com.quaverix.rcog.LocalVariable.sessionObj;
import com.quaverix.rcog.LocalVariable.speakerObj;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.storage.AbstractDBAdapter;
import com.quaverix.rcog.storage.AgendaDBAdapter;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.ExhibitorDBAdapter;
import com.quaverix.rcog.storage.FavouriteDBAdapter;
import com.quaverix.rcog.storage.RatingNoteDBAdapter;
import com.quaverix.rcog.storage.SessionDBAdapter;
import com.quaverix.rcog.storage.SpeakerDBAdapter;
import com.scalified.fab.ActionButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The fragment must be created with an arguments Bundle holding a "type" string, because onCreate
 * reads it without a null check and every later branch compares against it.
 */
public class NoteFragment extends Fragment {

    Spinner menuSpinner;
    /**
     * Holds the application context that onCreate stores. It is static, so all instances share it,
     * and every database adapter, resource lookup for the drawable, toast and FileProvider call in
     * this class goes through it.
     */
    private static Context mContext;
    private RecyclerView noteRecyclerView;
    /**
     * Bundle key that onSaveInstanceState writes the layout type under and onCreateView reads
     * back, so both must use the same key.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    /**
     * Null until onCreateView either restores it from saved state or defaults it to linear;
     * setRecyclerViewLayoutManager keeps it in step with the manager it installs.
     */
    private LayoutManagerType mCurrentLayoutManagerType;
    /**
     * The two list layouts; the value is stored as a Serializable in the saved-state Bundle, which
     * enums support directly.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    /**
     * Replaced by setRecyclerViewLayoutManager each time the layout is chosen, so it always refers
     * to the manager the list uses after onCreateView returns.
     */
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * These six adapters are opened together in openDB and closed together in closeDB; only
     * setAdapterToRecycleView queries them, while the export path opens separate adapters of its
     * own.
     */
    private RatingNoteDBAdapter ratingNoteDB;
    private AgendaDBAdapter agendaDB;
    private SpeakerDBAdapter speakerDB;
    private ExhibitorDBAdapter exhibitorDB;
    private SessionDBAdapter sessionDB;
    private AbstractDBAdapter abstractDB;
    /**
     * The category keys come from EventDetailActivity, and the same string serves as the "type"
     * argument value, the key every branch compares against, the CSV Category column, the filename
     * suffix and the argument of the empty-list message.
     */
    public static final String agenda = EventDetailActivity.agendaPos;
    public static final String speaker = EventDetailActivity.speakerPos;
    public static final String exhibitor = EventDetailActivity.exhibitorPos;
    public static final String session = EventDetailActivity.sessionPos;
    public static final String abstractFragment = EventDetailActivity.abstractPos;
    /**
     * Column count used only when the grid layout type is selected.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Filled by CreateCSV from getEventTitle just before createCSVBody runs, which copies it into
     * the second field of every row; it is null until the first export.
     */
    private String selectedEventTitle;


    /**
     * Starts as the literal text "null" and is then replaced by the "type" argument; onCreateView
     * treats that literal text as "no category" and skips loading the list.
     */
    private String selectType;

    private TextView textViewEmptyNoteList;
    private ActionButton actionButtonExportNote;

    /**
     * Set by exportNote and read by createCSVBody, which takes no parameter, so exportNote must
     * run before the body is built.
     */
    private String selectedMenuItem;
    /**
     * Taken from the arguments and passed only to AbstractAdapter.
     */
    private String selectedAttendeeId;

    /**
     * The event whose notes are shown and exported; read from shared preferences, with an empty
     * string as the fallback when nothing is stored.
     */
    private String selectedEventId;


    /**
     * Written after the header and after each body row, so the file uses "\n" line endings on
     * every device.
     */
    private static final String NEW_LINE_SEPARATOR = "\n";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Placeholder overwritten a few lines below by the argument value.
        selectType = "null";

        // The application context lives as long as the process, so the database adapters opened
        // here do not keep the activity itself reachable.
        mContext = getActivity().getApplicationContext();

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        // onResume sends screen views through this tracker, so it has to be assigned here before
        // the first resume.
        mTracker = application.getDefaultTracker();

        final String selectedEventIdPref = getString(R.string.quaverix_com_miceapp_selectedEventId);
        // The same string resource serves both as the preferences file name and as the key inside
        // that file.
        SharedPreferences sharedPref = mContext.getSharedPreferences(selectedEventIdPref, Context.MODE_PRIVATE);
        selectedEventId = sharedPref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");


        // getArguments returns null when the fragment was created without setArguments, and the
        // next line would then throw.
        Bundle b = getArguments();
        selectType = b.getString("type");

        selectedAttendeeId = b.getString("com.quaverix.event.selectedAttendeeId");

        // Opened here and closed in onDestroy, so the connections live exactly as long as the
        // fragment instance.
        openDB();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.note_list_view, container, false);
        textViewEmptyNoteList = (TextView) rootView.findViewById(R.id.empty_note_list_tv);
        noteRecyclerView = (RecyclerView) rootView.findViewById(R.id.drawer_note_recycle_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // After a rotation or other recreation, onSaveInstanceState has stored the last layout
        // type, so the list returns in the same linear or grid form.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        // On first creation nothing was saved, so the list defaults to the linear layout.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        // On this first call the RecyclerView has no layout manager yet, so the method restores
        // scroll position 0.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        actionButtonExportNote = (ActionButton) rootView.findViewById(R.id.button_export_note);
        // Normal and pressed colours are set separately so the button visibly changes while it is
        // held.
        actionButtonExportNote.setButtonColor(getResources().getColor(R.color.fab_material_blue_500));
        actionButtonExportNote.setButtonColorPressed(getResources().getColor(R.color.fab_material_blue_900));
        actionButtonExportNote.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        actionButtonExportNote.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
        actionButtonExportNote.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.send_csv));

        // Hides the export button while the list scrolls down and shows it again on any upward
        // scroll, so it does not cover rows being read.
        noteRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the content moved up as the user scrolled toward later rows;
                // dy of 0 leaves the button as it is.
                if (dy > 0) actionButtonExportNote.hide();
                else if (dy < 0) actionButtonExportNote.show();
            }
        });

        // Passes the matching category key to exportNote; a type that matches none of the five
        // keys makes the button do nothing.
        actionButtonExportNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectType.equals(agenda)) {
                    exportNote(agenda);
                } else if (selectType.equals(speaker)) {
                    exportNote(speaker);
                } else if (selectType.equals(exhibitor)) {
                    exportNote(exhibitor);
                } else if (selectType.equals(session)) {
                    exportNote(session);
                } else if (selectType.equals(abstractFragment)) {
                    exportNote(abstractFragment);
                }
            }
        });


        // With the "null" placeholder no adapter is set, so the list and the empty-text view keep
        // the state defined in the layout.
        if (!(selectType.equals("null"))) {
            setAdapterToRecycleView(selectType);
        }
        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    private Tracker mTracker;
    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName("NotesFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Swaps in a new layout manager while keeping the list near the same item. The cast works for
     * both types because GridLayoutManager extends LinearLayoutManager, so the first fully visible
     * position can be read from either; if item 7 was the first fully visible row, the new manager
     * scrolls to 7.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (noteRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) noteRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // Both cases also record the chosen type, which is what onSaveInstanceState later writes
        // out.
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

        // The manager is set before scrolling, because scrollToPosition is handled by the layout
        // manager that is installed at that moment.
        noteRecyclerView.setLayoutManager(mLayoutManager);
        noteRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    /*
    * Open database
    * */
    private void openDB() {
        agendaDB = new AgendaDBAdapter(mContext);
        agendaDB.open();
        speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();
        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();
        ratingNoteDB = new RatingNoteDBAdapter(mContext);
        ratingNoteDB.open();
        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
        abstractDB = new AbstractDBAdapter(mContext);
        abstractDB.open();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeDB();
    }

    /*
    * close database
    * */
    private void closeDB() {
        agendaDB.close();
        speakerDB.close();
        exhibitorDB.close();
        ratingNoteDB.close();
        sessionDB.close();
        abstractDB.close();
    }

    /*
    * Set adapter depending on the selected item type
    * */
    private void setAdapterToRecycleView(String selection) {
        if (selection.equals(agenda)) {
            ArrayList<agendaObj> agendaObjs = new ArrayList<agendaObj>();
            // The favourite table is opened only for this branch, to flag which noted agenda items
            // are also favourites, and is closed right after the loop.
            FavouriteDBAdapter favDb = new FavouriteDBAdapter(mContext);
            favDb.open();
            Boolean isAgendaFav = false;
            // Each pass opens one agenda cursor and one favourite cursor and closes both before
            // moving on, so only the note cursor stays open across passes.
            Cursor noteAgendaCursor = ratingNoteDB.getAgendaNoteRowByEventId(selectedEventId);
            if(noteAgendaCursor.moveToFirst()) {
                do {
                    String agendaId = noteAgendaCursor.getString(1);
                    Cursor agendaCursor = agendaDB.getAgendaRowByAgendaId(agendaId);
                    String agendaTitle = agendaCursor.getString(2);
                    String agendaStartTime = agendaCursor.getString(5);
                    String agendaEndTime = agendaCursor.getString(6);
                    String agendaColorCode = agendaCursor.getString(7);
                    String agendaVenue = agendaCursor.getString(4);
                    String enableQA = agendaCursor.getString(8);
                    Cursor favCursor= favDb.getAgendaFavRowByAgendaId(agendaId);
                    // An item counts as a favourite when at least one favourite row exists for its
                    // id.
                    if(favCursor.moveToFirst()){
                        isAgendaFav = true;
                    }else{
                        isAgendaFav = false;
                    }
                    favCursor.close();
                    agendaObj agenda1 = new agendaObj(agendaTitle, agendaStartTime, agendaEndTime, agendaId,
                            agendaColorCode, agendaVenue, isAgendaFav, enableQA, selectedEventId, agendaCursor.getString(3));

                    agendaObjs.add(agenda1);
                    agendaCursor.close();
                } while(noteAgendaCursor.moveToNext());
            }
            favDb.close();
            noteAgendaCursor.close();
            //Sort Agenda by Start Time
            Collections.sort(agendaObjs, new agendaObj.CompareTimeStamp(false));

            AgendaFavAdapter agendaAdapter = new AgendaFavAdapter(agendaObjs, mContext);
            noteRecyclerView.setAdapter(agendaAdapter);



            // With no rows, the message is formatted with the category key and the export button
            // is hidden, since there would be nothing to write.
            if (agendaObjs.size() > 0) {
                textViewEmptyNoteList.setVisibility(View.GONE);
                actionButtonExportNote.setVisibility(View.VISIBLE);
            } else {
                textViewEmptyNoteList.setText(getResources().getString(R.string.empty_general_message, agenda));
                textViewEmptyNoteList.setVisibility(View.VISIBLE);
                actionButtonExportNote.setVisibility(View.GONE);
            }

        } else if (selection.equals(speaker)) {
            ArrayList<speakerObj> speakerObjs = new ArrayList<speakerObj>();
            // Speaker ids are stored as numbers, so column 1 is read with getLong here and again
            // in the export.
            Cursor noteSpeakerCursor = ratingNoteDB.getSpeakerNoteRowByEventId(selectedEventId);
            if(noteSpeakerCursor.moveToFirst()){
                do{
                    Cursor speakerCursor = speakerDB.getSpeakerRowBySpeakerId(noteSpeakerCursor.getLong(1));
                    String fullName = "";
                    long speakerId = speakerCursor.getLong(1);
                    String firstNameStr = speakerCursor.getString(9);
                    String salutation = speakerCursor.getString(8);
                    String middleName = speakerCursor.getString(10);
                    String lastName = speakerCursor.getString(11);

                    // Each name part is skipped when it is empty or the literal text "null". For
                    // salutation "Dr", first "Ann", middle "null" and last "Lee" the result is "Dr
                    // Ann Lee"; if the salutation is skipped, the result starts with a space, as
                    // in " Ann Lee".
                    if (!salutation.equals("") && !salutation.equals("null")) {
                        fullName = salutation;
                    }
                    if (!firstNameStr.equals("") && !firstNameStr.equals("null")) {
                        fullName = fullName + " " + firstNameStr;
                    }
                    if (!middleName.equals("") && !middleName.equals("null")) {
                        fullName = fullName + " " + middleName;
                    }
                    if (!lastName.equals("") && !lastName.equals("null")) {
                        fullName = fullName + " " + lastName;
                    }
                    String speakerCompany = speakerCursor.getString(15);
                    String speakerPosition = speakerCursor.getString(18);
                    String speakerPhoto = speakerCursor.getString(24);
                    // The values have already been copied into local strings, so the cursor can be
                    // closed before the model object is built.
                    speakerCursor.close();
                    speakerObj speaker = new speakerObj(firstNameStr, middleName, lastName, fullName,
                            speakerCompany, speakerPosition,  speakerId,  speakerPhoto);
                    speakerObjs.add(speaker);
                }while (noteSpeakerCursor.moveToNext());
            }
            noteSpeakerCursor.close();
            //Sort Speaker By FirstName
            Collections.sort(speakerObjs, new speakerObj.CompareFirstName(false));

            SpeakerAdapter speakerAdapter = new SpeakerAdapter(speakerObjs, selectedEventId);
            noteRecyclerView.setAdapter(speakerAdapter);

            if (speakerObjs.size() > 0) {
                textViewEmptyNoteList.setVisibility(View.GONE);
                actionButtonExportNote.setVisibility(View.VISIBLE);
            } else {
                textViewEmptyNoteList.setText(getResources().getString(R.string.empty_general_message, speaker));
                textViewEmptyNoteList.setVisibility(View.VISIBLE);
                actionButtonExportNote.setVisibility(View.GONE);
            }
        } else if (selection.equals(exhibitor)) {
            ArrayList<exhibitorObj> exhibitorObjs = new ArrayList<exhibitorObj>();
            Cursor noteExhibitorCursor = ratingNoteDB.getExhibitorNoteRowByEventId(selectedEventId);
            if(noteExhibitorCursor.moveToFirst()){
                do{
                    String exhibitorId = noteExhibitorCursor.getString(1);
                    Cursor exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorId);
                    String companyName = exhibitorCursor.getString(2);
                    String companyDescription = exhibitorCursor.getString(3);
                    String companyId = exhibitorCursor.getString(1);
                    String exhibitorLogo = exhibitorCursor.getString(4);
                    String  appointmentDateTime = exhibitorCursor.getString(11);
                    String type = exhibitorCursor.getString(13);
                    String typeId = exhibitorCursor.getString(14);
                    String typeOrder = exhibitorCursor.getString(15);
                    // The eight trailing "null" strings fill the constructor fields that this list
                    // does not load.
                    exhibitorObj exhibitor = new exhibitorObj(companyName, companyDescription,  companyId,  exhibitorLogo,
                            appointmentDateTime,  type, typeId, typeOrder,"null", "null", "null", "null", "null", "null", "null", "null");
                    exhibitorObjs.add(exhibitor);
                    exhibitorCursor.close();
                }while (noteExhibitorCursor.moveToNext());
            }
            noteExhibitorCursor.close();
            // Exhibitors are sorted with the exhibitor-name comparator.
            Collections.sort(exhibitorObjs, new exhibitorObj.CompareExhibitorName(false));
            ExhibitorAdapterOri exhibitorAdapter = new ExhibitorAdapterOri(exhibitorObjs, mContext);
            noteRecyclerView.setAdapter(exhibitorAdapter);


            if (exhibitorObjs.size() > 0) {
                textViewEmptyNoteList.setVisibility(View.GONE);
                actionButtonExportNote.setVisibility(View.VISIBLE);
            } else {
                textViewEmptyNoteList.setText(getResources().getString(R.string.empty_general_message, exhibitor));
                textViewEmptyNoteList.setVisibility(View.VISIBLE);
                actionButtonExportNote.setVisibility(View.GONE);
            }
        } else if (selection.equals(session)) {
            ArrayList<sessionObj> sessionObjs = new ArrayList<sessionObj>();
            Cursor noteSessionCursor = ratingNoteDB.getSessionNoteRowByEventId(selectedEventId);
            if(noteSessionCursor.moveToFirst()){
                do{
                    String sessionId = noteSessionCursor.getString(1);
                    Cursor sessionCursor = sessionDB.getSessionRowBySessionId(sessionId);
                    // A session is added only when its row is found, so notes that point at a
                    // missing session are left out and do not count toward the empty check below.
                    if(sessionCursor.moveToFirst()){
                        String sessionTitle = sessionCursor.getString(2);
                        String sessionStartTime = sessionCursor.getString(5);
                        String sessionEndTime = sessionCursor.getString(6);
                        String sessionVenue = sessionCursor.getString(4);
                        String sessionDescription = sessionCursor.getString(3);
                        String sessionColorCode = sessionCursor.getString(9);
                        String enableQA = sessionCursor.getString(10);

                        // Column 8 is passed before column 7 in the constructor call.
                        sessionObj session = new sessionObj(sessionTitle,  sessionId, sessionStartTime,
                                sessionEndTime, sessionVenue, sessionDescription, sessionColorCode, enableQA,
                                sessionCursor.getString(8), sessionCursor.getString(7), "null");
                        sessionObjs.add(session);

                    }
                    sessionCursor.close();
                }while (noteSessionCursor.moveToNext());
            }
            noteSessionCursor.close();
            //Sort session by time
            Collections.sort(sessionObjs, new sessionObj.CompareTimeStamp(false));
            SessionFavAdapter sessionAdapter = new SessionFavAdapter(sessionObjs);
            noteRecyclerView.setAdapter(sessionAdapter);

            if (sessionObjs.size() > 0) {
                textViewEmptyNoteList.setVisibility(View.GONE);
                actionButtonExportNote.setVisibility(View.VISIBLE);
            } else {
                textViewEmptyNoteList.setText(getResources().getString(R.string.empty_general_message, session));
                textViewEmptyNoteList.setVisibility(View.VISIBLE);
                actionButtonExportNote.setVisibility(View.GONE);
            }
        } else if (selection.equals(abstractFragment)) {
            ArrayList<AbstractObj> abstractObjs = new ArrayList<AbstractObj>();
            Cursor noteAbstractCursor = ratingNoteDB.getAbstractNoteRowByEventId(selectedEventId);
            if(noteAbstractCursor.moveToFirst()){
                do{
                    String abstractId = noteAbstractCursor.getString(1);
                    Cursor abstractCursor = abstractDB.getAbstractByAbstractId(abstractId);
                    // As with sessions, a note whose abstract row is missing adds nothing to the
                    // list.
                    if(abstractCursor.moveToFirst()){
                        String abstractTitle = abstractCursor.getString(2);
                        String topicId = abstractCursor.getString(3);
                        String topicTitle = abstractCursor.getString(4);
                        // Both the raw title and the result of AbstractFragment.removeSymbol are
                        // passed to the model object.
                        String abstactTitleWithoutSymbol = AbstractFragment.removeSymbol(abstractTitle);
                        String themeId = abstractCursor.getString(5);
                        String themeTitle = abstractCursor.getString(6);
                        String abstractType = abstractCursor.getString(7);
                        String abstractKeyWord = abstractCursor.getString(8);
                        String mainAuthor = abstractCursor.getString(9);
                        String coAuthor = abstractCursor.getString(10);
                        String presentingAuthor = abstractCursor.getString(11);
                        String startTime = abstractCursor.getString(13);
                        String endTime = abstractCursor.getString(14);
                        String venue = abstractCursor.getString(15);
                        String eventId = selectedEventId;
                        String code = abstractCursor.getString(16);
                        String presentationEquipment = abstractCursor.getString(17);
                        String attachments = abstractCursor.getString(18);
                        AbstractObj abstractObj = new AbstractObj(abstractId, abstractTitle, abstactTitleWithoutSymbol, topicId, topicTitle,
                                themeId, themeTitle, abstractType, abstractKeyWord, mainAuthor, coAuthor,
                                presentingAuthor, startTime, endTime, venue, startTime, eventId, code, presentationEquipment, attachments);
                        abstractObjs.add(abstractObj);
                    }
                    abstractCursor.close();
                }while (noteAbstractCursor.moveToNext());
            }
            noteAbstractCursor.close();
            Collections.sort(abstractObjs, new AbstractObj.CompareAbstractTitle(false));
            AbstractAdapter abstractAdapter = new AbstractAdapter(abstractObjs, 3, selectedAttendeeId, selectedEventId);
            noteRecyclerView.setAdapter(abstractAdapter);


            if (abstractObjs.size() > 0) {
                textViewEmptyNoteList.setVisibility(View.GONE);
                actionButtonExportNote.setVisibility(View.VISIBLE);
            } else {
                textViewEmptyNoteList.setText(getResources().getString(R.string.empty_general_message, abstractFragment));
                textViewEmptyNoteList.setVisibility(View.VISIBLE);
                actionButtonExportNote.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves the category in the field that createCSVBody reads, then starts the export for the
     * current event.
     */
    private void exportNote(String selectedMenuItem){
        this.selectedMenuItem = selectedMenuItem;
        CreateCSV(selectedMenuItem, selectedEventId);
    }

    /**
     * Opens and closes its own EventDBAdapter, because the event table is not among the adapters
     * opened in openDB. Returns column 4 of the event row, or an empty string when no row matches
     * the id.
     */
    public String getEventTitle(String selectedEventId){
        String selectedEventTitle = "";
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();
        Cursor cursor = eventDBAdapter.getRowByEventId(selectedEventId);
        if(cursor.moveToFirst()){
            selectedEventTitle = cursor.getString(4);
        }
        cursor.close();
        eventDBAdapter.close();
        return selectedEventTitle;
    }

    /**
     * Returns one header line in which every name is double-quoted and followed by a semicolon, so
     * the line also ends with a separator. The column counts match the body rows: five for
     * session, abstract and agenda, ten for speaker and nine for exhibitor. A key outside these
     * five yields an empty header.
     */
    public String createCSVHeader(String selectedMenuItem) {
        String header = "";
        if (selectedMenuItem.equals(session) || selectedMenuItem.equals(abstractFragment) || selectedMenuItem.equals(agenda)) {
            header = "\"No.\";";
            header += "\"Event Title\";";
            header += "\"Category\";";
            header += "\"Title\";";
            header += "\"Note\";";
        } else if (selectedMenuItem.equals(speaker)) {
            header = "\"No.\";";
            header += "\"Event Title\";";
            header += "\"Category\";";
            header += "\"Speaker Name\";";
            header += "\"Email\";";
            header += "\"Home Number\";";
            header += "\"Work Number\";";
            header += "\"Mobile Number\";";
            header += "\"Fax\";";
            header += "\"Note\";";
        } else if (selectedMenuItem.equals(exhibitor)) {
            header = "\"No.\";";
            header += "\"Event Title\";";
            header += "\"Category\";";
            header += "\"Exhibitor Name\";";
            header += "\"Email\";";
            header += "\"Address\";";
            header += "\"Phone Number\";";
            header += "\"Fax\";";
            header += "\"Note\";";
        }
        return header;
    }

    /**
     * Builds one CSV line per note row of the selected category for the current event, reading the
     * category from selectedMenuItem and the event title from selectedEventTitle. It opens fresh
     * adapters for each category and closes them at the end of the branch, independent of the ones
     * from openDB. Rows are numbered from 1 in the order the note cursor returns them.
     */
    private ArrayList<String> createCSVBody() {
        ArrayList<String> csvBodyList = new ArrayList<String>();
        int numberCount = 1;
        String category;
        if (selectedMenuItem.equals(agenda)) {
            category = agenda;
            RatingNoteDBAdapter agendaRatingDBAdapter = new RatingNoteDBAdapter(mContext);
            agendaRatingDBAdapter.open();
            Cursor agendaNoteCursor = agendaRatingDBAdapter.getAgendaNoteRowByEventId(selectedEventId);
            AgendaDBAdapter agendaDBAdapter = new AgendaDBAdapter(mContext);
            agendaDBAdapter.open();
            if(agendaNoteCursor.moveToFirst()){
                do{
                    // Every field is wrapped in double quotes and followed by a semicolon; only
                    // the note text below has its inner quotes doubled.
                    String csvBody = "\""+numberCount+"\";";
                    csvBody += "\""+selectedEventTitle+"\";";
                    csvBody += "\""+category+"\";";
                    String agendaId = agendaNoteCursor.getString(1);
                    Cursor agendaCursor = agendaDBAdapter.getAgendaRowByAgendaId(agendaId);
                    // When the item row is missing, no title field is added and the note field
                    // directly follows the category.
                    if(agendaCursor.moveToFirst()){
                        csvBody +="\""+agendaCursor.getString(2)+"\";";
                    }
                    agendaCursor.close();
                    // Doubling quotes keeps a note such as say "hi" inside one field, written as
                    // "say ""hi"""; String.valueOf turns a null note into the text "null".
                    csvBody += "\""+String.valueOf(agendaNoteCursor.getString(3)).replace("\"", "\"\"")+"\";";
                    numberCount++;
                    csvBodyList.add(csvBody);
                }while (agendaNoteCursor.moveToNext());
            }
            agendaDBAdapter.close();
            agendaNoteCursor.close();
            agendaRatingDBAdapter.close();

        } else if (selectedMenuItem.equals(speaker)) {
            category = speaker;
            RatingNoteDBAdapter speakerRatingDBAdapter = new RatingNoteDBAdapter(mContext);
            speakerRatingDBAdapter.open();
            Cursor speakerNoteCursor = speakerRatingDBAdapter.getSpeakerNoteRowByEventId(selectedEventId);
            SpeakerDBAdapter speakerDBAdapter = new SpeakerDBAdapter(mContext);
            speakerDBAdapter.open();
            if (speakerNoteCursor.moveToFirst()) {
                do {
                    String csvBody = "\"" + numberCount + "\";";
                    csvBody += "\"" + selectedEventTitle + "\";";
                    csvBody += "\"" + category + "\";";
                    long speakerId = speakerNoteCursor.getLong(1);
                    Cursor speakerCursor = speakerDBAdapter.getSpeakerRowBySpeakerId(speakerId);
                    if (speakerCursor.moveToFirst()) {
                        // Uses getFullName, which checks only for the literal text "null", unlike
                        // the list view that also skips empty parts.
                        String FullName = getFullName(speakerCursor.getString(8), speakerCursor.getString(9),
                                speakerCursor.getString(10), speakerCursor.getString(11));
                        csvBody += "\"" + FullName + "\";";
                        // Columns 19 to 23 fill Email, Home Number, Work Number, Mobile Number and
                        // Fax in header order, and each stored literal "null" is written as "-".
                        if (!(speakerCursor.getString(19).equals("null"))) {
                            csvBody += "\"" + speakerCursor.getString(19) + "\";";
                        } else {
                            csvBody += "\"" + "-" + "\";";
                        }
                        if (!(speakerCursor.getString(20).equals("null"))) {
                            csvBody += "\"" + speakerCursor.getString(20) + "\";";
                        } else {
                            csvBody += "\"" + "-" + "\";";
                        }
                        if (!(speakerCursor.getString(21).equals("null"))) {
                            csvBody += "\"" + speakerCursor.getString(21) + "\";";
                        } else {
                            csvBody += "\"" + "-" + "\";";
                        }
                        if (!(speakerCursor.getString(22).equals("null"))) {
                            csvBody += "\"" + speakerCursor.getString(22) + "\";";
                        } else {
                            csvBody += "\"" + "-" + "\";";
                        }
                        if (!(speakerCursor.getString(23).equals("null"))) {
                            csvBody += "\"" + speakerCursor.getString(23) + "\";";
                        } else {
                            csvBody += "\"" + "-" + "\";";
                        }
                    }
                    speakerCursor.close();
                    // Same quote doubling as the agenda branch, so a note's own double quotes
                    // cannot end the field early.
                    csvBody += "\"" + String.valueOf(speakerNoteCursor.getString(3)).replace("\"", "\"\"") + "\";";
                    numberCount++;
                    csvBodyList.add(csvBody);
                } while (speakerNoteCursor.moveToNext());
            }
            speakerDBAdapter.close();
            speakerNoteCursor.close();
            speakerRatingDBAdapter.close();

       } else if (selectedMenuItem.equals(exhibitor)) {
            category = exhibitor;
            RatingNoteDBAdapter exhibitorRatingDBAdapter = new RatingNoteDBAdapter(mContext);
            exhibitorRatingDBAdapter.open();
            Cursor exhibitorNoteCursor = exhibitorRatingDBAdapter.getExhibitorNoteRowByEventId(selectedEventId);
            ExhibitorDBAdapter exhibitorDBAdapter = new ExhibitorDBAdapter(mContext);
            exhibitorDBAdapter.open();
            if(exhibitorNoteCursor.moveToFirst()){
                do{
                    String csvBody = "\""+numberCount+"\";";
                    csvBody += "\""+selectedEventTitle+"\";";
                    csvBody += "\""+category+"\";";
                    String exhibitorId = exhibitorNoteCursor.getString(1);
                    Cursor exhibitorCursor = exhibitorDBAdapter.getExhibitorRowByExhibitorId(exhibitorId);
                    if(exhibitorCursor.moveToFirst()){
                        csvBody +="\""+exhibitorCursor.getString(2)+"\";";
                        // Columns 9, 6, 7 and 8, in that order, fill the Email, Address, Phone
                        // Number and Fax header columns, with the literal "null" written as "-".
                        if(!(exhibitorCursor.getString(9).equals("null"))){
                            csvBody +="\""+exhibitorCursor.getString(9)+"\";";
                        }else{
                            csvBody +="\""+"-"+"\";";
                        }
                        if(!(exhibitorCursor.getString(6).equals("null"))){
                            csvBody +="\""+exhibitorCursor.getString(6)+"\";";
                        }else{
                            csvBody +="\""+"-"+"\";";
                        }
                        if(!(exhibitorCursor.getString(7).equals("null"))){
                            csvBody +="\""+exhibitorCursor.getString(7)+"\";";
                        }else{
                            csvBody +="\""+"-"+"\";";
                        }
                        if(!(exhibitorCursor.getString(8).equals("null"))){
                            csvBody +="\""+exhibitorCursor.getString(8)+"\";";
                        }else{
                            csvBody +="\""+"-"+"\";";
                        }
                    }
                    exhibitorCursor.close();
                    csvBody += "\""+String.valueOf(exhibitorNoteCursor.getString(3)).replace("\"", "\"\"")+"\";";
                    numberCount++;
                    csvBodyList.add(csvBody);
                }while (exhibitorNoteCursor.moveToNext());
            }
            exhibitorDBAdapter.close();
            exhibitorNoteCursor.close();
            exhibitorRatingDBAdapter.close();

        } else if (selectedMenuItem.equals(session)) {
            category = session;
            RatingNoteDBAdapter sessionRatingDBAdapter = new RatingNoteDBAdapter(mContext);
            sessionRatingDBAdapter.open();
            Cursor sessionNoteCursor = sessionRatingDBAdapter.getSessionNoteRowByEventId(selectedEventId);
            SessionDBAdapter sessionDBAdapter = new SessionDBAdapter(mContext);
            sessionDBAdapter.open();
            if(sessionNoteCursor.moveToFirst()){
                do{
                    String csvBody = "\""+numberCount+"\";";
                    csvBody += "\""+selectedEventTitle+"\";";
                    csvBody += "\""+category+"\";";
                    String sessionId = sessionNoteCursor.getString(1);
                    Cursor sessionCursor = sessionDBAdapter.getSessionRowBySessionId(sessionId);
                    if(sessionCursor.moveToFirst()){
                        // Sessions export only their title column, matching the five-column header
                        // shared with agenda and abstract.
                        csvBody +="\""+sessionCursor.getString(2)+"\";";

                    }
                    sessionCursor.close();
                    csvBody += "\""+String.valueOf(sessionNoteCursor.getString(3)).replace("\"", "\"\"")+"\";";
                    numberCount++;
                    csvBodyList.add(csvBody);
                }while (sessionNoteCursor.moveToNext());
            }
            sessionDBAdapter.close();
            sessionNoteCursor.close();
            sessionRatingDBAdapter.close();

        } else if (selectedMenuItem.equals(abstractFragment)) {
            category = abstractFragment;
            RatingNoteDBAdapter abstractRatingDBAdapter = new RatingNoteDBAdapter(mContext);
            abstractRatingDBAdapter.open();
            Cursor abstractNoteCursor = abstractRatingDBAdapter.getAbstractNoteRowByEventId(selectedEventId);
            AbstractDBAdapter abstractDBAdapter = new AbstractDBAdapter(mContext);
            abstractDBAdapter.open();
            if(abstractNoteCursor.moveToFirst()) {
                do {
                    String csvBody = "\""+numberCount+"\";";
                    csvBody += "\""+selectedEventTitle+"\";";
                    csvBody += "\""+category+"\";";
                    String abstractId = abstractNoteCursor.getString(1);

                    Cursor abstractCursor = abstractDBAdapter.getAbstractByAbstractId(abstractId);
                    if(abstractCursor.moveToFirst()){
                        // Abstracts also export only the title, taken raw from column 2 rather
                        // than with symbols removed.
                        csvBody +="\""+abstractCursor.getString(2)+"\";";
                    }
                    abstractCursor.close();
                    csvBody += "\""+String.valueOf(abstractNoteCursor.getString(3)).replace("\"", "\"\"")+"\";";
                    numberCount++;
                    csvBodyList.add(csvBody);
                } while (abstractNoteCursor.moveToNext());
            }
            abstractDBAdapter.close();
            abstractNoteCursor.close();
            abstractRatingDBAdapter.close();
        }
        return csvBodyList;
    }

    /**
     * Builds the file name from the current time and the category key. A key outside the five
     * leaves the type part empty, giving a name ending in "_.csv", and two exports of one category
     * within the same second get the same name.
     */
    private String createCSVFilename(String selectedMenuItem){
        String surveyFileName = "";
        // The pattern uses "HH", which is the 24-hour clock, so a morning export and an evening
        // export get different names. Locale.ENGLISH keeps the digits
        // ASCII whatever the device locale. The result looks like yyyyMMdd_HHmmss_<type>.csv.
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        String format = s.format(new Date());
        if (selectedMenuItem.equals(agenda)) {
            surveyFileName = agenda;
        } else if (selectedMenuItem.equals(speaker)) {
            surveyFileName = speaker;
        } else if (selectedMenuItem.equals(exhibitor)) {
            surveyFileName = exhibitor;
        } else if (selectedMenuItem.equals(session)) {
            surveyFileName = session;
        } else if (selectedMenuItem.equals(abstractFragment)) {
            surveyFileName = abstractFragment;
        }


        // With category key k and a time formatted as the pattern above, the name is that
        // timestamp, an underscore, k and ".csv".
        String filename = format + "_" + surveyFileName + ".csv";
        return filename;
    }

    /**
     * Writes the header and body rows to a file in a fixed folder at the root of external storage
     * and then offers it by email. When storage is not mounted it only shows a toast; when an I/O
     * error occurs the stack trace is printed and no email is started.
     */
    private void WritetoCSVFile(String filename, String csvHeader, ArrayList<String> csvBody){
        //Check sdcard status first
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(mContext, mContext.getString(R.string.no_sd_card_found), Toast.LENGTH_SHORT).show();
        } else {
            // Create file directory
            String dir = Environment.getExternalStorageDirectory() + File.separator + "QuaveRix";
            File folder = new File(dir);
            // mkdirs does nothing when the folder already exists.
            folder.mkdirs();
            try {
                // Create csv file
                File csvFile = new File(dir, filename);
                // FileOutputStream below truncates an existing file, so a second export with the
                // same name replaces the earlier content.
                if (!csvFile.exists()) {
                    csvFile.createNewFile();
                }
                try {
                    FileOutputStream fos = new FileOutputStream(csvFile);
                    try {
                        // CSV Header
                        fos.write(csvHeader.getBytes());
                        fos.write(NEW_LINE_SEPARATOR.getBytes());
                        // CSV Body
                        for(int i = 0; i < csvBody.size(); i++){
                            String sCsvBody = csvBody.get(i);
                            fos.write(sCsvBody.getBytes());
                            fos.write(NEW_LINE_SEPARATOR.getBytes());
                        }
                        fos.flush();
                    } finally {
                        // Closing in finally releases the stream even when a write fails; the
                        // email step is reached only when every write and the close succeed.
                        fos.close();
                    }
                    SendEmailWithAttachment(dir, filename);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a content URI for the written file and starts a chooser for sending it as an
     * attachment, with the file name as subject. FileProvider.getUriForFile throws
     * IllegalArgumentException when the authority is not declared or its paths do not cover the
     * file, so the provider setup must include this folder.
     */
    public void SendEmailWithAttachment(String dir, String filename) {
        String fileLocation = dir + File.separator + filename;
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("vnd.android.cursor.dir/email");
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, "com.quaverix.rcog.provider", new File(fileLocation)));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, filename);
        // FLAG_ACTIVITY_NEW_TASK is set on the inner intent, while the chooser itself is started
        // from the activity. The mail app may read the file through the provider.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().startActivity(Intent.createChooser(emailIntent, "Send email with..."));
    }

    /**
     * The title is loaded first because createCSVBody reads the field rather than a parameter; the
     * body also reads selectedMenuItem and selectedEventId from fields, which exportNote and
     * onCreate have set.
     */
    public void CreateCSV(String selectedMenuItem, String selectedEventId) {
        selectedEventTitle = getEventTitle(selectedEventId);
        String filename = createCSVFilename(selectedMenuItem);
        String CSVHeader = createCSVHeader(selectedMenuItem);
        ArrayList<String> CSVBody = createCSVBody();
        WritetoCSVFile(filename, CSVHeader, CSVBody);
    }

    /**
     * Joins the parts that are not the literal text "null", each preceded by a space. Empty
     * strings are kept, so ("null", "Ann", "", "Lee") gives " Ann  Lee" with a leading space and a
     * doubled space.
     */
    private String getFullName(String salutation, String firstName, String middleName, String lastName) {
        String fullName = "";
        if (!(salutation.equals("null"))) {
            fullName = salutation;

        }
        if (!(firstName.equals("null"))) {
            fullName += " " + firstName;
        }
        if (!(middleName.equals("null"))) {
            fullName += " " + middleName;
        }
        if (!(lastName.equals("null"))) {
            fullName += " " + lastName;
        }
        return fullName;
    }
}
