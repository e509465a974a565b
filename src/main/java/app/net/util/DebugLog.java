/*
 * Writes error messages to the Android log under the tag "OkHttp" only while enabled is true, and
 * it starts false.
 */
package app.net.util;

import android.util.Log;

public class DebugLog {
    private static boolean enabled = false;

    public static void logError(String msg){
        if (enabled){
            Log.e("OkHttp",msg);
        }
    }
}
