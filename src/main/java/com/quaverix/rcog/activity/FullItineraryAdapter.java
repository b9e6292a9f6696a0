package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.storage.MyItineraryDBAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the full itinerary list. Items with type id "2" are drawn with the session layout
 * and items with "7" with the agenda layout. The add icon toggles the item in the local itinerary
 * database for selectedAttendeeId, and only when the item is marked purchased.
 */
class FullItineraryAdapter extends ArrayAdapter<LocalVariable.fullItineraryObj>
{
    Context mContext;
    Activity activity;
    private final List<LocalVariable.fullItineraryObj> fullItineraryObjs;
    String selectedAttendeeId;

    /**************************************************************************************************************************************************
     * FullItineraryAdapter(Context context, List<LocalVariable.fullItineraryObj> fullItineraryObjects, Activity activity, String selectedAttendeeId)
     * constructor for adapter class
     *
     * @param context -> context object
     * @param fullItineraryObjects -> full Itinerary object list
     * @param activity -> activity object
     * @param selectedAttendeeId -> selected attendee id
     **************************************************************************************************************************************************/
    FullItineraryAdapter(Context context, List<LocalVariable.fullItineraryObj> fullItineraryObjects, Activity activity, String selectedAttendeeId)
    {
        //constructor for adapter
        super(context, R.layout.itineary_cv, fullItineraryObjects);
        // mContext is used for resources and the database, and activity for the layout inflater,
        // the fragment manager and strings.
        this.mContext = context;
        this.fullItineraryObjs = fullItineraryObjects;
        this.activity = activity;
        this.selectedAttendeeId = selectedAttendeeId;
    }

    /**************************************************************************************************************************************************
     * public View getView(int position, View contentView, ViewGroup parent)
     * builds the row view for a full itinerary item
     *
     * @param position -> position number of the current content box in the adapter
     * @param contentView ->state of the content box view
     * @param parent -> view group
     * @return View -> inflate or draw the contents to outside
     **************************************************************************************************************************************************/
    @Override
    @NonNull
    public View getView(final int position, View contentView,@NonNull ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and contentView is never reused, so no views or
        // listeners from a previously bound position carry over.
        View rowView = inflater.inflate(R.layout.itineary_cv, parent, false);

        //get all the views from content view
        ImageView itineraryTypeIcon = rowView.findViewById(R.id.itinerary_icon);
        TextView itineraryType = rowView.findViewById(R.id.itinerary_type);
        RelativeLayout mainRelativeLayout = rowView.findViewById(R.id.itinerary_module_layout);

        // All row values are read once at bind time. Click handlers that need current state read
        // the list again.
        final String moduleId = fullItineraryObjs.get(position).itemTypeId;
        String moduleName = fullItineraryObjs.get(position).itemType;

        final String itemTitle = fullItineraryObjs.get(position).itemTitle;
        final String itemSubTitle = fullItineraryObjs.get(position).itemSubTitle;
        final String itemIsPurchased = fullItineraryObjs.get(position).isPurchased;
        final boolean itemIsAdded = fullItineraryObjs.get(position).isAdded;
        final String itemStartTime = fullItineraryObjs.get(position).itemStartTime;
        final String itemEndTime = fullItineraryObjs.get(position).itemEndTime;
        final String venue = fullItineraryObjs.get(position).venue;
        final String itemId = fullItineraryObjs.get(position).itemId;

        // This stays 0 for any type id other than "2" or "7". The icon is then built with colour
        // int 0, which is fully transparent, and the inflated row's original children are left in
        // place.
        int modColor = 0;

        // A switch on a String throws NullPointerException when moduleId is null, so every item
        // needs a non-null type id.
        switch (moduleId){
            case "2":
                // The placeholder children of the card layout are cleared before the type-specific
                // layout is added, so only one content layout is shown.
                mainRelativeLayout.removeAllViews();
                modColor = setupFullItinerarySessionItem(mainRelativeLayout,itemTitle,itemSubTitle,itemIsPurchased,itemIsAdded,itemStartTime,itemEndTime,position,venue,itemId);
                break;
            case "7":
                mainRelativeLayout.removeAllViews();
                modColor = setupFullItineraryAgendaItem(mainRelativeLayout,itemTitle,itemSubTitle,itemIsPurchased,itemIsAdded,itemStartTime,itemEndTime,position,venue);
                break;
        }

        //set text drawable for icon
        TextDrawable iconTextDrawable = TextDrawable.builder().buildRound("", modColor);
        itineraryTypeIcon.setImageDrawable(iconTextDrawable);

        itineraryType.setText(mContext.getString(R.string.itinerary_type,moduleName));

        return rowView;
    }

