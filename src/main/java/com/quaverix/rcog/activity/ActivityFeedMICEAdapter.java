/*
 * Drives a RecyclerView that shows activity-feed posts as cards, followed by one extra row that
 * asks for older posts. Each card binds author initials, time, text, the first media image and
 * like and comment counts from the shared static feed list. Taps on a card open a like list, a
 * comment dialog or a share sheet, or send a favorite request, and every request is an Intent
 * started on HttpRequestService. The feed list, the tapped positions and the image loader are
 * static so that the static LoadMoreViewHolder can reach them. A FeedViewHolder constructor must
 * run before binding, because it creates the image loader, and setCallback must come before
 * onCreateViewHolder, because the load-more holder keeps the callback it gets when built.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.util.ImageLoader;
import com.quaverix.rcog.view.PopCommentListAdapter;
import com.quaverix.rcog.view.PopFavListAdapter;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves both the RecyclerView and, through ActivityFeedMICEAdapterInterface, its own card
 * holders, which call back into it for the dialogs and requests.
 */
class ActivityFeedMICEAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ActivityFeedMICEAdapterInterface {

    /**
     * Static so the static LoadMoreViewHolder can read it, which means every instance of this
     * adapter reads and writes the same list.
     */
    private static List<LocalVariable.feedObj> mFeedObj;
    private Activity activity;
    /**
     * Sent as attendee_id with every comment and favorite request built here.
     */
    private String selectedAttendeeId;
    /**
     * Supplies the name and initials for comment rows that are added to an open dialog right after
     * the user submits them.
     */
    private LocalVariable.attendeeObj attendeeObj;
    private Context mContext;
    /**
     * Each tag is compared with the literal string "null", and a tag equal to it is left out of
     * the shared content.
     */
    private String facebookTag, twitterTag, instagramTag;

    /**
     * TYPE_FEED is used for every position before the end of the list, and TYPE_LOAD_MORE only for
     * the one extra row.
     */
    private static final int TYPE_FEED = 0;
    private static final int TYPE_LOAD_MORE = 2;

    /**
     * Set to the index of the last feed item when older posts are requested.
     */
    private static int lastEndPos = -1;

    /**
     * Record the adapter position of the last card whose comments or favorite was tapped, and stay
     * -1 until a tap happens.
     */
    private static int selectedFeedCommentPos = -1, selectedFeedFavPos = -1;
    /**
     * Tell showCommentInfo which control opened it, and so whether a dialog is shown when the
     * comment list is empty.
     */
    private static final int callFromCommentLayout = 1, callFromTotalComment = 2;

    /**
     * Static and replaced by each new FeedViewHolder, so binding and sharing use whichever loader
     * the last holder created.
     */
    static private ImageLoader imageLoader;
    private ActivityFeedMICEInterface activityFeedMICEInterface;

    /**
     * The copy means later changes to the caller's list do not reach the adapter, while the feed
     * objects themselves are shared by both lists.
     */
    ActivityFeedMICEAdapter(List<LocalVariable.feedObj> feedObjs, Activity activity, String selectedAttendeeId, LocalVariable.attendeeObj attendeeObj, Context context, String facebookTag, String twitterTag, String instagramTag) {
        mFeedObj = new ArrayList<>(feedObjs);
        this.activity = activity;
        this.mContext = context;
        this.selectedAttendeeId = selectedAttendeeId;
        this.attendeeObj = attendeeObj;
        this.facebookTag = facebookTag;
        this.twitterTag = twitterTag;
        this.instagramTag = instagramTag;
    }

    /**
     * Must be called before the load-more row is created, because LoadMoreViewHolder stores the
     * interface it receives at that moment.
     */
    void setCallback(ActivityFeedMICEInterface activityFeedMICEInterface) {
        this.activityFeedMICEInterface = activityFeedMICEInterface;
    }

    /**
     * Adds one row for the load-more button, so three posts give a count of four, and returns 0
     * when the list is null.
     */
    @Override
    public int getItemCount() {
        return mFeedObj != null ? mFeedObj.size() + 1 : 0; // +1 for add more button at the last
    }

    /**
     * Only the index equal to the list size is the load-more row: with three posts, positions 0 to
     * 2 are feeds and position 3 is load-more.
     */
    @Override
    public int getItemViewType(int position) {
        int theViewType = TYPE_FEED;
        if (position == mFeedObj.size()) {
            theViewType = TYPE_LOAD_MORE;
        }
        return theViewType;
    }

