/*
 * Settings screen for the daily reading alarm, the yearly schedule, text-to-speech and verse text
 * size, all stored through MaPreference. The alarm switch and the time picker write preferences
 * and then reschedule through TodayAlarmManager. A newly picked time is not shown directly. It is
 * announced with a CHANGE_ALARM_TIME broadcast that comes back through the registered handler,
 * which redraws the label and reschedules. The year row and the text-size row share one list
 * dialog, whose click handler branches on a select type. The handler is registered in onCreate and
 * removed in onDestroy.
 */
package tv.brirodex.bibleesv.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;
import com.philliphsu.bottomsheetpickers.time.grid.GridTimePickerDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import tv.brirodex.bibleesv.BibleDefine;
import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.base.BaseActivity;
import tv.brirodex.bibleesv.base.SelectListAdapter;
import tv.brirodex.bibleesv.manager.MessageHandlerManager;
import tv.brirodex.bibleesv.manager.TodayAlarmManager;
import tv.brirodex.bibleesv.utility.MaPreference;
import tv.brirodex.bibleesv.utility.MaToast;

public class SettingActivity extends BaseActivity {

    /**
     * Both fields hold this activity. mContext is cast back to SettingActivity when the time
     * picker needs the support fragment manager.
     */
    private Activity mActivity;
    private Context mContext;

    private RippleView mTimeRippleView;
    private RippleView mScheduleRippleView;
    private RippleView mTTSRippleView;
    private RippleView mTextSizeRippleView;

    private TextView mAlarmTextView;
    private Switch mAlarmSwitch;
    private TextView mTimeTextView;
    private TextView mTextSizeTextView;

    /**
     * Registered with MessageHandlerManager in onCreate so that broadcasts reach this screen, and
     * unregistered in onDestroy so that they stop arriving once it is gone.
     */
    final Handler   mMessageHandler = new MessageHandler(this);
    /**
     * The class is static and keeps only a weak reference, so a queued message does not keep a
     * destroyed activity alive. Messages that arrive after the activity has been collected are
     * dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<SettingActivity> mActivity;
        public MessageHandler(SettingActivity activity) {
            mActivity = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingActivity activity = mActivity.get();
            if(activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Only CHANGE_ALARM_TIME is handled here; it is the broadcast sent after a new alarm time is
     * picked. The label is redrawn from the saved preferences and then the alarm is rescheduled.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            // alarm time changed
            case MessageHandlerManager.CHANGE_ALARM_TIME:
                setAlarmTime();
                TodayAlarmManager.resetAlarm(getApplicationContext());
                break;
        }
    }

    /**
     * Holds the dialog currently shown by showSelectDialog. A valid item tap dismisses it and
     * clears this field. The cancel button dismisses the dialog without clearing the field.
     */
    private DialogInterface mDialogInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        mActivity = this;
        mContext = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Setting");

        MessageHandlerManager.addHandler(mMessageHandler);

        mAlarmTextView = (TextView)findViewById(R.id.alarmTextView);
        mAlarmSwitch = (Switch)findViewById(R.id.alarmSwitch);
        mTimeRippleView = (RippleView)findViewById(R.id.timeRippleView);
        mScheduleRippleView = (RippleView)findViewById(R.id.scheduleRippleView);
        mTimeTextView = (TextView)findViewById(R.id.timeTextView);
        mTTSRippleView = (RippleView)findViewById(R.id.ttsRippleView);
        mTextSizeRippleView = (RippleView)findViewById(R.id.textSizeRippleView);
        mTextSizeTextView = (TextView)findViewById(R.id.textSizeTextView);

        // The listener is attached before the initial setAlarmInfo call at the end of onCreate. If
        // the stored state differs from the layout's checked state, the listener runs once during
        // onCreate, writes the same value back and reschedules.
        mAlarmSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Calling setChecked with the value the switch already holds does not fire the
                // listener again, so this call does not recurse.
                setAlarmInfo(isChecked);

