/*
 * Shows the records of one event as a scrolling list. The list can be narrowed by a
 * theme/topic/type/date dialog or by a text search. Rows come from a local database, with a
 * network fetch as fallback. onCreate opens the database and registers one broadcast receiver for
 * a fetch action and a store action. onStart calls attachAdapter, which rebuilds the static lists,
 * the topic map and the adapter from the cursor, or starts HttpRequestService when the cursor is
 * empty. The receiver forwards a non-empty fetch result to StorageService and, once storing
 * succeeds, calls attachAdapter(false) to reload; filter choices live in instance fields, so they
 * are reapplied on each reload.
 */
package com.quaverix.rcog.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.service.StorageService;
import com.quaverix.rcog.storage.AbstractDBAdapter;
import com.scalified.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AbstractFragmentInterface so it can pass itself to the adapter as callback; item
 * clicks then reach submitSelectedAbstractStatusInterface for analytics logging.
 */
public class AbstractFragmentFastScroll extends Fragment implements AbstractFragmentInterface {

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreateView; both sides must use
     * the same constants.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final String KEY_LAYOUT_SCROLL_POS = "layout_scroll_pos";
    /**
     * Column count, used only when the grid layout type is chosen in setRecyclerViewLayoutManager.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Stored as a Serializable in the saved-state bundle, so the chosen layout survives recreation
     * of the view.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    protected RecyclerView recyclerViewAbstractList;
    protected SwipeRefreshLayout swipeRefreshLayoutAbstractList;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Null until onCreateView, which restores it from saved state or defaults it to the linear
     * type.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;

    ProgressBar circularProgressViewAbstractList;
    private TextView textViewEmptyAbstractList;

    /**
     * The two action strings must match the ones compared in ResponseReceiver.onReceive, or
     * broadcasts are received and then ignored.
     */
    IntentFilter mGetAbstractIntentFilter, mStoreAbstractIntentFilter;
    ResponseReceiver mResponseReceiver;
    /**
     * Holds this fragment; attachAdapter hands it to each new adapter as its callback.
     */
    AbstractFragmentInterface abstractFragmentInterface;

    AbstractDBAdapter abstractDB;
    /**
     * Stays null until attachAdapter finds at least one row, which is why the search and focus
     * listeners check it before use.
     */
    AbstractAdapter mAdapter;

    ActionButton actionButtonFilterItem;

    /**
     * Static and rebuilt from scratch on every attachAdapter call; the filter dialog, the search
     * listener and the filter methods all read these shared lists.
     */
    public static List<LocalVariable.AbstractObj> abstractObjs;
    public static List<LocalVariable.abstractTopicObj> abstractTopicObjs;
    public static List<LocalVariable.AbstractAuthorObj> abstractAuthorObjs;
    /**
     * Maps each theme title, including "Show All", to its distinct topic titles in first-seen
     * order; the topic spinner is filled from the entry for the chosen theme.
     */
    public static HashMap<String, List<String>> topicMap;
    public static List<String> themeList, typeList, dateList, topicList;

    /**
     * Restored from saved state, updated in onPause and when the layout manager is replaced, and
     * reset to 0 before a network request; attachAdapter scrolls to it after loading.
     */
    int scrollPosition;
    /**
     * When non-null and present in the filtered list, attachAdapter scrolls to its index instead
     * of the saved scrollPosition.
     */
    public static LocalVariable.AbstractObj selectedAbstractObj;

    private Context mContext;

    String selectedEventId, selectedAttendeeId;

    private Tracker mTracker;
    SearchView searchView;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Sentinel meaning "no filter"; other methods compare against the literal "Show All", so both
     * must keep the same text.
     */
    final String showAllItems = "Show All";
    /**
     * Current filter values; they persist across dialog openings and are reapplied by
     * attachAdapter on every reload.
     */
    String selectedFiltedTheme = showAllItems;
    String selectedFIltedTopic = showAllItems;
    String selectedFiltedType = showAllItems;
    String selectedFiltedDate = showAllItems;

    /**
     * Spinner indexes matching the values above, used to restore each spinner's selection when the
     * dialog is opened again.
     */
    int selectedFiltedThemePos = 0;
    int selectedFiltedTopicPos = 0;
    int selectedFiltedTypePos = 0;
    int selectedFiltedDatePos = 0;

