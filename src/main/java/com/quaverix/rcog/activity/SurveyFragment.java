/*
 * Loads a survey for the selected event through HttpRequestService, draws its questions as cards,
 * and sends the chosen answers back. onCreate reads the survey type and id from the fragment
 * arguments and the event id from shared preferences, registers one receiver for both the fetch
 * and submit broadcasts, and opens the event database. onCreateView looks up the attendee id and
 * starts the fetch. The receiver turns the reply into a title card plus one card per checkbox,
 * radio or one-line-text question, recording each in surveyQuestionObjs. The submit button walks
 * that list, finds each answer view by its tag and posts one JSON string of answers; a successful
 * reply pops the fragment off the back stack.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.scalified.fab.ActionButton;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the receiver registration and the open database from onCreate to onDestroy, while
 * onCreateView rebuilds the view tree and starts each fetch.
 */
public class SurveyFragment extends Fragment {
    /**
     * Comes from shared preferences with "" as the default, and is used both for the database
     * lookup and for the fetch request.
     */
    private String selectedEventId;
    /**
     * Filled in onCreateView from column index 10 of the event row and sent with every submission.
     */
    private String selectedEventAttendeeId;

    Context mContext;
    ProgressBar surveyProgressView;
    TextView textViewEmptySurveyList;
    LinearLayout surveyMainLayout;
    ActionButton submitButton;
    EventDBAdapter eventDB;
    /**
     * Running answer number shared by the three result readers; it supplies the keys inside each
     * answer object and is only set here, so a second submit continues counting from where the
     * first stopped.
     */
    private int ansNumber = 0;

    /**
     * Stays null until the first GET_SURVEY broadcast; holds only the rendered question types, in
     * reply order, and is what getSurveyResult iterates.
     */
    private ArrayList<LocalVariable.surveyQuestionObj> surveyQuestionObjs;
    /**
     * A single receiver serves both filters and branches on the intent action.
     */
    ResponseReceiver mResponseReceiver;
    IntentFilter mStatusIntentFilter;
    IntentFilter mSubmitIntentFilter;

    /**
     * Keys read from each element of the reply's question array.
     */
    private final String questionTitle = "title";
    private final String questionType = "type";
    private final String questionId = "id";
    private final String questionPlaceHolder = "place_holder";
    private final String questionOptions = "options";

    /**
     * Only checkbox, radiobutton and 1linetext have cases in the switches below; questions of any
     * other type are neither drawn nor submitted.
     */
    private final String questionTypeCheckBox = "checkbox";
    private final String questionTypeRadioButton = "radiobutton";
    private final String questionType1LineText = "1linetext";
    private final String questionTypeParagraph = "paragraph";
    private final String questionTypeNumber = "number";
    private final String questionTypeRadioButtonWithTextImage = "textimageblockwithradiobutton";
    private final String questionTypeTextImageBlock = "textimageblock";

    private final boolean resultSelected = true;
    private final boolean resultUnselected = false;

    private String selectedSurveyType, selectedTypeId;

