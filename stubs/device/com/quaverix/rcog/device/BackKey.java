// Stands in for the device's back handling: Robolectric's Activity.onBackPressed only finishes the
// activity, while Android first pops the activity's fragment back stack. A test that lets the app
// press back itself (getActivity().onBackPressed()) names this shadow in its @Config(shadows = ...).
package com.quaverix.rcog.device;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class BackKey extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        if (activity.getFragmentManager().isStateSaved() || !activity.getFragmentManager().popBackStackImmediate()) {
            activity.finish();
        }
    }
}
