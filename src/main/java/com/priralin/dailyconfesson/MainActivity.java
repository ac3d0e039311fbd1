/*
 * Main tabbed screen. On start it closes if offline; otherwise it builds the tab pager, requests
 * the notification permission and then runs the ad consent flow, and schedules a daily morning
 * alarm whose hour is stored in "daily_verses_preferences". Opening a picture for a date goes from
 * interstitialAds through a permission check to performVerseClick. That method may show an
 * interstitial first; the ad callback then opens the picture using the date saved in the
 * confessionDate field. The static fields adsBannerView, backPress and clickCountForAds are shared
 * by every instance in the process.
 */
package com.priralin.dailyconfesson;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.priralin.dailyconfesson.adapters.CustomFragmentPagerAdapter;
import com.priralin.dailyconfesson.alarmrecievers.DailyAMAlarmReceiver;
import com.priralin.dailyconfesson.permision.PermissionFragment;
import com.priralin.dailyconfesson.permision.PermissionListener;
import com.priralin.dailyconfesson.util.AdMobUtils;
import com.priralin.dailyconfesson.util.Device;
import com.priralin.dailyconfesson.util.Helper;
import com.priralin.dailyconfesson.util.Utils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Calendar;
import java.util.Stack;

public class MainActivity extends FragmentActivity {