    /**
     * Any unknown view type falls through to the feed card layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder mViewHolder = null;
        RecyclerView.ViewHolder feedImageViewHolder;
        RecyclerView.ViewHolder loadMoreViewHolder;
        LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());

        switch (viewType) {
            case TYPE_LOAD_MORE: {
                ViewGroup loadMoreView = (ViewGroup) mInflater.inflate(R.layout.adapter_load_more, viewGroup, false);
                // Hands the callback to the holder, so a null value here stays null for that
                // holder's clicks.
                loadMoreViewHolder = new LoadMoreViewHolder(loadMoreView, activityFeedMICEInterface);
                mViewHolder = loadMoreViewHolder;
                break;
            }
            case TYPE_FEED:
            default: {
                ViewGroup promotionView = (ViewGroup) mInflater.inflate(R.layout.activity_feed_mice_adapter, viewGroup, false);
                // Passes this adapter as the holder's interface, so card taps come back to
                // showLikeInfo, showCommentInfo, submitFav and showShareBottomDialog.
                feedImageViewHolder = new FeedViewHolder(promotionView, this);
                mViewHolder = feedImageViewHolder;
            }
        }

        return mViewHolder;
    }

    /**
     * Fills feed cards only, and leaves the load-more row as inflated.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder personalViewHolder, int i) {

        switch (personalViewHolder.getItemViewType()) {
            case TYPE_FEED:
                FeedViewHolder feedViewHolder = (FeedViewHolder) personalViewHolder;

                // isShown is a string, so only the exact text "true" shows the card, and any other
                // value hides it while the row keeps its position.
                if (mFeedObj.get(i).isShown.equals("true")) {
                    feedViewHolder.cardView.setVisibility(View.VISIBLE);

                    // The avatar is not a photo but a round drawable built from the author's
                    // initials on a dark grey background.
                    String fullName = SocialMatchingFragment.getFullName(mFeedObj.get(i).firstName, mFeedObj.get(i).middleName, mFeedObj.get(i).lastName);
                    feedViewHolder.feedAttendeeName.setText(fullName);

                    String ShortName = getShortName(mFeedObj.get(i).firstName, mFeedObj.get(i).middleName, mFeedObj.get(i).lastName);
                    TextDrawable drawable = TextDrawable.builder().buildRound(ShortName, ContextCompat.getColor(mContext, R.color.dark_grey_2));
                    feedViewHolder.feedAttendeePhoto.setImageDrawable(drawable);

                    // Server timestamps are reformatted by LocalUtil before display.
                    feedViewHolder.feedTimeStamp.setText(LocalUtil.parseDateToddMMyyyyHHmm(mFeedObj.get(i).timestamp));
                    feedViewHolder.feedDetail.setText(mFeedObj.get(i).feeds);

                    // Only the first media entry is shown on the card, loaded at size 512, and the
                    // image view is hidden when there is none.
                    if (mFeedObj.get(i).feedMediaObjs.size() > 0) {
                        feedViewHolder.feedMedia.setVisibility(View.VISIBLE);

                        // The media URL is the base from HttpRequestService.mediaUrl plus the
                        // EventMedia/get_media/ path and the media id, and the full-screen viewer
                        // and the share actions build the same URL.
                        imageLoader.DisplayImage(HttpRequestService.mediaUrl(mContext, "http://media.example/") + "EventMedia/get_media/" + mFeedObj.get(i).feedMediaObjs.get(0).mediaId,
                                feedViewHolder.feedMedia, 512, mContext);
                    } else {
                        feedViewHolder.feedMedia.setVisibility(View.GONE);
                    }

                    // Builds labels such as "3 " followed by the localized likes word, counting
                    // the favObjs and commentObjs lists as they stand.
                    feedViewHolder.feedTotalLike.setText((String.valueOf(mFeedObj.get(i).favObjs.size())).concat(" ").concat(mContext.getString(R.string.likes)));
                    feedViewHolder.feedTotalComment.setText((String.valueOf(mFeedObj.get(i).commentObjs.size())).concat(" ").concat(mContext.getString(R.string.comments)));

                    // isFav picks the filled or unfilled icon, and every bind resets it because
                    // holders are recycled.
                    if (mFeedObj.get(i).isFav) {
                        feedViewHolder.favImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.agenda_bottom_fav_filled));
                    } else {
                        feedViewHolder.favImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.agenda_bottom_fav_unfilled));
                    }
                } else {
                    // Hiding the card, not the row, keeps positions lined up with mFeedObj, so
                    // getAdapterPosition still indexes the list in click handlers.
                    feedViewHolder.cardView.setVisibility(View.GONE);
                }

                break;
            case TYPE_LOAD_MORE:
                //nothing for now
                break;
        }

    }

    /**
     * Shows a read-only dialog listing who liked a post, and an empty list shows nothing.
     */
    @Override
    public void showLikeInfo(final ArrayList<LocalVariable.feedFavObj> favObjs) {
        if (favObjs.size() > 0) {
            LayoutInflater li = LayoutInflater.from(activity);
            final View promptsView = li.inflate(R.layout.pop_feed_fav_list, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            LinearLayout favListView = (LinearLayout) promptsView.findViewById(R.id.pop_feed_fav_list_view);
            LinearLayout bottomLayout = (LinearLayout) promptsView.findViewById(R.id.bottom_add_new_comment_layout);
            // Hides the comment entry area shared by this layout, since likes can only be viewed
            // here.
            bottomLayout.setVisibility(View.GONE);
            PopFavListAdapter favListAdapters[] = new PopFavListAdapter[favObjs.size()];
            // Each liker becomes one row with their full name and an initials avatar, added to the
            // list container in order.
            for (int i = 0; i < favObjs.size(); i++) {
                PopFavListAdapter popFavListView = new PopFavListAdapter(activity);
                TextView usernameTextView = (TextView) popFavListView.findViewById(R.id.pop_fav_list_name_text_view);
                String fullName = SocialMatchingFragment.getFullName(favObjs.get(i).firstName, favObjs.get(i).middleName, favObjs.get(i).lastName);
                usernameTextView.setText(fullName);

                ImageView userImageView = (ImageView) popFavListView.findViewById(R.id.pop_fav_list_image_view);
                String ShortName = getShortName(favObjs.get(i).firstName, favObjs.get(i).middleName, favObjs.get(i).lastName);
                TextDrawable drawable = TextDrawable.builder().buildRound(ShortName, ContextCompat.getColor(mContext, R.color.dark_grey_2));
                userImageView.setImageDrawable(drawable);

                favListView.addView(popFavListView);
                favListAdapters[i] = popFavListView;
            }
            // The dialog cannot be dismissed by tapping outside or pressing back, so the Close
            // button is the only way out.
            alertDialogBuilder.setView(promptsView);
            // set dialog message
            alertDialogBuilder
                    .setCancelable(false)
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }
    }

    /**
     * Joins the first letter or digit of each name part, skipping null parts and the literal text
     * "null": "John", null, "Smith" gives "JS", and "ann", "null", "lee" gives "al". Case is kept
     * as found.
     */
    private static String getShortName(String firstName, String middleName, String lastName) {
        String shortName = "";
        if (firstName != null && !firstName.equals("null")) {
            String firstNameFirstChar = getFirstChar(firstName);
            shortName = shortName.concat(firstNameFirstChar);
        }
        if (middleName != null && !middleName.equals("null")) {
            String middleNameFirstChar = getFirstChar(middleName);
            shortName = shortName.concat(middleNameFirstChar);
        }
        if (lastName != null && !lastName.equals("null")) {
            String lastNameFirstChar = getFirstChar(lastName);
            shortName = shortName.concat(lastNameFirstChar);
        }

        return shortName;
    }

    /**
     * Scans left to right for the first ASCII letter or digit, so "  (Ann" gives "A", while "---"
     * or an empty string gives "", which adds nothing to the initials.
     */
    private static String getFirstChar(String title) {
        String firstChar = "";
        for (int j = 0; j < title.length(); j++) {
            if (String.valueOf(title.charAt(j)).matches("[a-zA-Z0-9]")) {
                firstChar = (String.valueOf(title.charAt(j)));
                break;
            }
        }

        return firstChar;
    }

    /**
     * Builds the comment dialog with its list and input box, and selectedPos tells submitComment
     * which feed receives new comments.
     */
    @Override
    public void showCommentInfo(ArrayList<LocalVariable.feedCommentObj> commentObjs, final int selectedPos, int callMethod) {
        // From the comment total, a dialog appears only when comments exist, while the branch
        // below for the comment button always opens one, even empty, so a first comment can be
        // written.
        if (callMethod == callFromTotalComment) {
            if (commentObjs.size() > 0) {
                LayoutInflater li = LayoutInflater.from(activity);
                final View promptsView = li.inflate(R.layout.pop_feed_fav_list, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                final LinearLayout commentListView = (LinearLayout) promptsView.findViewById(R.id.pop_feed_fav_list_view);
                final ScrollView scrollView = (ScrollView) promptsView.findViewById(R.id.pop_feed_fav_scroll_view);
                TextView listCaption = (TextView) promptsView.findViewById(R.id.pop_feed_fav_caption_text_view);
                listCaption.setVisibility(View.GONE);

                final ImageView imageViewSubmit = (ImageView) promptsView.findViewById(R.id.submit_appointment_icon);
                final EditText editTextComment = (EditText) promptsView.findViewById(R.id.add_new_comment_edit_text);
                editTextComment.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Shows the enabled or disabled send icon as text is typed, judging the
                        // text with spaces trimmed.
                        if (charSequence.toString().trim().length() > 0) {
                            imageViewSubmit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.next_icon));
                        } else {
                            imageViewSubmit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.next_icon_disable));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                imageViewSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blank or space-only text is refused, and without a network nothing is
                        // sent or added to the dialog.
                        if (editTextComment.getText().toString().trim().length() > 0) {
                            if (LocalUtil.isNetworkAvailable(mContext)) {
                                LocalUtil.hideKeyboard(promptsView, mContext);
                                // The request carries the untrimmed text, while the check above
                                // used the trimmed text.
                                submitComment(selectedPos, editTextComment.getText().toString());

                                // Adds the new comment to the open dialog at once under the
                                // current attendee's name and time, without waiting for the server
                                // and without changing the feed's commentObjs.
                                PopCommentListAdapter popCommentList = updateCommentListAdapter(editTextComment.getText().toString());
                                commentListView.addView(popCommentList);

                                // The one-second delay lets the scroll to the bottom run after the
                                // new row has been added to the layout.
                                scrollView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                }, 1000);

                                // Cleared only after both submitComment and the new row have read
                                // the text, since clearing first would send and show an empty
                                // comment.
                                editTextComment.setText("");
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(mContext, "No text", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Lists existing comments in order with name, initials avatar, text and
                // reformatted timestamp.
                PopCommentListAdapter commentListAdapters[] = new PopCommentListAdapter[commentObjs.size()];
                for (int i = 0; i < commentObjs.size(); i++) {
                    PopCommentListAdapter popCommentList = new PopCommentListAdapter(activity);
                    TextView usernameTextView = (TextView) popCommentList.findViewById(R.id.pop_comment_list_name_text_view);
                    String fullName = SocialMatchingFragment.getFullName(commentObjs.get(i).firstName, commentObjs.get(i).middleName, commentObjs.get(i).lastName);
                    usernameTextView.setText(fullName);
                    ImageView userImageView = (ImageView) popCommentList.findViewById(R.id.pop_comment_list_image_view);
                    String ShortName = getShortName(commentObjs.get(i).firstName, commentObjs.get(i).middleName, commentObjs.get(i).lastName);
                    TextDrawable drawable = TextDrawable.builder().buildRound(ShortName, ContextCompat.getColor(mContext, R.color.dark_grey_2));
                    userImageView.setImageDrawable(drawable);

                    TextView userComment = (TextView) popCommentList.findViewById(R.id.pop_comment_list_comment_text_view);
                    userComment.setText(commentObjs.get(i).comment);

                    TextView timeStamp = (TextView) popCommentList.findViewById(R.id.pop_comment_list_comment_time_stamp_text_view);
                    timeStamp.setText(LocalUtil.parseDateToddMMyyyyHHmm(commentObjs.get(i).timestamp));

                    commentListView.addView(popCommentList);
                    commentListAdapters[i] = popCommentList;
                }

                // Like the likes dialog, only the Close button dismisses it.
                alertDialogBuilder.setView(promptsView);
                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        } else if (callMethod == callFromCommentLayout) {

            // Same dialog as the branch above, but built even when commentObjs is empty.
            LayoutInflater li = LayoutInflater.from(activity);
            final View promptsView = li.inflate(R.layout.pop_feed_fav_list, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            final LinearLayout commentListView = (LinearLayout) promptsView.findViewById(R.id.pop_feed_fav_list_view);
            final ScrollView scrollView = (ScrollView) promptsView.findViewById(R.id.pop_feed_fav_scroll_view);
            TextView listCaption = (TextView) promptsView.findViewById(R.id.pop_feed_fav_caption_text_view);
            listCaption.setVisibility(View.GONE);

            final ImageView imageViewSubmit = (ImageView) promptsView.findViewById(R.id.submit_appointment_icon);
            final EditText editTextComment = (EditText) promptsView.findViewById(R.id.add_new_comment_edit_text);
            editTextComment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (charSequence.toString().trim().length() > 0) {
                        imageViewSubmit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.next_icon));
                    } else {
                        imageViewSubmit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.next_icon_disable));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            imageViewSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editTextComment.getText().toString().trim().length() > 0) {
                        if (LocalUtil.isNetworkAvailable(mContext)) {
                            LocalUtil.hideKeyboard(promptsView, mContext);
                            // Sends the untrimmed text for the feed at selectedPos after a trimmed
                            // non-empty check and a network check.
                            submitComment(selectedPos, editTextComment.getText().toString());

                            PopCommentListAdapter popCommentList = updateCommentListAdapter(editTextComment.getText().toString());
                            commentListView.addView(popCommentList);

                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            }, 1000);

