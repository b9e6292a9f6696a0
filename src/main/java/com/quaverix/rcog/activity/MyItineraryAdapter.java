/*
 * Builds each row of an itinerary list from scratch and handles the actions a row offers. getView
 * inflates a card and picks a setup method by the item's module type id. That method parses the
 * item's JSON, fills a module layout, places it in the card and returns the colour for the round
 * icon. Session, agenda and abstract rows have an icon that deletes the item from the local
 * itinerary database and then from the adapter. Business matching cards open a rating dialog built
 * from MyItineraryFragmentWithTab.businessMatchingRatingObjs, and submission goes through the
 * FragmentInterface given to setCallback, so setCallback must run before any rating is submitted.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.LocalVariable.myItineraryObj;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.MyItineraryDBAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list passed to super is the same one kept in myItineraryObjs, so a position indexes both,
 * and remove() on the adapter shrinks myItineraryObjs as well.
 */
class MyItineraryAdapter extends ArrayAdapter<myItineraryObj> {
    /**
     * Used for colours, drawables, strings, toasts and the itinerary database.
     */
    Context mContext;
    /**
     * Used to inflate the module layouts, build the rating dialog and reach the fragment manager
     * for navigation.
     */
    Activity activity;
    private final List<myItineraryObj> myItineraryObjs;
    /**
     * Scopes database deletes to this attendee and is forwarded to the live Q&A screen.
     */
    String selectedAttendeeId;
    /**
     * Stays null until setCallback is called, and submitSocialMatchingRating calls it directly.
     */
    private FragmentInterface myInterface;

    MyItineraryAdapter(Context context, List<myItineraryObj> myItineraryObjs, Activity activity, String attendeeId) {
        super(context, R.layout.itineary_cv, myItineraryObjs);
        this.mContext = context;
        this.myItineraryObjs = myItineraryObjs;
        this.activity = activity;
        this.selectedAttendeeId = attendeeId;
    }

    /**
     * Must be called before a business matching rating is submitted, because the submit path calls
     * this interface without a check.
     */
    void setCallback(FragmentInterface myInterface){
        this.myInterface = myInterface;
    }

