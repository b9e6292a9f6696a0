/*
 * Renders the engagement survey passed in the fragment arguments as cards built in code, one card
 * per question, then gathers the answers and hands them to HttpRequestService for submission.
 * onCreate reads the survey and registers a local broadcast receiver. onCreateView builds the
 * cards through drawResult, and its per-type setup methods tag every input so the
 * getQuestionResult readers can find it again with findViewWithTag. The submit button, or a
 * matching barcode scan for a text-image block, runs getSurveyResult, which checks compulsory
 * questions and builds a JSON string by hand. The receiver reports the service's reply and leaves
 * the screen on success, while the answer counter ansNumber is shared fragment state that only
 * grows.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.util.ImageLoader;
import com.scalified.fab.ActionButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs arguments holding a serializable selectedEngagementSurveyObj, because onCreate
 * dereferences both the bundle and the survey object without checking for null.
 */
public class EngagementDetailFragment extends Fragment {

    View rootView;
    Context mContext;
    ActionButton submitButton;
    /**
     * Request code passed to startActivityForResult when a red text-image row is tapped;
     * onActivityResult acts only on results that carry this code.
     */
    static final int scanBarcodeIntent = 0;
    private Tracker mTracker;
    /**
     * Raw reply text from the last submission broadcast, stored by ResponseReceiver before it is
     * checked and parsed.
     */
    private String intentResult;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so replies are received
     * for the whole fragment lifetime, including while its view is torn down.
     */
    ResponseReceiver mResponseReceiver;
    /**
     * Survey to render, taken from the arguments. drawResult sorts its question list in place, and
     * that sorted order is the one getSurveyResult walks later.
     */
    private LocalVariable.EngagementSurveyObj selectedEngagementSurveyObj;
    /**
     * Only selectedImageViewText gets an initial value. It holds the option text of the last
     * tapped red image, and while it is empty, barcode results are ignored. The other four start
     * null and are filled in onCreate.
     */
    private String selectedSurveyType, selectedTypeId, selectedEventAttendeeId, selectedEventId, selectedImageViewText = "";

    private ArrayList<LocalVariable.surveyQuestionObj> surveyQuestionObjs;
    /**
     * Running key for every answer object the getQuestionResult readers build. It is a field that
     * is never reset here, so keys keep counting across questions and across repeated submit
     * attempts: if a first attempt used keys 1 to 3, a second attempt starts at 4.
     */
    private int ansNumber = 0;
    private String ans = "ans";
    private String surveyTitle, surveyDescription, surveyId;
    private String selectedAgendaId;
    LinearLayout surveyMainLayout;
    TextView textViewEmptySurveyList;

    /**
     * Suffix of the tag on the free-text field of the with-other question types, so a question
     * "q7" has its field tagged "q7_other".
     */
    final String other = "other";
    /**
     * Tags set on each text-image row. The image click handler reads them to decide whether the
     * option still needs a scan (red) or is already answered (green).
     */
    private final String imageGreen = "imageGreen";
    private final String imageRed = "imageRed";

    private final String questionTitle = "title", questionType = "type", questionId = "id";
    private final String questionPlaceHolder = "place_holder", questionOptions = "options";
    /**
     * Type names used by both the switch in drawResult and the one in getSurveyResult; a type must
     * appear in both to be drawn and also sent.
     */
    private final String questionTypeCheckBox = "checkbox", questionTypeRadioButton = "radiobutton",
    questionType1LineText = "1linetext", questionTypeParagraph = "paragraph", questionTypeNumber = "number";
    private final String questionTypeRadioButtonWithTextImage = "textimageblockwithradiobutton",
            questionTypeTextImageBlock = "textimageblock", questionTypeSectionTitle = "sectionTitle";
    private final String questionTypeCheckBoxWithOther = "checkbox_with_other";
    private final String questionTypeRadioButtonWithOther = "radiobutton_with_other";
    /**
     * Keys read from each option object. Every drawing method reads optionImage, even where no
     * image is shown, so an option without it is not drawn.
     */
    private final String optionText = "optionText", optionImage = "optionImage";
    private final boolean resultSelected = true, resultUnselected = false;
    /**
     * Compulsory flags arrive as strings, and only the exact text "true" marks a question as
     * compulsory; "TRUE" or "1" do not.
     */
    private final String isCompulsoryQuestion = "true";

    /**
     * Loads option images from their URLs into ImageViews; it is built once per fragment in
     * onCreate.
     */
    ImageLoader imageLoader;

    public EngagementDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This base context is used for the rest of the fragment's life for toasts, resources,
        // preferences and broadcast registration.
        mContext = getActivity().getBaseContext();
        setHasOptionsMenu(true);

        imageLoader = new ImageLoader(mContext);

        // Google analytic's tracker build
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        Bundle args = getArguments();
        // A missing arguments bundle or survey object throws here, or on the next line, before any
        // view exists.
        selectedEngagementSurveyObj = (LocalVariable.EngagementSurveyObj) args.getSerializable("selectedEngagementSurveyObj");
        selectedEventAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");

        // selectedTypeId is what submitSurvey receives as the survey id.
        selectedSurveyType = selectedEngagementSurveyObj.surveyType;
        selectedTypeId = selectedEngagementSurveyObj.surveyId;

        // The event id is read from a private preferences file whose name and key are the same
        // string resource; an unset value becomes the empty string.
        SharedPreferences sharedPref = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = sharedPref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");

        // listen for the result of the survey submission
        IntentFilter mSubmitIntentFilter = new IntentFilter("quaverix.com.miceapp.SUBMIT_SURVEY");
        mResponseReceiver = new ResponseReceiver();
        // Registered with the local broadcast manager, so only broadcasts sent in-process through
        // that manager reach the receiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mSubmitIntentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout holds the container the question cards are appended to, the
        // empty-list text and the floating submit button.
        rootView = inflater.inflate(R.layout.survey_fragment, container, false);