    /**************************************************************************************************************************************************
     * private int setupFullItinerarySessionItem(RelativeLayout mainRelativeLayout, String selectedSessionTitle,
     * String selectedSessionSubTitle, String isPurchased, boolean isAdded, String start_time, String end_time, int position, String venue,
     * String selectedSessionId)
     * setup the different layout for full itinerary session item
     *
     * @param mainRelativeLayout -> cv main layout
     * @param selectedSessionTitle -> selected session title
     * @param selectedSessionSubTitle -> selected session subtitle
     * @param isAdded -> whether the session is already added
     * @param start_time -> session start time
     * @param end_time -> session end time
     * @param position -> current position of the item in list
     * @param venue -> session venue
     * @param selectedSessionId -> selected session id
     * @return int -> color of the session module
     **************************************************************************************************************************************************/
    private int setupFullItinerarySessionItem(RelativeLayout mainRelativeLayout, final String selectedSessionTitle,
                                               String selectedSessionSubTitle, String isPurchased, boolean isAdded, String start_time,String end_time, final int position,String venue,final String selectedSessionId)
    {
        // Builds the session layout inside mainRelativeLayout, including the add toggle, the live
        // Q and A button and a row click that opens session detail. It returns the session module
        // colour for the row icon.
        int modColor = ContextCompat.getColor(mContext, R.color.color_module_session);
        //import session layout
        View rowView = activity.getLayoutInflater().inflate(R.layout.module_session_layout, null);

        //define all the needed fields for session item
        TextView fullItinerarySessionTitle = rowView.findViewById(R.id.module_session_title);
        TextView fullItinerarySessionStartTime = rowView.findViewById(R.id.module_session_start_time);
        TextView fullItinerarySessionEndTime = rowView.findViewById(R.id.module_session_end_time);
        TextView fullItinerarySessionVenue = rowView.findViewById(R.id.module_session_venue);

        //button to add the session to their my agenda
        final ImageView fullItinerarySessionAddImageView = rowView.findViewById(R.id.module_session_added_image_view);

        //set up the question button that allow user to get involved with live q and a via the mobile device
        ImageView fullItinerarySessionQuestionImageView = rowView.findViewById(R.id.module_session_live_QandA_image_view);
        // This static flag is read once at bind time. Rows already on screen keep their button
        // state until they are bound again.
        if (!FullItineraryFragmentWithTab.isLiveQuestionDisable){

            fullItinerarySessionQuestionImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // The session is looked up by position when the click happens, so it is
                    // whatever item sits at that position in the list then.
                    startLiveQandA(fullItineraryObjs.get(position));
                }
            });

        } else {
            fullItinerarySessionQuestionImageView.setVisibility(View.GONE);
        }

        //set the add button drawable depend on if it is added and show it to the user
        if (isAdded)
        {
            fullItinerarySessionAddImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add_filled));
        } else {
            fullItinerarySessionAddImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add));
        }

        //apply a color to the clickable icon
        if (!EventDetailActivity.themeColor.equals("null"))
        {
            fullItinerarySessionAddImageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            fullItinerarySessionQuestionImageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        //set up a button to enable user to add this item to their my agenda if they have purchased the itinerary
        //if not tell user to purchase the itinerary
        fullItinerarySessionAddImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The item is read again from the list at click time instead of using the isAdded
                // captured at bind time. After one toggle the captured value is out of date, and
                // the flag stored on the list item is what later getView calls read.
                LocalVariable.fullItineraryObj currentObj = fullItineraryObjs.get(position);
                // isPurchased is compared to the exact string "true", so any other value,
                // including "True", is treated as not purchased and only shows the toast. A null
                // value would throw here.
                if (currentObj.isPurchased.equals("true"))
                {
                    //if item is added and user trying to remove it
                    if (currentObj.isAdded)
                    {
                        //try to remove from db
                        if (removeFromDB(fullItineraryObjs.get(position)))
                        {
                            //remove successfully
                            fullItineraryObjs.get(position).isAdded = false;
                            // The in-memory flag and the icon change only after the database call
                            // reports success. A failed add or remove leaves both as they were and
                            // shows no message.
                            fullItinerarySessionAddImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add));
                        }
                    } else {
                        //try to add to db
                        if (addToDB(fullItineraryObjs.get(position)))
                        {
                            //add successfully
                            fullItineraryObjs.get(position).isAdded = true;

                            fullItinerarySessionAddImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add_filled));
                        }

                    }
                } else {
                    Toast.makeText(mContext, activity.getString(R.string.full_itinerary_not_purchased), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //set all the fields with data
        fullItinerarySessionTitle.setText(selectedSessionTitle);
        fullItinerarySessionStartTime.setText(start_time);
        fullItinerarySessionEndTime.setText(end_time);
        fullItinerarySessionVenue.setText(venue);


        //add on click listener to the whole rowView for user to show more detail about the session
        rowView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //when user click on the row, show them the next fragment that show more
                //detail about the session
                startSessionDetail(selectedSessionId);
            }
        });

        //add the row view to the main layout
        mainRelativeLayout.addView(rowView);

        return modColor;
    }

    /**************************************************************************************************************************************************
     * private int setupFullItineraryAgendaItem(RelativeLayout mainRelativeLayout, String selectedAgendaTitle,
     * String selectedAgendaSubTitle, String isPurchased, boolean isAdded, String start_time, String end_time, int position, String venue)
     * setup the different layout for agenda item
     *
     * @param mainRelativeLayout -> cv main layout
     * @param selectedAgendaTitle -> selected agenda title
     * @param selectedAgendaSubTitle -> selected agenda item subtitle
     * @param isAdded -> whether the agenda item is already added
     * @param start_time -> agenda item start time
     * @param end_time -> agenda item end time
     * @param position -> current position of the item in list
     * @param venue -> agenda item venue
     * @return int -> color of the agenda module
     **************************************************************************************************************************************************/
    private int setupFullItineraryAgendaItem(RelativeLayout mainRelativeLayout, final String selectedAgendaTitle,
                                              String selectedAgendaSubTitle, String isPurchased, boolean isAdded, String start_time, String end_time, final int position,String venue)
    {
        // Same as the session setup but without the Q and A button or row click. It returns the
        // agenda module colour.
        int modColor = ContextCompat.getColor(mContext, R.color.color_module_agenda);

        //import agenda layout
        View rowView = activity.getLayoutInflater().inflate(R.layout.module_agenda_layout, null);

        //define all the needed fields for agenda item
        TextView fullItineraryAgendaTitle = rowView.findViewById(R.id.module_agenda_title);
        TextView fullItineraryAgendaStartTime = rowView.findViewById(R.id.module_agenda_start_time);
        TextView fullItineraryAgendaEndTime = rowView.findViewById(R.id.module_agenda_end_time);
        TextView fullItineraryAgendaVenue = rowView.findViewById(R.id.module_agenda_venue);
        final ImageView fullItineraryAgendaAddImageView = rowView.findViewById(R.id.module_agenda_added_image_view);

        //set the add button drawable depend on if it is added and show it to the user
        if (isAdded)
        {
            fullItineraryAgendaAddImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add_filled));
        } else {
            fullItineraryAgendaAddImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add));
        }

        //apply a color to add image view
        if (!EventDetailActivity.themeColor.equals("null"))
        {
            fullItineraryAgendaAddImageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        //add or remove the item if the itinerary is purchased, if not tell user to purchase the full itinerary
        fullItineraryAgendaAddImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LocalVariable.fullItineraryObj currentObj = fullItineraryObjs.get(position);
                if (currentObj.isPurchased.equals("true"))
                {
                    //if item is added and user trying to remove it
                    if (currentObj.isAdded)
                    {
                        //try to remove from db
                        if (removeFromDB(fullItineraryObjs.get(position)))
                        {
                            //remove successfully
                            fullItineraryObjs.get(position).isAdded = false;
                            fullItineraryAgendaAddImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add));
                        }
                    } else {
                        //try to add to db
                        if (addToDB(fullItineraryObjs.get(position)))
                        {
                            //add successfully
                            fullItineraryObjs.get(position).isAdded = true;

                            fullItineraryAgendaAddImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add_filled));
                        }

                    }
                } else {

                    Toast.makeText(mContext, activity.getString(R.string.full_itinerary_not_purchased), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //set all the fields with data
        fullItineraryAgendaTitle.setText(selectedAgendaTitle);
        fullItineraryAgendaStartTime.setText(start_time);
        fullItineraryAgendaEndTime.setText(end_time);
        fullItineraryAgendaVenue.setText(venue);

        //add the row view to the main layout
        mainRelativeLayout.addView(rowView);

        return modColor;
    }

    /**************************************************************************************************************************************************
     * private boolean addToDB(LocalVariable.fullItineraryObj itemObj)
     * add selected item to the database
     *
     * @param itemObj -> selected item to add to DB
     **************************************************************************************************************************************************/
    private boolean addToDB(LocalVariable.fullItineraryObj itemObj)
    {
        // Returns true only if a non-empty JSON payload was built and the insert reported success.
        boolean bln = false;

        MyItineraryDBAdapter db = new MyItineraryDBAdapter(mContext);
        db.open();

        try
        {
            JSONObject rowObj = new JSONObject();

            // For a type id other than "2" or "7", rowObj stays empty. The length check below then
            // skips the insert and the method returns false.
            if (itemObj.itemTypeId.equals("2"))
            {
                // Sessions and agenda items are stored under different key prefixes, so code that
                // reads the stored JSON must branch on the type id in the same way.
                rowObj.accumulate("session_id", itemObj.itemId);
                rowObj.accumulate("session_title", itemObj.itemTitle);
                rowObj.accumulate("session_start_time", itemObj.itemStartTime);
                rowObj.accumulate("session_end_time", itemObj.itemEndTime);
                rowObj.accumulate("session_venue", itemObj.venue);
            } else if (itemObj.itemTypeId.equals("7")) {
                rowObj.accumulate("agenda_id", itemObj.itemId);
                rowObj.accumulate("agenda_title", itemObj.itemTitle);
                rowObj.accumulate("agenda_start_time", itemObj.itemStartTime);
                rowObj.accumulate("agenda_end_time", itemObj.itemEndTime);
                rowObj.accumulate("agenda_venue", itemObj.venue);
            }

            if (rowObj.length() > 0)
            {
                // Success means the insert returned a value above 0. Zero or a negative result
                // leaves bln false.
                if(db.insertMyItineraryRow(selectedAttendeeId, itemObj.itemId, itemObj.itemType, itemObj.itemTypeId, rowObj.toString()) > 0)
                {
                    bln = true;
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Reached on both the normal path and after a JSONException, since the catch only prints
        // the trace.
        db.close();

        return bln;
    }

    /**************************************************************************************************************************************************
     * private boolean removeFromDB(LocalVariable.fullItineraryObj itemObj)
     * remove selected item from the database
     *
     * @param itemObj -> selected item to remove from DB
     **************************************************************************************************************************************************/
    private boolean removeFromDB(LocalVariable.fullItineraryObj itemObj)
    {
        // Returns whatever the database adapter reports for the delete. The flag and icon are
        // updated only when this is true.
        MyItineraryDBAdapter db = new MyItineraryDBAdapter(mContext);
        db.open();

        // The row is matched on attendee, item id and type id together, so the same item id under
        // the other type is a separate row and is not removed.
        boolean isRemoved = db.deleteMyItineraryRowByItem(selectedAttendeeId, itemObj.itemId, itemObj.itemTypeId);

        db.close();

        return isRemoved;
    }

    /**************************************************************************************************************************************************
     * private void startSessionDetail(String selectedSessionId)
     * method to show session detail to user when user select an cv
     *
     * @param selectedSessionId -> selected Session id
     **************************************************************************************************************************************************/
    private void startSessionDetail(String selectedSessionId)
    {
        //initialize a new fragment for session detail
        Fragment SessionDetailFragment = new SessionDetailFragment();

        Bundle argsForSessionDetail = new Bundle();
        //put the selected session id to the new fragment so the next fragment can use the id to get the right data
        argsForSessionDetail.putString("com.quaverix.event.selectedSessionId", selectedSessionId);

        SessionDetailFragment.setArguments(argsForSessionDetail);

        //decide where to show the next fragment
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.event_detail_fragment_container, SessionDetailFragment)
                .addToBackStack(null)
                .commit();
    }

    /**************************************************************************************************************************************************
     * private void startLiveQandA(LocalVariable.fullItineraryObj selectedSession)
     * method to redirect the user to live q and a
     *
     * @param selectedSession -> selected Session
     **************************************************************************************************************************************************/
    private void startLiveQandA(LocalVariable.fullItineraryObj selectedSession)
    {
        //initialize a new live question fragment
        Fragment liveQuestionFragment = new LiveQuestionFragment();

        Bundle argsForQuestionDetail = new Bundle();
        // The session id and attendee id keys, and the "type" value, must match what
        // LiveQuestionFragment reads.
        argsForQuestionDetail.putString("com.quaverix.event.selectedSessionId", selectedSession.itemId);
        argsForQuestionDetail.putString("type", "myAgendaFragment");
        argsForQuestionDetail.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);

        liveQuestionFragment.setArguments(argsForQuestionDetail);

        //decide where to show the next fragment
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.event_detail_fragment_container, liveQuestionFragment)
                .addToBackStack(null)
                .commit();
    }

}
