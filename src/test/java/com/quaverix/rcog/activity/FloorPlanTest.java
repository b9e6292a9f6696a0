package com.quaverix.rcog.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.backend.Backend;
import com.quaverix.rcog.device.Host;
import com.quaverix.rcog.service.BeaconsServices;
import com.quaverix.rcog.service.StorageService;
import com.quaverix.rcog.storage.FloorPlanDBAdapter;
import com.quaverix.rcog.storage.IBeaconsDBAdapter;
import com.quaverix.rcog.util.PathFinder;

import org.json.JSONArray;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FloorPlanTest {

    static final UUID HALL = UUID.fromString("11111111-2222-3333-4444-555555555555");
    static final UUID LOCATION = UUID.fromString("22222222-3333-4444-5555-666666666666");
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
    }

    //logs in, opens event 101 and stores the seed's exhibitors, booths and beacons as the app would
    void openEventWithBoothsAndBeacons() throws Exception {
        hub = host.openEvent("ann.lee@example.org", "demo1234", 0);
        LocalVariable.exhibitorInfo = backend.store().getJSONObject("floor_exhibitors").toString();
        host.app.startService(new Intent(host.app, StorageService.class).setAction("com.quaverix.event.storeExhibitorInfo")
                .putExtra("com.quaverix.event.selectedEventId", "101").putExtra("type", "com.quaverix.event.storeExhibitorInfo"));
        IBeaconsDBAdapter beacons = new IBeaconsDBAdapter(host.app).open();
        JSONArray seed = backend.store().getJSONArray("floor_beacons");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject b = seed.getJSONObject(i);
            beacons.insertBeaconRow(b.getString("event_id"), b.getString("ibeacon_id"), b.getString("need_background_monitoring"),
                    b.getString("required_distance"), b.getString("ibeacon_type"), b.getString("ibeacon_uuid"), b.getString("ibeacon_major"),
                    b.getString("ibeacon_minor"), b.getString("ibeacon_coordinate_x"), b.getString("ibeacon_coordinate_y"),
                    b.getString("push_notification_id"), b.getString("push_notification_title"), b.getString("push_notification_detail"),
                    b.getString("push_notification_action"), "5001", "Ann Lee", 0L, b.getString("push_notification_status"),
                    b.getString("total_number_to_push"), b.getString("push_interval_type"), b.getString("push_interval"));
        }
        beacons.close();
        host.settle();
    }

    void addSecondFloor() throws Exception {
        JSONObject f = backend.store().getJSONArray("floor_extra_floors").getJSONObject(0);
        FloorPlanDBAdapter floors = new FloorPlanDBAdapter(host.app).open();
        floors.insertFloorPlanRow(f.getString("id"), f.getString("event_id"), f.getString("floorplan"), f.getString("floor_actual_width"),
                f.getString("floor_actual_height"), f.getString("order"), f.getString("floor_plan_display_name"));
        floors.close();
    }

    ImageView openFloorPlan() {
        host.openDrawerItem(hub, "Floor plan");
        return (ImageView) hub.findViewById(R.id.floor_plan_image);
    }

    //the finger taps the middle of the cell where the plan shows it (60 x 40 cells)
    void tapCell(ImageView plan, int x, int y) {
        float[] point = {(x + 0.5f) * plan.getDrawable().getIntrinsicWidth() / 60f, (y + 0.5f) * plan.getDrawable().getIntrinsicHeight() / 40f};
        plan.getImageMatrix().mapPoints(point);
        assertTrue(point[0] >= 0 && point[0] < plan.getWidth() && point[1] >= 0 && point[1] < plan.getHeight());
        long now = SystemClock.uptimeMillis();
        plan.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        plan.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        host.settle();
    }

    static int pixelAtCell(ImageView plan, float x, float y) {
        Bitmap shown = ((BitmapDrawable) plan.getDrawable()).getBitmap();
        return shown.getPixel(Math.round(x * shown.getWidth() / 60f), Math.round(y * shown.getHeight() / 40f));
    }

    static List<String> rows(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < ((android.view.ViewGroup) list).getChildCount(); i++) {
            rows.add(Host.visibleTexts(((android.view.ViewGroup) list).getChildAt(i)).toString());
        }
        return rows;
    }

    //taps the start or end field, searches the floor's booths for the text and taps the booth
    void chooseBooth(int field, String search, String boothNumber) {
        hub.findViewById(field).performClick();
        Intent request = shadowOf(hub).peekNextStartedActivityForResult().intent;
        FloorPlanNavigationSubActivity booths = (FloorPlanNavigationSubActivity) host.follow();
        booths.onQueryTextChange(search);
        RecyclerView list = (RecyclerView) booths.findViewById(R.id.floor_plan_nav_search_recycle_view);
        List<String> shown = rows(list);
        list.getChildAt(shown.indexOf("[" + boothNumber + ", " + exhibitorOf(boothNumber) + "]")).performClick();
        assertTrue(booths.isFinishing());
        shadowOf(hub).receiveResult(request, shadowOf(booths).getResultCode(), shadowOf(booths).getResultIntent());
        host.settle();
    }

    static String exhibitorOf(String boothNumber) {
        return boothNumber.equals("A1") ? "Northwind Medical" : boothNumber.equals("D4") ? "Orbit Pharma" : "Helix Diagnostics";
    }

    @Test
    public void floorPlanPinsAChosenBoothAndOpensATappedBoothsExhibitors() throws Exception {
        openEventWithBoothsAndBeacons();
        addSecondFloor();
        ImageView plan = openFloorPlan();
        // the location beacons' icons are on the plan; elsewhere it is the plain plan
        assertNotEquals(PLAN_BACKGROUND, pixelAtCell(plan, 30.2f, 3.5f));
        assertEquals(PLAN_BACKGROUND, pixelAtCell(plan, 20, 30));
        // the blocked cells of the floor's walls came from the stand-in
        FloorPlanDBAdapter floors = new FloorPlanDBAdapter(host.app).open();
        assertEquals(40, floors.getBlockedCellByFloorPlanId("11").getCount());
        floors.close();

        // a tapped booth is outlined and its exhibitors slide up
        tapCell(plan, 43, 8);
        assertNotEquals(PLAN_BACKGROUND, pixelAtCell(plan, 42, 8));
        assertEquals(Arrays.asList("B2", "Start booth", "B2", "Helix Diagnostics"), Host.visibleTexts(hub.findViewById(R.id.floor_plan_bottom_view_layout)));
        Host.screenshot(hub, new File("target/floor-plan.png"));

        // an exhibitor, then one of its booths: the booth's pin
        Spinner exhibitors = (Spinner) hub.findViewById(R.id.exhibitor_selection);
        assertEquals("Helix Diagnostics", exhibitors.getAdapter().getItem(1));
        exhibitors.setSelection(1);
        host.settle();
        Spinner booths = (Spinner) hub.findViewById(R.id.booth_selection);
        assertEquals(Arrays.asList("Booth: B2", "Booth: C3"), Arrays.asList(booths.getAdapter().getItem(0), booths.getAdapter().getItem(1)));
        booths.setSelection(1);
        host.settle();
        int pin = pixelAtCell(plan, 42, 26.7f);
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
        names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
        host.settle();
        assertTrue(hub.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container) instanceof ExhibitorDetailFragment);
    }
}
