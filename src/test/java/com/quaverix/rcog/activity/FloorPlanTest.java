/*
 * Robolectric tests drive the floor plan, booth-to-booth navigation, the nearby-places map and
 * beacon notifications against a Backend started for each test, then check pixels, notifications
 * and what the backend's store received. Grid cells (60 × 40 on every plan) are turned into screen
 * points through the ImageView's image matrix for taps, and into bitmap pixels for reading back
 * what was drawn. Beacons are reported through BeaconManager.reportBeaconsInRange. The maps
 * runtime is replaced by reflection and proxies that record every call to the map. tearDown clears
 * the static beacon state, which would otherwise carry over to the next test.
 */
package com.quaverix.rcog.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaverix.rcog.R;
import com.quaverix.rcog.backend.Backend;
import com.quaverix.rcog.device.Host;
import com.quaverix.rcog.service.BeaconsReceiver;
import com.quaverix.rcog.service.BeaconsServices;
import com.quaverix.rcog.storage.FloorPlanDBAdapter;
import com.quaverix.rcog.util.PathFinder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix the screen at 720 px wide (360dp at xhdpi), the width rows() lays lists out
 * at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FloorPlanTest {

    /**
     * The beacon UUID that visit() reports, used for the notification beacons.
     */
    static final UUID HALL = UUID.fromString("11111111-2222-3333-4444-555555555555");
    /**
     * The beacon UUID of the location beacons that place the attendee on the floor.
     */
    static final UUID LOCATION = UUID.fromString("22222222-3333-4444-5555-666666666666");
    /**
     * The colour of a bare cell on the first floor's plan, used to tell drawn pixels from empty
     * ones.
     */
    static final int PLAN_BACKGROUND = Color.rgb(0xF4, 0xF1, 0xE8);

    Backend backend;
    Host host;
    Activity hub;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        host = new Host(backend.url());
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        // the radio is off between tests: no manager of this test hears the next one's beacons
        Field connected = BeaconManager.class.getDeclaredField("connected");
        connected.setAccessible(true);
        ((List<?>) connected.get(null)).clear();
        // Also static: it is cleared so each test starts with no service intent.
        BeaconsReceiver.estimoteServiceIntent = null;
    }

    //logs in and opens event 101: the login stores its floors and beacons, the hub its exhibitors and booths
    void openEventWithBoothsAndBeacons() {
        // Logs in and opens the first event; the name records what this event's data holds.
        hub = host.openEvent("ann.lee@example.org", "demo1234", 0);
    }

    ImageView openFloorPlan() {
        host.openDrawerItem(hub, "Floor plan");
        // The plan's image view is returned so that tests can tap it and read its pixels.
        return (ImageView) hub.findViewById(R.id.floor_plan_image);
    }

    //the finger taps the middle of the cell where the plan shows it (60 x 40 cells)
    void tapCell(ImageView plan, int x, int y) {
        // Cell centre in bitmap pixels, mapped to view coordinates by the image matrix. For
        // example, cell (43, 8) on a plan 1200 px wide gives x = 43.5 × 1200 / 60 = 870 before the
        // mapping. The assertion catches a point outside the view, which would miss the plan
        // altogether.
        float[] point = {(x + 0.5f) * plan.getDrawable().getIntrinsicWidth() / 60f, (y + 0.5f) * plan.getDrawable().getIntrinsicHeight() / 40f};
        plan.getImageMatrix().mapPoints(point);
        assertTrue(point[0] >= 0 && point[0] < plan.getWidth() && point[1] >= 0 && point[1] < plan.getHeight());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, read as a tap and not a drag.
        plan.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        plan.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        host.settle();
    }

    static int pixelAtCell(ImageView plan, float x, float y) {
        Bitmap shown = ((BitmapDrawable) plan.getDrawable()).getBitmap();
        // Reads the bitmap as drawn. Cells may be fractional and are rounded: x = 30.2 on a 1200
        // px bitmap gives round(604) = 604. x must stay below 60 and y below 40 to land inside the
        // bitmap.
        return shown.getPixel(Math.round(x * shown.getWidth() / 60f), Math.round(y * shown.getHeight() / 40f));
    }

    static List<String> rows(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < ((android.view.ViewGroup) list).getChildCount(); i++) {
            // Each row becomes its whole visible-text list as a string, such as "[D4, Level 1]",
            // which is what the callers search for.
            rows.add(Host.visibleTexts(((android.view.ViewGroup) list).getChildAt(i)).toString());
        }
        return rows;
    }

    //taps the start or end field, searches the floor's booths for the text and taps the booth
    void chooseBooth(int field, String search, String boothNumber) {
        hub.findViewById(field).performClick();
        // peek leaves the request in place, so host.follow() can still start that activity, and
        // the request is kept here to match the result later.
        Intent request = shadowOf(hub).peekNextStartedActivityForResult().intent;
        FloorPlanNavigationSubActivity booths = (FloorPlanNavigationSubActivity) host.follow();
        // The query is passed straight to the activity's listener instead of being typed into a
        // search view; an empty query lists every booth.
        booths.onQueryTextChange(search);
        RecyclerView list = (RecyclerView) booths.findViewById(R.id.floor_plan_nav_search_recycle_view);
        List<String> shown = rows(list);
        // Rows read "[booth, exhibitor]", so the booth number is paired with its exhibitor to find
        // the row.
        list.getChildAt(shown.indexOf("[" + boothNumber + ", " + exhibitorOf(boothNumber) + "]")).performClick();
        assertTrue(booths.isFinishing());
        // Robolectric does not carry the result back by itself, so the finished activity's code
        // and intent are handed to the hub here.
        shadowOf(hub).receiveResult(request, shadowOf(booths).getResultCode(), shadowOf(booths).getResultIntent());
        host.settle();
    }

    static String exhibitorOf(String boothNumber) {
        // Maps the booth numbers these tests use to their exhibitor names; any booth other than A1
        // or D4 gets the third name.
        return boothNumber.equals("A1") ? "Northwind Medical" : boothNumber.equals("D4") ? "Orbit Pharma" : "Helix Diagnostics";
    }

    @Test
    public void floorPlanPinsAChosenBoothAndOpensATappedBoothsExhibitors() throws Exception {
        openEventWithBoothsAndBeacons();
        ImageView plan = openFloorPlan();
        // the location beacons' icons are on the plan; elsewhere it is the plain plan
        assertNotEquals(PLAN_BACKGROUND, pixelAtCell(plan, 30.2f, 3.5f));
        assertEquals(PLAN_BACKGROUND, pixelAtCell(plan, 20, 30));
        // the blocked cells of the floor's walls came from the stand-in
        FloorPlanDBAdapter floors = new FloorPlanDBAdapter(host.app).open();
        // Floor plan 11 has 40 blocked cells in the local database after the login.
        assertEquals(40, floors.getBlockedCellByFloorPlanId("11").getCount());
        floors.close();
        // three location beacons heard as far off each: the stand-in places the attendee between them
        BeaconManager.reportBeaconsInRange(Arrays.asList(new Beacon(LOCATION, 201, 1, -59, -62), new Beacon(LOCATION, 202, 1, -59, -62),
                new Beacon(LOCATION, 203, 1, -59, -62)));
        host.settle();
        JSONObject position = backend.store().getJSONObject("floor_device_coordinates");
        // The stored position is read under the first key of the coordinates object, whatever that
        // key is.
        assertEquals("{\"x\":30,\"y\":19,\"event_attendee_id\":\"5001\"}", position.getJSONObject(position.keys().next()).toString());

        // a tapped booth is outlined and its exhibitors slide up
        tapCell(plan, 43, 8);
        // The tapped booth's outline changes a neighbouring cell, (42, 8), from the background
        // colour.
        assertNotEquals(PLAN_BACKGROUND, pixelAtCell(plan, 42, 8));
        assertEquals(Arrays.asList("B2", "Start booth", "B2", "Helix Diagnostics"), Host.visibleTexts(hub.findViewById(R.id.floor_plan_bottom_view_layout)));
        Host.screenshot(hub, new File("target/floor-plan.png"));

        // an exhibitor, then one of its booths: the booth's pin
        Spinner exhibitors = (Spinner) hub.findViewById(R.id.exhibitor_selection);
        @SuppressWarnings("unchecked")
        int helix = ((android.widget.ArrayAdapter<String>) exhibitors.getAdapter()).getPosition("Helix Diagnostics");
        assertTrue(helix > 0);
        exhibitors.setSelection(helix);
        host.settle();
        Spinner booths = (Spinner) hub.findViewById(R.id.booth_selection);
        // The booth spinner lists the chosen exhibitor's booths with a "Booth: " prefix; the
        // second is then picked.
        assertEquals(Arrays.asList("Booth: B2", "Booth: C3"), Arrays.asList(booths.getAdapter().getItem(0), booths.getAdapter().getItem(1)));
        booths.setSelection(1);
        host.settle();
        int pin = pixelAtCell(plan, 42, 26.7f);
        // The pin is checked by colour, strongly red with little green, at the second booth's
        // cell.
        assertTrue(Color.red(pin) > 200 && Color.green(pin) < 100);
        assertEquals(View.GONE, hub.findViewById(R.id.floor_plan_bottom_view_layout).getVisibility());

        // the floors are in the menu; the second floor shows its own plan, the first comes back whole
        shadowOf(hub).clickMenuItem(1);
        host.settle();
        assertEquals(Color.rgb(0xE6, 0xEE, 0xF2), pixelAtCell(plan, 20, 30));
        shadowOf(hub).clickMenuItem(0);
        host.settle();
        // an exhibitor of a tapped booth opens its page
        tapCell(plan, 43, 8);
        ListView names = (ListView) hub.findViewById(R.id.exhibitor_list_list_view);
        // The first exhibitor in the booth's list opens its detail fragment.
        names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
        host.settle();
        assertTrue(hub.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container) instanceof ExhibitorDetailFragment);
    }

    @Test
    public void goDrawsAPathFromTheChosenStartAroundBoothsAndTheWall() throws Exception {
        openEventWithBoothsAndBeacons();
        ImageView plan = openFloorPlan();
        tapCell(plan, 41, 10);
        // The booth tapped at (41, 10) becomes the end, and A1, found by its exhibitor's name,
        // becomes the start.
        chooseBooth(R.id.floor_plan_bottom_navi_start_edit_text, "north", "A1");
        assertEquals(Arrays.asList("B2", "A1", "B2", "Helix Diagnostics"), Host.visibleTexts(hub.findViewById(R.id.floor_plan_bottom_view_layout)));
        hub.findViewById(R.id.floor_plan_bottom_navi_go_icon).performClick();
        hub.findViewById(R.id.floor_plan_bottom_view_close_icon).performClick();
        // Closing the bottom view and waiting 300 ms lets the path be drawn before the screenshot.
        host.pass(300);
        Host.screenshot(hub, new File("target/floor-path.png"));

        // from B2's entrance back to A1's, one cell a step, never on a booth's stand or the wall
        List<Point> path = PathFinder.getFinalRoadPath();
        assertEquals(new Point(40, 6), path.get(0));
        assertEquals(new Point(8, 6), path.get(path.size() - 1));
        Point lowest = path.get(0);
        for (int i = 0; i < path.size(); i++) {
            Point p = path.get(i);
            // No point may fall on a stand (x in 9–13 or 41–45, with y from 6 to 11) or on the
            // wall (x = 26, y up to 20). The start (40, 6) passes because x > 40 is false.
            assertFalse(p.toString(), (p.x > 8 && p.x <= 13 || p.x > 40 && p.x <= 45) && p.y >= 6 && p.y <= 11 || p.x == 26 && p.y <= 20);
            // Every step moves exactly one cell across or down, never diagonally.
            assertTrue(i == 0 || Math.abs(p.x - path.get(i - 1).x) + Math.abs(p.y - path.get(i - 1).y) == 1);
            lowest = p.y > lowest.y ? p : lowest;
        }
        // round the end of the wall, and drawn on the plan
        assertTrue(lowest.y > 20);
        int drawn = pixelAtCell(plan, lowest.x, lowest.y);
        assertTrue(Color.red(drawn) > 150 && Color.green(drawn) < 80);
    }

    @Test
    public void goNeedsBothEndsAndSaysWhenAWalledInBoothHasNoPath() throws Exception {
        openEventWithBoothsAndBeacons();
        ImageView plan = openFloorPlan();
        tapCell(plan, 41, 10);
        // With no start chosen, Go is refused with the empty start/end error.
        hub.findViewById(R.id.floor_plan_bottom_navi_go_icon).performClick();
        assertEquals(host.app.getString(R.string.floor_plan_navi_empty_start_end_error), ShadowToast.getTextOfLatestToast());

        // D4 stands in a corner closed off by walls
        tapCell(plan, 55, 35);
        assertEquals("D4", ((android.widget.TextView) hub.findViewById(R.id.floor_plan_bottom_booth_name)).getText().toString());
        // An empty search lists every booth, and B2 is picked as the start.
        chooseBooth(R.id.floor_plan_bottom_navi_start_edit_text, "", "B2");
        hub.findViewById(R.id.floor_plan_bottom_navi_go_icon).performClick();
        // D4 is walled in, so no route exists and the path search reports failure.
        assertEquals("Path not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBoothFromAnExhibitorsBoothListIsPinnedOnItsOwnFloor() throws Exception {
        openEventWithBoothsAndBeacons();
        host.openDrawerItem(hub, "Exhibitors");
        RecyclerView exhibitors = (RecyclerView) hub.findViewById(R.id.exhibitor_recycle_view);
        List<String> names = rows(exhibitors);
        for (int i = 0; i < names.size(); i++) {
            // Clicks the card of the row whose text list begins with that exhibitor's name.
            if (names.get(i).startsWith("[Orbit Pharma")) {
                exhibitors.getChildAt(i).findViewById(R.id.exhibitor_cv).performClick();
            }
        }
        host.settle();
        ((android.support.v4.view.ViewPager) hub.findViewById(R.id.view_pager)).setCurrentItem(1);
        host.settle();
        RecyclerView booths = (RecyclerView) hub.findViewById(R.id.speaker_session_list_recycle_view);
        // This exhibitor has booths on two floors, Level 1 and Level 2.
        assertEquals(Arrays.asList("[D4, Level 1]", "[E5, Level 2]"), rows(booths));
        booths.getChildAt(1).findViewById(R.id.booth_cv).performClick();
        host.settle();

        ImageView plan = (ImageView) hub.findViewById(R.id.floor_plan_image);
        // The exhibitor chooser is hidden when the plan opens for one booth.
        assertEquals(View.GONE, hub.findViewById(R.id.exhibitor_selection).getVisibility());
        // The background at (5, 5) has the second floor's colour, so the plan switched to the
        // booth's own floor.
        assertEquals(Color.rgb(0xE6, 0xEE, 0xF2), pixelAtCell(plan, 5, 5));
        int pin = pixelAtCell(plan, 22, 21.7f);
        assertTrue(Color.red(pin) > 200 && Color.green(pin) < 100);
    }

    //plays the maps runtime, which cannot run here: hands a map to the callbacks waiting for one,
    //and notes what the code puts on it
    static void handMap(MapFragment mapFragment, List<String> drawn) throws Exception {
        // The recording proxy goes to CameraUpdateFactory through zza, so the camera updates the
        // code builds come from the proxy and can be read back.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) recorder(ICameraUpdateFactoryDelegate.class, drawn));
        GoogleMap map = new GoogleMap((IGoogleMapDelegate) recorder(IGoogleMapDelegate.class, drawn));
        // The pending OnMapReadyCallback list is read by reflection, through the fragment's zzaz
        // field and that object's zzbf field. This depends on those field names.
        Field lifecycle = MapFragment.class.getDeclaredField("zzaz");
        lifecycle.setAccessible(true);
        Field callbacks = lifecycle.getType().getDeclaredField("zzbf");
        callbacks.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<OnMapReadyCallback> waiting = (List<OnMapReadyCallback>) callbacks.get(lifecycle.get(mapFragment));
        // A copy is iterated so that removing from the live list is allowed. Each callback is
        // removed before it runs, so a later handMap call serves only callbacks added since.
        for (OnMapReadyCallback callback : new ArrayList<OnMapReadyCallback>(waiting)) {
            waiting.remove(callback);
            callback.onMapReady(map);
        }
    }

    static Object recorder(Class<?> type, final List<String> drawn) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("newLatLngZoom")) {
                    return ObjectWrapper.wrap("camera " + args[0] + " zoom " + args[1]);
                } else if (method.getName().equals("moveCamera")) {
                    drawn.add((String) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                } else if (method.getName().equals("addMarker")) {
                    drawn.add("marker " + ((MarkerOptions) args[0]).getTitle() + " " + ((MarkerOptions) args[0]).getPosition());
                } else if (method.getName().equals("setMyLocationEnabled")) {
                    drawn.add("my location " + args[0]);
                }
                // Methods returning boolean get false and all others get null; a method returning
                // any other primitive type would fail, since null cannot become one.
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
    }

    @Test
    public void nearbyPlacesPutTheVenueAndTheEventsPlacesOnTheMap() throws Exception {
        hub = host.openEvent("ann.lee@example.org", "demo1234", 0);
        // Location is denied first, so the first map shows only the camera and markers, with no
        // my-location layer.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        host.openDrawerItem(hub, "Nearby places");
        Fragment nearby = hub.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
        MapFragment mapFragment = (MapFragment) nearby.getChildFragmentManager().findFragmentById(R.id.nearby_poi_map);
        List<String> drawn = new ArrayList<String>();
        handMap(mapFragment, drawn);
        host.settle();
        // Expected order: the camera moves to the venue at zoom 14, then the venue's marker, then
        // the event's three places.
        assertEquals(Arrays.asList("camera lat/lng: (51.5072,-0.1276) zoom 14.0", "marker Demo Convention Centre lat/lng: (51.5072,-0.1276)",
                "marker Tower of London lat/lng: (51.5081,-0.0759)", "marker London Eye lat/lng: (51.5033,-0.1196)",
                "marker British Museum lat/lng: (51.5194,-0.127)"), drawn);

        // the attendee lets the app know where they are: the map shows it
        Intent asked = shadowOf(hub).getNextStartedActivityForResult().intent;
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(hub).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        drawn.clear();
        // A fresh callback waits on the fragment after the grant; its first call turns my location
        // on.
        handMap(mapFragment, drawn);
        assertEquals("my location true", drawn.get(0));
    }

    //Bluetooth goes on: the app starts the beacon service, which the host runs
    ServiceController<BeaconsServices> bluetoothOn() {
        // The broadcast reports Bluetooth on, and idling the main looper lets the receiver run.
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host.app).getNextStartedService();
        assertEquals(BeaconsServices.class.getName(), started.getComponent().getClassName());
        // The service built from the started intent is created and given one start command, as the
        // system would do.
        ServiceController<BeaconsServices> service = Robolectric.buildService(BeaconsServices.class, started).create().startCommand(0, 1);
        host.settle();
        return service;
    }

    //the attendee walks up to the beacon and away again; the notifications posted meanwhile
    List<Notification> visit(int major, int minor) {
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared first, so the list returned covers only this visit.
        notifications.cancelAll();
        BeaconManager.reportBeaconsInRange(Arrays.asList(new Beacon(HALL, major, minor, -59, -62)));
        host.settle();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // An empty report means walking away, so the next visit counts as a new arrival.
        BeaconManager.reportBeaconsInRange(Collections.<Beacon>emptyList());
        host.settle();
        return posted;
    }

    @Test
    public void nearABeaconTheAttendeeGetsItsNotificationWhichOpensTheEventOrItsMessage() throws Exception {
        openEventWithBoothsAndBeacons();
        ServiceController<BeaconsServices> service = bluetoothOn();

        // Welcome beacon (100, 1): its notification's title and text.
        Notification hall = visit(100, 1).get(0);
        assertEquals("Welcome to Hall A", shadowOf(hall).getContentTitle());
        assertEquals("Hi, Ann Lee\nWelcome to Hall A\nVisit booth 12 for a demo.", shadowOf(hall).getContentText());
        // the stand-in counted the attendee going in and out
        JSONObject in = backend.store().getJSONArray("floor_beacon_visits").getJSONObject(3);
        JSONObject out = backend.store().getJSONArray("floor_beacon_visits").getJSONObject(4);
        assertEquals("301 5001 inside 301 5001 outside", in.getString("ibeaconID") + " " + in.getString("event_attendee_id") + " "
                + in.getString("motion_state") + " " + out.getString("ibeaconID") + " " + out.getString("event_attendee_id") + " " + out.getString("motion_state"));
        hall.contentIntent.send();
        Activity opened = host.follow();
        assertTrue(opened instanceof EventDetailActivity);
        // The welcome notification opens the event screen for event 101.
        assertEquals("101", opened.getIntent().getStringExtra("com.quaverix.event.selectedEventId"));

        // a beacon with an action: its notification opens the action
        visit(100, 2).get(0).contentIntent.send();
        Activity message = host.follow();
        assertTrue(message instanceof BeaconsActivity);
        assertTrue(Host.visibleTexts(message.getWindow().getDecorView()).contains("Show this message at booth A1 for a free coffee."));

        // Bluetooth goes off: the app stops the service, and beacons bring nothing more
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BeaconsServices.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(visit(100, 2).isEmpty());
    }

    @Test
    public void beaconNotificationsKeepToTheirIntervalAndCount() throws Exception {
        openEventWithBoothsAndBeacons();
        bluetoothOn();
        // the hall's welcome comes once an hour
        assertEquals(1, visit(100, 1).size());
        assertEquals(0, visit(100, 1).size());
        // the coffee offer comes at any time, twice at most
        assertEquals(1, visit(100, 2).size());
        assertEquals(1, visit(100, 2).size());
        assertEquals(0, visit(100, 2).size());
    }
}