                            // Cleared last, after the text was read for the request and for the
                            // new row.
                            editTextComment.setText("");
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(mContext, "No text", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            PopCommentListAdapter commentListAdapters[] = new PopCommentListAdapter[commentObjs.size()];
            for (int i = 0; i < commentObjs.size(); i++) {
                PopCommentListAdapter popCommentList = new PopCommentListAdapter(activity);
                TextView usernameTextView = (TextView) popCommentList.findViewById(R.id.pop_comment_list_name_text_view);
                String fullName = SocialMatchingFragment.getFullName(commentObjs.get(i).firstName, commentObjs.get(i).middleName, commentObjs.get(i).lastName);
                usernameTextView.setText(fullName);
                ImageView userImageView = (ImageView) popCommentList.findViewById(R.id.pop_comment_list_image_view);
                String ShortName = getShortName(commentObjs.get(i).firstName, commentObjs.get(i).middleName, commentObjs.get(i).lastName);
                TextDrawable drawable = TextDrawable.builder().buildRound(ShortName, ContextCompat.getColor(mContext, R.color.dark_grey_2));
                userImageView.setImageDrawable(drawable);

                TextView userComment = (TextView) popCommentList.findViewById(R.id.pop_comment_list_comment_text_view);
                userComment.setText(commentObjs.get(i).comment);

                TextView timeStamp = (TextView) popCommentList.findViewById(R.id.pop_comment_list_comment_time_stamp_text_view);
                timeStamp.setText(LocalUtil.parseDateToddMMyyyyHHmm(commentObjs.get(i).timestamp));

                commentListView.addView(popCommentList);
                commentListAdapters[i] = popCommentList;
            }

            alertDialogBuilder.setView(promptsView);
            alertDialogBuilder
                    .setCancelable(false)
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

    }

