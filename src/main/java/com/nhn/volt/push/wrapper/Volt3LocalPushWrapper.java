package com.nhn.volt.push.wrapper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nhn.volt.push.Volt3PushConstant.Volt3PushModeCode;

import java.util.Calendar;

/**
 * Schedules and cancels a local push.
 * 
 */
public class Volt3LocalPushWrapper {

	/**
	 * Application context
	 */
	private Context context;

	/**
	 * The class which will receive the local push.
	 */
	private Class<?> receiver;

	/**
	 * Local push name.
	 */
	private String name;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Application context
	 * @param receiver
	 *            Class
	 * @param name
	 *            Push name
	 */
	public Volt3LocalPushWrapper(Context context, Class<?> receiver, String name) {
		this.context = context;
		this.receiver = receiver;
		this.name = name;
	}

	/**
	 * Returns alarm manager.
	 * 
	 * @return alarm manager.
	 */
	private AlarmManager getAlarmManager() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Interval by push mode
	 * 
	 * @param timeCode
	 *            Volt3PushModeCode
	 * @return Interval in milli-second.
	 */
	private long intervalByPushMode(int timeCode) {
		// Mode 0 and unknown codes give 0. schedule treats mode 0 as a one-shot alarm.
		long interval = 0;

		if (timeCode == Volt3PushModeCode.VOLT3_PUSH_REPEAT_SECOND.getModeCode()) {
			interval = 1000;
		}
		if (timeCode == Volt3PushModeCode.VOLT3_PUSH_REPEAT_MINUTE.getModeCode()) {
			interval = 1000 * 60;
		}
		if (timeCode == Volt3PushModeCode.VOLT3_PUSH_REPEAT_HOUR.getModeCode()) {
			interval = 1000 * 60 * 60;
		}
		if (timeCode == Volt3PushModeCode.VOLT3_PUSH_REPEAT_DAY.getModeCode()) {
			interval = 1000 * 60 * 60 * 24;
		}
		if (timeCode == Volt3PushModeCode.VOLT3_PUSH_REPEAT_WEEK.getModeCode()) {
			// Still fits in int: 604,800,000 ms is below 2^31.
			interval = 1000 * 60 * 60 * 24 * 7;
		}
		if (timeCode == Volt3PushModeCode.VOLT3_PUSH_REPEAT_MONTH.getModeCode()) {
			// Long arithmetic is required here: 31 days is 2,678,400,000 ms, past the int range. A
			// month is a fixed 31 days, and a year is a fixed 365 days.
			interval = 1000L * 60L * 60L * 24L * 31L;
		}
		if (timeCode == Volt3PushModeCode.VOLT3_PUSH_REPEAT_YEAR.getModeCode()) {
			interval = 1000L * 60L * 60L * 24L * 365L;
		}

		return interval;
	}

	/**
	 * Cancel the local push.
	 */
	public void cancel() {
		// This only matches a scheduled alarm if schedule was given the same name. The action and
		// request code 0 are compared; extras are not.
		Intent intent = new Intent(context, receiver).setAction(this.name);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		getAlarmManager().cancel(sender);
	}

	/**
	 * Returns the wrap name.
	 * 
	 * @return wrap name.
	 */
	public String getWrapName() {
		return this.name;
	}

	/**
	 * Schedule the local push.
	 * 
	 * @param time
	 *            Date time
	 * @param mode
	 *            Volt3PushModeCode
	 * @param name
	 *            Push name
	 * @param jsonData
	 *            Data for the local push; not used.
	 */
	public void schedule(long time, int mode, String name, String jsonData) {

		long nTimeSleep = intervalByPushMode(mode);

		Intent intent = new Intent(context, receiver).setAction(name).putExtra("name", name);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// An equal intent reuses the same PendingIntent, so rescheduling a name replaces its
		// earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

		// 반복 주기가 없으면 한번만 전송
		if (mode == 0) {
			Calendar calendar = Calendar.getInstance();
			// For a one-shot alarm, time is epoch seconds.
			calendar.setTimeInMillis(time * 1000);
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		} else {
			Calendar calendar = Calendar.getInstance();
			// For a repeating alarm, time is seconds since local midnight. Example: 30600 gives
			// hour 8 and minute 30, so 08:30:00.
			int hour = (int) time / 3600;
			int minute = (int) (time - hour * 60 * 60) / 60;

			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, (int) (time - hour * 60 * 60 - minute * 60));
			// The first trigger is one interval after today's target time. Daily mode at 08:30
			// therefore first fires tomorrow at 08:30.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + nTimeSleep, nTimeSleep,
					sender);
		}
	}
}
