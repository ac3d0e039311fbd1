/*
 * Signs a user in through the server's login call, saves the returned id and username as the
 * current user and reports to the handler.
 */
package com.priralin.dailyconfesson.webhelpers;

import android.os.Handler;

import com.priralin.dailyconfesson.DatabaseHelper;
import com.priralin.dailyconfesson.model.CurrentUser;

import org.json.JSONObject;

public class LoginUserHelper implements Runnable {
    private final String mUsername;
    private final String mPassword;
    private final Handler mHandler;

    public LoginUserHelper(String username, String password, Handler handler) {
        mUsername = username;
        mPassword = password;
        mHandler = handler;
    }

    /** Stores the user and answers 21 with the welcome text, then 22; 23 when refused. */
    @Override
    public void run() {
        try {
            JSONObject json = ServerRequest.call("login", "username", mUsername, "password", mPassword);
            JSONObject user = json.getJSONObject("user");
            // Saved before any answer, so a handler reacting to 21 or 22 already finds the user
            // stored.
            DatabaseHelper.getInstance().saveUser(new CurrentUser(user.getInt("id"), user.getString("username")));
            ServerRequest.answer(mHandler, 21, json.getString("message"));
            ServerRequest.answer(mHandler, 22, null);
        } catch (Exception e) {
            // Network errors and missing fields end here; a reply lacking only message still
            // leaves the user saved.
            ServerRequest.answer(mHandler, 23, null);
        }
    }
}
