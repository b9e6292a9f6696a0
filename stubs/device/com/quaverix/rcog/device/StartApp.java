// The start command (see README): stands in for a device. It starts the backend stand-in, points
// the app at it, launches the manifest's launcher activity under Robolectric, does the host's part
// (runs the services the app starts, lets the splash timer run), then writes a screenshot of the
// screen that shows to target/start.png and prints the activity's name and its visible texts.
package com.quaverix.rcog.device;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.quaverix.rcog.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        try {
            Host host = new Host(backend.url());
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.app.getPackageName());
            List<ResolveInfo> launchers = host.app.getPackageManager().queryIntentActivities(main, 0);
            Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
            Activity screen = host.launch(launcher, main);
            Host.screenshot(screen, new File("target/start-splash.png"));
            System.out.println("Launched " + screen.getClass().getName());
            for (int i = 0; i < 20 && screen.isFinishing() == false; i++) {
                host.pass(1000);
            }
            Activity next = host.follow();
            if (next != null) {
                screen = next;
            }
            Host.screenshot(screen, new File("target/start.png"));
            System.out.println("Showing " + screen.getClass().getName() + " (screenshot target/start.png)");
            for (String text : Host.visibleTexts(screen.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        } finally {
            backend.stop();
        }
    }
}
