// Stand-in for the Android support library ActivityCompat (not served by any registry): delegates to the framework.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /**
     * Same as {@link Activity#requestPermissions(String[], int)}; the answer arrives in the
     * activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Calls the framework method directly, so this needs API 23. The library instead reports
        // results without prompting on older releases.
        activity.requestPermissions(permissions, requestCode);
    }
}
