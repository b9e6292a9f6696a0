// Stands in for the device: does the host's part that Android does and Robolectric leaves out.
// It runs the services the app starts (as Android would), lets time pass for the app's timers,
// opens the activities the app starts, and takes screenshots of what shows.
package com.quaverix.rcog.device;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.HttpRequestService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    public final Application app = RuntimeEnvironment.getApplication();

    //points the app's server and media settings at the backend stand-in; the device's user grants the
    //permissions the app asks for
    public Host(String serverUrl) {
        // one process per app on a device: the local broadcast manager must belong to this app,
        // not to an app that an earlier test started in this JVM
        // (and so must the in-process Firebase tree of the stand-in, and the file provider's roots)
        try {
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            instance = com.google.firebase.database.FirebaseDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            instance = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            instance.setAccessible(true);
            ((java.util.Map<?, ?>) instance.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        app.getSharedPreferences(HttpRequestService.PREFS, Context.MODE_PRIVATE).edit()
                .putString(HttpRequestService.PREF_SERVER_URL, serverUrl)
                .putString(HttpRequestService.PREF_MEDIA_URL, serverUrl + "/").commit();
        try {
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    //runs every service the app has started, and delivers what they send, until nothing is left
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service == null) {
                pause(30);
                shadowOf(Looper.getMainLooper()).idle();
                if (shadowOf(app).peekNextStartedService() == null) {
                    return;
                }
                continue;
            }
            try {
                Class cls = Class.forName(service.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService(cls, service).create().handleIntent().destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    //lets the given time pass on the app's clock, then settles
    public void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    //opens the activity the app started last, as Android would; null if none was started
    @SuppressWarnings("unchecked")
    public Activity follow() {
        Intent started = null;
        // the newest comes first (several at once, as from a notification with a back stack: the top one)
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (started == null) {
                started = next;
            }
        }
        if (started == null || started.getComponent() == null) {
            return null;
        }
        try {
            return launch((Class<Activity>) Class.forName(started.getComponent().getClassName()), started);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    //from the launcher: the splash, then the login with the user's name and password, then the
    //tap on the event list's card at the given position; returns the event's hub
    public Activity openEvent(String user, String password, int position) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Activity screen;
        try {
            screen = launch(Class.forName(app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name)
                    .asSubclass(Activity.class), main);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        while (!screen.isFinishing()) {
            pass(1000);
        }
        screen = follow();
        ((EditText) screen.findViewById(R.id.edit_username)).setText(user);
        ((EditText) screen.findViewById(R.id.edit_password)).setText(password);
        screen.findViewById(R.id.button_login).performClick();
        settle();
        screen = follow();
        RecyclerView events = (RecyclerView) screen.findViewById(R.id.event_list_recycle_view);
        events.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        events.layout(0, 0, 1080, 1920);
        events.findViewHolderForAdapterPosition(position).itemView.performClick();
        return follow();
    }

    //taps the hub's drawer row with the given title; the page it opens is in the hub's container
    public void openDrawerItem(Activity hub, String title) {
        ListView drawer = (ListView) hub.findViewById(R.id.event_detail_drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (title.equals(((LocalVariable.drawerObj) drawer.getAdapter().getItem(i)).drawerTitle)) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no drawer row " + title);
    }

    public static void screenshot(Activity activity, File png) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    //the texts a person sees on the screen: shown texts, and the hints of empty fields
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() == 0 && view instanceof EditText ? textView.getHint() : textView.getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
