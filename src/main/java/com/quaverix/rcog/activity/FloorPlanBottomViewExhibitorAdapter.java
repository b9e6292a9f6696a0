/*
 * Supplies adapter-view rows that show each exhibitor's name, parsed as HTML so that markup and
 * entities are rendered rather than shown as text. Each call to getView inflates a fresh row
 * instead of reusing convertView. It reads the name from the list passed to the constructor, which
 * is the same list handed to ArrayAdapter.
 */
package com.quaverix.rcog.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.util.List;

class FloorPlanBottomViewExhibitorAdapter extends ArrayAdapter<LocalVariable.exhibitorObj> {

    Context mContext;
    private final List<LocalVariable.exhibitorObj> exhibitorObjs;

    FloorPlanBottomViewExhibitorAdapter(Context context, List<LocalVariable.exhibitorObj> objs) {
        super(context, R.layout.floor_plan_bottom_exhibitor_view, objs);
        this.mContext = context;
        this.exhibitorObjs = objs;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.floor_plan_bottom_exhibitor_view, parent, false);

        TextView exhibitorName = (TextView) rowView.findViewById(R.id.exhibitor_name_text_view);
        exhibitorName.setText(Html.fromHtml(exhibitorObjs.get(position).exhibitorName));

        return rowView;
    }
}
