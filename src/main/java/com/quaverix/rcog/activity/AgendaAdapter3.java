/*
 * Binds an event's agenda into a two-level expandable list: each group is an agenda item, and its
 * children are that agenda's sessions, looked up in a map by agenda id. Agendas that have sessions
 * render as a collapsible header showing the time span of those sessions. Agendas without sessions
 * render as a full card, like a session card. Full cards let the user toggle a favourite (written
 * to the local favourites database through setupFav and mirrored in the in-memory object), open a
 * live-question screen, or open a detail screen; screens open by replacing the event detail
 * fragment container. Card clicks call the callback given to setCallback, so it has to be set
 * before the list is shown.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.storage.FavouriteDBAdapter;

import java.util.HashMap;
import java.util.List;

class AgendaAdapter3 extends BaseExpandableListAdapter {

    /**
     * Used as the context for inflating layouts, loading drawables and colours, opening the
     * favourites database and reaching the fragment manager.
     */
    private Activity activity;
    /**
     * Sets the group order; group position N is always agendaObjList.get(N).
     */
    private List<LocalVariable.agendaObj> agendaObjList;
    /**
     * Keyed by agendaId. Every agenda in agendaObjList needs an entry here, even an empty list,
     * because getChild, getChildrenCount and getGroupType call methods on the looked-up list
     * without checking for a missing key.
     */
    private HashMap<String, List<LocalVariable.sessionObj>> agendaSessionData;
    private ExpandableListView expandableListView;
    private String selectedEventId;
    /**
     * Event-wide switch checked before each item's own enableQA. When true, the live-question
     * button is hidden on every card; it is unboxed in an if, so a null value throws
     * NullPointerException.
     */
    private Boolean isLiveQuestionDisable;
    /**
     * Passed to the session and agenda detail screens; the live-question screen instead takes the
     * attendee id from EventDetailActivity.selectedEventAttendeeId.
     */
    private String selectedAttendeeId;

    /**
     * Keeps the given list and map references, so the adapter reads their current contents on
     * every call rather than a snapshot.
     */
    AgendaAdapter3(Activity activity,List<LocalVariable.agendaObj> agendaObjList, HashMap<String, List<LocalVariable.sessionObj>> agendaSessionData, ExpandableListView expandableListView,String selectedEventId,Boolean isLiveQuestionDisable,String selectedAttendeeId){

        this.activity = activity;
        this.agendaObjList = agendaObjList;
        this.agendaSessionData = agendaSessionData;
        this.expandableListView = expandableListView;
        this.selectedEventId = selectedEventId;
        this.isLiveQuestionDisable = isLiveQuestionDisable;
        this.selectedAttendeeId = selectedAttendeeId;
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        // Resolves a child in two steps: the group position picks the agenda, then that agenda's
        // id picks its session list, which childPos indexes.
        LocalVariable.agendaObj agendaObj = agendaObjList.get(groupPos);
        return agendaSessionData.get(agendaObj.agendaId).get(childPos);
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        // Only unique within one group; the list view combines it with the group id through
        // getCombinedChildId.
        return childPos;
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {

        final LocalVariable.sessionObj sessionObj = (LocalVariable.sessionObj) getChild(groupPos, childPos);
        LayoutInflater inflater = activity.getLayoutInflater();
        Integer type = new Integer(getChildType(groupPos,childPos));

        // A new view is inflated when none is supplied or its tag differs from the wanted type;
        // the tag set here is what a later call compares against.
        if (convertView == null || convertView.getTag() != type) {
            switch (type) {
                case CHILD_TYPE_1:
                    convertView = inflater.inflate(R.layout.agenda_cv_ori_3, null);
                    convertView.setTag(type);
                    break;
            }
        }

        switch (type) {
            case CHILD_TYPE_1:
                CardView cardView = (CardView) convertView.findViewById(R.id.agenda_cv);
                final TextView sessionTitle = (TextView) convertView.findViewById(R.id.agenda_title);
                TextView sesMainTime = (TextView) convertView.findViewById(R.id.agenda_start_time_main_text_view);
                TextView sesMainEndTime = (TextView) convertView.findViewById(R.id.agenda_end_time_main_text_view);
                TextView sesVenue = (TextView) convertView.findViewById(R.id.agenda_venue);
                LinearLayout venueLayout = (LinearLayout) convertView.findViewById(R.id.agenda_venue_layout);
                View colorBar = convertView.findViewById(R.id.agenda_cv_3_color_bar);
                LinearLayout favLayout = (LinearLayout) convertView.findViewById(R.id.agenda_cv_3_bottom_calendar_layout);
                LinearLayout liveQuestionLayout = (LinearLayout) convertView.findViewById(R.id.agenda_cv_3_bottom_live_question_layout);
                final ImageView favImageView = (ImageView)convertView.findViewById(R.id.agenda_bottom_calendar_image_view);

                // isFavourite is a string, and only exactly "true" counts as a favourite; "false",
                // an empty string or any other text shows the unfilled icon.
                if(sessionObj.isFavourite.equals("true")){
                    favImageView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.agenda_bottom_fav_filled));
                }else{
                    favImageView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.agenda_bottom_fav_unfilled));

                }

                // A click updates three things in order: the database row, then the icon, then the
                // in-memory string. A later rebind of this same object therefore shows the new
                // state without reading the database again.
                favLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        if(sessionObj.isFavourite.equals("true")){
                            setupFav(false,sessionObj.sessionId,"session");
                            favImageView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.agenda_bottom_fav_unfilled));
                            sessionObj.isFavourite = "false";
                        }else{
                            setupFav(true,sessionObj.sessionId,"session");
                            favImageView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.agenda_bottom_fav_filled));
                            sessionObj.isFavourite = "true";
                        }
                    }
                });


                // The button shows only when live questions are enabled for the event and the
                // session's enableQA is anything other than exactly "false".
                if(isLiveQuestionDisable){
                    liveQuestionLayout.setVisibility(View.GONE);
                }else{
                    if(sessionObj.enableQA.equals("false")){
                        liveQuestionLayout.setVisibility(View.GONE);
                    }else{
                        liveQuestionLayout.setVisibility(View.VISIBLE);
                    }
                }

                liveQuestionLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        Fragment liveQuestionFragment = new LiveQuestionFragment();
                        Bundle argsForQuestionDetail = new Bundle();
                        // The session id goes under the selectedSessionId key with type "session";
                        // agenda cards put their agenda id under the same key with type "agenda",
                        // so the receiving fragment must rely on "type" to tell them apart.
                        argsForQuestionDetail.putString("com.quaverix.event.selectedSessionId",sessionObj.sessionId);
                        argsForQuestionDetail.putString("type","session");
                        argsForQuestionDetail.putString("com.quaverix.event.selectedAttendeeId",EventDetailActivity.selectedEventAttendeeId);
                        argsForQuestionDetail.putString("com.quaverix.event.selectedEventId",selectedEventId);
                        liveQuestionFragment.setArguments(argsForQuestionDetail);

                        // Replacing the container and adding the transaction to the back stack
                        // lets the back button return to this agenda list.
                        activity.getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, liveQuestionFragment)
                                .addToBackStack(null)
                                .commit();
                    }
                });

                sessionTitle.setText(sessionObj.sessionTitle);

                // Only the literal text "null" hides the venue row; a Java null here would throw
                // NullPointerException from equals.
                if (sessionObj.sessionVenue.equals("null")) {
                    venueLayout.setVisibility(View.GONE);
                } else {
                    venueLayout.setVisibility(View.VISIBLE);
                    sesVenue.setText(sessionObj.sessionVenue);
                }

                // The session colour is parsed as it stands, so it must already be a form
                // Color.parseColor accepts, such as "#RRGGBB". Agenda colours get "#" prepended
                // instead. Empty or "null" leaves the bar's colour unchanged, and an unparseable
                // string makes parseColor throw IllegalArgumentException.
                if(!sessionObj.colorCode.equals("null") && sessionObj.colorCode.length() != 0){
                    colorBar.setBackgroundColor(Color.parseColor(sessionObj.colorCode));
                }

                cardView.setBackgroundColor(ContextCompat.getColor(activity, R.color.lightGrey2));
                // Timestamps carry the HH:mm part at positions 11-16
                sesMainTime.setText(sessionObj.sessionStartTime.substring(11,16));
                // For a value shaped like "yyyy-MM-dd HH:mm:ss", characters 11 to 15 are "HH:mm".
                // Any time string shorter than 16 characters throws
                // StringIndexOutOfBoundsException.
                sesMainEndTime.setText(sessionObj.sessionEndTime.substring(11,16));

                // The order on click is: notify the callback, save the list's first visible
                // position into AgendaFragment3.scrollY, then open the session detail screen.
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Throws NullPointerException if setCallback has not been called before
                        // the card is tapped.
                        agendaFragmentInterface.submitSelectedSessionAStatusInterface(sessionObj);
                        AgendaFragment3.scrollY = expandableListView.getFirstVisiblePosition();
                        SessionDetailFragmentWithTab sessionDetailFragmentWithTab = new SessionDetailFragmentWithTab();
                        Bundle argsForSessionDetail = new Bundle();
                        argsForSessionDetail.putString("com.quaverix.event.selectedSessionId", String.valueOf(sessionObj.sessionId));
                        argsForSessionDetail.putString("com.quaverix.event.selectedEventId", selectedEventId);
                        argsForSessionDetail.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                        sessionDetailFragmentWithTab.setArguments(argsForSessionDetail);
                        activity.getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, sessionDetailFragmentWithTab).addToBackStack(null).commit();
                    }
                });
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        // Throws NullPointerException when the map holds no list for this agenda's id; an empty
        // list gives zero children.
        LocalVariable.agendaObj agendaObj = agendaObjList.get(groupPos);
        List<LocalVariable.sessionObj> sessionObjs = agendaSessionData.get(agendaObj.agendaId);
        return sessionObjs.size();
    }

    @Override
    public Object getGroup(int groupPos) {
        return agendaObjList.get(groupPos);
    }

    @Override
    public int getGroupCount() {
        return agendaObjList.size();
    }

    @Override
    public long getGroupId(int groupPos) {
        // Derived from the agenda id rather than the position, so a group keeps its id when the
        // list order changes, as hasStableIds promises.
        return agendaObjList.get(groupPos).agendaId.hashCode();
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        final LocalVariable.agendaObj agendaObj = (LocalVariable.agendaObj) getGroup(groupPos);
        Integer type = new Integer(getGroupType(groupPos));

        if (convertView == null || convertView.getTag() != type) {

            switch (type) {
                case GROUP_TYPE_1:
                    convertView = inflater.inflate(R.layout.agenda_cv_ori_3, null);
                    break;
                case GROUP_TYPE_2:
                    convertView = inflater.inflate(R.layout.agenda_cv_header_with_session, null);
                    break;
                default:
                    break;
            }
        }

        switch (type) {
            case GROUP_TYPE_1:
                final TextView agendaTitle = (TextView) convertView.findViewById(R.id.agenda_title);
                TextView agendaEndTime = (TextView) convertView.findViewById(R.id.agenda_end_time);
                TextView agendaMainTime = (TextView) convertView.findViewById(R.id.agenda_start_time_main_text_view);
                TextView agendaEndMainTime = (TextView) convertView.findViewById(R.id.agenda_end_time_main_text_view);
                TextView agendaVenue = (TextView) convertView.findViewById(R.id.agenda_venue);
                LinearLayout venueLayout = (LinearLayout)convertView.findViewById(R.id.agenda_venue_layout);
                View colorBar = convertView.findViewById(R.id.agenda_cv_3_color_bar);
                LinearLayout mainLayout = (LinearLayout)convertView.findViewById(R.id.agenda_cv_main_layout);
                LinearLayout favLayout = (LinearLayout) convertView.findViewById(R.id.agenda_cv_3_bottom_calendar_layout);
                LinearLayout liveQuestionLayout = (LinearLayout) convertView.findViewById(R.id.agenda_cv_3_bottom_live_question_layout);
                final ImageView favImageView = (ImageView)convertView.findViewById(R.id.agenda_bottom_calendar_image_view);

                // Unlike the session's string flag, the agenda favourite flag is a boolean.
                if(agendaObj.isFav){
                    favImageView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.agenda_bottom_fav_filled));
                }else{
                    favImageView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.agenda_bottom_fav_unfilled));

                }

                // Same three-step toggle as the session card, but stored through setupFav with
                // type "agenda".
                favLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        if(agendaObj.isFav){
                            setupFav(false,agendaObj.agendaId,"agenda");
                            favImageView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.agenda_bottom_fav_unfilled));
                            agendaObj.isFav = false;
                        }else{
                            setupFav(true,agendaObj.agendaId,"agenda");
                            favImageView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.agenda_bottom_fav_filled));
                            agendaObj.isFav = true;
                        }
                    }
                });


                // Same visibility rule as the session card: hidden when disabled event-wide or
                // when the agenda's enableQA is exactly "false".
                if(isLiveQuestionDisable){
                    liveQuestionLayout.setVisibility(View.GONE);
                }else{
                    if(agendaObj.enableQA.equals("false")){
                        liveQuestionLayout.setVisibility(View.GONE);
                    }else{
                        liveQuestionLayout.setVisibility(View.VISIBLE);
                    }
                }

                liveQuestionLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        Fragment liveQuestionFragment = new LiveQuestionFragment();
                        Bundle argsForQuestionDetail = new Bundle();
                        // The agenda id travels under the session-id key; the "agenda" type on the
                        // next line is what marks it as an agenda.
                        argsForQuestionDetail.putString("com.quaverix.event.selectedSessionId",agendaObj.agendaId);
                        argsForQuestionDetail.putString("type","agenda");
                        argsForQuestionDetail.putString("com.quaverix.event.selectedAttendeeId",EventDetailActivity.selectedEventAttendeeId);
                        argsForQuestionDetail.putString("com.quaverix.event.selectedEventId",selectedEventId);
                        liveQuestionFragment.setArguments(argsForQuestionDetail);

                        activity.getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, liveQuestionFragment)
                                .addToBackStack(null)
                                .commit();
                    }
                });


                mainLayout.setBackgroundColor(ContextCompat.getColor(activity,R.color.lightGrey3));

                CardView cardView = (CardView) convertView.findViewById(R.id.agenda_cv);
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Notifies the callback before navigating; unlike the session card, no
                        // scroll position is saved here.
                        agendaFragmentInterface.submitSelectedAgendaStatusInterface(agendaObj);
                        String selectedAgendaId = agendaObj.agendaId;
                        AgendaDetailFragmentWithTab agendaDetailFragment = new AgendaDetailFragmentWithTab();
                        Bundle args0 = new Bundle();
                        args0.putString("com.quaverix.event.selectedAgendaId",selectedAgendaId);
                        args0.putString("com.quaverix.event.selectedEventId",selectedEventId);
                        args0.putString("com.quaverix.event.selectedAttendeeId",selectedAttendeeId);
                        agendaDetailFragment.setArguments(args0);

                        activity.getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, agendaDetailFragment)
                                .addToBackStack(null)
                                .commit();
                        }
                });
                agendaTitle.setText(agendaObj.agendaTitle);
                // Both agenda times need at least 16 characters, as with the session times.
                agendaEndMainTime.setText(agendaObj.agendaEndTime.substring(11,16));
                agendaMainTime.setText(agendaObj.agendaStartTime.substring(11,16));

                if (!agendaObj.colorCode.equals("null") && agendaObj.colorCode.length() != 0) {
                    // Agenda colours are stored without the leading "#": for example, "FF8800"
                    // becomes "#FF8800" before parsing.
                    colorBar.setBackgroundColor(Color.parseColor("#" + agendaObj.colorCode));
                }

                // Only the literal text "null" hides the venue row; any other value, including an
                // empty string, is shown.
                if (agendaObj.agendaVenue.equals("null")){
                    venueLayout.setVisibility(View.GONE);
                }else{
                    agendaVenue.setText(agendaObj.agendaVenue);
                    venueLayout.setVisibility(View.VISIBLE);

                }

                break;
            case GROUP_TYPE_2:
                RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.agenda_cv_header_layout);
                TextView agendaHeaderTitle = (TextView) convertView.findViewById(R.id.agenda_cv_header_with_session);
                TextView agendaMainStartTime = (TextView) convertView.findViewById(R.id.agenda_start_time_main_text_view);
                TextView agendaMainEndTime = (TextView) convertView.findViewById(R.id.agenda_end_time_main_text_view);
                ImageView imageViewCollapse = (ImageView) convertView.findViewById(R.id.agenda_cv_header_group_icon);
                View agendaHeaderColorBar = convertView.findViewById(R.id.agenda_cv_header_with_session_color_bar);


                // This list is non-empty whenever getGroupType chose this layout; the else branch
                // falls back to the agenda's own times.
                List<LocalVariable.sessionObj> tempSessionObjs = agendaSessionData.get(agendaObj.agendaId);

                // Header spans from the first session's start to the last session's end
                if (tempSessionObjs.size() > 0) {
                    // The header reads the first and last entries without sorting, so the list
                    // must already be in time order. For example, sessions 09:00–10:00 and
                    // 10:30–12:00 give a header of 09:00 to 12:00.
                    agendaMainStartTime.setText(tempSessionObjs.get(0).sessionStartTime.substring(11,16));
                    agendaMainEndTime.setText(tempSessionObjs.get(tempSessionObjs.size()-1).sessionEndTime.substring(11,16));
                } else {
                    agendaMainStartTime.setText(agendaObj.agendaStartTime.substring(11,16));
                    agendaMainEndTime.setText(agendaObj.agendaEndTime.substring(11,16));

                }

                agendaHeaderTitle.setText(agendaObj.agendaTitle);

                layout.setBackgroundColor(ContextCompat.getColor(activity,R.color.lightGrey3));


                // isExpanded is supplied by the list view on each bind, so the arrow always
                // matches the group's current state.
                if(isExpanded){
                    imageViewCollapse.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.arrow_collapse));
                }else{
                    imageViewCollapse.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.arrow_expand));
                }


                if (!agendaObj.colorCode.equals("null") && agendaObj.colorCode.length() != 0) {
                    agendaHeaderColorBar.setBackgroundColor(Color.parseColor("#"+agendaObj.colorCode));
                }
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return super.getCombinedChildId(groupId, childId);
    }

    @Override
    public boolean hasStableIds() {
        // Group ids come from the agenda id's hash and child ids from positions, and the list view
        // relies on these when it restores expansion state.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        return true;
    }

    /**
     * Child and group view types are counted separately, so CHILD_TYPE_1 and GROUP_TYPE_1 can both
     * be 0. Each set must run from 0 to its count minus one.
     */
    private static final int CHILD_TYPE_1 = 0;

    private static final int GROUP_TYPE_1 = 0;
    private static final int GROUP_TYPE_2 = 1;

    @Override
    public int getChildTypeCount() {
        // One child layout, matching getChildType, which returns CHILD_TYPE_1 for every child.
        return 1;
    }

    @Override
    public int getGroupTypeCount() {
        // Two group layouts, matching the two values getGroupType can return.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return CHILD_TYPE_1;
    }

    // Agendas with sessions use the expandable header layout
    @Override
    public int getGroupType(int groupPosition) {
        // Throws NullPointerException when the map holds no list for this agenda; an empty list
        // selects the full-card layout.
        LocalVariable.agendaObj agendaObj = agendaObjList.get(groupPosition);
        List<LocalVariable.sessionObj> sessionObjs = agendaSessionData.get(agendaObj.agendaId);

        if (sessionObjs.size() > 0) {
            return GROUP_TYPE_2;
        } else {
            return GROUP_TYPE_1;
        }
    }

    /**
     * Opens a new database adapter for each toggle and closes it afterwards. Inserts store the
     * item id together with selectedEventId, while deletes match on the item id alone. A type
     * other than "session" or "agenda" opens and closes the database without changing it.
     */
    private void setupFav(Boolean isFav, String typeId,String type){
        FavouriteDBAdapter favouriteDBAdapter = new FavouriteDBAdapter(activity);
        favouriteDBAdapter.open();

        if(type.equals("session")){
            if(isFav){
                favouriteDBAdapter.insertSessionFavRow(typeId,selectedEventId);
            }else{
                favouriteDBAdapter.deleteSessionFavRowBySessionId(typeId);
            }
        }else if(type.equals("agenda")){
            if(isFav){
                favouriteDBAdapter.insertAgendaFavRow(typeId,selectedEventId);
            }else{
                favouriteDBAdapter.deleteAgendaFavRowByAgendaId(typeId);
            }
        }

        favouriteDBAdapter.close();
    }

    /**
     * Null until setCallback is called; the click handlers in both the child and group views call
     * it without a null check.
     */
    private AgendaFragmentInterface agendaFragmentInterface;

    /**
     * Must be called before the user taps any card, since each card's click handler calls this
     * callback.
     */
    void setCallback(AgendaFragmentInterface agendaFragmentInterface) {
        this.agendaFragmentInterface = agendaFragmentInterface;
    }

}
