/*
 * Runs as a background IntentService that takes JSON payloads already placed in static
 * LocalVariable fields, parses them, and writes the results into local tables through the storage
 * adapters. onHandleIntent chooses a handler by intent action. Each handler sets the shared
 * requestResult field to store_success, opens its adapters, deletes or upserts rows, and closes
 * the adapters. It then sends a local broadcast carrying requestResult under
 * Constants.STORAGE_RESULT. Many upserts share one pattern: a check helper returns an existing row
 * key or -1, and the caller inserts on -1 and updates otherwise.
 */
package com.quaverix.rcog.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.LocalVariable.AbstractAuthorObj;
import com.quaverix.rcog.LocalVariable.AbstractObj;
import com.quaverix.rcog.LocalVariable.abstractCustomFieldObj;
import com.quaverix.rcog.LocalVariable.abstractInstitutionObj;
import com.quaverix.rcog.LocalVariable.abstractInstitutionRelationObj;
import com.quaverix.rcog.LocalVariable.agendaObj;
import com.quaverix.rcog.LocalVariable.boothObj;
import com.quaverix.rcog.LocalVariable.exhibitorObj;
import com.quaverix.rcog.LocalVariable.sessionObj;
import com.quaverix.rcog.storage.AbstractDBAdapter;
import com.quaverix.rcog.storage.AgendaDBAdapter;
import com.quaverix.rcog.storage.BoothDBAdapter;
import com.quaverix.rcog.storage.ExhibitorDBAdapter;
import com.quaverix.rcog.storage.ItineraryDBAdapter;
import com.quaverix.rcog.storage.ItineraryDBAdapter2;
import com.quaverix.rcog.storage.MatchAttendeeDBAdapter;
import com.quaverix.rcog.storage.MyItineraryDBAdapter;
import com.quaverix.rcog.storage.PollingDBAdapter;
import com.quaverix.rcog.storage.SessionDBAdapter;
import com.quaverix.rcog.storage.SpeakerDBAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService hands intents to onHandleIntent one at a time on a single worker thread. Handlers
 * therefore never overlap, and only one of them touches the shared requestResult field at any
 * moment. The service stops itself once its queue is empty.
 */
public class StorageService extends IntentService {
    /**
     * The name passed to the superclass names the IntentService worker thread. The platform
     * creates the service itself, so it needs this public no-argument constructor.
     */
    public StorageService() {
        super("StorageService");
    }

    /**
     * These three values are matched against each author's "type" in the abstract handlers. An
     * author whose type equals none of them is still stored as an author row, but is left out of
     * every joined name list.
     */
    public static final String mainAuthor = "mainauthor";
    public static final String coAuthor = "coauthor";
    public static final String presentingAuthor = "presentingauthor";
    /**
     * Holds the status sent back in each broadcast. Every handler writes store_success before
     * parsing and overwrites it with store_failed on the failures it catches. A value left by an
     * earlier intent is therefore never reported for the next one.
     */
    String requestResult;

