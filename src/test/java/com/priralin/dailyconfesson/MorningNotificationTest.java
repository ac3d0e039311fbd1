/*
 * Checks the settings dialog's morning-hour spinner against the exact alarm it schedules through
 * AlarmManager, and the notification that alarm's receiver posts. Each test opens the main
 * activity; openSettings clicks the settings button and returns the spinner from the newest
 * dialog, and ok presses that dialog's OK button, so openSettings must come before ok. mAlarms,
 * the Robolectric shadow of the system AlarmManager, lists what the app scheduled and can fire an
 * alarm on demand. Whether exact alarms are allowed is a static Robolectric switch set at the
 * start of each test.
 */
package com.priralin.dailyconfesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priralin.dailyconfesson.alarmrecievers.DailyAMAlarmReceiver;
import com.priralin.dailyconfesson.util.Helper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** The morning-hour setting and its alarm, and the notification the alarm posts. */
@RunWith(RobolectricTestRunner.class)
public class MorningNotificationTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private ShadowAlarmManager mAlarms;

    @Before
    public void setUp() {
        AppHost.installProviders();
        mAlarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private MainActivity openMain() {
        return (MainActivity) AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Only valid while the settings dialog is the latest dialog shown.
     */
    private static Spinner openSettings(MainActivity main) {
        main.findViewById(R.id.settings_btn).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.am_notif_spinner);
    }

    private static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.settings_ok_btn).performClick();
    }

    @Test
    public void anHourSchedulesTheAlarmAtThatHourAndOffCancelsIt() {
        // Exact alarms are allowed, so the settings button opens the settings dialog rather than
        // the permission prompt.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        MainActivity main = openMain();
        Spinner hours = openSettings(main);
        // Nothing is stored yet, so the spinner starts on the default hour.
        assertEquals("the stored 9 AM by default", "9 AM", hours.getSelectedItem());

        // Position 2 is 6 AM in this spinner; OK saves it and reschedules the alarm.
        hours.setSelection(2);
        ok();

        // Exactly one alarm: the new hour replaces the one scheduled on opening instead of adding
        // a second.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = mAlarms.getScheduledAlarms();
        assertEquals(1, alarms.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The trigger is the next 6:00 still ahead, so when 6 AM has passed today it falls on
        // tomorrow.
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());

        hours = openSettings(main);
        assertEquals("6 AM", hours.getSelectedItem());
        // Position 0 is Off: OK cancels the alarm and stores the choice, as the reopened spinner
        // shows.
        hours.setSelection(0);
        ok();
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
        assertEquals("Off", openSettings(main).getSelectedItem());
    }

    @Test
    public void withoutExactAlarmsSettingsOpensThePermissionDialog() {
        // Exact alarms are refused, so the settings button shows a MaterialDialog asking for the
        // permission instead of the settings.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        MainActivity main = openMain();

        main.findViewById(R.id.settings_btn).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog);
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        // Its positive button opens the system page for granting exact alarms, and nothing is
        // scheduled meanwhile.
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void theAlarmPostsTodaysNotificationWhoseTapOpensTheSplash() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Opening the main screen schedules the morning alarm for the stored default hour, so an
        // alarm exists here without touching settings.
        openMain();
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.getScheduledAlarms().get(0);
        // The alarm's PendingIntent targets the morning receiver.
        assertEquals(DailyAMAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Fires the alarm at once, whatever its trigger time, delivering the broadcast to the
        // receiver.
        mAlarms.fireAlarm(alarm);

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver posts asynchronously, so the test polls until exactly one notification
        // exists.
        AppHost.await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification uses custom RemoteViews; applying them into a throwaway FrameLayout
        // inflates real views so the date TextView can be read.
        View content = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals(Helper.getCurrentDate(), ((TextView) content.findViewById(R.id.notification_date_time_tv)).getText().toString());
        // A tap opens the splash screen with today's date in alarm_date_extra.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals(Helper.getCurrentDate(), tap.getStringExtra("alarm_date_extra"));
    }
}