    /**
     * Receivers are registered here rather than in onCreateView so they stay until onDestroy; the
     * database is opened here because onCreateView queries it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        selectedSurveyType = args.getString("action_type");
        selectedTypeId = args.getString("com.quaverix.event.selectedTypeId");
        // The same string resource serves as both the preferences file name and the key within it.
        SharedPreferences sharedPref = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = sharedPref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");
        mStatusIntentFilter = new IntentFilter("quaverix.com.miceapp.GET_SURVEY");
        mSubmitIntentFilter = new IntentFilter("quaverix.com.miceapp.SUBMIT_SURVEY");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        // Registering the same receiver for two filters is undone by the single unregisterReceiver
        // call in onDestroy, which drops every filter for that receiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mSubmitIntentFilter);
        openDB();
    }

    /**
     * Builds the static shell, keeps the submit button hidden until a survey arrives, shows the
     * progress spinner and starts the fetch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.survey_fragment, container, false);
        surveyMainLayout = (LinearLayout) rootView.findViewById(R.id.survey_main_layout);
        submitButton = (ActionButton) rootView.findViewById(R.id.button_survey_send);
        submitButton.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_500));
        submitButton.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_900));
        submitButton.setImageResource(R.drawable.survey_submit);
        // Only a 200 fetch reply shows the button, so surveyQuestionObjs is already built whenever
        // getSurveyResult can run.
        submitButton.hide();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rootView is captured so that findViewWithTag searches every card added under the
                // main layout.
                getSurveyResult(rootView);
            }
        });
        // The attendee id is read at column index 10 of the event row, and the cursor is closed at
        // once.
        Cursor eventRow = eventDB.getRowByEventId(selectedEventId);
        selectedEventAttendeeId = eventRow.getString(10);
        eventRow.close();
        surveyProgressView = (ProgressBar) rootView.findViewById(R.id.survey_progress_view);
        // themeColor is compared with the text "null"; any other value goes to Color.parseColor,
        // which throws IllegalArgumentException on text it cannot parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            surveyProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            surveyProgressView.getIndeterminateDrawable().setColorFilter
                    (ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        }
        surveyProgressView.setVisibility(View.VISIBLE);
        textViewEmptySurveyList = (TextView) rootView.findViewById(R.id.empty_survey_list_tv);
        textViewEmptySurveyList.setText(mContext.getString(R.string.empty_survey_list));
        // The fetch starts last because the receiver uses the progress bar, empty-list text and
        // main layout found above.
        getSurvey();
        return rootView;
    }

    private void openDB() {
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

    private void closeDB() {
        eventDB.close();
    }

    /**
     * Removes both broadcast registrations and closes the database opened in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
        closeDB();
    }

    /**
     * Sends the event id and survey type to HttpRequestService; the reply is handled by
     * ResponseReceiver under the GET_SURVEY action.
     */
    private void getSurvey() {
        Intent mGetSurveyIntent = new Intent(mContext, HttpRequestService.class);
        mGetSurveyIntent.setAction("com.quaverix.event.get_survey_request");
        mGetSurveyIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mGetSurveyIntent.putExtra("com.quaverix.event.typeOfSurvey", selectedSurveyType);
        mContext.startService(mGetSurveyIntent);
    }

