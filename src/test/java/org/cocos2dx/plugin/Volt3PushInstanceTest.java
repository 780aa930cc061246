/*
 * Covers the push plugin's two halves: remote push registration against the push server, and local
 * notifications scheduled as alarms. launch() gives each test a new process and plugin. Remote
 * registration needs a certified core (startCore) because tokens are stored per host and auid. The
 * local tests find each alarm by the "name" extra of its saved intent. Because the shadow alarm
 * manager only records broadcasts, the tests fire alarms and run Volt3LocalPushReceiver by hand,
 * then inspect notifications or dialogs.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import com.nhn.volt.api.impl.VoltCoreImpl;
import com.nhn.volt.push.util.Volt3PushUtil;
import com.nhn.volt.push.wrapper.Volt3LocalPushReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Device;
import standin.NativeGame;
import standin.VoltPushServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Volt3PushInstanceTest {
	/**
	 * One day in milliseconds, 86,400,000.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private Activity activity;
	private Volt3PushInstance push;

	@Before
	public void launch() throws Exception {
		Device.prepare();
		activity = Device.launch();
		push = (Volt3PushInstance) NativeGame.plugin("org.cocos2dx.plugin.Volt3PushInstance");
	}

	/** Starts the core as the game does and returns the account's auid. */
	private String startCore() throws Exception {
		Volt3CoreInstance core = (Volt3CoreInstance) NativeGame.plugin("org.cocos2dx.plugin.Volt3CoreInstance");
		core.loadVolt3CoreGameEnv("volt3_env.json");
		core.startVolt3Core();
		assertEquals(1L, NativeGame.await("nativeOnCertificationResult", 10000).arg(1));
		return VoltCoreImpl.getInstance(activity).getAuidValue();
	}

	/** Enables remote push and returns what the native side got, on the GL thread. */
	private Object enableRemote() throws Exception {
		NativeGame.clear();
		push.enabelRemoteNotification();
		NativeGame.Call call = NativeGame.await("nativeOnRemotePushResult", 10000);
		assertEquals("GLThread", call.thread);
		return call.arg(1);
	}

	private List<String> tokens(String host, String auid) {
		// Tokens are kept per host, then per auid. A host with no entry throws a
		// NullPointerException here.
		return VoltPushServer.tokens.get(host).get(auid);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	/** The scheduled alarm of the push of that name, or null. */
	private ScheduledAlarm alarm(String name) {
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			// Alarms are matched by the "name" extra inside their PendingIntent, the name given at
			// registration.
			if (name.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("name"))) {
				return alarm;
			}
		}
		return null;
	}

	/** Fires the alarm and delivers its broadcast to the receiver it names. */
	private void fire(ScheduledAlarm alarm) throws Exception {
		alarms().fireAlarm(alarm);
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		// Firing only records a broadcast, so the last recorded one is the broadcast just fired,
		// and it is handed to the receiver directly.
		deliver(sent.get(sent.size() - 1));
	}

	private void deliver(Intent intent) throws Exception {
		assertEquals(Volt3LocalPushReceiver.class.getName(), intent.getComponent().getClassName());
		new Volt3LocalPushReceiver().onReceive(activity.getApplication(), intent);
		// idle() runs anything the receiver posted to the main thread, such as a dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the notifications shown. */
	private Set<String> shown() {
		Set<String> texts = new HashSet<String>();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			// The texts are collected into a set, so order does not matter and duplicates
			// collapse.
			texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
		}
		return texts;
	}

	private static Set<String> set(String... texts) {
		return new HashSet<String>(Arrays.asList(texts));
	}

	@Test
	public void loadVolt3PushGameEnv() throws Exception {
		String auid = startCore();
		push.loadVolt3PushGameEnv("missing.json");
		push.loadVolt3PushGameEnv("volt3_env.json");
		assertEquals(1L, enableRemote());
		// After the good settings load, the token is registered with the host from volt3_env.json.
		assertEquals(1, tokens("api.volt.example", auid).size());
	}

	@Test
	public void enabelRemoteNotification() throws Exception {
		String auid = startCore();
		push.startInitVolt3Push();
		assertEquals(1L, enableRemote());
		String id = new Volt3PushUtil(activity).getRegistrationId();
		// The token is the registration id the push utility stored.
		assertEquals(Arrays.asList(id), tokens("push-server.example", auid));
		assertEquals(1L, enableRemote());
		// Enabling again must not register the same id a second time.
		assertEquals(Arrays.asList(id), tokens("push-server.example", auid));
		shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
		// Without the Google Play services package, enabling fails with 0.
		assertEquals(0L, enableRemote());
	}

	@Test
	public void disableRemoteNotification() throws Exception {
		startCore();
		push.startInitVolt3Push();
		assertEquals(1L, enableRemote());
		assertTrue(new Volt3PushUtil(activity).getRemotePushStatus());
		push.disableRemoteNotification();
		assertEquals(false, new Volt3PushUtil(activity).getRemotePushStatus());
	}

	@Test
	public void registerLocalNotification() throws Exception {
		// The time is rounded down to a whole second and set one hour ahead, so the alarm time can
		// be compared exactly.
		long at = System.currentTimeMillis() / 1000 * 1000 + 3600 * 1000;
		push.registerLocalNotificationNow("now", "Come back!");
		push.registerLocalNotificationAt(at, "later", "An hour has passed");
		// 8 × 3600 + 30 × 60 = 30600 seconds, which is 08:30. Mode 4 repeats daily, as the table
		// in repeatModeGivesInterval shows.
		push.registerLocalNotificationRepeat(8 * 3600 + 30 * 60, 4, "daily", "Daily bonus");
		assertTrue(alarm("now").triggerAtTime <= System.currentTimeMillis());
		assertEquals(at, alarm("later").triggerAtTime);
		ScheduledAlarm daily = alarm("daily");
		assertEquals(DAY, daily.interval);
		// Seconds since local midnight; the first one is a day after today's 08:30.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 8);
		today.set(Calendar.MINUTE, 30);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Milliseconds are dropped before comparing, since the trigger may carry a sub-second
		// part.
		assertEquals(today.getTimeInMillis() + DAY, daily.triggerAtTime / 1000 * 1000);

		fire(alarm("now"));
		assertEquals(set("Come back!"), shown());
		fire(alarm("later"));
		fire(daily);
		assertEquals(set("Come back!", "An hour has passed", "Daily bonus"), shown());

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping a notification opens the activity the app launched with.
		shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(activity.getClass().getName(), started.getComponent().getClassName());
	}

	@Test
	public void cancelLocalNotification() throws Exception {
		for (String name : Arrays.asList("a", "b", "c")) {
			push.registerLocalNotificationAt(System.currentTimeMillis() + 60000, name, "push " + name);
		}
		Intent a = shadowOf(alarm("a").operation).getSavedIntent();
		Intent b = shadowOf(alarm("b").operation).getSavedIntent();
		push.cancelLocalNotificationWithName("a");
		assertNull(alarm("a"));
		assertEquals(2, alarms().getScheduledAlarms().size());
		deliver(a);
		// Delivering the intent of a cancelled alarm shows nothing, so cancelling does more than
		// remove the alarm.
		assertEquals(0, shown().size());

		// The alarms outlive the process: the next start cancels them all.
		launch();
		push.cancelAllLocalNotification();
		assertEquals(0, alarms().getScheduledAlarms().size());
		deliver(b);
		// After cancel-all in a new process, an old broadcast that still arrives is ignored too.
		assertEquals(0, shown().size());
	}

	@Test
	public void enableLocalPushDialog() throws Exception {
		push.enableLocalPushDialog();
		push.registerLocalNotificationNow("now", "Come back!");
		fire(alarm("now"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Come back!", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("キャンセル", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertEquals(android.R.style.Theme_DeviceDefault_Light_Dialog_Alert,
				((ContextThemeWrapper) dialog.getContext()).getThemeResId());
		// In dialog mode, a fired alarm shows the dialog instead of a notification.
		assertEquals(0, shown().size());
	}

	@Test
	public void repeatModeGivesInterval() throws Exception {
		// Modes 1 to 7 map to a second, a minute, an hour, a day, a week, 31 days and 365 days.
		long[] intervals = {1000, 60 * 1000, 3600 * 1000, DAY, 7 * DAY, 31 * DAY, 365 * DAY};
		for (int mode = 1; mode <= intervals.length; mode++) {
			push.registerLocalNotificationRepeat(0, mode, "mode" + mode, "repeat");
			assertEquals("mode " + mode, intervals[mode - 1], alarm("mode" + mode).interval);
		}
	}

	@Test
	public void registrationRules() throws Exception {
		// Refused before the core has an account: not recorded, so a retry once it certifies registers.
		push.startInitVolt3Push();
		// Without a core account, enabling fails with this code.
		assertEquals(0x81000001L, enableRemote());
		String auid = startCore();
		assertEquals(1L, enableRemote());
		assertEquals(1, tokens("push-server.example", auid).size());

		// After an app upgrade the stored id is stale: it is registered again.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
		// A new plugin instance starts initialisation again, as after an upgrade.
		push = (Volt3PushInstance) NativeGame.plugin("org.cocos2dx.plugin.Volt3PushInstance");
		push.startInitVolt3Push();
		assertEquals(1L, enableRemote());
		assertEquals(2, tokens("push-server.example", auid).size());
	}
}
