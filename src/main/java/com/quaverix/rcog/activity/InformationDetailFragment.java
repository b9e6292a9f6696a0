/*
 * Shows one stored information entry: its header as text and its HTML content in a WebView.
 * onCreate takes the informationId from the fragment arguments. onCreateView then binds the views
 * before attachData reads the matching row from EventInfoDBAdapter. The database is open only for
 * that one lookup.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaverix.rcog.R;
import com.quaverix.rcog.storage.EventInfoDBAdapter;

public class InformationDetailFragment extends Fragment {

	Context mContext;
	String selectedInformationId;

	TextView textViewHeader;
	WebView webViewContent;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity().getBaseContext();
		selectedInformationId = getArguments().getString("selectedInformationId");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.information_detail_fragment, container, false);
		textViewHeader = (TextView) rootView.findViewById(R.id.event_information_detail_header);
		webViewContent = (WebView) rootView.findViewById(R.id.event_information_detail_content_wv);

		attachData();

		return rootView;

	}

	void attachData() {
		EventInfoDBAdapter eventInfoDB = new EventInfoDBAdapter(mContext);
		eventInfoDB.open();

		Cursor cursor = eventInfoDB.getEventInfoRowByInformationId(selectedInformationId);

		// With no row for this id, the header and page stay empty; the cursor and database are
		// still closed below.
		if (cursor.moveToFirst()) {

			textViewHeader.setText(cursor.getString(2));
			// Column 2 holds the header and column 3 the HTML body. The prepended style makes
			// every image exactly the view's width, with its height scaled to keep the aspect
			// ratio.
			webViewContent.loadDataWithBaseURL("", "<style>img{display: inline;height: auto;min-width: 100%; max-width: 100%;}</style>" + cursor.getString(3), "text/html", "UTF-8", null);

		}

		cursor.close();
		eventInfoDB.close();

	}

}
