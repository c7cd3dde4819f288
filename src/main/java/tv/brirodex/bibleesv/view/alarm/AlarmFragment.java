/*
 * Shows and edits one alarm: its time, the weekdays it repeats on, and whether it is on.
 * onCreateView binds the views, picks one of two background images at random, and wires one
 * listener per control. Each listener writes the new value both to MaPreference and to the shared
 * object from AlarmHelper.getAlarmObject(), refreshes the affected view, then calls
 * AlarmHelper.registerAlarm() so the schedule follows the change. The time label and the switch
 * are drawn from that shared object, while the day labels are drawn from preferences, so every
 * listener updates both stores. A Handler that holds the fragment weakly stays registered with
 * MessageHandlerManager for the fragment's life, but it acts on no message.
 */
package tv.brirodex.bibleesv.view.alarm;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.github.angads25.toggle.LabeledSwitch;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;
import com.philliphsu.bottomsheetpickers.time.grid.GridTimePickerDialog;

import java.lang.ref.WeakReference;
import java.util.Random;

import tv.brirodex.bibleesv.MainActivity;
import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.base.BaseFragment;
import tv.brirodex.bibleesv.manager.MessageHandlerManager;
import tv.brirodex.bibleesv.manager.alarm.AlarmHelper;
import tv.brirodex.bibleesv.utility.MaPreference;

public class AlarmFragment extends BaseFragment {

    /**
     * Tapping this area opens the time picker once its ripple animation finishes.
     */
    private RippleView mTimeLayout = null;
    /**
     * Only setAlarmTime fills these two labels: the 12-hour time here, and "am" or "pm" in
     * mAmpmTextView.
     */
    private TextView mTimeTextView = null;
    private TextView mAmpmTextView = null;
    private ImageView mBackgroundImageView = null;

    /**
     * One label per weekday. Tapping a label toggles that day. An on day is drawn bold in white
     * and an off day in normal weight in color_80ffffff.
     */
    private TextView mMondayTextView = null;
    private TextView mTuesdayTextView = null;
    private TextView mWednesdayTextView = null;
    private TextView mThursdayTextView = null;
    private TextView mFridayTextView = null;
    private TextView mSaturdayTextView = null;
    private TextView mSundayTextView = null;

    /**
     * Shows and sets whether the alarm is enabled; the state is stored under KEY_B_ALARM_ON.
     */
    private LabeledSwitch mAlarmSwitch = null;
    /**
     * Captured in onCreateView for setWeekOnOff, while the listeners call getContext() directly.
     */
    private Context mContext;

    /**
     * The handler is registered with MessageHandlerManager in the constructor, so it exists as
     * soon as the fragment is created and before any view exists. onDestroy removes it.
     */
    final Handler mMessageHandler = new MessageHandler(this);

    public AlarmFragment() {
        MessageHandlerManager.addHandler(mMessageHandler);
    }