    /**
     * Modes read by decideCondition; CONDITION fixes the mode to once per 24 hours.
     */
    private static final int ONCE_EVERY_SESSION = 0;
    private static final int ONCE_EVERY_24_HOURS = 1;
    private static final int CONDITION = ONCE_EVERY_24_HOURS;
    private static final int TWICE_EVERY_24_HOURS = 2;
    /**
     * Static so it outlives this instance; it is reassigned on every successful onCreate.
     */
    public static AdView adsBannerView;
    private static final String ADS_SHOWN = "ads_shown";
    private static final String AD_LAST_SHOWN = "ad_last_shown";
    /**
     * 24 h in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, which still fits in int arithmetic
     * before widening to long.
     */
    private static final long TIME_LIMIT = 24 * 60 * 60 * 1000;

    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    private static final String MY_PREFS_NAME = "PREF_RATE_APP";
    /**
     * Double-press-to-exit flag: 1 for two seconds after the first back press, else 0.
     */
    public static int backPress;
    /**
     * Counts picture opens between interstitials; performVerseClick increments it before testing,
     * and the ad dismissal resets it to 0.
     */
    public static int clickCountForAds = 1;
    boolean hasPermission;
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private ImageButton mArchivesBtn;
    private ImageButton mRegisterBtn;
    private ImageButton mSettingsBtn;
    private ImageButton mMenuBtn;
    private LinearLayout mRightBlock;
    private LinearLayout mBottomContainer;
    private LinearLayout mButtonsBlock;
    private Intent mAMAlarmIntent;
    private PendingIntent mAMPendingIntent;
    private Spinner mAMSpinner;
    private boolean mSaveFragmentToHistory;
    private Stack<Integer> mFragmentsStack;
    private IntentFilter mIntentFilter;
    /**
     * Date of the last requested picture, kept so the interstitial callback can open it after the
     * ad closes.
     */
    String confessionDate = "";
    /**
     * Kept so onRequestPermissionsResult can forward results that aren't the notification request.
     */
    PermissionFragment permissionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When offline, the activity finishes and the else branch never runs, so no views,
        // listeners or intent filter are set up.
        if(!Device.isOnline()) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.text_no_connection), Toast.LENGTH_SHORT).show();
            finish();

        }else{

            setContentView(R.layout.activity_main);

            // Attaches the callback only if the application already holds a loaded interstitial;
            // performVerseClick attaches it again before each show.
            setInterstitialAdsListener();

            // Installs a VM policy with no detections enabled, so any VM-level StrictMode checks
            // set earlier stop applying.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

            mViewPager = findViewById(R.id.viewpager);
            mTabStrip = findViewById(R.id.tabs);
            mTabStrip.setDividerColor(getResources().getColor(R.color.blue_dark));
            mTabStrip.setIndicatorColor(getResources().getColor(R.color.white));
            mTabStrip.setUnderlineColor(getResources().getColor(R.color.yellow_dark));
            mTabStrip.setShouldExpand(true);

            mArchivesBtn = findViewById(R.id.archive_btn);
            mRegisterBtn = findViewById(R.id.register_btn);
            mMenuBtn = findViewById(R.id.menu_btn);
            mSettingsBtn = findViewById(R.id.settings_btn);
            mRightBlock = findViewById(R.id.right_block);
            mBottomContainer = findViewById(R.id.bottom_container);
            mButtonsBlock = findViewById(R.id.buttons_block);

            // The banner is loaded at once but stays hidden until the pager reaches the third tab.
            adsBannerView = AdMobUtils.loadBannerAd(this, getResources().getString(R.string.admob_banner_ads_id), findViewById(R.id.ad_container));
            adsBannerView.setVisibility(View.GONE);
            addClickListeners();
            checkNotificationListener();
            findViewById(R.id.btn_privacy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, PrivacyPolicyActivity.class));
                }
            });

            String[] tabs = getResources().getStringArray(R.array.tabs_headers);
            mViewPager.setAdapter(new CustomFragmentPagerAdapter(this.getSupportFragmentManager(), tabs));
            mTabStrip.setViewPager(mViewPager);

            // ViewPager raises any limit below 1 to 1, so one page on each side is still kept
            // alive.
            mViewPager.setOffscreenPageLimit(0);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    // onPageScrolled reports the leftmost visible page, so the banner shows only
                    // while page 2 is on the left. For example, while swiping from tab 1 to tab 2
                    // the position stays 1, and the banner appears once page 2 settles with offset
                    // 0.
                    if (position == 2) {
                        adsBannerView.setVisibility(View.VISIBLE);
                    } else {
                        adsBannerView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Entry from the morning alarm: the extra only needs to be present, and the date may
            // be null. This path opens the picture directly, with no interstitial and no
            // permission check.
            Intent i = getIntent();
            if (i != null && i.hasExtra("get_morning_blessing_extra")) {
                getMorningBlessingPicture(i.getStringExtra("alarm_date_extra"));
                mViewPager.setCurrentItem(0);
            }

            // Scheduling happens only while the "need_to_set_am_alarm_manager" flag is true;
            // registerAMAlarmManager clears it. If exact alarms are refused on Android 12+, the
            // flag stays true and this runs again on the next launch.
            if (needToActivateAMAlarmManager()) {
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (!am.canScheduleExactAlarms()) {
                        Utils.openDialogForPermissionNotification(this);

                    } else {
                        registerAMAlarmManager();

                    }
                } else {
                    registerAMAlarmManager();
                }

            }

            // History state starts with tab 0 on the stack.
            mSaveFragmentToHistory = true;
            mFragmentsStack = new Stack<Integer>();
            mFragmentsStack.push(0);

            // This filter is registered with mBottomButtonsReceiver in onResume and unregistered
            // in onPause.
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.howtopraythescriptures.dailyverses.HIDE_BOTTOM_BUTTONS_ACTION");
            mIntentFilter.addAction("com.howtopraythescriptures.dailyverses.SHOW_BOTTOM_BUTTONS_ACTION");
        }

    }

    /**
     * On Android 13+ the consent flow waits for the POST_NOTIFICATIONS request (code 101) to
     * return. onRequestPermissionsResult then starts it whether the permission was granted or not.
     * Older versions, or an already granted permission, go straight to consent.
     */
    private void checkNotificationListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                        101);
            } else {
                showConsentForm();
            }
        } else showConsentForm();
    }

    /**
     * Asks the consent library to refresh the consent state. On success a form is loaded only if
     * one is available; on failure nothing happens and nothing is retried.
     */
    private void showConsentForm() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                    }
                });


    }

    /**
     * The form is shown only while the status is REQUIRED. Each dismissal loads it again, so the
     * loop ends once the status is no longer REQUIRED. A load failure is ignored.
     */
    private void loadForm() {
        // Loads a consent form. Must be called on the main thread.
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        MainActivity.this.consentForm = consentForm;
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(MainActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // Handle dismissal by reloading form.
                                            loadForm();
                                        }
                                    });
                        }

                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError loadError) {
                    }
                }
        );
    }


    /**
     * Interstitials are single-use, so after a dismissal the callback clears the counter, asks the
     * application to load a new ad, and opens the picture the user clicked.
     */
    private void setInterstitialAdsListener() {

        if (DailyVersesApplication.mInterstitialAd != null) {
            DailyVersesApplication.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show. The picture still opens, as after a dismissal.
                    onAdDismissedFullScreenContent();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    clickCountForAds = 0;
                    // The counter is reset to 0, so the next two opens make it 1 and 2 and skip
                    // the ad; the third makes it 3 and shows one.
                    DailyVersesApplication.loadInterstitialAds(MainActivity.this);
                    getMorningBlessingPicture(confessionDate);

                }
            });
        }


    }

    /**
     * Offline closes this screen as well, not just the picture request. Otherwise the date is
     * passed to VerseViewActivity under the "confessionDate" key, even if it is null.
     */
    private void getMorningBlessingPicture(String date) {
        if(!Device.isOnline()) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.text_no_connection), Toast.LENGTH_SHORT).show();
            finish();

        }else{
        Intent intent = new Intent(this, VerseViewActivity.class)
                .putExtra("confessionDate", date);
        startActivity(intent);
        }
    }

    /**
     * Wires the bottom and side buttons; the register button listener is set twice with the same
     * body.
     */
    private void addClickListeners() {

        mArchivesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showArchives();
            }
        });

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no current user, a dialog chooses between layout 1 (register) and 2
                // (login); a registered user goes to layout 3.
                if (!DatabaseHelper.getInstance().hasCurrentUser()) {

                    showSignUpOrLoginDialog();

                } else {
                    //This means there is a user already registered.
                    startSignupActivity(3);
                }
            }
        });

        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideRightBlock();
            }
        });

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!DatabaseHelper.getInstance().hasCurrentUser()) {

                    showSignUpOrLoginDialog();

                } else {
                    //This means there is a user already registered.
                    startSignupActivity(3);
                }
            }
        });

        mSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNotificationPermissionAndSet();
            }
        });

    }

    /**
     * On Android 12+ the settings dialog opens only if exact alarms can be scheduled; otherwise
     * the permission dialog from Utils opens instead.
     */
    private void checkNotificationPermissionAndSet() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!am.canScheduleExactAlarms()) {
                Utils.openDialogForPermissionNotification(this);
            } else {
                showSettingsDialog();
            }
        } else {
            showSettingsDialog();
        }
    }


    @Override
    public void onResume() {

        super.onResume();
        // finish() here does not stop the method, so the receiver is still registered below, which
        // keeps it paired with the unregister in onPause.
        if(!Device.isOnline()) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.text_no_connection), Toast.LENGTH_SHORT).show();
            finish();

        }
        // The tabs send these actions: the bottom buttons show on today's tab and hide on the others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 added the exported flag for receivers registered at runtime, and apps
            // targeting Android 14 must pass one of these flags for non-system actions.
            registerReceiver(mBottomButtonsReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mBottomButtonsReceiver, mIntentFilter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with onResume, because unregistering a receiver that isn't registered
        // throws IllegalArgumentException.
        unregisterReceiver(mBottomButtonsReceiver);
    }

    private final BroadcastReceiver mBottomButtonsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two filtered actions arrive here: the SHOW action makes the block visible,
            // and the other one hides it.
            boolean show = intent.getAction().equals("com.howtopraythescriptures.dailyverses.SHOW_BOTTOM_BUTTONS_ACTION");
            mButtonsBlock.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    };




    /**
     * Handles a new alarm intent while this activity already exists, with the same steps as
     * onCreate. It also forces the buttons block visible.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(!Device.isOnline()) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.text_no_connection), Toast.LENGTH_SHORT).show();
            finish();

        }

        if (intent.hasExtra("get_morning_blessing_extra")) {
            // This local variable shadows the field, so the date saved for the ad callback stays
            // unchanged.
            String confessionDate = intent.getStringExtra("alarm_date_extra");
            getMorningBlessingPicture(confessionDate);
            mViewPager.setCurrentItem(0);
            mButtonsBlock.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Users who rated get normal back behaviour. Otherwise, if "not now" was never pressed (no
     * stored date), every back press shows the rate dialog. Once a date is stored, the dialog
     * returns when the days since then reach the interval, which starts at 3. Each time the dialog
     * is due, the stored interval moves 3 to 7, 7 to 30, and stays at 30.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences prefs = getSharedPreferences("daily_verses_preferences", MODE_PRIVATE);
        boolean hasUserRated = prefs.getBoolean("key_user_liked_app", false);
        if (!hasUserRated) {
            SharedPreferences settings = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
            String lastDate = settings.getString("rate_app_date", null);
            if (lastDate != null) {
                int daysDifference = settings.getInt("diff_to_show_dialog", 3);
                // Example: date stored 4 days ago with interval 3 gives 4 >= 3, so 7 is saved and
                // the dialog opens. A later back press 5 days after that date gives 5 < 7, so the
                // double-press exit runs.
                if (Utils.getDaysDiff(lastDate, Utils.getCurrentData()) >= daysDifference) {
                    SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                    if (daysDifference >= 3 && daysDifference < 7) {
                        editor.putInt("diff_to_show_dialog", 7);
                    } else if (daysDifference >= 7 && daysDifference < 30) {
                        editor.putInt("diff_to_show_dialog", 30);
                    } else if (daysDifference >= 30) {
                        editor.putInt("diff_to_show_dialog", 30);
                    }
                    editor.apply();
                    showRateMeDialog();
                } else {
                    if (backPress == 0) {
                        backPress = 1;
                        // The flag resets after 2000 ms, so a second press must come within two
                        // seconds to finish.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                backPress = 0;
                            }
                        }, 2000);
                        Toast.makeText(this, "Press Again to exit App", Toast.LENGTH_LONG).show();
                    } else {
                        finish();
                    }
                }
            } else {
                showRateMeDialog();
            }
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Anything not GONE, including INVISIBLE, is treated as shown and gets hidden.
     */
    private void showHideRightBlock() {
        if (mRightBlock.getVisibility() == View.GONE) {
            mRightBlock.setVisibility(View.VISIBLE);
        } else {
            mRightBlock.setVisibility(View.GONE);
        }
    }

    private void showArchives() {
        Intent intent = new Intent(this, ArchiveActivity.class);
        startActivity(intent);
    }

    /**
     * The layout code tells SignupActivity which screen to show: 1 or 2 from the dialog, 3 for an
     * existing user.
     */
    private void startSignupActivity(int whatLayout) {

        Intent intent = new Intent(this, SignupActivity.class);
        intent.putExtra("what_layout_extra", whatLayout);
        startActivity(intent);

    }

    /**
     * Returns 0 until the container has been laid out.
     */
    public int getBottomContainerHeight() {
        return mBottomContainer.getHeight();
    }

    private void showSignUpOrLoginDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.register_login_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.yellow_light)));

        Button regUserButton = dialog.findViewById(R.id.reg_user_btn);
        Button loginUserButton = dialog.findViewById(R.id.login_user_btn);

        regUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startSignupActivity(1);
            }
        });

        loginUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startSignupActivity(2);
            }
        });

        dialog.show();
    }

    /**
     * The PendingIntent is rebuilt with the same receiver class, request code 0 and flags, so it
     * matches the one registerAMAlarmManager scheduled and cancel finds it. commit writes the
     * cancelled flag synchronously.
     */
    private void cancelAMAlarm() {
        mAMAlarmIntent = new Intent(this, DailyAMAlarmReceiver.class);
        mAMPendingIntent = PendingIntent.getBroadcast(this, 0, mAMAlarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(mAMPendingIntent);
        SharedPreferences settings = getSharedPreferences("daily_verses_preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("key_am_alarm_cancelled", true);
        editor.commit();

    }

    /**
     * Builds the next morning trigger from the stored hour (default 9). Only the hour and minute
     * are set, so seconds and milliseconds keep the current values. Example: at 10:30:15 with hour
     * 9, today's 09:00:15 has passed, so it moves to tomorrow; at 08:15:42 it fires today at
     * 09:00:42.
     */
    private void registerAMAlarmManager() {

        mAMAlarmIntent = new Intent(this, DailyAMAlarmReceiver.class);
        mAMPendingIntent = PendingIntent.getBroadcast(this, 0, mAMAlarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        SharedPreferences preferences = getSharedPreferences("daily_verses_preferences", MODE_PRIVATE);
        int morningTime = preferences.getInt("morning_time", 9);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        Calendar morningCalendar = Calendar.getInstance();
        morningCalendar.setTimeInMillis(System.currentTimeMillis());
        morningCalendar.set(Calendar.HOUR_OF_DAY, morningTime);
        morningCalendar.set(Calendar.MINUTE, 0);

        if (morningCalendar.getTimeInMillis() < System.currentTimeMillis()) {
            morningCalendar.add(Calendar.DATE, 1);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!am.canScheduleExactAlarms()) {
                Utils.openDialogForPermissionNotification(this);
            } else {
                // setAlarmClock fires once at the given time; unlike setRepeating below, it does
                // not repeat by itself.
                am.setAlarmClock(new AlarmManager.AlarmClockInfo(morningCalendar.getTimeInMillis(), mAMPendingIntent), mAMPendingIntent);

            }
        } else {
            // Repeats daily from the first trigger; since API 19 repeating alarms are inexact.
            am.setRepeating(AlarmManager.RTC_WAKEUP, morningCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, mAMPendingIntent);

        }
        SharedPreferences settings = getSharedPreferences("daily_verses_preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("need_to_set_am_alarm_manager", false);
        editor.putBoolean("key_am_alarm_cancelled", false);
        editor.commit();

    }

    /**
     * "Not now" stores today's date, so the back-press interval counts from it. "Rate" saves the
     * liked flag and opens the store page, and "exit" closes the app screen.
     */
    private void showRateMeDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rateme_dialog);

        Button rateAppDialogButton = dialog.findViewById(R.id.btnRateApp);
        Button notNow = dialog.findViewById(R.id.btnNotNow);
        Button exitDialog = dialog.findViewById(R.id.btnExitApp);

        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                editor.putString("rate_app_date", Utils.getCurrentData());
                editor.apply();
                dialog.dismiss();
            }
        });

        rateAppDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferences prefs = getSharedPreferences("daily_verses_preferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("key_user_liked_app", true);
                editor.commit();

                final String appName = getPackageName();
                try {
                    // The market scheme needs a store app; without one, ActivityNotFoundException
                    // falls back to the web URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));//Google Play App URL
                } catch (ActivityNotFoundException n) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                }
            }
        });
        exitDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
        // Window sizing is applied after show so the dialog spans the screen width.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the morning-hour picker preselected from the stored hour; OK either cancels the alarm
     * or stores a new hour and reschedules.
     */
    private void showSettingsDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.settings_dialog);
        dialog.setTitle(getString(R.string.text_settings));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.yellow_dark)));

        mAMSpinner = dialog.findViewById(R.id.am_notif_spinner);
        ArrayAdapter<String> amAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.am_values_arr));
        amAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAMSpinner.setAdapter(amAdapter);

        SharedPreferences preferences = getSharedPreferences("daily_verses_preferences", MODE_PRIVATE);
        int morningTime = preferences.getInt("morning_time", 9);
        // Maps the stored hour back to a spinner position using the same array that fills the
        // spinner.
        int spinnerSelection = Helper.getAMSpinnerSelection(getResources().getStringArray(R.array.am_values_arr), morningTime);
        mAMSpinner.setSelection(spinnerSelection);


        Button okButton = dialog.findViewById(R.id.settings_ok_btn);
        Button cancelButton = dialog.findViewById(R.id.settings_cancel_btn);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int amSpinnerSelectedItem = mAMSpinner.getSelectedItemPosition();

                // Position 0 cancels the alarm and stores hour 0.
                if (amSpinnerSelectedItem == 0) {
                    cancelAMAlarm();
                    SharedPreferences settings = getSharedPreferences("daily_verses_preferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("morning_time", 0);
                    editor.commit();
                    dialog.dismiss();
                } else {
                    // Positions from 1 up map to hour position + 4: position 1 gives 5, and
                    // position 4 gives 8.
                    int morningTime = (amSpinnerSelectedItem != 0) ? amSpinnerSelectedItem + 4 : amSpinnerSelectedItem;
                    SharedPreferences settings = getSharedPreferences("daily_verses_preferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("morning_time", morningTime);
                    editor.commit();

                    registerAMAlarmManager();
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Fixes the dialog width to 250 dp after show, since layout params set earlier would be
        // replaced.
        lp.width = Helper.convertDpToPx(250);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Defaults to true, so the first launch after install schedules the alarm.
     */
    private boolean needToActivateAMAlarmManager() {
        SharedPreferences preferences = getSharedPreferences("daily_verses_preferences", MODE_PRIVATE);
        return preferences.getBoolean("need_to_set_am_alarm_manager", true);
    }

    /**
     * FragmentActivity may put a fragment index in the bits above the low 16, so only the low 16
     * bits are passed on; for example 101 & 0xffff stays 101. The notification request (101)
     * always continues to consent, and other codes go to the permission fragment if one exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        int requestCodeLow16 = requestCode & 0xffff;
        super.onRequestPermissionsResult(requestCodeLow16, permissions, grantResults);
        if (requestCode == 101) {

            showConsentForm();

        } else {
            if (permissionFragment != null) {
                permissionFragment.onRequestPermissionsResult(requestCodeLow16, permissions, grantResults);

            }

        }

    }

    /**
     * Public entry for opening a picture: the date is saved first so every later step, including
     * the ad callback, can read it. On a deny, only a toast is shown and nothing opens.
     */
    public void interstitialAds(String date) {

        confessionDate = date;
        hasPermission = Utils.checkPermissions(this);
        if (!hasPermission) {
            permissionFragment = new PermissionFragment(new PermissionListener() {
                @Override
                public void onPermissionGrant() {
                    performVerseClick();

                }

                @Override
                public void onPermissionDeny() {

                    Toast.makeText(MainActivity.this, getResources().getString(R.string.permission_deny_msg), Toast.LENGTH_LONG).show();

                }
            });
            permissionFragment.show(getSupportFragmentManager(), "frag_Permission");
        } else {

            performVerseClick();
        }
    }

    /**
     * A null or empty date does nothing. Otherwise the count starts at 1, so the first open makes
     * it 2 with no ad and the second makes it 3, which shows the ad if one is loaded. With no ad
     * loaded, the picture opens directly and the count keeps rising.
     */
    private void performVerseClick() {

        setInterstitialAdsListener();
        if (confessionDate != null && confessionDate.length() > 0) {

            clickCountForAds++;

            if (clickCountForAds > 2) {
                if (DailyVersesApplication.mInterstitialAd != null) {
                    DailyVersesApplication.mInterstitialAd.show(MainActivity.this);

                } else {
                    getMorningBlessingPicture(confessionDate);

                }
            } else {

                getMorningBlessingPicture(confessionDate);
            }
        }
    }

    /**
     * With CONDITION fixed, this returns the result of moreThan24Hours.
     */
    private boolean decideCondition() {
        switch (CONDITION) {
            case ONCE_EVERY_SESSION:
                return true;
            case ONCE_EVERY_24_HOURS:
                return moreThan24Hours();
            case TWICE_EVERY_24_HOURS:
                return lessThanTwiceWithin24Hours();
            default:
                return false;
        }
    }

    /**
     * With no stored time, the default 0 makes the difference larger than the limit, so the result
     * is true.
     */
    private boolean moreThan24Hours() {
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        long lastShown = prefs.getLong(AD_LAST_SHOWN, 0);
        return System.currentTimeMillis() - lastShown > TIME_LIMIT;
    }


    /**
     * Within 24 hours of the last recorded ad, at most 2 are allowed. After that the stored count
     * is reset to 0 asynchronously and the ad is allowed.
     */
    private boolean lessThanTwiceWithin24Hours() {
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        long lastShown = prefs.getLong(AD_LAST_SHOWN, 0);
        int adsShown = prefs.getInt(ADS_SHOWN, 0);

        if (System.currentTimeMillis() - lastShown < TIME_LIMIT) {
            // Ad shown within 24 hours
            return adsShown < 2; // Allow up to 2 ads
        } else {
            // Ad shown more than 24 hours ago, reset ad count
            getSharedPreferences("pref", MODE_PRIVATE)
                    .edit()
                    .putInt(ADS_SHOWN, 0)
                    .apply();
            return true; // Allow ad
        }
    }


}