    /**
     * While true, the scroll listener leaves the filter button alone and swipe-to-refresh stays
     * disabled.
     */
    boolean isSearchMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used to register the receiver, start services and open the
        // database; onDestroy unregisters with the same context.
        mContext = getActivity().getApplicationContext();

        // google analytics...
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The arguments must be set and carry both ids; a fragment created without arguments fails
        // here with a NullPointerException.
        Bundle arguments = getArguments();
        selectedEventId = arguments.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = arguments.getString("com.quaverix.event.selectedAttendeeId");

        mGetAbstractIntentFilter = new IntentFilter("com.micaepps.event.GET_ABSTRACT_FOR_EVENT");
        mStoreAbstractIntentFilter = new IntentFilter("com.quaverix.event.STORE_ABSTRACT_INFO");

        mResponseReceiver = new ResponseReceiver();
        // One receiver instance is registered under both filters; onReceive tells them apart by
        // comparing the intent action.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetAbstractIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStoreAbstractIntentFilter);

        scrollPosition = 0;
        abstractFragmentInterface = this;

        // The database is opened once per fragment instance and closed in onDestroy, so it stays
        // open across view recreation and onStart reloads.
        openDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.abstract_fragment_fast_scroll, container, false);
        setHasOptionsMenu(true);

        textViewEmptyAbstractList = (TextView) rootView.findViewById(R.id.empty_abstract_list_tv);
        // The empty-list message is a format string filled with EventDetailActivity.abstractPos;
        // it stays hidden until a load or fetch yields no rows.
        textViewEmptyAbstractList.setText(getResources().getString(R.string.empty_general_message,
                EventDetailActivity.abstractPos));

        swipeRefreshLayoutAbstractList = (SwipeRefreshLayout) rootView.findViewById(R.id.abstract_list_swipe_refresh);
        swipeRefreshLayoutAbstractList.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        // A pull only triggers a fetch when the network is up; otherwise the spinner is stopped at
        // once and a toast is shown, leaving the current list untouched.
        swipeRefreshLayoutAbstractList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    swipeRefreshLayoutAbstractList.setRefreshing(true);
                    textViewEmptyAbstractList.setVisibility(View.GONE);
                    requestAbstract();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        recyclerViewAbstractList = (RecyclerView) rootView.findViewById(R.id.abstract_fast_scroll_recycle_view);
        // This manager is replaced by setRecyclerViewLayoutManager a few lines below.
        mLayoutManager = new LinearLayoutManager(getActivity());

        // On recreation, the layout type and the first fully visible position saved in
        // onSaveInstanceState are restored here.
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
            scrollPosition = savedInstanceState.getInt(KEY_LAYOUT_SCROLL_POS);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        // When the freshly inflated RecyclerView has no layout manager yet,
        // setRecyclerViewLayoutManager keeps the restored scrollPosition instead of reading a new
        // one.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        circularProgressViewAbstractList = (ProgressBar) rootView.findViewById(R.id.abstract_progress_view);

        // setup filter button...
        actionButtonFilterItem = (ActionButton) rootView.findViewById(R.id.button_filter_abstract);
        // Kept hidden until attachAdapter has rows to filter.
        actionButtonFilterItem.setVisibility(View.GONE);
        actionButtonFilterItem.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_500));
        actionButtonFilterItem.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_900));
        actionButtonFilterItem.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.filter));
        actionButtonFilterItem.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        actionButtonFilterItem.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
        // The dialog is rebuilt on every click from the static lists, and each spinner is preset
        // from the saved position fields.
        actionButtonFilterItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(getActivity());
                View promptsView = li.inflate(R.layout.popup_filter_abstract_layout, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                final Spinner spinnerTheme = (Spinner) promptsView.findViewById(R.id.abstract_filter_theme_title_spinner);
                final Spinner spinnerTopic = (Spinner) promptsView.findViewById(R.id.abstract_filter_topic_title_spinner);
                final Spinner spinnerType = (Spinner) promptsView.findViewById(R.id.abstract_filter_type_spinner);
                final Spinner spinnerDate = (Spinner) promptsView.findViewById(R.id.abstract_filter_date_spinner);
                final TextView dateTextView = (TextView) promptsView.findViewById(R.id.abstract_filter_date_text_view);
                final TextView textViewThemeTitle = (TextView) promptsView.findViewById(R.id.abstract_theme_title);

                // set up first default topic list...
                topicList = new ArrayList<>();

                // set up style for spinner selected items...
                // --> Theme...
                ArrayAdapter<String> themeAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, themeList) {
                    @NonNull
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextColor(Color.GRAY);
                        return v;
                    }

                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        ((TextView) v).setTextColor(Color.GRAY);
                        return v;
                    }
                };
                // The adapter turns both the closed spinner text and the dropdown rows gray; the
                // topic, type and date adapters below do the same.
                spinnerTheme.setAdapter(themeAdapter);
                spinnerTheme.setSelection(selectedFiltedThemePos);

                // if abstract theme has only 2 size ----> "Show All" and actual theme than hide theme...
                if (themeAdapter.getCount() == 2) {
                    spinnerTheme.setVisibility(View.GONE);
                    textViewThemeTitle.setVisibility(View.GONE);
                    selectedFiltedTheme = themeList.get(0);
                    selectedFiltedThemePos = 0;
                    topicList = topicMap.get(selectedFiltedTheme);

                    ArrayAdapter<String> topicAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, topicList) {
                        @NonNull
                        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTextColor(Color.GRAY);
                            return v;
                        }

                        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                            View v = super.getDropDownView(position, convertView, parent);
                            ((TextView) v).setTextColor(Color.GRAY);
                            return v;
                        }
                    };
                    spinnerTopic.setAdapter(topicAdapter);
                    spinnerTopic.setSelection(selectedFiltedTopicPos);

                } else {
                    // With several themes, the topic adapter is set only inside this listener, so
                    // the topic spinner is filled when the theme selection is reported.
                    spinnerTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Changing theme resets the topic to "Show All", while re-reporting
                            // the same theme keeps the saved topic. Saved theme 2 and topic 3: a
                            // reopened dialog reporting 2 keeps topic 3, and picking theme 1
                            // resets the topic to 0.
                            if (position != selectedFiltedThemePos) {
                                selectedFiltedTopicPos = 0;
                                selectedFIltedTopic = showAllItems;
                            }
                            selectedFiltedTheme = themeList.get(position);
                            selectedFiltedThemePos = position;

                            // Reassigning the topicList field lets the topic listener index into
                            // the list that matches the current theme.
                            topicList = topicMap.get(selectedFiltedTheme);
                            ArrayAdapter<String> topicAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, topicList) {
                                @NonNull
                                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                                    View v = super.getView(position, convertView, parent);
                                    ((TextView) v).setTextColor(Color.GRAY);
                                    return v;
                                }

                                public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                                    View v = super.getDropDownView(position, convertView, parent);
                                    ((TextView) v).setTextColor(Color.GRAY);
                                    return v;
                                }
                            };
                            spinnerTopic.setAdapter(topicAdapter);
                            spinnerTopic.setSelection(selectedFiltedTopicPos);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }

                // --> Topic...
                spinnerTopic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the topicList field, which the theme logic last replaced, so the
                        // index matches the adapter currently shown.
                        selectedFIltedTopic = topicList.get(position);
                        selectedFiltedTopicPos = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // --> Type...
                ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, typeList) {
                    @NonNull
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextColor(Color.GRAY);
                        return v;
                    }

                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        ((TextView) v).setTextColor(Color.GRAY);
                        return v;
                    }
                };
                spinnerType.setAdapter(typeAdapter);
                // Restores the last chosen type; typeList index 0 is "Show All".
                spinnerType.setSelection(selectedFiltedTypePos);

                spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedFiltedType = typeList.get(position);
                        selectedFiltedTypePos = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // --> Date...
                // hide date spinner and date text view title if date list size is only one...
                if (dateList.size() > 1) {
                    // dateList always holds "Show All" first, so more than one entry means at
                    // least one real start date exists and the date spinner is worth showing.
                    ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, dateList) {
                        @NonNull
                        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTextColor(Color.GRAY);
                            return v;
                        }

                        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                            View v = super.getDropDownView(position, convertView, parent);
                            ((TextView) v).setTextColor(Color.GRAY);
                            return v;
                        }
                    };
                    spinnerDate.setAdapter(dateAdapter);
                    spinnerDate.setSelection(selectedFiltedDatePos);

                    spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            selectedFiltedDate = dateList.get(position);
                            selectedFiltedDatePos = position;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else {
                    // With only "Show All" in dateList, no date filtering applies, so the date
                    // filter is forced to it and the spinner and its title are hidden.
                    selectedFiltedDate = dateList.get(0);
                    selectedFiltedDatePos = 0;

                    spinnerDate.setVisibility(View.GONE);
                    dateTextView.setVisibility(View.GONE);
                }

                alertDialogBuilder.setView(promptsView);
                // Spinner choices are written to the fields as soon as they are reported, so
                // Cancel leaves them changed; attachAdapter applies them on the next load.
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A topic analytics event is sent only when a specific topic, not
                                // "Show All", is chosen.
                                if (!selectedFIltedTopic.equals("Show All")) {
                                    submitSelectedAbstractTopic(selectedFIltedTopic);
                                }
                                // filter with selected theme, topic, type and date...
                                List<LocalVariable.AbstractObj> filteredAbstractList = filterThemeTopicTypeDate(abstractObjs, selectedFiltedTheme, selectedFIltedTopic,
                                        selectedFiltedType, selectedFiltedDate);
                                // The filter always runs over the full abstractObjs list, not over
                                // the list currently shown, and the view returns to the top.
                                mAdapter.animateTo(filteredAbstractList);
                                recyclerViewAbstractList.scrollToPosition(0);

                                if (filteredAbstractList.size() == 0) {
                                    textViewEmptyAbstractList.setVisibility(View.VISIBLE);
                                } else {
                                    textViewEmptyAbstractList.setVisibility(View.GONE);
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        // Positive dy means the list moved toward later items, which hides the button; negative dy
        // shows it again; search mode leaves it as is.
        recyclerViewAbstractList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // Scrolling up
                    if (!isSearchMode) {
                        actionButtonFilterItem.hide();
                    }
                } else if (dy < 0) {
                    // Scrolling down
                    // Show your fab
                    if (!isSearchMode) {
                        actionButtonFilterItem.show();
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        // Opening search clears the theme and topic filters and shows the full list, but the type
        // and date choices are kept. The filter button is hidden and refresh is turned off.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearchMode = true;
                selectedFiltedTopicPos = 0;
                selectedFiltedThemePos = 0;
                selectedFIltedTopic = showAllItems;
                selectedFiltedTheme = showAllItems;
                if (mAdapter != null) {
                    mAdapter.animateTo(abstractObjs);
                    recyclerViewAbstractList.scrollToPosition(0);
                    actionButtonFilterItem.setVisibility(View.GONE);
                    // Evaluates to false here because isSearchMode was set just above.
                    swipeRefreshLayoutAbstractList.setEnabled(isSearchMode ? false : true);
                }
            }
        });
        // Returning false on submit leaves default handling to the SearchView, while every text
        // change is consumed here.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (isSearchMode) {
                    if (mAdapter != null) {
                        // Each keystroke filters the full abstractObjs list afresh, so deleting
                        // characters widens the result again.
                        List<LocalVariable.AbstractObj> filteredAbstractList = filter(abstractObjs, newText);
                        mAdapter.animateTo(filteredAbstractList);
                        recyclerViewAbstractList.scrollToPosition(0);
                    }
                }
                return true;
            }
        });
        // Losing focus collapses the search field and leaves search mode. The list keeps showing
        // the last search result, since nothing re-filters it here. The filter button returns only
        // if an adapter exists.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchItem.collapseActionView(); // collapse if not search mode...
                    isSearchMode = false;
                    if (mAdapter != null) {
                        actionButtonFilterItem.setVisibility(View.VISIBLE);
                    }
                    swipeRefreshLayoutAbstractList.setEnabled(isSearchMode ? false : true);
                }
            }
        });
    }

    /**
     * Called by the adapter through the callback; the id is parsed as an int, so a non-numeric
     * abstractId throws NumberFormatException.
     */
    @Override
    public void submitSelectedAbstractStatusInterface(LocalVariable.AbstractObj obj) {
        Bundle params = new Bundle();
        params.putInt("abstract_id", Integer.parseInt(obj.abstractId));
        firebaseAnalytics.logEvent("abstract_click", params);
    }

    /**
     * Logs the chosen topic text as an analytics event parameter.
     */
    public void submitSelectedAbstractTopic(String selectedFIltedTopic) {
        Bundle params = new Bundle();
        params.putString("abstract_filter_topic_v", selectedFIltedTopic);
        firebaseAnalytics.logEvent("abstract_filter_topic", params);
    }

    /**
     * Case-insensitive substring match on title, theme, topic, keyword and the three author
     * fields. Query "smi" keeps a record whose mainAuthor is "J. Smith". An empty query keeps
     * every record, since any string contains "". A null field in any record throws.
     */
    private List<LocalVariable.AbstractObj> filter(List<LocalVariable.AbstractObj> abstractObjs, String newQuery) {
        newQuery = newQuery.toLowerCase();
        List<LocalVariable.AbstractObj> filteredAbstractList = new ArrayList<>();
        for (LocalVariable.AbstractObj abstractObj : abstractObjs) {
            String abstractTitle = abstractObj.abstractTitle.toLowerCase().trim();
            String abstractTheme = abstractObj.abstractThemeTitle.toLowerCase().trim();
            String abstractTopic = abstractObj.abstractTopicTitle.toLowerCase().trim();
            String abstractKeyword = abstractObj.abstractKeyword.toLowerCase().trim();
            String mainAuthor = abstractObj.mainAuthor.toLowerCase();
            String coAuthor = abstractObj.coAuthor.toLowerCase();
            String presentingAuthor = abstractObj.presentingAuthor.toLowerCase();
            if (abstractTitle.contains(newQuery) || abstractTheme.contains(newQuery) || abstractTopic.contains(newQuery)
                    || abstractKeyword.contains(newQuery) || mainAuthor.contains(newQuery) || coAuthor.contains(newQuery) || presentingAuthor.contains(newQuery)) {
                filteredAbstractList.add(abstractObj);
            }
        }
        return filteredAbstractList;
    }

    /**
     * Theme and topic are matched exactly after lowercasing and trimming, with "Show All" acting
     * as a wildcard. Type and date are then pruned from the result in place. Theme "t1" and topic
     * "show all" keep every record whose theme is t1, whatever its topic.
     */
    private List<LocalVariable.AbstractObj> filterThemeTopicTypeDate(List<LocalVariable.AbstractObj> abstractObjs, final String selectedFiltedTheme, final String selectedFiltedTopic,
                                                                     final String selectedFiltedType, final String selectedFiltedDate) {
        String ThemeTitle = selectedFiltedTheme.toLowerCase().trim();
        String TopicTitle = selectedFiltedTopic.toLowerCase().trim();
        String typeTitle = selectedFiltedType.toLowerCase().trim();
        String dateTitle = selectedFiltedDate.toLowerCase().trim();

        // first create filter list for theme and topic...
        List<LocalVariable.AbstractObj> filteredAbstractList = new ArrayList<>();
        for (LocalVariable.AbstractObj abstractObj : abstractObjs) {
            String abstractTopic = abstractObj.abstractTopicTitle.toLowerCase().trim();
            // The theme title may be null and then matches no specific theme; the topic title is
            // not checked for null.
            String abstractTheme = abstractObj.abstractThemeTitle == null ? null
                    : abstractObj.abstractThemeTitle.toLowerCase().trim();
            // "Show All" is lowercased and trimmed so it compares equal to the lowercased
            // selection values.
            if (ThemeTitle.equals("Show All".toLowerCase().trim())) {
                if (TopicTitle.equals("Show All".toLowerCase().trim())) {
                    filteredAbstractList.add(abstractObj);
                } else if (TopicTitle.equals(abstractTopic)) {
                    filteredAbstractList.add(abstractObj);
                }
            } else if (ThemeTitle.equals(abstractTheme)) {
                if (TopicTitle.equals("Show All".toLowerCase().trim())) {
                    filteredAbstractList.add(abstractObj);
                } else if (TopicTitle.equals(abstractTopic)) {
                    filteredAbstractList.add(abstractObj);
                }
            }
        }

        // then remove filter list for specific type...
        if (!typeTitle.equals("Show All".toLowerCase().trim())) {
            // After removing index i, the next element shifts into i, so i is decremented to test
            // it. For types [x, y, y] with filter y: A is removed at 0, i becomes -1 then 0, and
            // both y records are kept.
            for (int i = 0; i < filteredAbstractList.size(); i++) {
                if (filteredAbstractList.get(i).abstractType.toLowerCase().trim().equals(typeTitle)) {
                    // no remove needed...
                } else {
                    filteredAbstractList.remove(i);
                    i = i - 1;
                }
            }
        }

        // then remove filter list for specific date...
        if (!dateTitle.equals("Show All".toLowerCase().trim())) {
            for (int i=0; i < filteredAbstractList.size(); i++) {
                // Records without a start date (startDateFilter null) are dropped whenever a
                // specific date is chosen.
                if (filteredAbstractList.get(i).startDateFilter != null) {
                    if (filteredAbstractList.get(i).startDateFilter.equals(dateTitle)) {
                        // no remove needed...
                    } else {
                        filteredAbstractList.remove(i);
                        i = i - 1;
                    }
                } else {
                    filteredAbstractList.remove(i);
                    i = i - 1;
                }
            }
        }

        return filteredAbstractList;
    }

    /**
     * Hides the search item while the drawer of EventDetailActivity is open, using that activity's
     * static drawer fields.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
    }

    /**
     * Returns true for every item, so any menu selection reaching this fragment is reported as
     * handled with no further action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * The cast works for both layout types because GridLayoutManager extends LinearLayoutManager.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        savedInstanceState.putInt(KEY_LAYOUT_SCROLL_POS, ((LinearLayoutManager) recyclerViewAbstractList.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Every start rebuilds all lists and the adapter from the database; an empty table triggers a
     * network fetch.
     */
    @Override
    public void onStart() {
        super.onStart();
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Google analytics...
        mTracker.setScreenName("AbstractFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The stored position is what the next onStart's attachAdapter scrolls back to.
     */
    @Override
    public void onPause() {
        super.onPause();
        // saved current scroll position: lock at first visible position...
        scrollPosition = ((LinearLayoutManager) recyclerViewAbstractList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    /**
     * Closes the database opened in onCreate and removes the receiver registered there, so no
     * broadcast arrives after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private void openDB() {
        abstractDB = new AbstractDBAdapter(mContext);
        abstractDB.open();
    }

    private void closeDB() {
        abstractDB.close();
    }

    /**
     * The current first fully visible position is captured before the manager is swapped, then
     * reapplied to the new one. For example, at item 12 in linear mode, switching to grid keeps
     * item 12 in view.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewAbstractList.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewAbstractList.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerViewAbstractList.setLayoutManager(mLayoutManager);
        recyclerViewAbstractList.scrollToPosition(scrollPosition);
    }

    /**
     * Resets the scroll so the reloaded list starts at the top, unless attachAdapter finds
     * selectedAbstractObj. The result comes back as the fetch broadcast handled in
     * ResponseReceiver.
     */
    private void requestAbstract() {
        scrollPosition = 0;
        Intent requestAbstractIntent = new Intent(mContext, HttpRequestService.class);
        requestAbstractIntent.setAction("get_abstracts");
        requestAbstractIntent.putExtra("event_id", selectedEventId);
        mContext.startService(requestAbstractIntent);
    }

    /**
     * The JSON is handed over through the static LocalVariable.abstractInfo, not as an intent
     * extra; only the event id travels in the intent.
     */
    private void storeAbstractInfo(String result) {
        Intent mStoreAbstractInfoIntent = new Intent(mContext, StorageService.class);
        mStoreAbstractInfoIntent.setAction("com.quaverix.event.storeAbstractInfo");
        LocalVariable.abstractInfo = result;
        mStoreAbstractInfoIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(mStoreAbstractInfoIntent);
    }

    private void onRefreshComplete() {
        swipeRefreshLayoutAbstractList.setRefreshing(false);
    }

    /**
     * The argument decides whether an empty cursor may start a fetch. The receiver passes false
     * after storing, so data that yields no rows shows the empty message instead of fetching
     * again.
     */
    private void attachAdapter(boolean checkToNetworkRequest) {
        abstractObjs = new ArrayList<>();
        abstractAuthorObjs = new ArrayList<>();
        abstractTopicObjs = new ArrayList<>();

        // By default, add show all topic obj...
        abstractTopicObjs.add(new LocalVariable.abstractTopicObj("Show All", "Show All"));

        // set up first item is "Show All" for theme array, type array and date array...
        themeList = new ArrayList<>();
        topicMap = new HashMap<>();
        typeList = new ArrayList<>();
        dateList = new ArrayList<>();
        // Each filter list starts with "Show All" so that spinner position 0 always means no
        // filter.
        themeList.add("Show All");
        typeList.add("Show All");
        dateList.add("Show All");

        Cursor abstractCursor = abstractDB.getAbstractByEventId(selectedEventId);
        // The cursor is closed on both paths: here before the fetch, or after reading the rows
        // below.
        if (abstractCursor.getCount() == 0 && checkToNetworkRequest) {
            abstractCursor.close();
            if (LocalUtil.isNetworkAvailable(mContext)) {
                circularProgressViewAbstractList.setVisibility(View.VISIBLE);
                swipeRefreshLayoutAbstractList.setRefreshing(true);
                requestAbstract();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            String abstractId, abstractTitle, abstactTitleWithoutSymbol, abstractThemeId, abstractThemeTitle, abstractTopicId,
                    abstractTopicTitle, abstractType, abstractKeyworrd, mainAuthor, co_Author, presentingAuthor,
                    abstractStartTime, getAbstractEndTime, abstractVenue, startDateFilter, eventId, code, presentation_equipment, attachments;
            // Columns are read by fixed index in the order the database adapter's query returns
            // them; columns 0 and 12 are not read.
            if (abstractCursor.moveToFirst()) {
                do {
                    // retrieve abstract data...
                    abstractId = abstractCursor.getString(1);
                    abstractTitle = abstractCursor.getString(2).trim();
                    abstactTitleWithoutSymbol = removeSymbol(abstractTitle);
                    abstractTopicId = abstractCursor.getString(3);
                    abstractTopicTitle = abstractCursor.getString(4);
                    abstractThemeId = abstractCursor.getString(5);
                    abstractThemeTitle = abstractCursor.getString(6);
                    abstractType = abstractCursor.getString(7);
                    abstractKeyworrd = abstractCursor.getString(8);
                    mainAuthor = abstractCursor.getString(9);
                    co_Author = abstractCursor.getString(10);
                    presentingAuthor = abstractCursor.getString(11);
                    abstractStartTime = abstractCursor.getString(13);
                    getAbstractEndTime = abstractCursor.getString(14);
                    abstractVenue = abstractCursor.getString(15);
                    // A missing start time is stored as the text "null". Otherwise its first ten
                    // characters form the date key, e.g. the YYYY-MM-DD part of a YYYY-MM-DDThh:mm
                    // value; a shorter string would throw StringIndexOutOfBoundsException.
                    if (abstractStartTime.equals("null")) {
                        startDateFilter = null;
                    } else {
                        startDateFilter = abstractStartTime.substring(0, 10);
                        if (!dateList.contains(startDateFilter)) {
                            dateList.add(startDateFilter);
                        }
                    }
                    eventId = selectedEventId;
                    code = abstractCursor.getString(16);
                    presentation_equipment = abstractCursor.getString(17);
                    attachments = abstractCursor.getString(18);

                    abstractObjs.add(new LocalVariable.AbstractObj(abstractId, abstractTitle, abstactTitleWithoutSymbol, abstractTopicId, abstractTopicTitle, abstractThemeId,
                            abstractThemeTitle, abstractType, abstractKeyworrd, mainAuthor, co_Author, presentingAuthor, abstractStartTime, getAbstractEndTime,
                            abstractVenue, startDateFilter, eventId, code, presentation_equipment, attachments));

                    // add theme and type into lists...
                    if (!themeList.contains(abstractThemeTitle)) {
                        themeList.add(abstractThemeTitle);
                    }
                    if (!typeList.contains(abstractType)) {
                        typeList.add(abstractType);
                    }

                    // add topic and theme pairs for spinner filter...
                    abstractTopicObjs.add(new LocalVariable.abstractTopicObj("Show All", abstractThemeTitle));
                    // Each row adds three topic/theme pairs: "Show All" under its theme, its topic
                    // under its theme, and its topic under the "Show All" theme. As a result,
                    // every theme's topic list starts with "Show All".
                    abstractTopicObjs.add(new LocalVariable.abstractTopicObj(abstractTopicTitle, abstractThemeTitle));
                    abstractTopicObjs.add(new LocalVariable.abstractTopicObj(abstractTopicTitle, "Show All"));

                } while (abstractCursor.moveToNext());

                // convert all abstract topic data into theme title and topic list...
                for (int i=0; i < themeList.size(); i++) {
                    // Builds each theme's distinct topics in first-seen order. Rows (T1, P1) and
                    // (T2, P2) give themeList [Show All, T1, T2], with Show All → [Show All, P1,
                    // P2], T1 → [Show All, P1] and T2 → [Show All, P2].
                    List<String> topicList = new ArrayList<>();
                    for (int j=0; j < abstractTopicObjs.size(); j++) {
                        if (themeList.get(i).equals(abstractTopicObjs.get(j).themeTitle)) {
                            if (!topicList.contains(abstractTopicObjs.get(j).topicTitle)) {
                                topicList.add(abstractTopicObjs.get(j).topicTitle);
                            }
                        }
                    }
                    topicMap.put(themeList.get(i), topicList);
                }
            }
            abstractCursor.close();

            if (abstractObjs.size() > 0) {
                // Sorting happens before filtering, so filtered results and scroll indexes follow
                // the CompareAbstractTitle order.
                Collections.sort(abstractObjs, new LocalVariable.AbstractObj.CompareAbstractTitle(false));
                // A new adapter is created on every load; topicMap.size() equals the number of
                // entries in themeList.
                mAdapter = new AbstractAdapter(abstractObjs, topicMap.size(), selectedAttendeeId, selectedEventId);
                mAdapter.setCallback(abstractFragmentInterface);
                recyclerViewAbstractList.setAdapter(mAdapter);
                // The saved filter choices are reapplied, so a refresh or restart keeps the list
                // narrowed as the user left it.
                List<LocalVariable.AbstractObj> filteredAbstractList = filterThemeTopicTypeDate(abstractObjs, selectedFiltedTheme, selectedFIltedTopic,
                        selectedFiltedType, selectedFiltedDate);
                mAdapter.animateTo(filteredAbstractList);

                if (selectedAbstractObj != null) {
                    // Lookup uses the list's equals-based contains and indexOf, so it finds the
                    // entry only if AbstractObj equality matches the stored object.
                    if (filteredAbstractList.contains(selectedAbstractObj)) {
                        scrollPosition = filteredAbstractList.indexOf(selectedAbstractObj);
                    }
                }
                recyclerViewAbstractList.scrollToPosition(scrollPosition);
                actionButtonFilterItem.setVisibility(View.VISIBLE);

            } else {
                textViewEmptyAbstractList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drops leading characters up to the first ASCII letter or digit. "**Title" becomes "Title"; a
     * title with no letter or digit, such as "--", is returned unchanged.
     */
    public static String removeSymbol(String abstracTitle) {
        for (int i=0; i < abstracTitle.length(); i++) {
            if (String.valueOf(abstracTitle.charAt(i)).matches("[a-zA-Z0-9]")) {
                abstracTitle = abstracTitle.substring(i, abstracTitle.length());
                break;
            }
        }
        return abstracTitle;
    }

    // reciever from http request service and storage service...
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A fetch result with a non-empty "data" array is passed to storage. An empty array or
            // unparseable JSON hides the progress bar, stops refreshing and shows the empty
            // message.
            if (intent.getAction().equals("com.micaepps.event.GET_ABSTRACT_FOR_EVENT")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray resultData = jsonObject.getJSONArray("data");
                    if (resultData.length() > 0) {
                        LocalVariable.abstractInfo = "";
                        storeAbstractInfo(result);
                    } else {
                        circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
                        onRefreshComplete();
                        textViewEmptyAbstractList.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException ex) {
                    circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptyAbstractList.setVisibility(View.VISIBLE);
                }

            } else if (intent.getAction().equals("com.quaverix.event.STORE_ABSTRACT_INFO")) {
                // On success, attachAdapter(false) reloads from the database without allowing
                // another fetch; any other result shows the empty message.
                String storageIntentResult = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");
                if (storageIntentResult.equals("store_success")) {
                    circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
                    attachAdapter(false);
                    onRefreshComplete();
                } else {
                    circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptyAbstractList.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
