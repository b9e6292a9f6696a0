/*
 * Shows live questions as cards, each with the question text, post time, asker name and vote
 * count, and lets the attendee vote or withdraw a vote by tapping the thumb icon. Binding stores
 * the question id and the current vote state as tags on the icon. The click handler reads them
 * back and starts HttpRequestService with a vote request. Every view holder constructor fills in
 * the static mContext, which submitQuestion and the anonymous label depend on, so it is set before
 * the first bind.
 */
package com.quaverix.rcog.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;

import java.util.List;

public class LiveQuestionAdapter extends RecyclerView.Adapter<LiveQuestionAdapter.QuestionViewHolder> {

    /**
     * Each new adapter overwrites these static copies of the list and type; binding and voting use
     * the instance fields mList and mType instead.
     */
    static List<LocalVariable.questionObj> mQuestionObj;

    private static Context mContext;
    static final String isAnonymous = "yes";
    public static String selectedType;
    final List<LocalVariable.questionObj> mList;
    private final String mType;

    LiveQuestionAdapter(List<LocalVariable.questionObj> list, String pSelectedType) {
        mQuestionObj = list;
        selectedType = pSelectedType;
        mList = list;
        mType = pSelectedType;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_question_cv, viewGroup, false);
        QuestionViewHolder pvh = new QuestionViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder personalViewHolder, int i) {
        // This local variable shadows the static field, so the adapter's own list is used.
        List<LocalVariable.questionObj> mQuestionObj = mList;
        // Records the type of the adapter that bound this holder, so a vote from this row carries
        // that type.
        personalViewHolder.boundType = mType;
        personalViewHolder.questionTitle.setText(mQuestionObj.get(i).question);
        personalViewHolder.questionPostTime.setText(LocalUtil.parseDateToddMMyyyyHHmm(mQuestionObj.get(i).postTimestamp));
        personalViewHolder.voteCount.setText(mQuestionObj.get(i).numberOfVoter);
        // The question id and vote state are kept on the icon as tags because the click handler in
        // the view holder reads them from there, not from the list.
        personalViewHolder.voteIcon.setTag(R.id.TAG_QUESTION_ID,mQuestionObj.get(i).questionId);
        // isVotedByAttendee is compared as text, so only the exact string "true" counts as voted;
        // the result tag is set to match the icon shown.
        if (mQuestionObj.get(i).isVotedByAttendee.equals("true")) {
            personalViewHolder.voteIcon.setImageResource(R.drawable.thumb_up_filled);
            personalViewHolder.voteIcon.setTag(R.id.TAG_QUESTION_RESULT, "true");
        } else {

            personalViewHolder.voteIcon.setImageResource(R.drawable.thumb_up);
            personalViewHolder.voteIcon.setTag(R.id.TAG_QUESTION_RESULT, "false");
        }
        // The theme tint is applied only when a theme colour is set; the literal "null" means
        // none.
        if (!EventDetailActivity.themeColor.equals("null")) {
            personalViewHolder.voteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
        // Anonymous questions show a fixed label; other rows show a name built from the salutation
        // and the first, middle and last names.
        if (mQuestionObj.get(i).askAsAnonymous.equals(isAnonymous)) {
            personalViewHolder.questionerName.setText(mContext.getString(R.string.live_question_anonymous));
        } else {
            personalViewHolder.questionerName.setText(LocalUtil.getFullName(mQuestionObj.get(i).questionerSalutation, mQuestionObj.get(i).questionerFirstName, mQuestionObj.get(i).questionerMiddleName, mQuestionObj.get(i).questionerLastName));
        }

    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        final TextView questionTitle;
        final CardView cardView;
        final TextView questionPostTime;
        final TextView questionerName;
        final TextView voteCount;
        final ImageView voteIcon;
        String boundType;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            // Each new holder refreshes the shared static context with the application context,
            // which binding and submitQuestion rely on.
            mContext = itemView.getContext().getApplicationContext();
            questionTitle = (TextView) itemView.findViewById(R.id.question_title_tv);
            questionPostTime = (TextView) itemView.findViewById(R.id.question_post_time_tv);
            questionerName = (TextView) itemView.findViewById(R.id.questioner_name_tv);
            voteCount = (TextView) itemView.findViewById(R.id.vote_count_text_tv);
            cardView = (CardView) itemView.findViewById(R.id.question_cv);
            voteIcon = (ImageView) itemView.findViewById(R.id.vote_icon);

            voteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row's
                    // position is not known, for example during an update.
                    pos = getAdapterPosition();
                    // A row tagged as voted sends "revoked" and any other row sends "voted"; the
                    // click does not change the icon or count, which change only when the row is
                    // bound again with new data.
                    if (voteIcon.getTag(R.id.TAG_QUESTION_RESULT).toString().equals("true")) {
                        submitQuestion(voteIcon.getTag(R.id.TAG_QUESTION_ID).toString(),LiveQuestionFragment.selectedEventAttendeeId,"revoked", boundType);

                    } else {
                        submitQuestion(voteIcon.getTag(R.id.TAG_QUESTION_ID).toString(),LiveQuestionFragment.selectedEventAttendeeId,"voted", boundType);
                    }

                }
            });
        }


    }

    /**
     * Builds an intent for HttpRequestService with the vote action and with the question id,
     * attendee id, status and type as string extras.
     */
    private static void submitQuestion(String qId,String attendeeId, String status, String type) {
        // Nothing is sent when the type is null. The type used comes from the adapter that
        // bound the row.
        if (type != null) {
            Intent mQuestionRequestIntent = new Intent(mContext, HttpRequestService.class);
            mQuestionRequestIntent.setAction("com.quaverix.event.vote_question_request");
            mQuestionRequestIntent.putExtra("question_id", qId);
            mQuestionRequestIntent.putExtra("attendee_id", attendeeId);
            mQuestionRequestIntent.putExtra("status", status);
            mQuestionRequestIntent.putExtra("type", type);
            mContext.startService(mQuestionRequestIntent);
        }
    }

    // Adapter position of the last clicked vote icon.
    public static int pos;
}
