/*
 * A pager page with two image buttons that pass today's or yesterday's date to the hosting
 * MainActivity's interstitialAds method. The date is taken from the device clock and formatted as
 * a zero-padded year-month-day string. onCreateView inflates the layout, keeps both buttons and
 * the host activity, and then attaches the listeners, so clicks can only reach the activity once
 * the view exists. Each time the page becomes visible, it broadcasts an action that lets receivers
 * show the bottom buttons.
 */
package com.priralin.dailyconfesson.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.priralin.dailyconfesson.MainActivity;
import com.priralin.dailyconfesson.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class FragmentTodayBlessing extends Fragment {
    private ImageView mTodaysBtn;
    private ImageView mYesterdaysBtn;
    private MainActivity mMainActivity;

    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Factory that stores the page index under ARG_PAGE in the arguments bundle; this class never
     * reads the index back.
     */
    public static FragmentTodayBlessing newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        FragmentTodayBlessing fragment = new FragmentTodayBlessing();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_today_blessing, container, false);
        mTodaysBtn = v.findViewById(R.id.todayBtn);
        mYesterdaysBtn = v.findViewById(R.id.yesterdayBtn);

        // Assumes the host is MainActivity; any other host activity makes this cast throw
        // ClassCastException.
        mMainActivity = (MainActivity)getActivity();
        addClickListeners();

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before onCreateView has run, the call is dropped entirely: super is not told of the hint
        // and no broadcast is sent.
        if (getView() != null) {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                Intent intent = new Intent("com.howtopraythescriptures.dailyverses.SHOW_BOTTOM_BUTTONS_ACTION");
                getActivity().sendBroadcast(intent);
            }
        }
    }

    /**
     * Yesterday is worked out by hand. Day 1 of month 3 becomes the last day of month 2, and day 1
     * of month 1 becomes day 31 of month 12 of the previous year. Single-digit values get a
     * leading zero, so month 3 is written "-03".
     */
    private String getDateString(boolean previousDay){
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the range 1 to 12 used below.
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if(previousDay) {
            day--;

            // last day of previous month
            if(day == 0){
                if(month == 1){
                    year--;
                    month = 12;
                }
                else
                    month--;
                // GregorianCalendar expects a month counted from 0, hence month - 1.
                // getActualMaximum returns the real length of that month, for example 30 for month
                // 4, or 28 or 29 for month 2 depending on the year.
                day = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            }
        }

        String dateText = "";
        dateText += year;
        if(month < 10) dateText += "-0"+month;
        else dateText += "-"+month;
        if(day < 10) dateText += "-0"+day;
        else dateText += "-"+day;

        return dateText;
    }

    // Button Listeners
    private void addClickListeners(){
        mTodaysBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false requests today's date string.
                mMainActivity.interstitialAds(getDateString(false));
            }
        });
        mYesterdaysBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true steps the date back by one day before formatting.
                mMainActivity.interstitialAds(getDateString(true));
            }
        });
    }
}
