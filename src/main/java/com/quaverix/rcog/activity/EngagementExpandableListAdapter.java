/*
 * Feeds an ExpandableListView. Groups are the engagement list in its order, and each group's
 * children are found in the map by the engagement's name. Row views are inflated only when no
 * recycled view is offered. Each child row also computes a completion mark by parsing the JSON
 * stored on the survey's questions. Both collections are kept as passed in, so the owner's later
 * changes show after notifyDataSetChanged.
 */
package com.quaverix.rcog.activity;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Engagements as groups and their surveys as children, looked up by engagement name. A survey row
 * shows a green mark when it is finished by the same rule EngagementFragment uses before opening
 * it, grey otherwise.
 */
public class EngagementExpandableListAdapter extends BaseExpandableListAdapter {

    private static final String textImageBlock = "textimageblock";

    private Context mContext;
    private List<LocalVariable.EngagementObj> listDataHeader;
    private HashMap<String, List<LocalVariable.EngagementSurveyObj>> listDataChild;

    public EngagementExpandableListAdapter(Context context, List<LocalVariable.EngagementObj> listDataHeader,
                                           HashMap<String, List<LocalVariable.EngagementSurveyObj>> listDataChild) {
        this.mContext = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    private List<LocalVariable.EngagementSurveyObj> getChildren(int groupPosition) {
        // Two engagements with the same name share one child list; a name absent from the map
        // yields null.
        return listDataChild.get(listDataHeader.get(groupPosition).engagementName);
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<LocalVariable.EngagementSurveyObj> children = getChildren(groupPosition);
        // A missing map entry counts as no children, so the group is still shown and expands to
        // nothing.
        return (children != null) ? children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildren(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns false, so the list does not rely on an
        // id staying with an item across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LocalVariable.EngagementObj engagementObj = (LocalVariable.EngagementObj) getGroup(groupPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.engagement_list_group, parent, false);
        }
        TextView textViewName = (TextView) convertView.findViewById(R.id.engagement_group_name);
        TextView textViewDescription = (TextView) convertView.findViewById(R.id.engagement_group_description);
        textViewName.setText(engagementObj.engagementName);
        // The literal text "null" is hidden the same way as a missing or empty description.
        if (engagementObj.engagementDescription == null || engagementObj.engagementDescription.equals("null")
                || engagementObj.engagementDescription.length() == 0) {
            // Both branches set the visibility, because a recycled row may still carry GONE from
            // an earlier group.
            textViewDescription.setVisibility(View.GONE);
        } else {
            textViewDescription.setVisibility(View.VISIBLE);
            textViewDescription.setText(engagementObj.engagementDescription);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LocalVariable.EngagementSurveyObj surveyObj = (LocalVariable.EngagementSurveyObj) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.engagement_list_item, parent, false);
        }
        TextView textViewTitle = (TextView) convertView.findViewById(R.id.engagement_survey_title);
        TextView textViewDescription = (TextView) convertView.findViewById(R.id.engagement_survey_description);
        ImageView imageViewStatus = (ImageView) convertView.findViewById(R.id.engagement_survey_status);
        textViewTitle.setText(surveyObj.surveyTitle);
        if (surveyObj.surveyDescription == null || surveyObj.surveyDescription.equals("null")
                || surveyObj.surveyDescription.length() == 0) {
            textViewDescription.setVisibility(View.GONE);
        } else {
            textViewDescription.setVisibility(View.VISIBLE);
            textViewDescription.setText(surveyObj.surveyDescription);
        }
        // Each branch sets both the image and the tint, so a recycled row never keeps the other
        // state's colour.
        if (isSurveyFinished(surveyObj)) {
            imageViewStatus.setImageResource(R.drawable.engagement_survey_done);
            imageViewStatus.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
        } else {
            imageViewStatus.setImageResource(R.drawable.engagement_survey_todo);
            imageViewStatus.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * A compulsory question answered "null" leaves the survey unfinished; a textimageblock question
     * is finished when its answer object has as many keys as its options object.
     */
    private boolean isSurveyFinished(LocalVariable.EngagementSurveyObj surveyObj) {
        // A survey with no question list counts as finished.
        if (surveyObj.engagementSurveyQuestionObjs == null) {
            return true;
        }
        for (LocalVariable.EngagementSurveyQuestionObj questionObj : surveyObj.engagementSurveyQuestionObjs) {
            // Example: options {"a":1,"b":2} have two keys and answer {"a":1} has one, so the
            // survey is unfinished until the answer also has two keys.
            if (textImageBlock.equals(questionObj.questionType)) {
                if (countKeys(questionObj.questionAnswer) != countKeys(questionObj.questionOptions)) {
                    return false;
                }
            } else if ("null".equals(questionObj.questionAnswer) && "true".equals(questionObj.questionCompulsory)) {
                return false;
            }
        }
        return true;
    }

    private int countKeys(String json) {
        // Null or unparsable JSON counts as zero keys: a textimageblock whose answer and options
        // both fail to parse counts as finished, while an unparsable answer against options with
        // keys does not.
        if (json == null) {
            return 0;
        }
        try {
            return new JSONObject(json).length();
        } catch (JSONException e) {
            return 0;
        }
    }
}
