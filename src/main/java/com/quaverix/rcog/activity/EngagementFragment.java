/*
 * Shows an event's engagements as an expandable list of groups and their surveys, fetched through
 * a background request whose reply comes back as a local broadcast. onCreate reads the event id
 * from the arguments, looks up the attendee id in the local event database and registers
 * ResponseReceiver. onStart asks HttpRequestService for the engagements, and the receiver parses
 * the JSON reply into engagement, survey, dependency and question objects before attactData fills
 * the static header list and child map and sets the adapter. Tapping a survey runs
 * CheckSurveyStatus, which either reports it finished or hands over to CheckDependency, which may
 * open EngagementDetailFragment.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.EventDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EngagementFragment extends Fragment {

    /**
     * Holds the only action ResponseReceiver handles. The receiver is registered in onCreate and
     * unregistered in onDestroy, so it stays active for the fragment's whole life, not just while
     * it is visible.
     */
    IntentFilter mGetEventEngagementIntentFilter;
    ResponseReceiver mResponseReceiver;
    private Context mContext;
    private Tracker mTracker;
    ProgressBar circularProgressView;
    ExpandableListView expandableListView;
    ExpandableListAdapter listAdapter;
    EventDBAdapter eventDB;
    /**
     * Static, so every instance shares these two collections, and each call to attactData replaces
     * them. The child map is keyed by engagementName: when two engagements have the same name, the
     * one put later replaces the other's survey list.
     */
    public static List<LocalVariable.EngagementObj> listDataHeader;
    public static HashMap<String, List<LocalVariable.EngagementSurveyObj>> listDataChild;
    private static final String textImageBlock = "textimageblock";
    TextView textViewEmptyEngagement;
    String selectedEventId;
    String selectedEventAttendeeId;
    /**
     * Filled by ResponseReceiver. During parsing, the survey, dependency and question lists below
     * are pointed at a fresh list for each engagement or survey. After a reply they hold only the
     * last item's entries, and the full tree is reachable only through engagementObjs.
     */
    ArrayList<LocalVariable.EngagementObj> engagementObjs = new ArrayList<>();
    ArrayList<LocalVariable.EngagementSurveyObj> engagementSurveyObjs = new ArrayList<>();
    ArrayList<LocalVariable.EngagementDependencyObj> engagementDependencyObjs = new ArrayList<>();
    ArrayList<LocalVariable.EngagementSurveyQuestionObj> engagementSurveyQuestionObjs = new ArrayList<>();

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // getArguments() must be non-null, because the event id is read from it with no fallback.
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");
        // Gives an empty string when the database has no row for the event, and getEventEngagement
        // then sends no request.
        selectedEventAttendeeId = getAttendeeId(selectedEventId);

        mGetEventEngagementIntentFilter = new IntentFilter("com.miceappps.event.GET_EVENT_ENGAGEMENT");
        mResponseReceiver = new ResponseReceiver();
        // Registered on the application context, and onDestroy unregisters it through the same
        // context.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetEventEngagementIntentFilter);

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.engagement_fragment, container, false);
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.exhibitor_expandable_listview);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                CheckSurveyStatus(groupPosition,childPosition);
                return false;
            }
        });
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        circularProgressView = (ProgressBar) rootView.findViewById(R.id.engagement_progress_view);
        // Skips tinting when themeColor is the literal string "null". Any other value must be a
        // color string that Color.parseColor accepts, or it throws IllegalArgumentException.
        if(!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }
        // Only attactData hides the spinner. If no request is sent, because there is no attendee
        // id or no network, nothing hides it.
        circularProgressView.setVisibility(View.VISIBLE);
        textViewEmptyEngagement = (TextView) rootView.findViewById(R.id.empty_engagement_list);
        // The message is formatted with EventDetailActivity.engagementPos. attactData makes it
        // visible only when a reply yields no engagements.
        String message = getString(R.string.empty_general_message,EventDetailActivity.engagementPos);
        textViewEmptyEngagement.setText(message);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The request goes out on every start, not just the first. Coming back to this fragment
        // fetches the engagements again and rebuilds the list.
        getEventEngagement(selectedEventId,selectedEventAttendeeId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // One screen-view hit is sent on every resume.
        mTracker.setScreenName("EngagementFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Opens its own connection through the eventDB field and closes it before returning. The
     * attendee id is taken from the first row found for the event, or "" when there is none.
     */
    private String getAttendeeId(String selectedEventId) {
        String attendeeId = "";
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        // Retrieve info for selected event
        Cursor attendeeCursor = eventDB.getRowByEventId(selectedEventId);
        if(attendeeCursor.moveToFirst()){
            // The column is read by position 10, so the result depends on the column order of the
            // cursor that getRowByEventId returns.
            attendeeId = attendeeCursor.getString(10);
        }
        attendeeCursor.close();
        eventDB.close();
        return attendeeId;
    }

    /**
     * The reply does not come back here. HttpRequestService is expected to broadcast it with the
     * action registered in onCreate, where ResponseReceiver parses it. An empty attendee id sends
     * nothing and shows nothing.
     */
    private void getEventEngagement(String selectedEventId,String selectedEventAttendeeId) {
        if(!selectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent eventEngagementRequestIntent = new Intent(mContext, HttpRequestService.class);
                eventEngagementRequestIntent.setAction("get_event_engagements");
                eventEngagementRequestIntent.putExtra("event_id", selectedEventId);
                eventEngagementRequestIntent.putExtra("event_attendee_id", selectedEventAttendeeId);
                mContext.startService(eventEngagementRequestIntent);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides the spinner, then rebuilds the shared header list and child map from engagementObjs.
     * The header list becomes the same list object as engagementObjs, while each child list is a
     * new list filled from that engagement's surveys.
     */
    private void attactData() {
        circularProgressView.setVisibility(View.GONE);

        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        if(engagementObjs.size() > 0) {
            listDataHeader = engagementObjs;

            for(int i = 0;i<engagementObjs.size();i++) {
                List<LocalVariable.EngagementSurveyObj> listData = new ArrayList<>();
                for(int j = 0 ; j < engagementObjs.get(i).engagementSurveyObjs.size();j++) {
                    listData.add(engagementObjs.get(i).engagementSurveyObjs.get(j));
                }
                // Group lookups in CheckSurveyStatus and CheckDependency go through this name key,
                // so the child shown for a group is whatever list was last put under its name.
                listDataChild.put(engagementObjs.get(i).engagementName,listData);
            }

            listAdapter = new EngagementExpandableListAdapter(mContext, listDataHeader, listDataChild);
            // setting list adapter
            expandableListView.setAdapter(listAdapter);
        } else {
            // Clearing the adapter removes any list from an earlier reply before the empty message
            // is shown.
            listAdapter = null;
            expandableListView.setAdapter(listAdapter);
            textViewEmptyEngagement.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A survey with no dependencies opens at once. Otherwise each dependency id is searched across
     * all engagements, and each incomplete match shows a toast. The detail opens once, when a
     * match was complete and none was incomplete. A dependency id that matches no survey does
     * nothing.
     */
    private void CheckDependency(int groupPosition, int childPosition) {
        String groupTitle = listDataHeader.get(groupPosition).engagementName;
        List<LocalVariable.EngagementSurveyObj> engagementSurveyList = listDataChild.get(groupTitle);
        LocalVariable.EngagementSurveyObj engagementSurveyObj = engagementSurveyList.get(childPosition);

        if(engagementSurveyObj.engagementDependencyObjs.size() > 0) {
            boolean dependencyFinished = false, dependencyUnfinished = false;
            for (int i = 0; i < engagementSurveyObj.engagementDependencyObjs.size(); i++) {
                String dependencyId = engagementSurveyObj.engagementDependencyObjs.get(i).dependencyId;
                for(int j = 0; j<engagementObjs.size();j++) {
                    for(int k = 0; k<engagementObjs.get(j).engagementSurveyObjs.size();k++) {
                        // The search covers every survey of every engagement, not only the tapped
                        // group. A survey id found in several places is checked, and may raise a
                        // toast, once for each place.
                        if(engagementObjs.get(j).engagementSurveyObjs.get(k).surveyId.equals(dependencyId)) {
                            if(checkQuestionAnswer(engagementObjs.get(j).engagementSurveyObjs.get(k).engagementSurveyQuestionObjs)) {
                                dependencyFinished = true;
                            } else {
                                dependencyUnfinished = true;
                                Toast.makeText(mContext,"please finish this survey first: " + engagementObjs.get(j).engagementSurveyObjs.get(k).surveyTitle,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
            // Example: the tapped survey depends on A, whose compulsory questions are all
            // answered, and on B, which has one compulsory answer still "null". Both flags end up
            // true, a toast names B, and the detail does not open.
            if(dependencyFinished && !dependencyUnfinished) {
                StartEngagementDetailFragment(engagementSurveyObj);
            }
        } else {
            StartEngagementDetailFragment(engagementSurveyObj);
        }
    }

    /**
     * Returns false as soon as a question has questionCompulsory exactly "true" and questionAnswer
     * exactly "null"; otherwise it returns true, including for an empty list. Unlike
     * CheckSurveyStatus, it gives textimageblock questions no special handling.
     */
    private boolean checkQuestionAnswer(ArrayList<LocalVariable.EngagementSurveyQuestionObj> engagementSurveyQuestionObjs) {
        boolean answerFinished = true;
        for(int i = 0; i<engagementSurveyQuestionObjs.size();i++) {
            LocalVariable.EngagementSurveyQuestionObj engagementSurveyQuestionObj = engagementSurveyQuestionObjs.get(i);
            if(engagementSurveyQuestionObj.questionCompulsory.equals("true") && engagementSurveyQuestionObj.questionAnswer.equals("null")) {
                answerFinished = false;
                break;
            }
        }
        return answerFinished;
    }

    /**
     * Decides whether the tapped survey is complete. A textimageblock question counts as done when
     * its answer JSON has as many keys as its options JSON. Any other question counts as not done
     * when it is compulsory and its answer is "null". A complete survey only shows a toast; an
     * incomplete one goes to CheckDependency.
     */
    private void CheckSurveyStatus(int groupPosition,int childPosition) {
        boolean answerFinished = true;
        // Declared outside the loop, so when parsing fails the object from the previous
        // textimageblock question is kept, or the empty object if there was none. Example: an
        // answer of "null" does not parse as an object, so answerObj keeps length 0, and against 3
        // options it marks the survey unfinished.
        JSONObject optionObj = new JSONObject();
        JSONObject answerObj = new JSONObject();
        String groupTitle = listDataHeader.get(groupPosition).engagementName;
        List<LocalVariable.EngagementSurveyObj> engagementSurveyList = listDataChild.get(groupTitle);
        LocalVariable.EngagementSurveyObj engagementSurveyObj = engagementSurveyList.get(childPosition);

        for(int i = 0; i<engagementSurveyObj.engagementSurveyQuestionObjs.size();i++) {
            if(engagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionType.equals(textImageBlock)) {
                try {
                    optionObj= new JSONObject(engagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionOptions);
                } catch(JSONException e) {
                    e.printStackTrace();
                }
                try {
                    answerObj= new JSONObject(engagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionAnswer);
                } catch(JSONException e) {
                    e.printStackTrace();
                }

                // Only the counts are compared, not the keys. Options {"a":..,"b":..} with an
                // answer of two keys gives 2 == 2, so the loop moves on to the next question.
                if(answerObj.length() == optionObj.length()) {
                    continue;
                } else {
                    answerFinished = false;
                    break;
                }

            } else {
                if(engagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionAnswer.equals("null") && engagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionCompulsory.equals("true")) {
                    answerFinished = false;
                    break;
                }
            }
        }

        // A survey with no questions never clears the flag, so it counts as finished and never
        // reaches CheckDependency.
        if(answerFinished) {
            Toast.makeText(mContext,mContext.getString(R.string.task_finished),Toast.LENGTH_SHORT).show();
        } else {
            CheckDependency(groupPosition, childPosition);
        }
    }

    /**
     * Passes the survey object as a Serializable together with the attendee id, then replaces the
     * activity's detail container. addToBackStack means Back returns to this fragment, and its
     * onStart then fetches again.
     */
    private void StartEngagementDetailFragment (LocalVariable.EngagementSurveyObj engagementSurveyObj) {
        Fragment engagementDetailFragment = new EngagementDetailFragment();
        Bundle argsForEngagementDetail = new Bundle();
        argsForEngagementDetail.putSerializable("selectedEngagementSurveyObj", engagementSurveyObj);
        argsForEngagementDetail.putString("com.quaverix.event.selectedAttendeeId", selectedEventAttendeeId);
        engagementDetailFragment.setArguments(argsForEngagementDetail);
        getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, engagementDetailFragment).addToBackStack(null).commit();
    }

    /**
     * Rebuilds the options JSON text with its entries ordered by each option's optionOrder string.
     * The map from option object back to key works through JSONObject's identity equality. The
     * order is a string comparison, so "10" sorts before "2", and a missing optionOrder makes the
     * comparison 0.
     */
    private String sortOption(String option) {
        HashMap<JSONObject,String> objectsString = new HashMap<>();
        ArrayList<JSONObject> engagementOptionObjs = new ArrayList<>();
        JSONObject optionObjs;
        String keyString = "";
        try {
            optionObjs = new JSONObject(option);
            Iterator<String> iterOption = optionObjs.keys();
            while (iterOption.hasNext()) {
                keyString = iterOption.next();
                // Stops at the first value that is not an object, because the exception ends the
                // loop. Entries read before it are kept, and the rest are left out of the result.
                objectsString.put(optionObjs.getJSONObject(keyString),keyString);
                engagementOptionObjs.add(optionObjs.getJSONObject(keyString));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Collections.sort(engagementOptionObjs, new Comparator<JSONObject>()
        {
            public int compare(JSONObject lhs, JSONObject rhs )
            {
                int compare = 0;
                try {
                    // Example: {"x":{"optionOrder":"2"},"y":{"optionOrder":"1"}} comes out as
                    // {"y":{"optionOrder":"1"},"x":{"optionOrder":"2"}}.
                    compare = lhs.getString("optionOrder").compareTo(rhs.getString("optionOrder"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return compare;
            }
        });
        String finalDataString = "{";
        for(int i = 0 ; i < engagementOptionObjs.size();i++) {
            keyString = objectsString.get(engagementOptionObjs.get(i));
            // Keys are written back as read, with no escaping, between quotes.
            finalDataString = finalDataString + "\"" + keyString + "\":";
            finalDataString = finalDataString + engagementOptionObjs.get(i).toString() + ",";
        }
        // Drops the trailing comma. With no entries it drops the opening brace instead, leaving
        // "}" of length 1, and the check below then returns the input unchanged, for example for
        // "{}".
        finalDataString = finalDataString.substring(0,finalDataString.length()-1);
        finalDataString = finalDataString + "}";
        if(finalDataString.length()==1) {
            finalDataString = option;
        }
        return finalDataString;
    }

    /**
     * Parses the service reply only when its code is "200". Any other code, or a parse failure,
     * still reaches attactData, which then redraws from whatever engagementObjs already holds.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // get event engagement
            if (intent.getAction().equals("com.miceappps.event.GET_EVENT_ENGAGEMENT")) {
                // get the reply from service.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // using JSONObject to parse the result
                JSONObject resultObj;
                try {
                    resultObj = new JSONObject(result);
                    if (resultObj.getString("code").equals("200")) {
                        // Reset only on a 200 reply, so a successful reply replaces the earlier
                        // data instead of adding to it.
                        engagementObjs = new ArrayList<>();
                        engagementSurveyObjs = new ArrayList<>();
                        engagementDependencyObjs = new ArrayList<>();
                        engagementSurveyQuestionObjs = new ArrayList<>();

                        try {
                            JSONObject dataObj = resultObj.getJSONObject("data");
                            Iterator<String> iter = dataObj.keys();
                            String engagementId;
                            // Each level is parsed inside its own try, so a malformed engagement,
                            // survey, dependency or question is skipped alone. For example, a
                            // survey with no surveyType is dropped while its siblings are still
                            // added.
                            while (iter.hasNext()) {
                                engagementId = iter.next();
                                // A new list for each engagement, so each EngagementObj keeps its
                                // own surveys.
                                engagementSurveyObjs = new ArrayList<>();
                                try {
                                    JSONObject engagementObj = dataObj.getJSONObject(engagementId);
                                    String engagementName = engagementObj.getString("engagementName");
                                    String engagementDescription = engagementObj.getString("engagementDescription");

                                    try {
                                        JSONObject surveyObjs = engagementObj.getJSONObject("surveys");
                                        Iterator<String> iterSurvey = surveyObjs.keys();
                                        String surveyId;
                                        while (iterSurvey.hasNext()) {
                                            surveyId = iterSurvey.next();
                                            // Fresh lists for each survey, so each
                                            // EngagementSurveyObj keeps only its own dependencies
                                            // and questions.
                                            engagementDependencyObjs = new ArrayList<>();
                                            engagementSurveyQuestionObjs = new ArrayList<>();
                                            try {
                                                JSONObject surveyObj = surveyObjs.getJSONObject(surveyId);
                                                String surveyOrder = surveyObj.getString("surveyOrder");
                                                String surveyTitle = surveyObj.getString("surveyTitle");
                                                String surveyDescription = surveyObj.getString("surveyDescription");
                                                String surveyType = surveyObj.getString("surveyType");

                                                try {
                                                    // A survey with no "dependency" object keeps an
                                                    // empty dependency list, so CheckDependency opens it
                                                    // directly.
                                                    JSONObject surveyDependencies = surveyObj.getJSONObject("dependency");
                                                    Iterator<String> iterSurveyDependancy = surveyDependencies.keys();
                                                    String dependencyId;
                                                    while (iterSurveyDependancy.hasNext()) {
                                                        dependencyId = iterSurveyDependancy.next();
                                                        try {
                                                            JSONObject surveyDependency = surveyDependencies.getJSONObject(dependencyId);
                                                            String dependSurveyTitle = surveyDependency.getString("dependSurveyTitle");
                                                            String dependSurveyDescription = surveyDependency.getString("dependSurveyDescription");
                                                            engagementDependencyObjs.add(new LocalVariable.EngagementDependencyObj(surveyId, dependencyId, dependSurveyTitle, dependSurveyDescription));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    JSONObject surveyQuestionObjs = surveyObj.getJSONObject("questions");
                                                    Iterator<String> iterQuestion = surveyQuestionObjs.keys();
                                                    String questionId;
                                                    while (iterQuestion.hasNext()) {
                                                        questionId = iterQuestion.next();
                                                        try {
                                                            JSONObject surveyQuestionObj = surveyQuestionObjs.getJSONObject(questionId);
                                                            String questionType = surveyQuestionObj.getString("questionType");
                                                            String questionTitle = surveyQuestionObj.getString("questionTitle");
                                                            String questionCompulsory = surveyQuestionObj.getString("questionCompulsory");
                                                            String questionOrder = surveyQuestionObj.getString("questionOrder");
                                                            // options must be a JSON object. It is stored as
                                                            // text, reordered by sortOption.
                                                            String questionOption = surveyQuestionObj.getJSONObject("options").toString();
                                                            questionOption = sortOption(questionOption);
                                                            // With org.json, getString returns a JSON null
                                                            // answer as the text "null", which is the value both
                                                            // completion checks test for.
                                                            String questionAnswer = surveyQuestionObj.getString("answers");
                                                            engagementSurveyQuestionObjs.add(new LocalVariable.EngagementSurveyQuestionObj(surveyId, questionId, questionType,questionTitle, questionCompulsory, questionOrder, questionOption, questionAnswer));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // This sort runs before the current survey is added,
                                                // so it does not decide the final order.
                                                Collections.sort(engagementSurveyObjs, new LocalVariable.EngagementSurveyObj.ComparesurveyOrderStamp(false));
                                                engagementSurveyObjs.add(new LocalVariable.EngagementSurveyObj(engagementId,surveyId, surveyOrder, surveyTitle, surveyDescription, surveyType, engagementDependencyObjs,engagementSurveyQuestionObjs));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Sorts again after all surveys of the engagement are added,
                                    // so this sort sets the order the list shows.
                                    Collections.sort(engagementSurveyObjs, new LocalVariable.EngagementSurveyObj.ComparesurveyOrderStamp(false));
                                    engagementObjs.add(new LocalVariable.EngagementObj(engagementId, engagementName, engagementDescription, engagementSurveyObjs));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs for every broadcast of this action, including non-200 replies and parse
                // errors, so the spinner is hidden either way.
                attactData();
            }
        }
    }
}
