package tv.brirodex.bibleesv;

import android.app.Application;

import io.realm.Realm;
import tv.brirodex.bibleesv.manager.BibleManager;
import tv.brirodex.bibleesv.manager.SearchManager;
import tv.brirodex.bibleesv.manager.alarm.AlarmHelper;

/**
 * Readies the database and the static managers before any screen or receiver runs.
 */
public class BibleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Realm.init(this);
        BibleManager.init(this);
        SearchManager.init();
        AlarmHelper.init(this);
    }
}
