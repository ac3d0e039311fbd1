/*
 * Shows a swipeable pager of blessing pictures handed over by the launching screen, and offers
 * actions on the current page: save, share, set as wallpaper, and like or unlike, plus a menu with
 * archives, sign-up and a daily morning-alarm setting. Each network action shows a blocking
 * progress dialog and runs a helper Runnable on a new thread. The helper reports back through the
 * shared ImagePagerHandler, whose message codes close the dialog, show a toast or update the like
 * count. Liking takes two round trips: a lookup first, then a like or unlike chosen from its
 * reply. The alarm hour is kept in private shared preferences; the settings dialog writes it and
 * alarm registration reads it back.
 */
package com.priralin.dailyconfesson;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.priralin.dailyconfesson.adapters.ImagePagerAdapter;
import com.priralin.dailyconfesson.alarmrecievers.DailyAMAlarmReceiver;
import com.priralin.dailyconfesson.fragments.FragmentPopular;
import com.priralin.dailyconfesson.model.BlessingPicture;
import com.priralin.dailyconfesson.permision.PermissionFragment;
import com.priralin.dailyconfesson.permision.PermissionListener;
import com.priralin.dailyconfesson.util.Device;
import com.priralin.dailyconfesson.util.Helper;
import com.priralin.dailyconfesson.util.Utils;
import com.priralin.dailyconfesson.webhelpers.DownloadImageHelper;
import com.priralin.dailyconfesson.webhelpers.GetLikeHelper;
import com.priralin.dailyconfesson.webhelpers.LikePictureHelper;
import com.priralin.dailyconfesson.webhelpers.SetImageAsWallpaperHelper;
import com.priralin.dailyconfesson.webhelpers.ShareImageHelper;
import com.priralin.dailyconfesson.webhelpers.UnlikePictureHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The activity needs a network connection when it is created and on every resume; without one it
 * shows a toast and finishes.
 */
public class ImagePagerActivity extends AppCompatActivity {
    /**
     * Pictures backing the pager. When the screen is opened from the popular tab, this is the same
     * list object as FragmentPopular's static field, so like-count changes made to its pictures
     * here apply to that list as well.
     */
    private ArrayList<BlessingPicture> mBlessingPics;
    private ViewPager mImagesPager;
    /**
     * Only the starting page from the intent, clamped in prepareViewPager; after that every action
     * reads the pager's current item instead.
     */
    private int mCurrentPosition;
    private ImagePagerAdapter mImagePagerAdapter;
    private LinearLayout mBottomLayout;
    private LinearLayout mRightBlockContainer;
    private RelativeLayout mPagerScrollContainer;
    private LinearLayout mLandscapeScrollContainer;
    private ImageButton mSaveImageBtn;
    private ImageButton mLikeImageBtn;
    private ImageButton mSetAsWallpaperBtn;
    private ImageButton mShareImageBtn;
    private ImageButton mMenuBtn;
    private ImageButton mArchivesBtn;
    private ImageButton mRegisterBtn;
    private ImageButton mSettingsBtn;
    private ImagePagerPageChangeListener mPageChangeListener;
    /**
     * Holds the most recently shown progress dialog; each new action replaces it, and the handler
     * and onDestroy dismiss whatever this points to.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created on the main thread in onCreate, so it is bound to the main looper and handleMessage
     * runs on the UI thread even though the helpers post from worker threads.
     */
    private ImagePagerHandler mRespHandler;
    /**
     * Rebuilt by each alarm register or cancel call rather than reused between them.
     */
    private Intent mAMAlarmIntent;
    private PendingIntent mAMPendingIntent;
    private ImageView mLikesCountImage;
    private TextView mLikesCountTV;