    /**
     * Asks HttpRequestService to post a new comment, so the result arrives through that service
     * and is not seen here, and the empty comment id marks the comment as new.
     */
    private void submitComment(int selectedPos, String comment) {
        Intent requestFeedIntent = new Intent(mContext, HttpRequestService.class);
        requestFeedIntent.setAction("submit_activity_feed_comment");
        requestFeedIntent.putExtra("activity_feed_comment_id", "");
        // selectedPos must still index the same feed in mFeedObj when the send icon is tapped,
        // since the list is read at that time.
        requestFeedIntent.putExtra("activity_feed_id", mFeedObj.get(selectedPos).id);
        requestFeedIntent.putExtra("attendee_id", selectedAttendeeId);
        requestFeedIntent.putExtra("comment", comment);
        requestFeedIntent.putExtra("action", "comment");
        mContext.startService(requestFeedIntent);
    }

    /**
     * Builds one comment row for the current attendee, the same way rows are built from server
     * comments.
     */
    private PopCommentListAdapter updateCommentListAdapter(String comment) {
        PopCommentListAdapter popCommentList = new PopCommentListAdapter(activity);
        TextView usernameTextView = (TextView) popCommentList.findViewById(R.id.pop_comment_list_name_text_view);
        String fullName = SocialMatchingFragment.getFullName(attendeeObj.firstName, attendeeObj.middleName, attendeeObj.lastName);
        usernameTextView.setText(fullName);
        ImageView userImageView = (ImageView) popCommentList.findViewById(R.id.pop_comment_list_image_view);
        String ShortName = getShortName(attendeeObj.firstName, attendeeObj.middleName, attendeeObj.lastName);
        TextDrawable drawable = TextDrawable.builder().buildRound(ShortName, ContextCompat.getColor(mContext, R.color.dark_grey_2));
        userImageView.setImageDrawable(drawable);

        TextView userComment = (TextView) popCommentList.findViewById(R.id.pop_comment_list_comment_text_view);
        userComment.setText(comment);

        // The time now is written as yyyy-MM-dd HH:mm:ss and then passed through
        // parseDateToddMMyyyyHHmm, so the new row's time goes through the same conversion as
        // server comment times.
        Date date = new Date();
        SimpleDateFormat dateFormatWithZone = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String currentDate = dateFormatWithZone.format(date);

        TextView timeStamp = (TextView) popCommentList.findViewById(R.id.pop_comment_list_comment_time_stamp_text_view);
        timeStamp.setText(LocalUtil.parseDateToddMMyyyyHHmm(currentDate));

        return popCommentList;
    }

