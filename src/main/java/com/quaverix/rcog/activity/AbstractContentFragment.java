/*
 * Shows the custom content fields of one abstract in a WebView. onCreate reads the abstract and
 * attendee ids from the fragment arguments and the event id from shared preferences. onCreateView
 * then looks up the WebView, and attachData fills it with one HTML block joined from the
 * abstract's custom fields, or hides it when there are none. The content icon is tinted with the
 * event theme color.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quaverix.rcog.R;
import com.quaverix.rcog.storage.AbstractDBAdapter;
import com.quaverix.rcog.util.Utils;

import java.util.ArrayList;

public class AbstractContentFragment extends Fragment{

    private Context mContext;

    private WebView webViewContent;

    private String selectedAbstractId;
    private String selectedAttendeeId;
    private String selectedEventId;

    public AbstractContentFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The application context is kept for the database adapter, the preferences lookup and the
        // icon tint helper.
        mContext = getActivity().getApplicationContext();
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        selectedAbstractId = args.getString("com.quaverix.event.selectedAbstractId");
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");
        // The same string resource is both the preferences file name and the key; a missing value
        // gives an empty string.
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = sharedPref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");
    }

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.abstract_content_fragment, container, false);
        webViewContent = (WebView) rootView.findViewById(R.id.abstract_detail_content_wv);
        // attachData must run after the WebView lookup, since it writes into webViewContent.
        attachData();


        ArrayList<ImageView> imageViewArrayList = new ArrayList<>();
        ImageView imageViewContent = (ImageView) rootView.findViewById(R.id.abstract_detail_content_image);
        imageViewArrayList.add(imageViewContent);
        Utils.SetupStaticImageColor(imageViewArrayList, EventDetailActivity.themeColor, mContext);

        return rootView;
    }

    private void attachData(){
        AbstractDBAdapter abstractDB = new AbstractDBAdapter(mContext);
        abstractDB.open();
        // Columns 4 and 5 of each row are read as the field title and its HTML body.
        Cursor abstractCustomFieldCursor = abstractDB.getAbstractCustomByAbstractId(selectedAbstractId);

        if(abstractCustomFieldCursor.moveToFirst()){
            String abstractContent = "";
            do{
                String contentTitle = abstractCustomFieldCursor.getString(4);
                String content = abstractCustomFieldCursor.getString(5);

                // Each row adds a bold title and then its body, e.g. rows (Aim, <p>x</p>) and
                // (Method, <p>y</p>) give <b>Aim</b><p>x</p><b>Method</b><p>y</p>.
                abstractContent += "<b>"+contentTitle+"</b>";
                abstractContent += content;
            }while(abstractCustomFieldCursor.moveToNext());
            webViewContent.loadUrl("javascript:document.paragraph.style.color ='#848484';");

            // The joined HTML is wrapped in a grey div and loaded as UTF-8 text/html with an empty
            // base URL.
            webViewContent.loadDataWithBaseURL("", "<div style=\"color:#848484\">" + abstractContent + "</div>", "text/html", "UTF-8", null);
        }else{
            // With no custom fields the WebView is removed from the layout instead of showing an
            // empty page.
            webViewContent.setVisibility(View.GONE);
        }
        // The cursor and the database are closed on both branches.
        abstractCustomFieldCursor.close();
        abstractDB.close();

    }
}
