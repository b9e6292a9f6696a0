/*
 * Pager adapter that builds one NoteFragment per note tab, with captions and icons drawn from
 * EventDetailActivity's static state. The constructor calls setupCaptionAndIcon, which walks five
 * modules in a fixed order, skips those listed in disableModule and fills pageCaption and
 * pageIcons. pageSize is then set to the caption count, and getCount returns it. getItem passes
 * the caption to each fragment as its "type", and getTabView builds the custom tab view for a
 * position from the same two lists. These lists and the event id are static, so each new adapter
 * replaces the values of any earlier one.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.util.ImageLoader;

import java.util.ArrayList;

public class NoteFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    Context mContext;
    Activity activity;
    ImageLoader imageLoader;
    /**
     * Starts at 5 and is overwritten with the number of enabled modules; for example it becomes 3
     * when two of the five are disabled.
     */
    static int pageSize = 5;
    /**
     * Static, so it is shared across instances and reset by each constructor call.
     */
    static String selectedEventId;
    static ArrayList<String> pageCaption = new ArrayList<>();
    /**
     * getTabView reads this list and pageCaption at the same index, so each enabled module needs
     * exactly one matching drawer item to keep the two lists aligned.
     */
    static ArrayList<Bitmap> pageIcons = new ArrayList<>();

    public NoteFragmentWithTabAdapter(FragmentManager fragmentManager, Context context,
                                      String eventId, Activity activity) {
        super(fragmentManager);
        mContext = context;
        selectedEventId = eventId;
        this.activity = activity;
        // Created before setupCaptionAndIcon, which uses it to load replaced icons.
        imageLoader = new ImageLoader(mContext);
        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment that carries the event id, the attendee id and its
        // caption.
        NoteFragment fragment = new NoteFragment();
        Bundle args = new Bundle();
        args.putString("com.quaverix.event.selectedEventId", selectedEventId);
        args.putString("com.quaverix.event.selectedAttendeeId", EventDetailActivity.selectedEventAttendeeId);
        // The caption string also serves as the note type; the position must stay below pageSize.
        args.putString("type", pageCaption.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // pages are rebuilt rather than reused.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No title is returned; the caption is shown by the text view built in getTabView.
        return null;
    }

    public View getTabView(int position) {
        // Inflated with no parent; the caller attaches the returned view.
        View v = LayoutInflater.from(mContext).inflate(R.layout.note_custom_tab, null);
        ImageView img = (ImageView) v.findViewById(R.id.note_custom_tab_imgView);
        img.setImageBitmap(pageIcons.get(position));
        // A themeColor of "null" means no theme colour, and base_color is used instead; otherwise
        // a string such as "#FF5722" is parsed. Every tab's icon is tinted this way.
        if (!EventDetailActivity.themeColor.equals("null")) {
            img.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        } else {
            img.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
        }
        TextView textView = (TextView) v.findViewById(R.id.note_custom_tab_textView);
        textView.setText(pageCaption.get(position));
        // Only the first tab is styled as current, in the theme colour at size 11; the others are
        // dark grey at size 9.
        if (position == 0) {
            if (!EventDetailActivity.themeColor.equals("null")) {
                textView.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.base_color));
            }
            textView.setTextSize(11);
        } else {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));
            textView.setTextSize(9);
        }
        return v;
    }

    void setupCaptionAndIcon() {
        // New lists are made so that a repeated construction does not append to the previous
        // captions.
        pageCaption = new ArrayList<>();
        pageIcons = new ArrayList<>();
        // A module's caption is the label held by EventDetailActivity; its icon comes from the
        // drawer item with that same title. The icon is loaded from the item's URL when
        // isReplaceImage is set, otherwise a built-in drawable is used, which must be a
        // BitmapDrawable for the cast to succeed.
        if (!EventDetailActivity.disableModule.contains("Agenda")) {
            pageCaption.add(EventDetailActivity.agendaPos);
            for (int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj drawerObj = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj.drawerTitle.equals(EventDetailActivity.agendaPos)) {

                    if (drawerObj.isReplaceImage) {
                        pageIcons.add(imageLoader.getImageBitmap(drawerObj.URL));
                    } else {
                        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext,
                                R.drawable.drawer_agenda)).getBitmap();
                        pageIcons.add(bitmap);
                    }
                }
            }
        }
        // Same steps for the speaker module with its own label and drawable.
        if (!EventDetailActivity.disableModule.contains("Speakers")) {
            pageCaption.add(EventDetailActivity.speakerPos);
            for (int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj drawerObj = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj.drawerTitle.equals(EventDetailActivity.speakerPos)) {

                    if (drawerObj.isReplaceImage) {
                        pageIcons.add(imageLoader.getImageBitmap(drawerObj.URL));
                    } else {
                        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext,
                                R.drawable.drawer_speaker)).getBitmap();
                        pageIcons.add(bitmap);
                    }
                }
            }
        }
        // Same steps for exhibitors.
        if (!EventDetailActivity.disableModule.contains("Exhibitors")) {
            pageCaption.add(EventDetailActivity.exhibitorPos);
            for (int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj drawerObj = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj.drawerTitle.equals(EventDetailActivity.exhibitorPos)) {

                    if (drawerObj.isReplaceImage) {
                        pageIcons.add(imageLoader.getImageBitmap(drawerObj.URL));
                    } else {
                        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext,
                                R.drawable.drawer_exhibitor)).getBitmap();
                        pageIcons.add(bitmap);
                    }
                }
            }
        }
        // Same steps for sessions.
        if (!EventDetailActivity.disableModule.contains("Sessions")) {
            pageCaption.add(EventDetailActivity.sessionPos);
            for (int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj drawerObj = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj.drawerTitle.equals(EventDetailActivity.sessionPos)) {

                    if (drawerObj.isReplaceImage) {
                        pageIcons.add(imageLoader.getImageBitmap(drawerObj.URL));
                    } else {
                        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext,
                                R.drawable.drawer_session)).getBitmap();
                        pageIcons.add(bitmap);
                    }
                }
            }
        }
        // Same steps for abstracts, the last tab when it is enabled.
        if (!EventDetailActivity.disableModule.contains("Abstracts")) {
            pageCaption.add(EventDetailActivity.abstractPos);
            for (int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj drawerObj = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj.drawerTitle.equals(EventDetailActivity.abstractPos)) {

                    if (drawerObj.isReplaceImage) {
                        pageIcons.add(imageLoader.getImageBitmap(drawerObj.URL));
                    } else {
                        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext,
                                R.drawable.drawer_abstract)).getBitmap();
                        pageIcons.add(bitmap);
                    }
                }
            }
        }
        // The tab count follows the captions, not the icons.
        pageSize = pageCaption.size();
    }
}
