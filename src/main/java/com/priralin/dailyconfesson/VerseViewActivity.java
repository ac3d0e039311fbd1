/*
 * Shows one morning picture, lets a signed-in user like or unlike it, and lets the user save it,
 * set it as wallpaper or share it. Each network action runs as a helper on its own thread and is
 * handed mRespHandler, whose handleMessage dismisses the progress dialog and updates the screen
 * based on msg.what. mBlessingPicture is set only when the load result arrives; save, wallpaper
 * and share do nothing until then. Liking takes two requests in a row: a like check, then a like
 * or unlike chosen by the check's answer. Permission prompts go through a PermissionFragment,
 * which receives results forwarded from onRequestPermissionsResult and then runs the tapped
 * action.
 */
package com.priralin.dailyconfesson;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.priralin.dailyconfesson.model.BlessingPicture;
import com.priralin.dailyconfesson.permision.PermissionFragment;
import com.priralin.dailyconfesson.permision.PermissionListener;
import com.priralin.dailyconfesson.util.AdMobUtils;
import com.priralin.dailyconfesson.util.Device;
import com.priralin.dailyconfesson.util.Helper;
import com.priralin.dailyconfesson.util.Utils;
import com.priralin.dailyconfesson.webhelpers.DownloadImageHelper;
import com.priralin.dailyconfesson.webhelpers.GetBlessingPictureHelper;
import com.priralin.dailyconfesson.webhelpers.GetLikeHelper;
import com.priralin.dailyconfesson.webhelpers.LikePictureHelper;
import com.priralin.dailyconfesson.webhelpers.SetImageAsWallpaperHelper;
import com.priralin.dailyconfesson.webhelpers.ShareImageHelper;
import com.priralin.dailyconfesson.webhelpers.UnlikePictureHelper;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public class VerseViewActivity extends AppCompatActivity {

    private ImageView imgBack;
    private ImageView mBlessingImage;
    /**
     * Null until a message with what 4 carries a non-null picture; shareImage, setImageAsWallpaper
     * and saveImageOnDevice return early while it is null.
     */
    private BlessingPicture mBlessingPicture;
    private String mComment;
    private BlessingFragmentRespHandler mBlessingFragmentRespHandler;
    /**
     * Set only when the launching intent carries the "confessionDate" extra; otherwise the date is
     * derived from the clock in setupUI.
     */
    private String confessionDate;

    private TextView mLikesCountTv;
    private ImageView mLikesCountImage;
    private ImageButton mLikeBtn;
    private ImageButton mShareBtn;
    private ImageButton mWallpaperBtn;
    private ImageButton mSaveBtn;
    /**
     * The one handler shared by every background task in this screen, so msg.what alone tells
     * which task replied and with what outcome.
     */
    private RespHandler mRespHandler;
    /**
     * The only tracked progress dialog; prepareAndShowProgressDialog replaces it, and the handler
     * cases and onDestroy dismiss it.
     */
    private ProgressDialog mProgressDialog;
    public AdView adView;

    /**
     * Recomputed on every save, wallpaper or share tap rather than cached between taps.
     */
    boolean hasPermission;
    /**
     * Holds the most recently created permission fragment, so forwarded permission results reach
     * the prompt that is currently open.
     */
    PermissionFragment permissionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verse_view);
        setupUI();
    }

    private void setupUI() {
        getSupportActionBar().hide();
        // Both handlers are built here on the main thread with the no-argument constructor, so
        // they are bound to the main looper and their handleMessage may touch views even when
        // worker threads send the messages.
        mBlessingFragmentRespHandler = new BlessingFragmentRespHandler();
        mRespHandler = new RespHandler();

        imgBack = findViewById(R.id.imgBack);
        mBlessingImage = findViewById(R.id.blessing_image);
        mLikesCountTv = findViewById(R.id.image_likes_count);
        mLikesCountImage = findViewById(R.id.likes_count_image);
        mSaveBtn = findViewById(R.id.save_btn);
        mWallpaperBtn = findViewById(R.id.wallpaper_btn);
        mShareBtn = findViewById(R.id.share_btn);
        mLikeBtn = findViewById(R.id.like_btn);

        // An explicit date from the caller takes precedence over the clock-based choice below.
        if(getIntent().hasExtra("confessionDate")) {
            Bundle bundle = getIntent().getExtras();
            confessionDate = bundle.getString("confessionDate");
            getMorningBlessingPicture(confessionDate);
        }
        else {
            // HOUR_OF_DAY runs 0 to 23, so exactly one branch fires: at 03:40 the hour is 3 and
            // the previous day's date is requested; at 05:00 the hour is 5 and the current date is
            // used.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            String currentDate = Helper.getCurrentDate();

            // Before 5 AM the previous day's picture is still shown
            if (hour >= 0 && hour < 5) {
                getMorningBlessingPicture(Helper.getPreviousDayDate());
            } else if (hour >= 5 && hour <= 23) {
                getMorningBlessingPicture(currentDate);
            }
        }

        // Listeners are attached on both paths, before the load result has arrived.
        addClickListener();

        // The returned banner view is stored in the public adView field.
        adView = AdMobUtils.loadBannerAd(VerseViewActivity.this, getResources().getString(R.string.admob_banner_ads_id), findViewById(R.id.ad_container));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Keep only the lower 16 bits of the request code
        requestCode = requestCode & 0xffff;
        // Both the superclass and the fragment see the masked code; for example 0x10007 arrives at
        // both as 7.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null when no permission prompt has been opened on this screen yet.
        if (permissionFragment != null) {
            permissionFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows the wait dialog before the thread starts, so the dialog is already on screen when the
     * reply with what 4 dismisses it.
     */
    public void getMorningBlessingPicture(String date) {
        prepareAndShowProgressDialog();
        GetBlessingPictureHelper task = new GetBlessingPictureHelper(date, "morning", mRespHandler);
        new Thread(task).start();
    }

    /**
     * First half of the like toggle: a reply of 30 starts unlikePicture and a reply of 31 starts
     * likePicture. The dialog shown here stays open through that second request until a reply of
     * 8, 28 or 9 closes it.
     */
    private void checkUserLikedPicture() {
        prepareAndShowProgressDialog();
        GetLikeHelper task = new GetLikeHelper(mBlessingPicture, DatabaseHelper.getInstance().getCurrentUser(), mRespHandler);
        new Thread(task).start();
    }

    private void addClickListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users who are not signed in get the register or login choice instead of a like
                // request.
                if (!DatabaseHelper.getInstance().hasCurrentUser()) {
                    showSignUpOrLoginDialog();
                    return;
                }

                checkUserLikedPicture();

            }
        });
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Device.isOnline()) {
                    Toast.makeText(VerseViewActivity.this, getString(R.string.text_no_connection), Toast.LENGTH_SHORT).show();
                    return;
                }

                // When permission is missing, the grant callback calls the same saveImageOnDevice,
                // so the tap still takes effect once the user allows it.
                hasPermission = Utils.checkPermissions(VerseViewActivity.this);

                if (!hasPermission) {
                    permissionFragment = new PermissionFragment(new PermissionListener() {
                        @Override
                        public void onPermissionGrant() {
                            saveImageOnDevice();
                        }

                        @Override
                        public void onPermissionDeny() {
                            Toast.makeText(VerseViewActivity.this, getResources().getString(R.string.permission_deny_msg), Toast.LENGTH_LONG).show();
                        }
                    });
                    permissionFragment.show(getSupportFragmentManager(), "frag_Permission");
                    return;
                }

                saveImageOnDevice();
            }
        });


        mWallpaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Device.isOnline()) {
                    Toast.makeText(VerseViewActivity.this, getString(R.string.text_no_connection), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Same permission pattern as saving, but a grant opens the confirmation dialog
                // instead of acting straight away.
                hasPermission = Utils.checkPermissions(VerseViewActivity.this);

                if (!hasPermission) {
                    permissionFragment = new PermissionFragment(new PermissionListener() {
                        @Override
                        public void onPermissionGrant() {
                            showSetWallpaperDialog();
                        }

                        @Override
                        public void onPermissionDeny() {
                            Toast.makeText(VerseViewActivity.this, getResources().getString(R.string.permission_deny_msg), Toast.LENGTH_LONG).show();
                        }
                    });
                    permissionFragment.show(getSupportFragmentManager(), "frag_Permission");
                    return;
                }
                showSetWallpaperDialog();
            }
        });

        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Device.isOnline()) {
                    Toast.makeText(VerseViewActivity.this, getString(R.string.text_no_connection), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Same pattern again, with a grant leading to shareImage.
                hasPermission = Utils.checkPermissions(VerseViewActivity.this);

                if (!hasPermission) {
                    permissionFragment = new PermissionFragment(new PermissionListener() {
                        @Override
                        public void onPermissionGrant() {
                            shareImage();
                        }

                        @Override
                        public void onPermissionDeny() {
                            Toast.makeText(VerseViewActivity.this, getResources().getString(R.string.permission_deny_msg), Toast.LENGTH_LONG).show();
                        }
                    });
                    permissionFragment.show(getSupportFragmentManager(), "frag_Permission");
                    return;
                }

                shareImage();
            }
        });
    }

    /**
     * Unlike saving and setting the wallpaper, sharing opens no progress dialog, and the helper
     * also receives this activity.
     */
    private void shareImage() {
        if (mBlessingPicture == null) {
            return;
        }

        ShareImageHelper task = new ShareImageHelper(VerseViewActivity.this, mBlessingPicture.getShortName(), mBlessingPicture.getUrl(), mRespHandler);
        new Thread(task).start();
    }

    /**
     * Confirmation step: only the yes button starts the wallpaper request; no just closes the
     * dialog.
     */
    private void showSetWallpaperDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.set_wallpaper_dialog);

        Button yesButton = dialog.findViewById(R.id.set_wallpaper_yes_btn);
        Button noButton = dialog.findViewById(R.id.set_wallpaper_no_btn);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation is closed first so the progress dialog opened by
                // setImageAsWallpaper does not stack on top of it.
                dialog.dismiss();
                setImageAsWallpaper();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void setImageAsWallpaper() {
        if (mBlessingPicture == null) {
            return;
        }
        prepareAndShowProgressDialog();
        SetImageAsWallpaperHelper task = new SetImageAsWallpaperHelper(mBlessingPicture.getShortName(), mBlessingPicture.getUrl(), mRespHandler);
        new Thread(task).start();
    }

    private void saveImageOnDevice() {
        if (mBlessingPicture == null) {
            return;
        }
        prepareAndShowProgressDialog();
        DownloadImageHelper task = new DownloadImageHelper(mBlessingPicture.getShortName(), mBlessingPicture.getUrl(), mRespHandler);
        new Thread(task).start();
    }

    /**
     * Registers a one-shot layout listener that sets the image's height to the display height plus
     * 130 pixels, and only in portrait. For example, a 1920-pixel-tall display gives a height of
     * 2050. In landscape the layout params are left as they are.
     */
    private void setViewWidth() {
        ViewTreeObserver vto = mBlessingImage.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first because setLayoutParams triggers another
                // layout pass, which would otherwise call it again.
                mBlessingImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) mBlessingImage.getLayoutParams();
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y + 130;

                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    relativeLayoutParams.height = height;
                    mBlessingImage.setLayoutParams(relativeLayoutParams);
                }
            }
        });
    }

    /**
     * The two buttons open SignupActivity with "what_layout_extra" set to 1 for register and 2 for
     * login.
     */
    private void showSignUpOrLoginDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.register_login_dialog);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.yellow_light)));

        Button regUserButton = dialog.findViewById(R.id.reg_user_btn);
        Button loginUserButton = dialog.findViewById(R.id.login_user_btn);

        regUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startSignupActivity(1);
            }
        });

        loginUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startSignupActivity(2);
            }
        });

        dialog.show();
    }

    private void startSignupActivity(int whatAction) {
        Intent intent = new Intent(this, SignupActivity.class);
        intent.putExtra("what_layout_extra", whatAction);
        startActivity(intent);
    }

    /**
     * Any dialog still showing is dismissed before the field is overwritten, so a visible dialog
     * is never left without a reference that could close it.
     */
    private void prepareAndShowProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(VerseViewActivity.this);
        mProgressDialog.setMessage(getString(R.string.text_wait));
        // The dialog cannot be cancelled by back or an outside touch, so it closes only when a
        // handler case or onDestroy dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();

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
     * The field is assigned before showLikesCount runs because that method reads mBlessingPicture
     * rather than its argument. Picasso loads the image asynchronously, so the count can appear
     * before the picture does.
     */
    private void setBlessingPicture(BlessingPicture picture) {
        mBlessingPicture = picture;
        Picasso.get().load(picture.getUrl()).into(mBlessingImage);
        showLikesCount();
    }
    /**
     * On a count of zero the views are left as the layout defines them; otherwise the icon is
     * shown and the count is written as text.
     */
    private void showLikesCount() {
        if (mBlessingPicture.getLikesCount() == 0) {
            return;
        }
        mLikesCountImage.setVisibility(View.VISIBLE);
        mLikesCountTv.setText(String.valueOf(mBlessingPicture.getLikesCount()));
    }
    /**
     * Used after a like or unlike. It handles zero explicitly, so going from 1 to 0 hides the icon
     * and clears the text that showLikesCount had set. A nonzero count also sends the like-action
     * broadcast.
     */
    private void updateLikesCount() {
        if (mBlessingPicture.getLikesCount() == 0) {
            mLikesCountImage.setVisibility(View.GONE);
            mLikesCountTv.setText("");
            return;
        }

        mLikesCountImage.setVisibility(View.VISIBLE);
        mLikesCountTv.setVisibility(View.VISIBLE);
        mLikesCountTv.setText(String.valueOf(mBlessingPicture.getLikesCount()));
        Intent intent = new Intent("com.howtopraythescriptures.dailyverses.LIKE_PICTURE_ACTION");
        sendBroadcast(intent);
    }

    private void likePicture() {
        LikePictureHelper task = new LikePictureHelper(mBlessingPicture, DatabaseHelper.getInstance().getCurrentUser(), mRespHandler);
        new Thread(task).start();
    }

    private void unlikePicture() {
        UnlikePictureHelper task = new UnlikePictureHelper(mBlessingPicture, DatabaseHelper.getInstance().getCurrentUser(), mRespHandler);
        new Thread(task).start();
    }

    /**
     * Stores the picture from a message with what 4 and ignores every other message; it shows no
     * dialog and touches no views.
     */
    public class BlessingFragmentRespHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    mBlessingPicture = (BlessingPicture) msg.obj;
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Every reply that ends a request dismisses the progress dialog, guarded by a null check and
     * by isFinishing().
     */
    public class RespHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // blessing picture loaded
                case 4:
                    // Any exception thrown by the dismiss is swallowed here, so the loaded picture
                    // is still applied.
                    try {
                        if (mProgressDialog != null && !isFinishing()) {
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception e) {

                    }
                    // A null picture leaves the screen empty, with the dialog already dismissed.
                    BlessingPicture picture = (BlessingPicture) msg.obj;
                    if (picture != null) {
                        // The layout listener is registered before the image load so the height
                        // change applies on the next layout pass.
                        setViewWidth();
                        setBlessingPicture(picture);
                        // Runs after setBlessingPicture because it serializes the field, which
                        // setBlessingPicture has just assigned.
                        Helper.serializePictureToFile(mBlessingPicture);
                    }
                    break;
                // Replies 5 and 29 only close the dialog, with no message to the user.
                case 5:
                    if (mProgressDialog != null && !isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 29:
                    if (mProgressDialog != null && !isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                // picture already liked: remove the like
                case 30:
                    // No dismiss for 30 or 31: the dialog from checkUserLikedPicture stays open
                    // until the follow-up request replies.
                    unlikePicture();
                    break;
                // picture not liked yet: add a like
                case 31:
                    likePicture();
                    break;
                // A reply of 9 shows the like error message and closes the dialog.
                case 9:
                    Toast.makeText(getApplicationContext(), getString(R.string.text_like_error), Toast.LENGTH_SHORT).show();
                    if (mProgressDialog != null && !isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 8:
                    // The count is changed locally instead of being fetched again; for example, 4
                    // likes becomes 5 and "5" is displayed.
                    mBlessingPicture.addLike();
                    updateLikesCount();
                    if (mProgressDialog != null && !isFinishing()) {
                        mProgressDialog.dismiss();
                    }

                    Intent intent = new Intent("com.howtopraythescriptures.dailyverses.LIKE_PICTURE_ACTION");
                    sendBroadcast(intent);
                    break;
                case 28:
                    // Local decrement; for example, 1 like becomes 0, so updateLikesCount hides
                    // the icon and clears the text.
                    mBlessingPicture.unlike();
                    updateLikesCount();
                    if (mProgressDialog != null && !isFinishing()) {
                        mProgressDialog.dismiss();
                    }

                    Intent intent2 = new Intent("com.howtopraythescriptures.dailyverses.LIKE_PICTURE_ACTION");
                    sendBroadcast(intent2);
                    break;
                case 12:
                    if (mProgressDialog != null && !isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                    // The message object is the saved file name, appended after the success text.
                    String savedFileName = (String) msg.obj;
                    Toast.makeText(getApplicationContext(), getString(R.string.text_image_saved_success) + savedFileName, Toast.LENGTH_LONG).show();
                    break;
                case 13:
                    if (mProgressDialog != null && !isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.text_image_saved_error), Toast.LENGTH_SHORT).show();
                    break;
                // A reply of 14 shows the wallpaper error message, and 15 shows the wallpaper
                // success message.
                case 14:
                    if (mProgressDialog != null && !isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.text_set_wallpaper_error), Toast.LENGTH_SHORT).show();
                    break;
                case 15:
                    if (mProgressDialog != null && !isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.text_set_wallpaper_success), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
