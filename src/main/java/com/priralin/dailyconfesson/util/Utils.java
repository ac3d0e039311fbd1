/*
 * Shared helpers for dates, storage permissions and an exact-alarm settings prompt. getCurrentData
 * and getDaysDiff both use DATE_FORMAT, so strings produced by the first can be compared by the
 * second. The storage permission array is only requested below Android 13, and checkPermissions
 * reports true from 13 onward.
 */
package com.priralin.dailyconfesson.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.priralin.dailyconfesson.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {
    /**
     * Format: two-digit day, three-letter month, four-digit year. The field is not final, so
     * changing it affects both formatting and parsing.
     */
    public static String DATE_FORMAT = "dd-MMM-yyyy";

    /**
     * Order matters: index 0 (write) is the entry PermissionFragment checks on its own.
     */
    public static String[] READ_WRITE_PERMISSION_BELOW_13 = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    static public void openDialogForPermissionNotification(Context context) {
        // Below Android 12 (S), nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            new MaterialDialog.Builder(context)
                    .theme(Theme.LIGHT)
                    .content(context.getString(R.string.notification_permission))
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            // Opens the system screen for this package's exact-alarm setting.
                            context.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).setData(Uri.parse("package:" + context.getPackageName())));
                        }
                    })
                    .show();
        }
    }
    public static String getCurrentData() {
        Date currentData = Calendar.getInstance().getTime();
        // Locale.ENGLISH keeps month abbreviations in English whatever the device language, so
        // getDaysDiff can parse them.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        String date = simpleDateFormat.format(currentData);
        return date;
    }

    /**
     * Returns 0 if either string fails to parse. The result is negative when secondDate is earlier
     * than firstDate.
     */
    public static long getDaysDiff(String firstDate, String secondDate) {
        long daysDiff = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(Utils.DATE_FORMAT, Locale.ENGLISH);

        Date firstD = null;
        Date lastD = null;
        try {
            firstD = sdf.parse(firstDate);
            lastD = sdf.parse(secondDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (firstD != null && lastD != null)
            daysDiff = Math.round((lastD.getTime() - firstD.getTime()) / (24 * 60 * 60 * 1000.0));
        return daysDiff;
    }

    static public boolean checkPermissions(Context context) {
        // From Android 13 on, returns true without checking, because these storage permissions are
        // only requested below 13.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return true;

        // Both permissions must be granted; having only one counts as false.
        return ContextCompat.checkSelfPermission(context, READ_WRITE_PERMISSION_BELOW_13[0]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, READ_WRITE_PERMISSION_BELOW_13[1]) == PackageManager.PERMISSION_GRANTED;
    }
}
