/*
 * Signs in through the login screen against a fresh test backend and checks three outcomes. Empty
 * fields stop before any request is sent. A wrong password shows the unauthorized message and
 * opens nothing. A seeded admin's sign-in stores the token, role and country, then opens the
 * dashboard.
 */
package com.velbeto.ffunityadmin;

import static com.velbeto.ffunityadmin.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.widget.EditText;

import backend.BackendServer;

import com.velbeto.ffunityadmin.Activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private BackendServer server;
    /**
     * Rebuilt in setUp together with the server, so each test starts with blank fields and fresh
     * call counts.
     */
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.fresh();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and taps the login button; callers wait for the toast or the finish that
     * follows.
     */
    private void signIn(String username, String password) {
        ((EditText) activity.findViewById(R.id.login_email)).setText(username);
        ((EditText) activity.findViewById(R.id.login_pass)).setText(password);
        activity.findViewById(R.id.login_user).performClick();
    }

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() throws Exception {
        signIn("admin", "");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please Enter Username and Password", ShadowToast.getTextOfLatestToast());
        // Leaves time for any request to reach the server, so an absent count means none was sent.
        Thread.sleep(200);
        assertNull(server.calls.get("admin_login"));
    }

    @Test
    public void wrongPasswordIsUnauthorized() throws Exception {
        signIn("admin", "wrong");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Login Failed: Unauthorized", ShadowToast.getTextOfLatestToast());
        // No started activity means the failed login stays on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void seededAdminSignsInAndOpensTheDashboard() throws Exception {
        signIn("moderator", "mod123");
        await(activity::isFinishing);
        SharedPreferences prefs = activity.getSharedPreferences("AdminAppPrefs", Context.MODE_PRIVATE);
        // The second admin in the database is the one signed in here; its stored token must match
        // the one saved in preferences.
        String token = server.db.getJSONArray("admins").getJSONObject(1).getString("token");
        assertEquals(token, prefs.getString("admin_token", null));
        assertEquals("moderator", prefs.getString("admin_role", null));
        assertEquals("Bangladesh", prefs.getString("country", null));
        // Role and country are passed to the dashboard as extras as well as being saved in
        // preferences.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("moderator", next.getStringExtra("role"));
        assertEquals("Bangladesh", next.getStringExtra("country"));
    }
}