    /**
     * Switches the like on a feed based on its current isFav, which this method does not change.
     */
    @Override
    public void submitFav(int selectedFeedFavPos) {
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent requestFeedIntent = new Intent(mContext, HttpRequestService.class);
            requestFeedIntent.setAction("submit_activity_feed_favorite");
            // favId is sent in both cases, and the action picks whether the server adds or removes
            // the favorite.
            requestFeedIntent.putExtra("favorite_type", "like");
            requestFeedIntent.putExtra("attendee_id", selectedAttendeeId);
            requestFeedIntent.putExtra("activity_feed_favorite_id", mFeedObj.get(selectedFeedFavPos).favId);
            // An un-favorite sends an empty feed id with action un_fav, and a favorite sends the
            // feed id with action fav.
            if (mFeedObj.get(selectedFeedFavPos).isFav) {
                requestFeedIntent.putExtra("activity_feed_id", "");
                requestFeedIntent.putExtra("action", "un_fav");
            } else {
                requestFeedIntent.putExtra("activity_feed_id", mFeedObj.get(selectedFeedFavPos).id);
                requestFeedIntent.putExtra("action", "fav");
            }
            mContext.startService(requestFeedIntent);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a bottom sheet with Facebook, Twitter and Instagram buttons, each sharing the feed at
     * pos.
     */
    @Override
    public void showShareBottomDialog(final int pos) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_feed_mice_share_bottom_view, null);

