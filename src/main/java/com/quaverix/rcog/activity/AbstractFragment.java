/*
 * Shows the abstracts of one event in a list that can be searched and filtered. On start it loads
 * rows from a local database. If there are none, it asks HttpRequestService for the feed;
 * ResponseReceiver passes a non-empty reply to StorageService and reloads from the database once
 * storage reports success. attachAdapter rebuilds shared static lists of abstracts, themes, types
 * and dates, plus a theme-to-topics map, which the filter dialog's spinners and the search box
 * read. The filter dialog narrows the list through filterThemeTopicTypeDate and search mode
 * through filter, and both hand their result to the adapter's animateTo.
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
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.service.StorageService;
import com.quaverix.rcog.storage.AbstractDBAdapter;
import com.quaverix.rcog.view.FastScroller;
import com.scalified.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbstractFragment extends Fragment {
	
	/**
	 * Application context taken in onCreate; it is used for broadcasts, services, the database and
	 * toasts so they are not tied to the activity instance.
	 */
	private Context mContext;
	/**
	 * Static, so it outlives this fragment; attachAdapter uses it to scroll back to this abstract
	 * if it is still in the filtered list.
	 */
	public static LocalVariable.AbstractObj selectedAbstractObj;
	private Tracker mTracker;

	/**
	 * The two actions ResponseReceiver tells apart: the network reply for the abstract feed and
	 * the result of storing it.
	 */
	IntentFilter mGetAbstractIntentFilter, mStoreAbstractIntentFilter;
	ResponseReceiver mResponseReceiver;

	protected RecyclerView recyclerViewAbstractList;
	AbstractAdapter mAdapter;
	/**
	 * Static lists shared across instances; attachAdapter replaces every one of them with fresh
	 * objects on each pass, so anything holding an old reference sees stale data.
	 */
	public static List<LocalVariable.AbstractObj> abstractObjs;
	public static List<LocalVariable.AbstractAuthorObj> abstractAuthorObjs;
	public static List<LocalVariable.abstractTopicObj> abstractTopicObjs;
	/**
	 * Maps each theme title, including the "Show All" entry, to its topic list; each list starts
	 * with "Show All".
	 */
	public static HashMap<String, List<String>> topicMap ;
	/**
	 * Index 0 of themeList, typeList and dateList is always showAllItems, because attachAdapter
	 * adds it before reading any row.
	 */
	public static List<String> themeList;
	public static List<String> topicList;
	public static List<String> typeList;
	public static List<String> dateList;

	private TextView textViewEmptyAbstractList;
	protected RecyclerView.LayoutManager mLayoutManager;
	
	private enum LayoutManagerType {
		GRID_LAYOUT_MANAGER, LINEAR_LAYOUT_MANAGER
	}
	
	protected LayoutManagerType mCurrentLayoutManagerType;
	private static final String KEY_LAYOUT_MANAGER = "layoutManager";
	private static final String KEY_LAYOUT_SCROLL_POS = "layout_scroll_pos";
	private static final int SPAN_COUNT = 2;
	
	protected SwipeRefreshLayout swipeRefreshLayoutAbstractList;

	ProgressBar circularProgressViewAbstractList;
	ActionButton actionButtonFilterItem;
	FastScroller fastScroller;
	AbstractDBAdapter abstractDB;
	/**
	 * First completely visible item, saved in onPause and onSaveInstanceState and restored after
	 * the adapter or layout manager is replaced.
	 */
	int scrollPosition;

	String selectedEventId, selectedAttendeeId;
	/**
	 * Sentinel meaning "no restriction". It is compared case-insensitively in
	 * filterThemeTopicTypeDate and is also shown as the first spinner entry.
	 */
	final String showAllItems = "Show All";
	String selectedFiltedTheme = showAllItems, selectedFIltedTopic= showAllItems,
			selectedFiltedType= showAllItems, selectedFiltedDate= showAllItems;
	/**
	 * Spinner positions kept with the matching title fields, so reopening the dialog preselects
	 * the last choice.
	 */
	int selectedFiltedThemePos=0, selectedFiltedTopicPos=0, selectedFiltedTypePos=0, selectedFiltedDatePos=0;

	SearchView searchView;
	/**
	 * True while the search view is open; it stops the scroll listener from showing the filter
	 * button and disables pull-to-refresh.
	 */
	boolean isSearchMode = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getActivity() must be non-null here, which holds during onCreate.
		mContext = getActivity().getApplicationContext();

		// Get tracker.
		AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();

		// Get Event Id
		Bundle args = getArguments();
		// The arguments bundle must be present; a fragment created without arguments fails here
		// with a NullPointerException.
		selectedEventId = args.getString("com.quaverix.event.selectedEventId");
		selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");
		
		// Broadcast to get abstract feed
		mGetAbstractIntentFilter = new IntentFilter("com.micaepps.event.GET_ABSTRACT_FOR_EVENT");
		mStoreAbstractIntentFilter = new IntentFilter("com.quaverix.event.STORE_ABSTRACT_INFO");
		mResponseReceiver = new ResponseReceiver();
		// The same receiver is registered for both filters; the single unregisterReceiver call in
		// onDestroy removes both registrations.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				mResponseReceiver,
				mGetAbstractIntentFilter);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				mResponseReceiver,
				mStoreAbstractIntentFilter);

		scrollPosition = 0;
		
		// The database stays open from here until onDestroy, so attachAdapter can query it at any
		// point in between.
		openDB();
		
	}
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.abstract_fragment, container,
				false);

		// Required so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
		setHasOptionsMenu(true);
		
		textViewEmptyAbstractList = (TextView) rootView.findViewById(R.id.empty_abstract_list_tv);
		textViewEmptyAbstractList.setText(getResources().getString(R.string.empty_general_message, EventDetailActivity.abstractPos));

		fastScroller = (FastScroller) rootView.findViewById(R.id.abstract_fast_scroll);
		swipeRefreshLayoutAbstractList = (SwipeRefreshLayout) rootView.findViewById(R.id.abstract_list_swipe_refresh);
		swipeRefreshLayoutAbstractList.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
		swipeRefreshLayoutAbstractList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Without a network the refresh indicator is turned off straight away and a toast
				// explains why, instead of leaving the spinner running.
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


		recyclerViewAbstractList = (RecyclerView) rootView.findViewById(R.id.abstract_recycle_view);

		mLayoutManager = new LinearLayoutManager(getActivity());

		// On recreation the saved layout type and scroll position are restored; on a first
		// creation the type stays null and falls back to linear below.
		if (savedInstanceState != null) {
			// Restore saved layout manager type.
			mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
					.getSerializable(KEY_LAYOUT_MANAGER);
			scrollPosition = savedInstanceState.getInt(KEY_LAYOUT_SCROLL_POS);
		}
		
		if (mCurrentLayoutManagerType == null) {
			mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
		}
		
		// The recycler has no layout manager yet, so this call skips saving a position and scrolls
		// to the restored scrollPosition.
		setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
		circularProgressViewAbstractList = (ProgressBar) rootView.findViewById(R.id.abstract_progress_view);

		actionButtonFilterItem = (ActionButton) rootView.findViewById(R.id.button_filter_abstract);
		// Hidden until attachAdapter finds at least one abstract, so the filter cannot be opened
		// on an empty list.
		actionButtonFilterItem.setVisibility(View.GONE);
		actionButtonFilterItem.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_500));
		actionButtonFilterItem.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_900));
		actionButtonFilterItem.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.filter));
		actionButtonFilterItem.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
		actionButtonFilterItem.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);

		// Show filter dialog on click
		actionButtonFilterItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Builds a new dialog on each click from the static lists and the saved
				// selections; the spinner listeners write into the selection fields straight away.
				LayoutInflater li = LayoutInflater.from(getActivity());
				View promptsView = li.inflate(R.layout.popup_filter_abstract_layout, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				final Spinner spinnerTheme = (Spinner) promptsView.findViewById(R.id.abstract_filter_theme_title_spinner);
				final Spinner spinnerTopic = (Spinner) promptsView.findViewById(R.id.abstract_filter_topic_title_spinner);
				final Spinner spinnerType = (Spinner) promptsView.findViewById(R.id.abstract_filter_type_spinner);
				final Spinner spinnerDate = (Spinner) promptsView.findViewById(R.id.abstract_filter_date_spinner);
				final TextView dateTextView = (TextView) promptsView.findViewById(R.id.abstract_filter_date_text_view);
				final TextView textViewThemeTitle = (TextView) promptsView.findViewById(R.id.abstract_theme_title);

				// Reset so the topic listener never reads a list left over from an earlier dialog
				// before a theme has filled it.
				topicList = new ArrayList<>();

				// Theme spinner
				ArrayAdapter<String> themeAdapter = new ArrayAdapter<String>(mContext,
						android.R.layout.simple_spinner_dropdown_item, themeList) {
					@NonNull
					@Override
					public View getView(int position, View convertView, @NonNull ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						((TextView) v).setTextColor(Color.GRAY);
						return v;
					}

					@Override
					public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
						View v = super.getDropDownView(position, convertView, parent);
						((TextView) v).setTextColor(Color.GRAY);
						return v;
					}
				};
				spinnerTheme.setAdapter(themeAdapter);
				// Spinner delivers onItemSelected for its first selection once laid out, so the
				// theme listener below also runs when the dialog opens and fills the topic
				// spinner.
				spinnerTheme.setSelection(selectedFiltedThemePos);

				// A count of 2 means only "Show All" and one theme exist. The theme spinner is
				// hidden and the selection is forced to index 0, the "Show All" entry, whose topic
				// list covers every topic.
				if (themeAdapter.getCount() == 2) {
					spinnerTheme.setVisibility(View.GONE);
					textViewThemeTitle.setVisibility(View.GONE);
					selectedFiltedTheme = themeList.get(0);
					selectedFiltedThemePos = 0;

					// Topic Spinner
					topicList = topicMap.get(selectedFiltedTheme);
					ArrayAdapter<String> topicAdapter = new ArrayAdapter<String>(mContext,
							android.R.layout.simple_spinner_dropdown_item, topicList) {
						@NonNull
						@Override
						public View getView(int position, View convertView, @NonNull ViewGroup parent) {
							View v = super.getView(position, convertView, parent);
							((TextView) v).setTextColor(Color.GRAY);
							return v;
						}

						@Override
						public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
							View v = super.getDropDownView(position, convertView, parent);
							((TextView) v).setTextColor(Color.GRAY);
							return v;
						}
					};
					spinnerTopic.setAdapter(topicAdapter);
					spinnerTopic.setSelection(selectedFiltedTopicPos);

				} else {
					// Each theme choice rebuilds the topic adapter from topicMap, so the topic
					// spinner only offers topics seen under that theme.
					spinnerTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// The topic resets to "Show All" only when a different theme is
							// picked, so the first callback on dialog open, at the saved position,
							// keeps the saved topic.
							if (position != selectedFiltedThemePos) {
								selectedFiltedTopicPos = 0;
								selectedFIltedTopic = showAllItems;
							}
							selectedFiltedTheme = themeList.get(position);
							selectedFiltedThemePos = position;

							// Topic Spinner
							topicList = topicMap.get(selectedFiltedTheme);
							ArrayAdapter<String> topicAdapter = new ArrayAdapter<String>(mContext,
									android.R.layout.simple_spinner_dropdown_item, topicList) {
								@NonNull
								@Override
								public View getView(int position, View convertView, @NonNull ViewGroup parent) {
									View v = super.getView(position, convertView, parent);
									((TextView) v).setTextColor(Color.GRAY);
									return v;
								}

								@Override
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

				// Reads topicList, which by now holds the list chosen by the theme branch above;
				// positions match that list's order.
				spinnerTopic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						selectedFIltedTopic = topicList.get(position);
						selectedFiltedTopicPos = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

				// Type Spinner
				ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(mContext,
						android.R.layout.simple_spinner_dropdown_item, typeList) {
					@NonNull
					@Override
					public View getView(int position, View convertView, @NonNull ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						((TextView) v).setTextColor(Color.GRAY);
						return v;
					}

					@Override
					public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
						View v = super.getDropDownView(position, convertView, parent);
						((TextView) v).setTextColor(Color.GRAY);
						return v;
					}
				};
				spinnerType.setAdapter(typeAdapter);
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

				// Date Spinner
				if (dateList.size() > 1) {
					// The date spinner appears only when at least one real date exists beyond
					// "Show All"; otherwise the branch below forces the date filter off.
					ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(mContext,
							android.R.layout.simple_spinner_dropdown_item, dateList) {
						@NonNull
						@Override
						public View getView(int position, View convertView, @NonNull ViewGroup parent) {
							View v = super.getView(position, convertView, parent);
							((TextView) v).setTextColor(Color.GRAY);
							return v;
						}

						@Override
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
					// dateList always holds "Show All" at index 0, so this resets the date filter
					// to no restriction.
					selectedFiltedDate = dateList.get(0);
					selectedFiltedDatePos = 0;
					spinnerDate.setVisibility(View.GONE);
					dateTextView.setVisibility(View.GONE);
				}

				alertDialogBuilder.setView(promptsView);
				// The dialog cannot be dismissed by tapping outside; only Okay or Cancel closes
				// it.
				alertDialogBuilder.setCancelable(false)
						.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// Filters the full abstractObjs with the four stored selections
								// rather than the list currently shown, so filters never stack
								// across dialog runs.
								List<LocalVariable.AbstractObj> filteredAbstractList = filterThemeTopicTypeDate(abstractObjs, selectedFiltedTheme, selectedFIltedTopic, selectedFiltedType, selectedFiltedDate);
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
								// Cancel only closes the dialog. The spinner listeners have
								// already stored their choices in the fields, so those take effect
								// at the next Okay or the next attachAdapter pass.
								dialog.cancel();
							}
						});
				AlertDialog alertD = alertDialogBuilder.create();
				alertD.show();
			}
		});

		recyclerViewAbstractList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// dy is the vertical scroll delta: positive while moving down the list hides the
				// filter button, negative shows it again, and zero leaves it alone.
				if (dy > 0) { // Hide when scroll going down
					if (!isSearchMode) {
						actionButtonFilterItem.hide();
					}
				} else if (dy < 0) {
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
		// Kept in a field; the listeners below switch search mode on and off.
		searchView =
				(SearchView) searchItem.getActionView();

		// Entering search mode resets theme and topic filters
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering search resets theme and topic to "Show All" but leaves the type and
				// date selections as they are, then shows every abstract.
				isSearchMode = true;

				selectedFiltedTopicPos = 0;
				selectedFiltedThemePos = 0;
				selectedFIltedTopic = showAllItems;
				selectedFiltedTheme = showAllItems;

				if (mAdapter != null) {
					mAdapter.animateTo(abstractObjs);
					recyclerViewAbstractList.scrollToPosition(0);
					actionButtonFilterItem.setVisibility(View.GONE);
					// isSearchMode is true here, so this disables pull-to-refresh while searching.
					swipeRefreshLayoutAbstractList.setEnabled(isSearchMode ? false : true);
				}
			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// User pressed the search button
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// User changed the text
				if (isSearchMode && mAdapter != null) {
					// Each keystroke filters the full abstractObjs again, not the previous result,
					// so deleting characters widens the list again.
					final List<LocalVariable.AbstractObj> filteredAbstractList = filter(abstractObjs, newText);
					mAdapter.animateTo(filteredAbstractList);
					recyclerViewAbstractList.scrollToPosition(0);
				}
				return true;
			}
		});


		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus leaves search mode; the filter button comes back only if an adapter
				// exists, meaning abstracts were loaded.
				if (!hasFocus) {
					isSearchMode = false;
					searchItem.collapseActionView();

					if (mAdapter != null) {
						actionButtonFilterItem.setVisibility(View.VISIBLE);
					}
					swipeRefreshLayoutAbstractList.setEnabled(isSearchMode ? false : true);
				}
			}
		});

	}

	/**
	 * Case-insensitive substring search over title, theme, topic, keyword and three author fields;
	 * an abstract is kept if any field contains the query, in the original order.
	 */
	private List<LocalVariable.AbstractObj> filter(List<LocalVariable.AbstractObj> abstractObjs,String query) {

		// An empty query is contained in every string, so clearing the box returns the whole list.
		query = query.toLowerCase();

		List<LocalVariable.AbstractObj> filteredAbstractList = new ArrayList<>();

		for (LocalVariable.AbstractObj abstractObj:abstractObjs) {

			// Every one of these fields is dereferenced, so a row with a null title, theme, topic,
			// keyword or author would throw here.
			final String abstractTitle = abstractObj.abstractTitle.toLowerCase().trim();
			final String abstractTheme = abstractObj.abstractThemeTitle.toLowerCase().trim();
			final String abstractTopic = abstractObj.abstractTopicTitle.toLowerCase().trim();
			final String abstractKeyword = abstractObj.abstractKeyword.toLowerCase().trim();
			final String mainAuthor = abstractObj.mainAuthor.toLowerCase();
			final String coAuthor = abstractObj.coAuthor.toLowerCase();
			final String presentingAuthor = abstractObj.presentingAuthor.toLowerCase();

			if (abstractTitle.contains(query) || abstractTheme.contains(query)
					|| abstractTopic.contains(query) || abstractKeyword.contains(query)
					|| mainAuthor.contains(query) || coAuthor.contains(query)
					|| presentingAuthor.contains(query)
					) {
				filteredAbstractList.add(abstractObj);
			}
		}

		return filteredAbstractList;
	}

	/**
	 * Returns a new list and leaves the input untouched. Theme and topic are matched in one pass,
	 * and type and date are then removed from that result; a "Show All" value turns its check off.
	 */
	private List<LocalVariable.AbstractObj> filterThemeTopicTypeDate(List<LocalVariable.AbstractObj> abstractObjs,
																	 String selectedFiltedTheme,
																	 String selectedFiltedTopic,
																	 String selectedFiltedType,
																	 String selectedFiltedDate) {

		// Selections are lowercased and trimmed to match the row values, which are normalised the
		// same way below.
		final String ThemeTitle = selectedFiltedTheme.toLowerCase().trim();
		final String TopicTitle = selectedFiltedTopic.toLowerCase().trim();
		final String typeTitle = selectedFiltedType.toLowerCase().trim();
		final String dateTitle = selectedFiltedDate.toLowerCase().trim();

		List<LocalVariable.AbstractObj> filteredAbstractList = new ArrayList<>();

		for (LocalVariable.AbstractObj abstractObj:abstractObjs) {

			final String abstractTopic = abstractObj.abstractTopicTitle.toLowerCase().trim();
			// A null theme title becomes an empty string, so such an abstract matches only when
			// the theme filter is "Show All".
			final String abstractTheme = abstractObj.abstractThemeTitle == null
					? "" : abstractObj.abstractThemeTitle.toLowerCase().trim();

			// Example: theme "Show All" with topic "X" keeps every abstract whose topic is "X"
			// under any theme; theme "T" with topic "Show All" keeps every abstract under "T".
			if (ThemeTitle.equals(showAllItems.toLowerCase().trim())) {
				if (TopicTitle.equals(showAllItems.toLowerCase().trim())) {
					filteredAbstractList.add(abstractObj);
				} else if (TopicTitle.equals(abstractTopic)) {
					filteredAbstractList.add(abstractObj);
				}
			} else if (ThemeTitle.equals(abstractTheme)) {
				if (TopicTitle.equals(showAllItems.toLowerCase().trim())) {
					filteredAbstractList.add(abstractObj);
				} else if (TopicTitle.equals(abstractTopic)) {
					filteredAbstractList.add(abstractObj);
				}
			}

		}

		// Filter type
		if (!typeTitle.equals(showAllItems.toLowerCase().trim())) {
			// Removing in place shifts the later items left by one, so i is decremented to look at
			// the item that moved into slot i.
			for (int i=0; i<filteredAbstractList.size();i++) {
				if (!filteredAbstractList.get(i).abstractType.toLowerCase().trim().equals(typeTitle)) {
					filteredAbstractList.remove(i);
					i--;
				}
			}
		}

		// Filter date
		if (!dateTitle.equals(showAllItems.toLowerCase().trim())) {
			// Rows without a start date are always dropped while a specific date is chosen; other
			// rows must equal the lowercased selection exactly.
			for (int i=0; i<filteredAbstractList.size();i++) {
				if (filteredAbstractList.get(i).startDateFilter!=null) {
					if (!filteredAbstractList.get(i).startDateFilter.equals(dateTitle)) {
						filteredAbstractList.remove(i);
						i--;
					}
				} else {
					filteredAbstractList.remove(i);
					i--;
				}
			}
		}

		return filteredAbstractList;
	}


	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// If the nav drawer is open, hide action items related to the content view
		boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
		// Reads EventDetailActivity's static drawer fields; the search action is hidden whenever
		// the navigation drawer is open.
		menu.findItem(R.id.action_search).setVisible(!drawerOpen);

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for every item, so all menu selections are reported as handled here and
		// nothing else is done with them.
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// GridLayoutManager extends LinearLayoutManager, so the cast below holds for either layout
		// type.
		savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER,
				mCurrentLayoutManagerType);
		savedInstanceState.putInt(KEY_LAYOUT_SCROLL_POS, ((LinearLayoutManager)recyclerViewAbstractList.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
		super.onSaveInstanceState(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();

		// Populate view data here
		attachAdapter(true);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Sends a screen-view hit each time the fragment resumes, including when returning from
		// another screen.
		mTracker.setScreenName("AbstractFragment");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

	@Override
	public void onPause() {
		// The position saved here is what attachAdapter scrolls to when onStart reloads the list.
		super.onPause();

		// Get the scroll position
		scrollPosition = ((LinearLayoutManager)recyclerViewAbstractList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

	}

	/**
	 * Called when the fragment gets destroyed
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The database is closed before the receiver is unregistered. A broadcast arriving in
		// between would call attachAdapter on a closed adapter.
		closeDB();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				mResponseReceiver);

	}

	private void openDB() {
		// Paired with closeDB; abstractDB is valid only between onCreate and onDestroy.
		abstractDB = new AbstractDBAdapter(mContext);
		abstractDB.open();
	}

	private void closeDB() {
		abstractDB.close();
	}

	/**
	 * Replaces the layout manager and keeps the position: it reads the first completely visible
	 * item from the old manager, then scrolls the new one there.
	 */
	public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
		
		// Skipped on the first call from onCreateView, when no manager is attached yet.
		if(recyclerViewAbstractList.getLayoutManager()!=null) {
			// Save scroll position
			scrollPosition = ((LinearLayoutManager)recyclerViewAbstractList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();		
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
	 * This method requests the abstract feed
	 */
	private void requestAbstract() {

		// Starts the fetch for the current event; the reply comes back as the
		// GET_ABSTRACT_FOR_EVENT broadcast handled by ResponseReceiver.
		Intent requestAbstractIntent = new Intent(mContext, HttpRequestService.class);
		requestAbstractIntent.setAction("get_abstracts");
		requestAbstractIntent.putExtra("event_id", selectedEventId);
		mContext.startService(requestAbstractIntent);

	}
	
	/**
	 * This method store abstract info into local db
	 */
	private void storeAbstractInfo(String result) {
		
		Intent mStoreAbstractInfoIntent = new Intent(mContext,
				StorageService.class);
		mStoreAbstractInfoIntent.setAction("com.quaverix.event.storeAbstractInfo");
		// The raw JSON is handed over through the static field LocalVariable.abstractInfo instead
		// of an intent extra; only the event id travels in the intent, and it is set before the
		// service is started.
		LocalVariable.abstractInfo = result;
		mStoreAbstractInfoIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
		mContext.startService(mStoreAbstractInfoIntent);

	}
	
	/**
	 * Class to handle received message
	 *
	 */
	private class ResponseReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The action strings compared here must match the filters registered in onCreate, or
			// replies are received but ignored.
			if (intent.getAction().equals("com.micaepps.event.GET_ABSTRACT_FOR_EVENT")) {

				// The reply arrives under this extra key even though it carries the abstract feed.
				String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

				JSONArray resultData = null;
				try {
					JSONObject json_result = new JSONObject(result);
					resultData = json_result.getJSONArray("data");
					// Only a non-empty "data" array is stored. An empty array or a parse failure
					// ends the refresh and shows the empty message instead.
					if(resultData.length()>0){
						// Store in local sqlite and load into the main UI
						LocalVariable.abstractInfo = "";
						storeAbstractInfo(result);
					} else {
						circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
						onRefreshComplete();
						textViewEmptyAbstractList.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
					onRefreshComplete();
					textViewEmptyAbstractList.setVisibility(View.VISIBLE);				}
			} else if (intent.getAction().equals("com.quaverix.event.STORE_ABSTRACT_INFO")) {
				
				// The storage result is compared to the exact string "store_success"; any other
				// value is treated as a failure.
				String result = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");
				if (result.equals("store_success")) {
					// Load the stored abstracts into the list
					circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
					// Passes false so an empty database after storing shows the empty message
					// instead of starting another network request.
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
	
	private void onRefreshComplete() {
		swipeRefreshLayoutAbstractList.setRefreshing(false);
	}

	/**
	 * Reloads everything from the database. With isInitial true and no rows, it fetches from the
	 * network and leaves the lists with only their "Show All" entries; otherwise it builds the
	 * lists, sorts, attaches a new adapter and applies the current filters.
	 */
	private void attachAdapter(boolean isInitial) {

		abstractObjs = new ArrayList<>();
		abstractAuthorObjs = new ArrayList<>();
		abstractTopicObjs = new ArrayList<>();
		// The seed pair (Show All, Show All) puts "Show All" first in topicMap's list for the
		// "Show All" theme.
		abstractTopicObjs.add(new LocalVariable.abstractTopicObj(showAllItems,  showAllItems));
		themeList = new ArrayList<>();
		topicMap = new HashMap<>();
		typeList = new ArrayList<>();
		dateList = new ArrayList<>();

		themeList.add(showAllItems);
		typeList.add(showAllItems);
		dateList.add(showAllItems);

		Cursor abstractCursor = abstractDB.getAbstractByEventId(selectedEventId);
		// The isInitial check stops a loop: after a store succeeds, attachAdapter(false) never
		// triggers another request even if no rows came back.
		if (abstractCursor.getCount() == 0 && isInitial) {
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

			if (abstractCursor.moveToFirst()) {
				do {

					// Columns are read by fixed index and must match the order of the query in
					// AbstractDBAdapter; index 0 and 12 are not read.
					String abstractId = abstractCursor.getString(1);
					String abstractTitle = abstractCursor.getString(2).trim();

					String abstactTitleWithoutSymbol = removeSymbol(abstractTitle);

					String topicId = abstractCursor.getString(3);
					String topicTitle = abstractCursor.getString(4);
					String themeId = abstractCursor.getString(5);
					String themeTitle = abstractCursor.getString(6);
					String abstractType = abstractCursor.getString(7);
					String abstractKeyWord = abstractCursor.getString(8);
					String mainAuthor = abstractCursor.getString(9);
					String coAuthor = abstractCursor.getString(10);
					String presentingAuthor = abstractCursor.getString(11);
					// Start time is stored as text, and the literal "null" marks a missing value,
					// which leaves the date filter key null.
					String abstractStartTime = abstractCursor.getString(13);
					String abstractEndTime = abstractCursor.getString(14);
					String abstractVenue = abstractCursor.getString(15);
					String abstractStartTimeFilter = null;
					if(!abstractStartTime.equals("null")){
						// The first ten characters form the date filter key; each distinct key is
						// added once, in the order rows appear.
						abstractStartTimeFilter = abstractStartTime.substring(0,10);
						if (!dateList.contains(abstractStartTimeFilter)) {
							dateList.add(abstractStartTimeFilter);
						}
					}
					String eventId = selectedEventId;
					String code = abstractCursor.getString(16);
					String presentationEquipment = abstractCursor.getString(17);
					String attachments =  abstractCursor.getString(18);

					abstractObjs.add(new LocalVariable.AbstractObj(
							abstractId,
							abstractTitle,
							abstactTitleWithoutSymbol,
							topicId,
							topicTitle,
							themeId,
							themeTitle,
							abstractType,
							abstractKeyWord,
							mainAuthor,
							coAuthor,
							presentingAuthor,
							abstractStartTime,
							abstractEndTime,
							abstractVenue,
							abstractStartTimeFilter,
							eventId,
							code,
							presentationEquipment,
							attachments
					));

					// themeList and typeList collect distinct values in first-seen order after
					// "Show All".
					if (!themeList.contains(themeTitle)) {
						themeList.add(themeTitle);
					}

					if (!typeList.contains(abstractType)) {
						typeList.add(abstractType);
					}

					// Three pairs per row make the topic lists. Example: a row with topic "X"
					// under theme "T" adds "Show All" and "X" under "T", and "X" under "Show All".
					abstractTopicObjs.add(new LocalVariable.abstractTopicObj(showAllItems, themeTitle));
					abstractTopicObjs.add(new LocalVariable.abstractTopicObj(topicTitle, themeTitle));
					abstractTopicObjs.add(new LocalVariable.abstractTopicObj(topicTitle, showAllItems));

				} while (abstractCursor.moveToNext());

				// Pre extract topic for themes
				for (int i=0;i<themeList.size();i++) {

					// For each theme, collects the distinct topics whose pair names that theme.
					// The result keeps insertion order, so "Show All" stays first.
					List<String> topicList = new ArrayList<>();

					for (int j=0;j<abstractTopicObjs.size();j++) {

						if (themeList.get(i).equals(abstractTopicObjs.get(j).themeTitle)) {
							if (!topicList.contains(abstractTopicObjs.get(j).topicTitle)) {
								topicList.add(abstractTopicObjs.get(j).topicTitle);
							}
						}
					}
					// Built only when the cursor had rows; otherwise topicMap stays empty.
					topicMap.put(themeList.get(i), topicList);
				}

			}
			abstractCursor.close();

			if (abstractObjs.size() > 0) {
				// Sorted before the adapter is built, so positions in the adapter, the fast
				// scroller and scrollPosition all refer to this order.
				Collections.sort(abstractObjs, new LocalVariable.AbstractObj.CompareAbstractTitle(false));
				// A new adapter is created on every pass, replacing the one the search and filter
				// listeners use through mAdapter.
				mAdapter = new AbstractAdapter(abstractObjs, topicMap.size(), selectedAttendeeId, selectedEventId);
				recyclerViewAbstractList.setAdapter(mAdapter);

				// Applies the filters selected before the reload, so a refresh keeps what the user
				// had narrowed down.
				List<LocalVariable.AbstractObj> filteredAbstractList = filterThemeTopicTypeDate(abstractObjs,
						selectedFiltedTheme, selectedFIltedTopic, selectedFiltedType , selectedFiltedDate);
				mAdapter.animateTo(filteredAbstractList);

				// If the last opened abstract is still visible after filtering, its index
				// overrides the saved scroll position.
				if (selectedAbstractObj!=null) {
					if(filteredAbstractList.contains(selectedAbstractObj)) {
						scrollPosition = filteredAbstractList.indexOf(selectedAbstractObj);
					}
				}
				recyclerViewAbstractList.scrollToPosition(scrollPosition);
				actionButtonFilterItem.setVisibility(View.VISIBLE);
				// The fast scroller is attached only once the list has content.
				fastScroller.setRecyclerView(recyclerViewAbstractList);
				fastScroller.setVisibility(View.VISIBLE);
			} else {
				textViewEmptyAbstractList.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Drops leading characters up to the first ASCII letter or digit. Example: "**3D Scan" becomes
	 * "3D Scan"; a title with no such character, such as "--", is returned unchanged.
	 */
	public static String removeSymbol(String title) {
		for(int j=0; j<title.length(); j++) {
			// Each character is tested alone against a one-character pattern; once the first match
			// is found the loop stops, so characters after it are kept as they are.
			if(String.valueOf(title.charAt(j)).matches("[a-zA-Z0-9]")) {
				title = title.substring(j, title.length());
				break;
			}
		}
		return title;
	}

}