    /**
     * Refreshed on each click that needs the permissions checked by Utils, so a change made in
     * system settings is seen at the next click.
     */
    boolean hasPermission;
    /**
     * Keeps the last shown permission fragment so onRequestPermissionsResult can forward the
     * system's answer to it.
     */
    PermissionFragment permissionFragment;
    /**
     * Gives the list a non-null value before onCreate replaces it with the intent's data.
     */
    public ImagePagerActivity() {
        mBlessingPics = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView. The return stops the rest of setup, so the pager and ad
        // are not built for an activity that is already finishing.
        if (!Device.isOnline()){
            Toast.makeText(this, getString(R.string.text_no_connection), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.image_pager_activity);
        mImagesPager = findViewById(R.id.images_pager);
        mBottomLayout = findViewById(R.id.bottom_container);
        mRightBlockContainer = findViewById(R.id.right_block);
        mPagerScrollContainer = findViewById(R.id.pager_scroll_container);
        mLandscapeScrollContainer = findViewById(R.id.landscape_pager_scroll_container);
        mSaveImageBtn = findViewById(R.id.save_btn);
        mLikeImageBtn = findViewById(R.id.like_btn);
        mSetAsWallpaperBtn = findViewById(R.id.wallpaper_btn);
        mShareImageBtn = findViewById(R.id.share_btn);
        mMenuBtn = findViewById(R.id.menu_btn);
        mArchivesBtn = findViewById(R.id.archive_btn);
        mRegisterBtn = findViewById(R.id.register_btn);
        mSettingsBtn = findViewById(R.id.settings_btn);
        mLikesCountImage = findViewById(R.id.likes_count_image);
        mLikesCountTV = findViewById(R.id.image_likes_count);

        // Listeners are attached before the picture list is read; their handlers only run on later
        // clicks, and each action guards against an empty list.
        addClickListeners();

        Intent intent = getIntent();
        // Becomes -1 when the extra is missing, which makes prepareViewPager skip setting up the
        // pager.
        mCurrentPosition = intent.getIntExtra("image_position_extra", -1);
        boolean isFromPopular = intent.getBooleanExtra("IS_FROM_POPULAR", false);
        // Popular-tab launches read the list from FragmentPopular's static field instead of the
        // parcelable extra.
        if (isFromPopular) {
            mBlessingPics = FragmentPopular.mBlessingPics;
        } else {
            mBlessingPics = intent.getParcelableArrayListExtra("pics_array_extra");
        }
        // Must exist before any action runs, because every helper thread is given this handler to
        // report to.
        mRespHandler = new ImagePagerHandler();
        prepareViewPager();
        initAdMob();
        findViewById(R.id.btn_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ImagePagerActivity.this,PrivacyPolicyActivity.class));
            }
        });
        // The grant callback here is empty: the check only asks up front, and each button repeats
        // the check before it acts.
        hasPermission = Utils.checkPermissions(this);
        if (!hasPermission) {
            permissionFragment = new PermissionFragment(new PermissionListener() {
                @Override
                public void onPermissionGrant() {
                }

                @Override
                public void onPermissionDeny() {
                    Toast.makeText(ImagePagerActivity.this, getResources().getString(R.string.permission_deny_msg), Toast.LENGTH_LONG).show();
                }
            });
            permissionFragment.show(getSupportFragmentManager(), "frag_Permission");
        }
    }

    /**
     * Every action button works on the picture at the pager's current item. Save, wallpaper and
     * share first check permissions; when these are missing, a PermissionFragment is shown whose
     * grant callback runs the same action and whose deny callback shows a toast.
     */
    private void addClickListeners(){
        mSaveImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasPermission = Utils.checkPermissions(ImagePagerActivity.this);
                if (!hasPermission) {
                    permissionFragment = new PermissionFragment(new PermissionListener() {
                        @Override
                        public void onPermissionGrant() {
                            saveImageOnDevice();
                        }

                        @Override
                        public void onPermissionDeny() {
                            Toast.makeText(ImagePagerActivity.this, getResources().getString(R.string.permission_deny_msg), Toast.LENGTH_LONG).show();
                        }
                    });
                    permissionFragment.show(getSupportFragmentManager(), "frag_Permission");
                } else {
                    saveImageOnDevice();
                }
            }
        });
        mLikeImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a signed-in user the dialog offers register or login. With one, the like
                // flow starts with a lookup whose reply, code 30 or 31, decides between unlike and
                // like.
                if (!DatabaseHelper.getInstance().hasCurrentUser()) {
                    showSignUpOrLoginDialog();
                } else {
                    checkUserLikedPicture();

                }
            }
        });
        mSetAsWallpaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasPermission = Utils.checkPermissions(ImagePagerActivity.this);
                if (!hasPermission) {
                    permissionFragment = new PermissionFragment(new PermissionListener() {
                        @Override
                        public void onPermissionGrant() {
                            showSetWallpaperDialog();
                        }

                        @Override
                        public void onPermissionDeny() {
                            Toast.makeText(ImagePagerActivity.this, getResources().getString(R.string.permission_deny_msg), Toast.LENGTH_LONG).show();
                        }
                    });
                    permissionFragment.show(getSupportFragmentManager(), "frag_Permission");
                } else {
                    showSetWallpaperDialog();
                }
            }
        });
        mShareImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasPermission = Utils.checkPermissions(ImagePagerActivity.this);
                if (!hasPermission) {
                    permissionFragment = new PermissionFragment(new PermissionListener() {
                        @Override
                        public void onPermissionGrant() {
                            shareImage();
                        }

                        @Override
                        public void onPermissionDeny() {
                            Toast.makeText(ImagePagerActivity.this, getResources().getString(R.string.permission_deny_msg), Toast.LENGTH_LONG).show();
                        }
                    });
                    permissionFragment.show(getSupportFragmentManager(), "frag_Permission");
                } else {
                    shareImage();
                }
            }
        });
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
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DatabaseHelper.getInstance().hasCurrentUser()) {
                    showSignUpOrLoginDialog();
                } else {
                    // The sign-up dialog passes 1 and 2; a signed-in user opens the same activity
                    // with 3.
                    startSignupActivity(3);
                }
            }
        });
        mSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // From API 31, exact alarms need a separate grant. The settings dialog, which can
                // schedule one, opens only when canScheduleExactAlarms is true; otherwise Utils
                // shows its own permission prompt.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    if (alarmManager.canScheduleExactAlarms()) {
                        showSettingsDialog();

                    } else {
                        Utils.openDialogForPermissionNotification(ImagePagerActivity.this);
                    }
                } else {
                    showSettingsDialog();

                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the low 16 bits are passed on, for example 0x10005 becomes 5. This drops upper bits
        // such as those FragmentActivity packs in for requests made from fragments.
        final int requestCodeLow16 = requestCode & 0xffff;

        super.onRequestPermissionsResult(requestCodeLow16, permissions, grantResults);

        // Null when no permission fragment has been shown in this activity instance.
        if (permissionFragment != null) {
            permissionFragment.onRequestPermissionsResult(requestCodeLow16, permissions, grantResults);
        }
    }

    /**
     * Creates an adaptive banner in code, sized to the screen width, and adds it to ad_container;
     * the listener makes it visible once an ad has loaded.
     */
    private void initAdMob() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = new AdView(ImagePagerActivity.this);
        ((FrameLayout) findViewById(R.id.ad_container)).addView(adView);
        adView.setAdUnitId(getResources().getString(R.string.admob_banner_ads_id));
        adView.setAdSize(getAdSize(this));
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adView.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Works out the banner width in density-independent pixels. For example, 1080 px at density
     * 2.625 gives 411 dp after truncation, and the SDK then picks a banner height for that width
     * in the current orientation.
     */
    private static com.google.android.gms.ads.AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this repeats that check and also catches a
        // connection lost while the activity was paused.
        if (!Device.isOnline()){
            Toast.makeText(this, getString(R.string.text_no_connection), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Leaves the pager without an adapter when there are no pictures or the position is negative.
     * An index past the end is clamped to the last picture: with 5 pictures and position 7, the
     * pager opens on index 4.
     */
    private void prepareViewPager() {
        if (mBlessingPics == null || mBlessingPics.size() <= 0) {
            return;
        }
        if (mCurrentPosition < 0) {
            return;
        }
        if (mCurrentPosition >= mBlessingPics.size()) {
            mCurrentPosition = mBlessingPics.size() - 1;
        }
        mImagePagerAdapter = new ImagePagerAdapter(this, mBlessingPics);
        mImagesPager.setAdapter(mImagePagerAdapter);
        // setCurrentItem runs before the page-change listener is attached, so onPageSelected does
        // not fire for the first page; the likes for that page are set directly below instead.
        mImagesPager.setCurrentItem(mCurrentPosition);
        mPageChangeListener = new ImagePagerPageChangeListener();
        mImagesPager.setOnPageChangeListener(mPageChangeListener);
        BlessingPicture currentBlessingPic = mBlessingPics.get(mCurrentPosition);
        setLikesForPicture(currentBlessingPic);
        setImagePagerHeight();
    }

    /**
     * Hides the likes icon and count together when the count is zero, so a picture with no likes
     * shows neither instead of a 0.
     */
    private void setLikesForPicture(BlessingPicture currentBlessingPic) {
        if (currentBlessingPic.getLikesCount() == 0) {
            mLikesCountImage.setVisibility(View.GONE);
            mLikesCountTV.setVisibility(View.GONE);
        } else {
            mLikesCountImage.setVisibility(View.VISIBLE);
            mLikesCountTV.setVisibility(View.VISIBLE);
            mLikesCountTV.setText(String.valueOf(currentBlessingPic.getLikesCount()));
        }
    }

    /**
     * Passes straight through to the two-argument overload; all the setup lives in the
     * one-argument onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @SuppressWarnings("deprecation")
    private void setImagePagerHeight() {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        ViewTreeObserver vto = mPagerScrollContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run for the first layout only; otherwise
                // each layout pass would reset the height and request another layout.
                mPagerScrollContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int mainLayoutHeight = mPagerScrollContainer.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImagesPager
                        .getLayoutParams();
                // Copies the container's laid-out height onto the pager so the pager fills it
                // exactly.
                params.height = mainLayoutHeight;
                mImagesPager.setLayoutParams(params);
                mImagesPager.invalidate();
            }
        });
    }

    private class ImagePagerPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Refreshes the likes display as the user swipes. The pager position indexes this list
            // directly because the adapter was built from the same list.
            if (mBlessingPics.size() > 0) {
                BlessingPicture currentBlessingPic = mBlessingPics.get(position);
                setLikesForPicture(currentBlessingPic);
            }
        }

    }

    /**
     * Toggles the menu block: GONE becomes VISIBLE, and any other state, VISIBLE or INVISIBLE,
     * becomes GONE.
     */
    private void showRightBlock() {
        int visibility = mRightBlockContainer.getVisibility();
        if (visibility == View.GONE) {
            mRightBlockContainer.setVisibility(View.VISIBLE);
        } else {
            mRightBlockContainer.setVisibility(View.GONE);
        }
    }

    private void showArchives() {
        Intent startArchivesIntent = new Intent(this, ArchiveActivity.class);
        startActivity(startArchivesIntent);
    }

    /**
     * Confirmation step before the wallpaper change. Only the yes button starts the download, and
     * it dismisses this dialog before the progress dialog appears.
     */
    private void showSetWallpaperDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.set_wallpaper_dialog);
        Button okButton = dialog.findViewById(R.id.set_wallpaper_yes_btn);
        Button cancelButton = dialog.findViewById(R.id.set_wallpaper_no_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setImageAsWallpaper();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void startSignupActivity(int whatLayout) {
        Intent intent = new Intent(this, SignupActivity.class);
        intent.putExtra("what_layout_extra", whatLayout);
        startActivity(intent);
    }

    /**
     * Second step of the like flow, started from code 31. The progress dialog shown by
     * checkUserLikedPicture stays up until the handler gets the like reply, code 8 or 9.
     */
    private void likePicture() {
        if (mBlessingPics.size() > 0) {
            int pos = mImagesPager.getCurrentItem();
            BlessingPicture pic = mBlessingPics.get(pos);
            LikePictureHelper likeHelper = new LikePictureHelper(pic, DatabaseHelper.getInstance().getCurrentUser(),
                    mRespHandler);
            Thread t = new Thread(likeHelper);
            t.start();
        }
    }

    /**
     * First step of the like flow: shows the progress dialog and asks GetLikeHelper about the
     * current user and the current picture. Codes 30 and 31 do not close the dialog, so it also
     * covers the follow-up request.
     */
    private void checkUserLikedPicture() {
        if (mBlessingPics.size() > 0) {
            prepareAndShowProgressDialog();
            int pos = mImagesPager.getCurrentItem();
            BlessingPicture pic = mBlessingPics.get(pos);
            GetLikeHelper getLikeHelper = new GetLikeHelper(pic, DatabaseHelper.getInstance().getCurrentUser(),
                    mRespHandler);
            Thread t = new Thread(getLikeHelper);
            t.start();
        }
    }

    /**
     * Second step of the like flow, started from code 30; it reuses the progress dialog still open
     * from the lookup.
     */
    private void unlikePicture() {
        if (mBlessingPics.size() > 0) {
            int pos = mImagesPager.getCurrentItem();
            BlessingPicture pic = mBlessingPics.get(pos);
            UnlikePictureHelper unlikePictureHelper = new UnlikePictureHelper(pic,
                    DatabaseHelper.getInstance().getCurrentUser(), mRespHandler);
            Thread t = new Thread(unlikePictureHelper);
            t.start();
        }
    }


    /**
     * Downloads the current picture's URL under its short name on a worker thread; the handler
     * gets code 12 with the file name on success and code 13 on failure.
     */
    private void saveImageOnDevice() {
        if (mBlessingPics.size() > 0) {
            prepareAndShowProgressDialog();
            int pos = mImagesPager.getCurrentItem();
            BlessingPicture pic = mBlessingPics.get(pos);
            DownloadImageHelper downloadImageHelper = new DownloadImageHelper(pic.getShortName(), pic.getUrl(), mRespHandler);
            Thread t = new Thread(downloadImageHelper);
            t.start();
        }
    }

    /**
     * The only helper given the activity as a context; its result comes back to the handler like
     * the other actions.
     */
    private void shareImage() {
        if (mBlessingPics.size() > 0) {
            prepareAndShowProgressDialog();
            int pos = mImagesPager.getCurrentItem();
            BlessingPicture pic = mBlessingPics.get(pos);
            ShareImageHelper shareImageHelper = new ShareImageHelper(this, pic.getShortName(), pic.getUrl(), mRespHandler);
            Thread t = new Thread(shareImageHelper);
            t.start();
        }
    }

    /**
     * Runs after the confirm dialog; the handler receives 15 on success and 14 on failure.
     */
    private void setImageAsWallpaper() {
        if (mBlessingPics.size() > 0) {
            prepareAndShowProgressDialog();
            int pos = mImagesPager.getCurrentItem();
            BlessingPicture pic = mBlessingPics.get(pos);
            SetImageAsWallpaperHelper setWallpaperHelper = new SetImageAsWallpaperHelper(pic.getShortName(), pic.getUrl(), mRespHandler);
            Thread t = new Thread(setWallpaperHelper);
            t.start();
        }
    }

    /**
     * Must build the PendingIntent with the same receiver and request code 0 as
     * registerAMAlarmManager. Otherwise cancel() matches nothing and the alarm keeps firing.
     */
    private void cancelAMAlarm() {
        mAMAlarmIntent = new Intent(this, DailyAMAlarmReceiver.class);
        mAMPendingIntent = PendingIntent.getBroadcast(this, 0, mAMAlarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(mAMPendingIntent);
        // Records the cancellation in the same preferences file that holds the alarm hour; commit
        // writes it synchronously before the method returns.
        SharedPreferences preferences = getSharedPreferences("daily_verses_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean("key_am_alarm_cancelled", true);
        e.commit();
    }

    private void registerAMAlarmManager() {
        mAMAlarmIntent = new Intent(this, DailyAMAlarmReceiver.class);
        mAMPendingIntent = PendingIntent.getBroadcast(this, 0, mAMAlarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        SharedPreferences preferences = getSharedPreferences("daily_verses_preferences",
                Context.MODE_PRIVATE);
        // Defaults to hour 9 when the settings dialog has never saved a value.
        int morningTime = preferences.getInt("morning_time", 9);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Only the hour and minute are reset here; seconds and milliseconds keep the values of the
        // current time.
        calendar.set(Calendar.HOUR_OF_DAY, morningTime);
        calendar.set(Calendar.MINUTE, 0);
        // Moves the time to tomorrow when today's slot has passed. At 10:30 with hour 9, today's
        // 9:00 is in the past, so the alarm goes to 9:00 the next day; at 7:00 it stays today.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // From API 31, when allowed, an alarm-clock entry is scheduled, and setAlarmClock
        // schedules a single alarm rather than a daily repeat. Below API 31, a repeating
        // RTC_WAKEUP alarm fires every day starting from the computed time.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(),mAMPendingIntent),mAMPendingIntent);
            } else {
                Utils.openDialogForPermissionNotification(this);
            }
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, mAMPendingIntent);

        }
        // These flags are written whichever branch ran above, marking the alarm as set and not
        // cancelled.
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean("need_to_set_am_alarm_manager", false);
        e.putBoolean("key_am_alarm_cancelled", false);
        e.commit();
    }

    /**
     * Shown whenever a signed-in user is required; both buttons dismiss it and open
     * SignupActivity, with 1 for register and 2 for login.
     */
    private void showSignUpOrLoginDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.register_login_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                R.color.yellow_light)));
        Button regUserBtn = dialog.findViewById(R.id.reg_user_btn);
        Button loginUserBtn = dialog.findViewById(R.id.login_user_btn);
        regUserBtn.setOnClickListener(new View.OnClickListener() {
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
     * Lets the user choose the morning notification hour from am_values_arr. The spinner starts at
     * the entry that Helper matches to the stored hour.
     */
    private void showSettingsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.settings_dialog);
        dialog.setTitle(getString(R.string.text_settings));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                R.color.yellow_dark)));
        final Spinner amSpinner = dialog.findViewById(R.id.am_notif_spinner);
        ArrayAdapter spinnerAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(
                R.array.am_values_arr));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        amSpinner.setAdapter(spinnerAdapter);
        SharedPreferences preferences = getSharedPreferences("daily_verses_preferences",
                Context.MODE_PRIVATE);
        int morningTime = preferences.getInt("morning_time", 9);
        amSpinner.setSelection(Helper.getAMSpinnerSelection(getResources()
                .getStringArray(R.array.am_values_arr), morningTime));
        final Button okButton = dialog.findViewById(R.id.settings_ok_btn);
        final Button cancelButton = dialog.findViewById(R.id.settings_cancel_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int spinnerPos = amSpinner.getSelectedItemPosition();
                // The first entry turns the alarm off: it cancels the alarm and stores hour 0.
                if (spinnerPos == 0) {
                    cancelAMAlarm();
                    SharedPreferences prefs = getSharedPreferences("daily_verses_preferences",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = prefs.edit();
                    e.putInt("morning_time", 0);
                    e.commit();
                    dialog.dismiss();
                    return;
                } else {
                    // Spinner positions after the first map to hours starting at 5
                    int morningTime = spinnerPos;
                    if (spinnerPos != 0) {
                        // For example, position 1 stores hour 5 and position 4 stores hour 8.
                        morningTime += 4;
                    }
                    SharedPreferences prefs = getSharedPreferences("daily_verses_preferences",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = prefs.edit();
                    e.putInt("morning_time", morningTime);
                    e.commit();
                    // The hour is committed before registering, because registerAMAlarmManager
                    // reads it back from the preferences.
                    registerAMAlarmManager();
                }
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The width is set after show(), on the window's attributes, which fixes the dialog at 250
        // dp converted to pixels.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Helper.convertDpToPx(250);
        window.setAttributes(lp);
    }

    /**
     * Back and outside touches cannot cancel it, so it stays up until a handler reply closes it.
     */
    private void prepareAndShowProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.text_wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /** A request still running when the activity goes leaves no dialog window behind. */
    @Override
    protected void onDestroy() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Skips dismissal while the activity is finishing; onDestroy then dismisses any dialog still
     * showing.
     */
    private void closeProgressDialog() {
        if (!isFinishing() && mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Turns worker-thread replies into UI work according to msg.what. Most codes close the
     * progress dialog, and some also show a toast or change the current picture's like count.
     */
    private class ImagePagerHandler extends Handler {
        @SuppressWarnings({"unchecked", "deprecation"})
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 12: // image saved
                    closeProgressDialog();
                    // The success reply carries the saved file name in msg.obj, which is appended
                    // to the success text.
                    String savedFileName = (String) msg.obj;
                    Toast.makeText(ImagePagerActivity.this,
                            getString(R.string.text_image_saved_success) + savedFileName,
                            Toast.LENGTH_LONG).show();
                    break;
                case 13: // image save failed
                    closeProgressDialog();
                    Toast.makeText(ImagePagerActivity.this,
                            getString(R.string.text_image_saved_error), Toast.LENGTH_SHORT).show();
                    break;
                case 28: // like removed
                    closeProgressDialog();
                    // Adjusts the count on the local picture object and redraws the likes display
                    // from it.
                    if (mBlessingPics.size() > 0) {
                        int pos = mImagesPager.getCurrentItem();
                        BlessingPicture pic = mBlessingPics.get(pos);
                        pic.unlike();
                        setLikesForPicture(mBlessingPics.get(pos));
                    }
                    break;
                case 9: // like request failed
                    Toast.makeText(ImagePagerActivity.this,
                            getString(R.string.text_like_error), Toast.LENGTH_SHORT).show();
                    closeProgressDialog();
                    break;
                // Codes 5 and 26, like 29 below, only close the progress dialog.
                case 5:
                    closeProgressDialog();
                    break;
                case 26:
                    closeProgressDialog();
                    break;
                case 30: // picture already liked by the user
                    // The progress dialog stays open across this follow-up request.
                    unlikePicture();
                    break;
                case 31: // picture not yet liked by the user
                    likePicture();
                    break;
                case 29:
                    closeProgressDialog();
                    break;
                case 4: // refreshed comments for the current picture
                    if (mBlessingPics.size() > 0) {
                        // Takes the comments from the picture in msg.obj and stores them on the
                        // picture at the current page; no dialog is involved.
                        BlessingPicture bPic = (BlessingPicture) msg.obj;
                        int pos = mImagesPager.getCurrentItem();
                        BlessingPicture currentBlessingPic = mBlessingPics.get(pos);
                        currentBlessingPic.setNewCommentsList(bPic.getComments());
                    }
                    break;
                case 15: // wallpaper set
                    closeProgressDialog();
                    Toast.makeText(ImagePagerActivity.this,
                            getString(R.string.text_set_wallpaper_success),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 14: // wallpaper failed
                    closeProgressDialog();
                    Toast.makeText(ImagePagerActivity.this,
                            getString(R.string.text_set_wallpaper_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 8: // like added
                    closeProgressDialog();
                    if (mBlessingPics.size() > 0) {
                        int pos = mImagesPager.getCurrentItem();
                        BlessingPicture pic = mBlessingPics.get(pos);
                        pic.addLike();
                        setLikesForPicture(pic);
                        // After a successful like, a broadcast with a fixed action is sent; no
                        // receiver for it is registered in this class.
                        Intent in = new Intent("com.howtopraythescriptures.dailyverses.SHOW_BOTTOM_BUTTONS_ACTION");
                        sendBroadcast(in);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
