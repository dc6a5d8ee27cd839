// Stand-in for the support library's ContextCompat (served only as an AAR): the permission check
// the app makes, handed on to the platform.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23; the library's check also works on older platforms.
        return context.checkSelfPermission(permission);
    }
}
