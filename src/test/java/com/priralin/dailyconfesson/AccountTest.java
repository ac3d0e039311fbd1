/*
 * Drives the signup activity under Robolectric against a stub server, covering registration with
 * its input checks, login with a cached avatar, the profile screen and logout. Each test types
 * into the form fields, clicks a button, and then waits for a toast or for stored state. The waits
 * are needed because server calls finish on other threads while AppHost.await runs the main
 * looper.
 */
package com.priralin.dailyconfesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priralin.dailyconfesson.model.CurrentUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

/** Register, log in, the profile with its avatar, and log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Tests seed the stub server with post before the app calls it.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The layout extra picks the screen: 1 is the signup form, 2 the login form and 3 the profile,
     * as the fields each test uses show.
     */
    private static Activity openSignup(int layout) {
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SignupActivity.class)
                .putExtra("what_layout_extra", layout));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The app's preferences file, where login caches the avatar's local path under
     * key_user_avatar_url.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("daily_verses_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Server answers arrive asynchronously, so this polls the latest toast until it matches
     * instead of asserting at once.
     */
    private static void awaitToast(String text) {
        AppHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Activity register(String username, String password, String repeat) {
        Activity signup = openSignup(1);
        type(signup, R.id.signup_username_et, username);
        type(signup, R.id.signup_password_et, password);
        type(signup, R.id.signup_re_password_et, repeat);
        signup.findViewById(R.id.signup_ok_btn).performClick();
        return signup;
    }

    @Test
    public void registerStoresTheUserAndShowsTheProfile() {
        // The repeat has a trailing space, so this test passes only if the password match ignores
        // surrounding whitespace.
        Activity signup = register("anna", "secret", "secret ");

        awaitToast(signup.getString(R.string.text_user_registered));
        assertEquals("anna", DatabaseHelper.getInstance().getCurrentUser().getUsername());
        assertEquals(View.VISIBLE, signup.findViewById(R.id.profile_user_layout).getVisibility());
        assertEquals("anna", ((TextView) signup.findViewById(R.id.profile_username)).getText().toString());
    }

    @Test
    public void registerRefusesEmptyFieldsMismatchedPasswordsAndATakenName() throws Exception {
        // Blank passwords count as empty. This check and the mismatch below are settled before any
        // server call, so their toasts are asserted without waiting.
        Activity signup = register("anna", " ", " ");
        assertEquals(signup.getString(R.string.text_fill_all_inputs), ShadowToast.getTextOfLatestToast());

        register("anna", "secret", "other");
        assertEquals(signup.getString(R.string.text_passwords_not_match), ShadowToast.getTextOfLatestToast());

        // Registering anna on the stub first makes the app's own registration hit a taken name,
        // which must show the error toast and store no user.
        server.post("register", "username", "anna", "password", "first");
        register("anna", "secret", "secret");
        awaitToast(signup.getString(R.string.text_error_on_registration));
        assertFalse(DatabaseHelper.getInstance().hasCurrentUser());
    }

    @Test
    public void loginRefusesAWrongPasswordThenShowsTheProfileWithTheAvatarItCaches() throws Exception {
        ByteArrayOutputStream avatar = new ByteArrayOutputStream();
        // An 8 by 8 PNG serves as the avatar; its byte count is later compared with the cached
        // file's length.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", avatar);
        server.post("register", "username", "ben", "password", "right",
                "avatar", Base64.getEncoder().encodeToString(avatar.toByteArray()));
        Activity login = openSignup(2);
        type(login, R.id.login_username_et, "ben");
        // A wrong password must leave no current user, and the same form is then reused with the
        // right password.
        type(login, R.id.login_password_et, "wrong");
        login.findViewById(R.id.login_ok_btn).performClick();
        awaitToast(login.getString(R.string.text_login_error));
        assertFalse(DatabaseHelper.getInstance().hasCurrentUser());

        type(login, R.id.login_password_et, "right");
        login.findViewById(R.id.login_ok_btn).performClick();
        awaitToast(login.getString(R.string.text_login_success));
        assertEquals("ben", DatabaseHelper.getInstance().getCurrentUser().getUsername());
        // The avatar file can land after the login toast, so the test waits for its preference key
        // before reading the file.
        AppHost.await(() -> prefs().contains("key_user_avatar_url"));
        File cached = new File(prefs().getString("key_user_avatar_url", ""));
        assertEquals(avatar.size(), cached.length());

        server.after();
        // The profile opened next must show the stored name and a decoded avatar bitmap.
        Activity profile = openSignup(3);
        assertEquals("ben", ((TextView) profile.findViewById(R.id.profile_username)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) profile.findViewById(R.id.profile_avatar_view)).getDrawable()).getBitmap());
    }

    @Test
    public void logoutDeletesTheStoredUser() {
        // A user is saved straight into the database so that the profile screen has someone to
        // show.
        DatabaseHelper.getInstance().saveUser(new CurrentUser(3, "cara"));
        prefs().edit().putString("key_user_avatar_url", "").commit();
        Activity profile = openSignup(3);

        profile.findViewById(R.id.profile_logout_btn).performClick();

        assertFalse(DatabaseHelper.getInstance().hasCurrentUser());
        // Logout both clears the stored user and finishes the activity.
        assertTrue(profile.isFinishing());
    }
}
