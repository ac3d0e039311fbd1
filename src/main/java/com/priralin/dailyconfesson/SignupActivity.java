/*
 * Shows one of three panels on a single screen (sign-up, log-in or profile), chosen by an int
 * intent extra. Sign-up and log-in read and check the text fields, then start a helper Runnable on
 * a new thread. Each helper reports back through one Handler, whose message codes drive toasts,
 * the progress dialog, the switch to the profile panel and the avatar fetch. Picking an avatar
 * goes through the photo picker or a gallery intent. The picked image is decoded, rotated, shown
 * and stored, and the copy's uri is kept in uriToUploadPic for the sign-up request. The log-in,
 * sign-up and avatar buttons first check permissions through Utils, and a PermissionFragment asks
 * for any that are missing.
 */
package com.priralin.dailyconfesson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.priralin.dailyconfesson.model.CurrentUser;
import com.priralin.dailyconfesson.permision.PermissionFragment;
import com.priralin.dailyconfesson.permision.PermissionListener;
import com.priralin.dailyconfesson.util.FileHelper;
import com.priralin.dailyconfesson.util.SaveMediaUtil;
import com.priralin.dailyconfesson.util.Utils;
import com.priralin.dailyconfesson.webhelpers.GetAvatarHelper;
import com.priralin.dailyconfesson.webhelpers.LoginUserHelper;
import com.priralin.dailyconfesson.webhelpers.RegisterUserHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SignupActivity extends AppCompatActivity {

    /**
     * Request code for the gallery intent used before API 33; onActivityResult matches on it to
     * know the result carries a picked image.
     */
    private static final int REQUEST_PICK_IMAGE = 0x01;

    private LinearLayout mLoginContainer;
    private LinearLayout mSignupContainer;
    private LinearLayout mProfileContainer;

    private Button mLoginOkBtn;
    private Button mLoginCancelBtn;
    private Button mSignupOkBtn;
    private Button mSignupCancelBtn;
    private Button mSignupAvatarBtn;
    private Button mLogoutBtn;

    private EditText mLoginUsernameEt;
    private EditText mLoginPasswordEt;
    private EditText mSignupUsernameEt;
    private EditText mSignupPasswordEt;
    private EditText mSignupRePasswordEt;

    private TextView mProfileUsernameTv;
    private ImageView mProfileAvatarView;

    private ImageView mAvatarView;

    private ProgressDialog mProgressDialog;

    /**
     * Created in onCreate on the main thread, so messages posted by the helper threads are handled
     * on the UI thread and may touch views.
     */
    private SignupResponseHandler mRespHandler;

    /**
     * Kept as a field so onRequestPermissionsResult can forward the result to whichever fragment
     * was shown last.
     */
    PermissionFragment permissionFragment;

    /**
     * Uri handed to RegisterUserHelper at sign-up. It is null until an image is picked, then holds
     * the stored copy or, failing that, the picked uri itself.
     */
    Uri uriToUploadPic;

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED. The callback gets null when the user closes the picker
     * without choosing.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                if (uri != null) { setImageForProfile(uri);
                }
            });

    // ================================================================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        mLoginContainer = findViewById(R.id.login_user_layout);
        mSignupContainer = findViewById(R.id.reg_user_layout);
        mProfileContainer = findViewById(R.id.profile_user_layout);

        mLoginOkBtn = findViewById(R.id.login_ok_btn);
        mLoginCancelBtn = findViewById(R.id.login_cancel_btn);
        mSignupOkBtn = findViewById(R.id.signup_ok_btn);
        mSignupCancelBtn = findViewById(R.id.signup_cancel_btn);
        mSignupAvatarBtn = findViewById(R.id.signup_avatar_btn);
        mLogoutBtn = findViewById(R.id.profile_logout_btn);

        mLoginUsernameEt = findViewById(R.id.login_username_et);
        mLoginPasswordEt = findViewById(R.id.login_password_et);
        mSignupUsernameEt = findViewById(R.id.signup_username_et);
        mSignupPasswordEt = findViewById(R.id.signup_password_et);
        mSignupRePasswordEt = findViewById(R.id.signup_re_password_et);
        mAvatarView = findViewById(R.id.signup_avatar_view);

        mProfileAvatarView = findViewById(R.id.profile_avatar_view);
        mProfileUsernameTv = findViewById(R.id.profile_username);

        addClickListeners();

        mRespHandler = new SignupResponseHandler();

        Intent intent = getIntent();
        // Selects the panel: 1 (also the default when the extra is absent) shows sign-up, 2 shows
        // log-in and 3 shows the profile. Any other value leaves the containers as the layout
        // declares them.
        int showWhat = intent.getIntExtra("what_layout_extra", 1);

        switch (showWhat) {
            case 1:
                mSignupContainer.setVisibility(View.VISIBLE);
                break;

            case 2:
                mLoginContainer.setVisibility(View.VISIBLE);
                break;

            case 3:
                mProfileContainer.setVisibility(View.VISIBLE);
                CurrentUser user = DatabaseHelper.getInstance().getCurrentUser();
                mProfileUsernameTv.setText( user.getUsername() );
                // The preference file and key must match those written by the handler's case 34,
                // so a later visit reuses the cached avatar path instead of fetching it again.
                SharedPreferences pref = getSharedPreferences("daily_verses_preferences", MODE_PRIVATE);
                if ( pref.contains("key_user_avatar_url") ) {
                    String avatarUrl = pref.getString("key_user_avatar_url", "");
                    setUserAvatar(avatarUrl);
                }
                else {
                    // No cached avatar: the non-cancelable dialog stays up until a handler case
                    // that calls closeProgressDialog runs.
                    prepareAndShowProgressDialog();
                    new Thread(new GetAvatarHelper(mRespHandler)).start();

                }
                break;
        }

    }

    // ================================================================================================================================

    private void addClickListeners() {
        // All three guarded buttons work the same way. They act at once if Utils reports the
        // permissions granted. Otherwise they show a PermissionFragment whose listener repeats the
        // action on grant or shows a toast on denial.
        mLoginOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPermissionGranted = Utils.checkPermissions(SignupActivity.this);
                if (!isPermissionGranted) {
                    permissionFragment = new PermissionFragment(new PermissionListener() {
                        @Override
                        public void onPermissionGrant() {
                            login();
                        }

                        @Override
                        public void onPermissionDeny() {
                            Toast.makeText(SignupActivity.this, getResources().getString(R.string.permission_deny_msg), Toast.LENGTH_LONG).show();

                        }
                    });
                    permissionFragment.show(getSupportFragmentManager(), "frag_Permission");
                } else {
                    login();
                }
            }
        });

        mLoginCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSignupOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPermissionGranted = Utils.checkPermissions(SignupActivity.this);
                if (!isPermissionGranted) {
                    permissionFragment = new PermissionFragment(new PermissionListener() {
                        @Override
                        public void onPermissionGrant() {
                            signUp();
                        }

                        @Override
                        public void onPermissionDeny() {
                            Toast.makeText(SignupActivity.this, getResources().getString(R.string.permission_deny_msg), Toast.LENGTH_LONG).show();


                        }
                    });
                    permissionFragment.show(getSupportFragmentManager(), "frag_Permission");
                } else {
                    signUp();
                }
            }
        });

        mSignupCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSignupAvatarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPermissionGranted = Utils.checkPermissions(SignupActivity.this);
                if (!isPermissionGranted) {
                    permissionFragment = new PermissionFragment(new PermissionListener() {
                        @Override
                        public void onPermissionGrant() {
                            startImagePickerActivity();
                        }

                        @Override
                        public void onPermissionDeny() {
                            Toast.makeText(SignupActivity.this, getResources().getString(R.string.permission_deny_msg), Toast.LENGTH_LONG).show();

                        }
                    });
                    permissionFragment.show(getSupportFragmentManager(), "frag_Permission");
                } else {
                    startImagePickerActivity();
                }

            }
        });

        mLogoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the stored user through DatabaseHelper, then closes the screen.
                DatabaseHelper.getInstance().deleteUser();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only gallery results from the path used before API 33 arrive here; the photo picker
        // delivers through pickMedia instead.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            setImageForProfile(uri);
        }
    }

    /**
     * Turns a picked image into the avatar preview and an uploadable uri. It reads the EXIF
     * rotation from the file path, decodes the stream at reduced size, rotates and shows the
     * bitmap, then saves a copy and keeps that copy's uri.
     */
    private void setImageForProfile(Uri uri)
    {
        // Each pick starts afresh, so a pick with no copy falls back to its own uri.
        uriToUploadPic = null;
        try {
            String realPath = new FileHelper(SignupActivity.this).getRealPathFromUri(uri);
            File fileToUpload = new File(realPath);
            // Orientation is read from the resolved file path because this EXIF reader takes a
            // path; the pixels themselves come from the content resolver stream.
            int orientation = getImageOrientation(fileToUpload.getAbsolutePath());
            InputStream imageInputStream = getContentResolver().openInputStream(uri);
            BitmapFactory.Options options =new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // inSampleSize 2 halves each side, so a 4000x3000 photo decodes to 2000x1500. RGB_565
            // uses 2 bytes per pixel, giving about 6 MB instead of 12 MB at ARGB_8888.
            options.inSampleSize = 2;

            Bitmap bitmapSelected = BitmapFactory.decodeStream(imageInputStream, null, options);
            imageInputStream.close();
            // decodeStream returns null when the data can't be decoded. In that case no copy is
            // made, and the fallback below uses the picked uri.
            if ( null != bitmapSelected ) {
                Bitmap rotatedBitmap = checkRotationFromCamera(bitmapSelected, orientation);

                mAvatarView.setImageBitmap(rotatedBitmap);

                String desFileName = fileToUpload.getName();

                // SDK above Q (API 30 and up) stores the copy through SaveMediaUtil. Older
                // releases write a PNG into a DailyConfession folder at the root of external
                // storage.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    Uri savedUri = SaveMediaUtil.saveImage(this, rotatedBitmap,desFileName);
                    if (savedUri != null) {
                        uriToUploadPic = savedUri;
                    }
                } else {
                    File folder = new File(Environment.getExternalStorageDirectory() + "/DailyConfession");
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    desFileName = fileToUpload.getName();

                    File avatarFile = new File(Environment.getExternalStorageDirectory() + "/DailyConfession", desFileName);

                    // An existing file with the same name is reused without being rewritten, so
                    // the uri points at the earlier copy.
                    if (!avatarFile.exists()) {

                        FileOutputStream fout = null;
                        try {
                            fout = new FileOutputStream(avatarFile);
                            rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 75, fout);
                            fout.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    uriToUploadPic = Uri.fromFile(avatarFile);
                }




            }
            // Reached when decoding failed or SaveMediaUtil returned null. An IOException thrown
            // earlier jumps past this, leaving uriToUploadPic null.
            if ( null == uriToUploadPic ) {
                uriToUploadPic = uri;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates about the origin and lets createBitmap shift the result back into view. For 90 or
     * 270 degrees the width and height swap, so 2000x1500 becomes 1500x2000; the true flag filters
     * the resampled pixels.
     */
    private Bitmap checkRotationFromCamera(Bitmap bitmap,int orientation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    /**
     * Maps the EXIF orientation tag to clockwise degrees. Normal, mirrored and missing tags, and
     * files that can't be read, all give 0, so the bitmap is left unrotated.
     */
    public static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }


     private void startImagePickerActivity() {
        // API 33 and up uses the system photo picker. Older releases fall back to ACTION_PICK on
        // the shared images collection, whose result returns through onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pickImageForAndroid13();
        } else {
            Intent pickFromGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickFromGallery, REQUEST_PICK_IMAGE);
        }
    }


    private void pickImageForAndroid13() {
        pickMedia.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
    }

    private void login() {
        String username = mLoginUsernameEt.getText().toString().trim();
        String password = mLoginPasswordEt.getText().toString().trim();

        // Both fields are trimmed first, so input made only of spaces counts as empty.
        boolean allFilled = username.length() != 0 && password.length() != 0;

        if ( allFilled ) {
            // The dialog is shown before the thread starts; handler cases 22, 23 and 33 close it.
            prepareAndShowProgressDialog();
            LoginUserHelper loginHelper = new LoginUserHelper(username, password, mRespHandler);
            new Thread(loginHelper).start();
        }
        else {
            Toast.makeText(this, getString(R.string.text_fill_all_inputs), Toast.LENGTH_SHORT).show();
        }
    }

    private void signUp() {
        String username = mSignupUsernameEt.getText().toString().trim();
        String password = mSignupPasswordEt.getText().toString().trim();
        String rePass   = mSignupRePasswordEt.getText().toString().trim();
        String email    = username + "@mail.com";

        boolean allFilled = username.length() != 0 && password.length() != 0 && rePass.length() != 0;

        if ( allFilled ) {
            // Compared after trimming, so "abc " and "abc" count as matching.
            boolean passMatch = password.equals(rePass);
            if ( passMatch ) {
                prepareAndShowProgressDialog();
                // uriToUploadPic is still null here when no avatar was picked. The progress dialog
                // is passed to the helper as well.
                RegisterUserHelper regHelper = new RegisterUserHelper(username, password, email, uriToUploadPic, mProgressDialog, mRespHandler);
                new Thread(regHelper).start();
            }
            else {
                Toast.makeText(this, getString(R.string.text_passwords_not_match), Toast.LENGTH_SHORT).show();
            }

        }
        else {
            Toast.makeText(this, getString(R.string.text_fill_all_inputs), Toast.LENGTH_SHORT).show();
        }
    }

    private void prepareAndShowProgressDialog() {
        // Each call builds a new dialog and replaces the field, so closeProgressDialog only
        // reaches the most recent one.
        mProgressDialog = new ProgressDialog(SignupActivity.this);
        mProgressDialog.setMessage( getString(R.string.text_wait) );
        // Not cancelable by back or an outside touch, so the user waits for a handler message to
        // close it.
        mProgressDialog.setCancelable( false );
        mProgressDialog.setCanceledOnTouchOutside( false );
        mProgressDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int activityRequestCode, String[] permissions, int[] grantResults) {
        // Keeps the low 16 bits of the request code before passing it to the superclass and the
        // permission fragment; for example, 0x10001 becomes 0x0001.
        int requestCode = activityRequestCode & 0xffff;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionFragment != null)
            permissionFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    // ========================================== HANDLE MESSAGES ===========================================================

    private class SignupResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes -2 and 23 show an error toast, and 1 and 22 switch to the profile panel. Code
            // 21 shows the string in msg.obj, 33 only closes the dialog, and 34 caches and shows
            // the avatar path carried in msg.obj.
            switch (msg.what) {
                // ---------------------------------------
                case -2:
                    onRegistrationError(R.string.text_error_on_registration);
                    break;

                // ---------------------------------------
                case 1:
                    onRegistrationSuccess(R.string.text_user_registered);
                    break;


                case 21:
                    String welcomeMsg = (String) msg.obj;
                    Toast.makeText(SignupActivity.this, welcomeMsg, Toast.LENGTH_SHORT).show();
                    break;

                case 22:
                    // Closed before onRegistrationSuccess opens a fresh dialog for the avatar
                    // fetch, which replaces the field.
                    closeProgressDialog();
                    onRegistrationSuccess(R.string.text_login_success);
                    break;

                // ---------------------------------------
                case 23:
                    closeProgressDialog();
                    onRegistrationError(R.string.text_login_error);
                    break;

                // ---------------------------------------
                case 33:
                    closeProgressDialog();
                    break;

                // ---------------------------------------
                case 34:
                    String userAvatarUrl = (String) msg.obj;
                    // Uses the application context with the same file name read in onCreate.
                    // commit writes synchronously, so the path is stored before the avatar is
                    // shown.
                    SharedPreferences preferences = DailyVersesApplication.getContext().getSharedPreferences("daily_verses_preferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("key_user_avatar_url", userAvatarUrl);
                    editor.commit();

                    setUserAvatar(userAvatarUrl);
                    closeProgressDialog();
                    break;

            }
        }
    }

    // ----------------------------------------------------------------------------------------------------------

    private void onRegistrationSuccess(int messageResId) {
        // Shared by registration and log-in success. It hides both forms, shows the profile panel
        // with the current user's name, and starts the avatar fetch, whose result comes back
        // through the same handler.
        Toast.makeText(this, getString(messageResId), Toast.LENGTH_SHORT).show();

        mLoginContainer.setVisibility(View.GONE);
        mSignupContainer.setVisibility(View.GONE);
        mProfileContainer.setVisibility(View.VISIBLE);

        CurrentUser user = DatabaseHelper.getInstance().getCurrentUser();
        mProfileUsernameTv.setText( user.getUsername() );

        prepareAndShowProgressDialog();
        new Thread(new GetAvatarHelper(mRespHandler)).start();
    }

    // ----------------------------------------------------------------------------------------------------------

    private void onRegistrationError(int messageResId) {
        Toast.makeText(this, getString(messageResId), Toast.LENGTH_SHORT).show();
    }

    // ----------------------------------------------------------------------------------------------------------

    private void setUserAvatar(String avatarUrl) {
        // The stored value is read as a local file path. decodeFile returns null for a path it
        // can't decode, which leaves the view empty.
        Bitmap bmpAvatar = BitmapFactory.decodeFile(avatarUrl);
        mProfileAvatarView.setImageBitmap(bmpAvatar);
    }

    // ----------------------------------------------------------------------------------------------------------

    private void closeProgressDialog() {
        // Skipped while the activity is finishing, when no dialog was ever created, and when the
        // dialog is already hidden.
        if ( !isFinishing() && null != mProgressDialog && mProgressDialog.isShowing() ) {
            mProgressDialog.dismiss();
        }
    }

}