    /**
     * The parameters shadow the fields of the same name; the caller passes those fields, plus the
     * survey id from the arguments as typeId.
     */
    private void submitSurvey(String questionResult, String selectedSurveyType, String selectedEventAttendeeId, String typeId) {
        Intent mSubmitSurveyIntent = new Intent(mContext, HttpRequestService.class);
        mSubmitSurveyIntent.setAction("submit_event_survey");
        mSubmitSurveyIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedEventAttendeeId);
        mSubmitSurveyIntent.putExtra("com.quaverix.event.typeOfSurvey", selectedSurveyType);
        mSubmitSurveyIntent.putExtra("com.quaverix.event.selectedSurveyId", typeId);
        mSubmitSurveyIntent.putExtra("com.quaverix.event.selectedSurveyResult", questionResult);
        mContext.startService(mSubmitSurveyIntent);
    }


    private CardView createCardView() {
        CardView cardView = new CardView(getActivity());
        cardView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cardView.setUseCompatPadding(true);
        return cardView;
    }

    /**
     * Grey body text with a 5 pixel bottom margin, used for the survey description.
     */
    private TextView createTextView(String text) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 5);
        textView.setLayoutParams(lp);
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        return textView;
    }

    /**
     * Bold black text with a 10 pixel bottom margin, used for the survey title and each question
     * title.
     */
    private TextView createTitleTextView(String title) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 10);
        textView.setLayoutParams(lp);
        textView.setText(title);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        textView.setTypeface(null, Typeface.BOLD);
        return textView;
    }

    /**
     * Vertical container with 5 pixel padding that holds a card's title and inputs.
     */
    private LinearLayout createLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(5, 5, 5, 5);
        return linearLayout;
    }

    /**
     * The tag questionId_pos is the only link between this box and getQuestionResultCheckBox,
     * which rebuilds the same tag to find it; for question "7" the first option gets "7_0". The
     * text turns green while checked and grey when cleared.
     */
    private CheckBox createCheckBox(String options, final int pos, String questionId) {
        final CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(options);
        checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                } else {
                    checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                }
            }
        });
        checkBox.setTag(questionId + "_" + pos);
        return checkBox;
    }

    /**
     * Uses the same questionId_pos tag scheme as createCheckBox, read back by
     * getQuestionResultRadioBox.
     */
    private RadioButton createRadioBox(String options, final int pos, String questionId) {
        final RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setText(options);
        radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                } else {
                    radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                }
            }
        });
        radioButton.setTag(questionId + "_" + pos);
        return radioButton;
    }

    /**
     * The tag is the bare question id with no position suffix, which is the form
     * getQuestionResult1LineText looks up; input is capped at three visible lines.
     */
    private EditText createEditText(String mQuestionId, String mQuestionPlaceHolder) {
        EditText editText = new EditText(getActivity());
        editText.setMaxLines(3);
        // No hint is set when the placeholder is empty or is the text "null".
        if (!mQuestionPlaceHolder.equals("null") && !mQuestionPlaceHolder.equals("")) {
            editText.setHint(mQuestionPlaceHolder);
        }
        editText.setTag(mQuestionId);
        return editText;
    }

    /**
     * Called before any question card is built, so the title card sits at the top of the main
     * layout.
     */
    private void setupSurveyTitleCardView(String surveyTitle, String surveyDescription) {
        CardView cardViewTitle = createCardView();
        LinearLayout linearLayoutTitle = createLinearLayout();
        TextView textViewTitle = createTitleTextView(surveyTitle);
        TextView textViewDescription = createTextView(surveyDescription);
        linearLayoutTitle.addView(textViewTitle);
        linearLayoutTitle.addView(textViewDescription);
        cardViewTitle.addView(linearLayoutTitle);
        surveyMainLayout.addView(cardViewTitle);
    }

    /**
     * Adds one checkbox per option value, numbered from 0 in the options object's key iteration
     * order; the option keys are not kept, so only the option text is submitted.
     */
    private void setupCheckBoxQuestion(String mQuestionId, String mQuestionTitle, String mQuestionPlaceHolder, String mQuestionType, JSONObject mQuestionOption) {
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        TextView textViewQuestionTitle = createTitleTextView(mQuestionTitle);
        linearLayout.addView(textViewQuestionTitle);
        Iterator<String> iter = mQuestionOption.keys();
        String option_id;
        int checkBoxPos = 0;
        while (iter.hasNext()) {
            option_id = iter.next();
            try {
                String optionSelection = mQuestionOption.getString(option_id);
                CheckBox checkBox = createCheckBox(optionSelection, checkBoxPos, mQuestionId);
                // The position advances only after getString succeeds, so positions stay
                // consecutive.
                checkBoxPos++;
                linearLayout.addView(checkBox);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cardView.addView(linearLayout);
        surveyMainLayout.addView(cardView);
    }


    /**
     * The buttons go into a RadioGroup so that checking one clears the others; one layout params
     * object is reused for every button.
     */
    private void setupRadioBoxQuestion(String mQuestionId, String mQuestionTitle, String mQuestionPlaceHolder, String mQuestionType, JSONObject mQuestionOption) {
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        RadioGroup radioGroup = new RadioGroup(getActivity());
        RadioGroup.LayoutParams rprms;
        rprms = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textViewQuestionTitle = createTitleTextView(mQuestionTitle);
        linearLayout.addView(textViewQuestionTitle);
        Iterator<String> iter = mQuestionOption.keys();
        String option_id;
        int radioBoxPos = 0;
        while (iter.hasNext()) {
            option_id = iter.next();
            try {
                String optionSelection = mQuestionOption.getString(option_id);
                RadioButton radioBox = createRadioBox(optionSelection, radioBoxPos, mQuestionId);
                radioBoxPos++;
                radioGroup.addView(radioBox, rprms);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        linearLayout.addView(radioGroup);
        cardView.addView(linearLayout);
        surveyMainLayout.addView(cardView);
    }

    /**
     * A card holding the question title and a single EditText tagged with the question id.
     */
    private void setup1LineTextQuestion(String mQuestionId, String mQuestionTitle, String mQuestionPlaceHolder, String mQuestionType, JSONObject mQuestionOption) {
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        TextView textViewQuestionTitle = createTitleTextView(mQuestionTitle);
        linearLayout.addView(textViewQuestionTitle);
        EditText editText = createEditText(mQuestionId, mQuestionPlaceHolder);
        linearLayout.addView(editText);
        cardView.addView(linearLayout);
        surveyMainLayout.addView(cardView);
    }

    /**
     * For each recorded question the matching reader returns an answer object; an empty object
     * becomes "" and each "id":value pair is joined by commas inside braces. Example with
     * ansNumber at 0, checkbox q1 with A and B ticked, radio q2 with nothing chosen and empty text
     * q3: {"q1":{"1":"A","2":"B"},"q2":{"2":""},"q3":""}.
     */
    private void getSurveyResult(View rootView) {
        String questionResult = "";
        // With no recorded questions nothing is submitted and no message is shown.
        if (surveyQuestionObjs.size() > 0) {
            for (int i = 0; i < surveyQuestionObjs.size(); i++) {
                String questionId = surveyQuestionObjs.get(i).questionId;
                String questionType = surveyQuestionObjs.get(i).questionType;
                JSONObject options = surveyQuestionObjs.get(i).quetionOption;
                switch (questionType) {
                    case questionTypeCheckBox:
                        JSONObject result = getQuestionResultCheckBox(questionId, questionType, options, rootView);
                        String sResult;
                        // An empty answer object is sent as an empty JSON string rather than {}.
                        if (result.toString().equals("{}")) {
                            sResult = "\"\"";
                        } else {
                            sResult = result.toString();
                        }
                        if(questionResult.equals("")){
                            questionResult = "\""+questionId+"\""+":" + sResult;
                        }else{
                            questionResult = questionResult + "," + "\""+questionId+"\""+":" + sResult;
                        }
                        break;
                    case questionTypeRadioButton:
                        result = getQuestionResultRadioBox(questionId, questionType, options, rootView);
                        if (result.toString().equals("{}")) {
                            sResult = "\"\"";
                        } else {
                            sResult = result.toString();
                        }
                        if(questionResult.equals("")){
                            questionResult = "\""+questionId+"\""+":" + sResult;
                        }else{
                            questionResult = questionResult + ","+ "\""+questionId+"\"" +":" + sResult;
                        }
                        break;
                    case questionType1LineText:
                        result = getQuestionResult1LineText(questionId, questionType, options, rootView);
                        if (result.toString().equals("{}")) {
                            sResult = "\"\"";
                        } else {
                            sResult = result.toString();
                        }
                        if(questionResult.equals("")){
                            questionResult = "\""+questionId+"\""+":" + sResult;
                        }else{
                            questionResult = questionResult + ","+ "\""+questionId+"\"" +":" + sResult;
                        }
                        break;
                }
            }
            // The comma-joined pairs are wrapped in braces to form the whole JSON object text sent
            // as the survey result.
            questionResult = "{"+ questionResult + "}";
            submitSurvey(questionResult, selectedSurveyType, selectedEventAttendeeId, selectedTypeId);
        }
    }

    /**
     * Checks tags 0 to options.length()-1 and adds one key per ticked box. Example: ansNumber 0,
     * three boxes with A and C ticked gives {"1":"A","2":"C"} and leaves ansNumber at 2; nothing
     * ticked gives {} and leaves it unchanged.
     */
    private JSONObject getQuestionResultCheckBox(String questionId, String questionType, JSONObject options, View rootView) {
        JSONObject resultObject = new JSONObject();
        for (int i = 0; i < options.length(); i++) {
            CheckBox checkBox = (CheckBox) rootView.findViewWithTag(questionId + "_" + i);
            if (checkBox.isChecked()) {
                String result = checkBox.getText().toString();
                ansNumber ++;
                try {
                    resultObject.accumulate(String.valueOf(ansNumber), result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultObject;
    }

    /**
     * Stops at the first checked button. When none is checked the counter does not move and "" is
     * stored under the current number, so the result is never {}; with ansNumber at 2 it is
     * {"2":""}.
     */
    private JSONObject getQuestionResultRadioBox(String questionId, String questionType, JSONObject options, View rootView) {
        JSONObject resultObj = new JSONObject();
        String result = "";
        for (int i = 0; i < options.length(); i++) {
            RadioButton radioButton = (RadioButton) rootView.findViewWithTag(questionId + "_" + i);
            if (radioButton.isChecked()) {
                result = radioButton.getText().toString();
                ansNumber++;
                break;
            }
        }
        try {
            resultObj.accumulate(String.valueOf(ansNumber), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj;
    }

    /**
     * The counter advances even for an empty field, but an empty field adds no key, so the caller
     * sends "".
     */
    private JSONObject getQuestionResult1LineText(String questionId, String questionType, JSONObject options, View rootView) {
        JSONObject resultObj = new JSONObject();
        EditText editText = (EditText) rootView.findViewWithTag(questionId);
        String result = editText.getText().toString();
        ansNumber++;
        if (!result.equals("")) {
            try {
                resultObj.accumulate(String.valueOf(ansNumber), result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultObj;
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is rebuilt from scratch on every GET_SURVEY broadcast.
            // getSurveyResult reads whatever this leaves behind.
            if (intent.getAction().equals("quaverix.com.miceapp.GET_SURVEY")) {
                surveyQuestionObjs = new ArrayList<LocalVariable.surveyQuestionObj>();
                // The reply text travels in the LOGIN_RESULT extra; the two texts checked below
                // mark no network and a timeout instead of a JSON body.
                String intentResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                if (!intentResult.equals("no_network_available")) {
                    if (!intentResult.equals("request time out")) {
                        try {
                            JSONObject resultObject = new JSONObject(intentResult);
                            // The code is compared as the string "200"; any other code shows the
                            // empty-list message.
                            String code = resultObject.getString("code");
                            if (code.equals("200")) {
                                JSONObject dataObject = resultObject.getJSONObject("data");
                                // The value is discarded, but getString throws when id is missing,
                                // which routes the reply to the empty-list branch.
                                dataObject.getString("id");
                                String surveyTitle = dataObject.getString("title");
                                String surveyDescription = dataObject.getString("description");
                                setupSurveyTitleCardView(surveyTitle, surveyDescription);
                                // The button and title card appear before the questions are
                                // parsed, so a later JSONException leaves them on screen alongside
                                // the empty-list text.
                                submitButton.setVisibility(View.VISIBLE);
                                submitButton.show();
                                JSONArray questionArray = dataObject.getJSONArray("question");
                                String mQuestionId, mQuestionType, mQuestionTitle, mQuestionPlaceHolder;
                                JSONObject mQuestionOption;
                                if (questionArray.length() > 0) {
                                    for (int i = 0; i < questionArray.length(); i++) {
                                        // id, title, place_holder and type are each required; a
                                        // missing one throws, ending the loop with the cards
                                        // already built still shown.
                                        mQuestionId = questionArray.getJSONObject(i).getString(questionId);
                                        mQuestionTitle = questionArray.getJSONObject(i).getString(questionTitle);
                                        mQuestionPlaceHolder = questionArray.getJSONObject(i).getString(questionPlaceHolder);
                                        mQuestionType = questionArray.getJSONObject(i).getString(questionType);
                                        // Options are optional: when absent or not an object an
                                        // empty object is used, so a checkbox or radio card is
                                        // drawn with no choices.
                                        try {
                                            mQuestionOption = questionArray.getJSONObject(i).getJSONObject(questionOptions);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            mQuestionOption = new JSONObject();
                                        }
                                        // Each case both draws the card and records the question,
                                        // keeping the list and the tagged views in step; unmatched
                                        // types do neither.
                                        switch (mQuestionType) {
                                            case questionTypeCheckBox:
                                                setupCheckBoxQuestion(mQuestionId, mQuestionTitle, mQuestionPlaceHolder, mQuestionType, mQuestionOption);
                                                surveyQuestionObjs.add(new LocalVariable.surveyQuestionObj(mQuestionId, mQuestionTitle, mQuestionPlaceHolder, mQuestionType, mQuestionOption));
                                                break;
                                            case questionTypeRadioButton:
                                                setupRadioBoxQuestion(mQuestionId, mQuestionTitle, mQuestionPlaceHolder, mQuestionType, mQuestionOption);
                                                surveyQuestionObjs.add(new LocalVariable.surveyQuestionObj(mQuestionId, mQuestionTitle, mQuestionPlaceHolder, mQuestionType, mQuestionOption));
                                                break;
                                            case questionType1LineText:
                                                setup1LineTextQuestion(mQuestionId, mQuestionTitle, mQuestionPlaceHolder, mQuestionType, mQuestionOption);
                                                surveyQuestionObjs.add(new LocalVariable.surveyQuestionObj(mQuestionId, mQuestionTitle, mQuestionPlaceHolder, mQuestionType, mQuestionOption));
                                                break;
                                        }
                                    }
                                }
                            } else {
                                textViewEmptySurveyList.setText(R.string.empty_survey_list);
                                textViewEmptySurveyList.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            textViewEmptySurveyList.setText(R.string.empty_survey_list);
                            textViewEmptySurveyList.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(mContext, getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
                // The spinner is hidden after every outcome of the fetch, including the failure
                // branches.
                surveyProgressView.setVisibility(View.GONE);
            } else if (intent.getAction().equals("quaverix.com.miceapp.SUBMIT_SURVEY")) {
                String intentResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // No-network and timeout replies to a submit are dropped without a message.
                if (!intentResult.equals("no_network_available") && !intentResult.equals("request time out")) {
                    try {
                        JSONObject resultObject = new JSONObject(intentResult);
                        String code = resultObject.getString("code");
                        if (code.equals("200")) {
                            Toast.makeText(mContext, getResources().getString(R.string.survey_submitted), Toast.LENGTH_SHORT).show();
                            // popBackStackImmediate removes this fragment as soon as the
                            // submission succeeds.
                            getFragmentManager().popBackStackImmediate();
                        } else {
                            Toast.makeText(mContext, getResources().getString(R.string.survey_submission_failed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is only logged, and the survey stays on
                        // screen.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