        surveyMainLayout = (LinearLayout) rootView.findViewById(R.id.survey_main_layout);
        submitButton = (ActionButton) rootView.findViewById(R.id.button_survey_send);
        submitButton.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_500));
        submitButton.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_900));
        submitButton.setImageResource(R.drawable.survey_submit);
        submitButton.setVisibility(View.VISIBLE);
        // One tap validates and sends every answer at once; getSurveyResult returns without
        // sending when a compulsory question is unanswered.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSurveyResult(rootView);
            }
        });

        textViewEmptySurveyList = (TextView) rootView.findViewById(R.id.empty_survey_list_tv);

        // Cards are drawn on every view creation. drawResult hides the submit button again if the
        // survey contains a text-image block.
        drawResult(selectedEngagementSurveyObj);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so that no submission reply is delivered once
        // the fragment is destroyed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Screen view hits
        mTracker.setScreenName("EngagementDetailFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only scans started from a text-image row are handled, and only when the scanner reports
        // success with a result intent.
        if (requestCode == scanBarcodeIntent) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // The scanner returns a Barcode parcelable under the "barcode" extra, and its
                    // displayValue is decoded below as Base64 text.
                    Barcode barcode = data.getParcelableExtra("barcode");
                    String resultData = barcode.displayValue;
                    // If no image text was recorded, there is no pending scan to compare against,
                    // and the result is dropped silently.
                    if (!selectedImageViewText.equals("")) {
                        try {
                            // Flag 0 is Base64.DEFAULT. The decoded bytes are read as UTF-8 and
                            // must equal the tapped option's text exactly. A match submits the
                            // whole survey straight away, and the matched text becomes the
                            // text-image block's answer.
                            String resultDataDecoded = new String(Base64.decode(resultData, 0), "UTF-8");
                            if (resultDataDecoded.equals(selectedImageViewText)) {
                                Toast.makeText(mContext, "match", Toast.LENGTH_SHORT).show();
                                getSurveyResult(rootView);
                            } else {
                                Toast.makeText(mContext, "Not match", Toast.LENGTH_SHORT).show();
                            }
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            Toast.makeText(mContext, "Not match", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws one card per question into surveyMainLayout. The question list is sorted in place
     * first, so the cards, and later the answers read by getSurveyResult, follow the comparator's
     * order.
     */
    private void drawResult(LocalVariable.EngagementSurveyObj engagementSurveyObj) {
        Collections.sort(engagementSurveyObj.engagementSurveyQuestionObjs, new LocalVariable.EngagementSurveyQuestionObj.CompareQuestionOrderStamp(false));
        for (int i = 0; i < engagementSurveyObj.engagementSurveyQuestionObjs.size(); i++) {
            String mQuestionId = engagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionId;
            String mQuestionTitle = engagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionTitle;
            // Every question gets the literal placeholder "null", which createEditText and
            // createEditTextAsOther treat as having no hint.
            String mQuestionPlaceHolder = "null";
            String mQuestionType = engagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionType;
            String mQUestionCompulsory = engagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionCompulsory;
            // The stored answer is read from the field object by index. drawResult is only called
            // with that same object, so index i still refers to the question read above.
            String mAnswer = selectedEngagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionAnswer;

            JSONObject mQuestionAnswerObj = new JSONObject();
            // A stored answer of "null", or text that fails to parse, leaves an empty answer
            // object, so every option of a text-image block is drawn red.
            if(!mAnswer.equals("null")){
                try {
                    mQuestionAnswerObj	= new JSONObject(mAnswer);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // Options arrive as a JSON object whose values are option objects. If this parse
                // fails, only this question is skipped, with no card drawn.
                JSONObject mQuestionOption = new JSONObject(engagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionOptions);
                // Converted to a list sorted by optionOrder, so position i in this list becomes
                // the i in each view's questionId_i tag.
                ArrayList<JSONObject> optionsObj = sortJSONObj(mQuestionOption);

                // A type not named here draws no card. sectionTitle is drawn but has no case in
                // getSurveyResult, so it adds nothing to the submission.
                switch (mQuestionType) {
                    case questionTypeCheckBox:
                        setupCheckBoxQuestion(mQuestionId,mQuestionTitle,mQuestionPlaceHolder,mQuestionType,optionsObj,mQUestionCompulsory);
                        break;
                    case questionTypeCheckBoxWithOther:
                        setupCheckBoxQuestionWithOther(mQuestionId,mQuestionTitle,mQuestionPlaceHolder,mQuestionType,optionsObj,mQUestionCompulsory);
                        break;
                    case questionTypeRadioButtonWithOther:
                        setupRadioBoxQuestionWithOther(mQuestionId,mQuestionTitle,mQuestionPlaceHolder,mQuestionType,optionsObj,mQUestionCompulsory);
                        break;
                    case questionTypeRadioButton:
                        setupRadioBoxQuestion(mQuestionId,mQuestionTitle,mQuestionPlaceHolder,mQuestionType,optionsObj,mQUestionCompulsory);
                        break;
                    case questionType1LineText:
                    case questionTypeParagraph:
                        setup1LineTextQuestion(mQuestionId,mQuestionTitle,mQuestionPlaceHolder,mQuestionType,optionsObj,mQUestionCompulsory);
                        break;
                    case questionTypeRadioButtonWithTextImage:
                        setupRadioBoxWithTextImageQuestion(mQuestionId,mQuestionTitle,mQuestionPlaceHolder,mQuestionType,optionsObj,mQUestionCompulsory);
                        break;
                    case questionTypeTextImageBlock:
                        // A text-image block is answered by scanning barcodes, and each match
                        // submits the survey. The manual submit button is therefore hidden for the
                        // whole survey once any such question is present.
                        submitButton.setVisibility(View.GONE);
                        setupTextImageBlockQuestion(mQuestionId,mQuestionTitle,mQuestionPlaceHolder,mQuestionType,optionsObj,mQuestionAnswerObj,mQUestionCompulsory);
                        break;
                    case questionTypeSectionTitle:
                        setupSectionText(mQuestionId,mQuestionTitle,mQuestionPlaceHolder,mQuestionType,optionsObj,mQUestionCompulsory);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the JSON answer string to HttpRequestService as a started service. The reply comes
     * back later as the SUBMIT_SURVEY broadcast handled by ResponseReceiver. The survey kind extra
     * is always the fixed text "engagement".
     */
    private void submitSurvey(String questionResult, String selectedSurveyType, String selectedEventAttendeeId, String selectedSurveyId){

        // start intent service to submit survey
        Intent mSubmitSurveyIntent = new Intent(mContext, HttpRequestService.class);
        mSubmitSurveyIntent.setAction("submit_event_survey");
        mSubmitSurveyIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedEventAttendeeId);
        mSubmitSurveyIntent.putExtra("com.quaverix.event.typeOfSurvey", "engagement");
        mSubmitSurveyIntent.putExtra("com.quaverix.event.selectedSurveyId", selectedSurveyId);
        mSubmitSurveyIntent.putExtra("com.quaverix.event.selectedSurveyResult", questionResult);
        Toast.makeText(mContext, getResources().getString(R.string.submitting_survey), Toast.LENGTH_SHORT).show();
        mContext.startService(mSubmitSurveyIntent);
    }

    private View createSeperator(){
        View seperator = new View(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3);
        seperator.setLayoutParams(layoutParams);
        seperator.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
        return seperator;
    }

    /**
     * Each card gets a 10 raw pixel gap below it, and compat padding gives cards the same inner
     * padding on every API level.
     */
    private CardView createCardView(){
        CardView cardView = new CardView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 10);
        cardView.setLayoutParams(layoutParams);
        cardView.setUseCompatPadding(true);
        return cardView;
    }

    /**
     * Grey body text with a 5 dp margin on every side, converted through dpToPx.
     */
    private TextView createTextView(String text){
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int dpToPx = dpToPx(5);
        lp.setMargins(dpToPx, dpToPx, dpToPx, dpToPx);
        textView.setLayoutParams(lp);
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        return textView;
    }

    /**
     * Same as createTextView but with no bottom margin, so the option label sits directly on top
     * of its image in a text-image row.
     */
    private TextView createTextViewWithImage(String text){
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int dpToPx = dpToPx(5);
        lp.setMargins(dpToPx, dpToPx, dpToPx, 0);
        textView.setLayoutParams(lp);
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        return textView;
    }

    /**
     * Bold black title, with the title string rendered as HTML. Compulsory questions get a red
     * star appended.
     */
    private TextView createTitleTextView(String title, String questionCompulsory){
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 10);
        textView.setLayoutParams(lp);
        if(questionCompulsory.equals(isCompulsoryQuestion)){
            SpannableStringBuilder sb = new SpannableStringBuilder(Html.fromHtml(title)).append(" *"); // span to work with
            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(255, 0, 0)); // color span
            // The span covers only the last character, the star: for the title "Name" the text is
            // "Name *", with length 6, so only index 5 to 6 turns red.
            sb.setSpan(fcs, sb.length() - 1, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE); // set color
            textView.setText(sb);
        } else {
            textView.setText(Html.fromHtml(title));
        }

        textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        textView.setTypeface(null, Typeface.BOLD);
        return textView;
    }

    /**
     * Outer container of a card: vertical, with 5 dp padding, 5 dp side and top margins, a 20 dp
     * bottom margin, and its parent's full height.
     */
    private LinearLayout createLinearLayout(){
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int dp20ToPx = dpToPx(20);
        int dp5ToPx = dpToPx(5);
        layoutParams.setMargins(dp5ToPx, dp5ToPx, dp5ToPx, dp20ToPx);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(dp5ToPx, dp5ToPx, dp5ToPx, dp5ToPx);
        return linearLayout;
    }

    /**
     * Row for one text-image option. Unlike createLinearLayout, it wraps its height and has no
     * padding, so the border drawable set later fits closely around the text and image.
     */
    private LinearLayout createInnerLinearLayout(){
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int dp20ToPx = dpToPx(20);
        int dp5ToPx = dpToPx(5);
        layoutParams.setMargins(dp5ToPx, dp5ToPx, dp5ToPx, dp20ToPx);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    /**
     * The plain tag questionId_pos is how getQuestionResultTextImageBlock finds the view. The
     * keyed tag holds the option text, which the click handler copies into selectedImageViewText
     * and the reader compares against.
     */
    private ImageView createImageView(String options, int pos, String questionId, String selectedItemText){
        ImageView imageView = new ImageView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int dpToPx = dpToPx(5);
        layoutParams.setMargins(dpToPx, dpToPx, dpToPx, dpToPx);
        imageView.setLayoutParams(layoutParams);
        imageView.setTag(questionId + "_" + pos);
        imageView.setTag(R.id.TAG_IMAGE_TEXT, selectedItemText);
        imageView.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
        return imageView;
    }

    /**
     * Image shown beside a radio option. It carries no tag, so only the RadioButton next to it is
     * read back.
     */
    private ImageView createImageView(){
        ImageView imageView = new ImageView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * The tag questionId_pos must match the index that getQuestionResultCheckBox probes, so pos
     * counts only the boxes actually created. The listener turns a checked label green and an
     * unchecked one grey again.
     */
    private CheckBox createCheckBox(String options, int pos, String questionId){
        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(options);
        checkBox.setTextColor(getResources().getColor(R.color.grey));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView,
                                         final boolean isChecked) {
                if(isChecked){
                    checkBox.setTextColor(ContextCompat.getColor(mContext,R.color.forest_green));
                } else {
                    checkBox.setTextColor(ContextCompat.getColor(mContext,R.color.grey));
                }
            }
        });
        checkBox.setTag(questionId + "_" + pos);
        return checkBox;
    }

    /**
     * Same tagging and colouring as createCheckBox. The callers add these buttons to a RadioGroup,
     * which keeps only one checked at a time.
     */
    private RadioButton createRadioBox(String options, int pos, String questionId){
        RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setText(options);
        radioButton.setTextColor(ContextCompat.getColor(mContext,R.color.grey));
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView,
                                         final boolean isChecked) {
                if(isChecked){
                    radioButton.setTextColor(ContextCompat.getColor(mContext,R.color.forest_green));
                } else {
                    radioButton.setTextColor(ContextCompat.getColor(mContext,R.color.grey));
                }
            }
        });
        radioButton.setTag(questionId + "_" + pos);
        return radioButton;
    }

    /**
     * Tagged with the bare question id, which is what getQuestionResult1LineText looks up. The
     * hint is skipped when the placeholder is "null" or empty.
     */
    private EditText createEditText(String mQuestionId, String mQuestionPlaceHolder){
        EditText editText = new EditText(getActivity());
        editText.setMaxLines(3);
        if (!mQuestionPlaceHolder.equals("null") && !mQuestionPlaceHolder.equals("")) {
            editText.setHint(mQuestionPlaceHolder);
        }
        editText.setTag(mQuestionId);
        return editText;
    }

    /**
     * Free-text field for the with-other types, tagged questionId_other so the readers can find it
     * when the last option is checked.
     */
    private EditText createEditTextAsOther(String mQuestionId, String mQuestionPlaceHolder){
        EditText editText = new EditText(getActivity());
        editText.setMaxLines(3);
        if (!mQuestionPlaceHolder.equals("null") && !mQuestionPlaceHolder.equals("")) {
            editText.setHint(mQuestionPlaceHolder);
        }
        editText.setTag(mQuestionId + "_" + other);
        return editText;
    }

    /**
     * Builds a header card with a title and description, in the same card style as the questions.
     * The compulsory flag controls the red star on the title just as it does for questions.
     */
    private void setupSurveyTitleCardView(String surveyTitle, String surveyDescription, String questionCompulsory){

        CardView cardViewTitle = createCardView();
        LinearLayout linearLayoutTitle = createLinearLayout();
        TextView textViewTitle = createTitleTextView(surveyTitle, questionCompulsory);
        TextView textViewDescription = createTextView(surveyDescription);
        linearLayoutTitle.addView(textViewTitle);
        linearLayoutTitle.addView(textViewDescription);
        cardViewTitle.addView(linearLayoutTitle);
        surveyMainLayout.addView(cardViewTitle);
    }

    /**
     * Builds a card of independent checkboxes for one question, one box per option, in sorted
     * order.
     */
    private void setupCheckBoxQuestion(String mQuestionId, String mQuestionTitle, String mQuestionPlaceHolder, String mQuestionType, ArrayList<JSONObject> mQuestionOption, String questionCompulsory){
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        TextView textViewQuestionTitle = createTitleTextView(mQuestionTitle, questionCompulsory);
        linearLayout.addView(textViewQuestionTitle);

        int checkBoxPos = 0;
        for(int i = 0; i < mQuestionOption.size();i ++){
            try {
                // Retrieving the option values
                JSONObject questionOption = mQuestionOption.get(i);
                String optionSelection = questionOption.getString(optionText);
                // The image URL is not shown for checkboxes, but getString throws when optionImage
                // is missing. Such an option is then skipped and does not advance checkBoxPos.
                questionOption.getString(optionImage);

                // Checkbox for single question option
                CheckBox checkBox = createCheckBox(optionSelection, checkBoxPos, mQuestionId);
                // The position advances only after a box is created, which keeps the tags
                // contiguous from questionId_0 upward.
                checkBoxPos = checkBoxPos + 1;

                linearLayout.addView(checkBox);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cardView.addView(linearLayout);

        surveyMainLayout.addView(cardView);
    }

    /**
     * Same as setupCheckBoxQuestion, with one free-text field added after the last box.
     */
    private void setupCheckBoxQuestionWithOther(String mQuestionId, String mQuestionTitle, String mQuestionPlaceHolder, String mQuestionType, ArrayList<JSONObject> mQuestionOption, String questionCompulsory) {
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        TextView textViewQuestionTitle = createTitleTextView(mQuestionTitle, questionCompulsory);
        linearLayout.addView(textViewQuestionTitle);

        int checkBoxPos = 0;
        for (int i = 0; i < mQuestionOption.size(); i++) {
            try {
                // Retrieving the option values
                JSONObject questionOption = mQuestionOption.get(i);
                String optionSelection = questionOption.getString(optionText);
                // As in setupCheckBoxQuestion, an option without optionImage throws here and is
                // skipped.
                questionOption.getString(optionImage);

                // Checkbox for single question option
                CheckBox checkBox = createCheckBox(optionSelection, checkBoxPos, mQuestionId);
                checkBoxPos = checkBoxPos + 1;

                linearLayout.addView(checkBox);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The result readers take the last option's answer from the "other" field.
        EditText editText = createEditTextAsOther(mQuestionId, mQuestionPlaceHolder);

        linearLayout.addView(editText);

        cardView.addView(linearLayout);

        surveyMainLayout.addView(cardView);
    }

    /**
     * Single-choice question. All the buttons go into one RadioGroup, so checking one unchecks the
     * rest.
     */
    private void setupRadioBoxQuestion(String mQuestionId, String mQuestionTitle, String mQuestionPlaceHolder, String mQuestionType, ArrayList<JSONObject> mQuestionOption, String Compulsory){
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        RadioGroup radioGroup = new RadioGroup(getActivity());
        // One LayoutParams instance is shared by every button added below.
        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textViewQuestionTitle = createTitleTextView(mQuestionTitle, Compulsory);
        linearLayout.addView(textViewQuestionTitle);

        int radioBoxPos = 0;
        for(int i = 0; i < mQuestionOption.size();i ++){
            try {
                // Retrieving the option values
                JSONObject questionOption = mQuestionOption.get(i);
                String optionSelection = questionOption.getString(optionText);
                questionOption.getString(optionImage);

                // Radio button for single question option
                RadioButton radioBox = createRadioBox(optionSelection, radioBoxPos, mQuestionId);
                radioBoxPos = radioBoxPos + 1;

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
     * Radio variant with a free-text field added after the group. The field sits outside the
     * RadioGroup, so typing in it does not select any option; its text is read only when the last
     * option is checked.
     */
    private void setupRadioBoxQuestionWithOther(String mQuestionId, String mQuestionTitle, String mQuestionPlaceHolder, String mQuestionType, ArrayList<JSONObject> mQuestionOption, String Compulsory) {
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        RadioGroup radioGroup = new RadioGroup(getActivity());
        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textViewQuestionTitle = createTitleTextView(mQuestionTitle, Compulsory);
        linearLayout.addView(textViewQuestionTitle);

        int radioBoxPos = 0;
        for (int i = 0; i < mQuestionOption.size(); i++) {
            try {
                // Retrieving the option values
                JSONObject questionOption = mQuestionOption.get(i);
                String optionSelection = questionOption.getString(optionText);
                questionOption.getString(optionImage);

                // Radio button for single question option
                RadioButton radioBox = createRadioBox(optionSelection, radioBoxPos, mQuestionId);
                radioBoxPos = radioBoxPos + 1;

                radioGroup.addView(radioBox, rprms);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        linearLayout.addView(radioGroup);

        EditText editText = createEditTextAsOther(mQuestionId, mQuestionPlaceHolder);

        linearLayout.addView(editText);

        cardView.addView(linearLayout);

        surveyMainLayout.addView(cardView);
    }

    /**
     * Serves both 1linetext and paragraph. Both get the same EditText limited to three lines, so
     * the two types differ only in their type name.
     */
    private void setup1LineTextQuestion(String mQuestionId, String mQuestionTitle, String mQuestionPlaceHolder, String mQuestionType, ArrayList<JSONObject> mQuestionOption, String qustionCompulsory){
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        TextView textViewQuestionTitle = createTitleTextView(mQuestionTitle, qustionCompulsory);
        linearLayout.addView(textViewQuestionTitle);

        EditText editText = createEditText(mQuestionId, mQuestionPlaceHolder);
        linearLayout.addView(editText);

        cardView.addView(linearLayout);

        surveyMainLayout.addView(cardView);
    }

    /**
     * Section titles are headers only: a card holding the title, with no input and no tag for the
     * readers.
     */
    private void setupSectionText(String mQuestionId, String mQuestionTitle, String mQuestionPlaceHolder, String mQuestionType, ArrayList<JSONObject> mQuestionOption, String qustionCompulsory){
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        TextView textViewQuestionTitle = createTitleTextView(mQuestionTitle, qustionCompulsory);
        linearLayout.addView(textViewQuestionTitle);

        cardView.addView(linearLayout);

        surveyMainLayout.addView(cardView);
    }

    /**
     * Radio options, each followed by an image. The list is sorted by descending optionOrder, and
     * each pair is inserted at the top of the group. This puts the displayed order back to
     * ascending, while tag numbers start at the highest order.
     */
    private void setupRadioBoxWithTextImageQuestion(String mQuestionId, String mQuestionTitle, String mQuestionPlaceHolder, String mQuestionType, ArrayList<JSONObject> mQuestionOption, String questionCompulsory){
        ArrayList<JSONObject> list = reverseOrder(mQuestionOption);
        // cardview for questions
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        RadioGroup radioGroup = new RadioGroup(getActivity());
        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textViewQuestionTitle = createTitleTextView(mQuestionTitle, questionCompulsory);
        linearLayout.addView(textViewQuestionTitle);

        int radioBoxPos = 0;
        for(int i = 0; i < list.size();i ++){
            try {
                // Retrieving the option values
                JSONObject option = list.get(i);
                String optionSelection = option.getString(optionText);
                String optionImageURL = option.getString(optionImage);

                RadioButton radioBox = createRadioBox(optionSelection, radioBoxPos, mQuestionId);
                ImageView radioImage = createImageView();
                radioBoxPos = radioBoxPos + 1;

                imageLoader.DisplayImage(optionImageURL, radioImage, 200, mContext);
                // Inserting at index 0 and then 1 pushes earlier pairs down. With orders "3", "2",
                // "1": after one pass the group is R3 I3, after two passes R2 I2 R3 I3, and after
                // three R1 I1 R2 I2 R3 I3. Tag _0 is on option 3 and tag _2 is on option 1.
                radioGroup.addView(radioBox, 0, rprms);
                radioGroup.addView(radioImage, 1, rprms);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        linearLayout.addView(radioGroup);

        cardView.addView(linearLayout);

        surveyMainLayout.addView(cardView);
    }

    /**
     * Each option becomes a bordered row with its text above its image. The stored answer decides
     * the border: green for options already answered and red for those still open.
     */
    private void setupTextImageBlockQuestion(String mQuestionId, String mQuestionTitle, String mQuestionPlaceHolder, String mQuestionType, ArrayList<JSONObject> mQuestionOption, JSONObject mQuestionAnswerObj, String questionCompulsory){
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        TextView textViewQuestionTitle = createTitleTextView(mQuestionTitle, questionCompulsory);
        linearLayout.addView(textViewQuestionTitle);

        int imageViewPos = 0;
        for(int i = 0; i < mQuestionOption.size();i ++){
            try {
                // Retrieving the option values
                JSONObject option = mQuestionOption.get(i);
                String optionSelection = option.getString(optionText);
                String optionImageURL = option.getString(optionImage);

                LinearLayout linearLayoutIndividual = createInnerLinearLayout();

                TextView textView = createTextViewWithImage(optionSelection);
                ImageView imageView = createImageView(optionSelection, imageViewPos, mQuestionId, optionSelection);
                imageViewPos = imageViewPos + 1;

                imageLoader.DisplayImage(optionImageURL, imageView, 200, mContext);
                linearLayoutIndividual.addView(textView, 0);
                linearLayoutIndividual.addView(imageView, 1);

                boolean answerFound = false;
                // The stored answer is an object with any keys. An option counts as answered when
                // any of its values equals the option text exactly.
                Iterator<?> iterAnswer = mQuestionAnswerObj.keys();
                while(iterAnswer.hasNext() ){
                    String questionAnswer = mQuestionAnswerObj.getString((String) iterAnswer.next());
                    if(questionAnswer.equals(optionSelection)){
                        answerFound = true;
                        break;
                    }
                }

                if(answerFound){
                    linearLayoutIndividual.setBackgroundResource(R.drawable.green_border);
                    // The row tag, not the border drawable, is what the click handler checks.
                    linearLayoutIndividual.setTag(imageGreen);
                } else {
                    linearLayoutIndividual.setBackgroundResource(R.drawable.red_border);
                    linearLayoutIndividual.setTag(imageRed);
                }

                linearLayout.addView(linearLayoutIndividual);

                // Tapping the image of a red row records its option text and opens the scanner,
                // and onActivityResult then compares the scan with that text. Tapping the image of
                // a green row only shows a finished message.
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(linearLayoutIndividual.getTag().toString().equals(imageRed)){
                            selectedImageViewText = imageView.getTag(R.id.TAG_IMAGE_TEXT).toString();
                            Intent intent = new Intent(mContext, ScanBarCodeActivity.class);
                            startActivityForResult(intent, scanBarcodeIntent);
                        } else {
                            Toast.makeText(mContext , mContext.getString(R.string.task_finished), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cardView.addView(linearLayout);

        surveyMainLayout.addView(cardView);
    }

    /**
     * Reads back every question in the order drawResult sorted them and checks the compulsory
     * ones. It builds the result string by hand as comma-joined "id":value pairs inside braces. A
     * failed compulsory check shows a toast and returns before anything is sent, so there is no
     * partial submission.
     */
    private void getSurveyResult(View rootView){
        JSONObject allResultObj = new JSONObject();
        String questionId, questionType, questionTitle, questionCompulsory,
                sResult;
        String questionResult = "";
        // An empty question list sends nothing and shows no message.
        if(selectedEngagementSurveyObj.engagementSurveyQuestionObjs.size() > 0){
            for (int i = 0;i < selectedEngagementSurveyObj.engagementSurveyQuestionObjs.size(); i ++){
                questionId = selectedEngagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionId;
                questionTitle = selectedEngagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionTitle;
                questionCompulsory = selectedEngagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionCompulsory;
                questionType = selectedEngagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionType;

                try {
                    JSONObject options = new JSONObject(selectedEngagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionOptions);
                    JSONObject result;
                    switch (questionType){
                        case questionTypeCheckBox:
                            result = getQuestionResultCheckBox(questionId, questionType, options, rootView);

                            // An empty object means no box was checked; for a compulsory question,
                            // that stops the whole submission.
                            if(questionCompulsory.equals(isCompulsoryQuestion) && result.toString().equals("{}")){
                                Toast.makeText(mContext, getResources().getString(R.string.finish_compulsory_question), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // An unanswered optional question is sent as an empty string instead
                            // of {}. For example, q1 with box "Yes" checked under key 1 and an
                            // unanswered q2 give "q1":{"1":"Yes"},"q2":"".
                            if(result.toString().equals("{}")){
                                sResult = "\"\"";
                            } else {
                                sResult = result.toString();
                            }

                            // The first pair has no leading comma, and every later pair is
                            // prefixed with one.
                            if(questionResult.equals("")){
                                questionResult = "\"" + questionId + "\":" + sResult;
                            }else{
                                questionResult = questionResult + ",\"" + questionId + "\":" + sResult;
                            }

                            break;
                        case questionTypeCheckBoxWithOther:
                            result = getQuestionResultCheckBoxWithOther(questionId, questionType, options, rootView);

                            if(questionCompulsory.equals(isCompulsoryQuestion) && result.toString().equals("{}")){
                                Toast.makeText(mContext, getResources().getString(R.string.finish_compulsory_question), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if(result.toString().equals("{}")){
                                sResult = "\"\"";
                            } else {
                                sResult = result.toString();
                            }

                            if(questionResult.equals("")){
                                questionResult = "\"" + questionId + "\":" + sResult;
                            }else{
                                questionResult = questionResult + ",\"" + questionId + "\":" + sResult;
                            }

                            break;
                        case questionTypeRadioButtonWithOther:
                            result = getQuestionResultRadioBoxWithOther(questionId, questionType, options, rootView);

                            // The radio readers always add exactly one key, so their result is
                            // never {}. An unanswered question shows up as an empty value, which
                            // is what this loop checks for.
                            if(questionCompulsory.equals(isCompulsoryQuestion)){
                                Iterator<?> iter = result.keys();
                                while (iter.hasNext()) {
                                    String answer = result.getString((String) iter.next());
                                    if(answer.equals("")){
                                        Toast.makeText(mContext, getResources().getString(R.string.finish_compulsory_question), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }

                            if(result.toString().equals("{}")){
                                sResult = "\"\"";
                            } else {
                                sResult = result.toString();
                            }

                            if(questionResult.equals("")){
                                questionResult = "\"" + questionId + "\":" + sResult;
                            }else{
                                questionResult = questionResult + ",\"" + questionId + "\":" + sResult;
                            }

                            break;
                        case questionTypeRadioButton:
                            result = getQuestionResultRadioBox(questionId, questionType, options, rootView);

                            if(questionCompulsory.equals(isCompulsoryQuestion)){
                                Iterator<?> iter = result.keys();
                                while (iter.hasNext()) {
                                    String answer = result.getString((String) iter.next());
                                    if(answer.equals("")){
                                        Toast.makeText(mContext, getResources().getString(R.string.finish_compulsory_question), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }

                            if(result.toString().equals("{}")){
                                sResult = "\"\"";
                            } else {
                                sResult = result.toString();
                            }

                            if(questionResult.equals("")){
                                questionResult = "\"" + questionId + "\":" + sResult;
                            }else{
                                questionResult = questionResult + ",\"" + questionId + "\":" + sResult;
                            }

                            break;
                        case questionType1LineText:
                        case questionTypeParagraph:
                            result = getQuestionResult1LineText(questionId, questionType, options, rootView);

                            // The text reader leaves the object empty when the field is blank, so
                            // this first check is the one that catches a blank compulsory answer.
                            if(questionCompulsory.equals(isCompulsoryQuestion) && result.toString().equals("{}")){
                                Toast.makeText(mContext, getResources().getString(R.string.finish_compulsory_question), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if(questionCompulsory.equals(isCompulsoryQuestion)){
                                Iterator<?> iter = result.keys();
                                while (iter.hasNext()) {
                                    String answer = result.getString((String) iter.next());
                                    if(answer.equals("")){
                                        Toast.makeText(mContext, getResources().getString(R.string.finish_compulsory_question), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }

                            if(result.toString().equals("{}")){
                                sResult = "\"\"";
                            } else {
                                sResult = result.toString();
                            }

                            if(questionResult.equals("")){
                                questionResult = "\"" + questionId + "\":" + sResult;
                            }else{
                                questionResult = questionResult + ",\"" + questionId + "\":" + sResult;
                            }

                            break;
                        case questionTypeRadioButtonWithTextImage:
                            // Image radio questions reuse the plain radio reader, because their
                            // buttons carry the same questionId_pos tags.
                            result = getQuestionResultRadioBox(questionId, questionType, options, rootView);

                            if(questionCompulsory.equals(isCompulsoryQuestion)){
                                Iterator<?> iter = result.keys();
                                while (iter.hasNext()) {
                                    String answer = result.getString((String) iter.next());
                                    if(answer.equals("")){
                                        Toast.makeText(mContext, getResources().getString(R.string.finish_compulsory_question), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }

                            if(result.toString().equals("{}")){
                                sResult = "\"\"";
                            } else {
                                sResult = result.toString();
                            }

                            if(questionResult.equals("")){
                                questionResult = "\"" + questionId + "\":" + sResult;
                            }else{
                                questionResult = questionResult + ",\"" + questionId + "\":" + sResult;
                            }

                            break;
                        // Text-image blocks are never checked for compulsory answers. Their value
                        // is the text of the last tapped image if that text belongs to this
                        // question, or an empty string.
                        case questionTypeTextImageBlock:
                            result = getQuestionResultTextImageBlock(questionId, questionType, options, rootView);

                            if(result.toString().equals("{}")){
                                sResult = "\"\"";
                            } else {
                                sResult = result.toString();
                            }

                            if(questionResult.equals("")){
                                questionResult = "\"" + questionId + "\":" + sResult;
                            }else{
                                questionResult = questionResult + ",\"" + questionId + "\":" + sResult;
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The braces complete the object: "q1":{"1":"Yes"},"q2":"" becomes
            // {"q1":{"1":"Yes"},"q2":""}.
            questionResult = "{" + questionResult + "}";
            // selectedTypeId is the survey's id, set in onCreate.
            submitSurvey(questionResult, selectedSurveyType, selectedEventAttendeeId, selectedTypeId);
        }
    }

    /**
     * Probes the tags questionId_0 up to the raw option count minus one and stores each checked
     * box's label under the next ansNumber. Views that are missing are skipped. An untouched
     * question returns {}. With ansNumber at 3 and boxes "A" and "C" checked, it returns
     * {"4":"A","5":"C"}.
     */
    private JSONObject getQuestionResultCheckBox(String questionId, String questionType, JSONObject options, View rootView){
        JSONObject resultObject = new JSONObject();
        for(int i = 0; i < options.length(); i++){
            CheckBox checkBox = (CheckBox) rootView.findViewWithTag(questionId + "_" + i);
            if (checkBox != null && checkBox.isChecked()){
                String result = checkBox.getText().toString();
                ansNumber = ansNumber + 1;
                try {
                    // accumulate stores a plain value for a new key, and the key is always new
                    // here because ansNumber has just been raised.
                    resultObject.accumulate(String.valueOf(ansNumber), result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultObject;
    }

    /**
     * Same as getQuestionResultCheckBox, except that a checked last option is answered with the
     * text typed into the other field, which may be empty.
     */
    private JSONObject getQuestionResultCheckBoxWithOther(String questionId, String questionType, JSONObject options, View rootView){
        JSONObject resultObject = new JSONObject();

        for(int i = 0; i < options.length(); i++){
            String result;
            CheckBox checkBox = (CheckBox) rootView.findViewWithTag(questionId + "_" + i);
            if (checkBox != null && checkBox.isChecked()){
                // the last option takes its answer from the "other" text field
                if(i == (options.length() - 1)) {
                    EditText editText = (EditText) rootView.findViewWithTag(questionId + "_" + other);
                    result = editText.getText().toString();
                } else {
                    result = checkBox.getText().toString();
                }

                ansNumber = ansNumber + 1;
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
     * Returns the label of the first checked button. Unlike the checkbox reader, it always adds
     * one entry: with ansNumber at 6 and nothing checked it returns {"6":""}, while a checked
     * button gives {"7":"label"}.
     */
    private JSONObject getQuestionResultRadioBox(String questionId, String questionType, JSONObject options, View rootView){
        JSONObject resultObj = new JSONObject();
        String result = "";
        for(int i = 0; i < options.length(); i++){

            RadioButton radioButton = (RadioButton) rootView.findViewWithTag(questionId + "_" + i);
            if (radioButton != null && radioButton.isChecked()) {
                result = radioButton.getText().toString();
                ansNumber = ansNumber + 1;
                // A RadioGroup allows only one checked button, so the first hit ends the scan.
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
     * Radio counterpart of getQuestionResultCheckBoxWithOther. It adds exactly one entry: the
     * other field's text if the last option is checked, the button label for any other option, or
     * an empty value if nothing is checked.
     */
    private JSONObject getQuestionResultRadioBoxWithOther(String questionId, String questionType, JSONObject options, View rootView){
        JSONObject resultObj = new JSONObject();
        String result = "";

        for(int i = 0; i < options.length(); i++){

            RadioButton radioButton = (RadioButton) rootView.findViewWithTag(questionId + "_" + i);
            if (radioButton != null && radioButton.isChecked()) {
                // the last option takes its answer from the "other" text field
                if(i == (options.length() - 1)) {
                    EditText editText = (EditText) rootView.findViewWithTag(questionId + "_" + other);
                    result = editText.getText().toString();
                } else {
                    result = radioButton.getText().toString();
                }
                ansNumber = ansNumber + 1;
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
     * Looks for the image whose keyed tag equals selectedImageViewText. On a match, that text is
     * stored under the next key; otherwise an empty value is stored under the current key.
     * selectedImageViewText is shared by the whole fragment, so it holds the text of whichever
     * image was tapped last.
     */
    private JSONObject getQuestionResultTextImageBlock(String questionId, String questionType, JSONObject options, View rootView){
        JSONObject resultObj = new JSONObject();
        String result = "";
        for(int i = 0; i < options.length(); i++){
            ImageView imageView = (ImageView) rootView.findViewWithTag(questionId + "_" + i);
            // Every image found under a questionId_pos tag was created by the tagging
            // createImageView, so its keyed tag holds the option text.
            if (imageView != null && imageView.getTag(R.id.TAG_IMAGE_TEXT).toString().equals(selectedImageViewText)) {
                result = selectedImageViewText;
                ansNumber = ansNumber + 1;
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
     * Reads the field tagged with the bare question id. ansNumber grows even for a blank answer,
     * so a blank field uses up a key while its object stays {}.
     */
    private JSONObject getQuestionResult1LineText(String questionId, String questionType, JSONObject options, View rootView){
        JSONObject resultObj = new JSONObject();
        EditText editText = (EditText) rootView.findViewWithTag(questionId);
        String result = editText.getText().toString();
        ansNumber = ansNumber + 1;
        if(!result.equals("")) {
            try {
                resultObj.accumulate(String.valueOf(ansNumber), result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return resultObj;
    }

    /**
     * Inverse of dpToPx, using the same horizontal dpi ratio: with xdpi 320, 10 px becomes
     * round(10 / 2.0) = 5 dp.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * Scales by xdpi over DisplayMetrics.DENSITY_DEFAULT (160): with xdpi 320, 5 dp gives round(5
     * * 2.0) = 10 px. Every margin and padding given in dp above goes through here.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Handles the SUBMIT_SURVEY broadcast that follows submitSurvey. The reply text is read from
     * the LOGIN_RESULT extra, and two fixed reply strings are checked before the text is parsed as
     * JSON.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            surveyQuestionObjs = new ArrayList<>();
            if(intent.getAction().equals("quaverix.com.miceapp.SUBMIT_SURVEY")) {
                intentResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // A "no_network_available" reply is dropped without showing any message.
                if (!intentResult.equals("no_network_available")) {
                    if(!intentResult.equals("request time out")){
                        try {
                            // A reply that is not JSON, or that has no "code", goes to the catch
                            // below and is reported as a time-out.
                            JSONObject resultObject = new JSONObject(intentResult);
                            String result = resultObject.getString("code");
                            if(result.equals("200")){
                                Toast.makeText(mContext, getResources().getString(R.string.survey_submitted), Toast.LENGTH_SHORT).show();
                                // Success pops this fragment off the back stack at once, returning
                                // to the previous screen.
                                getFragmentManager().popBackStackImmediate();
                            } else {
                                Toast.makeText(mContext, getResources().getString(R.string.survey_submission_failed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mContext, getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A "request time out" reply gets the time-out toast without any parsing.
                        Toast.makeText(mContext, getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Turns the options object into a list of its option objects, sorted ascending by optionOrder.
     * Every value must itself be an object; a value that is not is logged and left out.
     */
    private ArrayList<JSONObject> sortJSONObj(JSONObject objs){
        ArrayList<JSONObject> jsonObjects = new ArrayList<>();
        HashMap<JSONObject, String> objectsString = new HashMap<>();
        // collect the option objects held under each key
        Iterator<String> iterOption = objs.keys();
        while (iterOption.hasNext() ) {
            String keyString = iterOption.next();
            try {
                jsonObjects.add(objs.getJSONObject(keyString));
                objectsString.put(objs.getJSONObject(keyString), keyString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // sort the list based on optionOrder
        Collections.sort(jsonObjects, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                int compareTo = 0;
                try {
                    // optionOrder is compared as text, not as a number, so "10" sorts before "2"
                    // and "02" before "1". When either side lacks it, the pair compares as equal.
                    compareTo = (lhs.getString("optionOrder").compareTo(rhs.getString("optionOrder")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return compareTo;
            }
        });

        return jsonObjects;
    }

    /**
     * Sorts the given list in place by descending optionOrder, again comparing as text, and
     * returns that same list, so the caller's list is reordered too.
     */
    private ArrayList<JSONObject> reverseOrder(ArrayList<JSONObject> arrayList){
        Collections.sort(arrayList, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                int i = 0;
                try {
                    i = lhs.getString("optionOrder").compareTo(rhs.getString("optionOrder"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Negating the ascending comparison reverses the order, and a missing optionOrder
                // still yields 0.
                return -1*i;
            }
        });
        return arrayList;
    }
}