    /**
     * Every message falls to the default branch and is ignored.
     */
    private void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;
        }
    }

    /**
     * Reaches the fragment only through a WeakReference, so a registered handler does not by
     * itself keep the fragment reachable. Messages that arrive after the fragment has been
     * collected are dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<AlarmFragment> mFragment;

        public MessageHandler(AlarmFragment fragment) {
            mFragment = new WeakReference<AlarmFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AlarmFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        // Stored before setWeekOnOff runs at the end of this method, because that method reads
        // preferences through it.
        mContext = getContext();

        mTimeLayout = (RippleView) view.findViewById(R.id.timeLayout);
        mTimeTextView = (TextView) view.findViewById(R.id.timeTextView);
        mAmpmTextView = (TextView) view.findViewById(R.id.ampmTextView);
        mBackgroundImageView = (ImageView) view.findViewById(R.id.backgroundImageView);

        // nextInt(2) returns 0 or 1, so each background is chosen about half the time, anew on
        // every view creation.
        int newRandom = new Random().nextInt(2);
        if (newRandom == 0) {
            mBackgroundImageView.setImageResource(R.mipmap.alarm_bg);
        } else {
            mBackgroundImageView.setImageResource(R.mipmap.alarm_bg1);
        }

        mMondayTextView = (TextView) view.findViewById(R.id.mondayTextView);
        mTuesdayTextView = (TextView) view.findViewById(R.id.tuesdayTextView);
        mWednesdayTextView = (TextView) view.findViewById(R.id.wednesdayTextView);
        mThursdayTextView = (TextView) view.findViewById(R.id.thursdayTextView);
        mFridayTextView = (TextView) view.findViewById(R.id.fridayTextView);
        mSaturdayTextView = (TextView) view.findViewById(R.id.saturdayTextView);
        mSundayTextView = (TextView) view.findViewById(R.id.sundayTextView);

        mAlarmSwitch = (LabeledSwitch) view.findViewById(R.id.alarmSwitch);

        mTimeLayout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The picker starts from the saved time, or from 7:00 when nothing has been saved,
                // since 7 and 0 are the defaults passed here.
                int hour = MaPreference.getPreferences(getContext(), MaPreference.KEY_B_ALARM_TIME_HOUR, 7);
                int minute = MaPreference.getPreferences(getContext(), MaPreference.KEY_B_ALARM_TIME_MINUTE, 0);

                // The cast to MainActivity requires the fragment to be hosted by that activity,
                // whose support fragment manager shows the bottom-sheet picker.
                new GridTimePickerDialog.Builder(
                        new BottomSheetTimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute) {
                                // The chosen time is saved and copied into the shared alarm object
                                // before setAlarmTime reads that object and registerAlarm
                                // reschedules. Reversing these steps would display and register
                                // the previous time.
                                MaPreference.setPreferences(getContext(), MaPreference.KEY_B_ALARM_TIME_HOUR, hourOfDay);
                                MaPreference.setPreferences(getContext(), MaPreference.KEY_B_ALARM_TIME_MINUTE, minute);

                                AlarmHelper.getAlarmObject().setHour(hourOfDay);
                                AlarmHelper.getAlarmObject().setMinutes(minute);

                                setAlarmTime();
                                AlarmHelper.registerAlarm();
                            }
                        },
                        hour,
                        minute,
                        false)
                        .setThemeDark(true)
                        .build()
                        .show(((MainActivity)getContext()).getSupportFragmentManager(), "GridTimePickerDialog");
            }
        });

        // Every weekday listener reads the current flag from the shared alarm object, saves the
        // negated value under that day's preference key, sets it on the object, restyles the
        // label, and re-registers. Because the tap reads the object but the initial labels come
        // from preferences, the two must agree for the label and the schedule to flip together.
        mMondayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOn = AlarmHelper.getAlarmObject().isMonday();
                MaPreference.setPreferences(getContext(), MaPreference.KEY_B_ALARM_IS_MONDAY, !isOn);
                AlarmHelper.getAlarmObject().setMonday(!isOn);
                setTextOnOff(mMondayTextView, !isOn);
                AlarmHelper.registerAlarm();
            }
        });

        mTuesdayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOn = AlarmHelper.getAlarmObject().isTuesday();
                MaPreference.setPreferences(getContext(), MaPreference.KEY_B_ALARM_IS_TUESDAY, !isOn);
                AlarmHelper.getAlarmObject().setTuesday(!isOn);
                setTextOnOff(mTuesdayTextView, !isOn);
                AlarmHelper.registerAlarm();
            }
        });

        mWednesdayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOn = AlarmHelper.getAlarmObject().isWednesday();
                MaPreference.setPreferences(getContext(), MaPreference.KEY_B_ALARM_IS_WEDNESDAY, !isOn);
                AlarmHelper.getAlarmObject().setWednesday(!isOn);
                setTextOnOff(mWednesdayTextView, !isOn);
                AlarmHelper.registerAlarm();
            }
        });

        mThursdayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOn = AlarmHelper.getAlarmObject().isThursday();
                MaPreference.setPreferences(getContext(), MaPreference.KEY_B_ALARM_IS_THURSDAY, !isOn);
                AlarmHelper.getAlarmObject().setThursday(!isOn);
                setTextOnOff(mThursdayTextView, !isOn);
                AlarmHelper.registerAlarm();
            }
        });

        mFridayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOn = AlarmHelper.getAlarmObject().isFriday();
                MaPreference.setPreferences(getContext(), MaPreference.KEY_B_ALARM_IS_FRIDAY, !isOn);
                AlarmHelper.getAlarmObject().setFriday(!isOn);
                setTextOnOff(mFridayTextView, !isOn);
                AlarmHelper.registerAlarm();
            }
        });

        mSaturdayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOn = AlarmHelper.getAlarmObject().isSaturday();
                MaPreference.setPreferences(getContext(), MaPreference.KEY_B_ALARM_IS_SATURDAY, !isOn);
                AlarmHelper.getAlarmObject().setSaturday(!isOn);
                setTextOnOff(mSaturdayTextView, !isOn);
                AlarmHelper.registerAlarm();
            }
        });

        mSundayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOn = AlarmHelper.getAlarmObject().isSunday();
                MaPreference.setPreferences(getContext(), MaPreference.KEY_B_ALARM_IS_SUNDAY, !isOn);
                AlarmHelper.getAlarmObject().setSunday(!isOn);
                setTextOnOff(mSundayTextView, !isOn);
                AlarmHelper.registerAlarm();
            }
        });

        // _isOn is the switch's new state. Both branches store it in KEY_B_ALARM_ON and in the
        // alarm object and set the switch to match. registerAlarm runs after either branch, so
        // turning the alarm off also goes through registration.
        mAlarmSwitch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(LabeledSwitch _labeledSwitch, boolean _isOn) {
                if (_isOn) {
                    MaPreference.setPreferences(getContext(), MaPreference.KEY_B_ALARM_ON, true);
                    AlarmHelper.getAlarmObject().setEnabled(true);
                    setAlarmOnOffButton(true);
                } else {
                    MaPreference.setPreferences(getContext(), MaPreference.KEY_B_ALARM_ON, false);
                    AlarmHelper.getAlarmObject().setEnabled(false);
                    setAlarmOnOffButton(false);
                }
                AlarmHelper.registerAlarm();
            }
        });

        // These calls run after every findViewById because each one writes to the views. Day
        // labels come from preferences, and the time and the switch come from the shared alarm
        // object.
        setWeekOnOff();
        setAlarmTime();
        setAlarmOnOffButton(AlarmHelper.getAlarmObject().isEnabled());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageHandlerManager.removeHandler(mMessageHandler);
    }

    /**
     * Reads each day's flag with a default of true, so every day appears on until the user changes
     * it, then styles all seven labels.
     */
    private void setWeekOnOff() {
        boolean isOnMonday = MaPreference.getPreferences(mContext, MaPreference.KEY_B_ALARM_IS_MONDAY, true);
        boolean isOnTuesday = MaPreference.getPreferences(mContext, MaPreference.KEY_B_ALARM_IS_TUESDAY, true);
        boolean isOnWednesday = MaPreference.getPreferences(mContext, MaPreference.KEY_B_ALARM_IS_WEDNESDAY, true);
        boolean isOnThursday = MaPreference.getPreferences(mContext, MaPreference.KEY_B_ALARM_IS_THURSDAY, true);
        boolean isOnFriday = MaPreference.getPreferences(mContext, MaPreference.KEY_B_ALARM_IS_FRIDAY, true);
        boolean isOnSaturday = MaPreference.getPreferences(mContext, MaPreference.KEY_B_ALARM_IS_SATURDAY, true);
        boolean isOnSunday = MaPreference.getPreferences(mContext, MaPreference.KEY_B_ALARM_IS_SUNDAY, true);

        setTextOnOff(mMondayTextView, isOnMonday);
        setTextOnOff(mTuesdayTextView, isOnTuesday);
        setTextOnOff(mWednesdayTextView, isOnWednesday);
        setTextOnOff(mThursdayTextView, isOnThursday);
        setTextOnOff(mFridayTextView, isOnFriday);
        setTextOnOff(mSaturdayTextView, isOnSaturday);
        setTextOnOff(mSundayTextView, isOnSunday);
    }

    /**
     * Converts the alarm object's 24-hour time into 12-hour text. For example, 13:05 gives "1:05"
     * pm, 0:30 gives "12:30" am, 12:00 gives "12:00" pm, and 9:45 stays "9:45" am. Minutes below
     * 10 get a leading zero; the hour never does.
     */
    private void setAlarmTime() {
        int hour = AlarmHelper.getAlarmObject().getHour();
        int minute = AlarmHelper.getAlarmObject().getMinutes();

        String amPm = "am";
        if (hour > 12) {
            hour -= 12;
            amPm = "pm";
        } else if (hour == 0) {
            hour += 12;
        } else if (hour == 12) {
            amPm = "pm";
        }

        String strMinute = (minute < 10)? "0" + minute : String.valueOf(minute);
        String strTime = hour + ":" + strMinute;

        mTimeTextView.setText(strTime);
        mAmpmTextView.setText(amPm);
    }

    /**
     * Sets the switch to the given state; the two branches differ only in the value they pass.
     */
    private void setAlarmOnOffButton(boolean isOn) {
        if (isOn) {
            mAlarmSwitch.setOn(true);
        } else {
            mAlarmSwitch.setOn(false);
        }
    }

    /**
     * A null label is ignored. The current typeface is passed back in so that only the bold or
     * normal style changes. getContext() supplies the colours, so this needs the fragment to be
     * attached.
     */
    private void setTextOnOff(TextView _textView, boolean _isOn) {
        if (_textView == null) return;

        if (_isOn) {
            _textView.setTypeface(_textView.getTypeface(), Typeface.BOLD);
            _textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            _textView.setTypeface(_textView.getTypeface(), Typeface.NORMAL);
            _textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_80ffffff));
        }
    }
}
