/*
 * Shows one month of archived blessing pictures as a grid, sorted newest first, and opens a pager
 * on the tapped picture. onCreate reads the month, year and picture list from the launching
 * intent, sorts the list, and only then builds the adapter, so grid positions and pager positions
 * index the same ordered list. The menu, archive, register and settings buttons lead to other
 * screens or to dialogs. The settings dialog stores the chosen morning hour in the
 * "daily_verses_preferences" preferences and then schedules or cancels the morning alarm, which
 * uses the same PendingIntent shape in both places.
 */
package com.priralin.dailyconfesson;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.priralin.dailyconfesson.adapters.ImageAdapter;
import com.priralin.dailyconfesson.alarmrecievers.DailyAMAlarmReceiver;
import com.priralin.dailyconfesson.model.BlessingPicture;
import com.priralin.dailyconfesson.util.AdMobUtils;
import com.priralin.dailyconfesson.util.Helper;
import com.priralin.dailyconfesson.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ArchiveGridActivity extends Activity {
    private GridView mArchiveImagesGrid;
    private TextView mArchiveYear;
    private ArrayList<BlessingPicture> mBlessingPics;
    private String mYear;
    private String mMonth;
    private ImageButton mMenuBtn;
    private ImageButton mArchivesBtn;
    private ImageButton mRegisterBtn;
    private ImageButton mSettingsBtn;
    private LinearLayout mRightBlock;
    private LinearLayout mBottomContainer;
    private ImageAdapter mAdapter;
    private Intent mAMAlarmIntent;
    private PendingIntent mAMPendingIntent;
    /**
     * Passes the tapped position together with the whole sorted list, so the pager can start on
     * the same picture and let the user swipe through its neighbours.
     */
    private AdapterView.OnItemClickListener mGridViewClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent showImage = new Intent(ArchiveGridActivity.this, ImagePagerActivity.class);
            showImage.putExtra("image_position_extra", i);
            showImage.putParcelableArrayListExtra("pics_array_extra", mBlessingPics);
            startActivity(showImage);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_grid);

        // Add ad
        // Prepare the FrameLayout where the ad will be added
        FrameLayout adFrameLayout = findViewById(R.id.ad_container);
        // Add banner ad
        AdMobUtils.loadBannerAd(ArchiveGridActivity.this, getResources().getString(R.string.admob_banner_ads_id), adFrameLayout);

        mArchiveImagesGrid = findViewById(R.id.archive_images_grid);
        mArchiveYear = findViewById(R.id.archive_grid_year_tv);
        mMenuBtn = findViewById(R.id.menu_btn);
        mArchivesBtn = findViewById(R.id.archive_btn);
        mRegisterBtn = findViewById(R.id.register_btn);
        mSettingsBtn = findViewById(R.id.settings_btn);
        mRightBlock = findViewById(R.id.right_block);
        mBottomContainer = findViewById(R.id.archives_bottom_container);
        addClickListeners();
        Intent intent = getIntent();
        mYear = intent.getStringExtra("archive_year_extra");
        mMonth = intent.getStringExtra("archive_month_extra");
        // This extra must be present, because the list is sorted straight away and a null list
        // would throw there.
        mBlessingPics = intent.getParcelableArrayListExtra("archive_pics_list_extra");

        View privacyBtn = findViewById(R.id.btn_privacy);
        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent showPrivacyPolicy = new Intent(ArchiveGridActivity.this, PrivacyPolicyActivity.class);
                startActivity(showPrivacyPolicy);
            }
        });


        // Sorting must happen before prepareGrid, so the adapter and the click listener's position
        // both refer to the sorted order.
        Collections.sort(mBlessingPics, new BlessingPictureComparator());

        prepareGrid();
    }

    private void addClickListeners() {
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRightBlock();
            }
        });

        mArchivesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showArchives();
            }
        });

        // A signed-in user goes straight to layout 3; otherwise a dialog asks whether to register
        // (layout 1) or log in (layout 2).
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance();
                if (!dbHelper.hasCurrentUser())
                    showSignUpOrLoginDialog();
                else
                    startSignupActivity(3);
            }
        });

        mSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From Android 12 (S) on, the dialog opens only if exact alarms are allowed,
                // because saving a time schedules an exact alarm; otherwise the user is sent to
                // grant that permission.
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (alarmManager.canScheduleExactAlarms())
                        showSettingsDialog();
                    else
                        Utils.openDialogForPermissionNotification(ArchiveGridActivity.this);
                } else {
                    showSettingsDialog();
                }
            }
        });
    }

    private void prepareGrid() {
        // Title reads month then year, for example "March 2021", taken as given from the intent
        // extras.
        mArchiveYear.setText(mMonth + " " + mYear);
        mAdapter = new ImageAdapter(this, mBlessingPics, 1);
        mArchiveImagesGrid.setAdapter(mAdapter);
        mArchiveImagesGrid.setOnItemClickListener(mGridViewClickListener);
    }

    /**
     * Toggles the side menu between VISIBLE and GONE; GONE also frees its layout space.
     */
    private void showRightBlock() {
        if (mRightBlock.getVisibility() == View.VISIBLE)
            mRightBlock.setVisibility(View.GONE);
        else
            mRightBlock.setVisibility(View.VISIBLE);
    }

    private void showArchives() {
        Intent showArchiveActivity = new Intent(this, ArchiveActivity.class);
        startActivity(showArchiveActivity);
    }

    private void startSignupActivity(int whatLayout) {
        Intent signupOrUpdate = new Intent(this, SignupActivity.class);
        signupOrUpdate.putExtra("what_layout_extra", whatLayout);
        startActivity(signupOrUpdate);
    }

    private void cancelAMAlarm() {
        mAMAlarmIntent = new Intent(ArchiveGridActivity.this, DailyAMAlarmReceiver.class);
        // Same receiver, request code 0 and flags as in registerAMAlarmManager, so this matches the
        // scheduled PendingIntent and cancel finds it.
        mAMPendingIntent = PendingIntent.getBroadcast(ArchiveGridActivity.this, 0, mAMAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(mAMPendingIntent);
        SharedPreferences sharedPreferences = getSharedPreferences("daily_verses_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("key_am_alarm_cancelled", true);
        editor.commit();
    }

    /**
     * Schedules the morning alarm for the next time the stored hour comes round, defaulting to 9
     * when no hour was saved.
     */
    private void registerAMAlarmManager() {
        mAMAlarmIntent = new Intent(ArchiveGridActivity.this, DailyAMAlarmReceiver.class);
        mAMPendingIntent = PendingIntent.getBroadcast(ArchiveGridActivity.this, 0, mAMAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        SharedPreferences sharedPreferences = getSharedPreferences("daily_verses_preferences", Context.MODE_PRIVATE);
        int morningTime = sharedPreferences.getInt("morning_time", 9);

        //Schedule alarm with Alarm Manager
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());
        // Put in alarm call
        calendar.set(Calendar.HOUR_OF_DAY, morningTime);
        calendar.set(Calendar.MINUTE, 0);
        // Moves the alarm to tomorrow once today's time has passed; for example, with morning_time
        // 9 at 10:30, 09:00 today is in the past, so the alarm is set for 09:00 tomorrow.
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
            calendar.add(Calendar.DATE, 1);

        // On S and later, setAlarmClock fires once at an exact time, and only when exact alarms
        // are allowed; earlier versions use a daily repeating RTC_WAKEUP alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms())
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), mAMPendingIntent), mAMPendingIntent);
            else
                Utils.openDialogForPermissionNotification(this);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, mAMPendingIntent);
        }

        // These flags are written after either branch above, marking the alarm as set and not
        // cancelled.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("need_to_set_am_alarm_manager", false);
        editor.putBoolean("key_am_alarm_cancelled", false);
        editor.commit();
    }

    /**
     * The spinner starts on the entry matching the stored hour, and OK turns the chosen entry back
     * into an hour; position 0 means notifications are off.
     */
    private void showSettingsDialog() {
        final Dialog dialog = new Dialog(ArchiveGridActivity.this);
        dialog.setContentView(R.layout.settings_dialog);
        dialog.setTitle(getString(R.string.text_settings));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.yellow_dark)));

        final Spinner amSpinner = dialog.findViewById(R.id.am_notif_spinner);
        ArrayAdapter<CharSequence> spinAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.am_values_arr));
        spinAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        amSpinner.setAdapter(spinAdapter);

        SharedPreferences sharedPreferences = getSharedPreferences("daily_verses_preferences", Context.MODE_PRIVATE);
        int morningTime = sharedPreferences.getInt("morning_time", 9);
        String[] amValues = getResources().getStringArray(R.array.am_values_arr);
        amSpinner.setSelection(Helper.getAMSpinnerSelection(amValues, morningTime));

        Button okBtn = dialog.findViewById(R.id.settings_ok_btn);
        Button cancelBtn = dialog.findViewById(R.id.settings_cancel_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int morningPosition = amSpinner.getSelectedItemPosition();
                // Position 0 cancels the alarm and stores morning_time 0, then returns early, so
                // no new alarm is registered.
                if (morningPosition == 0) {
                    cancelAMAlarm();
                    SharedPreferences sharedPreferences = getSharedPreferences("daily_verses_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("morning_time", 0);
                    editor.commit();
                    dialog.dismiss();
                    return;
                } else {
                    // Any other position maps to an hour by adding 4; for example, position 1
                    // gives 5 and position 5 gives 9.
                    if (morningPosition != 0)
                        morningPosition += 4;
                }

                SharedPreferences sharedPreferences = getSharedPreferences("daily_verses_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("morning_time", morningPosition);
                // commit is synchronous, so registerAMAlarmManager reads the new morning_time right
                // after.
                editor.commit();
                registerAMAlarmManager();
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Width is set after show(), once the dialog's window is up, making the dialog 250dp wide.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = Helper.convertDpToPx(250);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Dismisses itself before starting SignupActivity, so the dialog is not left behind the new
     * screen.
     */
    private void showSignUpOrLoginDialog() {
        final Dialog dialog = new Dialog(ArchiveGridActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.register_login_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.yellow_light)));
        Button registerUserBtn = dialog.findViewById(R.id.reg_user_btn);
        Button loginUserBtn = dialog.findViewById(R.id.login_user_btn);
        registerUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startSignupActivity(1);
            }
        });
        loginUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startSignupActivity(2);
            }
        });

        dialog.show();
    }

    /**
     * Returns 0 until the bottom container has been laid out.
     */
    public int getBottomContainerHeight() {
        return mBottomContainer.getHeight();
    }

    /**
     * Orders pictures newest first: it compares next against current, and a "morning" show time
     * counts as 09:00 while any other counts as 15:00, so on the same date the later slot comes
     * first.
     */
    class BlessingPictureComparator implements Comparator<BlessingPicture> {

        @Override
        public int compare(BlessingPicture current, BlessingPicture next) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh-mm-ss");
            try {
                String currentTimeStr = current.getShowTime().equals("morning") ? "09-00-00" : "15-00-00";
                String nextTimeStr = next.getShowTime().equals("morning") ? "09-00-00" : "15-00-00";
                Date currentDate = formatter.parse(current.getShowDate() + " " + currentTimeStr);
                Date nextDate = formatter.parse(next.getShowDate() + " " + nextTimeStr);
                return nextDate.compareTo(currentDate);
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure, including a parse error, it reports current as greater than
                // next.
                return 1;
            }
        }
    }
}
