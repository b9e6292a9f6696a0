/*
 * Shows the current attendee's group chats for one event from a Firebase Realtime Database tree,
 * and lets the attendee create a new group. On start it keeps a live copy of all groups and reads
 * the attendee from the local event table. It then makes sure a users/<eventId>/<attendeeId> node
 * exists, and after that listens both to that attendee's belong_groups and to the event's user
 * list. Each belong_groups change rebuilds the list adapter, whose rows take title, last message
 * and members from the cached groups snapshot. Listeners are detached in onStop and attached again
 * in onStart. Several fields are static, so the view holder, the navigation helper and every
 * instance share them.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.scalified.fab.ActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Expects arguments holding the selected event id and attendee id, and optionally a title;
 * onCreate reads them from getArguments() without checking that the Bundle exists.
 */
public class FirebaseChattingMainFragment extends Fragment {

    //UI references
    View rootView;
    RecyclerView recyclerView;
    /**
     * Both maps are keyed by user_id and filled from the event's user list. They are static so the
     * static click path in GroupViewHolder and goToChattingDetail can pass them to the detail
     * screen.
     */
    static HashMap<String, String> userPhotoMap = new HashMap<>();
    static HashMap<String, String> userFullNameMap = new HashMap<>();

    /**
     * Users picked in the create-group dialog. It is cleared each time the dialog opens, and
     * createNewGroupChat adds the creator before writing members.
     */
    public static ArrayList<LocalVariable.firebaseUserClass> selectedUserList = new ArrayList<>();
    ArrayList<LocalVariable.firebaseUserClass> usersList = new ArrayList<>();
    /**
     * Latest text of the dialog's group-name field, updated on every keystroke and read by
     * createNewGroupChat.
     */
    public static String createNewGoupTitle = "";

    //variables
    LocalVariable.attendeeObj attendeeObj;
    Context mContext;
    /**
     * These static values are overwritten by each onCreate. Clicks in GroupViewHolder and
     * goToChattingDetail read them, so the most recently created instance's values are the ones
     * used.
     */
    static String fragmentTitle;
    static String attendeeId;
    static String eventId;
    static Activity activity;
    ProgressBar progressView;
    TextView textViewEmptyGroup;
    /**
     * Points at the create button of the most recently built dialog and is set to null in
     * onDestroy.
     */
    public static ActionButton actionButtonCreateGroupChat;

    //firebase references
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    DatabaseReference refUsers = ref.child("users");
    DatabaseReference refGroups = ref.child("groups");
    DatabaseReference refMessages = ref.child("messages");
    /**
     * Each reference is kept next to its listener so onStop can detach from the same node the
     * listener was added to.
     */
    DatabaseReference belongGroupsRef;
    DatabaseReference eventUsersRef;
    ValueEventListener groupsListener;
    ValueEventListener belongGroupsListener;
    ValueEventListener eventUsersListener;

    //get snapshot
    DataSnapshot usersSnapshot;
    DataSnapshot groupsSnapshot;
    DataSnapshot userBelongGroupsSnapshot;
    Iterable<DataSnapshot> userBelongGroupsList;

    //database adapters
    FirebaseRecyclerAdapter<LocalVariable.firebaseUserListeningGroupClass, GroupViewHolder> adapter;
    FirebaseChattingUserAdapter userAdapter;

    ActionButton actionButtonCreateNewChat;
    ActionButton actionButton1;
    ActionButton actionButton2;

    boolean isUserFound;


