package com.quaverix.rcog.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pager of the match making time slot dialog: one page per date of dateList, listing that date's
 * common free time slots. Tapping a slot makes it MatchMakingFragment2.selectedTimeSlot and enables
 * the dialog's send bar.
 */
public class MatchMakingTimeSlotPopUpPagerAdapter extends PagerAdapter {
    Context mContext;
    HashMap<String, ArrayList<LocalVariable.matchMakingCommonTimeSlot>> timeSlotMap;
    ArrayList<String> dateList;
    Activity activity;
    /** The list of each page that exists, so a choice on one page clears the others. */
    private final List<ListView> pageLists = new ArrayList<>();

    public MatchMakingTimeSlotPopUpPagerAdapter(Context context, HashMap<String, ArrayList<LocalVariable.matchMakingCommonTimeSlot>> mTimeSlotMap, ArrayList<String> mDateList, Activity mActivity) {
        this.mContext = context;
        this.timeSlotMap = mTimeSlotMap;
        this.dateList = mDateList;
        this.activity = mActivity;
        // A new dialog starts with no slot chosen, so an earlier dialog's choice is not sent.
        MatchMakingFragment2.selectedTimeSlot = null;
    }

    @Override
    public int getCount() {
        return dateList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The activity's inflater keeps the app theme for the list rows.
        View itemView = LayoutInflater.from(activity != null ? activity : mContext).inflate(R.layout.match_making_time_slot_pop_up_page, container, false);
        container.addView(itemView);

        String date = dateList.get(position);
        TextView textViewDate = (TextView) itemView.findViewById(R.id.match_making_time_slot_page_date_text_view);
        textViewDate.setText(date);

        ArrayList<LocalVariable.matchMakingCommonTimeSlot> timeSlots = timeSlotMap.get(date);
        if (timeSlots == null) {
            timeSlots = new ArrayList<>();
        }
        final ListView listView = (ListView) itemView.findViewById(R.id.match_making_time_slot_page_list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new MatchMakingTimeSlotAdapter2(itemView.getContext(), timeSlots));

        // Shows the slot chosen earlier when its page is built again.
        if (MatchMakingFragment2.selectedTimeSlot != null) {
            int selectedPos = timeSlots.indexOf(MatchMakingFragment2.selectedTimeSlot);
            if (selectedPos >= 0) {
                listView.setItemChecked(selectedPos, true);
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                for (ListView other : pageLists) {
                    if (other != listView) {
                        other.clearChoices();
                        other.requestLayout();
                    }
                }
                listView.setItemChecked(itemPosition, true);
                MatchMakingFragment2.selectedTimeSlot = (LocalVariable.matchMakingCommonTimeSlot) parent.getItemAtPosition(itemPosition);
                MatchMakingFragment2.updateSendLayout();
            }
        });
        pageLists.add(listView);
        itemView.setTag(listView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View itemView = (View) object;
        pageLists.remove(itemView.getTag());
        container.removeView(itemView);
    }
}
