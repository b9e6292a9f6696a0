/*
 * Builds the tabbed pager of favourite lists, one page per enabled module among Agenda, Speakers,
 * Exhibitors, Sessions and Abstracts, and a custom tab view for each page. The constructor stores
 * the event id and calls setupCaptionAndIcon, which reads static state on EventDetailActivity to
 * fill the shared caption and icon lists and set pageSize. getCount, getItem and getTabView then
 * index those lists by page position. Each page is a FavouriteFragment whose arguments carry the
 * event id, the attendee id and the page caption as its "type".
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

class FavouriteFragmentWithTabAdapter extends FragmentStatePagerAdapter {

    // -------- Variables ----------
    Context mContext;
    Activity activity;
    ImageLoader imageLoader;
    /**
     * Static, so all instances share it: each constructor call overwrites it, and getItem reads
     * whichever value was stored last.
     */
    static String selectedEventId; // Remember last selected event id

    // ---------------- This is for the tab -------------
    private static int pageSize = 5; // To track how may page we want to show
    /**
     * Both lists are static and are replaced as a whole by setupCaptionAndIcon, so the adapter
     * built most recently decides the captions and icons every instance sees. getItem and
     * getTabView read caption and icon by the same index as the page position.
     */
    private static ArrayList <String> pageCaption = new ArrayList<String>(); // To track the caption
    private static ArrayList <Bitmap> pageIcons = new ArrayList<Bitmap>(); // To track the icon

    // Constructor
    FavouriteFragmentWithTabAdapter(FragmentManager mgr, Context context, String eventId, Activity a_in) {
        super(mgr);
        this.mContext = context;
        selectedEventId = eventId;
        this.activity = a_in;

        // The loader must exist before setupCaptionAndIcon runs, because that method uses it to
        // fetch icons given by URL.
        imageLoader = new ImageLoader(mContext);
        setupCaptionAndIcon();
    }

    // Create the page - According to the position of the tab
    @Override

    public Fragment getItem(int position) {
        // A new fragment is built for each request, and the page caption goes into its arguments
        // as "type". The attendee id is read from EventDetailActivity at the moment the page is
        // created, not when the adapter was built.
        FavouriteFragment fragment = new FavouriteFragment();
        Bundle args = new Bundle();
        args.putString("com.quaverix.event.selectedEventId", selectedEventId);
        args.putString("com.quaverix.event.selectedAttendeeId", EventDetailActivity.selectedEventAttendeeId);
        args.putString("type", pageCaption.get(position));

        fragment.setArguments(args);

        return(fragment);
    }

    @Override
    public int getCount() { return pageSize;  }

    @Override
    public int getItemPosition( Object object) {
        // Returning POSITION_NONE makes the pager drop every existing page and rebuild it through
        // getItem whenever the data set is reported as changed.
        return(POSITION_NONE);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No text title is given. The caption appears in the custom view from getTabView instead.
        return null;
    }

    // This is for the custom tab
    public View getTabView(int position){
        // The view is inflated with no parent, so the tab layout that hosts it decides its size.
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView img = (ImageView)v.findViewById(R.id.favourite_custom_tab_imgView);
        img.setImageBitmap(pageIcons.get(position));

        // Tint the image with the theme color
        if (!EventDetailActivity.themeColor.equals("null")) {
            // The theme color is used unless the stored value is the literal text "null". In that
            // case base_color is used. Color.parseColor expects a form such as "#RRGGBB".
            img.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
        else
        {
            img.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
        }

        TextView textView = (TextView) v.findViewById(R.id.tfavourite_custom_tab_textView);
        textView.setText(pageCaption.get(position));

        // Only the first tab gets the accent color and the larger 11sp caption. Every other tab
        // gets dark grey at 9sp, and this method never changes that later.
        if (position == 0) {
            if (!EventDetailActivity.themeColor.equals("null")) { textView.setTextColor(Color.parseColor(EventDetailActivity.themeColor));}
            else {textView.setTextColor(ContextCompat.getColor(mContext, R.color.base_color));}
            textView.setTextSize(11);
        }
        else {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));
            textView.setTextSize(9);
        }
        return v;

    }

    // Setup the caption and icon base on exist variable
    private void setupCaptionAndIcon() {

        // The lists are rebuilt from scratch, so a second construction never appends to captions
        // left over from an earlier one.
        pageCaption = new ArrayList<String>();
        pageIcons = new ArrayList<Bitmap>();

        // The five module blocks run in a fixed order, and that order becomes the tab order. A
        // module listed in disableModule adds neither caption nor icon.
        if (!EventDetailActivity.disableModule.contains("Agenda")) {
            pageCaption.add(EventDetailActivity.agendaPos);

            // One icon is added for each drawer item whose title equals the module's caption. A
            // replaced image is loaded from the item's URL. Otherwise the built-in drawer drawable
            // for that module is used.
            for(int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj drawerObj = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj.drawerTitle.equals(EventDetailActivity.agendaPos)) {
                    if (drawerObj.isReplaceImage) {
                        pageIcons.add( imageLoader.getImageBitmap(drawerObj.URL) ); // Add icons from URL

                    } else {
                        Bitmap icons = ((BitmapDrawable)ContextCompat.getDrawable(mContext, R.drawable.drawer_agenda)).getBitmap();
                        pageIcons.add(icons); // Add default icons
                    }
                }
            }
        }

        if (!EventDetailActivity.disableModule.contains("Speakers")) {
            pageCaption.add(EventDetailActivity.speakerPos);

            for(int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj drawerObj = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj.drawerTitle.equals(EventDetailActivity.speakerPos)) {
                    if (drawerObj.isReplaceImage) {
                        pageIcons.add(imageLoader.getImageBitmap(drawerObj.URL)); // Add icons from URL

                    } else {
                        Bitmap icons = ((BitmapDrawable)ContextCompat.getDrawable(mContext, R.drawable.drawer_speaker)).getBitmap();
                        pageIcons.add(icons); // Add default icons 
                    }
                }
            }
        }

        if (!EventDetailActivity.disableModule.contains("Exhibitors")) {
            pageCaption.add(EventDetailActivity.exhibitorPos);

            for(int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj drawerObj = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj.drawerTitle.equals(EventDetailActivity.exhibitorPos)) {
                    if (drawerObj.isReplaceImage) {
                        pageIcons.add(imageLoader.getImageBitmap(drawerObj.URL)); // Add icons from URL

                    } else {
                        Bitmap icons = ((BitmapDrawable)ContextCompat.getDrawable(mContext, R.drawable.drawer_exhibitor)).getBitmap();
                        pageIcons.add(icons); // Add default icons
                    }
                }
            }
        }

        if (!EventDetailActivity.disableModule.contains("Sessions")) {
            pageCaption.add(EventDetailActivity.sessionPos);

            for(int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj drawerObj = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj.drawerTitle.equals(EventDetailActivity.sessionPos)) {
                    if (drawerObj.isReplaceImage) {
                        pageIcons.add( imageLoader.getImageBitmap(drawerObj.URL)); // Add icons from URL

                    } else {
                        Bitmap icons = ((BitmapDrawable)ContextCompat.getDrawable(mContext, R.drawable.drawer_session)).getBitmap();
                        pageIcons.add(icons); // Add default icons
                    }
                }
            }
        }

        if (!EventDetailActivity.disableModule.contains("Abstracts")) {
            pageCaption.add(EventDetailActivity.abstractPos);

            for(int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj drawerObj = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj.drawerTitle.equals(EventDetailActivity.abstractPos)) {
                    if (drawerObj.isReplaceImage) {
                        pageIcons.add(imageLoader.getImageBitmap(drawerObj.URL)); // Add icons from URL

                    } else {
                        Bitmap icons = ((BitmapDrawable)ContextCompat.getDrawable(mContext, R.drawable.drawer_abstract)).getBitmap();
                        pageIcons.add(icons); // Add default icons
                    }
                }
            }
        }



        // The page count follows the captions. For example, with Speakers and Abstracts disabled
        // there are 3 captions (agenda, exhibitor, session), so getCount returns 3.
        pageSize = pageCaption.size();

    }

}
