/*
 * Shows the authors and the institutions of one abstract as numbered text rows. onCreate reads the
 * abstract and attendee ids from the arguments and the event id from shared preferences.
 * onCreateView finds the layouts and then calls attachData, which writes directly into them.
 * attachData reads the abstract's authors from AbstractDBAdapter, sorts them into main, co and
 * presenting lists by authorType, and looks up each author's institutions. Each distinct
 * institution gets a number in order of first appearance; author rows end with " *n " markers, and
 * each institution row ends with its own number.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.StorageService;
import com.quaverix.rcog.storage.AbstractDBAdapter;
import com.quaverix.rcog.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AbstractAuthorFragment extends Fragment {
    /**
     * Application context, used for the database, the preferences and the inflater, so no Activity
     * reference is kept here.
     */
    private Context mContext;

    private String selectedEventId;
    private String selectedAttendeeId;
    private String selectedAbstractId;

    private LinearLayout linearLayoutMainAuthor;
    private LinearLayout linearLayoutCoAuthor;
    private LinearLayout linearLayoutPresentingAuthor;
    private LinearLayout linearLayoutInstitution;

    private TextView textViewMainAuthor;
    private TextView textViewCoAuthor;
    private TextView textViewPresentingAuthor;

    /**
     * Final fields with constant initializers are constant variables, which is what lets the
     * switch below use them as case labels; each must equal a stored authorType.
     */
    final String mainAuthor = "mainauthor";
    final String coAuthor = "coauthor";
    final String presentingAuthor = "presentingauthor";

    /**
     * Every distinct institution met across all authors, each carrying the order number assigned
     * in attachData.
     */
    private ArrayList<LocalVariable.abstractInstitutionObj> abstractInstitutionObjs = new ArrayList<>();
    /**
     * Author id mapped to that author's institutions, in the order the link cursor returned them.
     */
    private HashMap<String, ArrayList<LocalVariable.abstractInstitutionObj>> authorInstitutionMap = new HashMap<>();

    /**
     * One list per author role, filled by the switch in attachData and cleared at its start.
     */
    private ArrayList<LocalVariable.AbstractAuthorObj> mainAuthorArray = new ArrayList<>();
    private ArrayList<LocalVariable.AbstractAuthorObj> coAuthorArray = new ArrayList<>();
    private ArrayList<LocalVariable.AbstractAuthorObj> presentingAuthorArray = new ArrayList<>();

    public AbstractAuthorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be non-null here, so this runs only while the fragment is attached.
        mContext = getActivity().getApplicationContext();

        setHasOptionsMenu(true);

        // Expects an arguments Bundle with the key strings that AbstractAdapter puts in when it
        // opens the detail screen.
        Bundle args = getArguments();
        selectedAbstractId = args.getString("com.quaverix.event.selectedAbstractId");
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");
        // The preferences file and the key inside it use the same string resource; the event id
        // defaults to "" if nothing is stored.
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                getString(R.string
                        .quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = sharedPref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.abstract_author_fragment, container, false);


        linearLayoutMainAuthor = (LinearLayout) rootView.findViewById(R.id.abstract_detail_main_author_list_view);
        linearLayoutCoAuthor = (LinearLayout) rootView.findViewById(R.id.abstract_detail_co_author_list_view);
        linearLayoutPresentingAuthor = (LinearLayout) rootView.findViewById(R.id.abstract_detail_presenting_author_list_view);
        linearLayoutInstitution = (LinearLayout) rootView.findViewById(R.id.abstract_detail_institution_linear_layout);

        textViewMainAuthor = (TextView) rootView.findViewById(R.id.abstract_detail_main_author_tv);
        textViewCoAuthor = (TextView) rootView.findViewById(R.id.abstract_detail_co_author_tv);
        textViewPresentingAuthor = (TextView) rootView.findViewById(R.id.abstract_detail_presenting_author_tv);


        // Must run after all the findViewById calls, because attachData sets text and visibility
        // on those views.
        attachData();

        ArrayList<ImageView> imageViewArrayList = new ArrayList<>();
        ImageView imageViewAuthor = (ImageView) rootView.findViewById(R.id.abstract_detail_author_image);
        imageViewArrayList.add(imageViewAuthor);
        ImageView imageViewInstitutions = (ImageView) rootView.findViewById(R.id.abstract_detail_institution_image);
        imageViewArrayList.add(imageViewInstitutions);
        // Tints the author and institution header icons with the activity's static theme color.
        Utils.SetupStaticImageColor(imageViewArrayList, EventDetailActivity.themeColor, mContext);
        return rootView;
    }

    private void attachData() {
        // Opened before any query and closed at the end of attachData, after all cursors are done.
        AbstractDBAdapter abstractDB = new AbstractDBAdapter(mContext);
        abstractDB.open();
        // Starts at 1, so the first new institution is labeled *1.
        int institutionCount = 1; //used for indexing
        mainAuthorArray.clear();
        coAuthorArray.clear();
        presentingAuthorArray.clear();
        Cursor abstractCursor = abstractDB.getAbstractByAbstractId(selectedAbstractId);
        Cursor abstractAuthorCursor = abstractDB.getAuthorByAbstractId(selectedAbstractId);
        // moveToFirst is false for an empty cursor, so all author lists stay empty and each
        // section is hidden below.
        if (abstractAuthorCursor.moveToFirst()) {
            do {
                // Cursor columns 1 to 7 are passed in order to the constructor; column 0 is not
                // read.
                LocalVariable.AbstractAuthorObj authorObj = new LocalVariable.AbstractAuthorObj(
                        abstractAuthorCursor.getString(1),
                        abstractAuthorCursor.getString(2),
                        abstractAuthorCursor.getString(3),
                        abstractAuthorCursor.getString(4),
                        abstractAuthorCursor.getString(5),
                        abstractAuthorCursor.getString(6),
                        abstractAuthorCursor.getString(7)
                );

                // An authorType matching none of the three cases is left out of every list, but
                // its institutions are still looked up and numbered below.
                switch (authorObj.authorType) {
                    case mainAuthor:
                        mainAuthorArray.add(authorObj);
                        break;
                    case coAuthor:
                        coAuthorArray.add(authorObj);
                        break;
                    case presentingAuthor:
                        presentingAuthorArray.add(authorObj);
                        break;
                }


                //Get institution objs here
                Cursor abstractInstitutionCursor = abstractDB.getAbsInsByAbstractIdAuthorId(selectedAbstractId, authorObj.authorId);
                // One row per author-institution link; column 3 holds the institution id used for
                // the lookup.
                if (abstractInstitutionCursor.moveToFirst()) {
                    ArrayList<LocalVariable.abstractInstitutionObj> authorInstitutionObjs = new ArrayList<>();
                    do {
                        // A separate query for each link row, closed right after use whether or
                        // not it found a match.
                        Cursor institutionCursor = abstractDB.getInstitutionById(abstractInstitutionCursor.getString(3));
                        if (institutionCursor.moveToFirst()) {
                            // Institution columns 1 to 5 are passed in order; column 0 is not
                            // read.
                            final LocalVariable.abstractInstitutionObj abstractInstitutionObj = new LocalVariable.abstractInstitutionObj(
                                    institutionCursor.getString(1),
                                    institutionCursor.getString(2),
                                    institutionCursor.getString(3),
                                    institutionCursor.getString(4),
                                    institutionCursor.getString(5)
                            );
                            //Check whether this institution is already inserted or not
                            boolean isInstitutionInserted = false;
                            // Linear search by id. Example: author X has I1 and I2, giving orders
                            // 1 and 2; author Y has I2 and I3, so I2 reuses 2 and I3 gets 3, and
                            // Y's row ends " *2  *3 ".
                            for (int i = 0; i < abstractInstitutionObjs.size(); i++) {
                                if (abstractInstitutionObjs.get(i).id.equals(abstractInstitutionObj.id)) {
                                    abstractInstitutionObj.setupOrder(
                                            abstractInstitutionObjs.get(i).order
                                    );
                                    isInstitutionInserted = true;
                                    break;
                                }
                            }
                            // A new institution takes the current counter value, and the counter
                            // then moves on for the next one.
                            if (!isInstitutionInserted) {
                                abstractInstitutionObj.setupOrder(String.valueOf(institutionCount));
                                abstractInstitutionObjs.add(abstractInstitutionObj);
                                institutionCount += 1;
                            }
                            //Add to this author's institutions
                            authorInstitutionObjs.add(abstractInstitutionObj);
                        }
                        institutionCursor.close();
                    } while (abstractInstitutionCursor.moveToNext());
                    // If the same author id comes twice, the institution list from its first
                    // appearance is the one kept.
                    if (!authorInstitutionMap.containsKey(authorObj.authorId)) {
                        authorInstitutionMap.put(authorObj.authorId, authorInstitutionObjs);
                    }
                }
                abstractInstitutionCursor.close();
            } while (abstractAuthorCursor.moveToNext());
        }
        abstractAuthorCursor.close();
        //Sort abstract institution objs
        Collections.sort(abstractInstitutionObjs, new LocalVariable.abstractInstitutionObj.CompareOrder(true));
        //Insert Authors
        //Setup Main Author, if there is such data
        if (mainAuthorArray.size() > 0) {
            // The caption is set only when there is at least one main author; otherwise the
            // caption and the list are both hidden.
            textViewMainAuthor.setText(getString(R.string.abstract_main_author_caption));
            for (int i = 0; i < mainAuthorArray.size(); i++) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a null parent, the layout params of the row's XML root are not applied, so
                // addView gives the row LinearLayout's default params.
                View v = vi.inflate(R.layout.abstract_institution_custom_view, null);
                TextView textView = (TextView) v.findViewById(R.id.abstract_institution_custom_text_view);
                //assess institution
                String fullName = StorageService.getFullName(
                        mainAuthorArray.get(i).authorSalutation,
                        mainAuthorArray.get(i).authorFirstName,
                        mainAuthorArray.get(i).authorMiddleName,
                        mainAuthorArray.get(i).authorLastName
                );
                // Builds a marker for each institution, e.g. orders 1 and 3 give " *1  *3 ", with
                // two spaces between markers because each adds a trailing and a leading space.
                String authorInstitutionNumber = "";
                if (authorInstitutionMap.containsKey(mainAuthorArray.get(i).authorId)) {
                    for (int ii = 0; ii < authorInstitutionMap.get(mainAuthorArray.get(i).authorId).size(); ii++) {
                        authorInstitutionNumber = authorInstitutionNumber + " *" + authorInstitutionMap.get(mainAuthorArray.get(i).authorId).get(ii).order + " ";
                    }
                }
                // When the author has no institutions, an empty string is appended and the name is
                // shown alone.
                fullName = fullName + authorInstitutionNumber;
                textView.setText(fullName);
                linearLayoutMainAuthor.addView(v);
            }
        } else {
            textViewMainAuthor.setVisibility(View.GONE);
            linearLayoutMainAuthor.setVisibility(View.GONE);
        }
        //Setup Co Author, if there is such data
        if (coAuthorArray.size() > 0) {
            // Co-authors use the same row layout, name building and marker format as main authors.
            textViewCoAuthor.setText(getString(R.string.abstract_co_author_caption));
            for (int i = 0; i < coAuthorArray.size(); i++) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = vi.inflate(R.layout.abstract_institution_custom_view, null);
                TextView textView = (TextView) v.findViewById(R.id.abstract_institution_custom_text_view);
                //assess institution
                String fullName = StorageService.getFullName(
                        coAuthorArray.get(i).authorSalutation,
                        coAuthorArray.get(i).authorFirstName,
                        coAuthorArray.get(i).authorMiddleName,
                        coAuthorArray.get(i).authorLastName
                );
                String authorInstitutionNumber = "";
                // Authors with no entry in authorInstitutionMap get no marker at all.
                if (authorInstitutionMap.containsKey(coAuthorArray.get(i).authorId)) {
                    for (int ii = 0; ii < authorInstitutionMap.get(coAuthorArray.get(i).authorId).size(); ii++) {
                        authorInstitutionNumber = authorInstitutionNumber + " *" + authorInstitutionMap.get(coAuthorArray.get(i).authorId).get(ii).order + " ";
                    }
                }
                fullName = fullName + authorInstitutionNumber;
                textView.setText(fullName);
                linearLayoutCoAuthor.addView(v);
            }
        } else {
            textViewCoAuthor.setVisibility(View.GONE);
            linearLayoutCoAuthor.setVisibility(View.GONE);
        }
        //Setup Presenting Author, if there is such data
        if (presentingAuthorArray.size() > 0) {
            // Presenting authors follow the same pattern; an empty list hides both the caption and
            // the container.
            textViewPresentingAuthor.setText(getString(R.string.abstract_presenting_author_caption));
            for (int i = 0; i < presentingAuthorArray.size(); i++) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = vi.inflate(R.layout.abstract_institution_custom_view, null);
                TextView textView = (TextView) v.findViewById(R.id.abstract_institution_custom_text_view);
                //assess institution
                String fullName = StorageService.getFullName(
                        presentingAuthorArray.get(i).authorSalutation,
                        presentingAuthorArray.get(i).authorFirstName,
                        presentingAuthorArray.get(i).authorMiddleName,
                        presentingAuthorArray.get(i).authorLastName
                );
                String authorInstitutionNumber = "";
                if (authorInstitutionMap.containsKey(presentingAuthorArray.get(i).authorId)) {
                    for (int ii = 0; ii < authorInstitutionMap.get(presentingAuthorArray.get(i).authorId).size(); ii++) {
                        authorInstitutionNumber = authorInstitutionNumber + " *" + authorInstitutionMap.get(presentingAuthorArray.get(i).authorId).get(ii).order + " ";
                    }
                }
                fullName = fullName + authorInstitutionNumber;
                textView.setText(fullName);
                linearLayoutPresentingAuthor.addView(v);
            }
        } else {
            textViewPresentingAuthor.setVisibility(View.GONE);
            linearLayoutPresentingAuthor.setVisibility(View.GONE);
        }
        //Insert Institution
        if (abstractInstitutionObjs.size() > 0) {
            for (int i = 0; i < abstractInstitutionObjs.size(); i++) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = vi.inflate(R.layout.abstract_institution_custom_view, null);
                TextView textView = (TextView) v.findViewById(R.id.abstract_institution_custom_text_view);
                //assess institution
                String institutuon = "";
                // Skips fields holding the literal text "null" or nothing. Example: department
                // "Dept", name "null", country "UK" and order 1 give "Dept /UK *1"; with no
                // department the row starts with " /".
                if (!abstractInstitutionObjs.get(i).department.equals("null") && !abstractInstitutionObjs.get(i).department.equals("")) {
                    institutuon = institutuon + abstractInstitutionObjs.get(i).department;
                }
                if (!abstractInstitutionObjs.get(i).name.equals("null") && !abstractInstitutionObjs.get(i).name.equals("")) {
                    institutuon = institutuon + " /" + abstractInstitutionObjs.get(i).name;
                }
                if (!abstractInstitutionObjs.get(i).country.equals("null") && !abstractInstitutionObjs.get(i).country.equals("")) {
                    institutuon = institutuon + " /" + abstractInstitutionObjs.get(i).country;
                }
                // The order number is appended even when department, name and country were all
                // skipped, which gives a row like " *2".
                institutuon = institutuon + " *" + abstractInstitutionObjs.get(i).order;//insert number stated order of its occurrence in abstract
                textView.setText(institutuon);
                linearLayoutInstitution.addView(v);
            }
        }
        // Closed only after every author and institution query is finished.
        abstractCursor.close();
        abstractDB.close();
    }
}
