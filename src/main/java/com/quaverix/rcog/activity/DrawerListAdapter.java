/*
 * Supplies the rows of a navigation drawer list, each with an icon, a title and an optional
 * new-message marker. Items flagged to replace their image get their icon through ImageLoader. All
 * other items use a bundled drawable, tinted with the event theme color or else a default green.
 */
package com.quaverix.rcog.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.util.ImageLoader;

import java.util.ArrayList;

class DrawerListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<LocalVariable.drawerObj> navDrawerItems;
    private ArrayList<String> disableModule;
    private static ImageLoader imageLoader;
    private static String colorCode;

    DrawerListAdapter(Context context, ArrayList<LocalVariable.drawerObj> navDrawerItems,
                      ArrayList<String> disableModule, String colorCode){

        this.mContext = context;
        this.navDrawerItems = navDrawerItems;
        this.disableModule = disableModule;
        // Static, so the static setTint reads the color of whichever adapter was built last, for
        // every instance alike.
        DrawerListAdapter.colorCode = colorCode;
        imageLoader = new ImageLoader(context);
        }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when ListView supplies one. A new row is inflated without a
        // parent, and the caller adds the returned view to the list.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.drawer_icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.drawer_text);
        ImageView imageNew = (ImageView) convertView.findViewById(R.id.drawer_new_icon);

        // Icon and marker are both set on every branch because convertView may still show another
        // item's icon or marker.
        if (navDrawerItems.get(position).isReplaceImage) {

            imageLoader.DisplayIcon(navDrawerItems.get(position).URL, imgIcon,
                    100, navDrawerItems.get(position).drawerIcon,
                    mContext); /* modify image set to the drawer item */

        }  else {

            imgIcon.setImageDrawable(setTint(navDrawerItems.get(position).drawerIcon, mContext));
        }

        txtTitle.setText(navDrawerItems.get(position).drawerTitle);

        // If new message come, display the notification icon at the side of drawer item
        if (navDrawerItems.get(position).isNewMessage) {

            imageNew.setVisibility(View.VISIBLE);
        } else {

            imageNew.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Wraps the drawable so DrawableCompat can tint it across API levels. The literal text "null"
     * selects the default color. Any other value must be a form Color.parseColor accepts, such as
     * #RRGGBB, or it throws IllegalArgumentException.
     */
    private static Drawable setTint (int drawableIcon, Context mContext) {

        Drawable wrappedDrawerble = DrawableCompat.wrap(ContextCompat.getDrawable(mContext, drawableIcon));
        if (!colorCode.equals("null")) {

            int colorCodeInt = Color.parseColor(colorCode); /* Parse the hex color code to int */
            DrawableCompat.setTint(wrappedDrawerble, colorCodeInt);
        } else {

            /* If event's theme color is not available, used default color */
            DrawableCompat.setTint(wrappedDrawerble, ContextCompat.getColor(mContext, R.color.forest_green));
        }

        return wrappedDrawerble;
    }
}
