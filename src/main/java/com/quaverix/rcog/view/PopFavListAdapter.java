/*
 * RelativeLayout that inflates the favourites list popup layout into itself; its single Context
 * constructor suits creation from code.
 */
package com.quaverix.rcog.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.quaverix.rcog.R;

public class PopFavListAdapter extends RelativeLayout {

    public PopFavListAdapter(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pop_fav_list_adapter, this, true);
    }

}
