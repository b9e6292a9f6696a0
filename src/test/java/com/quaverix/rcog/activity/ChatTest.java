/*
 * Robolectric tests for the event chat. Each test starts a fresh Backend, signs in through Host,
 * opens the chat drawer item and drives the new-group dialog, the group list and the conversation
 * page by clicks. Results are then checked in the Realtime Database nodes under users/101 and in
 * the top-level groups and messages paths. Values are read back through read, which depends on
 * host.settle() to deliver the single-value callback. The backend must be started before Host is
 * given its URL, and it is stopped after every test.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quaverix.rcog.R;
import com.quaverix.rcog.backend.Backend;
import com.quaverix.rcog.device.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    Backend backend;
    Host host;
    Activity hub;
    /**
     * Reference to users/101; the signed-in account is node 5001 below it, and the second member
     * written by otherDeviceJoins is 6001.
     */
    DatabaseReference users;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        host = new Host(backend.url());
        hub = host.openEvent("ann.lee@example.org", "demo1234", 0);
        users = FirebaseDatabase.getInstance().getReference().child("users").child("101");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Registers a one-shot listener and returns whatever onDataChange stored once host.settle()
     * has run; the one-element array lets the anonymous listener hand the value out. If the
     * callback never fires or the read is cancelled, the result is null, so callers that cast it
     * to Map or Number fail instead of passing.
     */
    Object read(DatabaseReference at) {
        final Object[] value = new Object[1];
        at.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        host.settle();
        return value[0];
    }

    /**
     * Measures and lays out the list at an exact 1080 by 1920 pixels so it creates row views;
     * getChildCount and getChildAt only see rows after layout, while the adapter's item count does
     * not depend on it.
     */
    RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    //as the other member's device would: a user node, and later a message
    void otherDeviceJoins() {
        Map<String, Object> bob = new HashMap<String, Object>();
        bob.put("user_id", "6001");
        bob.put("full_name", "Bob Ray");
        // photo_URL holds the text "null", not a database null.
        bob.put("photo_URL", "null");
        bob.put("username", "bob@example.org");
        // The node lands at users/101/6001 and is settled before returning, so later steps see the
        // new member.
        users.child("6001").setValue(bob);
        host.settle();
    }

    /**
     * Clicks the add-chat button and returns the newest dialog from Robolectric's shadow; the cast
     * fails if the newest dialog is not an AlertDialog.
     */
    AlertDialog openNewGroupDialog() {
        hub.findViewById(R.id.firebase_chatting_add_new_chat_action_button).performClick();
        host.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void makesAGroupWithTheCheckedUsersAndTheCreator() {
        host.openDrawerItem(hub, EventDetailActivity.chatPos);
        assertEquals("Ann Lee", read(users.child("5001").child("full_name")));
        otherDeviceJoins();

        AlertDialog dialog = openNewGroupDialog();
        RecyclerView people = laidOut((RecyclerView) dialog.findViewById(R.id.user_recycle_view));
        // Two candidates: the signed-in user and the member added just above.
        assertEquals(2, people.getAdapter().getItemCount());
        // Only the other member's card is clicked; the creator is expected in the group without
        // being ticked.
        for (int i = 0; i < people.getChildCount(); i++) {
            View row = people.getChildAt(i);
            if (((TextView) row.findViewById(R.id.QB_pop_contact_name)).getText().toString().equals("Bob Ray")) {
                row.findViewById(R.id.QB_pop_contact_cv).performClick();
            }
        }
        EditText name = (EditText) dialog.findViewById(R.id.firebase_chatting_add_new_group_name_edit_text);
        name.setText("Poster team");
        dialog.findViewById(R.id.firebase_chatting_create_action_button).performClick();
        host.settle();

        @SuppressWarnings("unchecked")
        Map<String, Object> mine = (Map<String, Object>) read(users.child("5001").child("belong_groups"));
        // The creator belongs to exactly one group, and that same key must also appear under
        // member 6001 and as groups/<key> with the typed title.
        assertEquals(1, mine.size());
        String group = mine.keySet().iterator().next();
        assertNotNull(read(users.child("6001").child("belong_groups").child(group)));
        assertEquals("Poster team", read(FirebaseDatabase.getInstance().getReference().child("groups").child(group).child("group_title")));

        // The main chat list must show that one group as its only row.
        RecyclerView groups = laidOut((RecyclerView) hub.findViewById(R.id.firebase_chatting_main_recycle_view));
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals("Poster team", ((TextView) groups.getChildAt(0).findViewById(R.id.firebase_chatting_main_group_title)).getText().toString());
    }

    @Test
    public void anEmptyGroupNameIsRefused() {
        host.openDrawerItem(hub, EventDetailActivity.chatPos);
        AlertDialog dialog = openNewGroupDialog();
        EditText name = (EditText) dialog.findViewById(R.id.firebase_chatting_add_new_group_name_edit_text);
        // The field is given text and then cleared, so the check runs on an edit that empties it;
        // the refusal shows as a toast and as a disabled create button.
        name.setText("x");
        name.setText("");
        assertEquals(hub.getString(R.string.empty_group_name), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.findViewById(R.id.firebase_chatting_create_action_button).isEnabled());
    }

    @Test
    public void aConversationShowsLiveMessagesAndMarksTheGroupForTheOthers() {
        host.openDrawerItem(hub, EventDetailActivity.chatPos);
        otherDeviceJoins();
        AlertDialog dialog = openNewGroupDialog();
        RecyclerView people = laidOut((RecyclerView) dialog.findViewById(R.id.user_recycle_view));
        // Every listed user is ticked here, unlike the first test.
        for (int i = 0; i < people.getChildCount(); i++) {
            people.getChildAt(i).findViewById(R.id.QB_pop_contact_cv).performClick();
        }
        ((EditText) dialog.findViewById(R.id.firebase_chatting_add_new_group_name_edit_text)).setText("Two of us");
        dialog.findViewById(R.id.firebase_chatting_create_action_button).performClick();
        host.settle();
        RecyclerView groups = laidOut((RecyclerView) hub.findViewById(R.id.firebase_chatting_main_recycle_view));
        groups.getChildAt(0).findViewById(R.id.firebase_chatting_main_card_view).performClick();
        host.settle();
        // Opening the group's card puts the conversation fragment into the event detail container.
        Fragment conversation = hub.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
        assertTrue(conversation instanceof FirebaseChattingDetailFragment);

        @SuppressWarnings("unchecked")
        String group = ((Map<String, Object>) read(users.child("5001").child("belong_groups"))).keySet().iterator().next();
        // Member 6001's last_edit_timestamp for the group; its value at creation is kept in
        // created for the comparisons at the end.
        DatabaseReference bobsView = users.child("6001").child("belong_groups").child(group).child("last_edit_timestamp");
        long created = ((Number) read(bobsView)).longValue();
        for (String text : new String[]{"Hello", "Meet at the poster hall?"}) {
            try {
                // A 2 ms sleep before each send makes the millisecond timestamp written for that
                // send strictly later than the one recorded at creation, which the greater-than
                // checks below rely on.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ((EditText) hub.findViewById(R.id.firebase_chatting_edit_text)).setText(text);
            hub.findViewById(R.id.firebase_chatting_submit_button).performClick();
            host.settle();
        }
        DatabaseReference messages = FirebaseDatabase.getInstance().getReference().child("messages").child(group);
        Map<String, Object> reply = new HashMap<String, Object>();
        reply.put("message_body", "Yes, at noon");
        reply.put("create_by", "6001");
        reply.put("create_time", "2030-05-01 11:00:00");
        // A reply pushed straight to messages/<group> as member 6001, outside the UI; the open
        // conversation must pick it up live.
        messages.push().setValue(reply);
        host.settle();

        RecyclerView shown = laidOut((RecyclerView) hub.findViewById(R.id.message_recycle_view));
        // Two sent messages plus the pushed reply. The group's last_message is still the last text
        // sent from this device, so the direct push is not expected to change it.
        assertEquals(3, shown.getAdapter().getItemCount());
        assertEquals("Meet at the poster hall?", read(FirebaseDatabase.getInstance().getReference().child("groups").child(group).child("last_message")));
        // the group turns unread for the other member: edited after he last saw it
        long seen = ((Number) read(users.child("6001").child("belong_groups").child(group).child("last_seen_timestamp"))).longValue();
        assertTrue(((Number) read(bobsView)).longValue() > created);
        assertTrue(((Number) read(bobsView)).longValue() > seen);
    }
}
