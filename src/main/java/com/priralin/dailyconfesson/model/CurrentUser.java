/*
 * Immutable: both values are set once in the constructor; the like requests send the id and the
 * avatar request sends the username.
 */
package com.priralin.dailyconfesson.model;

/** The signed-in user, as DatabaseHelper stores it. */
public class CurrentUser {
    private final int mId;
    private final String mUsername;

    public CurrentUser(int id, String username) {
        mId = id;
        mUsername = username;
    }

    public int getId() {
        return mId;
    }

    public String getUsername() {
        return mUsername;
    }
}
