/*
 * Shows one chat group's messages from the Firebase Realtime Database and lets the user post new
 * ones. onCreate reads the group, attendee, member and event data from the arguments. onCreateView
 * inflates the layout and wires the input through setupUI. onStart binds a FirebaseRecyclerAdapter
 * to messages/<groupId>, and onStop releases it. Sending pushes a new message, then updates the
 * group's summary fields and each member's copy of the group's last-edit timestamp. onDetach
 * records when the user last saw the group.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.util.ImageLoaderRound;
import com.scalified.fab.ActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FirebaseChattingDetailFragment extends Fragment {

    // --------------------- Views -------------------
    View rootView;
    Context mContext;
    RecyclerView recyclerView;
    FirebaseRecyclerAdapter<LocalVariable.firebaseMessageClass, MessageViewHolder> adapter;
    ActionButton buttonSubmit;
    EditText editText;

    RelativeLayout relativeLayout;

    // ---------------- Firebase --------------
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    /**
     * Child paths under the database root: users/<eventId>/<userId>/belong_groups/<groupId> holds
     * per-user group state, groups/<groupId> holds the group summary, and messages/<groupId> holds
     * the message list.
     */
    DatabaseReference refUsers = ref.child("users");
    DatabaseReference refGroups = ref.child("groups");
    DatabaseReference refMessages = ref.child("messages");

    // ------------------ Variables --------------------------
    String selectedGroupId, eventId, title, attendeeId;
    /**
     * Members of this chat, from the "members" argument. The send handler writes a timestamp for
     * each one.
     */
    ArrayList<LocalVariable.firebaseUserClass> userList;
    /**
     * Both maps are keyed by the sender's id, the create_by value of a message. They give a
     * sender's photo URL and full name.
     */
    HashMap<String, String> userPhotoList, userFullNameList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get from args
        selectedGroupId = getArguments().getString("group_id");
        // Messages whose create_by equals this id are drawn as the user's own.
        attendeeId = getArguments().getString("attendee_id");
        userList = (ArrayList<LocalVariable.firebaseUserClass>) getArguments().getSerializable("members"); // All members in this chat.
        userPhotoList = (HashMap<String, String>) getArguments().getSerializable("photo_URL");
        userFullNameList = (HashMap<String, String>) getArguments().getSerializable("full_name");
        eventId = getArguments().getString("event_id");
        title = getArguments().getString("title");

        // The application context serves the color and drawable lookups in setupUI and the text
        // watcher.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.firebase_chatting_detail_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.message_recycle_view); // Show message
        buttonSubmit = (ActionButton) rootView.findViewById(R.id.firebase_chatting_submit_button);
        editText = (EditText) rootView.findViewById(R.id.firebase_chatting_edit_text);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.firebase_chatting_detail_layout);
        // setupUI relies on mContext from onCreate and on the views found just above, so it must
        // run after both.
        setupUI(savedInstanceState);

        if (title != null) {
            getActivity().setTitle(title);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new adapter is created on every start and cleaned up in onStop, so the database
        // listener is live only while the fragment is visible.
        adapter = new FirebaseRecyclerAdapter<LocalVariable.firebaseMessageClass, MessageViewHolder>(
                LocalVariable.firebaseMessageClass.class,
                R.layout.qb_message_cv,
                MessageViewHolder.class,
                refMessages.child(selectedGroupId)) {

            @Override
            protected void populateViewHolder(MessageViewHolder viewHolder,
                                              LocalVariable.firebaseMessageClass model, int position) {

                // Own messages on the right, others on the left
                final LocalVariable.firebaseMessageClass tmp = model;
                // A message with no create_by leaves the holder exactly as it was bound before.
                // The sender text is reset first, so a recycled holder never shows a previous
                // sender's name.
                if (tmp.create_by != null) {
                    viewHolder.textViewSentBy.setText("");
                    // Own messages sit at the end side with the "own" bubble and no avatar. Others
                    // sit at the start side with an avatar and, when known, the sender's name.
                    if (tmp.create_by.equals(attendeeId)) {
                        viewHolder.relativeLayout.setGravity(Gravity.END);
                        viewHolder.messageDetailLayout.setBackgroundResource(R.drawable.chat_message_own);
                        viewHolder.textViewDate.setText(tmp.create_time);
                        viewHolder.textViewMessage.setText(tmp.message_body);
                        viewHolder.imageView.setVisibility(View.GONE);
                    } else {
                        viewHolder.relativeLayout.setGravity(Gravity.START);
                        viewHolder.messageDetailLayout.setBackgroundResource(R.drawable.chat_message_other);
                        viewHolder.textViewDate.setText(tmp.create_time);
                        viewHolder.textViewMessage.setText(tmp.message_body);
                        viewHolder.imageView.setVisibility(View.VISIBLE);

                        // A sender with no photo entry gets the default profile drawable, so a
                        // recycled holder never keeps an earlier avatar. The 100 passed with the
                        // URL goes to ImageLoaderRound as given.
                        if(userPhotoList.containsKey(tmp.create_by)) {
                            viewHolder.imageLoaderRound.DisplayImage(userPhotoList.get(tmp.create_by), viewHolder.imageView, 100);
                        }else {
                            viewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(viewHolder.context, R.drawable.drawer_profile));
                        }

                        if(userFullNameList.containsKey(tmp.create_by)) {
                            viewHolder.textViewSentBy.setText(userFullNameList.get(tmp.create_by));
                        }
                    }

                }
            }
        };

        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Each insertion, including a message just sent by this user, scrolls to the last
                // item so the newest message is shown.
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);

            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Runs when the fragment leaves its activity. It stores the current epoch milliseconds as
        // this user's last-seen time for the group.
        refUsers.child(eventId).child(attendeeId).child("belong_groups").child(selectedGroupId).child("last_seen_timestamp").setValue(new Date().getTime());
    }

    @Override
    public void onStop() {
        super.onStop();
        // This releases the listener attached in onStart. Without it the adapter would keep
        // receiving updates after the fragment stops.
        adapter.cleanup();
    }

    private void setupUI(Bundle savedInstanceState) {
        // Text Changes
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The send button is enabled, and shown in blue, only while the field holds at
                // least one character. An empty field disables it and greys it out.
                if (charSequence.length() == 0) {
                    buttonSubmit.setEnabled(false);
                    buttonSubmit.setButtonColor(ContextCompat.getColor(mContext, R.color.grey));
                    buttonSubmit.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.grey));
                } else {
                    buttonSubmit.setEnabled(true);
                    buttonSubmit.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
                    buttonSubmit.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The field starts empty and onTextChanged has not fired yet, so the button starts
        // disabled and grey.
        buttonSubmit.setEnabled(false);
        buttonSubmit.setButtonColor(ContextCompat.getColor(mContext, R.color.grey));
        buttonSubmit.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.grey));
        buttonSubmit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.up_arrow));
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String textToSubmit = editText.getText().toString();
                // Empty text is ignored here as well, not only by the disabled button.
                if (textToSubmit.length() > 0) {

                    // push() creates a new child under the group's messages with a generated key.
                    // Its three fields are then written by separate setValue calls.
                    DatabaseReference newMessageRef = refMessages.child(selectedGroupId).push();
                    newMessageRef.child("message_body").setValue(textToSubmit);
                    newMessageRef.child("create_by").setValue(attendeeId);

                    // The display time is local wall-clock text in "yyyy-MM-dd HH:mm:ss" form. The
                    // same string is stored as the message's create_time and as the group's
                    // last_edit.
                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String millisInString = sdfDate.format(new Date());

                    newMessageRef.child("create_time").setValue(millisInString);

                    // Clearing the field fires onTextChanged with length 0, which disables and
                    // greys the button again.
                    editText.setText("");

                    // Update parent nodes
                    long lastEditTimeStamp = new Date().getTime();
                    // The group summary gets the time text, the message body and the
                    // epoch-millisecond timestamp of this send.
                    refGroups.child(selectedGroupId).child("last_edit").setValue(millisInString);
                    refGroups.child(selectedGroupId).child("last_message").setValue(textToSubmit);
                    refGroups.child(selectedGroupId).child("last_edit_timestamp").setValue(lastEditTimeStamp);

                    // Every member's belong_groups entry for this group receives the same
                    // timestamp as the group's last_edit_timestamp.
                    for (int i = 0; i < userList.size(); i++) {
                        refUsers.child(eventId).child(userList.get(i).user_id).child("belong_groups").child(selectedGroupId).child("last_edit_timestamp").setValue(lastEditTimeStamp);
                    }
                }
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps a short list against the bottom, next to the input field.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(true);
        recyclerView.setFocusableInTouchMode(true);

        // Hide keyboard when the list is touched
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LocalUtil.hideKeyboard(rootView, mContext);
                // Returning false leaves the touch unconsumed, so the list still scrolls after the
                // keyboard is hidden.
                return false;
            }
        });

        relativeLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.message_background));
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        Context context;
        ImageLoaderRound imageLoaderRound;
        ImageView imageView;
        TextView textViewMessage;
        RelativeLayout relativeLayout;
        LinearLayout messageDetailLayout;
        TextView textViewDate;
        TextView textViewSentBy;

        public MessageViewHolder(View v) {
            super(v);
            context = v.getContext();
            imageLoaderRound = new ImageLoaderRound(context);
            imageView = (ImageView) v.findViewById(R.id.sent_by_image_view);
            textViewMessage = (TextView) v.findViewById(R.id.message_text_view);
            relativeLayout = (RelativeLayout) v.findViewById(R.id.message_layout);
            messageDetailLayout = (LinearLayout) v.findViewById(R.id.messge_detail_layout);
            textViewDate = (TextView) v.findViewById(R.id.message_sent_time_text_view);
            textViewSentBy = (TextView) v.findViewById(R.id.message_sent_by_text_view);
            messageDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle date and sender
                    if (textViewDate.getVisibility() == View.VISIBLE) {
                        // Date and sender are toggled together, keyed on the date's visibility.
                        // Tapping a bubble with both shown hides both, and a second tap shows both
                        // again.
                        textViewDate.setVisibility(View.GONE);
                        textViewSentBy.setVisibility(View.GONE);
                    } else {
                        textViewDate.setVisibility(View.VISIBLE);
                        textViewSentBy.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
