/*
 * Shows the full text of one push notification. onCreate takes the id from the fragment arguments,
 * and onCreateView inflates the layout, loads the matching row from the message database and then
 * fills the title, timestamp and web view. getNotification must run before attachData, because
 * attachData reads the object it sets. When no row matches, the views are left as inflated.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.EventMessageDBAdapter;

public class PushNotificationDetailFragment extends Fragment {
    Context mContext;
    TextView textViewTitle;
    TextView textViewTimeStamp;
    WebView webViewContent;
    LocalVariable.pushNotificationObj selectedNotificationObj;
    String notificationId;

    public PushNotificationDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives this fragment and is what the database adapter is
        // opened with.
        mContext = getActivity().getApplicationContext();
        notificationId = getArguments().getString("selectedNotificationId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.push_notification_detail_fragment, container, false);
        textViewTitle = (TextView) rootView.findViewById(R.id.push_notification_detail_title);
        textViewTimeStamp = (TextView) rootView.findViewById(R.id.push_notification_detail_time_stamp);
        webViewContent = (WebView) rootView.findViewById(R.id.push_notification_detail_content_wv);
        getNotification(notificationId);
        attachData();
        return rootView;
    }

    /**
     * Opens the message database, queries by id and reads only the first row, mapping cursor
     * columns 1 to 5 to the constructor's five fields and skipping column 0. Both the cursor and
     * the database are closed afterwards.
     */
    void getNotification(String notificationId) {
        EventMessageDBAdapter messageDB = new EventMessageDBAdapter(mContext);
        messageDB.open();
        Cursor cursor = messageDB.getMessageByMessageId(notificationId);
        if (cursor.moveToFirst()) {
            selectedNotificationObj = new LocalVariable.pushNotificationObj(
                    cursor.getString(1)
                    , cursor.getString(2)
                    , cursor.getString(3)
                    , cursor.getString(4)
                    , cursor.getString(5)
            );
        }
        cursor.close();
        messageDB.close();
    }

    void attachData() {
        // Stays null when the query found no row, in which case nothing is filled in.
        if (selectedNotificationObj != null) {
            textViewTitle.setText(Html.fromHtml(selectedNotificationObj.title));
            textViewTimeStamp.setText(LocalUtil.parseDateToddMMyyyyHHmm(selectedNotificationObj.timestamp));
            // Prepends a style that makes every image fill exactly the view's width and scale its
            // height, then loads the stored content as UTF-8 HTML with an empty base URL.
            webViewContent.loadDataWithBaseURL("", "<style>img{display: inline;height: auto;min-width: 100%; max-width: 100%;}</style>" + selectedNotificationObj.content, "text/html", "UTF-8", null);
        }
    }
}
