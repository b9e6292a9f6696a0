/*
 * Lists an activity feed in a RecyclerView. Positions 0, 1 and 2 are fixed Twitter, YouTube and
 * Instagram cards, and every later position is an agenda or session entry from the list.
 * getItemViewType maps a position to a card type, onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder fills the holder from the feed objects. The feed objects, the
 * agenda list and the image loader are static fields: all instances share them, each new adapter
 * replaces them, and the click listeners read them at click time. Tapping a card opens the post
 * through an ACTION_VIEW intent or shows the agenda or session detail fragment.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.util.ImageLoader;
import com.quaverix.rcog.util.Utils;

import java.util.ArrayList;
import java.util.List;

class ActivityFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; TYPE_INSTAGRAM has the same value 3 as socialMediaType, but the two serve
     * different roles.
     */
    private static final int TYPE_TWITTER = 0;
    private static final int TYPE_YOUTUBE = 1;

    /**
     * Number of fixed social cards ahead of the agenda entries. Subtracting it from a position
     * gives the list index, e.g. position 3 maps to index 0.
     */
    private static final int socialMediaType = 3;

    private static final int TYPE_AGENDA = 2;
    private static final int TYPE_INSTAGRAM = 3;

    static LocalVariable.twitterFeedObj twitterFeedObj;
    static LocalVariable.youtubeFeedObj youtubeFeedObj;
    static LocalVariable.instagramObj instagramObj;

    /**
     * Each social-card holder constructor sets this field again. Agenda holders leave it alone,
     * and agenda binding does not use it.
     */
    private static ImageLoader imageLoader;

    static List<LocalVariable.advertisementAgendaSessionObj> mAdvertisementAgendaSessionObjs;

    private Activity activity;

    ActivityFeedAdapter(LocalVariable.twitterFeedObj twitterFeedObj, List<LocalVariable.advertisementAgendaSessionObj> listAdvertisementAgendaSessionObj,
                        LocalVariable.youtubeFeedObj youtubeFeedObj, LocalVariable.instagramObj instagramObj, Activity mActivity) {
        ActivityFeedAdapter.twitterFeedObj = twitterFeedObj;
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        ActivityFeedAdapter.mAdvertisementAgendaSessionObjs = new ArrayList<>(listAdvertisementAgendaSessionObj);
        ActivityFeedAdapter.youtubeFeedObj = youtubeFeedObj;
        ActivityFeedAdapter.instagramObj = instagramObj;

        this.activity = mActivity;
    }

    @Override
    public int getItemCount() {
        // Counts the fixed social cards plus one per agenda entry, e.g. 5 entries give 8 items; a
        // null list gives 0.
        return mAdvertisementAgendaSessionObjs != null ? mAdvertisementAgendaSessionObjs.size() + socialMediaType : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions are fixed: 0 is Twitter, 1 YouTube, 2 Instagram, and 3 onward are agenda
        // entries.
        if (position == 0) {
            return TYPE_TWITTER;
        } else if (position == 1) {
            return TYPE_YOUTUBE;
        } else if (position == 2) {
            return TYPE_INSTAGRAM;
        } else {
            return TYPE_AGENDA;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case TYPE_TWITTER:
                v = mInflater.inflate(R.layout.activity_feed_twitter_cv, viewGroup, false);
                holder = new twitterViewHolder(v, activity);
                break;
            case TYPE_YOUTUBE:
                v = mInflater.inflate(R.layout.activity_feed_youtube_cv, viewGroup, false);
                holder = new youtubeViewHolder(v, activity);
                break;
            case TYPE_INSTAGRAM:
                v = mInflater.inflate(R.layout.activity_feed_instagram_cv, viewGroup, false);
                holder = new instagramViewHolder(v, activity);
                break;
            default:
                v = mInflater.inflate(R.layout.agenda_cv, viewGroup, false);
                holder = new agendaViewHolder(v, activity);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder personalViewHolder, int position) {
        // Switching on the holder's view type keeps each cast in line with the holder that
        // onCreateViewHolder created for that type.
        switch (personalViewHolder.getItemViewType()) {
            case TYPE_TWITTER:
                twitterViewHolder twitterHolder = (twitterViewHolder) personalViewHolder;
                if (twitterFeedObj != null) {
                    String twitterTitle = twitterFeedObj.twitterText;
                    twitterHolder.twitterTitle.setText(twitterTitle);

                    // The literal string "null" marks a tweet without an image. The image view is
                    // hidden in that case and set visible otherwise, because a recycled holder may
                    // carry the earlier state.
                    if (!twitterFeedObj.twitterImageURL.equals("null")) {
                        twitterHolder.twitterImageView.setVisibility(View.VISIBLE);
                        imageLoader.DisplayImage(twitterFeedObj.twitterImageURL, twitterHolder.twitterImageView, 512, activity.getApplicationContext());
                    } else {
                        twitterHolder.twitterImageView.setVisibility(View.GONE);
                    }

                    // An id of "-1" leaves the card's visibility unchanged; any other id makes it
                    // visible. A null feed object hides the card.
                    if (!twitterFeedObj.twitterId.equals("-1")) {
                        twitterHolder.twitterCardView.setVisibility(View.VISIBLE);
                    }
                } else {
                    twitterHolder.twitterCardView.setVisibility(View.GONE);
                }
                break;
            case TYPE_YOUTUBE:
                youtubeViewHolder youtubeHolder = (youtubeViewHolder) personalViewHolder;
                if (youtubeFeedObj != null) {
                    String youtubeTitle = youtubeFeedObj.youtubeTitle;
                    youtubeHolder.youtubeTitle.setText(youtubeTitle);

                    String youtubeDescription = youtubeFeedObj.youtubeDescription;
                    youtubeHolder.youtubeDescription.setText(youtubeDescription);

                    // The cover URL, the target view, size 512 and the application context go to
                    // ImageLoader.DisplayImage.
                    imageLoader.DisplayImage(youtubeFeedObj.youtubeCover, youtubeHolder.youtubeCoverImage, 512, activity.getApplicationContext());

                    if (!youtubeFeedObj.youtubeVideoId.equals("-1")) {
                        youtubeHolder.youtubeCardView.setVisibility(View.VISIBLE);
                    }
                } else {
                    youtubeHolder.youtubeCardView.setVisibility(View.GONE);
                }
                break;
            case TYPE_INSTAGRAM:
                instagramViewHolder instagramHolder = (instagramViewHolder) personalViewHolder;
                if (instagramObj != null) {
                    String instagramCaption = instagramObj.caption;
                    instagramHolder.instagramCaption.setText(instagramCaption);

                    String instagramImageUrl = instagramObj.imageURL;
                    imageLoader.DisplayImage(instagramImageUrl, instagramHolder.instagramImageView, 512, activity.getApplicationContext());

                    // As with the other cards, an id of "-1" leaves the card's visibility
                    // unchanged.
                    if (!instagramObj.id.equals("-1")) {
                        instagramHolder.instagramCardView.setVisibility(View.VISIBLE);
                    }
                } else {
                    instagramHolder.instagramCardView.setVisibility(View.GONE);
                }
                break;
            default:
                agendaViewHolder agendaHolder = (agendaViewHolder) personalViewHolder;
                // Agenda positions start after the social cards, so the list index is the position
                // minus socialMediaType.
                String agendaTitle = mAdvertisementAgendaSessionObjs.get(position - socialMediaType).title;
                // The title may contain HTML and is rendered through Html.fromHtml.
                agendaHolder.agendaTitle.setText(Html.fromHtml(agendaTitle));

                String agendaStartTime = Utils.convertDateStringToDateStringWithDay(mAdvertisementAgendaSessionObjs.get(position - socialMediaType).startTime);
                agendaHolder.agendaStartTime.setText(agendaStartTime);

                String agendaEndTime = Utils.convertDateStringToDateStringWithDay(mAdvertisementAgendaSessionObjs.get(position - socialMediaType).endTime);
                agendaHolder.agendaEndTime.setText(agendaEndTime);

                String agendaVenue = mAdvertisementAgendaSessionObjs.get(position - socialMediaType).venue;
                agendaHolder.agendaVenue.setText(agendaVenue);

                // The round letter badge uses the title's first character, so the title must be
                // non-empty. Its color comes from the title's hash.
                String firstChar = agendaTitle.toUpperCase().substring(0, 1);
                int colorCode = ActivityFeedAdapter.calculateColorBase(agendaTitle);
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(firstChar, colorCode);
                agendaHolder.agendaImageView.setImageDrawable(drawable);

                // The icons keep their layout tint when themeColor holds the string "null"; any
                // other value must parse as a color string.
                if (!EventDetailActivity.themeColor.equals("null")) {
                    agendaHolder.imageViewStartTime.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                    agendaHolder.imageViewEndTime.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                    agendaHolder.imageViewVenue.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                }
                break;
        }
    }

    private static class youtubeViewHolder extends RecyclerView.ViewHolder {

        final Context mContext;
        final TextView youtubeTitle;
        final CardView youtubeCardView;
        final TextView youtubeDescription;
        final ImageView youtubeCoverImage;

        youtubeViewHolder(View itemView, final Activity activity) {
            super(itemView);

            mContext = itemView.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            youtubeTitle = (TextView) itemView.findViewById(R.id.activity_feed_youtube);
            youtubeCardView = (CardView) itemView.findViewById(R.id.youtube_cv);
            youtubeDescription = (TextView) itemView.findViewById(R.id.activity_feed_youtube_description);
            youtubeCoverImage = (ImageView) itemView.findViewById(R.id.youtube_image);

            youtubeCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a watch link from the video id. The static youtubeFeedObj is read at
                    // click time, so the link follows the adapter that was created last.
                    String youtubeString = "http://www.youtube.com/watch?v=" + youtubeFeedObj.youtubeVideoId;
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeString)));
                }
            });
        }
    }

    private static class twitterViewHolder extends RecyclerView.ViewHolder {
        final Context mContext;
        final TextView twitterTitle;
        final ImageView twitterImageView;
        final CardView twitterCardView;

        twitterViewHolder(View itemView, final Activity activity) {
            super(itemView);

            this.mContext = itemView.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            twitterTitle = (TextView) itemView.findViewById(R.id.activity_feed_twitter);
            twitterImageView = (ImageView) itemView.findViewById(R.id.twitter_content_image_view);
            twitterCardView = (CardView) itemView.findViewById(R.id.twitter_cv);

            twitterCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String twitterId = twitterFeedObj.twitterId;
                    String twitterCreatorScreenName = twitterFeedObj.twitterCreatorScreenName;
                    // The status link is built from the creator's screen name and the tweet id,
                    // then opened with ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + twitterCreatorScreenName + "/status/" + twitterId));
                    activity.startActivity(intent);
                }
            });
        }
    }

    private static class instagramViewHolder extends RecyclerView.ViewHolder {
        final Context mContext;
        final TextView instagramCaption;
        final CardView instagramCardView;
        final ImageView instagramImageView;

        instagramViewHolder(View itemView, final Activity activity) {
            super(itemView);
            this.mContext = itemView.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            instagramCaption = (TextView) itemView.findViewById(R.id.activity_feed_instagram);
            instagramCardView = (CardView) itemView.findViewById(R.id.instagram_cv);
            instagramImageView = (ImageView) itemView.findViewById(R.id.instagram_image);

            instagramCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A link of "-1" means there is no post link, so the tap does nothing.
                    if (!instagramObj.link.equals("-1")) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instagramObj.link)));
                    }
                }
            });
        }
    }

    /**
     * Derives a fixed opaque color from text. The hash is masked with 0xEEEEEE, which caps each
     * channel at 0xEE and makes the value non-negative. The result is formatted as six hex digits
     * after alpha ff, e.g. a hash of 0x00FFFFFF gives #ffEEEEEE. Equal titles always get equal
     * colors.
     */
    private static int calculateColorBase(String text) {
        String opacity = "#ff";
        String hexColor = String.format(opacity + "%06X", 0xEEEEEE & text.hashCode());
        int colorBase = Color.parseColor(hexColor);

        return colorBase;
    }

    private static class agendaViewHolder extends RecyclerView.ViewHolder {
        final Context mContext;
        final TextView agendaTitle;
        final TextView agendaStartTime;
        final TextView agendaEndTime;
        final ImageView agendaImageView;
        final CardView cardView;
        final TextView agendaVenue;
        final ImageView imageViewVenue;
        final ImageView imageViewStartTime;
        final ImageView imageViewEndTime;

        agendaViewHolder(View itemView, final Activity activity) {
            super(itemView);

            this.mContext = itemView.getContext();

            this.agendaTitle = (TextView) itemView.findViewById(R.id.agenda_title);
            this.agendaStartTime = (TextView) itemView.findViewById(R.id.agenda_start_time);
            this.agendaEndTime = (TextView) itemView.findViewById(R.id.agenda_end_time);

            this.agendaImageView = (ImageView) itemView.findViewById(R.id.agenda_icon);
            this.cardView = (CardView) itemView.findViewById(R.id.agenda_cv);
            this.agendaVenue = (TextView) itemView.findViewById(R.id.agenda_venue);

            this.imageViewVenue = (ImageView) itemView.findViewById(R.id.agenda_cv_venue_time_image);
            this.imageViewStartTime = (ImageView) itemView.findViewById(R.id.agenda_cv_start_time_image);
            this.imageViewEndTime = (ImageView) itemView.findViewById(R.id.agenda_cv_end_time_image);

            // The letter badge is hidden on every agenda row in this feed, although binding still
            // sets its drawable.
            agendaImageView.setVisibility(View.GONE);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position minus the social cards gives the list index of the
                    // tapped entry.
                    int actualPos = getAdapterPosition() - socialMediaType;

                    LocalVariable.advertisementAgendaSessionObj context = mAdvertisementAgendaSessionObjs.get(actualPos);

                    // Type "agenda" opens the agenda detail tabs and "session" opens the session
                    // detail tabs, each with the id as its argument; any other type is ignored.
                    if (context.type.equals("agenda")) {
                        String agendaId = context.id;
                        Fragment agendaDetailFragment = new AgendaDetailFragmentWithTab();
                        Bundle argsForAgendaDetail = new Bundle();
                        argsForAgendaDetail.putString("com.quaverix.event.selectedAgendaId", agendaId);
                        agendaDetailFragment.setArguments(argsForAgendaDetail);
                        // Replacing the event detail container and adding the transaction to the
                        // back stack lets Back return to the feed.
                        activity.getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, agendaDetailFragment).addToBackStack(null).commit();
                    } else if (context.type.equals("session")) {
                        String sessionId = context.id;
                        Fragment sessionDetailFragment = new SessionDetailFragmentWithTab();
                        Bundle argsForSessionDetail = new Bundle();
                        argsForSessionDetail.putString("com.quaverix.event.selectedSessionId", sessionId);
                        sessionDetailFragment.setArguments(argsForSessionDetail);
                        activity.getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, sessionDetailFragment).addToBackStack(null).commit();
                    }
                }
            });
        }
    }

}
