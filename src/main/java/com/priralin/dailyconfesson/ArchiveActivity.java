/*
 * Fetches every picture off the main thread, groups them by the year and month of their show date,
 * and lists one title per month, newest first; tapping a title opens ArchiveGridActivity with that
 * month's year, month name and pictures. GetArchivesHelper runs on its own thread and posts its
 * result to ArchiveResponseHandler, which is created in onCreate on the main thread and so handles
 * messages there, where showMonths may touch the list view. Code 10 carries the picture list and
 * code 11 a failed call.
 */
package com.priralin.dailyconfesson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.priralin.dailyconfesson.model.BlessingPicture;
import com.priralin.dailyconfesson.webhelpers.GetArchivesHelper;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

/**
 * Lists the months that have pictures, newest first. A month opens ArchiveGridActivity with that
 * month's pictures.
 */
public class ArchiveActivity extends Activity {
    private ListView mMonthsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);
        mMonthsList = findViewById(R.id.archive_months_list);
        new Thread(new GetArchivesHelper(new ArchiveResponseHandler())).start();
    }

    /** Groups the pictures by the year and month of their show date (yyyy-MM-dd). */
    private void showMonths(ArrayList<BlessingPicture> pictures) {
        // Keys are fixed-width "yyyy-MM" strings, so reverse string order is reverse date order:
        // "2021-03" comes before "2020-12".
        TreeMap<String, ArrayList<BlessingPicture>> months = new TreeMap<>(Collections.reverseOrder());
        for (BlessingPicture picture : pictures) {
            // A show date of "2021-03-15" gives "2021-03"; a date shorter than seven characters
            // throws.
            String yearMonth = picture.getShowDate().substring(0, 7);
            if (!months.containsKey(yearMonth)) months.put(yearMonth, new ArrayList<>());
            months.get(yearMonth).add(picture);
        }
        // The titles are built from this same list in the same order, so a clicked position
        // indexes both.
        final ArrayList<String> keys = new ArrayList<>(months.keySet());
        ArrayList<String> titles = new ArrayList<>();
        for (String key : keys) titles.add(monthName(key) + " " + key.substring(0, 4));
        mMonthsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        mMonthsList.setOnItemClickListener((adapterView, view, position, id) -> {
            String key = keys.get(position);
            Intent showMonth = new Intent(this, ArchiveGridActivity.class);
            showMonth.putExtra("archive_year_extra", key.substring(0, 4));
            showMonth.putExtra("archive_month_extra", monthName(key));
            showMonth.putParcelableArrayListExtra("archive_pics_list_extra", months.get(key));
            startActivity(showMonth);
        });
    }

    private static String monthName(String yearMonth) {
        // For "2021-03", "03" parses to 3 and index 2 gives the default locale's name for March.
        return new DateFormatSymbols().getMonths()[Integer.parseInt(yearMonth.substring(5, 7)) - 1];
    }

    private class ArchiveResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    showMonths((ArrayList<BlessingPicture>) msg.obj);
                    break;
                case 11:
                    Toast.makeText(ArchiveActivity.this, getString(R.string.text_no_connection), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
