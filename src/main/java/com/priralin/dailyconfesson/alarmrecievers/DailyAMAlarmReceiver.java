/*
 * Turns an alarm broadcast into a morning notification with a custom layout that shows the app
 * icon, a fixed message and today's date. Tapping it opens the splash screen with extras that flag
 * a morning blessing and carry the date as year-month-day. From Android O on, the notification
 * goes to a high-importance channel, which is registered on every call. Earlier versions use the
 * channel-less builder. Each broadcast posts a new notification under a time-derived id instead of
 * replacing an earlier one.
 */
package com.priralin.dailyconfesson.alarmrecievers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.priralin.dailyconfesson.R;
import com.priralin.dailyconfesson.SplashScreen;

import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

public class DailyAMAlarmReceiver extends BroadcastReceiver {

    /**
     * Appended to the app name to form the channel's visible name; the channel id is the app name
     * alone.
     */
    int MID=30;

    @Override
    public void onReceive(Context context, Intent intent) {

        createCustomNotification(context);
    }

    private void createCustomNotification(Context context) {

        String contentText = context.getString(R.string.text_you_got_morning_daily_blessing);

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar months start at zero, hence the +1.
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);

        // Pads to two digits, so day 7 becomes 07 while month 11 stays 11, keeping the date string
        // at a fixed width.
        String day_str=day < 10 ? "0" + String.valueOf(day) : String.valueOf(day);
        String month_str=month < 10 ? "0" + String.valueOf(month) : String.valueOf(month);

        String date_str=String.valueOf(year)+"-"+month_str+"-"+day_str;

        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.notification_layout);

        Intent launchIntent = new Intent(context, SplashScreen.class);
        launchIntent.putExtra("get_morning_blessing_extra", true);
        launchIntent.putExtra("alarm_date_extra", date_str);
        // A random action makes every launch intent distinct under Intent.filterEquals, so an
        // earlier notification's pending intent is not matched and reused with old extras.
        launchIntent.setAction(UUID.randomUUID().toString());

        // Masking with 0xfffffff keeps the low 28 bits of the time, so the int request code is
        // never negative; FLAG_UPDATE_CURRENT would only refresh extras if a matching pending
        // intent already existed.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                (int) (System.currentTimeMillis() & 0xfffffff), launchIntent, PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ID = context.getResources().getString(R.string.app_name);// The id of the channel.

            String channelName = context.getResources().getString(R.string.app_name)+MID;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

            mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.icon) // notification icon
                    .setTicker(context.getString(R.string.app_name))// , top most status bar icon
                    .setAutoCancel(true)
                    .setChannelId(CHANNEL_ID)
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_SOUND)// sound
                    .setContent(notificationLayout);

            // Registering a channel id that already exists creates no duplicate; it only updates
            // that channel's name.
            notificationManager.createNotificationChannel(mChannel);

        } else {

            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.icon) // notification icon
                    .setTicker(context.getString(R.string.app_name))// , top most status bar icon
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_SOUND)// sound
                    .setContent(notificationLayout);
        }

        // The layout is filled after setContent; the builder holds this same RemoteViews object,
        // so these values still reach the notification built below.
        notificationLayout.setImageViewResource(R.id.notification_icon, R.drawable.icon);
        notificationLayout.setTextViewText(R.id.notification_text, contentText);
        notificationLayout.setTextViewText(R.id.notification_date_time_tv, date_str);

        // Adds a random offset from 10 to 999 to the masked time, so that two alarms in the same
        // millisecond are unlikely to share an id. For example, 5,000,000 plus 37 gives 5,000,037.
        // The masked part is at most 268,435,455, so the sum cannot overflow an int.
        int notificationId = (int) (System.currentTimeMillis() & 0xfffffff)+ (10+new Random().nextInt(1000-10));

        notificationManager.notify(notificationId, mBuilder.build());
    }

}
