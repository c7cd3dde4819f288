/*
 * Runs the main screen: a five-page ViewPager kept in step with a TabLayout, a MoPub banner and an
 * interstitial ad. On create it compares the stored database version with BibleDefine.DB_VERSION.
 * If the stored version is older, it loads the Bible after a one-second delay, saves the new
 * version and broadcasts list refreshes through MessageHandlerManager. A weak-reference
 * MessageHandler stays registered for the activity's lifetime and turns SEARCH_ITEM_SELECTED into
 * a jump to the Bible tab. When AlarmHelper reports a running alarm, the alert screen is started
 * for a result, and a RESULT_OK return shows the preloaded interstitial.
 */
package tv.brirodex.bibleesv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;

import tv.brirodex.bibleesv.base.BaseFragment;
import tv.brirodex.bibleesv.base.CloseAdActivity;
import tv.brirodex.bibleesv.manager.BibleManager;
import tv.brirodex.bibleesv.manager.MessageHandlerManager;
import tv.brirodex.bibleesv.manager.TodayAlarmManager;
import tv.brirodex.bibleesv.manager.TodayReadingManager;
import tv.brirodex.bibleesv.manager.alarm.AlarmHelper;
import tv.brirodex.bibleesv.utility.MaPreference;
import tv.brirodex.bibleesv.view.alarm.AlarmAlertActivity;
import tv.brirodex.bibleesv.view.alarm.AlarmFragment;
import tv.brirodex.bibleesv.view.book.BookFragment;
import tv.brirodex.bibleesv.view.favorite.FavoriteFragment;
import tv.brirodex.bibleesv.view.search.SearchFragment;
import tv.brirodex.bibleesv.view.today.TodayFragment;

public class MainActivity extends CloseAdActivity {
    /**
     * These page positions must match both the order of the addTab calls in onCreate and the cases
     * in MainTabPagerAdapter.getItem.
     */
    private final int TAB_ALARM = 0;
    private final int TAB_TODAY = 1;
    private final int TAB_BIBLE = 2;
    private final int TAB_SEARCH = 3;
    private final int TAB_FAVORITE = 4;

    private Context mContext;
    private Activity mActivity;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private MoPubInterstitial mMoPubInterstitial;

    /**
     * The handler is built with the activity, registered in onCreate and removed in onDestroy.
     */
    private Handler mMessageHandler = new MessageHandler(this);
    private MoPubView mBannerView;

    /**
     * onActivityResult matches this code to recognise the alarm alert screen's result.
     */
    public static final int REQUEST_ALERT_ACTIVITY = 998;

