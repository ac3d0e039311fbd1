/*
 * Registers a new user with the server, sending the optional avatar as Base64 text, stores the
 * returned user as the signed-in one and reports to the handler after closing the progress dialog.
 * The avatar is read as an argument before the call is made, so a failure to read it ends in -2
 * without any request.
 */
package com.priralin.dailyconfesson.webhelpers;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;

import com.priralin.dailyconfesson.DailyVersesApplication;
import com.priralin.dailyconfesson.DatabaseHelper;
import com.priralin.dailyconfesson.model.CurrentUser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RegisterUserHelper implements Runnable {
    private final String mUsername;
    private final String mPassword;
    private final String mEmail;
    private final Uri mAvatarUri;
    private final ProgressDialog mProgressDialog;
    private final Handler mHandler;

    /** The avatar uri may be null: the user is then registered without one. */
    public RegisterUserHelper(String username, String password, String email, Uri avatarUri,
                              ProgressDialog progressDialog, Handler handler) {
        mUsername = username;
        mPassword = password;
        mEmail = email;
        mAvatarUri = avatarUri;
        mProgressDialog = progressDialog;
        mHandler = handler;
    }

    /** Closes the progress dialog; stores the user and answers 1, or answers -2 when refused. */
    @Override
    public void run() {
        try {
            JSONObject json = ServerRequest.call("register", "username", mUsername, "password", mPassword,
                    "email", mEmail, "avatar", readAvatar());
            JSONObject user = json.getJSONObject("user");
            // Stored before the dialog closes and 1 is sent, so the handler finds the user saved.
            DatabaseHelper.getInstance().saveUser(new CurrentUser(user.getInt("id"), user.getString("username")));
            mProgressDialog.dismiss();
            ServerRequest.answer(mHandler, 1, null);
        } catch (Exception e) {
            mProgressDialog.dismiss();
            ServerRequest.answer(mHandler, -2, null);
        }
    }

    private String readAvatar() throws IOException {
        // Without an avatar the field is sent as an empty string.
        if (mAvatarUri == null) return "";
        try (InputStream in = DailyVersesApplication.getContext().getContentResolver().openInputStream(mAvatarUri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream and, with a non-empty buffer, never 0, so
            // the loop stops only at the end.
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            // NO_WRAP keeps the text on one line; 3 bytes become 4 characters.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        }
    }
}