    /**
     * The framework recreates fragments through this no-argument constructor, so all inputs arrive
     * through arguments instead.
     */
    public FirebaseChattingMainFragment() {
        //do not remove
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used for colours, drawables and toasts, so those lookups hold
        // no reference to the Activity.
        mContext = getActivity().getApplicationContext();

        eventId = getArguments().getString("com.quaverix.event.selectedEventId");
        attendeeId = getArguments().getString("com.quaverix.event.selectedAttendeeId");

        fragmentTitle = getArguments().getString("title");

        activity = getActivity();

    } // end of onCreate

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.firebase_main_chatting_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.firebase_chatting_main_recycle_view);
        textViewEmptyGroup = (TextView) rootView.findViewById(R.id.empty_firebase_chatting__main_group);
        progressView = (ProgressBar) rootView.findViewById(R.id.firebase_chatting_main_progress_view);
        actionButtonCreateNewChat = (ActionButton) rootView.findViewById(R.id.firebase_chatting_add_new_chat_action_button);
        actionButton1 = (ActionButton) rootView.findViewById(R.id.firebase_chatting_add_1);
        actionButton2 = (ActionButton) rootView.findViewById(R.id.firebase_chatting_add_2);

        // setupUI uses the views found above, so it must run after these lookups.
        setupUI(savedInstanceState);

        if (fragmentTitle != null) {
            getActivity().setTitle(fragmentTitle);
        }

        return rootView;

    } // end of onCreateView

    @Override
    public void onStart() {
        super.onStart();
        // The groups listener is attached before getUser starts the user checks, because binding
        // list rows reads groupsSnapshot.
        getGroupSnapshot();
        getUser();


    } // end of onStart

    @Override
    public void onStop() {
        super.onStop();
        // Each listener is set to null after removal. A repeated onStop then does nothing, and the
        // next onStart attaches new listeners without duplicates.
        if (groupsListener != null) {
            refGroups.removeEventListener(groupsListener);
            groupsListener = null;
        }
        if (belongGroupsListener != null) {
            belongGroupsRef.removeEventListener(belongGroupsListener);
            belongGroupsListener = null;
        }
        if (eventUsersListener != null) {
            eventUsersRef.removeEventListener(eventUsersListener);
            eventUsersListener = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared static activity is cleared only if it still refers to this fragment's
        // Activity, so a value set by a newer instance is kept.
        if (activity == getActivity()) {
            activity = null;
        }
        actionButtonCreateGroupChat = null;
        if (adapter != null) {
            // cleanup stops the FirebaseUI adapter's own listener on the belong_groups query.
            adapter.cleanup();
        }
    }

    private void getGroupSnapshot () {

        // Keeps the whole groups node in memory; each change replaces groupsSnapshot. Rows that
        // are already bound show the new data only when the adapter binds them again.
        groupsListener = refGroups.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                groupsSnapshot = dataSnapshot;

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void setupUI(Bundle savedInstanceState) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The adapter orders groups by ascending last_edit_timestamp. Reversing the layout
        // therefore puts the most recently edited group at the top.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);

        textViewEmptyGroup.setText(getString(R.string.empty_general_message, EventDetailActivity.chatPos));

        actionButtonCreateNewChat.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonCreateNewChat.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonCreateNewChat.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_new_time_slot));
        actionButtonCreateNewChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               selectedUserList.clear();
                displayUserList();
            }
        });
        // themeColor holds the text "null" when no theme colour is set; any other value is parsed
        // as a colour string.
        if (!EventDetailActivity.themeColor.equals("null")) {
            progressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }
        // One adapter over usersList serves every dialog that opens, and getCurrentEventUsers
        // refreshes it in place.
        userAdapter = new FirebaseChattingUserAdapter(usersList);

    } // end of setup UI


    private void getUser () {
        // The database is opened here and closed after the cursor is closed, at the end of the
        // method.
        EventDBAdapter eventAdapter = new EventDBAdapter(mContext);
        eventAdapter.open();

        attendeeObj = new LocalVariable.attendeeObj();
        Cursor cursor = eventAdapter.getRowByEventId(eventId);
        // Only the first row is read. If the event has no row, checkFireBaseUser never runs, so no
        // belong_groups or user listeners are attached.
        if (cursor.moveToFirst()) {
            // Fields are read by fixed column position from the event table's row.
            attendeeObj.setFirstName(cursor.getString(11));
            attendeeObj.setMiddleName(cursor.getString(12));
            attendeeObj.setLastName(cursor.getString(13));
            attendeeObj.setPhotoURL(cursor.getString(19));
            attendeeObj.setUsername(cursor.getString(14));
            attendeeObj.setId(cursor.getString(10));

            checkFireBaseUser();
        }
        cursor.close();
        eventAdapter.close();
    } // end of getUser

    private void checkFireBaseUser () {
        
        // A one-time read of the event's whole users node, only to test whether this attendee
        // already has a child there.
        final DatabaseReference attendeeDBref = refUsers.child(eventId);
        attendeeDBref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
               if  (dataSnapshot.hasChild(attendeeId)) {
                    isUserFound = true;
                    getCurrentUserBelongGroups ();
                   getCurrentEventUsers();
               } else {
                   // If the attendee is missing, createUser writes the profile and calls this
                   // method again. The listeners are attached only on a pass that finds the child.
                   createUser();
               }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext, mContext.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }
        });
       
    }

    private void createUser () {

        // Four separate writes under users/<eventId>/<attendeeId>; the full name is joined by
        // getFullname.
        refUsers.child(eventId).child(attendeeId).child("user_id").setValue(attendeeObj.id);
        refUsers.child(eventId).child(attendeeId).child("full_name").setValue(getFullname(attendeeObj.firstName, attendeeObj.middleName, attendeeObj.lastName));
        refUsers.child(eventId).child(attendeeId).child("photo_URL").setValue(attendeeObj.photoURL);
        refUsers.child(eventId).child(attendeeId).child("username").setValue(attendeeObj.username);
        checkFireBaseUser();
    }

    private void getCurrentUserBelongGroups () {

        DatabaseReference ref = refUsers.child(eventId).child(attendeeId).child("belong_groups");
        belongGroupsRef = ref;
        belongGroupsListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
              userBelongGroupsList = dataSnapshot.getChildren();
                userBelongGroupsSnapshot = dataSnapshot;
                // The empty-state message shows only when the attendee belongs to no group.
                if (userBelongGroupsSnapshot.getChildrenCount() > 0 ) {
                    textViewEmptyGroup.setVisibility(View.GONE);
                } else {
                    textViewEmptyGroup.setVisibility(View.VISIBLE);
                }

               DatabaseReference ref = userBelongGroupsSnapshot.getRef();
               // Each change rebuilds the adapter on this same belong_groups node, which
               // displayGroups orders by last_edit_timestamp.
               displayGroups(ref);
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext, mContext.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

   private void getCurrentEventUsers () {
       DatabaseReference eventUser = refUsers.child(eventId);
       eventUsersRef = eventUser;
       eventUsersListener = eventUser.addValueEventListener(new ValueEventListener() {
           @Override
           public void onDataChange(DataSnapshot dataSnapshot) {
               // The list and the photo map are emptied before refilling, so removed users drop
               // out of both. userFullNameMap is not cleared here, so names seen earlier stay in
               // it.
               usersList.clear();
               userPhotoMap.clear();
               for (DataSnapshot useSnapchat : dataSnapshot.getChildren()) {
                   HashMap<String, String> value = (HashMap<String, String>) useSnapchat.getValue();
                   LocalVariable.firebaseUserClass userClass = new LocalVariable.firebaseUserClass();
                   userClass.setId(String.valueOf(value.get("user_id")));
                   userClass.setFullName(value.get("full_name"));
                   userClass.setPhotoURL(value.get("photo_URL"));
                   userClass.setUsername(value.get("username"));
                   usersList.add(userClass);

                   // Only non-null photos and names enter the maps. For members missing from
                   // userPhotoMap, populateViewHolder uses the text "null" instead.
                   if (value.get("photo_URL") != null) {
                       userPhotoMap.put(String.valueOf(value.get("user_id")), value.get("photo_URL"));
                   }
                   if (value.get("full_name") != null) {
                       userFullNameMap.put(String.valueOf(value.get("user_id")), value.get("full_name"));
                   }
               }
                // Refreshes the user list in any open create-group dialog, since that dialog
                // shares this adapter.
                userAdapter.notifyDataSetChanged();
                usersSnapshot = dataSnapshot;
           }

           @Override
           public void onCancelled(DatabaseError databaseError) {

           }
       });
   }

    private void displayGroups(DatabaseReference mRef) {
        // The previous adapter's listener is stopped before it is replaced, so only one query
        // feeds the list.
        if (adapter != null) {
            adapter.cleanup();
        }
        // Each belong_groups child becomes a model holding group_id and two timestamps. Title,
        // last message, last edit and members come from groupsSnapshot.
        adapter = new FirebaseRecyclerAdapter<LocalVariable.firebaseUserListeningGroupClass, GroupViewHolder>(LocalVariable.firebaseUserListeningGroupClass.class, R.layout.firebase_chatting_main_adapter, GroupViewHolder.class, mRef.orderByChild("last_edit_timestamp")) {
            @Override
            protected void populateViewHolder(GroupViewHolder viewHolder, LocalVariable.firebaseUserListeningGroupClass model, int position) {
                // A row is filled in only when group_id is set and groupsSnapshot contains that
                // group.
                if (model.group_id != null) {
                    if (groupsSnapshot.hasChild(model.group_id)) {
                        viewHolder.textView.setText(groupsSnapshot.child(model.group_id).child("group_title").getValue(String.class));
                        viewHolder.groupId = model.group_id;

                        if (groupsSnapshot.child(model.group_id).child("last_message").getValue(String.class) != null) {
                            viewHolder.textViewLastMessage.setVisibility(View.VISIBLE);
                            viewHolder.textViewLastMessage.setText(groupsSnapshot.child(model.group_id).child("last_message").getValue(String.class));

                        } else {
                            viewHolder.textViewLastMessage.setVisibility(View.GONE);
                            // The placeholder text is set even though the view is hidden.
                            viewHolder.textViewLastMessage.setText(getString(R.string.empty_message_group));
                        }

                        if (groupsSnapshot.child(model.group_id).child("last_edit").getValue(String.class) != null) {
                            viewHolder.textViewLastEdit.setVisibility(View.VISIBLE);
                            viewHolder.textViewLastEdit.setText(groupsSnapshot.child(model.group_id).child("last_edit").getValue(String.class));

                        } else {
                            viewHolder.textViewLastEdit.setVisibility(View.GONE);
                        }

                        // The title passed to the detail screen falls back to an empty string when
                        // the group has no title.
                        if (groupsSnapshot.child(model.group_id).child("group_title").getValue(String.class) != null) {
                            viewHolder.groupTitle = groupsSnapshot.child(model.group_id).child("group_title").getValue(String.class);
                        } else {
                            viewHolder.groupTitle = "";
                        }

                        // Member keys are user ids and their values are not read. Each member
                        // becomes a user with only an id and a photo URL.
                        Iterable<DataSnapshot> memberList = groupsSnapshot.child(model.group_id).child("members").getChildren();

                        viewHolder.userList = new ArrayList<>();

                        Iterator<DataSnapshot> memberIterator = memberList.iterator();
                        while (memberIterator.hasNext()) {
                            String userId = memberIterator.next().getKey();
                            LocalVariable.firebaseUserClass user = new LocalVariable.firebaseUserClass();
                            user.setId(userId);
                            if (userPhotoMap.containsKey(userId)) {
                                user.setPhotoURL(userPhotoMap.get(userId));
                            } else {
                                user.setPhotoURL("null");
                            }



                           viewHolder.userList.add(user);
                        }

                        // Unread check: with edit 1700 and seen 1600 the row turns light yellow;
                        // with equal values, as createNewGroupChat writes, it stays transparent.
                        if (model.last_edit_timestamp > model.last_seen_timestamp) {
                            viewHolder.relativeLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.lightYellow));
                        } else {
                            viewHolder.relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }

                }


            }
        };

        recyclerView.setAdapter(adapter);
    }

    private void displayUserList() {

        // Inflated without a parent because the dialog supplies the container.
        View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.firebase_create_new_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R
                .style.PopUpDialogTheme);
        alertDialogBuilder.setView(promptsView);
        // The dialog cannot be cancelled, so only the cancel button or the create button closes
        // it.
        alertDialogBuilder.setCancelable(false);

        ActionButton cancelButton = (ActionButton) promptsView.findViewById(R.id.firebase_chatting_cancel_add_new_action_button);
        // Repoints the shared static field at this dialog's button.
        actionButtonCreateGroupChat = (ActionButton) promptsView.findViewById(R.id.firebase_chatting_create_action_button);

        RecyclerView userRecycleView = (RecyclerView) promptsView.findViewById(R.id.user_recycle_view);

        EditText groupTitle = (EditText) promptsView.findViewById(R.id.firebase_chatting_add_new_group_name_edit_text);

        cancelButton.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_red_500));
        cancelButton.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_red_900));
        cancelButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.delete));

        actionButtonCreateGroupChat.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonCreateGroupChat.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonCreateGroupChat.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.checkmark));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        userRecycleView.setLayoutManager(layoutManager);
        // Reuses the fragment-wide userAdapter, so each dialog lists the users currently in
        // usersList.
        userRecycleView.setAdapter(userAdapter);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

            }
        });
        alertDialog.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        actionButtonCreateGroupChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The group is written before dismissing; it uses createNewGoupTitle and
                // selectedUserList as they are at the moment of the click.
                createNewGroupChat();
                alertDialog.dismiss();
            }
        });

        // Create stays disabled until the title has at least one character. Clearing the field
        // disables it again and shows a toast.
        actionButtonCreateGroupChat.setEnabled(false);
        groupTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                createNewGoupTitle = charSequence.toString();
                if (charSequence.toString().length() > 0) {
                    actionButtonCreateGroupChat.setEnabled(true);
                } else {
                    actionButtonCreateGroupChat.setEnabled(false);
                    Toast.makeText(mContext, getString(R.string.empty_group_name), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    } // end of displayUserList

    /**
     * Expects non-null strings in which the text "null" marks a missing part. For example "Ana",
     * "null", "Lee" gives "Ana Lee"; a middle name of a single space is also skipped.
     */
    private String getFullname (String firstName, String middleName, String lastName) {
        String fullName = "";
        if (!firstName.equals("null")) {
            fullName = firstName;
        }

        if (!middleName.equals("null") && !middleName.equals(" ")) {
            fullName += " " + middleName;
        }

        if (!lastName.equals("null")) {
            fullName += " " + lastName;
        }

        return fullName;
    }

    public void createNewGroupChat() {

        // push makes a new child under groups with a unique key. Every write below goes under it,
        // and the same key names the entry in each member's belong_groups.
        DatabaseReference newGroupRef = refGroups.push();
        // The creator is always a member, ticked or not.
        LocalVariable.firebaseUserClass creator = new LocalVariable.firebaseUserClass();
        creator.setId(attendeeId);
        if (!selectedUserList.contains(creator)) {
            selectedUserList.add(creator);
        }
        newGroupRef.child("group_title").setValue(createNewGoupTitle);
        // The count is taken after the creator is added, so it includes the creator.
        newGroupRef.child("number_user").setValue(selectedUserList.size());
        // last_edit is a local-time text shown in the list; last_edit_timestamp is epoch
        // milliseconds, used for ordering and the unread check.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String millisInString  = dateFormat.format(new Date());
        long lastEditTimestamp = new Date().getTime();
        newGroupRef.child("last_edit").setValue(millisInString);
        newGroupRef.child("last_edit_timestamp").setValue(lastEditTimestamp);


        // The users in selectedUserList become members. Each one also gets a belong_groups
        // entry with edit and seen timestamps set equal, so the new group shows in their list as
        // already seen.
        for (int i = 0; i < selectedUserList.size() ; i++) {
            // Each member is stored under its user_id, with the id as the value.
            newGroupRef.child("members").child(selectedUserList.get(i).user_id).setValue(selectedUserList.get(i).user_id);
            refUsers.child(eventId).child(selectedUserList.get(i).user_id).child("belong_groups").child(newGroupRef.getKey()).child("group_id").setValue(newGroupRef.getKey());
            refUsers.child(eventId).child(selectedUserList.get(i).user_id).child("belong_groups").child(newGroupRef.getKey()).child("last_edit_timestamp").setValue(lastEditTimestamp);
            refUsers.child(eventId).child(selectedUserList.get(i).user_id).child("belong_groups").child(newGroupRef.getKey()).child("last_seen_timestamp").setValue(lastEditTimestamp);

        }
    } // end of createNewGroupChat

    /**
     * The adapter creates this holder from GroupViewHolder.class using the View constructor.
     * populateViewHolder fills groupId, userList and groupTitle, and the card click uses them.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView textView;
        TextView textViewLastMessage;
        TextView textViewLastEdit;
        RelativeLayout relativeLayout;
        CardView cardView;
        String groupId;
        ArrayList<LocalVariable.firebaseUserClass> userList;
        String groupTitle;

        public GroupViewHolder(View v) {
            super(v);
            context = v.getContext();
            textView = (TextView) v.findViewById(R.id.firebase_chatting_main_group_title);
            textViewLastMessage = (TextView) v.findViewById(R.id.firebase_chatting_main_group_last_message);
            textViewLastEdit = (TextView) v.findViewById(R.id.firebase_chatting_main_group_last_edit);
            relativeLayout = (RelativeLayout) v.findViewById(R.id.firebase_chatting_relative_layout);
            cardView = (CardView) v.findViewById(R.id.firebase_chatting_main_card_view);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // eventId here is the static field, so the event of the most recently created
                    // fragment is passed on.
                    goToChattingDetail(eventId, groupId, userList, groupTitle);
                }
            });

        }
    }

    /**
     * Replaces the event detail container with the chat detail fragment and adds the change to the
     * back stack, so Back returns to this list. It relies on the static activity, which is set in
     * onCreate and cleared in onDestroy.
     */
    private static void goToChattingDetail(String eventId, String groupId, ArrayList<LocalVariable.firebaseUserClass> userList, String groupTitle) {
        Fragment chattingDetailFragment = new FirebaseChattingDetailFragment();
        Bundle argsForChatDetail = new Bundle();
        argsForChatDetail.putString("event_id", eventId);
        argsForChatDetail.putString("group_id", groupId);
        argsForChatDetail.putString("attendee_id", attendeeId);
        // The members, the full photo map and the full name map are all put in the Bundle as
        // Serializable values.
        argsForChatDetail.putSerializable("members", userList);
        argsForChatDetail.putSerializable("photo_URL", userPhotoMap);
        argsForChatDetail.putSerializable("full_name", userFullNameMap);
        argsForChatDetail.putString("title", groupTitle);
        chattingDetailFragment.setArguments(argsForChatDetail);
        activity.getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, chattingDetailFragment).addToBackStack(null).commit();
    }

}