                // The new on/off state is stored before resetAlarm runs, so the rescheduling
                // happens after the store.
                MaPreference.setPreferences(mContext, MaPreference.KEY_ALARM_ON, isChecked);
                TodayAlarmManager.resetAlarm(getApplicationContext());
            }
        });

        mTimeRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The picker opens at the stored time, or at 21:00 when nothing is stored, which
                // matches the defaults in setAlarmTime.
                int currentHour = MaPreference.getPreferences(mContext, MaPreference.KEY_ALARM_TIME_HOUR, 21);
                int currentMinute = MaPreference.getPreferences(mContext, MaPreference.KEY_ALARM_TIME_MINUTE, 0);
                GridTimePickerDialog gridTimePickerDialog = new GridTimePickerDialog.Builder(
                        new BottomSheetTimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(ViewGroup viewGroup, int hour, int minute) {
                                MaPreference.setPreferences(mContext, MaPreference.KEY_ALARM_TIME_HOUR, hour);
                                MaPreference.setPreferences(mContext, MaPreference.KEY_ALARM_TIME_MINUTE, minute);

                                // The label is not set here. The broadcast returns through
                                // mMessageHandler, whose handleMessage redraws the label and
                                // reschedules the alarm.
                                MessageHandlerManager.sendBroadcastEmpty(MessageHandlerManager.CHANGE_ALARM_TIME);
                            }
                        },
                        currentHour,
                        currentMinute,
                        false
                ).setThemeDark(true).build();

                gridTimePickerDialog.show(((SettingActivity)mContext).getSupportFragmentManager(), "GridTimePickerDialog");
            }
        });

        mScheduleRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Offers every year from 2018 up to the current one and preselects the current
                // year. In 2020 the list is 2018, 2019, 2020. A device clock set before 2018 gives
                // an empty list.
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);

                ArrayList<String> yearsArray = new ArrayList<>();
                for(int i = 2018 ; i <= currentYear ; i ++) {
                    yearsArray.add(Integer.toString(i));
                }

                showSelectDialog(yearsArray, Integer.toString(currentYear), BibleDefine.SELECT_TYPE_YEAR);
            }
        });

        mTTSRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // If no activity handles the system text-to-speech settings action, startActivity
                // throws ActivityNotFoundException. That is caught here and reported with a toast.
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.android.settings.TTS_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }catch(Exception e) {
                    MaToast.show(getApplicationContext(), "Cannot open the setting view.");
                }
            }
        });

        mTextSizeRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Twelve sizes from 10 to 32 in steps of 2. The stored size, 18 by default, is
                // preselected, which is index 4.
                String[] textSizes = { "10", "12", "14", "16", "18", "20", "22", "24", "26", "28", "30", "32"};
                ArrayList<String> textSizeArray = new ArrayList<>();
                Collections.addAll(textSizeArray, textSizes);

                int textSize = MaPreference.getPreferences(mContext, MaPreference.KEY_FONT_SIZE, 18);
                showSelectDialog(textSizeArray, Integer.toString(textSize), BibleDefine.SELECT_TYPE_TEXT_SIZE);
            }
        });

        // When no preference exists yet, the alarm defaults to on and the text size to 18.
        boolean alarmOn = MaPreference.getPreferences(this, MaPreference.KEY_ALARM_ON, true);
        int selectedTextSize = MaPreference.getPreferences(this, MaPreference.KEY_FONT_SIZE, 18);
        setAlarmInfo(alarmOn);
        setAlarmTime();

        mTextSizeTextView.setText(Integer.toString(selectedTextSize));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageHandlerManager.removeHandler(mMessageHandler);
    }

    /**
     * Builds a dialog holding a single list of plain strings and scrolls to the entry equal to
     * selected; selectType decides what a tap does. The match is a string comparison. A stored
     * size not in the list therefore falls back to index 0, and so does a year outside the list.
     */
    private void showSelectDialog(final ArrayList<String> list, final String selected, final int selectType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final ListView                  listView = new ListView(mContext);
        LinearLayout container = new LinearLayout(mContext);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(listView);
        builder.setView(container);

        SelectListAdapter selectListAdapter = new SelectListAdapter(mActivity, list);
        listView.setAdapter(selectListAdapter);
        int selectedIndex = 0;
        for(int i = 0 ; i < list.size() ; i ++) {
            String text = list.get(i);
            if(selected.equals(text)) {
                selectedIndex =  i;
                break;
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The size is saved under "fontSize", the label is updated, and CHANGE_FONT_LIST
                // tells other registered screens to reload it.
                if(selectType == BibleDefine.SELECT_TYPE_TEXT_SIZE) {
                    String selected = list.get(i);
                    if(selected == null || selected.length() == 0) return;
                    int selectedTextSize = Integer.parseInt(selected);
                    MaPreference.setPreferences(mContext, MaPreference.KEY_FONT_SIZE, selectedTextSize);
                    mTextSizeTextView.setText(Integer.toString(selectedTextSize));
                    // font size changed
                    MessageHandlerManager.sendBroadcastEmpty(MessageHandlerManager.CHANGE_FONT_LIST);
                } else if(selectType == BibleDefine.SELECT_TYPE_YEAR) {
                    String selected = list.get(i);
                    if(selected == null || selected.length() == 0) return;
                    int selectedYear = Integer.parseInt(selected);

                    Intent intent = new Intent(mContext, ScheduleActivity.class);
                    intent.putExtra("year", selectedYear);
                    startActivity(intent);
                }

                // Reached only after a valid tap in either branch. An empty entry returns early
                // and leaves the dialog open.
                if(mDialogInterface != null) {
                    mDialogInterface.dismiss();
                    mDialogInterface = null;
                }
            }
        });

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // show() returns the dialog, which is kept so that an item tap can close it.
        mDialogInterface = builder.show();
        listView.setSelection(selectedIndex);
    }

    /**
     * Keeps the switch, the label colour and the time row in step. When the alarm is on, the label
     * uses the darker colour and the time row is visible. When it is off, the label is greyed and
     * the time row is hidden.
     */
    private void setAlarmInfo(boolean isChecked) {
        mAlarmSwitch.setChecked(isChecked);
        if(isChecked) {
            mAlarmTextView.setTextColor(ContextCompat.getColor(this, R.color.color_8b8783));
            mTimeRippleView.setVisibility(View.VISIBLE);
        } else {
            mAlarmTextView.setTextColor(ContextCompat.getColor(this, R.color.color_cccccc));
            mTimeRippleView.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the stored 24-hour time as a 12-hour string with the AM/PM marker first. For
     * example, 21:05 becomes "PM 9:05", 0:30 becomes "AM 12:30", 12:00 becomes "PM 12:00", and
     * 9:00 stays "AM 9:00".
     */
    private void setAlarmTime() {
        int hour = MaPreference.getPreferences(this, MaPreference.KEY_ALARM_TIME_HOUR, 21);
        int minute = MaPreference.getPreferences(this, MaPreference.KEY_ALARM_TIME_MINUTE, 0);

        String amPm = "";
        if(hour > 12) {
            amPm = "PM";
            hour = hour - 12;
        } else {
            if (hour == 0) {
                amPm = "AM";
                hour = hour + 12;
            } else {
                if (hour == 12) {
                    amPm = "PM";
                } else {
                    amPm = "AM";
                }
            }
        }

        String minuteString = "";
        // Pads single-digit minutes, so a minute of 7 shows as "07".
        if(minute < 10) minuteString = "0" + minute;
        else minuteString = String.valueOf(minute);
        String timeString = amPm + " " + hour + ":" + minuteString;
        mTimeTextView.setText(timeString);
    }
}
