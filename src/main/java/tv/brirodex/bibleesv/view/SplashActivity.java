/*
 * Launch screen that shows its layout and at once forwards to MainActivity. It does this on first
 * creation and again when a new intent reaches an existing instance.
 */
package tv.brirodex.bibleesv.view;

import android.content.Intent;
import android.os.Bundle;

import tv.brirodex.bibleesv.MainActivity;
import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.base.BaseActivity;

public class SplashActivity extends BaseActivity {

    public static final int REQUEST_MAIN_ACTIVITY = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        startNextActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        startNextActivity();
    }

    private void startNextActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on the stack instead of stacking
        // another. finish removes the splash, so Back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_MAIN_ACTIVITY);
        finish();
    }
}
