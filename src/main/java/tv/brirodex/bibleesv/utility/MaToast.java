/*
 * Shows a message as a short-length Toast, in one call.
 */
package tv.brirodex.bibleesv.utility;

import android.content.Context;
import android.widget.Toast;

public class MaToast {
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
