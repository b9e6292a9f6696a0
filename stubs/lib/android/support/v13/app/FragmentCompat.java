// Stand-in for support-v13's FragmentCompat (support-v13 is not served on the package registry):
// asks for permissions on behalf of a platform Fragment.
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