    /**
     * Routes on the intent action string. A null action throws NullPointerException in the string
     * switch, so senders must set one. Unknown actions fall to the default branch and send no
     * broadcast, so a caller waiting for a reply must use one of the listed actions exactly. The
     * payload is read from LocalVariable, not from the intent, so the sender must fill that field
     * before starting the service; every branch also reads the selected event id extra.
     */
    @Override
    protected void onHandleIntent(final Intent workIntent) {
        switch (workIntent.getAction()) {
            // storeItineraryInfo2 writes per-section itinerary tables and replies on the same
            // broadcast action as the older itinerary handler.
            case "com.quaverix.event.storeItineraryNewInfo": {
                storeItineraryInfo2(workIntent, getApplicationContext());
                break;
            }
            case "com.quaverix.event.storeAgendaInfo": {
                // The payload is the whole response text kept in LocalVariable.agendaInfo. It must
                // be a JSON object with a "data" array of agendas, each carrying its sessions
                // under "event_agenda_session".
                String resultAgenda = LocalVariable.agendaInfo;
                String agendaSelectedEventId = workIntent.getStringExtra("com.quaverix.event.selectedEventId");
                ArrayList<agendaObj> agendaObjArrayList = new ArrayList<agendaObj>();
                ArrayList<sessionObj> sessionObjArrayList = new ArrayList<sessionObj>();
                requestResult = "store_success";

                AgendaDBAdapter agendaDB = new AgendaDBAdapter(this.getApplicationContext());
                SessionDBAdapter sessionDB = new SessionDBAdapter(this.getApplicationContext());

                // Both adapters stay open for the whole branch and are closed only after the batch
                // writes at the end. Every path out of the parsing code therefore falls through to
                // the same close and broadcast steps.
                agendaDB.open();
                sessionDB.open();
                // The event's old data is cleared first. For each agenda-event row of the event,
                // column 1 is passed as the agenda id whose session links are removed. Only after
                // that are the event's agendas deleted. Both steps run before parsing, so deleted
                // rows stay deleted even when the payload fails to parse; only items parsed before
                // a failure are written back.
                Cursor agendaRowCursor = agendaDB.getAgendaEventRowByEventId(agendaSelectedEventId);
                if (agendaRowCursor.moveToFirst()) {
                    do {
                        sessionDB.deleteSessionAgendaRowByAgendaId(agendaRowCursor.getString(1));
                    } while (agendaRowCursor.moveToNext());
                }
                agendaRowCursor.close();
                agendaDB.deleteAgendaByEventId(agendaSelectedEventId);
                Cursor newAgendaCursor = agendaDB.getAllAgendaRows();
                Cursor newAgendaEventCursor = agendaDB.getAllAgendaEventRows();
                Cursor newSessionCursor = sessionDB.getAllSessionRows();
                Cursor newSessionAgendaCursor = sessionDB.getAllSessionAgendaRows();

                try {
                    JSONObject jsonObjectResult = new JSONObject(resultAgenda);
                    JSONArray resultData = jsonObjectResult.getJSONArray("data");
                    // Each agenda needs all eight keys read here. A missing key throws to the
                    // outer catch, which ends the loop, but agendas and sessions collected before
                    // that point are still written, because the writes sit after the try. The
                    // agendaObj gets false for its boolean flag and gets the event id from the
                    // intent, not one from the payload.
                    for (int i = 0; i < resultData.length(); i++) {
                        String agenda_id = resultData.getJSONObject(i).getString("id");
                        String agenda_title = resultData.getJSONObject(i).getString("title");
                        String agenda_description = resultData.getJSONObject(i).getString("description");
                        String location = resultData.getJSONObject(i).getString("location");
                        String start_date_time = resultData.getJSONObject(i).getString("start_date_time");
                        String end_date_time = resultData.getJSONObject(i).getString("end_date_time");
                        String colorCode = resultData.getJSONObject(i).getString("agenda_badge_color");
                        String enableQA = resultData.getJSONObject(i).getString("enable_qa");
                        agendaObjArrayList.add(new agendaObj(agenda_title, start_date_time, end_date_time, agenda_id, colorCode, location, false, enableQA, agendaSelectedEventId, agenda_description));

                        try {
                            // Sessions are parsed in their own try. A missing
                            // "event_agenda_session" key, or a session missing a field, marks the
                            // result store_failed and drops this agenda's remaining sessions. The
                            // agenda itself was already added above, and the loop goes on to the
                            // next agenda.
                            JSONArray sessionArray = resultData.getJSONObject(i).getJSONArray("event_agenda_session");
                            if (sessionArray.length() > 0) {
                                for (int j = 0; j < sessionArray.length(); j++) {
                                    String sessionId = sessionArray.getJSONObject(j).getString("id");
                                    String sessionTitle = sessionArray.getJSONObject(j).getString("title");
                                    String sessionDescription = sessionArray.getJSONObject(j).getString("description");
                                    String sessionVenue = sessionArray.getJSONObject(j).getString("venue");
                                    String sessionStartTime = sessionArray.getJSONObject(j).getString("start_date_time");
                                    String sessionEndTime = sessionArray.getJSONObject(j).getString("end_date_time");
                                    String sessionEnableQA = sessionArray.getJSONObject(j).getString("enable_qa");
                                    // The type fields default to the literal text "null", so they
                                    // never reach sessionObj as Java null. Only element 0 of
                                    // event_agenda_sessions_type is read. A missing or empty array
                                    // keeps the defaults, and a failure there is printed without
                                    // marking the result failed.
                                    String sessionTypeColorCode = "null";
                                    String sessionTypeId = "null";
                                    String sessionType = "null";
                                    try {
                                        JSONArray sessionTypeArray = sessionArray.getJSONObject(j).getJSONArray("event_agenda_sessions_type");
                                        if (sessionTypeArray.length() > 0) {
                                            sessionTypeColorCode = sessionTypeArray.getJSONObject(0).getString("color_coding");
                                            sessionTypeId = sessionTypeArray.getJSONObject(0).getString("id");
                                            sessionType = sessionTypeArray.getJSONObject(0).getString("type");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Each session carries agenda_id so that
                                    // insertUpdateSessionAgenda can write the session-agenda link.
                                    // A session listed under two agendas is added twice, once for
                                    // each agenda id.
                                    sessionObjArrayList.add(new sessionObj(sessionTitle, sessionId, sessionStartTime, sessionEndTime, sessionVenue, sessionDescription, sessionTypeColorCode, sessionEnableQA, sessionType, sessionTypeId, agenda_id));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            requestResult = "store_failed";
                        }
                    }
                } catch (JSONException e) {
                    requestResult = "store_failed";
                }
                newAgendaCursor.close();
                newAgendaEventCursor.close();
                newSessionCursor.close();
                newSessionAgendaCursor.close();
                // These writes run even after a parse failure, using whatever lists were built.
                // The agenda list feeds both the agenda table and the agenda-event table. The
                // session list feeds both the session table and the session-agenda table.
                agendaDB.insertUpdateAgenda(agendaObjArrayList);
                agendaDB.insertUpdateAgendaEvent(agendaObjArrayList);
                sessionDB.insertUpdateSession(sessionObjArrayList);
                sessionDB.insertUpdateSessionAgenda(sessionObjArrayList);
                agendaDB.close();
                sessionDB.close();
                // The status is store_success unless a caught parse error changed it. A listener
                // registered for this action reads it from the STORAGE_RESULT extra.
                Intent storeAgendaIntent = new Intent(Constants.BROADCAST_ACTION_STORE_AGENDA_INFO);
                storeAgendaIntent.putExtra(Constants.STORAGE_RESULT, requestResult);
                LocalBroadcastManager.getInstance(this).sendBroadcast(storeAgendaIntent);
                break;
            }
            case "com.quaverix.event.storeSpeakerInfo": {
                // The payload comes from LocalVariable.speakerInfo and must hold a "data" array.
                // Each element has a SpeakerDetail object plus optional Sessions and Agenda
                // arrays. Unlike the agenda branch, this one upserts row by row against cursors
                // opened before the loop, instead of collecting lists for a batch write.
                String resultSpeaker = LocalVariable.speakerInfo;
                String speakerSelectedEventId = workIntent.getStringExtra("com.quaverix.event.selectedEventId");
                requestResult = "store_success";
                SpeakerDBAdapter speakerDBAdapter = new SpeakerDBAdapter(this.getApplicationContext());
                SessionDBAdapter sessionDBAdapter = new SessionDBAdapter(this.getApplicationContext());
                AgendaDBAdapter agendaDBAdapter = new AgendaDBAdapter(this.getApplicationContext());
                speakerDBAdapter.open();
                sessionDBAdapter.open();
                agendaDBAdapter.open();
                // Both deletes run before parsing, so whatever they remove stays removed when the
                // payload fails to parse. The event's agenda-speaker links are rebuilt below.
                speakerDBAdapter.deleteSpeakerByEventID(speakerSelectedEventId);
                agendaDBAdapter.deleteAgendaSpeakerByEventId(speakerSelectedEventId);


                // These cursors are snapshots that the check helpers scan to find existing rows.
                // Only the session cursor is re-queried after an insert. The others keep the rows
                // they held when opened, so rows inserted during this run are not in them.
                Cursor speakerSpeakerCursor = speakerDBAdapter.getAllSpeakerRows();
                Cursor speakerSpeakerEventCursor = speakerDBAdapter.getAllSpeakerEventRows();
                Cursor speakerSessionCursor = sessionDBAdapter.getAllSessionRows();
                Cursor speakerSessionSpeakerCursor = sessionDBAdapter.getAllSessionSpeakerRows();
                Cursor speakerFileCursor = speakerDBAdapter.getAllSpeakerFileRows();
                try {
                    JSONObject jsonResult = new JSONObject(resultSpeaker);
                    JSONArray ResultData = jsonResult.getJSONArray("data");
                    for (int i = 0; i < ResultData.length(); i++) {
                        // speaker_id is read with getLong, so a non-numeric id throws and ends the
                        // whole loop through the outer catch. Every other SpeakerDetail field is
                        // read as a string and must be present. Rows written before such a failure
                        // remain, because each write goes straight to the database.
                        long speaker_id = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getLong("id");
                        String group_registration_id = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("group_registration_id");
                        String event_id = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("event_id");
                        String registrant_type_id = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("registrant_type_id");
                        String username = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("username");
                        String password = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("password");
                        String code = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("code");
                        String salutation = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("salutation");
                        String first_name = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("first_name");
                        String middle_name = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("middle_name");
                        String last_name = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("last_name");
                        String gender = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("gender");
                        String country_id = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("country_id");
                        String bio = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("bio");
                        String company_name = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("company_name");
                        String company_address = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("company_address");
                        String sub_industry_id = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("sub_industry_id");
                        String position = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("position");
                        String email = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("email");
                        String home_number = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("home_number");
                        String work_number = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("work_number");
                        String mobile_number = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("mobile_number");
                        String fax = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("fax");
                        String photo = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("photo");
                        String billing_address = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("billing_address");
                        String billing_postal_code = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("billing_postal_code");
                        String allow_login = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("allow_login");
                        String group_verification = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("group_verification");
                        String reg_date_time = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("reg_date_time");
                        String status = ResultData.getJSONObject(i).getJSONObject("SpeakerDetail").getString("status");
                        // checkSpeaker returns the stored row key for this numeric speaker id, or
                        // -1. On -1 a new speaker row is inserted; otherwise that row is updated
                        // in place with every field from the payload.
                        int checkSpeakerResult = checkSpeaker(speakerSpeakerCursor, speaker_id);
                        if (checkSpeakerResult == -1) {
                            speakerDBAdapter.insertSpeakerRow(speaker_id, group_registration_id, event_id, registrant_type_id, username, password, code, salutation, first_name, middle_name, last_name, gender, country_id, bio, company_name, company_address, sub_industry_id, position, email, home_number, work_number, mobile_number, fax, photo, billing_address, billing_postal_code, allow_login, group_verification, reg_date_time, status);
                        } else {
                            speakerDBAdapter.updateSpeakerRow(checkSpeakerResult, speaker_id, group_registration_id, event_id, registrant_type_id, username, password, code, salutation, first_name, middle_name, last_name, gender, country_id, bio, company_name, company_address, sub_industry_id, position, email, home_number, work_number, mobile_number, fax, photo, billing_address, billing_postal_code, allow_login, group_verification, reg_date_time, status);
                        }
                        // The speaker-event link is matched on both the speaker id and the
                        // selected event id from the intent. The same speaker under two events
                        // therefore keeps two link rows.
                        int checkSpeakerEventResult = checkSpeakerEvent(speakerSpeakerEventCursor, speaker_id, speakerSelectedEventId);
                        if (checkSpeakerEventResult == -1) {
                            speakerDBAdapter.insertSpeakerEventRow(speaker_id, speakerSelectedEventId);
                        } else {
                            speakerDBAdapter.updateSpeakerEventRow(checkSpeakerEventResult, speaker_id, speakerSelectedEventId);
                        }
                        try {
                            // A failure in Sessions marks store_failed and skips this speaker's
                            // remaining sessions. The Agenda block below still runs for the same
                            // speaker.
                            JSONArray sessionArray = ResultData.getJSONObject(i).getJSONArray("Sessions");
                            if (sessionArray.length() > 0) {
                                for (int j = 0; j < sessionArray.length(); j++) {
                                    // Session fields sit inside an EventAgendaSession wrapper. The
                                    // session type array, however, is read from the outer element
                                    // beside that wrapper, so a type nested inside
                                    // EventAgendaSession keeps the "null" defaults.
                                    String sessionId = sessionArray.getJSONObject(j).getJSONObject("EventAgendaSession").getString("id");
                                    String sessionTitle = sessionArray.getJSONObject(j).getJSONObject("EventAgendaSession").getString("title");
                                    String sessionDescription = sessionArray.getJSONObject(j).getJSONObject("EventAgendaSession").getString("description");
                                    String sessionVenue = sessionArray.getJSONObject(j).getJSONObject("EventAgendaSession").getString("venue");
                                    String sessionStartTime = sessionArray.getJSONObject(j).getJSONObject("EventAgendaSession").getString("start_date_time");
                                    String sessionEndTime = sessionArray.getJSONObject(j).getJSONObject("EventAgendaSession").getString("end_date_time");
                                    String sessionEnableQA = sessionArray.getJSONObject(j).getJSONObject("EventAgendaSession").getString("enable_qa");
                                    String sessionTypeColorCode = "null";
                                    String sessionTypeId = "null";
                                    String sessionType = "null";
                                    try {
                                        JSONArray sessionTypeArray = sessionArray.getJSONObject(j).getJSONArray("event_agenda_sessions_type");
                                        if (sessionTypeArray.length() > 0) {
                                            sessionTypeColorCode = sessionTypeArray.getJSONObject(0).getString("color_coding");
                                            sessionTypeId = sessionTypeArray.getJSONObject(0).getString("id");
                                            sessionType = sessionTypeArray.getJSONObject(0).getString("type");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // After an insert, the session cursor is closed and queried
                                    // again so that the new row is visible. Without that, a
                                    // session listed again under a later speaker in the same
                                    // payload would not be found and would be inserted a second
                                    // time. An update adds no row, so the cursor is kept.
                                    int checkSessionResult = checkSessionSpeakerSession(speakerSessionCursor, sessionId);
                                    if (checkSessionResult == -1) {
                                        sessionDBAdapter.insertSessionRow(sessionId, sessionTitle, sessionDescription, sessionVenue, sessionStartTime, sessionEndTime, sessionTypeId, sessionType, sessionTypeColorCode, sessionEnableQA);
                                        speakerSessionCursor.close();
                                        speakerSessionCursor = sessionDBAdapter.getAllSessionRows();
                                    } else {
                                        sessionDBAdapter.updateSessionRow(checkSessionResult, sessionId, sessionTitle, sessionDescription, sessionVenue,
                                                sessionStartTime, sessionEndTime, sessionTypeId, sessionType, sessionTypeColorCode, sessionEnableQA);
                                    }
                                    // The session-speaker link matches column 1 against the
                                    // session id and column 2 against the speaker id. This cursor
                                    // is not queried again, so it sees only the links that existed
                                    // when it was opened.
                                    int checkSessionSpeakerResult = checkSessionSpeaker(speakerSessionSpeakerCursor, sessionId, speaker_id);
                                    if (checkSessionSpeakerResult == -1) {
                                        sessionDBAdapter.insertSessionSpeakerRow(sessionId, speaker_id);
                                    } else {
                                        sessionDBAdapter.updateSessionSpeakerRow(checkSessionSpeakerResult, sessionId, speaker_id);
                                    }
                                    try {
                                        // Attachments are optional: a missing
                                        // EventSpeakerAttachment array is printed and skipped
                                        // without changing the result. Each element holds a nested
                                        // object of the same name with the id, path and file name.
                                        JSONArray speakerFileArray = sessionArray.getJSONObject(j).getJSONArray("EventSpeakerAttachment");
                                        if (speakerFileArray.length() > 0) {

                                            for (int k = 0; k < speakerFileArray.length(); k++) {
                                                JSONObject fileObj = speakerFileArray.getJSONObject(k);
                                                String fileId = fileObj.getJSONObject("EventSpeakerAttachment").getString("id");
                                                String filePath = fileObj.getJSONObject("EventSpeakerAttachment").getString("path_of_attachment");
                                                String filename = fileObj.getJSONObject("EventSpeakerAttachment").getString("name_of_attachment");
                                                // A JSON null id arrives from getString as the text
                                                // "null". Such entries are skipped, so no file row
                                                // is keyed on that text. Matching uses column 2 of
                                                // the file cursor, and each file row is tied to the
                                                // current speaker.
                                                if (!fileId.equals("null")) {
                                                    int checkSpeakerFileResult = checkSpeakerFile(speakerFileCursor, fileId);
                                                    if (checkSpeakerFileResult == -1) {
                                                        speakerDBAdapter.insertSpeakerFileRow(speaker_id, fileId, filePath, filename);
                                                    } else {
                                                        speakerDBAdapter.updateSpeakerFileRow(checkSpeakerFileResult, speaker_id, fileId, filePath, filename);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            requestResult = "store_failed";
                        }
                        try {
                            // Agenda links are looked up with one query per agenda id and speaker
                            // id, not with a cursor scan, so links inserted earlier in this run
                            // are found. The stored event id comes from each EventAgenda, not from
                            // the intent. A JSONException here is swallowed without marking the
                            // result.
                            JSONArray agendaArray = ResultData.getJSONObject(i).getJSONArray("Agenda");
                            if (agendaArray.length() > 0) {
                                for (int j = 0; j < agendaArray.length(); j++) {
                                    String agendaId = agendaArray.getJSONObject(j).getJSONObject("EventAgenda").getString("id");
                                    String eventId = agendaArray.getJSONObject(j).getJSONObject("EventAgenda").getString("event_id");
                                    Cursor checkAgendaSpeakerCursor = agendaDBAdapter.getAgendaSpeakerRowByAgendaIdSpeakerId(agendaId, speaker_id);
                                    if (checkAgendaSpeakerCursor.moveToFirst()) {
                                        agendaDBAdapter.updateAgendaSpeakerRow(checkAgendaSpeakerCursor.getLong(0), agendaId, speaker_id, eventId);
                                    } else {
                                        agendaDBAdapter.insertAgendaSpeakerRow(agendaId, speaker_id, eventId);
                                    }
                                    checkAgendaSpeakerCursor.close();
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                } catch (JSONException e) {
                    requestResult = "store_failed";
                }
                // Every cursor is closed before the adapter that produced it, and the broadcast
                // goes out only after all three adapters are closed.
                speakerSpeakerCursor.close();
                speakerSpeakerEventCursor.close();
                speakerSessionCursor.close();
                speakerSessionSpeakerCursor.close();
                speakerFileCursor.close();
                speakerDBAdapter.close();
                sessionDBAdapter.close();
                agendaDBAdapter.close();
                Intent storeSpeakerIntent = new Intent(Constants.BROADCAST_ACTION_STORE_SPEAKER_INFO);
                storeSpeakerIntent.putExtra(Constants.STORAGE_RESULT, requestResult);
                LocalBroadcastManager.getInstance(this).sendBroadcast(storeSpeakerIntent);

                break;
            }
            case "com.quaverix.event.storeExhibitorInfo": {
                // The payload is LocalVariable.exhibitorInfo, an object whose keys are exhibitor
                // ids. The "type" extra decides where that map sits and must be present, because
                // calling equals on a missing extra throws NullPointerException.
                String resultExhibitor = LocalVariable.exhibitorInfo;
                String exhibitorSelectedEventId = workIntent.getStringExtra("com.quaverix.event.selectedEventId");
                String type = workIntent.getStringExtra("type");
                ArrayList<exhibitorObj> exhibitorList = new ArrayList<exhibitorObj>();
                ArrayList<boothObj> boothList = new ArrayList<boothObj>();
                requestResult = "store_success";

                ExhibitorDBAdapter exhibitorDB = new ExhibitorDBAdapter(this.getApplicationContext());
                BoothDBAdapter boothDB = new BoothDBAdapter(this.getApplicationContext());

                exhibitorDB.open();
                boothDB.open();
                // The event's exhibitors and booths are deleted before parsing, so they stay
                // deleted if the payload cannot be parsed. In this branch the batch writes sit
                // inside the try, so they are skipped on such a failure.
                exhibitorDB.deleteExhibitorByEventId(exhibitorSelectedEventId);
                boothDB.deleteBoothByEventId(exhibitorSelectedEventId);
                Cursor newExhibitorCursor = exhibitorDB.getAllExhibitorRows();
                Cursor newExhibitorEventCursor = exhibitorDB.getAllExhibitorEventRows();
                Cursor newBoothCursor = boothDB.getAllBoothRows();

                try {
                    JSONObject JSONObjectresult = new JSONObject(resultExhibitor);
                    JSONObject JSONdata;
                    Iterator<String> iter;
                    // A login_request response holds the exhibitor map at the top level; any other
                    // type reads it from the "data" object. For example, {"data":{"12":{...}}}
                    // with a non-login type yields one exhibitor with id 12.
                    if (type.equals("com.quaverix.event.login_request")) {
                        iter = JSONObjectresult.keys();
                        JSONdata = JSONObjectresult;
                    } else {
                        JSONdata = JSONObjectresult.getJSONObject("data");
                        iter = JSONdata.keys();
                    }
                    while (iter.hasNext()) {

                        // Each key is taken as the exhibitor id, and its value must be an object.
                        // A non-object value or a missing field throws into the per-exhibitor
                        // catch. That exhibitor is then dropped without marking the result failed.
                        String exhibitorId = iter.next();
                        try {
                            JSONObject value = JSONdata.getJSONObject(exhibitorId);

                            String companyName = value.getString("companyName");
                            String description = value.getString("description");
                            String logo = value.getString("logo");
                            String country = value.getString("country");
                            String address = value.getString("address");
                            String phoneNumber = value.getString("phoneNumber");
                            String fax = value.getString("fax");
                            String email = value.getString("email");
                            String postalCode = value.getString("postalCode");
                            String exhibitor_type = value.getString("exhibitor_type");
                            String exhibitor_type_id = value.getString("exhibitor_type_id");
                            String exhibitor_type_order = value.getString("exhibitor_type_order");
                            // Attachments are stored as the array's JSON text, or as the literal
                            // "null" when the key is missing or is not an array.
                            String attachments = "null";
                            try {
                                JSONArray attachmentArray = value.getJSONArray("attachments");
                                attachments = attachmentArray.toString();
                            } catch (JSONException e) {
                            }
                            // The exhibitor is added before its booths are read, so a bad booths
                            // map never removes the exhibitor itself. It is stored with the
                            // selected event id from the intent.
                            exhibitorList.add(new exhibitorObj(companyName, description, exhibitorId, logo, "null", exhibitor_type, exhibitor_type_id, exhibitor_type_order, country, address, phoneNumber, fax, email, postalCode, attachments, exhibitorSelectedEventId));
                            try {
                                // Booths form a second map keyed by booth id. A missing or
                                // non-object "booths" value is ignored without a trace. Keys that
                                // are empty or the text "null" are skipped.
                                JSONObject boothResult = value.getJSONObject("booths");
                                Iterator<String> iterBooth = boothResult.keys();
                                while (iterBooth.hasNext()) {
                                    String booth_id = iterBooth.next();
                                    if (!booth_id.equals("") && !booth_id.equals("null")) {
                                        try {
                                            // A booth missing any field marks the result
                                            // store_failed, but the loop continues with the next
                                            // booth. The cells array is kept as JSON text and
                                            // defaults to "null". Each booth records both the
                                            // event id and the id of the exhibitor that owns it.
                                            JSONObject valueBooth = boothResult.getJSONObject(booth_id);

                                            String boothNumber = valueBooth.getString("boothNumber");
                                            String boothSize = valueBooth.getString("boothSize");
                                            String boothType = valueBooth.getString("boothType");
                                            String numberOfExhibitor = valueBooth.getString("numberOfExhibitors");
                                            String rental = valueBooth.getString("rental");
                                            String cellString = "null";
                                            String floorPlanId = valueBooth.getString("floorPlanId");

                                            try {
                                                JSONArray cellArray = valueBooth.getJSONArray("cells");
                                                cellString = cellArray.toString();

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            boothList.add(new boothObj(booth_id, boothNumber, 0, 0, floorPlanId, rental, cellString, exhibitorSelectedEventId, exhibitorId, boothSize, boothType, numberOfExhibitor, "null"));

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            requestResult = "store_failed";
                                        }
                                    }
                                }


                            } catch (JSONException e) {


                            }
                        } catch (JSONException e) {
                            // an exhibitor with missing fields is skipped
                        }
                    }

                    // One exhibitor list feeds both the exhibitor table and the exhibitor-event
                    // link table, and booths are written last. All three writes happen only when
                    // the whole map was walked without an outer failure.
                    exhibitorDB.insertUpdateExhibitor(exhibitorList);
                    exhibitorDB.insertUpdateExhibitorEvent(exhibitorList);

                    boothDB.insertUpdateBooth(boothList);
                } catch (JSONException e) {
                    requestResult = "store_failed";
                }

                exhibitorDB.close();
                boothDB.close();
                newExhibitorCursor.close();
                newExhibitorEventCursor.close();
                newBoothCursor.close();

                Intent storeExhibitorIntent = new Intent(Constants.BROADCAST_ACTION_STORE_EXHIBITOR_INFO);
                storeExhibitorIntent.putExtra(Constants.STORAGE_RESULT, requestResult);
                LocalBroadcastManager.getInstance(this).sendBroadcast(storeExhibitorIntent);
                break;
            }
            case "com.quaverix.event.storeAbstractInfo": {
                // Five lists are built, one for each table, and written in one batch at the end.
                // Entries go in as they are read, so an institution shared by two authors appears
                // in the institution list twice.
                ArrayList<AbstractObj> abstractObjs = new ArrayList<>();
                ArrayList<AbstractAuthorObj> abstractAuthorObjs = new ArrayList<>();
                ArrayList<abstractInstitutionObj> abstractInstitutionObjs = new ArrayList<>();
                ArrayList<abstractInstitutionRelationObj> abstractInstitutionRelateObjs = new ArrayList<>();
                ArrayList<abstractCustomFieldObj> abstractCustomFieldObjs = new ArrayList<>();
                String resultAbstract = LocalVariable.abstractInfo;
                String abstractSelectedEventId = workIntent.getStringExtra("com.quaverix.event.selectedEventId");

                AbstractDBAdapter abstractDb = new AbstractDBAdapter(this.getApplicationContext());
                abstractDb.open();
                // The event's abstracts are deleted before the response code is checked. A non-200
                // response or a parse failure therefore leaves the deleted rows gone and writes
                // nothing back.
                abstractDb.deleteAbstractByEventId(abstractSelectedEventId);
                requestResult = "store_success";
                try {
                    JSONObject resultObj = new JSONObject(resultAbstract);
                    // The code is compared as a string, and a numeric 200 also comes back from
                    // getString as "200". Any other code marks store_failed and skips every write.
                    if (resultObj.getString("code").equals("200")) {
                        JSONArray dataArray = resultObj.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            // Every field read here must exist on each abstract. One missing key
                            // throws to the outer catch, ending the loop and skipping all batch
                            // writes, so a single bad abstract stores nothing for the whole
                            // payload.
                            String abstractId = dataArray.getJSONObject(i).getString("abstract_id");
                            // Html.fromHtml turns the title's markup and entities into plain text
                            // before it is stored; for example, "A &amp; B" becomes "A & B".
                            String abstractTitle = Html.fromHtml(dataArray.getJSONObject(i).getString("abstract_title")).toString();
                            String abstractKeyword = dataArray.getJSONObject(i).getString("abstract_keywords");
                            String abstractStatus = dataArray.getJSONObject(i).getString("abstract_status");
                            String abstractType = dataArray.getJSONObject(i).getString("abstract_type");
                            String topicId = dataArray.getJSONObject(i).getString("topic_id");
                            String topicTitle = dataArray.getJSONObject(i).getString("topic");
                            String themeId = dataArray.getJSONObject(i).getString("theme_id");
                            String themeTitle = dataArray.getJSONObject(i).getString("theme");
                            String abstractStartTIme = dataArray.getJSONObject(i).getString("abstract_start_time");
                            String abstractEndTime = dataArray.getJSONObject(i).getString("abstract_end_time");
                            String abstractVenue = dataArray.getJSONObject(i).getString("abstract_venue");
                            String abstractCode = dataArray.getJSONObject(i).getString("abstract_code");
                            String abstractPresentationEquipment = dataArray.getJSONObject(i).getString("presentation_equipment");
                            String attachments = "null";
                            try {
                                JSONArray attachmentsArray = dataArray.getJSONObject(i).getJSONArray("attachments");
                                attachments = attachmentsArray.toString();
                            } catch (JSONException e) {
                                //no attach files
                            }
                            // The three name lists are reset to "" at the start of the try, before
                            // anything can throw. They therefore reach AbstractObj as "" even when
                            // "authors" is missing.
                            String abstractMainAuthor = null;
                            String abstractCoAuthor = null;
                            String abstractPresentingAuthor = null;
                            try {
                                abstractMainAuthor = "";
                                abstractCoAuthor = "";
                                abstractPresentingAuthor = "";
                                JSONArray authors = dataArray.getJSONObject(i).getJSONArray("authors");
                                for (int ii = 0; ii < authors.length(); ii++) {
                                    String authorId = authors.getJSONObject(ii).getString("id");
                                    String authorFirstName = authors.getJSONObject(ii).getString("first_name");
                                    String authorMiddleName = authors.getJSONObject(ii).getString("middle_name");
                                    String authorLastName = authors.getJSONObject(ii).getString("last_name");
                                    String authorType = authors.getJSONObject(ii).getString("type");
                                    String authorEmail = authors.getJSONObject(ii).getString("email");
                                    String authorSalutation = authors.getJSONObject(ii).getString("salutation");
                                    // getFullName skips empty and "null" parts. The author entry
                                    // keeps the parts separately, while the built full name goes
                                    // only into the joined lists below.
                                    String authorFullName = getFullName(authorSalutation, authorFirstName, authorMiddleName, authorLastName);
                                    abstractAuthorObjs.add(new AbstractAuthorObj(authorId, abstractId, authorType, authorSalutation, authorFirstName, authorMiddleName, authorLastName));
                                    // Names are appended with a ", " separator and trimmed after
                                    // the loop: two main authors give "Dr A B, C D, ", which
                                    // becomes "Dr A B, C D". If reading an author throws partway
                                    // through, the catch skips the trimming and the lists keep
                                    // their trailing separator.
                                    switch (authorType) {
                                        case mainAuthor:
                                            abstractMainAuthor += authorFullName + ", ";
                                            break;
                                        case coAuthor:
                                            abstractCoAuthor += authorFullName + ", ";
                                            break;
                                        case presentingAuthor:
                                            abstractPresentingAuthor += authorFullName + ", ";
                                            break;
                                    }
                                    try {
                                        // Institutions are optional for each author. Each
                                        // institution adds one institution entry and one link
                                        // entry that ties this abstract, this author and that
                                        // institution together.
                                        JSONArray institutionArray = authors.getJSONObject(ii).getJSONArray("institutions");
                                        for (int iii = 0; iii < institutionArray.length(); iii++) {
                                            String institutionId = institutionArray.getJSONObject(iii).getString("id");
                                            String institutionName = institutionArray.getJSONObject(iii).getString("name");
                                            String institutionDepartment = institutionArray.getJSONObject(iii).getString("department");
                                            String institutionCity = institutionArray.getJSONObject(iii).getString("city");
                                            String institutionCountry = institutionArray.getJSONObject(iii).getString("country");
                                            abstractInstitutionObjs.add(new abstractInstitutionObj(institutionId, institutionName, institutionDepartment, institutionCity, institutionCountry));
                                            abstractInstitutionRelateObjs.add(new abstractInstitutionRelationObj(abstractId, authorId, institutionId));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // drop the trailing ", " separator
                                if (abstractMainAuthor.length() > 0) {
                                    abstractMainAuthor = abstractMainAuthor.substring(0, abstractMainAuthor.length() - 2);
                                }
                                if (abstractCoAuthor.length() > 0) {
                                    abstractCoAuthor = abstractCoAuthor.substring(0, abstractCoAuthor.length() - 2);
                                }
                                if (abstractPresentingAuthor.length() > 0) {
                                    abstractPresentingAuthor = abstractPresentingAuthor.substring(0, abstractPresentingAuthor.length() - 2);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // Custom fields come from abstract_content and use
                                // section_content_id as their id. A missing array or field is
                                // printed and skips only this abstract's remaining fields.
                                JSONArray abstractContentArray = dataArray.getJSONObject(i).getJSONArray("abstract_content");
                                for (int ii = 0; ii < abstractContentArray.length(); ii++) {
                                    String customFieldId = abstractContentArray.getJSONObject(ii).getString("section_content_id");
                                    String customFieldTitle = abstractContentArray.getJSONObject(ii).getString("section_title");
                                    String customFieldRequired = abstractContentArray.getJSONObject(ii).getString("section_is_required");
                                    String content = abstractContentArray.getJSONObject(ii).getString("section_content_value");
                                    abstractCustomFieldObjs.add(new abstractCustomFieldObj(customFieldId, abstractId, customFieldRequired, customFieldTitle, content));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The abstract is added only after its authors and fields are read, so
                            // the joined name lists are final. The title and the start time are
                            // each passed in two argument positions.
                            abstractObjs.add(new AbstractObj(abstractId, abstractTitle, abstractTitle, topicId, topicTitle, themeId, themeTitle, abstractType, abstractKeyword, abstractMainAuthor, abstractCoAuthor, abstractPresentingAuthor, abstractStartTIme, abstractEndTime, abstractVenue, abstractStartTIme, abstractSelectedEventId, abstractCode, abstractPresentationEquipment, attachments));
                        }
                        // Abstracts are written before their authors, fields, institutions and
                        // links, all in one pass after every abstract has parsed.
                        abstractDb.insertAbstractAll(abstractObjs);
                        abstractDb.insertUpdateAuthor(abstractAuthorObjs);
                        abstractDb.insertUpdateAbstractCustomField(abstractCustomFieldObjs);
                        abstractDb.insertUpdateInstitution(abstractInstitutionObjs);
                        abstractDb.insertUpdateAbstractInstitutionRelation(abstractInstitutionRelateObjs);
                    } else {
                        requestResult = "store_failed";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestResult = "store_failed";
                }
                abstractDb.close();
                Intent storeAbstractIntent = new Intent(Constants.BROADCAST_ACTION_STORE_ABSTRACT_INFO);
                storeAbstractIntent.putExtra(Constants.STORAGE_RESULT, requestResult);
                LocalBroadcastManager.getInstance(this).sendBroadcast(storeAbstractIntent);
                break;
            }
            // storeAbstractInfo2 handles the same payload with per-row upserts and replies on the
            // same abstract action as the branch above.
            case "com.quaverix.event.storeAbstractInfo2": {
                storeAbstractInfo2(workIntent, this.getApplicationContext());
                break;
            }
            // Both itinerary handlers reply with BROADCAST_ACTION_STORE_ITINERARY_INFO, so a
            // listener cannot tell from the action which of them ran.
            case "com.quaverix.event.storeItineraryInfo":
                storeItineraryInfo(workIntent, this.getApplicationContext());
                break;
            case "com.quaverix.event.storePollingInfo":
                // Polls are upserted without clearing old ones first.
                storePollingInfo(workIntent, this.getApplicationContext());
                break;
            // This action string uses the prefix "com.micapps", not "com.quaverix", and senders
            // must use it exactly as written.
            case "com.micapps.event.storeMatchMakingAttendee":
                storeMatchMakingInfo(workIntent, this.getApplicationContext());

                break;
            default:
                // do nothing
        }
    }

    /**
     * Stores the same abstract payload as the list-based branch, but writes row by row. Each
     * author, institution, link, custom field and abstract is looked up through one of the check
     * helpers ending in 2, then updated or inserted. These lookups query the database directly, so
     * an author or institution seen twice in one payload is updated instead of inserted again. Old
     * rows are cleared with deleteAbstractByEventId2, and the title is stored as received, without
     * the Html conversion.
     */
    private void storeAbstractInfo2(Intent workIntent, Context mContext) {
        String resultAbstract = LocalVariable.abstractInfo;
        String abstractSelectedEventId = workIntent.getStringExtra("com.quaverix.event.selectedEventId");

        AbstractDBAdapter abstractDb = new AbstractDBAdapter(this.getApplicationContext());
        abstractDb.open();


        // Deletion again happens before parsing, so old rows stay deleted whatever the response
        // holds.
        abstractDb.deleteAbstractByEventId2(abstractSelectedEventId);
        requestResult = "store_success";
        try {
            JSONObject resultObj = new JSONObject(resultAbstract);
            // Only a "200" code is parsed. Any other code marks store_failed after the delete
            // above has already run.
            if (resultObj.getString("code").equals("200")) {
                JSONArray dataArray = resultObj.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    // A missing field here throws to the outer catch. Unlike the batch branch,
                    // rows already written for earlier abstracts stay in the database.
                    String abstractId = dataArray.getJSONObject(i).getString("abstract_id");
                    String abstractTitle = dataArray.getJSONObject(i).getString("abstract_title");
                    String abstractKeyword = dataArray.getJSONObject(i).getString("abstract_keywords");
                    String abstractStatus = dataArray.getJSONObject(i).getString("abstract_status");
                    String abstractType = dataArray.getJSONObject(i).getString("abstract_type");
                    String topicId = dataArray.getJSONObject(i).getString("topic_id");
                    String topicTitle = dataArray.getJSONObject(i).getString("topic");
                    String themeId = dataArray.getJSONObject(i).getString("theme_id");
                    String themeTitle = dataArray.getJSONObject(i).getString("theme");
                    String abstractStartTIme = dataArray.getJSONObject(i).getString("abstract_start_time");
                    String abstractEndTime = dataArray.getJSONObject(i).getString("abstract_end_time");
                    String abstractVenue = dataArray.getJSONObject(i).getString("abstract_venue");
                    String abstractCode = dataArray.getJSONObject(i).getString("abstract_code");
                    String abstractPresentationEquipment = dataArray.getJSONObject(i).getString("presentation_equipment");
                    String attachments = "null";
                    try {
                        JSONArray attachmentsArray = dataArray.getJSONObject(i).getJSONArray("attachments");
                        attachments = attachmentsArray.toString();
                    } catch (JSONException e) {
                        //no attach files
                    }
                    String abstractMainAuthor = null;
                    String abstractCoAuthor = null;
                    String abstractPresentingAuthor = null;
                    try {
                        abstractMainAuthor = "";
                        abstractCoAuthor = "";
                        abstractPresentingAuthor = "";
                        JSONArray authors = dataArray.getJSONObject(i).getJSONArray("authors");
                        for (int ii = 0; ii < authors.length(); ii++) {
                            String authorId = authors.getJSONObject(ii).getString("id");
                            String authorFirstName = authors.getJSONObject(ii).getString("first_name");
                            String authorMiddleName = authors.getJSONObject(ii).getString("middle_name");
                            String authorLastName = authors.getJSONObject(ii).getString("last_name");
                            String authorType = authors.getJSONObject(ii).getString("type");
                            String authorEmail = authors.getJSONObject(ii).getString("email");
                            String authorSalutation = authors.getJSONObject(ii).getString("salutation");
                            String authorFullName = getFullName(authorSalutation, authorFirstName, authorMiddleName, authorLastName);
                            // The author row is matched on author id alone. An author id that
                            // appears under a second abstract updates the same row, and its stored
                            // abstract id becomes the later one.
                            long checkAuthorResult = checkAuthor2(abstractDb, authorId);
                            if (checkAuthorResult == -1) {
                                abstractDb.insertAuthorRow(authorId, abstractId, authorType, authorSalutation, authorFirstName, authorMiddleName, authorLastName);
                            } else {
                                abstractDb.updateAuthorRow(checkAuthorResult, authorId, abstractId, authorType, authorSalutation, authorFirstName, authorMiddleName, authorLastName);
                            }
                            switch (authorType) {
                                case mainAuthor:
                                    abstractMainAuthor += authorFullName + ", ";
                                    break;
                                case coAuthor:
                                    abstractCoAuthor += authorFullName + ", ";
                                    break;
                                case presentingAuthor:
                                    abstractPresentingAuthor += authorFullName + ", ";
                                    break;
                            }
                            try {
                                // Institution failures are swallowed here without a printed trace
                                // or a status change. Each institution is upserted by its id, and
                                // each abstract-author-institution link by all three ids, so
                                // running the same payload again updates rows instead of
                                // duplicating them.
                                JSONArray institutionArray = authors.getJSONObject(ii).getJSONArray(("institutions"));
                                for (int iii = 0; iii < institutionArray.length(); iii++) {
                                    String institutionId = institutionArray.getJSONObject(iii).getString("id");
                                    String institutionName = institutionArray.getJSONObject(iii).getString("name");
                                    String institutionDepartment = institutionArray.getJSONObject(iii).getString("department");
                                    String institutionCity = institutionArray.getJSONObject(iii).getString("city");
                                    String institutionCountry = institutionArray.getJSONObject(iii).getString("country");
                                    long checkInstitutionResult = checkInstitution2(abstractDb, institutionId);
                                    if (checkInstitutionResult == -1) {
                                        abstractDb.insertInstitutionRow(institutionId, institutionName, institutionDepartment, institutionCity, institutionCountry);
                                    } else {
                                        abstractDb.updateInstitutionRow(checkInstitutionResult, institutionId, institutionName, institutionDepartment, institutionCity, institutionCountry);
                                    }
                                    long checkAbsIntResult = checkAbstractInstitution2(abstractDb, abstractId, authorId, institutionId);
                                    if (checkAbsIntResult == -1) {
                                        abstractDb.insertAbsInsRow(abstractId, authorId, institutionId);
                                    } else {
                                        abstractDb.updateAbsIntRow(checkAbsIntResult, abstractId, authorId, institutionId);
                                    }

                                }
                            } catch (JSONException e) {
                            }
                        }
                        // drop the trailing ", " separator
                        if (abstractMainAuthor.length() > 0) {
                            abstractMainAuthor = abstractMainAuthor.substring(0, abstractMainAuthor.length() - 2);
                        }
                        if (abstractCoAuthor.length() > 0) {
                            abstractCoAuthor = abstractCoAuthor.substring(0, abstractCoAuthor.length() - 2);
                        }
                        if (abstractPresentingAuthor.length() > 0) {
                            abstractPresentingAuthor = abstractPresentingAuthor.substring(0, abstractPresentingAuthor.length() - 2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray abstractContentArray = dataArray.getJSONObject(i).getJSONArray("abstract_content");
                        for (int ii = 0; ii < abstractContentArray.length(); ii++) {
                            // This branch reads section_id as the custom field id, while the
                            // list-based branch reads section_content_id. Fields are matched on
                            // that id alone, so the same section id under another abstract updates
                            // one shared row.
                            String customFieldId = abstractContentArray.getJSONObject(ii).getString("section_id");
                            String customFieldTitle = abstractContentArray.getJSONObject(ii).getString("section_title");
                            String customFieldRequired = abstractContentArray.getJSONObject(ii).getString("section_is_required");
                            String content = abstractContentArray.getJSONObject(ii).getString("section_content_value");
                            long checkCustomResult = checkCustomField2(abstractDb, customFieldId);
                            if (checkCustomResult == -1) {
                                abstractDb.insertAbstractCustomRow(customFieldId, abstractId, customFieldRequired, customFieldTitle, content);
                            } else {
                                abstractDb.updateAbstractCustomRow(checkCustomResult, customFieldId, abstractId, customFieldRequired, customFieldTitle, content);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The abstract row is written last for each item so that the joined author
                    // lists passed to it are complete. It is matched on abstract id only.
                    long checkAbstractResult = checkAbstract2(abstractDb, abstractId);
                    if (checkAbstractResult == -1) {
                        abstractDb.insertAbstractRow(abstractId, abstractTitle, topicId, topicTitle, themeId, themeTitle, abstractType, abstractKeyword, abstractMainAuthor, abstractCoAuthor, abstractPresentingAuthor, abstractSelectedEventId, abstractStartTIme, abstractEndTime, abstractVenue, abstractCode, abstractPresentationEquipment, attachments);
                    } else {
                        abstractDb.updateAbstractRow(checkAbstractResult, abstractId, abstractTitle, topicId, topicTitle, themeId, themeTitle, abstractType, abstractKeyword, abstractMainAuthor, abstractCoAuthor, abstractPresentingAuthor, abstractSelectedEventId, abstractStartTIme, abstractEndTime, abstractVenue, abstractCode, abstractPresentationEquipment, attachments);
                    }
                }
            } else {
                requestResult = "store_failed";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            requestResult = "store_failed";
        }
        abstractDb.close();
        Intent storeAbstractIntent = new Intent(Constants.BROADCAST_ACTION_STORE_ABSTRACT_INFO);
        storeAbstractIntent.putExtra(Constants.STORAGE_RESULT, requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(storeAbstractIntent);
    }

    /**
     * Stores one attendee's itinerary as a single row holding the modules and the full agenda list
     * as JSON text. It also fills the per-item my-itinerary table when the attendee has no
     * itinerary row yet. The payload's "data" object must hold the itinerary id and the attendee
     * id, or the branch reports store_failed and writes nothing.
     */
    private void storeItineraryInfo(Intent workIntent, Context mContext) {
        String resultItinerary = LocalVariable.itineraryInfo;
        String selectedAttendeeId = workIntent.getStringExtra("com.quaverix.event.selectedAttendeeId");
        String event_id = workIntent.getStringExtra("com.quaverix.event.selectedEventId");
        boolean isEmptyMyItinerary = false;
        ItineraryDBAdapter itineraryDB = new ItineraryDBAdapter(mContext);
        itineraryDB.open();
        Cursor itineraryCursor = itineraryDB.getAllItineraryRows();
        // Emptiness is measured before any write, so the seeding decision reflects the state
        // before this sync. The first sync for an attendee finds zero rows and seeds
        // storeMyItinerary. A later sync finds the stored row and leaves the my-itinerary table
        // untouched.
        Cursor itineraryIndividualCursor = itineraryDB.getItineraryByAttendeeId(selectedAttendeeId);
        if (itineraryIndividualCursor.getCount() <= 0) {
            isEmptyMyItinerary = true;
        }
        itineraryIndividualCursor.close();
        requestResult = "store_success";
        try {
            JSONObject jsonResult = new JSONObject(resultItinerary);
            JSONObject resultData = jsonResult.getJSONObject("data");
            String itineraryId = resultData.getString("event_attendee_itinerary_id");
            String attendeeId = resultData.getString("event_attendee_id");
            String modules = "";
            String fullAgendaList = "";
            try {
                // The modules array is kept as its JSON text. When it is missing, modules stays ""
                // and no seeding happens. Seeding uses the attendee id from the payload, while the
                // emptiness check above used the attendee id from the intent.
                JSONArray modulesArray = resultData.getJSONArray("modules");
                modules = modulesArray.toString();
                if (isEmptyMyItinerary) {
                    storeMyItinerary(mContext, modules, attendeeId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A missing full_agenda_list is printed and leaves the stored list as "".
            try {
                JSONArray fullAgendaArray = resultData.getJSONArray("full_agenda_list");
                fullAgendaList = fullAgendaArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The itinerary row is matched on itinerary id by scanning the cursor opened before
            // parsing. On -1 a new row is inserted; otherwise the found row gets the new modules
            // and agenda text.
            long checkItineraryResult = checkItinerary(itineraryCursor, itineraryId);
            if (checkItineraryResult == -1) {
                itineraryDB.insertItineraryRow(itineraryId, attendeeId, modules, fullAgendaList);
            } else {
                itineraryDB.updateItineraryRow(checkItineraryResult, itineraryId, attendeeId, modules, fullAgendaList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            requestResult = "store_failed";
        }
        itineraryCursor.close();
        itineraryDB.close();
        Intent storeItineraryIntent = new Intent(Constants.BROADCAST_ACTION_STORE_ITINERARY_INFO);
        storeItineraryIntent.putExtra(Constants.STORAGE_RESULT, requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(storeItineraryIntent);
    }


    /**
     * Splits the modules JSON into one my-itinerary row per item, keyed on attendee id, item id
     * and module id. It sends no broadcast and reports nothing to its caller. A JSONException
     * stops all remaining modules and items, and the rows written so far stay.
     */
    private void storeMyItinerary(Context mContext, String modules, String attendee_id) {
        MyItineraryDBAdapter myItineraryDB = new MyItineraryDBAdapter(mContext);
        myItineraryDB.open();
        Cursor myItineraryCursor = myItineraryDB.getAllMyItineraryRows();
        try {
            // Each module needs module_name, module_id and an "item" array. module_name is stored
            // as the module type beside the module id.
            JSONArray moduleArray = new JSONArray(modules);
            for (int i = 0; i < moduleArray.length(); i++) {
                JSONObject moduleObj = moduleArray.getJSONObject(i);
                String module_type = moduleObj.getString("module_name");
                String module_id = moduleObj.getString("module_id");
                JSONArray itemsArray = moduleObj.getJSONArray("item");
                for (int ii = 0; ii < itemsArray.length(); ii++) {
                    String item_id = "";
                    String detail = "";
                    // Module ids -1, 1, 3 and 6 read "id", 2 reads "session_id", 4 reads
                    // "event_package_item_id", 5 reads "room_block_item_id", 7 reads "agenda_id",
                    // and 10 reads the id inside EventBusinessMatchingSelection. Any other module
                    // id leaves item_id and detail as "" and is still upserted under that empty
                    // id.
                    switch (module_id) {
                        case "-1":
                        case "1": {
                            JSONObject itemObj = itemsArray.getJSONObject(ii);
                            item_id = itemObj.getString("id");
                            detail = itemObj.toString();
                            break;
                        }
                        case "2": {
                            JSONObject itemObj = itemsArray.getJSONObject(ii);
                            item_id = itemObj.getString("session_id");
                            detail = itemObj.toString();
                            break;
                        }
                        case "3": {
                            JSONObject itemObj = itemsArray.getJSONObject(ii);
                            item_id = itemObj.getString("id");
                            detail = itemObj.toString();
                            break;
                        }
                        case "4": {
                            JSONObject itemObj = itemsArray.getJSONObject(ii);
                            item_id = itemObj.getString("event_package_item_id");
                            detail = itemObj.toString();
                            break;
                        }
                        case "5": {
                            JSONObject itemObj = itemsArray.getJSONObject(ii);
                            item_id = itemObj.getString("room_block_item_id");
                            detail = itemObj.toString();
                            break;
                        }
                        case "6": {
                            JSONObject itemObj = itemsArray.getJSONObject(ii);
                            item_id = itemObj.getString("id");
                            detail = itemObj.toString();
                            break;
                        }
                        case "7": {
                            JSONObject itemObj = itemsArray.getJSONObject(ii);
                            item_id = itemObj.getString("agenda_id");
                            detail = itemObj.toString();
                            break;
                        }
                        case "10": {
                            JSONObject itemObj = itemsArray.getJSONObject(ii);
                            item_id = itemObj.getJSONObject("EventBusinessMatchingSelection").getString("id");
                            detail = itemObj.toString();
                            break;
                        }
                        default:
                            //do nothing
                    }
                    // checkMyItinerary compares columns 1, 2 and 4 with the attendee, item and
                    // module ids. The cursor was read before the loop and is never refreshed, so
                    // it holds only the rows that existed before this call.
                    long checkMyItineraryResult = checkMyItinerary(myItineraryCursor, attendee_id, item_id, module_id);
                    if (checkMyItineraryResult == -1) {
                        myItineraryDB.insertMyItineraryRow(attendee_id, item_id, module_type, module_id, detail);
                    } else {
                        myItineraryDB.updateMyItineraryRow(checkMyItineraryResult, attendee_id, item_id, module_type, module_id, detail);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        myItineraryCursor.close();
        myItineraryDB.close();
    }

    /**
     * Upserts poll rows from LocalVariable.pollingInfo and tags each with the event id from the
     * intent. Nothing is deleted first, so polls missing from a later payload stay stored. A parse
     * failure partway through the list keeps the polls already written and reports store_failed.
     */
    private void storePollingInfo(Intent workIntent, Context mContext) {
        PollingDBAdapter pollingDB = new PollingDBAdapter(mContext);
        pollingDB.open();
        String pollingInfo = LocalVariable.pollingInfo;
        String event_id = workIntent.getStringExtra("com.quaverix.event.selectedEventId");
        requestResult = "store_success";
        Cursor pollingCursor = pollingDB.getAllPolling();

        try {
            JSONObject resultObj = new JSONObject(pollingInfo);
            if (resultObj.getString("code").equals("200")) {

                JSONArray resultArray = resultObj.getJSONArray("data");
                for (int i = 0; i < resultArray.length(); i++) {
                    // Each poll needs id, title, is_visible, status, order and access_code.
                    // checkPolling scans the cursor opened before the loop, so a poll id repeated
                    // within one payload is checked only against rows from before this call.
                    long checkPollingResult = checkPolling(pollingCursor, resultArray.getJSONObject(i).getString("id"));
                    if (checkPollingResult == -1) {
                        pollingDB.insertPollingEventRow(resultArray.getJSONObject(i).getString("id"), resultArray.getJSONObject(i).getString("title"), resultArray.getJSONObject(i).getString("is_visible"), resultArray.getJSONObject(i).getString("status"), event_id, resultArray.getJSONObject(i).getString("order"), resultArray.getJSONObject(i).getString("access_code"));
                    } else {
                        pollingDB.updatePollingRow(checkPollingResult, resultArray.getJSONObject(i).getString("id"), resultArray.getJSONObject(i).getString("title"), resultArray.getJSONObject(i).getString("is_visible"), resultArray.getJSONObject(i).getString("status"), event_id, resultArray.getJSONObject(i).getString("order"), resultArray.getJSONObject(i).getString("access_code"));
                    }
                }
            } else {
                requestResult = "store_failed";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            requestResult = "store_failed";
        }
        pollingCursor.close();
        pollingDB.close();
        Intent storePollingIntent = new Intent(Constants.BROADCAST_ACTION_STORE_POLLING_INFO);
        storePollingIntent.putExtra(Constants.STORAGE_RESULT, requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(storePollingIntent);
    }

    /**
     * Upserts one attendee's itinerary into per-section tables: the itinerary row, then agendas,
     * sessions, abstracts, business matching and social matching. Each section has its own try, so
     * a bad or missing section stops only its own remaining items, is printed, and leaves the
     * result at store_success. Only a bad top-level object, a missing itinerary_id or a code other
     * than "200" reports store_failed. Rows are looked up by attendee id plus item id, so the same
     * item for two attendees gives two rows.
     */
    private void storeItineraryInfo2(Intent workIntent, Context mContext) {
        String eventId = workIntent.getStringExtra("com.quaverix.event.selectedEventId");
        String attendeeId = workIntent.getStringExtra("com.quaverix.event.selectedAttendeeId");
        requestResult = "store_success";
        String itineraryInfo = LocalVariable.itineraryInfo;
        ItineraryDBAdapter2 itineraryDBAdapter2 = new ItineraryDBAdapter2(mContext);
        itineraryDBAdapter2.open();
        try {
            JSONObject resultObj = new JSONObject(itineraryInfo);
            String resultCode = resultObj.getString("code");
            if (resultCode.equals("200")) {
                JSONObject dataObj = resultObj.getJSONObject("data");
                //upsert itinerary
                String itineraryId = dataObj.getString("itinerary_id");
                // The itinerary row is found by attendee id, not by itinerary id. Each attendee
                // therefore keeps one row, and a new itinerary id overwrites the old one.
                Cursor itineraryCursor = itineraryDBAdapter2.getItineraryByAttendeeId(attendeeId);
                if (itineraryCursor.moveToFirst()) {
                    itineraryDBAdapter2.updateItineraryRow(itineraryCursor.getLong(0), itineraryId, attendeeId);
                } else {
                    itineraryDBAdapter2.insertItineraryRow(itineraryId, attendeeId);
                }
                itineraryCursor.close();
                //upsert agenda
                try {
                    JSONArray agendaArray = dataObj.getJSONArray("agendas");
                    for (int i = 0; i < agendaArray.length(); i++) {
                        // Agenda entries wrap their fields in EventAgenda. The stored title comes
                        // from name_on_form and the venue from location, while the event id comes
                        // from the intent.
                        JSONObject agendaObj = agendaArray.getJSONObject(i).getJSONObject("EventAgenda");
                        String agendaId = agendaObj.getString("id");
                        String title = agendaObj.getString("name_on_form");
                        String startDateTime = agendaObj.getString("start_date_time");
                        String endDateTime = agendaObj.getString("end_date_time");
                        String venue = agendaObj.getString("location");
                        Cursor agendaCursor = itineraryDBAdapter2.getAgendaByAttendeeIdAgendaId(attendeeId, agendaId);
                        if (agendaCursor.moveToFirst()) {
                            itineraryDBAdapter2.updateAgendaRow(agendaCursor.getLong(0), agendaId, eventId, title, startDateTime, endDateTime, venue, attendeeId);
                        } else {
                            itineraryDBAdapter2.insertAgendaRow(agendaId, eventId, title, startDateTime, endDateTime, venue, attendeeId);
                        }
                        agendaCursor.close();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //upsert session
                try {
                    JSONArray sessionArray = dataObj.getJSONArray("sessions");
                    for (int i = 0; i < sessionArray.length(); i++) {
                        // Sessions keep event_agenda_id as their link to an agenda, and their
                        // event id also comes from the intent.
                        JSONObject sessionObj = sessionArray.getJSONObject(i).getJSONObject("EventAgendaSession");
                        String id = sessionObj.getString("id");
                        String agendaId = sessionObj.getString("event_agenda_id");
                        String title = sessionObj.getString("title");
                        String startDateTime = sessionObj.getString("start_date_time");
                        String endDateTime = sessionObj.getString("end_date_time");
                        String venue = sessionObj.getString("venue");
                        Cursor sessionCursor = itineraryDBAdapter2.getSessionByAttendeeIdSessionId(attendeeId, id);
                        if (sessionCursor.moveToFirst()) {
                            itineraryDBAdapter2.updateSessionRow(sessionCursor.getLong(0), id, agendaId, eventId, title, startDateTime, endDateTime, venue, attendeeId);
                        } else {
                            itineraryDBAdapter2.insertSessionRow(id, agendaId, eventId, title, startDateTime, endDateTime, venue, attendeeId);
                        }
                        sessionCursor.close();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //upsert abstract
                try {
                    JSONArray abstractArray = dataObj.getJSONArray("abstracts");
                    for (int i = 0; i < abstractArray.length(); i++) {
                        // Each abstract entry splits its data in two: id, code and title come from
                        // EventAttendeeAbstract, and venue and times come from
                        // EventAttendeeAbstractsSchedule. Both objects must be present.
                        JSONObject abstractScheduleObj = abstractArray.getJSONObject(i).getJSONObject("EventAttendeeAbstractsSchedule");
                        JSONObject abstractDetailObj = abstractArray.getJSONObject(i).getJSONObject("EventAttendeeAbstract");
                        String abstractId = abstractDetailObj.getString("id");
                        String code = abstractDetailObj.getString("code");
                        String title = abstractDetailObj.getString("title");
                        String venue = abstractScheduleObj.getString("venue");
                        String startDateTime = abstractScheduleObj.getString("start_date_time");
                        String endDateTime = abstractScheduleObj.getString("end_date_time");
                        Cursor abstractCursor = itineraryDBAdapter2.getAbstractByAttendeeIdAbstractId(attendeeId, abstractId);
                        if (abstractCursor.moveToFirst()) {
                            itineraryDBAdapter2.updateAbstractRow(abstractCursor.getLong(0), abstractId, code, title, startDateTime, endDateTime, venue, attendeeId);
                        } else {
                            itineraryDBAdapter2.insertAbstractRow(abstractId, code, title, startDateTime, endDateTime, venue, attendeeId);
                        }
                        abstractCursor.close();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //upsert matching
                try {
                    JSONArray matchMakingArray = dataObj.getJSONArray("matchmaking");
                    for (int i = 0; i < matchMakingArray.length(); i++) {
                        // A business-matching entry needs all four objects. attendee_a is stored
                        // as the requester and attendee_b as the receiver, with display names
                        // built by LocalUtil.getFullName from each side's name parts. The schedule
                        // status and the matching status are stored separately.
                        JSONObject matchMakingObj = matchMakingArray.getJSONObject(i).getJSONObject("EventAttendeeScheduleToMeetEventAttendee");
                        JSONObject requesterObj = matchMakingArray.getJSONObject(i).getJSONObject("Requestor");
                        JSONObject receiverObj = matchMakingArray.getJSONObject(i).getJSONObject("Receiver");
                        JSONObject scheduleObj = matchMakingArray.getJSONObject(i).getJSONObject("MatchingSchedule");
                        String id = matchMakingObj.getString("id");
                        String requesterId = matchMakingObj.getString("attendee_a");
                        String requesterName = LocalUtil.getFullName(requesterObj.getString("salutation"), requesterObj.getString("first_name"), requesterObj.getString("middle_name"), requesterObj.getString("last_name"));
                        String requesterCompanyName = requesterObj.getString("company_name");
                        String requesterPosition = requesterObj.getString("position");
                        String requesterPhoto = requesterObj.getString("photo");
                        String receiverId = matchMakingObj.getString("attendee_b");
                        String receiverName = LocalUtil.getFullName(receiverObj.getString("salutation"), receiverObj.getString("first_name"), receiverObj.getString("middle_name"), receiverObj.getString("last_name"));
                        String receiverCompanyName = receiverObj.getString("company_name");
                        String receiverPosition = receiverObj.getString("position");
                        String receiverPhoto = receiverObj.getString("photo");
                        String scheduleId = matchMakingObj.getString("event_business_matching_schedule_id");
                        String date = scheduleObj.getString("date");
                        String startTime = scheduleObj.getString("start_time");
                        String endTime = scheduleObj.getString("end_time");
                        String scheduleStatus = scheduleObj.getString("status");
                        String matchingType = matchMakingObj.getString("type");
                        String matchingStatus = matchMakingObj.getString("status");
                        Cursor matchingCursor = itineraryDBAdapter2.getMatchingByAttendeeIdMatchingId(attendeeId, id);
                        if (matchingCursor.moveToFirst()) {
                            itineraryDBAdapter2.updateMatchingRow(matchingCursor.getLong(0), id, requesterId, requesterName, receiverId, receiverName, scheduleId, date, startTime, endTime, matchingType, scheduleStatus, attendeeId, matchingStatus, requesterCompanyName, requesterPosition, requesterPhoto, receiverCompanyName, receiverPosition, receiverPhoto);
                        } else {
                            itineraryDBAdapter2.insertMatchingRow(id, requesterId, requesterName, receiverId, receiverName, scheduleId, date, startTime, endTime, matchingType, scheduleStatus, attendeeId, matchingStatus, requesterCompanyName, requesterPosition, requesterPhoto, receiverCompanyName, receiverPosition, receiverPhoto);
                        }
                        matchingCursor.close();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //upsert social matching
                try {
                    JSONArray socialMatchingArray = dataObj.getJSONArray("social_matching");
                    for (int i = 0; i < socialMatchingArray.length(); i++) {
                        JSONObject matchMakingObj = socialMatchingArray.getJSONObject(i).getJSONObject("EventAttendeeRequestToMeetEventAttendee");
                        JSONObject requesterObj = socialMatchingArray.getJSONObject(i).getJSONObject("Requestor");
                        JSONObject receiverObj = socialMatchingArray.getJSONObject(i).getJSONObject("Receiver");
                        JSONObject scheduleObj = socialMatchingArray.getJSONObject(i).getJSONObject("MatchingSchedule");
                        // Both country objects are optional. A missing one is printed and leaves
                        // that country as "".
                        String receiverCountry = "";
                        try {
                            JSONObject receiverCountryObj = socialMatchingArray.getJSONObject(i).getJSONObject("ReceiverCountry");
                            receiverCountry = receiverCountryObj.getString("name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String requesterCountry = "";
                        try {
                            JSONObject requesterCountryObj = socialMatchingArray.getJSONObject(i).getJSONObject("RequestorCountry");
                            requesterCountry = requesterCountryObj.getString("name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String id = matchMakingObj.getString("id");
                        // Social matching reads requestor and receiver ids instead of attendee_a
                        // and attendee_b, and it also stores the requestor message read below.
                        String requesterId = matchMakingObj.getString("requestor");
                        String requesterName = LocalUtil.getFullName(requesterObj.getString("salutation"), requesterObj.getString("first_name"), requesterObj.getString("middle_name"), requesterObj.getString("last_name"));
                        String requesterCompanyName = requesterObj.getString("company_name");
                        String requesterPosition = requesterObj.getString("position");
                        String requesterPhoto = requesterObj.getString("photo");
                        String requestMessage = matchMakingObj.getString("requestor_msg");
                        String receiverId = matchMakingObj.getString("receiver");
                        String receiverName = LocalUtil.getFullName(receiverObj.getString("salutation"), receiverObj.getString("first_name"), receiverObj.getString("middle_name"), receiverObj.getString("last_name"));
                        String receiverCompanyName = receiverObj.getString("company_name");
                        String receiverPosition = receiverObj.getString("position");
                        String receiverPhoto = receiverObj.getString("photo");
                        String scheduleId = scheduleObj.getString("id");
                        // slotDate keeps the first ten characters of slot_date_time, which is the
                        // date part when the value starts with a yyyy-MM-dd date. slotTime keeps
                        // the full value. A value shorter than ten characters throws
                        // StringIndexOutOfBoundsException, which ends this section like a
                        // JSONException.
                        String slotDate = scheduleObj.getString("slot_date_time").substring(0, 10);
                        String slotTime = scheduleObj.getString("slot_date_time");
                        String matchingStatus = matchMakingObj.getString("status");
                        String requestTime = matchMakingObj.getString("request_date_time");
                        // The row is matched on attendee id plus matching id. The requester's
                        // first and last names are passed again as separate values beside the
                        // built full name.
                        Cursor socialMatchingCursor = itineraryDBAdapter2.getSocialMatchingByAttendeeIdSocialMatchingId(attendeeId, id);
                        if (socialMatchingCursor.moveToFirst()) {
                            itineraryDBAdapter2.updateSocialMatchingRow(socialMatchingCursor.getLong(0), id, requesterId, requesterName, receiverId, receiverName, scheduleId, slotDate, slotTime, attendeeId, matchingStatus, requesterCompanyName, requesterPosition, requesterPhoto, requestMessage, receiverCompanyName, receiverPosition, receiverPhoto, requesterObj.getString("first_name"), requesterObj.getString("last_name"), receiverCountry, requesterCountry);
                        } else {
                            itineraryDBAdapter2.insertSocialMatchingRow(id, requesterId, requesterName, receiverId, receiverName, scheduleId, slotDate, slotTime, attendeeId, matchingStatus, requesterCompanyName, requesterPosition, requesterPhoto, requestMessage, receiverCompanyName, receiverPosition, receiverPhoto, requesterObj.getString("first_name"), requesterObj.getString("last_name"), receiverCountry, requesterCountry);
                        }
                        socialMatchingCursor.close();
                    }
                } catch (JSONException | StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else {
                requestResult = "store_failed";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            requestResult = "store_failed";
        }
        itineraryDBAdapter2.close();
        Intent storePollingIntent = new Intent(Constants.BROADCAST_ACTION_STORE_ITINERARY_INFO);
        storePollingIntent.putExtra(Constants.STORAGE_RESULT, requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(storePollingIntent);
    }

    /**
     * Upserts the matchmaking data for an event into attendee, appointment and time slot rows. The
     * arrays event_attendees, requestor, receiver and schedule_detail are read in that order, and
     * each must exist. A missing array ends the branch with store_failed and skips the arrays
     * after it, while a bad item inside an array is printed and skipped on its own.
     */
    private void storeMatchMakingInfo(Intent workIntent, Context mContext) {
        MatchAttendeeDBAdapter matchAttendeeDBAdapter = new MatchAttendeeDBAdapter(mContext);
        matchAttendeeDBAdapter.open();
        String matchMakingAttendeeInfo = LocalVariable.matchMakingInfo;
        String eventId = workIntent.getStringExtra("com.quaverix.event.selectedEventId");
        requestResult = "store_success";
        Cursor matchMakingCursor = matchAttendeeDBAdapter.getMatchAttendeeRowByEventId(eventId);

        try {
            JSONObject resultObj = new JSONObject(matchMakingAttendeeInfo);
            if (resultObj.getString("code").equals("200")) {
                JSONObject data = resultObj.getJSONObject("data");

                JSONArray attendeesArray = data.getJSONArray("event_attendees");
                for (int i = 0; i < attendeesArray.length(); i++) {
                    try {
                        JSONObject attendeeObj = attendeesArray.getJSONObject(i);
                        // Attendees are matched on attendee id only, so the stored event id
                        // becomes that of the latest sync that listed the attendee.
                        Cursor attendeeCursor = matchAttendeeDBAdapter.getMatchAttendeeRowByAttendeeId(attendeeObj.getString("id"));
                        if (attendeeCursor.moveToFirst()) {
                            matchAttendeeDBAdapter.updateMatchAttendeeRow(attendeeCursor.getLong(0), attendeeObj.getString("id"), eventId, attendeeObj.getString("salutation"), attendeeObj.getString("first_name"), attendeeObj.getString("middle_name"), attendeeObj.getString("last_name"), attendeeObj.getString("company_name"), attendeeObj.getString("position"), attendeeObj.getString("email"), attendeeObj.getString("work_number"), attendeeObj.getString("mobile_number"), attendeeObj.getString("receive_request_in_social_matching"), attendeeObj.getString("photo"));
                        } else {
                            matchAttendeeDBAdapter.insertMatchAttendeeRow(attendeeObj.getString("id"), eventId, attendeeObj.getString("salutation"), attendeeObj.getString("first_name"), attendeeObj.getString("middle_name"), attendeeObj.getString("last_name"), attendeeObj.getString("company_name"), attendeeObj.getString("position"), attendeeObj.getString("email"), attendeeObj.getString("work_number"), attendeeObj.getString("mobile_number"), attendeeObj.getString("receive_request_in_social_matching"), attendeeObj.getString("photo"));
                        }
                        attendeeCursor.close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Requester entries store attendee_b and receiver entries store attendee_a, each
                // tagged with the literal role "requester" or "receiver". Both loops look up
                // appointments by the same id. An id present in both arrays therefore keeps one
                // row, holding the receiver values, because that loop runs second.
                JSONArray requesterArray = data.getJSONArray("requestor");
                for (int i = 0; i < requesterArray.length(); i++) {
                    try {
                        JSONObject requesterObj = requesterArray.getJSONObject(i);
                        Cursor requesterCursor = matchAttendeeDBAdapter.getMatchAppointmentRowByAppointmentId(requesterObj.getString("id"));
                        if (requesterCursor.moveToFirst()) {
                            matchAttendeeDBAdapter.updateMatchAppointmentRow(requesterCursor.getLong(0), requesterObj.getString("id"), requesterObj.getString("attendee_b"), requesterObj.getString("type"), requesterObj.getString("status"), requesterObj.getString("event_business_matching_schedule_id"), "requester");
                        } else {
                            matchAttendeeDBAdapter.insertMatchAppointmentRow(requesterObj.getString("id"), requesterObj.getString("attendee_b"), requesterObj.getString("type"), requesterObj.getString("status"), requesterObj.getString("event_business_matching_schedule_id"), "requester");
                        }
                        requesterCursor.close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                JSONArray receiverArray = data.getJSONArray("receiver");
                for (int i = 0; i < receiverArray.length(); i++) {
                    try {
                        JSONObject receiverObj = receiverArray.getJSONObject(i);
                        Cursor receiverCursor = matchAttendeeDBAdapter.getMatchAppointmentRowByAppointmentId(receiverObj.getString("id"));
                        if (receiverCursor.moveToFirst()) {
                            matchAttendeeDBAdapter.updateMatchAppointmentRow(receiverCursor.getLong(0), receiverObj.getString("id"), receiverObj.getString("attendee_a"), receiverObj.getString("type"), receiverObj.getString("status"), receiverObj.getString("event_business_matching_schedule_id"), "receiver");
                        } else {
                            matchAttendeeDBAdapter.insertMatchAppointmentRow(receiverObj.getString("id"), receiverObj.getString("attendee_a"), receiverObj.getString("type"), receiverObj.getString("status"), receiverObj.getString("event_business_matching_schedule_id"), "receiver");
                        }
                        receiverCursor.close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Time slots are matched on slot id and keep the event id given in each slot, not
                // the one from the intent.
                JSONArray timeSlotArray = data.getJSONArray("schedule_detail");
                for (int i = 0; i < timeSlotArray.length(); i++) {
                    try {
                        JSONObject timeSlotObj = timeSlotArray.getJSONObject(i);
                        Cursor timeSlotCursor = matchAttendeeDBAdapter.getMatchTimeSlotRowBySlotId(timeSlotObj.getString("id"));
                        if (timeSlotCursor.moveToFirst()) {
                            matchAttendeeDBAdapter.updateMatchTimeSlotRow(timeSlotCursor.getLong(0), timeSlotObj.getString("id"), timeSlotObj.getString("event_id"), timeSlotObj.getString("date"), timeSlotObj.getString("start_time"), timeSlotObj.getString("end_time"), timeSlotObj.getString("description"), timeSlotObj.getString("status"));
                        } else {
                            matchAttendeeDBAdapter.insertMatchTimeSlotRow(timeSlotObj.getString("id"), timeSlotObj.getString("event_id"), timeSlotObj.getString("date"), timeSlotObj.getString("start_time"), timeSlotObj.getString("end_time"), timeSlotObj.getString("description"), timeSlotObj.getString("status"));
                        }
                        timeSlotCursor.close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                requestResult = "store_failed";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            requestResult = "store_failed";
        }
        matchMakingCursor.close();
        matchAttendeeDBAdapter.close();
        Intent storePollingIntent = new Intent(Constants.BROADCAST_ACTION_STORE_MATCH_MAKING_ATTENDEES_INFO);
        storePollingIntent.putExtra(Constants.STORAGE_RESULT, requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(storePollingIntent);
    }

    /**
     * Scans the cursor from its first row for a row whose column 1 equals booth_id, and returns
     * that row's column 0 as an int. It returns -1 when the cursor is empty or nothing matches.
     * The cursor is moved but not closed, so the caller still owns it. A null in column 1 makes
     * equals throw NullPointerException.
     */
    private int checkBooth(Cursor cursor, String booth_id) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(booth_id)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Uses the same scan as the other cursor helpers: the first row whose column 1 equals
     * itineraryId gives its column 0, otherwise -1. It is public and static, so it works with any
     * cursor whose key is in column 0 and whose id is in column 1.
     */
    public static int checkItinerary(Cursor cursor, String itineraryId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(itineraryId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * All three of columns 1, 2 and 4 must match. Attendee "7" with item "55" in module "2"
     * matches only a row holding exactly those values there, so the same item id under another
     * module counts as a different row.
     */
    private int checkMyItinerary(Cursor cursor, String attendeeId, String itemId, String itemTypeId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(attendeeId) && cursor.getString(2).equals(itemId) && cursor.getString(4).equals(itemTypeId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Unlike the cursor-scanning helpers, the helpers ending in 2 run one query per lookup. They
     * return column 0 of the first row as a long, or -1 when the query is empty, and close their
     * own cursor. Each call queries again, so rows inserted earlier in the same run are found.
     */
    private long checkAuthor2(AbstractDBAdapter db, String authorId) {
        long result = -1;
        Cursor cursor = db.getAuthorByAuthorId(authorId);
        if (cursor.moveToFirst()) {
            result = cursor.getLong(0);

        }
        cursor.close();
        return result;

    }

    /**
     * Returns column 0 of the first row found for this abstract id, or -1. When several rows
     * match, only the first counts.
     */
    private long checkAbstract2(AbstractDBAdapter db, String abstractId) {
        long result = -1;
        Cursor cursor = db.getAbstractByAbstractId(abstractId);
        if (cursor.moveToFirst()) {
            result = cursor.getLong(0);

        }
        cursor.close();
        return result;
    }

    /**
     * Looks up a custom field by its id alone, ignoring which abstract it belongs to, and returns
     * the first row's key or -1.
     */
    private long checkCustomField2(AbstractDBAdapter db, String customFieldId) {
        long result = -1;
        Cursor cursor = db.getAbstractCustomByCustomId(customFieldId);
        if (cursor.moveToFirst()) {
            result = cursor.getLong(0);

        }
        cursor.close();
        return result;
    }

    /**
     * Looks up an institution by id and returns the first row's key or -1. Institutions carry no
     * abstract or author id, so one row serves every author who lists it.
     */
    private long checkInstitution2(AbstractDBAdapter db, String institutionId) {
        long result = -1;
        Cursor cursor = db.getInstitutionById(institutionId);
        if (cursor.moveToFirst()) {
            result = cursor.getLong(0);

        }
        cursor.close();
        return result;
    }

    /**
     * Looks up the link by all three ids together, so the same institution under another author of
     * the same abstract is a separate link.
     */
    private long checkAbstractInstitution2(AbstractDBAdapter db, String abstractId, String authorId, String institutionId) {
        long result = -1;
        Cursor cursor = db.getAbsInsByAbstractAuthorInstitutionId(abstractId, authorId, institutionId);
        if (cursor.moveToFirst()) {
            result = cursor.getLong(0);

        }
        cursor.close();
        return result;
    }

    /**
     * The cursor-scan counterpart of checkAuthor2. It returns column 0 of the first row whose
     * column 1 equals authorId, otherwise -1, and leaves the cursor open for the caller.
     */
    private int checkAuthor(Cursor cursor, String authorId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(authorId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Returns the key of the first row whose column 1 equals abstractId, or -1. The cursor must
     * expose the id in column 1.
     */
    private int checkAbstract(Cursor cursor, String abstractId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(abstractId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Matches custom fields on column 1 only, so one field id shared by two abstracts resolves to
     * the first row scanned.
     */
    private int checkCustomField(Cursor cursor, String customFieldId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(customFieldId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Returns column 0 of the first row whose column 1 equals institutionId, or -1 for an empty
     * cursor or no match.
     */
    private int checkInstitution(Cursor cursor, String institutionId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(institutionId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Columns 1, 2 and 3 must equal the abstract, author and institution ids, and the first row
     * matching all three wins.
     */
    private int checkAbstractInstitution(Cursor cursor, String abstractId, String authorId, String institutionId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(abstractId) && cursor.getString(2).equals(authorId) && cursor.getString(3).equals(institutionId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Matches agendas on column 1 and returns the first matching row's column 0, or -1.
     */
    private int checkAgenda(Cursor cursor, String agendaId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(agendaId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * An agenda-event row matches only when column 1 holds the agenda id and column 2 holds the
     * event id. The same agenda under another event is therefore not found.
     */
    private int checkAgendaEvent(Cursor cursor, String agendaId, String selectedEventId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(agendaId) && cursor.getString(2).equals(selectedEventId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Scans for a session id in column 1 and returns that row's column 0, or -1 when absent.
     */
    private int checkSession(Cursor cursor, String sessionId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(sessionId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Column 1 must hold the session id and column 2 the agenda id. A session linked to a
     * different agenda returns -1.
     */
    private int checkSessionAgendaEvent(Cursor cursor, String sessionId, String SelectedAgendaId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(sessionId) && cursor.getString(2).equals(SelectedAgendaId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Compares column 1 as a long, to match the numeric speaker id read with getLong. Column 0 is
     * returned through getInt, as in the other cursor helpers, while the helpers ending in 2 read
     * it as a long.
     */
    private int checkSpeaker(Cursor cursor, long speakerId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getLong(1) == speakerId) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Both the numeric speaker id in column 1 and the event id text in column 2 must match before
     * the row key is returned.
     */
    private int checkSpeakerEvent(Cursor cursor, long speakerId, String selectedEventId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getLong(1) == speakerId && cursor.getString(2).equals(selectedEventId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Used against the full session cursor during the speaker sync. It matches column 1 against
     * the session id and returns column 0, or -1.
     */
    private int checkSessionSpeakerSession(Cursor cursor, String sessionId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(sessionId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * The column order here is session id in column 1 and speaker id in column 2. The speaker id
     * is compared first, as a long.
     */
    private int checkSessionSpeaker(Cursor cursor, String sessionId, long speakerId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getLong(2) == speakerId && cursor.getString(1).equals(sessionId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Returns the first row key whose column 1 equals exhibitorId, or -1.
     */
    private int checkExhibitor(Cursor cursor, String exhibitorId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(exhibitorId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Column 1 must hold the exhibitor id and column 2 the event id, so one exhibitor under two
     * events has two separate rows.
     */
    private int checkExhibitorEvent(Cursor cursor, String exhibitorId, String selectedEventId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(exhibitorId) && cursor.getString(2).equals(selectedEventId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * File ids sit in column 2 of this cursor, not column 1 as in most helpers. Column 0 of the
     * first match is returned, or -1.
     */
    private int checkSpeakerFile(Cursor cursor, String fileId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(2).equals(fileId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Public and static like checkItinerary. It returns the first row key whose column 1 equals
     * polling_id, or -1 when the cursor is empty or nothing matches.
     */
    public static int checkPolling(Cursor cursor, String polling_id) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(polling_id)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Joins the parts that are neither empty nor the text "null", with single spaces, in the order
     * salutation, first, middle, last. ("Dr", "A", "null", "B") gives "Dr A B". When the last name
     * is dropped the result ends with a space: ("", "A", "", "") gives "A ". All-empty parts give
     * "", and a null argument throws NullPointerException.
     */
    public static String getFullName(String Salutation, String FirstName, String MiddleName, String LastName) {
        String fullName = "";
        if (!Salutation.equals("") && !Salutation.equals("null")) {
            fullName += Salutation + " ";
        }
        if (!FirstName.equals("") && !FirstName.equals("null")) {
            fullName += FirstName + " ";
        }
        if (!MiddleName.equals("") && !MiddleName.equals("null")) {
            fullName += MiddleName + " ";
        }
        if (!LastName.equals("") && !LastName.equals("null")) {
            fullName += LastName;
        }
        return fullName;
    }

    /**
     * Holds the action strings for the result broadcasts and the extra key that carries
     * "store_success" or "store_failed". Listeners register with LocalBroadcastManager using these
     * actions.
     */
    public static final class Constants {
        public static final String BROADCAST_ACTION_STORE_AGENDA_LIST_INFO = "com.quaverix.event.STORE_AGENDA_LIST_INFO";
        public static final String BROADCAST_ACTION_STORE_SPEAKER_INFO = "com.quaverix.event.STORE_SPEAKER_INFO";
        public static final String BROADCAST_ACTION_STORE_AGENDA_INFO = "com.quaverix.event.STORE_AGENDA_INFO";
        public static final String BROADCAST_ACTION_STORE_EXHIBITOR_INFO = "com.quaverix.event.STORE_EXHIBITOR_INFO";
        public static final String BROADCAST_ACTION_STORE_ABSTRACT_INFO = "com.quaverix.event.STORE_ABSTRACT_INFO";
        /**
         * Holds the same string as BROADCAST_ACTION_STORE_ITINERARY_INFO, so a receiver registered
         * with either action gets every itinerary broadcast.
         */
        public static final String BROADCAST_ACTION_STORE_ITINERARY_INFO_NEW = "com.quaverix.event.STORE_ITINERARY_INFO";
        public static final String BROADCAST_ACTION_STORE_ITINERARY_INFO = "com.quaverix.event.STORE_ITINERARY_INFO";
        public static final String BROADCAST_ACTION_STORE_POLLING_INFO = "com.quaverix.event.STORE_POLLING_INFO";
        public static final String BROADCAST_ACTION_STORE_MATCH_MAKING_ATTENDEES_INFO = "com.quaverix.event.STORE_MATCH_MAKING_ATTENDEES_INFO";

        /**
         * Every broadcast from this service carries requestResult under this key.
         */
        public static final String STORAGE_RESULT = "quaverix.com.miceapp.STORAGE_RESULT";
    }
}
