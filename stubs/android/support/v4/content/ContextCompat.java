// Stand-in for the Android support library ContextCompat (not served by any registry): delegates to the framework.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * Same as {@link Context#checkSelfPermission(String)}: PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int checkSelfPermission(Context context, String permission) {
        // This needs API 23 and passes null on. The library also works on older releases and
        // rejects a null permission.
        return context.checkSelfPermission(permission);
    }
}