        LinearLayout facebookLayout = (LinearLayout) view.findViewById(R.id.share_facebook_layout);
        LinearLayout twitterLayout = (LinearLayout) view.findViewById(R.id.share_twitter_layout);
        LinearLayout instagramLayout = (LinearLayout) view.findViewById(R.id.share_instagram_layout);

        // The Instagram button is hidden for posts without media, since that share sends an image.
        if (mFeedObj.get(pos).feedMediaObjs.size() == 0) {
            instagramLayout.setVisibility(View.GONE);
        }

        // Setting the window to full width and bottom gravity makes the plain Dialog act as a
        // bottom sheet.
        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        // Each share button first closes the sheet, then builds its own content.
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                ShareDialog shareDialog = new ShareDialog(activity);

                // With media, the first image is shared as a photo, fetched as a Bitmap from the
                // image loader by the same URL the card uses.
                if (mFeedObj.get(pos).feedMediaObjs.size() > 0) {
                    Bitmap bitmap = imageLoader.getImageBitmap(HttpRequestService.mediaUrl(activity, "http://media.example/") + "EventMedia/get_media/" + mFeedObj.get(pos).feedMediaObjs.get(0).mediaId);
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();

                    // When ShareDialog.canShow returns false, the tap does nothing more after
                    // closing the sheet.
                    if (ShareDialog.canShow(SharePhotoContent.class)) {
                        SharePhotoContent linkContent;

                        // The hashtag is added only when facebookTag is not the literal string
                        // "null".
                        if (!facebookTag.equals("null")) {
                            linkContent = new SharePhotoContent.Builder()
                                    .addPhoto(photo)
                                    .setShareHashtag(new ShareHashtag.Builder()
                                            .setHashtag(facebookTag)
                                            .build())
                                    .build();
                        } else {
                            linkContent = new SharePhotoContent.Builder()
                                    .addPhoto(photo)
                                    .build();
                        }

                        shareDialog.show(linkContent);
                    }
                } else {
                    // Without media, link content is shared with only the optional hashtag and no
                    // link.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent linkContent;
                        if (!facebookTag.equals("null")) {
                            linkContent = new ShareLinkContent.Builder()
                                    .setShareHashtag(new ShareHashtag.Builder()
                                            .setHashtag(facebookTag)
                                            .build())
                                    .build();
                        } else {
                            linkContent = new ShareLinkContent.Builder()
                                    .build();
                        }

                        shareDialog.show(linkContent);
                    }
                }

            }
        });
        // Sends the post text, and the first image when there is one, straight to an installed app
        // whose package starts with com.twitter.android.
        twitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();

                String stringToShare = mFeedObj.get(pos).feeds;
                // The tag goes on its own line before the text: tag "#Expo" and text "Hello" give
                // "#Expo\nHello".
                if (!twitterTag.equals("null")) {
                    stringToShare = twitterTag + "\n" + stringToShare;
                }

                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    // Lists the activities that accept a text/plain send and aims the Intent at
                    // the first match, so the system chooser is skipped.
                    PackageManager pm = activity.getPackageManager();
                    List<ResolveInfo> resolvedInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    boolean resolved = false;
                    for (ResolveInfo resolveInfo : resolvedInfoList) {
                        if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                            intent.setClassName(
                                    resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                            resolved = true;
                            break;
                        }
                    }

                    // The text is set whether or not a target was found, and the Intent is started
                    // only when one was resolved.
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, stringToShare);
                    if (mFeedObj.get(pos).feedMediaObjs.size() > 0) {
                        Bitmap bitmap = imageLoader.getImageBitmap(HttpRequestService.mediaUrl(activity, "http://media.example/") + "EventMedia/get_media/" + mFeedObj.get(pos).feedMediaObjs.get(0).mediaId);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        // The Bitmap is stored in the device MediaStore, and the content URI
                        // returned is attached as EXTRA_STREAM.
                        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "Title", null);
                        Uri imageUri = Uri.parse(path);
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    }
                    // When no matching app was found, a toast is shown instead of starting the
                    // Intent.
                    if (resolved) {
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
                }

            }
        });
        instagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();

                String stringToShare = mFeedObj.get(pos).feeds;
                if (!instagramTag.equals("null")) {
                    stringToShare = instagramTag + "\n" + stringToShare;
                }

                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("image/*");

                    PackageManager pm = activity.getPackageManager();
                    List<ResolveInfo> resolvedInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    boolean resolved = false;
                    for (ResolveInfo resolveInfo : resolvedInfoList) {
                        if (resolveInfo.activityInfo.packageName.startsWith("com.instagram.android")) {
                            intent.setClassName(
                                    resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                            resolved = true;
                            break;
                        }
                    }

                    if (mFeedObj.get(pos).feedMediaObjs.size() > 0) {
                        Bitmap bitmap = imageLoader.getImageBitmap(HttpRequestService.mediaUrl(activity, "http://media.example/") + "EventMedia/get_media/" + mFeedObj.get(pos).feedMediaObjs.get(0).mediaId);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "Title", null);
                        Uri imageUri = Uri.parse(path);
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    }

                    // The text with the optional tag is attached after the image.
                    intent.putExtra(Intent.EXTRA_TEXT, stringToShare);

                    if (resolved) {
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "You don't seem to have instagram installed on this device", Toast.LENGTH_SHORT).show();
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "You don't seem to have instagram installed on this device", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Hands the timestamp to the fragment's callback, which fetches older posts.
     */
    private static void getOlderFeed(String earliestTimestamp, ActivityFeedMICEInterface activityFeedMICEInterface) {
        activityFeedMICEInterface.activityFeedLoadMoreIntent(earliestTimestamp);
    }

    /**
     * Appends to the shared static list without notifying the RecyclerView, so the caller has to
     * send the change notification.
     */
    void addFeedItem(LocalVariable.feedObj prayerObj) {
        mFeedObj.add(prayerObj);
    }

    /**
     * Returns the position saved by the last comment tap, or -1 before any, and it is shared by
     * all instances because the field is static.
     */
    int getSelectedFeedCommentPos() {
        return selectedFeedCommentPos;
    }

    /**
     * Returns the position saved by the last favorite tap, or -1 before any.
     */
    int getSelectedFeedFavPos() {
        return selectedFeedFavPos;
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * Static, so it reaches the feed list and lastEndPos only through the class's static fields.
     */
    private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final CardView cardView;
        Context mContext;

        LoadMoreViewHolder(View itemView, final ActivityFeedMICEInterface activityFeedMICEInterface) {
            super(itemView);
            mContext = itemView.getContext();
            cardView = (CardView) itemView.findViewById(R.id.adapter_load_more_card_view);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no posts there is no timestamp to page from, so the tap is ignored.
                    if (mFeedObj.isEmpty()) {
                        return;
                    }
                    // The last item's timestamp is sent as the earliest one, which expects the
                    // list to run newest to oldest.
                    lastEndPos = mFeedObj.size() - 1;
                    getOlderFeed(mFeedObj.get(lastEndPos).timestamp, activityFeedMICEInterface);
                }
            });
        }
    }

    /**
     * Holds one feed card's views, and its click handlers find their feed through
     * getAdapterPosition at the moment of the tap.
     */
    private class FeedViewHolder extends RecyclerView.ViewHolder {
        ActivityFeedMICEAdapterInterface adapterInterface;
        final ImageView feedAttendeePhoto, feedMedia;
        final TextView feedAttendeeName, feedTimeStamp, feedDetail, feedTotalLike, feedTotalComment;
        final LinearLayout shareLayout;
        final CardView cardView;
        final LinearLayout favLayout;
        final ImageView favImageView;
        final LinearLayout commentLayout;


        /**
         * Every tap is passed to adapterInterface, and for holders built by onCreateViewHolder
         * that is this adapter.
         */
        FeedViewHolder(View itemView, final ActivityFeedMICEAdapterInterface adapterInterface) {
            super(itemView);
            this.adapterInterface = adapterInterface;

            // Each new holder replaces the shared static loader with a new one, and
            // onBindViewHolder uses it, so a feed holder has to exist before any feed row is
            // bound.
            imageLoader = new ImageLoader(itemView.getContext());

            feedAttendeePhoto = (ImageView) itemView.findViewById(R.id.feed_attendee_photo);
            feedMedia = (ImageView) itemView.findViewById(R.id.feed_media);
            feedAttendeeName = (TextView) itemView.findViewById(R.id.feed_attendee_name_tv);
            feedTimeStamp = (TextView) itemView.findViewById(R.id.feed_timestamp);
            feedDetail = (TextView) itemView.findViewById(R.id.feed_detail);

            feedTotalLike = (TextView) itemView.findViewById(R.id.feed_total_like);
            feedTotalComment = (TextView) itemView.findViewById(R.id.feed_total_comment);

            shareLayout = (LinearLayout) itemView.findViewById(R.id.feed_bottom_view_share_layout);
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The share sheet gets the holder's current position, so it reflects moves
                    // made after the bind.
                    adapterInterface.showShareBottomDialog(getAdapterPosition());
                }
            });
            feedTotalLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterInterface.showLikeInfo(mFeedObj.get(getAdapterPosition()).favObjs);
                }
            });
            feedTotalComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is stored in the static field before the dialog opens, where
                    // getSelectedFeedCommentPos can read it.
                    selectedFeedCommentPos = getAdapterPosition();
                    adapterInterface.showCommentInfo(mFeedObj.get(getAdapterPosition()).commentObjs, selectedFeedCommentPos, callFromTotalComment);
                }
            });

            cardView = (CardView) itemView.findViewById(R.id.feed_main_cv);

            favLayout = (LinearLayout) itemView.findViewById(R.id.feed_bottom_view_fav_layout);
            favLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the position, then sends the favorite request, and the icon changes
                    // only when the row is bound again with new isFav data.
                    selectedFeedFavPos = getAdapterPosition();
                    adapterInterface.submitFav(selectedFeedFavPos);

                }
            });
            favImageView = (ImageView) itemView.findViewById(R.id.feed_bottom_view_fav_icon);

            commentLayout = (LinearLayout) itemView.findViewById(R.id.feed_bottom_view_comment_layout);
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedFeedCommentPos = getAdapterPosition();
                    adapterInterface.showCommentInfo(mFeedObj.get(getAdapterPosition()).commentObjs, selectedFeedCommentPos, callFromCommentLayout);
                }
            });

            // Opens the first media image full screen by hiding the fragment's list and both
            // action buttons and showing its full-page image view.
            feedMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityFeedMICEFragment.recycleView.setVisibility(View.GONE);
                    ActivityFeedMICEFragment.actionButtonCreateNewFeed.setVisibility(View.GONE);
                    ActivityFeedMICEFragment.actionButtonScrollToTop.setVisibility(View.GONE);
                    String Url = HttpRequestService.mediaUrl(mContext, "http://media.example/") + "EventMedia/get_media/" + mFeedObj.get(getAdapterPosition()).feedMediaObjs.get(0).mediaId;
                    // Loads the image at size 4096, compared with 512 on the card, into the
                    // fragment's static full-page view.
                    imageLoader.DisplayImage(Url, ActivityFeedMICEFragment.fullPageImageView, 4096, mContext);
                    ActivityFeedMICEFragment.fullPageImageView.setVisibility(View.VISIBLE);
                }
            });
        }


    }
}
