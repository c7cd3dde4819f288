/*
 * Routes alarm broadcasts to AlarmService: the alarm action starts the ringing, the stop action
 * stops it, and any other non-empty action only re-registers the alarm.
 */
package tv.brirodex.bibleesv.manager.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION_ALARM = "bible.intent.action.ALARM";
	public static final String ACTION_STOP_ALARM = "bible.intent.action.STOP_ALARM";

	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				return;
			}

			// -1 when the extra is absent.
			long alarmId = intent.getLongExtra(AlarmHelper.EXTRA_ALARM_ID, -1L);

			// contains rather than equals, so any action string holding the alarm action as a
			// substring starts the alarm.
			if (intent.getAction().contains(ACTION_ALARM)) {
				AlarmService.startAlarm(context, alarmId);
			} else if (intent.getAction().contains(ACTION_STOP_ALARM)) {
				AlarmService.stopAlarm(context, alarmId);
			} else {
				AlarmService.registerAlarm(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
