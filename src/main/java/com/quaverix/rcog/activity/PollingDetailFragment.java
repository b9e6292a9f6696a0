/*
 * Shows one poll question, lets the attendee answer it and can draw a chart of the answers.
 * onCreate reads the ids from the arguments and registers one receiver for three reply broadcasts,
 * and onCreateView builds the layout and starts the detail request. The detail reply updates the
 * local polling record and draws the question as a card of radio buttons or check boxes, each
 * tagged so it can be found again later. Submitting gathers the checked options into a JSON array
 * and sends it through HttpRequestService; a successful reply pops this fragment. The statistics
 * button requests the totals and draws a bar or pie chart, chosen by the statistic type from the
 * detail reply. The question fields set by drawQuestion stay null until the detail reply arrives,
 * so submitting and the results branch both check them first.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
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

import chong.weechien.com.basicgraph.Bar;
import chong.weechien.com.basicgraph.BarGraph;
import chong.weechien.com.basicgraph.PieGraph;
import chong.weechien.com.basicgraph.PieSlice;

import com.quaverix.rcog.R;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.StorageService;
import com.quaverix.rcog.storage.PollingDBAdapter;
import com.scalified.fab.ActionButton;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollingDetailFragment extends Fragment {
    /**
     * Identifiers read from the arguments in onCreate; the event id selects local database rows,
     * and the attendee and polling ids go into the service requests.
     */
    String selectedEventId;
    String selectedAttendeeId;
    String selectedPollingId;
    /**
     * Application context, used for broadcasts, services and resources; because it outlives the
     * fragment, the receiver registered with it must be removed in onDestroy.
     */
    Context mContext;
    private ResponseReceiver mResponseReceiver;
    ProgressBar progressView;

    LinearLayout questionLinearLayout;
    LinearLayout resultLinearLayout;
    View rootView;
    BarGraph barGraph;
    PieGraph pieGraph;

    ActionButton actionButtonSubmit;
    ActionButton actionButtonGetResult;
    /**
     * Copied from the detail reply by drawQuestion, and null until that reply arrives;
     * getSurveyResult and the result branch of the receiver test some of them for null before use.
     */
    String questionType;
    String questionStatus;
    String isEditable;
    String isAnswered;
    String isShowStatistic;
    String statisticType;
    /**
     * Options of the drawn question; its length sets how many option indexes the getQuestionResult
     * methods look up by tag.
     */
    JSONArray optionArray;
    /**
     * Raised once for each checked option found during a submit attempt, and not reset between
     * attempts.
     */
    private int ansNumber = 0;


    /**
     * Compared with the reply's "type" field; they are final and set from literals, so Java treats
     * them as constants and they can be used as switch case labels.
     */
    final String typeRadioButton = "radio";
    final String typeCheckBox = "checkbox";
    final String typeDropDown = "dropdown";
    final String questionStatusOpen = "open";
    final String questionStatusClosed = "close";
    /**
     * The server sends its flags as the strings "1" and "0"; questionIsSelected is also used to
     * test the "is_answered" flag.
     */
    final String questionIsSelected = "1";
    final String questionIsNotSelected = "0";
    final String questionIsOther = "1";
    final String questionNotOther = "0";
    /**
     * Keys of each answer object built on submit; staticOptionValue is also the key read from each
     * entry of the answer distribution.
     */
    final String staticOptionId = "option_id";
    final String staticOptionIsOther = "option_is_others";
    final String staticOptionValue = "option_value";
    final String statisticTypeBar = "bar";
    final String statisticTypePie = "pie";


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; all
     * input comes through getArguments instead.
     */
    public PollingDetailFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments Bundle, or the calls below fail with a
        // NullPointerException.
        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");
        selectedPollingId = args.getString("polling_id");
        mContext = getActivity().getApplicationContext();

        // One receiver serves all three reply actions, and onReceive tells them apart by action.
        IntentFilter mStatusIntentFilter = new IntentFilter(
                "com.quaverix.event.GET_POLLING_DETAIL");
        IntentFilter mRequestResultFilter = new IntentFilter(
                "com.quaverix.event.GET_POLLING_RESULT");
        IntentFilter mSubmitIntentFilter = new IntentFilter(
                "com.quaverix.event.SUBMIT_POLLING_RESULT");
        mResponseReceiver = new ResponseReceiver();
        // Registration happens in onCreate, before onCreateView starts the detail request, so the
        // reply cannot arrive before the receiver is listening.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mRequestResultFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mSubmitIntentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout fields are set before setupUI and requestPollingDetail because the button
        // setup and the receiver's drawing code both use them.
        rootView = inflater.inflate(R.layout.polling_detail_fragment, container, false);
        questionLinearLayout = (LinearLayout) rootView.findViewById(R.id.polling_detail_question_linear_layout);
        resultLinearLayout = (LinearLayout) rootView.findViewById(R.id.polling_detail_result_linear_layout);
        progressView = (ProgressBar) rootView.findViewById(R.id.polling_detail_progress_view);
        actionButtonSubmit = (ActionButton) rootView.findViewById(R.id.polling_detail_submit_answer_button);
        actionButtonGetResult = (ActionButton) rootView.findViewById(R.id.polling_detail_get_result_answer_button);
        setupUI(rootView);
        requestPollingDetail();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A single unregister call removes the receiver from all three filters it was registered
        // with.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    void setupUI(final View rootView) {
        // The literal string "null" marks that no theme colour was given, and forest green is used
        // instead; any other value goes to Color.parseColor, which throws IllegalArgumentException
        // if it cannot parse it.
        if (!EventDetailActivity.themeColor.equals("null")) {
            progressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            progressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        actionButtonSubmit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.polling_submit));
        actionButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting reads the option widgets through the root view captured here.
                getSurveyResult(rootView);
            }
        });
        // Hidden until drawQuestion decides from the question's status and answered flag whether
        // results may be viewed.
        actionButtonGetResult.setVisibility(View.GONE);
        actionButtonGetResult.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_brown_500));
        actionButtonGetResult.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_brown_900));
        actionButtonGetResult.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.polling_statistic));
        actionButtonGetResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier chart so that pressing the button again replaces the chart
                // instead of stacking a second one below it.
                resultLinearLayout.removeAllViews();
                getPollingResult();
            }
        });
    }


    /**
     * Sends the attendee and polling ids; the GET_POLLING_DETAIL branch of ResponseReceiver draws
     * the reply.
     */
    void requestPollingDetail() {
        Intent mRequestPollingDetailIntent = new Intent(mContext,
                HttpRequestService.class);
        mRequestPollingDetailIntent.setAction("com.micapps.event.GET_POLLING_DETAIL_ACTION");
        mRequestPollingDetailIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mRequestPollingDetailIntent.putExtra("polling_id", selectedPollingId);
        mContext.startService(mRequestPollingDetailIntent);
    }

    /**
     * Only the polling id is sent, since the totals cover all attendees; the GET_POLLING_RESULT
     * branch draws the reply.
     */
    void getPollingResult() {
        Intent mRequestPollingDetailIntent = new Intent(mContext,
                HttpRequestService.class);
        mRequestPollingDetailIntent.setAction("com.quaverix.event.GET_POLLING_RESULT_ACTION");
        mRequestPollingDetailIntent.putExtra("polling_id", selectedPollingId);
        mContext.startService(mRequestPollingDetailIntent);
    }

    /**
     * Does nothing until drawQuestion has set questionType, because a switch on a null String
     * throws NullPointerException.
     */
    void getSurveyResult(View rootView) {
        if (questionType == null) {
            return;
        }
        // Starts empty, so the dropdown type, which collects nothing, ends in the empty-answer
        // toast below.
        JSONArray result = new JSONArray();
        switch (questionType) {
            case typeRadioButton:
                result = getQuestionResultRadioBox(selectedPollingId, questionType, optionArray, rootView);
                break;
            case typeCheckBox:
                result = getQuestionResultCheckBox(selectedPollingId, questionType, optionArray, rootView);
                break;
            case typeDropDown:
                break;
        }
        // An empty array means no option was checked, or only "other" options with blank text were
        // checked; the user then gets a toast instead of a request.
        if (result.length() > 0) {
            submitPollingSelection(result.toString());
        } else {
            Toast.makeText(mContext, "cannot submit empty question", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Every key read below must be present; a missing key throws at that read, which leaves the
     * earlier fields set, the later ones unchanged and no question drawn.
     */
    void drawQuestion(JSONObject dataObj) {
        try {
            String pollingId = dataObj.getString("id");
            questionStatus = dataObj.getString("status");
            questionType = dataObj.getString("type");
            String questionTitle = dataObj.getString("question");
            optionArray = dataObj.getJSONArray("options");
            isEditable = dataObj.getString("is_editable");
            isShowStatistic = dataObj.getString("show_statistic");
            isAnswered = dataObj.getString("is_answered");
            statisticType = dataObj.getString("statistic_type");

            //setup submit button status
            if (questionStatus.equals(questionStatusOpen)) {
                if (isAnswered.equals(questionIsSelected)) {
                    actionButtonGetResult.setVisibility(View.VISIBLE);
                }
            } else {
                actionButtonGetResult.setVisibility(View.VISIBLE);
            }
            // Answers can be submitted only while the status is "open"; otherwise the button is
            // greyed and disabled.
            if (questionStatus.equals(questionStatusOpen)) {
                actionButtonSubmit.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
                actionButtonSubmit.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
                actionButtonSubmit.setEnabled(true);
            } else {
                actionButtonSubmit.setButtonColor(ContextCompat.getColor(mContext, R.color.grey));
                actionButtonSubmit.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.grey));
                actionButtonSubmit.setEnabled(false);
            }


            // The dropdown type and any unknown type draw no question card.
            switch (questionType) {
                case typeDropDown:

                    break;
                case typeRadioButton:
                    drawRadioButton(questionStatus, questionTitle, optionArray, pollingId);
                    break;
                case typeCheckBox:
                    drawCheckBox(questionStatus, questionTitle, optionArray, pollingId);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any statistic type other than "bar" or "pie" draws nothing.
     */
    void drawPollingResult(JSONObject resultObj) {
        if (statisticType.equals(statisticTypeBar)) {
            drawBarGraph(resultObj);
        } else if (statisticType.equals(statisticTypePie)) {
            drawPieGraph(resultObj);
        }

    }

    void drawBarGraph(JSONObject resultObj) {
        // Converts 300 dp to pixels, rounded to nearest; at density 2.0 this gives (int)(600 +
        // 0.5) = 600 pixels of chart height.
        float scale = mContext.getResources().getDisplayMetrics().density;
        int pixels = (int) (300 * scale + 0.5f);
        barGraph = new BarGraph(mContext);
        barGraph.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, pixels));
        ArrayList<Bar> points = new ArrayList<Bar>();

        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        try {
            JSONObject dataObj = resultObj.getJSONObject("data");
            // The value is not used, but the key must exist; if it is missing, control jumps to
            // the catch with no bars added, and an empty chart is still shown.
            dataObj.getString("total_answers");
            JSONArray answerCountArray = dataObj.getJSONArray("answers_distribution");
            for (int i = 0; i < answerCountArray.length(); i++) {
                JSONObject countObj = answerCountArray.getJSONObject(i);
                String optionValue = countObj.getString(staticOptionValue);
                String count = countObj.getString("count");

                Bar bar = new Bar();
                bar.setName(optionValue);
                // The count arrives as a string; a non-integer value throws NumberFormatException,
                // which the JSONException catch does not handle.
                bar.setValue(Integer.parseInt(count));
                // Each bar gets a random opaque colour, so colours change every time the chart is
                // drawn.
                Random rnd = new Random();
                int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                bar.setColor(color);
                points.add(bar);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Runs after the catch, so whatever bars were parsed before an error are still shown.
        barGraph.setBars(points);
        resultLinearLayout.addView(barGraph);
    }

    void drawPieGraph(JSONObject resultObj) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        int pixels = (int) (300 * scale + 0.5f);
        pieGraph = new PieGraph(mContext);
        pieGraph.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, pixels));
        // Vertical legend placed under the pie, one row per option.
        LinearLayout linearLayoutCustomItem = new LinearLayout(mContext);
        linearLayoutCustomItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayoutCustomItem.setOrientation(LinearLayout.VERTICAL);
        try {
            JSONObject dataObj = resultObj.getJSONObject("data");
            dataObj.getString("total_answers");
            JSONArray answerCountArray = dataObj.getJSONArray("answers_distribution");
            for (int i = 0; i < answerCountArray.length(); i++) {
                JSONObject countObj = answerCountArray.getJSONObject(i);
                String optionValue = countObj.getString(staticOptionValue);
                String count = countObj.getString("count");

                //graph view
                PieSlice slice = new PieSlice();
                slice.setValue(Integer.parseInt(count));
                slice.setTitle(optionValue);
                Random rnd = new Random();
                // The same random colour is used for the slice and for both legend texts, so the
                // legend row works as the key for that slice.
                int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                slice.setColor(color);
                pieGraph.addSlice(slice);

                //custom item list
                View view = getActivity().getLayoutInflater().inflate(R.layout.polling_detail_custom_item_adapter, null);
                TextView textViewItem = (TextView) view.findViewById(R.id.polling_detail_custom_item_name);
                textViewItem.setText(optionValue);
                textViewItem.setTextColor(color);
                TextView textViewCount = (TextView) view.findViewById(R.id.polling_detail_custom_item_value);
                textViewCount.setText(count);
                textViewCount.setTextColor(color);
                linearLayoutCustomItem.addView(view);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The pie is added before the legend, so the legend appears below it.
        resultLinearLayout.addView(pieGraph);
        resultLinearLayout.addView(linearLayoutCustomItem);
    }


    /**
     * Builds one card holding the title, a radio group with one button per option, and a hidden
     * free-text field for an "other" answer.
     */
    void drawRadioButton(final String questionStatus,
                         String questionTitle, JSONArray optionArray,
                         final String pollingId) {
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        TextView textViewQuestionTitle = createTitleTextView(questionTitle, questionStatus);
        linearLayout.addView(textViewQuestionTitle);
        // The RadioGroup keeps one button checked at a time; checking one unchecks the previous
        // one, which fires that button's listener with false and resets its colour.
        RadioGroup radioGroup = new RadioGroup(getActivity());
        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < optionArray.length(); i++) {
            try {
                RadioButton radioBox = createRadioButton(questionStatus, optionArray.getJSONObject(i), pollingId, i);
                radioGroup.addView(radioBox, rprms);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        linearLayout.addView(radioGroup);
        // An empty placeholder means no hint is set; the field's tag ends in "_-1", which cannot
        // clash with an option index of 0 or more.
        EditText editText = createEditTextForOthers(pollingId, "");
        linearLayout.addView(editText);
        cardView.addView(linearLayout);
        questionLinearLayout.addView(cardView);
    }

    /**
     * Same card layout as drawRadioButton, but the check boxes are not grouped, so any number of
     * them may be checked.
     */
    void drawCheckBox(final String questionStatus,
                      String questionTitle, JSONArray optionArray,
                      final String pollingId) {
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        TextView textViewQuestionTitle = createTitleTextView(questionTitle, questionStatus);
        linearLayout.addView(textViewQuestionTitle);
        for (int i = 0; i < optionArray.length(); i++) {
            try {
                CheckBox checkBox = createCheckBox(questionStatus, optionArray.getJSONObject(i), pollingId, i);
                linearLayout.addView(checkBox);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        EditText editText = createEditTextForOthers(pollingId, "");
        linearLayout.addView(editText);
        cardView.addView(linearLayout);
        questionLinearLayout.addView(cardView);
    }

    private CardView createCardView() {
        CardView cardView = new CardView(getActivity());
        cardView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cardView.setUseCompatPadding(true);
        return cardView;
    }

    private LinearLayout createLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, so this padding does not scale with screen density.
        linearLayout.setPadding(5, 5, 5, 5);
        return linearLayout;
    }

    private TextView createTitleTextView(String title, String status) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(0, 0, 0, 10);
        textView.setLayoutParams(lp);
        textView.setText(title);
        // The title is black while the question is open and grey for any other status.
        if (status.equals(questionStatusOpen))
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        else
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        textView.setTypeface(null, Typeface.BOLD);
        return textView;
    }

    /**
     * Builds one option button and stores the option's data in view tags that
     * getQuestionResultRadioBox reads back on submit.
     */
    private RadioButton createRadioButton(final String questionStatus, JSONObject option, final String pollingId, final int pos) {
        final RadioButton radioButton = new RadioButton(getActivity());
        try {
            radioButton.setText(option.getString("value"));
            // 30 pixels above and below each button give a larger touch area.
            radioButton.setPadding(0, 30, 0, 30);
            if (questionStatus.equals(questionStatusOpen)) {
                radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                radioButton.setEnabled(true);
            } else {
                radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                radioButton.setEnabled(false);
            }
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking an "other" option shows the free-text field; checking any other
                    // option hides it. The field is found under rootView by the tag pollingId +
                    // "_-1".
                    if (isChecked) {
                        radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                        if (rootView != null) {
                            EditText editText = (EditText) rootView.findViewWithTag(pollingId + "_-1");
                            if (editText != null) {
                                if (radioButton.getTag(R.id.TAG_POLLING_OPTION_IS_OTHER).equals("1")) {
                                    editText.setVisibility(View.VISIBLE);
                                } else {
                                    editText.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    }
                }
            });
            // Marks the attendee's earlier answer as checked. The listener is attached first so
            // this button turns green; the option tags are only set further down.
            if (option.getString("is_selected").equals("1")) {
                radioButton.setChecked(true);
            }
            // The plain tag is the lookup key used on submit: for polling id "12", the third
            // option gets "12_2". The keyed tags carry the option id, the other flag and the
            // value.
            radioButton.setTag(pollingId + "_" + pos);
            radioButton.setTag(R.id.TAG_POLLING_OPTION_ID, option.getString("id"));
            if (option.getString("is_others").equals("1")) {

                radioButton.setTag(R.id.TAG_POLLING_OPTION_IS_OTHER, "1");
            } else {
                radioButton.setTag(R.id.TAG_POLLING_OPTION_IS_OTHER, "0");
            }
            radioButton.setTag(R.id.TAG_POLLING_OPTION_VALUE, option.getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return radioButton;
    }

    /**
     * Unlike createRadioButton, the text starts grey for every status, the box is disabled only
     * when the status is exactly "close", and "is_selected" is not read, so every box starts
     * unchecked.
     */
    private CheckBox createCheckBox(final String questionStatus, JSONObject option, final String pollingId, final int pos) {
        final CheckBox checkBox = new CheckBox(getActivity());
        try {
            checkBox.setText(option.getString("value"));
            checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
            if (questionStatus.equals(questionStatusClosed)) {
                checkBox.setEnabled(false);
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking an "other" box shows the free-text field and unchecking it hides
                    // the field; checking or unchecking any other box leaves the field as it is.
                    if (isChecked) {
                        checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                        if (rootView != null) {
                            EditText editText = (EditText) rootView.findViewWithTag(pollingId + "_-1");
                            if (editText != null) {
                                if (checkBox.getTag(R.id.TAG_POLLING_OPTION_IS_OTHER).equals("1")) {
                                    editText.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                        checkBox.getTag(R.id.TAG_POLLING_OPTION_IS_OTHER).toString();
                        if (rootView != null) {
                            EditText editText = (EditText) rootView.findViewWithTag(pollingId + "_-1");
                            if (editText != null) {
                                if (checkBox.getTag(R.id.TAG_POLLING_OPTION_IS_OTHER).equals("1")) {
                                    editText.setVisibility(View.GONE);
                                }
                            }

                        }
                    }
                }
            });
            // Same tag scheme as createRadioButton: pollingId + "_" + index for lookup, plus keyed
            // tags for the option id, other flag and value.
            checkBox.setTag(pollingId + "_" + pos);
            checkBox.setTag(R.id.TAG_POLLING_OPTION_ID, option.getString("id"));
            if (option.getString("is_others").equals("1")) {

                checkBox.setTag(R.id.TAG_POLLING_OPTION_IS_OTHER, "1");
            } else {
                checkBox.setTag(R.id.TAG_POLLING_OPTION_IS_OTHER, "0");
            }
            checkBox.setTag(R.id.TAG_POLLING_OPTION_VALUE, option.getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return checkBox;
    }

    /**
     * The field starts hidden and is shown only by an option listener; a hint is set only when the
     * placeholder is neither empty nor the literal "null".
     */
    private EditText createEditTextForOthers(String mQuestionId, String mQuestionPlaceHolder) {
        EditText editText = new EditText(getActivity());
        editText.setMaxLines(1);
        editText.setVisibility(View.GONE);
        if (!mQuestionPlaceHolder.equals("null") && !mQuestionPlaceHolder.equals(""))
            editText.setHint(mQuestionPlaceHolder);
        editText.setTag(mQuestionId + "_-1");
        return editText;
    }


    /**
     * Looks up each option by the tag pollingId + "_" + index and stops at the first checked one.
     * For example, if index 1 is checked with id "44", label "Yes" and no other flag, the result
     * is [{"option_id":"44","option_is_others":"0","option_value":"Yes"}].
     */
    private JSONArray getQuestionResultRadioBox(String pollingId, String questionType, JSONArray optionArray, View rootView) {
        JSONArray finalResultArray = new JSONArray();
        JSONObject resultObj = new JSONObject();
        String result = "";
        String optionId = "";
        String isOther = "";

        for (int i = 0; i < optionArray.length(); i++) {


            RadioButton radioButton = (RadioButton) rootView.findViewWithTag(pollingId + "_" + i);

            if (radioButton.isChecked()) {
                optionId = radioButton.getTag(R.id.TAG_POLLING_OPTION_ID).toString();
                isOther = radioButton.getTag(R.id.TAG_POLLING_OPTION_IS_OTHER).toString();

                // For an "other" option the typed text is the answer; the button label is used
                // only if the text field cannot be found.
                if (radioButton.getTag(R.id.TAG_POLLING_OPTION_IS_OTHER).equals("1")) {
                    EditText editText = (EditText) rootView.findViewWithTag(pollingId + "_-1");
                    if (editText != null) {
                        result = editText.getText().toString();
                    } else {
                        result = radioButton.getText().toString();
                    }
                } else {
                    result = radioButton.getText().toString();
                }
                ansNumber++;
                break;
            }
        }

        // An empty answer, from no checked option or a blank "other" text, returns an empty array.
        // On a fresh object accumulate acts like put, so each key holds a single string.
        if (!result.equals("")) {
            try {
                resultObj.accumulate(staticOptionId, optionId);
                resultObj.accumulate(staticOptionIsOther, isOther);
                resultObj.accumulate(staticOptionValue, result);
                finalResultArray.put(resultObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return finalResultArray;
    }

    /**
     * Returns one answer object per checked box, in index order; a checked "other" box with blank
     * text is left out while the other checked boxes are still returned.
     */
    private JSONArray getQuestionResultCheckBox(String pollingId, String questionType, JSONArray optionArray, View rootView) {
        JSONArray finalResultArray = new JSONArray();
        for (int i = 0; i < optionArray.length(); i++) {
            // A new object is made for each box because accumulate on a key that already has a
            // value turns it into an array, which would merge several answers into one object.
            JSONObject resultObj = new JSONObject();
            CheckBox checkBox = (CheckBox) rootView.findViewWithTag(pollingId + "_" + i);
            if (checkBox.isChecked()) {
                String optionId = checkBox.getTag(R.id.TAG_POLLING_OPTION_ID).toString();
                String isOther = checkBox.getTag(R.id.TAG_POLLING_OPTION_IS_OTHER).toString();
                String result = "";
                if (checkBox.getTag(R.id.TAG_POLLING_OPTION_IS_OTHER).equals("1")) {
                    EditText editText = (EditText) rootView.findViewWithTag(pollingId + "_-1");
                    if (editText != null) {
                        result = editText.getText().toString();
                    } else {
                        result = checkBox.getText().toString();
                    }
                } else {
                    result = checkBox.getText().toString();
                }
                ansNumber++;
                if (!result.equals("")) {
                    try {
                        resultObj.accumulate(staticOptionId, optionId);
                        resultObj.accumulate(staticOptionIsOther, isOther);
                        resultObj.accumulate(staticOptionValue, result);
                        finalResultArray.put(resultObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return finalResultArray;
    }

    /**
     * The answers go to the service as the JSON array's string form; the SUBMIT_POLLING_RESULT
     * branch of ResponseReceiver handles the reply.
     */
    void submitPollingSelection(String pollingResult) {
        Intent mSubmitPollingResultIntent = new Intent(mContext,
                HttpRequestService.class);
        mSubmitPollingResultIntent.setAction("com.quaverix.event.SUBMIT_POLLING_ANSWER_ACTION");
        mSubmitPollingResultIntent.putExtra("polling_id", selectedPollingId);
        mSubmitPollingResultIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mSubmitPollingResultIntent.putExtra("answers", pollingResult);
        mContext.startService(mSubmitPollingResultIntent);
    }

    void closePollingDetail() {
        // Returns to the previous screen after a successful submit.
        getActivity().getFragmentManager().popBackStack();
    }

    /**
     * Copies the status from the detail reply into the matching local polling row of this event.
     */
    void updatePollingInfo(JSONObject dataObj){
        PollingDBAdapter pollingDB = new PollingDBAdapter(mContext);
        pollingDB.open();
        Cursor cursor = pollingDB.getPollingByEventId(selectedEventId);
        try {
            long checkPollingResult = StorageService.checkPolling(cursor, dataObj.getString("id"));
            // A row id of -1 from checkPolling skips the update.
            if (checkPollingResult != -1) {
                pollingDB.updatePollingStatus(checkPollingResult, dataObj.getString("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the catch as well, so the cursor and database are closed even when the reply
        // lacks a key.
        cursor.close();
        pollingDB.close();
    }

    /**
     * Runs on the main thread for each of the three registered actions and sends each reply to the
     * matching drawing or closing step.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // All three replies carry their JSON body in the same extra, named
            // "quaverix.com.miceapp.LOGIN_RESULT".
            if (intent.getAction().equals("com.quaverix.event.GET_POLLING_DETAIL")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // The code is compared as a string; the local record is updated before the
                    // question is drawn from the same "data" object.
                    if (resultObj.getString("code").equals("200")) {
                        // The spinner is hidden only on success; after an error it stays visible
                        // and a toast is shown.
                        progressView.setVisibility(View.GONE);
                        updatePollingInfo(resultObj.getJSONObject("data"));
                        drawQuestion(resultObj.getJSONObject("data"));
                    } else {
                        Toast.makeText(mContext, getString(R.string.error_get_polling_detail), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, getString(R.string.error_get_polling_detail), Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals("com.quaverix.event.GET_POLLING_RESULT")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);

                    if (resultObj.getString("code").equals("200")) {
                        // These fields are null until a detail reply has been drawn, so a results
                        // reply that arrives earlier is ignored.
                        if (isShowStatistic != null && questionStatus != null && isEditable != null) {
                            drawPollingResult(resultObj);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.SUBMIT_POLLING_RESULT")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);

                    // A reply with any other code is ignored, and the fragment stays open for
                    // another try.
                    if (resultObj.getString("code").equals("200")) {
                        Toast.makeText(mContext, "submit success", Toast.LENGTH_SHORT).show();
                        closePollingDetail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
