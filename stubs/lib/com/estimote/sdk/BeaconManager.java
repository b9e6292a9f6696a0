// Stand-in for the Estimote SDK's BeaconManager (the SDK is not served on the package registry),
// a plain stand-in for the beacon radio. A manager connects to the radio, keeps the regions it
// monitors and ranges and its listeners, and hears what the radio reports: the code that drives
// the app (a test, or the device's start command) plays the radio with reportBeaconsInRange, one
// call per scan cycle. Each connected manager then gets, as from a real scan, the beacons of each
// ranged region, an enter for each monitored region that now has a beacon in range and an exit
// for each one that has none any more. Callbacks come on the main thread, as the SDK gives them.
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BeaconManager {

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);

        void onExitedRegion(Region region);
    }

    /** the managers connected to the radio */
    private static final List<BeaconManager> connected = new ArrayList<BeaconManager>();
    /** what the radio heard in its last scan cycle */
    private static List<Beacon> beaconsInRange = new ArrayList<Beacon>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean isConnected;
    private RangingListener rangingListener;
    private MonitoringListener monitoringListener;
    private final Set<Region> rangedRegions = new LinkedHashSet<Region>();
    /** monitored regions, each with whether a beacon of it is in range */
    private final Map<Region, Boolean> monitoredRegions = new LinkedHashMap<Region, Boolean>();
    private long foregroundScanPeriodMillis = 1000;
    private long foregroundWaitMillis = 0;
    private long backgroundScanPeriodMillis = 5000;
    private long backgroundWaitMillis = 25000;

    public BeaconManager(Context context) {
        this.context = context;
    }

    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        foregroundScanPeriodMillis = scanPeriodMillis;
        foregroundWaitMillis = waitTimeMillis;
    }

    public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        backgroundScanPeriodMillis = scanPeriodMillis;
        backgroundWaitMillis = waitTimeMillis;
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    public void setMonitoringListener(MonitoringListener listener) {
        monitoringListener = listener;
    }

    /** Connects to the radio; the callback runs once the connection is up, as a bound service's would. */
    public void connect(final ServiceReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (connected) {
                    if (!connected.contains(BeaconManager.this)) {
                        connected.add(BeaconManager.this);
                    }
                }
                isConnected = true;
                if (callback != null) {
                    callback.onServiceReady();
                }
            }
        });
    }

    /** Leaves the radio: every region stops being ranged and monitored. */
    public void disconnect() {
        synchronized (connected) {
            connected.remove(this);
        }
        isConnected = false;
        rangedRegions.clear();
        monitoredRegions.clear();
    }

    public void startRanging(Region region) {
        rangedRegions.add(region);
        scanSoon();
    }

    public void stopRanging(Region region) {
        rangedRegions.remove(region);
    }

    public void startMonitoring(Region region) {
        if (!monitoredRegions.containsKey(region)) {
            monitoredRegions.put(region, Boolean.FALSE);
        }
        scanSoon();
    }

    public void stopMonitoring(Region region) {
        monitoredRegions.remove(region);
    }

    /**
     * The radio's report of one scan cycle: the beacons heard now (an empty list when none). Every
     * connected manager hears it.
     */
    public static void reportBeaconsInRange(List<Beacon> beacons) {
        List<BeaconManager> listeners;
        synchronized (connected) {
            beaconsInRange = new ArrayList<Beacon>(beacons);
            listeners = new ArrayList<BeaconManager>(connected);
        }
        for (final BeaconManager manager : listeners) {
            manager.runOnMain(new Runnable() {
                @Override
                public void run() {
                    manager.scan();
                }
            });
        }
    }

    /** The beacons the radio heard in its last scan cycle. */
    public static List<Beacon> getBeaconsInRange() {
        synchronized (connected) {
            return Collections.unmodifiableList(new ArrayList<Beacon>(beaconsInRange));
        }
    }

    /** A region started while beacons are in range is told so at the next scan, which comes at once. */
    private void scanSoon() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isConnected && !getBeaconsInRange().isEmpty()) {
                    scan();
                }
            }
        });
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** hands the last scan cycle to this manager's listeners */
    private void scan() {
        if (!isConnected) {
            return;
        }
        List<Beacon> heard = getBeaconsInRange();
        for (Region region : new ArrayList<Region>(rangedRegions)) {
            if (rangingListener != null && rangedRegions.contains(region)) {
                rangingListener.onBeaconsDiscovered(region, beaconsOf(region, heard));
            }
        }
        for (Region region : new ArrayList<Region>(monitoredRegions.keySet())) {
            Boolean wasInside = monitoredRegions.get(region);
            if (wasInside == null) {
                continue;
            }
            List<Beacon> inRegion = beaconsOf(region, heard);
            boolean inside = !inRegion.isEmpty();
            if (inside != wasInside.booleanValue()) {
                monitoredRegions.put(region, Boolean.valueOf(inside));
                if (monitoringListener != null) {
                    if (inside) {
                        monitoringListener.onEnteredRegion(region, inRegion);
                    } else {
                        monitoringListener.onExitedRegion(region);
                    }
                }
            }
        }
    }

    private static List<Beacon> beaconsOf(Region region, List<Beacon> heard) {
        List<Beacon> result = new ArrayList<Beacon>();
        for (Beacon beacon : heard) {
            if (region.contains(beacon)) {
                result.add(beacon);
            }
        }
        return result;
    }
}
