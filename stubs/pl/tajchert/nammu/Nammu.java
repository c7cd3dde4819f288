// Stand-in for the Nammu permission helper: it hands permission results to requests made through
// Nammu. Nothing in the app asks through it, so the results are only logged.
package pl.tajchert.nammu;

import android.util.Log;

import java.util.Arrays;

public class Nammu {
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("Nammu", "Permission result " + requestCode + ": " + Arrays.toString(permissions)
                + " -> " + Arrays.toString(grantResults));
    }
}