    /**
     * Only SEARCH_ITEM_SELECTED does anything here: an animated switch to the Bible tab. Other
     * codes are ignored.
     */
    private void handleMessage(Message message) {
        switch (message.what) {
            case MessageHandlerManager.SEARCH_ITEM_SELECTED:
                mViewPager.setCurrentItem(TAB_BIBLE, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContext = this;
        mActivity = this;

        mBannerView = (MoPubView) findViewById(R.id.mopubView);
        mBannerView.setAdUnitId(DefineAdUnitId.BANNER_ADUNIT);
        mBannerView.loadAd();

        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mTabLayout.addTab(mTabLayout.newTab().setText("B-Alarm"));
        mTabLayout.addTab(mTabLayout.newTab().setText("TODAY"));
        mTabLayout.addTab(mTabLayout.newTab().setText("BIBLE"));
        mTabLayout.addTab(mTabLayout.newTab().setText("SEARCH"));
        mTabLayout.addTab(mTabLayout.newTab().setText("FAVORITE"));
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The page count is taken from the tab count, so the pager always has the same five pages
        // as the tab bar.
        final MainTabPagerAdapter mainTabPagerAdapter = new MainTabPagerAdapter(getSupportFragmentManager(), mTabLayout.getTabCount());
        mViewPager.setAdapter(mainTabPagerAdapter);
        // Swipes update the selected tab here, and the tab listener below moves the pager the
        // other way.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        // With five pages the furthest page is four positions away, so a limit of 5 keeps every
        // page alive instead of letting the adapter recreate fragments.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setCurrentItem(TAB_BIBLE);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        MessageHandlerManager.addHandler(mMessageHandler);

        // An extra value of 2 means the launch came from a notification and opens the Today tab;
        // -1 is the default when the extra is absent.
        if (getIntent() !=null && getIntent().getIntExtra("notification", -1) == 2) {
            mViewPager.setCurrentItem(TAB_TODAY);
        }

        // The stored version reads as 0 when it was never written, so a first launch (0 < 2)
        // always takes the loading path.
        if (MaPreference.getDBVersion(mContext, 0L) < BibleDefine.DB_VERSION) {
            showProgressDialog();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    BibleManager.loadBible(mContext, mActivity, new tv.brirodex.bibleesv.utility.Callback<Void>() {
                        @Override
                        public void onResponse(Void aVoid) {
                            // The version is saved only on success, so after an exception the next
                            // launch tries the load again.
                            MaPreference.setDBVersion(mContext, BibleDefine.DB_VERSION);
                            hideProgressDialog();

                            TodayReadingManager.getTodayReading();
                            // Empty broadcasts go to every registered handler. This activity only
                            // reacts to SEARCH_ITEM_SELECTED.
                            MessageHandlerManager.sendBroadcastEmpty(MessageHandlerManager.REFRESH_BOOK_LIST);
                            MessageHandlerManager.sendBroadcastEmpty(MessageHandlerManager.REFRESH_TODAY_LIST);
                            MessageHandlerManager.sendBroadcastEmpty(MessageHandlerManager.REFRESH_FAVORITE_LIST);
                        }

                        @Override
                        public void onException(int httpCode, Exception e) {
                            hideProgressDialog();
                        }
                    });
                }
            };

            // The Handler belongs to the thread running onCreate, so the load starts on that
            // thread about 1000 ms later.
            new Handler().postDelayed(runnable, 1000);
        } else {
            // No load is needed, so only REFRESH_TODAY_LIST is sent.
            TodayReadingManager.getTodayReading();
            MessageHandlerManager.sendBroadcastEmpty(MessageHandlerManager.REFRESH_TODAY_LIST);
        }

        // alarm 다시 등록
        TodayAlarmManager.resetAlarm(getApplicationContext());

        // Checked on every create, so an alarm that is already running reopens its alert screen.
        startAlertActivity();

        // The interstitial is loaded up front so it may already be ready when the alert screen
        // returns; its listener callbacks do nothing.
        mMoPubInterstitial = new MoPubInterstitial(this, DefineAdUnitId.ALARMOFF_INTERSTITIAL_UNIT_ID);
        mMoPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {

            }
        });

        mMoPubInterstitial.load();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the launch intent, so onResume reads the notification's extras.
        setIntent(intent);
        // The same running-alarm check runs again when the activity is brought back by a new
        // intent.
        startAlertActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This repeats the create-time check so that an intent delivered through onNewIntent also
        // opens the Today tab.
        if (getIntent() !=null && getIntent().getIntExtra("notification", -1) == 2) {
            mViewPager.setCurrentItem(TAB_TODAY);
        }
    }

    @Override
    protected void onDestroy() {
        // Any exception from these steps is printed and swallowed, and the steps after the one
        // that threw are skipped.
        try {
            super.onDestroy();
            MessageHandlerManager.removeHandler(mMessageHandler);

            mBannerView.destroy();

            destroyInterstitialAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALERT_ACTIVITY) {
            // Only a RESULT_OK return from the alert screen shows the interstitial; any other
            // result shows nothing.
            if (resultCode == RESULT_OK) {
                showInterstitialAds();
            }
        }
    }

    private void startAlertActivity() {
        if (AlarmHelper.getRunningAlarm() != null) {
            // SINGLE_TOP with CLEAR_TOP reuses an alert screen already on top of the stack rather
            // than stacking a second one.
            Intent intent = new Intent(this, AlarmAlertActivity.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            );

            startActivityForResult(intent, REQUEST_ALERT_ACTIVITY);

            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private void showInterstitialAds() {
        try {
            if (mMoPubInterstitial != null) {
                // Nothing is shown when the ad has not finished loading, and no retry follows.
                if (mMoPubInterstitial.isReady()) {
                    mMoPubInterstitial.show();
                }
            }
        } catch (Exception e) {}
    }

    private void destroyInterstitialAds() {
        if (mMoPubInterstitial != null) {
            mMoPubInterstitial.destroy();
            // Clearing the field makes later calls to showInterstitialAds skip the ad.
            mMoPubInterstitial = null;
        }
    }

    public class MainTabPagerAdapter extends FragmentStatePagerAdapter {
        private final int tabCount;

        public MainTabPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to 4 would return null, but getCount limits positions to the
            // tab count.
            BaseFragment fragment = null;
            switch (position) {
                case TAB_ALARM:
                    fragment = new AlarmFragment();
                    break;
                case TAB_TODAY:
                    fragment = new TodayFragment();
                    break;
                case TAB_BIBLE:
                    fragment = new BookFragment();
                    break;
                case TAB_SEARCH:
                    fragment = new SearchFragment();
                    break;
                case TAB_FAVORITE:
                    fragment = new FavoriteFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }

    /**
     * The handler is static and holds the activity only weakly, so queued messages do not keep a
     * destroyed activity alive; messages that arrive after the activity is collected are dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public MessageHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            MainActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(message);
            }
        }
    }
}