    /**
     * Ignores convertView and inflates a new card on every call, so no state from an earlier row
     * can carry over into this one.
     */
    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.itineary_cv, parent, false);

        final Context thisContext = rowView.getContext();

        ImageView imageView = (ImageView) rowView.findViewById(R.id.itinerary_icon);
        TextView itineraryType = (TextView) rowView.findViewById(R.id.itinerary_type);
        RelativeLayout mainRelativeLayout = (RelativeLayout) rowView.findViewById(R.id.itinerary_module_layout);
        CardView cardView = (CardView) rowView.findViewById(R.id.itinerary_cv);

        String moduleId = myItineraryObjs.get(position).myItineraryTypeId;
        String moduleName = myItineraryObjs.get(position).myItineraryType;
        String item = myItineraryObjs.get(position).myItineraryString;
        String myItineraryStartTime =  myItineraryObjs.get(position).myItineraryStartTime;
        String myItineraryEndTime =  myItineraryObjs.get(position).myItineraryEndTime;

        // check the module id
        int colorCode = 0;
        // Every branch first clears the module placeholder of the freshly inflated card so that
        // only the type's own layout is shown. An id that matches no case leaves the placeholder
        // as inflated and colorCode at 0, a fully transparent colour int, so the icon circle is
        // invisible.
        switch (moduleId) {
            case "1"://Free Text
                mainRelativeLayout.removeAllViews();
                colorCode = setupFreeTextItem(mainRelativeLayout, item, position);

                break;

            case "2"://Session
                mainRelativeLayout.removeAllViews();

                colorCode = setupSessionItem(mainRelativeLayout, item, position);

                break;

            case "3"://Flight
                mainRelativeLayout.removeAllViews();

                colorCode = setupFlightItem(mainRelativeLayout, item, position);

                break;

            case "4"://Tour
                mainRelativeLayout.removeAllViews();
                colorCode = setupTourItem(mainRelativeLayout, item, position);

                break;

            case "5"://Hotel
                mainRelativeLayout.removeAllViews();
                colorCode = setupHotelItem(mainRelativeLayout, item, position);

                break;

            case "6"://Transport
                mainRelativeLayout.removeAllViews();
                colorCode = setupTransportItem(mainRelativeLayout, item, position);

                break;
            case "7"://Agenda
                mainRelativeLayout.removeAllViews();
                colorCode = setupAgendaItem(mainRelativeLayout, item, position);

                break;

            case "-1"://Abstract
                mainRelativeLayout.removeAllViews();
                colorCode = setupAbstractItem(mainRelativeLayout, item, position);

                break;

            // Only this branch receives the CardView, because the whole card, not just the module
            // layout, becomes the click target for rating.
            case "10"://Business Matching
                mainRelativeLayout.removeAllViews();

                colorCode = setupBusinessMatchingItem(mainRelativeLayout, item, position,cardView);

                break;

        }

        // set imageview
        TextDrawable myDrawable = TextDrawable.builder().buildRound("", colorCode);
        // The empty text makes the round drawable a plain circle filled with the type's colour.
        imageView.setImageDrawable(myDrawable);

        // set text title
        itineraryType.setText(mContext.getString(R.string.itinerary_type, moduleName));

        // The title line uses the itinerary_type format string filled with the module name taken
        // from the item.
        return rowView;
    }

    /**
     * The pattern shared by every setup method: get the type colour, inflate the module layout
     * with no parent, fill it from the JSON, and always add it to the card. If a key is missing,
     * getString throws and the view is added but hidden, so the row shows only its title and icon.
     */
    private int setupFreeTextItem(RelativeLayout relativeLayout, String item, int position) {
        final int colorCode = ContextCompat.getColor(mContext, R.color.color_module_free_text);
        // With a null root, the layout params declared on the inflated root are not applied, so
        // the RelativeLayout gives the view its default params when it is added.
        View freeTextView = activity.getLayoutInflater().inflate(R.layout.module_free_text_layout, null);
        TextView textViewFreeTextContent = (TextView) freeTextView.findViewById(R.id.module_free_text_title);
        TextView textViewFreeTextStartTime = (TextView) freeTextView.findViewById(R.id.module_free_text_start_time);
        TextView textViewFreeTextEndTime = (TextView) freeTextView.findViewById(R.id.module_free_text_end_time);

        try {
            JSONObject itemObj = new JSONObject(item);
            String freeTextContent = itemObj.getString("content");
            String freeTextStartTime = itemObj.getString("start_time");
            String freeTextEndTime = itemObj.getString("end_time");

            textViewFreeTextContent.setText(freeTextContent);
            textViewFreeTextStartTime.setText(freeTextStartTime);
            textViewFreeTextEndTime.setText(freeTextEndTime);

            freeTextView.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            freeTextView.setVisibility(View.GONE);
        }
        relativeLayout.addView(freeTextView);
        return colorCode;
    }

    /**
     * Session rows have the most behaviour: a live Q&A icon, a remove icon, a click on the body
     * that opens session detail, and a venue that can be absent on its own.
     */
    private int setupSessionItem(RelativeLayout relativeLayout, String item, int position) {
        final int colorCode = ContextCompat.getColor(mContext, R.color.color_module_session);
        View sessionView = activity.getLayoutInflater().inflate(R.layout.module_session_layout, null);
        TextView sessionTitle = (TextView) sessionView.findViewById(R.id.module_session_title);
        TextView sessionStartTime = (TextView) sessionView.findViewById(R.id.module_session_start_time);
        TextView sessionEndTime = (TextView) sessionView.findViewById(R.id.module_session_end_time);
        TextView sessionVenue = (TextView) sessionView.findViewById(R.id.module_session_venue);
        ImageView sessionIsAddedImageView = (ImageView) sessionView.findViewById(R.id.module_session_added_image_view);
        ImageView sessionLiveQandA = (ImageView) sessionView.findViewById(R.id.module_session_live_QandA_image_view);


        // The static flag on the tab fragment hides the live Q&A entry for every session row at
        // once.
        if (!MyItineraryFragmentWithTab.isLiveQandADisable) {
            // The literal string "null" marks that no theme colour is set. Any other value is
            // passed to Color.parseColor to tint the icon.
            if (!EventDetailActivity.themeColor.equals("null")) {
                sessionLiveQandA.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            }
            sessionLiveQandA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLiveQandA(myItineraryObjs.get(position));
                }
            });
        } else {
            sessionLiveQandA.setVisibility(View.GONE);
        }

        // The filled icon is shown on every session row, and tapping it removes the item.
        sessionIsAddedImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add_filled));
        if (!EventDetailActivity.themeColor.equals("null")) {
            sessionIsAddedImageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        sessionIsAddedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item leaves the adapter only when the database delete reports success, so
                // the list never drops an item that is still stored. ArrayAdapter.remove also
                // notifies the list, which rebinds the rows.
                if (removeFromDB(myItineraryObjs.get(position))) {
                    remove(myItineraryObjs.get(position));
                }
            }
        });

        // It is final so the click listener can capture it. It is assigned only inside the try, so
        // the detail click is wired only when the JSON parses.
        final String sessionId;
        try {
            JSONObject itemObj = new JSONObject(item);

            sessionId = itemObj.getString("session_id");
            String title = itemObj.getString("session_title");
            String startTime = itemObj.getString("session_start_time");
            String endTime = itemObj.getString("session_end_time");

            sessionTitle.setText(title);
            sessionStartTime.setText(startTime);
            sessionEndTime.setText(endTime);

            sessionView.setVisibility(View.VISIBLE);

            sessionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSessionDetail(sessionId);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            sessionView.setVisibility(View.GONE);
        }

        // The JSON is parsed a second time so that a missing session_venue hides only the venue
        // text. For example, an item with session_id, session_title and both times but no venue
        // still shows as a visible session.
        try {
            JSONObject itemObj2 = new JSONObject(item);
            String venue = itemObj2.getString("session_venue");
            sessionVenue.setText(venue);

        } catch (JSONException e) {
            // no venue, hide it
            sessionVenue.setVisibility(View.GONE);
        }

        relativeLayout.addView(sessionView);
        return colorCode;
    }

    /**
     * Needs all five of airline, origin, departure_datetime, destination and arrival_datetime. If
     * any one is missing, the whole flight view is hidden.
     */
    private int setupFlightItem(RelativeLayout relativeLayout, String item, int position) {
        final int colorCode = ContextCompat.getColor(mContext, R.color.color_module_flight);
        View flightView = activity.getLayoutInflater().inflate(R.layout.module_flight_layout, null);
        TextView flightName = (TextView) flightView.findViewById(R.id.module_flight_title);
        TextView flightOrigin = (TextView) flightView.findViewById(R.id.module_flight_origin);
        TextView flightDepart = (TextView) flightView.findViewById(R.id.module_flight_depart_datetime);
        TextView flightDestination = (TextView) flightView.findViewById(R.id.module_flight_destination);
        TextView flightArival = (TextView) flightView.findViewById(R.id.module_flight_arrival_datetime);


        try {
            JSONObject itemObj = new JSONObject(item);

            String itineraryFlightName = itemObj.getString("airline");
            String itineraryFlightOrigin = itemObj.getString("origin");
            String itineraryFlightDepart = itemObj.getString("departure_datetime");
            String itineraryFlightDestination = itemObj.getString("destination");
            String itineraryFlightArrival = itemObj.getString("arrival_datetime");

            flightName.setText(itineraryFlightName);
            flightOrigin.setText(itineraryFlightOrigin);
            flightDepart.setText(itineraryFlightDepart);
            flightDestination.setText(itineraryFlightDestination);
            flightArival.setText(itineraryFlightArrival);
            flightView.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            flightView.setVisibility(View.GONE);
        }
        relativeLayout.addView(flightView);
        return colorCode;
    }

    /**
     * The tour title comes from event_package_name. The times come from start_time and end_time,
     * the same keys that free text rows use.
     */
    private int setupTourItem(RelativeLayout relativeLayout, String item, int position) {
        final int colorCode = ContextCompat.getColor(mContext, R.color.color_module_tour);
        View tourView = activity.getLayoutInflater().inflate(R.layout.module_tour_layout, null);
        TextView tourTitle = (TextView) tourView.findViewById(R.id.module_tour_title);
        TextView tourStartTime = (TextView) tourView.findViewById(R.id.module_tour_start_time);
        TextView tourEndTime = (TextView) tourView.findViewById(R.id.module_tour_end_time);

        try {

            JSONObject itemObj = new JSONObject(item);

            String packageName = itemObj.getString("event_package_name");
            String startTime = itemObj.getString("start_time");
            String endTime = itemObj.getString("end_time");

            tourTitle.setText(packageName);
            tourStartTime.setText(startTime);
            tourEndTime.setText(endTime);
            tourView.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
            tourView.setVisibility(View.GONE);
        }
        relativeLayout.addView(tourView);
        return colorCode;
    }

    /**
     * Needs hotel_name, confirmation_number, reference_number and datetime. The single datetime
     * string fills the date field as it stands.
     */
    private int setupHotelItem(RelativeLayout relativeLayout, String item, int position) {
        final int colorCode = ContextCompat.getColor(mContext, R.color.color_module_hotel);
        View hotelView = activity.getLayoutInflater().inflate(R.layout.module_hotel_layout, null);
        TextView hotelName = (TextView) hotelView.findViewById(R.id.module_hotel_name);
        TextView confirmNumber = (TextView) hotelView.findViewById(R.id.module_hotel_confirm_number);
        TextView referenceNumber = (TextView) hotelView.findViewById(R.id.module_hotel_reference_number);
        TextView hotelDate = (TextView) hotelView.findViewById(R.id.module_hotel_date_time);


        try {
            JSONObject itemObj = new JSONObject(item);

            String itineraryHotelName = itemObj.getString("hotel_name");
            String getHotelConfirmNumber = itemObj.getString("confirmation_number");
            String itineraryHotelRef = itemObj.getString("reference_number");
            String hotelDateTime = itemObj.getString("datetime");

            hotelName.setText(itineraryHotelName);
            confirmNumber.setText(getHotelConfirmNumber);
            referenceNumber.setText(itineraryHotelRef);
            hotelDate.setText(hotelDateTime);
            hotelView.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
            hotelView.setVisibility(View.GONE);
        }
        relativeLayout.addView(hotelView);
        return colorCode;
    }

    /**
     * Shows origin, destination and pickup_date_time. Unlike the flight rows, there is no operator
     * name or arrival time.
     */
    private int setupTransportItem(RelativeLayout relativeLayout, String item, int position) {
        final int colorCode = ContextCompat.getColor(mContext, R.color.color_module_transport);
        View transportView = activity.getLayoutInflater().inflate(R.layout.module_transport_layout, null);
        TextView origin = (TextView) transportView.findViewById(R.id.module_transport_origin);
        TextView destination = (TextView) transportView.findViewById(R.id.module_transport_destination);
        TextView dateTime = (TextView) transportView.findViewById(R.id.module_transport_datetime);


        try {
            JSONObject itemObj = new JSONObject(item);

            String transportOrigin = itemObj.getString("origin");
            String transportDestination = itemObj.getString("destination");
            String transportDateTime = itemObj.getString("pickup_date_time");

            origin.setText(transportOrigin);
            destination.setText(transportDestination);
            dateTime.setText(transportDateTime);
            transportView.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
            transportView.setVisibility(View.GONE);
        }
        relativeLayout.addView(transportView);
        return colorCode;
    }

    /**
     * Agenda rows can be removed like session rows, but they have no live Q&A icon and no detail
     * click. The venue view is always hidden when the JSON parses.
     */
    private int setupAgendaItem(RelativeLayout relativeLayout, String item, int position) {
        final int colorCode = ContextCompat.getColor(mContext, R.color.color_module_agenda);
        View agendaView = activity.getLayoutInflater().inflate(R.layout.module_agenda_layout, null);
        TextView agendaTitle = (TextView) agendaView.findViewById(R.id.module_agenda_title);
        TextView agendaStartTime = (TextView) agendaView.findViewById(R.id.module_agenda_start_time);
        TextView agendaEndTime = (TextView) agendaView.findViewById(R.id.module_agenda_end_time);
        TextView agendaVenue = (TextView) agendaView.findViewById(R.id.module_agenda_venue);
        ImageView agendaIsAddedImageView = (ImageView) agendaView.findViewById(R.id.module_agenda_added_image_view);


        agendaIsAddedImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add_filled));

        if (!EventDetailActivity.themeColor.equals("null")) {
            agendaIsAddedImageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        agendaIsAddedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the same rule as session rows: the adapter drops the item only after
                // the database delete succeeds.
                if (removeFromDB(myItineraryObjs.get(position))) {
                    remove(myItineraryObjs.get(position));
                }
            }
        });

        try {
            JSONObject itemObj = new JSONObject(item);

            String title = itemObj.getString("agenda_title");
            String startTime = itemObj.getString("agenda_start_time");
            String endTime = itemObj.getString("agenda_end_time");

            agendaTitle.setText(title);
            agendaStartTime.setText(startTime);
            agendaEndTime.setText(endTime);
            // The agenda JSON is not read for a venue, so the venue field stays hidden on every
            // agenda row that parses.
            agendaVenue.setVisibility(View.GONE);
            agendaView.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
            agendaView.setVisibility(View.GONE);
        }
        relativeLayout.addView(agendaView);
        return colorCode;
    }

    /**
     * Abstract rows need venue inside the same try as the other fields, so a missing venue hides
     * the whole abstract view. No stack trace is printed here.
     */
    private int setupAbstractItem(RelativeLayout relativeLayout, String item, int position) {
        final int colorCode = ContextCompat.getColor(mContext, R.color.color_module_abstract);
        View abstractView = activity.getLayoutInflater().inflate(R.layout.module_abstract_layout, null);
        TextView abstractTitle = (TextView) abstractView.findViewById(R.id.module_abstract_title);
        TextView abstractStartTime = (TextView) abstractView.findViewById(R.id.module_abstract_start_time);
        TextView abstractEndTime = (TextView) abstractView.findViewById(R.id.module_abstract_end_time);
        TextView abstractVenue = (TextView) abstractView.findViewById(R.id.module_abstract_venue);
        ImageView abstractIsAddedImageView = (ImageView) abstractView.findViewById(R.id.module_abstract_added_image_view);


        abstractIsAddedImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add_filled));

        if (!EventDetailActivity.themeColor.equals("null")) {
            abstractIsAddedImageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        abstractIsAddedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeFromDB(myItineraryObjs.get(position))) {
                    remove(myItineraryObjs.get(position));
                }
            }
        });

        try {
            JSONObject itemObj = new JSONObject(item);
            String title = itemObj.getString("title");
            String startTime = itemObj.getString("event_start_date");
            String endTime = itemObj.getString("event_end_date");
            String venue = itemObj.getString("venue");

            abstractTitle.setText(title);
            abstractStartTime.setText(startTime);
            abstractEndTime.setText(endTime);
            abstractVenue.setText(venue);
            abstractView.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            abstractView.setVisibility(View.GONE);
        }

        relativeLayout.addView(abstractView);
        return colorCode;
    }

    /**
     * The origin text shows attendee_a and the destination text shows attendee_b, each built by
     * LocalUtil.getFullName with an empty salutation. The time text joins the schedule's date and
     * start_time with one space, so "D" and "T" give "D T". The card listener is set whether or
     * not parsing succeeds, because the dialog parses the item again.
     */
    private int setupBusinessMatchingItem(RelativeLayout relativeLayout, final String item, final int position, CardView cardView) {
        final int colorCode = ContextCompat.getColor(mContext, R.color.color_module_bus_matching);
        View transportView = activity.getLayoutInflater().inflate(R.layout.module_business_matching, null);
        TextView origin = (TextView) transportView.findViewById(R.id.module_business_match_origin);
        TextView destination = (TextView) transportView.findViewById(R.id.module_business_match_destination);
        TextView dateTime = (TextView) transportView.findViewById(R.id.module_business_match_datetime);


        try {
            JSONObject itemObj = new JSONObject(item);
            String originSalutation = "";
            // Each attendee object must have first_name, middle_name and last_name. If any of them
            // is missing, the whole view is hidden.
            String originName = LocalUtil.getFullName(originSalutation, itemObj.getJSONObject("attendee_a").getString("first_name"), itemObj.getJSONObject("attendee_a").getString("middle_name"), itemObj.getJSONObject("attendee_a").getString("last_name"));
            origin.setText(originName);

            String desSalutation = "";
            String desName = LocalUtil.getFullName(desSalutation, itemObj.getJSONObject("attendee_b").getString("first_name"), itemObj.getJSONObject("attendee_b").getString("middle_name"), itemObj.getJSONObject("attendee_b").getString("last_name"));
            destination.setText(desName);


            dateTime.setText(itemObj.getJSONObject("EventBusinessMatchingSchedules").getString("date") + " " + itemObj.getJSONObject("EventBusinessMatchingSchedules").getString("start_time"));
            transportView.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
            transportView.setVisibility(View.GONE);
        }

        // The listener holds the raw item string, not parsed values, so showRatingDialog reads the
        // ids it needs on its own.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRatingDialog(item);
            }
        });
        relativeLayout.addView(transportView);

        return colorCode;
    }

    /**
     * Rating is offered only when the static list of rating options is non-empty. Otherwise, and
     * also when the schedule id or either attendee id is missing from the JSON, only the
     * not-allowed toast appears and no dialog opens.
     */
    private void showRatingDialog(String item) {
        if (MyItineraryFragmentWithTab.businessMatchingRatingObjs.size() > 0) {

            try {
                JSONObject obj = new JSONObject(item);
                final String scheduleId = obj.getJSONObject("EventBusinessMatchingSchedules").getString("id");
                final String attendeeA = obj.getJSONObject("attendee_a").getString("id");
                final String attendeeB = obj.getJSONObject("attendee_b").getString("id");

                // Inflated from the activity so the dialog view takes the activity's theme.
                // promptsView is later searched by tag in getSelection.
                View promptsView = LayoutInflater.from(activity)
                        .inflate(R.layout.pop_itinerary_business_match_rating, null);

                final LinearLayout selectionLayout = (LinearLayout) (promptsView.findViewById(R.id.selection_main_layout));
                final LinearLayout submitLayout = (LinearLayout) (promptsView.findViewById(R.id.submit_layout));
                final EditText remarkEditText = (EditText)promptsView.findViewById(R.id.pop_itinerary_business_match_remark_edit_text);
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                        activity);

                // set the rating view to the alert dialog builder
                alertDialogBuilder.setView(promptsView);

                // set options
                setupSelection(selectionLayout);

                alertDialogBuilder
                        .setCancelable(true);

                // create alert dialog
                final AlertDialog alertDialog = alertDialogBuilder.create();
                // The dialog is shown before the submit listener is attached. This works because
                // the listener only reacts to later taps.
                alertDialog.show();

                submitLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // An empty string means no option is checked, so the dialog stays open and
                        // a toast asks for a selection.
                        String selectionId = getSelection(promptsView);

                        if (selectionId.equals("")) {
                            //no selection
                            Toast.makeText(mContext, mContext.getString(R.string.business_match_pop_no_selection), Toast.LENGTH_SHORT).show();
                        } else {
                            // The dialog closes only when a network is available, so an offline
                            // tap keeps the user's choice and remark in place.
                            if (LocalUtil.isNetworkAvailable(mContext)){
                                //submit

                                //close the dialog
                                alertDialog.dismiss();
                                // The remark is sent as typed. An empty box gives an empty string.
                                submitSocialMatchingRating(scheduleId,attendeeA,attendeeB,selectionId,remarkEditText.getText().toString());
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, mContext.getString(R.string.business_matching_not_allow_to_rate), Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.business_matching_not_allow_to_rate), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the rating straight to the host through myInterface, which setCallback must already
     * have set.
     */
    private void submitSocialMatchingRating(String scheduleId, String attendeeA, String attendeeB, String selectionId, String remark) {
        myInterface.submitItineraryBusinessMatchingRating(scheduleId,attendeeA,attendeeB,selectionId,remark);
    }

    /**
     * Finds each option's RadioButton by a tag equal to its rating id, which createRadioBox set,
     * and returns the first checked id, or "" when none is checked. Since the buttons share one
     * RadioGroup, at most one is checked.
     */
    private String getSelection(View prompView) {
        String selectedId = "";

        for (int i = 0; i < MyItineraryFragmentWithTab.businessMatchingRatingObjs.size(); i++) {
            RadioButton radioButton = (RadioButton) prompView.findViewWithTag(MyItineraryFragmentWithTab.businessMatchingRatingObjs.get(i).id);

            if (radioButton.isChecked()) {
                selectedId = MyItineraryFragmentWithTab.businessMatchingRatingObjs.get(i).id;
                break;
            }

        }

        return selectedId;
    }

    /**
     * Adds one radio button per rating option, in list order, to a single RadioGroup. As direct
     * children of that group, checking one button unchecks the others.
     */
    private void setupSelection(final LinearLayout linearLayout) {

        final RadioGroup radioGroup = new RadioGroup(activity); //create the RadioGroup


        //Add options to radio group
        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        String optionSelection = "";
        String optionId = "";

        for (int i = 0; i < MyItineraryFragmentWithTab.businessMatchingRatingObjs.size(); i++) {
            optionSelection = MyItineraryFragmentWithTab.businessMatchingRatingObjs.get(i).rating;
            optionId = MyItineraryFragmentWithTab.businessMatchingRatingObjs.get(i).id;

            final RadioButton radioBox = createRadioBox(optionSelection, optionId);

            radioGroup.addView(radioBox, rprms);
        }

        linearLayout.addView(radioGroup);

    }

    /**
     * Each button starts grey and turns forest green while checked. Because RadioGroup unchecks
     * the previous button, only the current choice is green.
     */
    private RadioButton createRadioBox(String options, String id) {
        final RadioButton radioButton = new RadioButton(activity);
        radioButton.setText(options);
        radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.grey)); // set text color


        // change radioButton text color when clicking it
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                } else {
                    radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                }
            }
        });
        // The tag is the rating id and is the only link between a button and its option when
        // getSelection looks it up.
        radioButton.setTag(id);
        return radioButton;
    }

    /**
     * Opens a new database adapter on every call and closes it in finally, so the database is
     * closed even if the delete throws. The row is matched on attendee id, item id and item type
     * id together, and the delete's boolean result is returned.
     */
    private boolean removeFromDB(myItineraryObj myItineraryObj) {
        MyItineraryDBAdapter myItineraryDB = new MyItineraryDBAdapter(mContext);
        myItineraryDB.open();

        String itemTypeId = myItineraryObj.myItineraryTypeId;
        String itemId = myItineraryObj.myItineraryId;

        try {
            boolean isSuccessRemoved = myItineraryDB.deleteMyItineraryRowByItem(selectedAttendeeId, itemId, itemTypeId);

            return isSuccessRemoved;
        } finally {
            myItineraryDB.close();
        }
    }

    /**
     * Replaces whatever fragment is in event_detail_fragment_container and adds the change to the
     * back stack, so Back returns to the itinerary.
     */
    private void startSessionDetail(String selectedSessionId) {

        Fragment SessionDetailFragment1 = new SessionDetailFragment();
        Bundle argsForSessionDetail = new Bundle();
        // Live Q&A uses the same key for its session id, so both screens read the id under one
        // key.
        argsForSessionDetail.putString("com.quaverix.event.selectedSessionId", selectedSessionId);

        SessionDetailFragment1.setArguments(argsForSessionDetail);

        activity.getFragmentManager()
                .beginTransaction()
                .replace(R.id.event_detail_fragment_container, SessionDetailFragment1)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Uses the itinerary item id as the session id, since this is called only from session rows.
     * The type string tells the receiving fragment that it was opened from the itinerary.
     */
    private void startLiveQandA(myItineraryObj myItineraryObj) {

        Fragment liveQuestionFragment = new LiveQuestionFragment();

        Bundle argsForQuestionDetail = new Bundle();
        argsForQuestionDetail.putString("com.quaverix.event.selectedSessionId", myItineraryObj.myItineraryId);
        argsForQuestionDetail.putString("type", "myAgendaFragment");
        argsForQuestionDetail.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);

        liveQuestionFragment.setArguments(argsForQuestionDetail);

        // Navigates the same way as session detail: the container's fragment is replaced and the
        // change goes on the back stack.
        activity.getFragmentManager()
                .beginTransaction()
                .replace(R.id.event_detail_fragment_container, liveQuestionFragment)
                .addToBackStack(null)
                .commit();
    }
}
