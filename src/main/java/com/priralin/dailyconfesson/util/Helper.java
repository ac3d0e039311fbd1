package com.priralin.dailyconfesson.util;

import com.priralin.dailyconfesson.DailyVersesApplication;
import com.priralin.dailyconfesson.model.BlessingPicture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Helper {
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * The settings spinner stores position p as the hour p + 4, and 0 as off; this gives the
     * position back. An hour the spinner does not list selects off.
     */
    public static int getAMSpinnerSelection(String[] amValues, int morningTime) {
        int position = morningTime - 4;
        return position > 0 && position < amValues.length ? position : 0;
    }

    public static int convertDpToPx(int dp) {
        float density = DailyVersesApplication.getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(Calendar.getInstance().getTime());
    }

    public static String getPreviousDayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
    }

    /** Keeps the last picture shown in the app's files, as last_picture.ser. */
    public static void serializePictureToFile(BlessingPicture picture) {
        File file = new File(DailyVersesApplication.getContext().getFilesDir(), "last_picture.ser");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(picture);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
